/*
 * Shows a fixed list of four audio tracks and, on a tap, either opens the player straight away or
 * first downloads the track. getList builds the AudioFile items and wires the adapter's click
 * listener. A tap on a track whose file is already in the app's directory goes to ParseData;
 * otherwise DownloadFile fetches it in the background, stores an encrypted copy and then calls
 * ParseData. ParseData waits for an interstitial ad to load, close or fail, and only then does
 * CloseActivity stop MusicService and start MediaPlayerActivity with the chosen item. A banner ad
 * is requested once when the view is created, and its card is shown or hidden by the load result.
 */
package com.ixmeza.bapsaarti;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixmeza.adapter.AdapterMediaItem1;
import com.ixmeza.adapter.AudioFile;
import com.ixmeza.service.MusicService;
import com.ixmeza.util.EncryptDecryptUtils;
import com.ixmeza.util.FileUtils;
import com.ixmeza.util.common;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {

    private RecyclerView mListView;
    private List<AudioFile> itemList;
    Activity mActivity;
    ProgressBar mProgressBar;
    RelativeLayout relativeLayout;
    static AdRequest adRequest;
    private AdView mAdView;
    CardView CardViewAd;
    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in mActivity for the later steps that need a context: building the list, handling
        // clicks and downloading.
        mActivity = getActivity();

        relativeLayout=view.findViewById(R.id.relativelayout_main);
        mListView = view.findViewById(R.id.mListView);
        mProgressBar=view.findViewById(R.id.progressbar_main);
        CardViewAd = view.findViewById(R.id.CardViewAd);
        MobileAds.initialize(getActivity(), getResources().getString(R.string.Admob_appid));

        mAdView = view.findViewById(R.id.adViewMain);
        adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testdevice)).build();
        mAdView.loadAd(adRequest);

        // The banner card becomes visible only in onAdLoaded and invisible only in
        // onAdFailedToLoad, so the layout's starting state decides what shows before either
        // callback arrives.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                CardViewAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                CardViewAd.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        // Called last, after the view lookups, because getList uses mListView and mActivity.
        getList();
    }

    /**
     * Rebuilds itemList from scratch on each call, so the adapter and the click listener share the
     * same four items in the same order, and a tapped position indexes straight into this list.
     */
    private void getList() {
        itemList = new ArrayList<>();
        AudioFile mediaItem =new AudioFile();
        mediaItem.setAlbumId("aarti_ashtak_morning");
        mediaItem.setTitle(getString(R.string.string_main_one));
        mediaItem.setTitle2(getString(R.string.string_one));
        mediaItem.setAlbum(getString(R.string.app_name));
        mediaItem.setArtist("BAPS");
        // Duration is in seconds: the player passes it on with TimeUnit.SECONDS, so 665 is 11 min
        // 5 sec.
        mediaItem.setDuration(665);
        mediaItem.setPath("http://media.example/baps_audio/Arti_Ashtak_Morning.mp3");
        // The filename is derived from the URL by common.getFileNameFromURL; the click handler and
        // DownloadFile both look the track's file up by this name.
        mediaItem.setFilename(common.getFileNameFromURL(mediaItem.getPath()));
        mediaItem.setLocalpath(FileUtils.getDirPath(mActivity) + File.separator + mediaItem.getFilename());
        mediaItem.setComposer(R.drawable.baps);
        itemList.add(mediaItem);

        AudioFile mediaItem1=new AudioFile();
        mediaItem1.setAlbumId("Aarti_Ashtak_Evening");
        mediaItem1.setTitle(getString(R.string.string_main_two));
        mediaItem1.setTitle2(getString(R.string.string_two));
        mediaItem1.setAlbum(getString(R.string.app_name));
        mediaItem1.setArtist("BAPS");
        mediaItem1.setDuration(1123);
        mediaItem1.setPath(" http://media.example/baps_audio/Arti_Ashtak_Evening.mp3");
        mediaItem1.setFilename(common.getFileNameFromURL(mediaItem1.getPath()));
        mediaItem1.setLocalpath(FileUtils.getDirPath(mActivity) + File.separator + mediaItem1.getFilename());
        mediaItem1.setComposer(R.drawable.baps);
        itemList.add(mediaItem1);

        AudioFile mediaItem2=new AudioFile();
        mediaItem2.setAlbumId("Thal_Jamo_thal_Jivan_jau_vari");
        mediaItem2.setTitle(getString(R.string.string_main_three));
        mediaItem2.setTitle2(getString(R.string.string_three));
        mediaItem2.setAlbum(getString(R.string.app_name));
        mediaItem2.setArtist("BAPS");
        mediaItem2.setDuration(290);
        mediaItem2.setPath("http://media.example/baps_audio/thal.mp3");
        mediaItem2.setFilename(common.getFileNameFromURL(mediaItem2.getPath()));
        mediaItem2.setLocalpath(FileUtils.getDirPath(mActivity) + File.separator + mediaItem2.getFilename());
        mediaItem2.setComposer(R.drawable.baps);
        itemList.add(mediaItem2);

        AudioFile mediaItem3=new AudioFile();
        mediaItem3.setAlbumId("Cheshta_Lila_Chintamani");
        mediaItem3.setTitle(getString(R.string.string_main_four));
        mediaItem3.setTitle2(getString(R.string.string_four));
        mediaItem3.setAlbum(getString(R.string.app_name));
        mediaItem3.setArtist("BAPS");
        mediaItem3.setDuration(1625);
        mediaItem3.setPath("http://media.example/baps_audio/cheshta.mp3");
        mediaItem3.setFilename(common.getFileNameFromURL(mediaItem3.getPath()));
        mediaItem3.setLocalpath(FileUtils.getDirPath(mActivity) + File.separator + mediaItem3.getFilename());
        mediaItem3.setComposer(R.drawable.baps);
        itemList.add(mediaItem3);

        // The adapter shares itemList, so a position it reports on a click matches an index in
        // this list.
        AdapterMediaItem1 mediaItem_adapter = new AdapterMediaItem1(mActivity.getBaseContext(), itemList);

        mListView.setLayoutManager(new LinearLayoutManager(mActivity));
        mListView.setAdapter(mediaItem_adapter);
        mediaItem_adapter.setClicklistner(new AdapterMediaItem1.MyClickListner() {
            @Override
            public void onItemClick(int position) {
                // Checks for the file under FileUtils.getDirPath rather than reading the stored
                // localpath. An existing file skips the download, a missing one needs the network,
                // and with neither the user only sees the connection error message.
                final AudioFile mediaItem = itemList.get(position);
                File filepath = new File(FileUtils.getDirPath(mActivity)+File.separator+mediaItem.getFilename());
                if(filepath.exists()){
                    ParseData(mediaItem);
                }else{
                    if(common.checkNetworkConnection(mActivity)){
                        // The URL arrives in doInBackground as params[0]; mActivity is passed as
                        // the context because the progress dialog is shown on it.
                        new DownloadFile(mActivity,position,mediaItem).execute(mediaItem.getPath());
                    }else{
                        common.showmessage(mActivity,getString(R.string.connectionerror));
                    }
                }
            }
        });

    }

    /**
     * Shows the progress bar while a fresh interstitial loads. The player opens from
     * onAdFailedToLoad or onAdClosed, so it starts either after the user closes a shown ad or as
     * soon as loading fails. A new InterstitialAd is built on every call and replaces the one held
     * in mInterstitialAd.
     */
    public void ParseData(final AudioFile mediaItem){
        mProgressBar.setVisibility(View.VISIBLE);
        mInterstitialAd=new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.interstatial));
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testdevice)).build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The progress bar is hidden once the ad covers the screen; the player itself
                // waits for onAdClosed.
                mInterstitialAd.show();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mProgressBar.setVisibility(View.GONE);
                CloseActivity(mediaItem);
            }

            @Override
            public void onAdClosed() {
                mProgressBar.setVisibility(View.GONE);
                CloseActivity(mediaItem);
            }
        });

    }

    /**
     * Stops MusicService before starting the player, so a track from an earlier player session
     * does not keep playing. MediaPlayerActivity reads the item back with getSerializableExtra
     * under the same "mediaItem" key.
     */
    public void CloseActivity(AudioFile mediaItem){
        Intent intent = new Intent(getActivity(), MusicService.class);
        mActivity.stopService(intent);

        Intent i = new Intent(getActivity(), MediaPlayerActivity.class);
        i.putExtra("mediaItem", mediaItem);
        startActivity(i);
    }

    /**
     * Works in three phases. onPreExecute shows a horizontal progress dialog that cannot be
     * cancelled; doInBackground streams the URL into a temporary cache file and then writes an
     * encrypted copy; onPostExecute opens the player if that copy exists.
     */
    private class DownloadFile extends AsyncTask<String,Integer,Void> {

        private Context mContext;
        private AudioFile mMediaItem;
        private int mPosition;
        private ProgressDialog progressDialog;

        DownloadFile(Context context, int mPosition, AudioFile mediaItem){
            mContext=context;
            this.mPosition=mPosition;
            this.mMediaItem=mediaItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(mContext);
            progressDialog.setTitle("In progress...");
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                URL url=new URL(params[0]);
                URLConnection connection=url.openConnection();
                connection.connect();

                int fileLength = connection.getContentLength();
                InputStream input=new BufferedInputStream(connection.getInputStream());
                // The track's filename becomes the temp file's suffix in the cache directory.
                // deleteOnExit only covers the case where the explicit delete below is never
                // reached.
                File file= File.createTempFile("tempfile",this.mMediaItem.getFilename(),mContext.getCacheDir());
                file.deleteOnExit();

                FileOutputStream out=new FileOutputStream(file);
                byte data[] = new byte[1024];

                // total is a long, so total * 100 cannot overflow for large files. With a length
                // of 2,000,000 bytes, 500,000 bytes read gives 25. When the server sends no
                // length, getContentLength returns -1, no progress is published, and the bar stays
                // at 0.
                long count, total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress, when the server gave a length....
                    if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
                    out.write(data, 0, (int) count);
                }

                // Store the downloaded audio encrypted in the app's file directory
                byte[] bytefile= FileUtils.readFile(file.getAbsolutePath());
                // The encrypted bytes go to FileUtils.getFilePath for this filename, the same path
                // onPostExecute checks to decide whether the download worked.
                FileUtils.saveFile(EncryptDecryptUtils.encode(EncryptDecryptUtils.getInstance(mContext).getSecretKey(),bytefile),FileUtils.getFilePath(mContext,this.mMediaItem.getFilename()));

                out.flush();
                out.close();
                input.close();
                // Deleting the plain temp copy leaves only the encrypted file behind.
                file.delete();
            }  catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Every exception is caught, so onPostExecute runs whether or not the download
            // succeeded, and opens the player only when the file was saved.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with the percentage from publishProgress, which fits the 0
            // to 100 range set by setMax(100).
            progressDialog.setProgress(values[0]);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Success is judged only by whether the encrypted file exists, since
                // doInBackground returns nothing.
                if (new File(FileUtils.getFilePath(mContext, mMediaItem.getFilename())).exists()) {
                    ParseData(mMediaItem);
                } else {
                    common.showmessage(mContext, getString(R.string.connectionerror));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Outside the try, so the dialog is dismissed even if opening the player throws.
            progressDialog.dismiss();

        }
    }
}
