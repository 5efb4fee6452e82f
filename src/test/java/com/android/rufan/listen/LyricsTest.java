/*
 * Robolectric tests for the lyrics flow. Server lyrics are picked in LyricsListActivity, confirmed
 * in AddLyricsActivity, and then shown as lines on SingleSingActivity, or on FreedomBattleActivity
 * when sing_type is 3. Each screen is opened from the Intent its predecessor launched, taken with
 * waitForNext, so the chain follows the app's own navigation. Further tests submit the user's own
 * lyrics through AddLyricsActivity2 and see them on the second tab. They also cover splitting into
 * lines, state kept across a stop and restart, an empty tab, a failed refresh and loading the next
 * page.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.rufan.listen.activity.AddLyricsActivity;
import com.android.rufan.listen.activity.AddLyricsActivity2;
import com.android.rufan.listen.activity.FreedomBattleActivity;
import com.android.rufan.listen.activity.LyricsListActivity;
import com.android.rufan.listen.activity.SingleSingActivity;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Lyrics to sing from: the server's and my own, chosen or written, shown on the singing screen.
 */
public class LyricsTest extends SingTestBase {

    @Test
    public void chosenSystemLyricsShowOnTheSingingScreen() throws Exception {
        useDecodedTrack();
        SingleSingActivity sing = open(SingleSingActivity.class);
        // Before any lyrics are chosen, the lyrics view is hidden.
        assertEquals(View.INVISIBLE, sing.findViewById(R.id.single_sing_lyrics_view).getVisibility());
        click(sing, R.id.single_sing_add_lyrics_bt);
        Intent next = waitForNext(sing);
        assertEquals(LyricsListActivity.class.getName(), next.getComponent().getClassName());
        // Opening the list finishes the singing screen, so a new one is later opened from the
        // Intent that the editor returns.
        assertTrue(sing.isFinishing());

        LyricsListActivity list = open(LyricsListActivity.class, next);
        ListView rows = rows(list);
        // 1 + 10 is the leading extra item plus a first page of ten server lyrics.
        waitUntil(() -> rows.getAdapter().getCount() == 1 + 10);
        assertEquals("夜跑", title(rows, 1));
        clickItem(rows, 1);
        next = waitForNext(list);

        AddLyricsActivity edit = open(AddLyricsActivity.class, next);
        // The editor is filled with the chosen lyrics' lines, joined by newlines.
        assertEquals("夜跑 第一句\n夜跑 第二句\n夜跑 第三句", text(edit, R.id.add_lyrics_content_view));
        click(edit, R.id.add_lyrics_ok_click);
        next = waitForNext(edit);
        assertEquals(SingleSingActivity.class.getName(), next.getComponent().getClassName());

        SingleSingActivity again = open(SingleSingActivity.class, next);
        assertEquals(View.VISIBLE, again.findViewById(R.id.single_sing_lyrics_view).getVisibility());
        // Once lyrics are present, the add button is hidden.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.single_sing_add_lyrics_bt).getVisibility());
        ListView lines = again.findViewById(R.id.single_sing_lyrics_list);
        assertEquals(3, lines.getAdapter().getCount());
        // getView builds the row straight from the adapter, which does not depend on layout.
        // Position 1 is the second line.
        assertEquals("夜跑 第二句", ((TextView) lines.getAdapter().getView(1, null, lines)
                .findViewById(R.id.item_lyrics_text)).getText().toString());
    }

    @Test
    public void myOwnLyricsGoToTheBattleScreenAndEmptyOnesAreRefused() throws Exception {
        useDecodedTrack();
        // sing_type 3 sends the confirmed lyrics to the battle screen instead of the singing
        // screen.
        LyricsListActivity list = open(LyricsListActivity.class,
                new Intent(context(), LyricsListActivity.class).putExtra("sing_type", 3));
        click(list, R.id.lyrics_add_text);
        Intent next = waitForNext(list);
        AddLyricsActivity edit = open(AddLyricsActivity.class, next);
        assertEquals("", text(edit, R.id.add_lyrics_content_view));
        click(edit, R.id.add_lyrics_ok_click);
        // Confirming empty lyrics only shows this toast.
        assertEquals("请输入歌词", waitForToast());

        type(edit, R.id.add_lyrics_content_view, "我的第一句\n我的第二句");
        click(edit, R.id.add_lyrics_ok_click);
        next = waitForNext(edit);
        assertEquals(FreedomBattleActivity.class.getName(), next.getComponent().getClassName());
        FreedomBattleActivity battle = open(FreedomBattleActivity.class, next);
        ListView lines = battle.findViewById(R.id.freedom_battle_lyrics_list);
        // The two newline-separated lines become two list rows.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals(View.VISIBLE, battle.findViewById(R.id.freedom_battle_lyrics_view).getVisibility());
    }

    @Test
    public void lyricsAreSplitIntoLinesAndTrailingEmptyLinesDropped() {
        AddLyricsActivity edit = open(AddLyricsActivity.class);
        // Split on newlines, "一\n\n二\n\n" keeps the inner empty line but drops the trailing ones,
        // which gives [一, "", 二].
        type(edit, R.id.add_lyrics_content_view, "一\n\n二\n\n");
        click(edit, R.id.add_lyrics_ok_click);
        // The lines are saved under the key "test", and the have-lyrics flag is set alongside
        // them.
        assertEquals(Arrays.asList("一", "", "二"), new SharedPreferencesUtil(context()).getDataList("test"));
        assertTrue(new SharedPreferencesUtil(context()).getHaveLyrics());
    }

    @Test
    public void editsAndTheClockStayPutWhileTheScreenIsAway() throws Exception {
        useDecodedTrack();
        ActivityController<AddLyricsActivity> page = Robolectric.buildActivity(AddLyricsActivity.class,
                new Intent(context(), AddLyricsActivity.class).putExtra("tmp_lyrics_comment", "夜跑 第一句")).setup();
        AddLyricsActivity edit = page.get();
        type(edit, R.id.add_lyrics_content_view, "我的第一句\n我的第二句");
        click(edit, R.id.add_lyrics_play_img);
        // Playback has to move the clock off 00:00 before the page goes away; otherwise the check
        // below would prove nothing.
        waitUntil(() -> !text(edit, R.id.add_lyrics_position_text).equals("00:00"));
        page.pause().stop();
        String shown = text(edit, R.id.add_lyrics_position_text);
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // Over 1.2 s of real time with the page stopped, the shown position does not move.
        assertEquals(shown, text(edit, R.id.add_lyrics_position_text));
        page.restart().start().resume();
        assertEquals("我的第一句\n我的第二句", text(edit, R.id.add_lyrics_content_view));
        click(edit, R.id.add_lyrics_play_img);
        // isPlay is a private field, so it is read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(edit, "isPlay"));
        page.pause().stop().destroy();
    }

    @Test
    public void contributedLyricsShowUnderMine() throws Exception {
        AddLyricsActivity2 add = open(AddLyricsActivity2.class);
        // A title without lyrics is refused.
        type(add, R.id.add_lyrics2_title_edit, "晚风");
        click(add, R.id.add_lyrics2_commits_click);
        assertEquals("请输入完整标题和歌词", waitForToast());

        // A unique title, so that server.find matches this submission.
        String title = "晚风 " + System.nanoTime();
        type(add, R.id.add_lyrics2_title_edit, title);
        type(add, R.id.add_lyrics2_comment_edit, "吹过\n街角");
        click(add, R.id.add_lyrics2_commits_click);
        waitUntil(add::isFinishing);
        JSONObject stored = server.find("lyrics", "title", title);
        assertEquals("吹过\n街角", stored.optString("comment"));
        // The lyrics are stored under the logged-in USER as owner.
        assertEquals(USER, stored.optString("ownerUserId"));

        LyricsListActivity list = open(LyricsListActivity.class);
        ListView rows = rows(list);
        waitUntil(() -> rows.getAdapter().getCount() == 1 + 10);
        click(list, R.id.lyrics_text2);
        // On the second tab, the lyrics just added appear first.
        waitUntil(() -> title.equals(title(rows, 1)));
        assertTrue(list.findViewById(R.id.lyrics_text2).isSelected());
    }

    @Test
    public void aTabWithoutLyricsShowsNoneAndAFailedReloadEnds() throws Exception {
        // Another test account, whose second tab comes back with only the extra item.
        loginAs("13800000002");
        LyricsListActivity list = open(LyricsListActivity.class);
        ListView rows = rows(list);
        waitUntil(() -> rows.getAdapter().getCount() == 1 + 10);
        click(list, R.id.lyrics_text2);
        waitUntil(() -> rows.getAdapter().getCount() == 1);

        PullToRefreshListView pull = list.findViewById(R.id.lyrics_list_view);
        // Inside this block GET_LYRICS is made to fail, and closing the AutoCloseable at the end
        // of the block undoes that.
        try (AutoCloseable busy = failing("GET_LYRICS")) {
            // Dragging down from y 100 to 400 starts a pull-to-refresh.
            drag(pull, 100, 400);
            assertTrue(pull.isRefreshing());
            // Even with the request failing, the refreshing state must end.
            waitUntil(() -> !pull.isRefreshing());
        }
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPage() {
        LyricsListActivity list = open(LyricsListActivity.class);
        ListView rows = rows(list);
        waitUntil(() -> rows.getAdapter().getCount() == 1 + 10);
        // Selecting position 10 scrolls to the last row, so that the following upward drag counts
        // as a pull-up at the end.
        rows.setSelection(10);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(list.findViewById(R.id.lyrics_list_view), 400, 100);
        // The next page adds two lyrics, 12 in all, and the twelfth is "追梦".
        waitUntil(() -> rows.getAdapter().getCount() == 1 + 12);
        assertEquals("追梦", title(rows, 12));
    }

    private void useDecodedTrack() throws Exception {
        SingHost.useTrack(context(), 1, "Night Run");
        // Writes 1.pcm of DECODED_BYTES / 2 zero bytes and marks music 1 as decoded.
        Files.write(new File(SingHost.root(), "1.pcm").toPath(), new byte[SingHost.DECODED_BYTES / 2]);
        DatasUtil.setMusicIdDecode(context(), "1", true);
    }

    private static ListView rows(LyricsListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.lyrics_list_view)).getRefreshableView();
    }

    private static String title(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows)
                .findViewById(R.id.item_lyrics_name_text)).getText().toString();
    }

    /**
     * The drag is a down event, one move to the midpoint and an up event, all at x = 100, over 100
     * ms.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
