/*
 * Checks the three-tab page: each tab click shows its own list, hides the one before, marks its
 * label selected and shows only its own indicator. A second test recreates the activity after a
 * tab was opened and checks that the frame holds one view per opened tab and that the page comes
 * back on the first tab. Each click is followed by idling the main looper so the switch the click
 * posted has run before visibility is read.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.rufan.listen.activity.SongInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SongInfoTest extends ScreenTestBase {

    @Test
    public void threeTabsSwitch() {
        SongInfoActivity info = start(SongInfoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView first = info.findViewById(R.id.song_info_f1_listview);
        // isShown needs the view and all its parents to be visible, so it tells which tab is
        // really on screen, not only that the list exists.
        assertTrue(first.isShown());
        assertTrue(info.findViewById(R.id.song_info_text1).isSelected());
        assertEquals(7, first.getAdapter().getCount());
        assertEquals("陈奕迅", rowText(first, 0, R.id.item_song_of_singer_name_text));
        assertEquals("121", rowText(first, 0, R.id.item_song_of_singer_support_num_text));
        assertEquals("vip16", rowText(first, 6, R.id.item_song_of_singer_vip_level_text));

        click(info, R.id.song_info_view2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView second = info.findViewById(R.id.song_info_f2_listview);
        assertTrue(second.isShown());
        assertFalse(first.isShown());
        assertEquals("周杰伦", rowText(second, 0, R.id.item_song_of_singer_name_text));
        assertTrue(info.findViewById(R.id.song_info_text2).isSelected());
        assertEquals(View.VISIBLE, info.findViewById(R.id.song_info_tab2).getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.song_info_tab1).getVisibility());

        click(info, R.id.song_info_view3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView third = info.findViewById(R.id.song_info_f3_listview);
        assertTrue(third.isShown());
        assertFalse(second.isShown());
        assertEquals(7, third.getAdapter().getCount());
        assertTrue(info.findViewById(R.id.song_info_text3).isSelected());
        assertFalse(info.findViewById(R.id.song_info_text2).isSelected());

        click(info, R.id.song_info_view1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isShown());
        assertFalse(third.isShown());

        click(info, R.id.song_info_back_bt);
        assertTrue(info.isFinishing());
    }

    @Test
    public void recreatedPageKeepsOneOfEachOpenedTab() {
        // setup runs the activity from create through resume, so the page is live before the tab
        // click.
        ActivityController<SongInfoActivity> controller = Robolectric.buildActivity(SongInfoActivity.class).setup();
        click(controller.get(), R.id.song_info_view2);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SongInfoActivity info = controller.get();
        // Two children: the views of the first and second tabs, the only ones opened; a higher
        // count would mean recreation added a duplicate.
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.song_info_frame_view)).getChildCount());
        assertTrue(info.findViewById(R.id.song_info_f1_listview).isShown());
        assertFalse(info.findViewById(R.id.song_info_f2_listview).isShown());
    }
}
