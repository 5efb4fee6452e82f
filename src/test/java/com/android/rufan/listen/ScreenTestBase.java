package com.android.rufan.listen;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Helpers for the screens that only show rows: read a row as the list's own adapter binds it, and
 * click after a list's item click once xUtils' guard against quick repeated events (300 ms) has
 * passed.
 */
public abstract class ScreenTestBase extends AppTestBase {

    static String rowText(android.widget.AdapterView<?> list, int position, int id) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void clickAfterItemClick(Activity activity, int id) {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        click(activity, id);
    }
}
