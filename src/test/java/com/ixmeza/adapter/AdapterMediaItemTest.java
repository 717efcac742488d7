/*
 * Robolectric test that AdapterMediaItem shows each AudioFile's title2 in the txtBankName view,
 * reuses a row passed back in instead of making a new one, and counts its items.
 */
package com.ixmeza.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixmeza.bapsaarti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterMediaItemTest {

    private static AudioFile item(String title2) {
        AudioFile item = new AudioFile();
        item.setTitle2(title2);
        return item;
    }

    @Test
    public void rowsShowTitle2AndReuseRecycledViews() {
        Context context = RuntimeEnvironment.getApplication();
        AdapterMediaItem adapter = new AdapterMediaItem(context, Arrays.asList(item("થાળ"), item("ચેષ્ટા")));
        FrameLayout parent = new FrameLayout(context);

        // With no view to reuse, the adapter builds the row for position 0.
        View row = adapter.getView(0, null, parent);
        assertEquals("થાળ", ((TextView) row.findViewById(R.id.txtBankName)).getText().toString());
        // Passing the same row for position 1 must return that very object, now bound to the
        // second title.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("ચેષ્ટા", ((TextView) row.findViewById(R.id.txtBankName)).getText().toString());
        assertEquals(2, adapter.getCount());
    }
}
