package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.rufan.listen.activity.ArticleDetailActivity;
import com.android.rufan.listen.activity.ArticleListActivity;
import com.android.rufan.listen.bean.Article;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tabs and the screens they open, as a user reaches them from the app's start.
 */
public class HomeTest extends AppTestBase {

    @Before
    public void logIn() throws Exception {
        loginAs(USER);
    }

    @Test
    public void allArticlesPageToTheEndAndOpenOne() {
        ArticleListActivity list = start(ArticleListActivity.class);
        PullToRefreshBase<?> view = list.findViewById(R.id.article_list_view);
        waitUntil(() -> rows(view) == 5);
        pullUp(view);
        assertEquals("没有更多数据", waitForToast());
        assertEquals(5, rows(view));

        int watched = server.find("articles", "id", 2).optInt("watched");
        AbsListView rows = (AbsListView) view.getRefreshableView();
        int row = 1 + indexOf(rows.getAdapter(), "Picking the right accompaniment");
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent next = waitForNext(list);
        waitUntil(() -> server.find("articles", "id", 2).optInt("watched") == watched + 1);

        ArticleDetailActivity detail = start(ArticleDetailActivity.class, next);
        assertEquals("Picking the right accompaniment", ((TextView) detail.findViewById(R.id.article_detail_title_text)).getText().toString());
        assertEquals("阅读：" + watched + "次", ((TextView) detail.findViewById(R.id.article_detail_num_text)).getText().toString());
        assertEquals("http://web.audio-site.example/articles/2.html",
                shadowOf((WebView) detail.findViewById(R.id.article_detail_webview)).getLastLoadedUrl());
    }

    /** Rows of a pull-to-refresh list, less its loading header. */
    static int rows(PullToRefreshBase<?> view) {
        return ((AbsListView) view.getRefreshableView()).getAdapter().getCount() - 1;
    }

    static int indexOf(ListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Article && ((Article) item).getTitle().equals(title)) {
                return i - 1;
            }
        }
        throw new AssertionError(title);
    }

    /** Drags a list up at its end, as a user asks for the next page. */
    static void pullUp(PullToRefreshBase<?> view) {
        ShadowToast.reset();
        AbsListView rows = (AbsListView) view.getRefreshableView();
        rows.setSelection(rows.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(view, 400, 100);
    }

    static void drag(PullToRefreshBase<?> view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
        assertTrue("no refresh started", view.isRefreshing());
    }
}
