package com.android.rufan.listen;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Helpers for the screens that show rows: read a row as the list's own adapter binds it, and tap
 * a row.
 */
public abstract class ScreenTestBase extends AppTestBase {

    static String rowText(AdapterView<?> list, int position, int id) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps a row; xUtils drops an @Event tap that comes within 300 ms of the one before, so the tap
     * keeps that distance from the taps before and after it.
     */
    static void clickItem(ListView list, int position) {
        pause();
        assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position, 0));
        pause();
    }

    private static void pause() {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
