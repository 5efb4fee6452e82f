/*
 * Robolectric checks of three play-list screens that show fixed rows: the list of play lists, one
 * list's detail with its songs and settings popup, and the user's own lists. Rows are read by
 * binding them through each list's own adapter. A tapped row must start the detail screen. The
 * back buttons finish their screens.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.rufan.listen.activity.MyPlayListActivity;
import com.android.rufan.listen.activity.PlayListActivity;
import com.android.rufan.listen.activity.PlayListInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlayListTest extends ScreenTestBase {

    @Test
    public void playListsShowAndARowOpensItsDetail() {
        PlayListActivity lists = start(PlayListActivity.class);
        ListView list = ((PullToRefreshListView) lists.findViewById(R.id.play_list_view)).getRefreshableView();
        // The adapter counts one extra row ahead of the four play lists, so the lists sit at
        // positions 1 to 4.
        assertEquals(1 + 4, list.getAdapter().getCount());
        assertEquals("我的歌单", rowText(list, 1, R.id.item_play_list_name_text));
        assertEquals("10首", rowText(list, 1, R.id.item_play_list_music_num_text));
        assertEquals("爱谁谁的歌单", rowText(list, 4, R.id.item_play_list_name_text));

        // Tapping row 2 must start the detail screen; waitForNext returns the intent the list
        // screen started next.
        clickItem(list, 2);
        assertEquals(PlayListInfoActivity.class.getName(), waitForNext(lists).getComponent().getClassName());
        click(lists, R.id.play_list_back);
        assertTrue(lists.isFinishing());
    }

    @Test
    public void detailShowsSongsItsSettingsAndGoesBackByItsNumericId() {
        PlayListInfoActivity info = start(PlayListInfoActivity.class);
        ListView list = info.findViewById(R.id.play_list_info_listview);
        // The detail list has no extra leading row: its seven songs start at position 0.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("浮夸", rowText(list, 0, R.id.item_song_of_play_list_song_name_text));
        assertEquals("陈奕迅", rowText(list, 0, R.id.item_song_of_play_list_singer_name_text));
        assertEquals("绿光", rowText(list, 2, R.id.item_song_of_play_list_song_name_text));

        click(info, R.id.play_list_info_setting);
        // The settings popup is taken as the latest popup the application has recorded.
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        // performClick returns true only when the option has a click listener, so each assertion
        // shows the option reacts.
        assertTrue(settings.getContentView().findViewById(R.id.pop_playlsit_setting_1).performClick());
        assertTrue(settings.getContentView().findViewById(R.id.pop_playlsit_setting_4).performClick());
        settings.dismiss();

        // Pins the literal id to the generated back-button id, so the click below by number
        // reaches the back button and fails here first if the ids change.
        assertEquals(2131231453, R.id.play_list_info_back);
        click(info, 2131231453);
        assertTrue(info.isFinishing());
    }

    @Test
    public void myPlayListsShowAndRefreshBothWays() {
        MyPlayListActivity mine = start(MyPlayListActivity.class);
        PullToRefreshListView view = mine.findViewById(R.id.my_play_list_view);
        // BOTH means the list refreshes by pulling at its top and at its bottom.
        assertEquals(PullToRefreshBase.Mode.BOTH, view.getMode());
        ListView list = view.getRefreshableView();
        // As on the first screen, one extra row comes before the four lists, so row 2 is the
        // second list.
        assertEquals(1 + 4, list.getAdapter().getCount());
        assertEquals("你的歌单", rowText(list, 2, R.id.item_my_play_list_name_text));
        assertEquals("这个歌单记录了我的成长", rowText(list, 2, R.id.item_my_play_list_dec_text));
        assertEquals("100", rowText(list, 2, R.id.item_my_play_list_listen_num_text));
        assertFalse(mine.isFinishing());
    }
}
