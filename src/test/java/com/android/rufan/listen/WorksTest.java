package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.android.rufan.listen.activity.FansGListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class WorksTest extends WorkTestBase {

    static Intent work(Class<?> screen, int opusId) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("song_id", opusId);
    }

    @Test
    public void giversOfAWorkAreListedByTheirTotalPaged() throws Exception {
        loginAs(KATO);
        FansGListActivity screen = start(FansGListActivity.class, work(FansGListActivity.class, 71));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.fans_gift_list_view)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() > 1);
        // Row 0 of the list is its pull header.
        assertEquals("NO.1", text(list.getChildAt(1), R.id.item_fans_gift_ranking_text));
        assertEquals("Lin", text(list.getChildAt(1), R.id.item_fans_gift_singer_name_text));
        assertEquals("10", text(list.getChildAt(2), R.id.item_fans_gift_totalprice_text));
        pull(screen.findViewById(R.id.fans_gift_list_view), true);
        assertEquals("没有更多数据", waitForToast());
    }
}
