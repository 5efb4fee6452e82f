/*
 * Checks that the received-gifts screen picks its title from the boolean "isall" extra, with one
 * title when the extra is set and another when there is no extra. Either way the grid holds four
 * gifts with their names and counts.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.android.rufan.listen.activity.SongGetGiftActivity;

import org.junit.Test;

public class SongGetGiftTest extends ScreenTestBase {

    @Test
    public void aWorksGiftsShowUnderTheTitleTheExtraChooses() {
        SongGetGiftActivity all = start(SongGetGiftActivity.class,
                new Intent(context(), SongGetGiftActivity.class).putExtra("isall", true));
        assertEquals("作品收到的礼物", ((TextView) all.findViewById(R.id.song_get_gift_title_text)).getText().toString());
        GridView grid = all.findViewById(R.id.song_get_gift_grid_view);
        // Four gifts, read from the first and the last cell so both ends of the grid are checked.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("超级跑车", rowText(grid, 0, R.id.item_gift_name_text));
        assertEquals("2个", rowText(grid, 0, R.id.item_gift_num_text));
        assertEquals("足球", rowText(grid, 3, R.id.item_gift_name_text));
        assertEquals("10个", rowText(grid, 3, R.id.item_gift_num_text));
        click(all, R.id.song_get_gift_back_text);
        assertTrue(all.isFinishing());

        SongGetGiftActivity fromOne = start(SongGetGiftActivity.class);
        assertEquals("XXX—赠送", ((TextView) fromOne.findViewById(R.id.song_get_gift_title_text)).getText().toString());
        assertEquals(4, ((GridView) fromOne.findViewById(R.id.song_get_gift_grid_view)).getAdapter().getCount());
    }
}
