/*
 * Feeds a ListView one row per AudioFile, showing each file's getTitle2() text in a custom font.
 * New rows are inflated once and keep a holder in their tag; recycled rows reuse that holder, so
 * the font asset is loaded only when a row view is created.
 */
package com.ixmeza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeza.bapsaarti.R;

import java.util.List;

public class AdapterMediaItem  extends BaseAdapter {

    private List<AudioFile> listOfSongs;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is kept by reference, not copied, so later changes by the caller show up once the
     * view is refreshed.
     */
    public AdapterMediaItem(Context c, List<AudioFile> listOfSongs) {

        this.listOfSongs = listOfSongs;
        this.context = c;
        inflater=LayoutInflater.from(c);




    }

    @Override
    public int getCount() {
        return listOfSongs.size();
    }

    @Override
    public AudioFile getItem(int i) {
        return listOfSongs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return i;
    }

    @Override
    public View getView(int p, View v, ViewGroup parent) {


        ViewHolder viewholder;

        if (v == null)
        {

            viewholder = new ViewHolder();

            v = inflater.inflate(R.layout.list_view_ringtone, parent, false);

            viewholder.textViewSongName = v.findViewById(R.id.txtBankName);

            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/gujarati_font_2.ttf");
            viewholder.textViewSongName.setTypeface(typeface);


            v.setTag(viewholder );
            // store the holder with the view.

        }
        else
        {

            viewholder = (ViewHolder) v.getTag();
        }


        AudioFile audiofile = listOfSongs.get(p);
        viewholder.textViewSongName.setText(audiofile.getTitle2());


        return v;
    }

    private class ViewHolder {

        TextView textViewSongName;
    }
}
