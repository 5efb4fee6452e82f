/*
 * Drives the chosen-accompaniments screen: it checks the loaded rows, swipes the first row open
 * with synthetic touches, deletes the row through its button and checks the list shrinks, then
 * taps back. The main looper is advanced by fixed times after loading, swiping and deleting,
 * because each check reads state that only settles once posted work has run.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.rufan.listen.activity.SongChoosedActivity;
import com.android.rufan.listen.slide.SlideTouchView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;

public class SongChoosedTest extends ScreenTestBase {

    @Test
    public void chosenAccompanimentsShowAndASwipedRowDeletes() {
        SongChoosedActivity chosen = start(SongChoosedActivity.class);
        ListView list = ((PullToRefreshListView) chosen.findViewById(R.id.song_choosed_list_view)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The adapter reports one entry more than the nine rows, which is why rows are read from
        // child 1 rather than child 0.
        assertEquals(1 + 9, list.getAdapter().getCount());
        View firstRow = list.getChildAt(1);
        assertEquals("aaa", text(firstRow, R.id.item_songbg2_name));
        assertEquals("KATY PERRY", text(firstRow, R.id.item_songbg2_author));

        SlideTouchView slide = firstRow.findViewById(R.id.item_songbg2_slideTouchView);
        swipeLeft(slide);
        assertTrue(slide.isOpen());
        assertTrue(firstRow.findViewById(R.id.btn_del).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(slide.isOpen());
        assertEquals(1 + 8, list.getAdapter().getCount());
        assertEquals("bbb", text(list.getChildAt(1), R.id.item_songbg2_name));

        click(chosen, R.id.song_choosed_back_text);
        assertTrue(chosen.isFinishing());
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        // Starts 10 px inside the right edge; the row must already be laid out, or width and
        // height are 0 and the touch lands outside it.
        int x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 60 px and 20 ms apart, then the up 300 px left of the start: a 300 px
        // leftward drag over 120 ms.
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
