/*
 * Robolectric tests of MainActivity's home screen: the list rows, the drawer menu's actions, how
 * back is handled, and the getString(String) helper. Each test builds a fresh activity through
 * setup() and queries its views directly. Where work is posted to the main looper, such as the ad
 * listener's no-fill answer that AdView.loadAd posts, the test idles the paused looper before
 * asserting.
 */
package com.ixmeza.bapsaarti;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showsTheFourItemsAndTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted callbacks, including the ad no-fill answer that the banner card's visibility
        // below depends on.
        shadowOf(getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.mListView);
        int[] titles = {R.string.string_one, R.string.string_two, R.string.string_three, R.string.string_four};
        // The rows must appear in the same order as the titles array: row i is checked against
        // titles[i].
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txtBankName);
            assertEquals(activity.getString(titles[i]), row.getText().toString());
        }
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // The first drawer entry is the one checked when the home screen opens.
        assertTrue(drawer.getMenu().getItem(0).isChecked());
        TextView name = drawer.getHeaderView(0).findViewById(R.id.txtUserName);
        assertEquals(activity.getString(R.string.app_name), name.getText().toString());
        // The banner card hides when no ad loads.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.CardViewAd).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();

        menu.performIdentifierAction(R.id.ringtones, 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so each later call
        // sees only activities started after it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Opened with no item, the player closes at once.
        assertTrue(Robolectric.buildActivity(MediaPlayerActivity.class, started).setup().get().isFinishing());

        menu.performIdentifierAction(R.id.rate, 0);
        // With activity checks still off, the store intent is recorded even though nothing could
        // resolve it.
        assertEquals("market://details?id=com.ixmeza.bapsaarti", shadowOf(activity).getNextStartedActivity().getDataString());

        // With nothing to open the store links, each gives the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu.performIdentifierAction(R.id.rate, 0);
        assertEquals("Unable to open Playstore.", ShadowToast.getTextOfLatestToast());
        menu.performIdentifierAction(R.id.moreapps, 0);
        // Two toasts: one from this rate call and one from moreapps; the rate call before
        // checkActivities was switched on showed none.
        assertEquals(2, ShadowToast.shownToastCount());

        menu.performIdentifierAction(R.id.sendfeedback, 0);
        // getLatestDialog returns the most recently shown dialog; the feedback form is the one
        // holding etFeedback.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.etFeedback));
        menu.performIdentifierAction(R.id.exit, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnExit));
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExiting() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animating, so it counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press while the drawer is open must only close the drawer.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawer slides on draw, which nothing does here.
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // No dialog yet, because that back press was spent on the drawer.
        assertNull(ShadowDialog.getLatestDialog());

        // With the drawer closed, back now shows the exit dialog.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, exit.findViewById(R.id.adViewCloseDialog).getVisibility());
        // Cancel must dismiss the dialog and leave the activity running.
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // A third back press shows a new exit dialog; its Exit button finishes the activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getStringCapitalizesEachRunOfLetters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each run of letters gets an upper-case first letter and a lower-case rest: "bAPS"
        // becomes "Baps", and "-2" ends a run, so "go" becomes "Go".
        assertEquals("Baps Aarti-2Go", activity.getString("bAPS aarti-2go"));
    }
}
