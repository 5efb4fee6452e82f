/*
 * Robolectric checks of the personal page for a seed user: it opens on the works tab, whose grid
 * fills in on its own, and tapping the second tab adds a profile view that fills from the server
 * while the works grid is hidden. An "info_tip" extra starts the page on the profile tab, so the
 * works fragment is never added. After both tabs were opened, recreating the page leaves exactly
 * one view per tab in the frame. Login, start, click, waiting and row reading come from the base
 * classes.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.rufan.listen.activity.MySelfActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MySelfTest extends ScreenTestBase {
    /** A seed user with one public and one private work. */
    private static final String ZOE = "13800000091";

    /** A view's text, "" while its tab's fragment has not been added yet. */
    private static String text(MySelfActivity page, int id) {
        TextView view = page.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void myWorksThenMyProfile() throws Exception {
        loginAs(ZOE);
        MySelfActivity page = start(MySelfActivity.class);
        // Runs the work posted to the main looper, so the tab state is set before it is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.findViewById(R.id.myself_text1).isSelected());
        // The id finds the pull-to-refresh wrapper, and getRefreshableView gives the inner
        // GridView that holds the adapter.
        GridView works = ((PullToRefreshGridView) page.findViewById(R.id.singer_info_fragment1_grid_view)).getRefreshableView();
        // The works arrive in the background, so the test waits until both are bound; the private
        // draft comes first and the public song second.
        waitUntil(() -> works.getAdapter().getCount() == 2);
        assertEquals("Draft (private)", rowText(works, 0, R.id.item_production_song_name_text));
        assertEquals("Morning Song", rowText(works, 1, R.id.item_production_song_name_text));

        click(page, R.id.myself_view2);
        // The profile view exists only after its tab is tapped, and text() reads "" until then, so
        // the wait ends when the user's number appears.
        waitUntil(() -> text(page, R.id.singer_info_fragment1_text1).equals(ZOE));
        assertTrue(page.findViewById(R.id.singer_info_fragment1_text1).isShown());
        // The same grid object is kept, but it reports not shown while the profile tab is up.
        assertFalse(works.isShown());
        assertEquals("168cm", text(page, R.id.singer_info_fragment1_text3));
        assertEquals("Sing with me", text(page, R.id.singer_info_fragment1_text8));
        assertTrue(page.findViewById(R.id.myself_text2).isSelected());

        click(page, R.id.myself_view1);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid held since the first tab is shown again, so going back reuses the works view
        // rather than building a new one.
        assertTrue(works.isShown());
        click(page, R.id.myself_back_bt);
        assertTrue(page.isFinishing());
    }

    @Test
    public void infoTipOpensTheProfileTabFirst() throws Exception {
        loginAs(ZOE);
        MySelfActivity page = start(MySelfActivity.class,
                new Intent(context(), MySelfActivity.class).putExtra("info_tip", true));
        waitUntil(() -> text(page, R.id.singer_info_fragment1_text1).equals(ZOE));
        assertTrue(page.findViewById(R.id.myself_text2).isSelected());
        assertFalse(page.findViewById(R.id.myself_text1).isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.myself_text_tab2).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.myself_text_tab1).getVisibility());
        // On this path the works tab was never opened, so its grid id finds nothing.
        assertEquals(null, page.findViewById(R.id.singer_info_fragment1_grid_view));
    }

    @Test
    public void recreatedPageKeepsOneOfEachOpenedTab() throws Exception {
        loginAs(ZOE);
        // setup() takes the page through create, start and resume in one call.
        ActivityController<MySelfActivity> controller = Robolectric.buildActivity(MySelfActivity.class).setup();
        click(controller.get(), R.id.myself_view2);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new one from its saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Two children means one view for each of the two tabs opened; a restored tab added again
        // would make three.
        assertEquals(2, ((ViewGroup) controller.get().findViewById(R.id.myself_frame_view)).getChildCount());
    }
}
