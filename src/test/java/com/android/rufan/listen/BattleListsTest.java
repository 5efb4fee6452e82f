/*
 * Opens the chorus list and the player's own battles list and checks that each shows its tab
 * labels, which tab's underline is visible, and the pull-to-refresh list, without finishing.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.rufan.listen.activity.ChorusListActivity;
import com.android.rufan.listen.activity.MyBattleListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class BattleListsTest extends ScreenTestBase {

    @Test
    public void chorusListShowsItsTabsAndList() {
        ChorusListActivity chorus = start(ChorusListActivity.class);
        assertFalse(chorus.isFinishing());
        assertEquals("热门", ((TextView) chorus.findViewById(R.id.chorus_tab_hot_text)).getText().toString());
        // The hot tab's underline is visible as the screen opens, marking it as the chosen tab.
        assertEquals(View.VISIBLE, chorus.findViewById(R.id.chorus_tab_hot_line).getVisibility());
        assertEquals("好友", ((TextView) chorus.findViewById(R.id.chorus_tab_friend_text)).getText().toString());
        assertTrue(((PullToRefreshListView) chorus.findViewById(R.id.chorus_list_view)).isShown());
    }

    @Test
    public void myBattlesListShowsItsTabsAndList() {
        MyBattleListActivity battles = start(MyBattleListActivity.class);
        assertFalse(battles.isFinishing());
        assertEquals("进行中", ((TextView) battles.findViewById(R.id.my_battle_tab_ing_text)).getText().toString());
        assertEquals("已结束", ((TextView) battles.findViewById(R.id.my_battle_tab_end_text)).getText().toString());
        // The ended tab's underline is INVISIBLE rather than GONE, so it still takes its space
        // while the in-progress tab is the chosen one.
        assertEquals(View.INVISIBLE, battles.findViewById(R.id.my_battle_tab_end_line).getVisibility());
        assertTrue(((PullToRefreshListView) battles.findViewById(R.id.my_battle_list_view)).isShown());
    }
}
