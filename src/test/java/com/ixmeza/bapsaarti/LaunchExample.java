package com.ixmeza.bapsaarti;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/**
 * The start (see README): Robolectric hosts the app. The host's part: the stand-in server for the
 * media host and the inquiry endpoint, the settings that point the app at it, the launcher
 * activity, the splash's 3 s, and the activity that the splash starts; then it prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        StandInServer server = new StandInServer(new File(System.getProperty("media.dir", ".")), "local");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        String base = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("keys.a", Base64.encodeToString(base.getBytes(), Base64.NO_WRAP));
        System.setProperty("keys.b", Base64.encodeToString("local".getBytes(), Base64.NO_WRAP));

        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(getMainLooper()).idle();

        System.out.println("Opened " + home.getClass().getSimpleName() + " after the splash");
        RecyclerView list = home.findViewById(R.id.mListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  item: " + ((TextView) list.getChildAt(i).findViewById(R.id.txtBankName)).getText());
        }
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  drawer: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (checked)" : ""));
        }
        server.stop();
    }
}
