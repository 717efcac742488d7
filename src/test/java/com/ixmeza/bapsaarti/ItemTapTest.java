/*
 * Taps rows on MainActivity's list and follows each download to the player or to an error. setUp
 * writes a seeded random audio file into a temporary folder and starts StandInServer on it. It
 * then routes the app's HTTP through the server with the http.proxy system properties, and only
 * after that builds the activity. The server serves files by the last segment of the request path
 * and counts each media request. The tests use that count and the stored file to tell a fresh
 * download from a reuse of the encrypted copy. tearDown clears the properties and stops the
 * server.
 */
package com.ixmeza.bapsaarti;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixmeza.adapter.AudioFile;
import com.ixmeza.service.MusicService;
import com.ixmeza.util.EncryptDecryptUtils;
import com.ixmeza.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ItemTapTest {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private StandInServer server;
    private final byte[] audio = new byte[20000];
    private MainActivity activity;
    private File stored;

    @Before
    public void setUp() throws Exception {
        // Seed 7 makes the bytes the same on every run.
        new Random(7).nextBytes(audio);
        // The server looks up only the last path segment, so this name is what a request for the
        // first item's URL resolves to.
        Files.write(new File(media.getRoot(), "Arti_Ashtak_Morning.mp3").toPath(), audio);
        // The authorization value is never checked here, since these tests send no inquiries.
        server = new StandInServer(media.getRoot(), "unused");
        // These must be set before the activity is built, so the app's fixed URLs reach the local
        // server as proxy requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The app's storage path for the first item, used to inspect what the download left
        // behind.
        stored = new File(FileUtils.getFilePath(activity, "Arti_Ashtak_Morning.mp3"));
    }

    @After
    public void tearDown() {
        // Cleared so that later tests do not send traffic to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void tapFirstItem() {
        tapItem(0);
    }

    private void tapItem(int position) {
        RecyclerView list = activity.findViewById(R.id.mListView);
        // The click listener sits on the row's mainview child, not on the row itself.
        list.getChildAt(position).findViewById(R.id.mainview).performClick();
    }

    private void assertPlayerOpened() throws Exception {
        // Downloads finish off the main thread; Idle.until polls up to 200 times at 50 ms (about
        // 10 s), idling the looper between polls.
        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        AudioFile item = (AudioFile) player.getSerializableExtra("mediaItem");
        assertEquals(activity.getString(R.string.string_main_one), item.getTitle());
        // The MusicService must be stopped as part of opening the player.
        assertEquals(MusicService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void downloadsAndEncryptsThenPlaysTheStoredCopy() throws Exception {
        tapFirstItem();
        assertPlayerOpened();
        byte[] encrypted = FileUtils.readFile(stored.getPath());
        // ISO-8859-1 maps each byte to one char, so the first 64 plaintext bytes can be searched
        // for inside the stored file.
        assertFalse(new String(encrypted, "ISO-8859-1").contains(new String(audio, 0, 64, "ISO-8859-1")));
        // Decoding with the app's own key must give back the exact bytes the server sent.
        assertArrayEquals(audio, EncryptDecryptUtils.decode(EncryptDecryptUtils.getInstance(activity).getSecretKey(), encrypted));
        // Request count after the first download, to prove the second tap fetches nothing.
        int requests = server.mediaRequests.get();

        tapFirstItem();
        // The progress bar shows right after the tap, before the looper runs the follow-up work.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar_main).getVisibility());
        assertPlayerOpened();
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_main).getVisibility());
        // An unchanged count means the second open used the stored copy.
        assertEquals(requests, server.mediaRequests.get());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndOpensNothing() throws Exception {
        // The host has no file for the second item.
        tapItem(1);
        // The server answers 404 for the missing file, which must end in the connection-error
        // toast.
        Idle.until(() -> activity.getString(R.string.connectionerror).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed download must leave no file behind.
        assertFalse(new File(FileUtils.getFilePath(activity, "Arti_Ashtak_Evening.mp3")).exists());
    }

    @Test
    public void offlineShowsTheConnectionErrorAndFetchesNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapFirstItem();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.connectionerror), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Zero requests: the connectivity check runs before any fetch.
        assertEquals(0, server.mediaRequests.get());
        assertFalse(stored.exists());
    }
}
