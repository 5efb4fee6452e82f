/*
 * Robolectric tests of the screens around a sung work: the recommended grid, the user's own works
 * grid, the play screen (VideoPlayActivity), the givers' ranking and the hand-off to singing. They
 * run against a stub server whose tables (opus, comments, commentVotes, opusFavourites) are read
 * back after each action to check what the app sent. A test usually logs in, starts a screen,
 * waits for its asynchronous loads, drives views by clicks, touches or lifecycle calls, and then
 * checks both the views and the server rows. The server's tables and handlers are shared by all
 * tests. The test that adds works removes them in a finally block, and the test that swaps a
 * handler puts the saved one back in a finally block.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.android.rufan.listen.activity.AllProductionActivity;
import com.android.rufan.listen.activity.CommentSongListActivity;
import com.android.rufan.listen.activity.FansGListActivity;
import com.android.rufan.listen.activity.MyCoinsActivity;
import com.android.rufan.listen.activity.SingleSingActivity;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.bean.Gift;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.view.ImageSlideView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import stubserver.Server;

public class WorksTest extends WorkTestBase {

    /**
     * Builds an intent for any of the work screens, carrying the work id under "song_id". The
     * recommended grid puts the id on its intent under the same key, as the first test checks.
     */
    static Intent work(Class<?> screen, int opusId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("song_id", opusId);
    }

    /**
     * Looks up the work's row in the stub server's "opus" table on every call, so reading it again
     * after an action shows what the server now holds, such as playNumber.
     */
    JSONObject opus(int id) {
        return server.find("opus", "id", id);
    }

    /** Opens a work and waits until its audio is downloaded and playing. */
    VideoPlayActivity openWork(Intent intent) {
        VideoPlayActivity screen = start(VideoPlayActivity.class, intent);
        // The private mPlayer field is read by reflection. It stays null until the screen has
        // built its MediaPlayer, so callers can use the player as soon as this returns.
        waitUntil(() -> ReflectionHelpers.getField(screen, "mPlayer") != null);
        return screen;
    }

    /**
     * Reads the field anew on each call instead of keeping the object, because the screen drops
     * its player when stopped (the null check after stop) and builds a new one on return.
     */
    static MediaPlayer player(VideoPlayActivity screen) {
        return ReflectionHelpers.getField(screen, "mPlayer");
    }

    /**
     * Gives the popup shown last in the application as Robolectric records it, so it can be null
     * before any popup opens; the gift tests check for that before using it.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Follows one work from a tap in the recommended grid to the play screen, then through pause
     * and play, a seek, and leaving and returning.
     */
    @Test
    public void playAWorkFromTheRecommendedList() throws Exception {
        loginAs(KATO);
        CommentSongListActivity list = start(CommentSongListActivity.class);
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.comment_song_gridview)).getRefreshableView();
        waitUntil(() -> grid.getChildCount() > 0);
        // The play count is taken before the tap, so the check below proves the tap added exactly
        // one play on the server.
        int plays = opus(71).optInt("playNumber");
        int position = -1;
        // Only the children the grid has laid out are scanned. Without a break the last match
        // wins, and position stays -1 if the title is not on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.item_production_song_name_text).equals("Run With Me")) {
                position = i;
            }
        }
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent next = waitForNext(list);
        assertEquals(71, next.getIntExtra("song_id", -1));
        // The count is already raised on the server before the play screen is built, so that
        // screen has to show plays + 1.
        waitUntil(() -> opus(71).optInt("playNumber") == plays + 1);

        // buildActivity is used instead of start() so the controller remains at hand to drive
        // pause, stop and restart later.
        ActivityController<VideoPlayActivity> page = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        VideoPlayActivity screen = page.get();
        waitUntil(() -> player(screen) != null);
        assertEquals("Run With Me", text(screen, R.id.video_play_name_text));
        assertEquals("Ryo", text(screen, R.id.video_play_nickname_text));
        assertEquals("Night run take", text(screen, R.id.video_play_des_text));
        assertEquals(String.valueOf(plays + 1), text(screen, R.id.video_play_play_num_text));
        assertEquals(2, ((ListView) screen.findViewById(R.id.video_play_lyrics_list)).getAdapter().getCount());
        assertEquals(3, ((ImageSlideView) screen.findViewById(R.id.video_play_slider_view)).getImageTitleBeanList().size());
        assertEquals("00:03", text(screen, R.id.video_play_total_text));
        assertTrue(player(screen).isPlaying());

        click(screen, R.id.video_play_and_stop_bt);
        assertFalse(player(screen).isPlaying());
        click(screen, R.id.video_play_and_stop_bt);
        assertTrue(player(screen).isPlaying());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.video_play_seekbar);
        // The test treats seekbar progress as milliseconds: 2000 must land the player between 2000
        // and 2999, which fits inside the "00:03" total shown above.
        seekBar.setProgress(2000);
        // Setting the progress from code does not pass through touch, so the listener's start and
        // stop tracking callbacks are called by hand, and the seek is expected once tracking
        // stops.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Runs what the screen posted to the main looper before the player position is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int at = player(screen).getCurrentPosition();
        assertTrue(String.valueOf(at), at >= 2000 && at < 3000);

        // Away to another screen, with a tick of the clock on its way, and back: the work plays again.
        page.pause();
        // Thread.sleep moves real time, unlike idling the shadow looper, so the tick between pause
        // and stop happens in real time.
        Thread.sleep(1200);
        page.stop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Stopping must release the player; the restart, start and resume below stand for coming
        // back from another screen.
        assertNull(player(screen));
        page.restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player(screen).isPlaying());
    }

    @Test
    public void aWorkDownloadedWhileAwayPlaysOnlyOnReturn() throws Exception {
        loginAs(KATO);
        // The downloaded audio is stored under the app root as the work's musicId plus ".wav".
        // Deleting it makes the page download it again.
        File audio = new File(FileUtils.getRootPath(), opus(71).optString("musicId") + ".wav");
        audio.delete();
        ActivityController<VideoPlayActivity> page;
        // The server answers once the page has gone to the background.
        synchronized (server) {
            page = Robolectric.buildActivity(VideoPlayActivity.class, work(VideoPlayActivity.class, 71)).setup();
            page.pause().stop();
        }
        VideoPlayActivity screen = page.get();
        // A written file shows the download finished. The 300 ms sleep and the idle let anything
        // the download posted run, so the null check proves no player was started while the page
        // was stopped.
        waitUntil(() -> audio.length() > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player(screen));
        page.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(screen).isPlaying());
        // Ends the page's lifecycle so its player does not outlive the test.
        page.pause().stop().destroy();
    }

    @Test
    public void recommendedListShowsPublicWorksNewestFirst() throws Exception {
        loginAs(KATO);
        CommentSongListActivity list = start(CommentSongListActivity.class);
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.comment_song_gridview)).getRefreshableView();
        waitUntil(() -> grid.getChildCount() > 0);
        int newer = -1;
        int older = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            String name = text(grid.getChildAt(i), R.id.item_production_song_name_text);
            // Titles containing "battle" or "private" mark works that must not appear in the
            // public list.
            assertFalse(name, name.contains("battle") || name.contains("private"));
            // Each ternary keeps the last index where its title was seen and otherwise leaves the
            // earlier value.
            newer = name.equals("Street Talk") ? i : newer;
            older = name.equals("Run With Me") ? i : older;
        }
        // newer >= 0 together with newer < older also proves that older was found, and that the
        // newer work comes first.
        assertTrue(newer >= 0 && newer < older);
        grid.performItemClick(grid.getChildAt(newer), newer, newer);
        Intent next = waitForNext(list);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(72, next.getIntExtra("song_id", -1));
        assertEquals("Street Talk", next.getStringExtra("song_name"));

        // A reload the server turns down still ends.
        PullToRefreshGridView pull = list.findViewById(R.id.comment_song_gridview);
        // The AutoCloseable is closed when the block is left, even if an assertion inside throws.
        try (AutoCloseable busy = failing("GET_NEW_OPUS")) {
            pull(pull, false);
            // The pull is checked as started before waiting for it to end, so a pull that never
            // began cannot pass the wait.
            assertTrue(pull.isRefreshing());
            waitUntil(() -> !pull.isRefreshing());
        }
    }

    @Test
    public void myWorksPageOnKeepTheirTilesWhileLoadingAndALongPressOnlyOffersDelete() throws Exception {
        loginAs(NORA);
        List<JSONObject> takes = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Twelve takes by NORA, with later timestamps for larger i, so "Take 11" is the newest
            // and heads a newest-first list.
            takes.add(work(server.newId(), NORA, 1, "Take " + i, 0, "2026-11-" + (10 + i) + " 09:00"));
        }
        server.table("opus").addAll(takes);
        try {
            AllProductionActivity mine = start(AllProductionActivity.class);
            PullToRefreshGridView pull = mine.findViewById(R.id.all_production_grid_view);
            GridView works = pull.getRefreshableView();
            waitUntil(() -> works.getChildCount() > 0);
            // Only the first page is loaded: 10 of the 12 works. The count of 12 after the next
            // page also shows NORA owns no other works.
            assertEquals(10, works.getAdapter().getCount());

            // A tap while the first page reloads opens the work under the finger.
            pull(pull, false);
            // The tap comes while the reload is still running, so the tiles of the old page must
            // still be in the grid to be opened.
            tapItem(works, 0);
            Intent next = shadowOf(mine).getNextStartedActivity();
            assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Take 11", next.getStringExtra("song_name"));
            waitUntil(() -> !pull.isRefreshing());

            // The next page comes under the first.
            works.setSelection(9);
            // Lets the selection scroll and lay out before the pull up asks for the next page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pull(pull, true);
            // The second page adds the remaining two works to the ten already shown: 10 + 2 = 12.
            waitUntil(() -> works.getAdapter().getCount() == 12);
            // A fresh view is asked from the adapter, so row 0 can be read even when it is
            // scrolled out of sight.
            assertEquals("Take 11", text(works.getAdapter().getView(0, null, works), R.id.item_production_song_name_text));

            // A long press offers delete and opens nothing.
            works.setSelection(0);
            // Scrolls back so the first tile is laid out and its bounds can be used for the touch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View tile = works.getChildAt(0);
            // The touch lands at the centre of the first tile.
            float x = tile.getLeft() + tile.getWidth() / 2f;
            float y = tile.getTop() + tile.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            works.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Between DOWN and UP the looper is moved 200 ms past the long-press timeout, so the
            // long press fires while the finger is still down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
            works.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(popup().isShowing());
            // No started activity shows that the release after the long press did not also count
            // as a tap.
            assertNull(shadowOf(mine).getNextStartedActivity());
            popup().dismiss();

            // A reload the server turns down still ends.
            try (AutoCloseable busy = failing("GET_MY_OPUS")) {
                // Same check as on the recommended grid, this time for the user's own works.
                pull(pull, false);
                assertTrue(pull.isRefreshing());
                waitUntil(() -> !pull.isRefreshing());
            }
        } finally {
            // Takes the twelve added rows out again even if the test fails, so the opus table is
            // as before for the other tests.
            server.table("opus").removeAll(takes);
        }
    }

    @Test
    public void commentOnAWorkThenLikeAndUnlikeIt() throws Exception {
        loginAs(KATO);
        VideoPlayActivity screen = openWork(work(VideoPlayActivity.class, 71));
        ListView comments = (ListView) screen.findViewById(R.id.video_play_fans_comment_list_view);
        // The work already has at least two comments, which gives the new one a list to land on
        // top of.
        waitUntil(() -> comments.getChildCount() >= 2);

        // The random suffix makes the text unique, so finding the comment by its text on the
        // server hits only this row.
        String words = "唱得真好 " + UUID.randomUUID();
        click(screen, R.id.video_play_comment_view);
        View editor = popup().getContentView();
        type(editor, R.id.pop_add_comment_edit, words);
        // While the comments reload, no row of the old list is left to tap.
        Server.Api real = server.api("SELECT_BY_OPUSID");
        CountDownLatch reload = new CountDownLatch(1);
        // The replacement handler holds the reload on the latch, so the emptied list can be seen
        // before any answer arrives.
        server.on("SELECT_BY_OPUSID", r -> {
            reload.await();
            return real.handle(r);
        });
        try {
            assertTrue(editor.findViewById(R.id.pop_add_comment_ok_bt).performClick());
            assertFalse(popup().isShowing());
            waitUntil(() -> comments.getChildCount() == 0);
        } finally {
            // Counting down in finally releases a held handler even when an assertion fails, then
            // the real handler goes back.
            reload.countDown();
            server.on("SELECT_BY_OPUSID", real);
        }
        waitUntil(() -> comments.getChildCount() > 0
                && text(comments.getChildAt(0), R.id.item_fans_comment_text).equals(words));
        assertEquals("Kato", text(comments.getChildAt(0), R.id.item_fans_comment_name_text));
        // The comment count on the screen must equal the number of comment rows the server holds
        // for work 71.
        assertEquals(String.valueOf(rowsOf("comments", "opusId", 71)), text(screen, R.id.video_play_comment_text));
        JSONObject mine = server.find("comments", "comment", words);
        assertEquals(KATO, mine.optString("userId"));

        View row = comments.getChildAt(0);
        assertTrue(row.findViewById(R.id.item_fans_comment_add_fav_bt).performClick());
        assertEquals("点赞成功", waitForToast());
        // Liking adds exactly one vote row and the row's counter shows 1; unliking below takes
        // both back to 0.
        assertEquals(1, rowsOf("commentVotes", "commentId", mine.optInt("id")));
        assertEquals("1", text(comments.getChildAt(0), R.id.item_fans_comment_num_text));

        // Clears the earlier toast so that the next toast read can only be the unlike message.
        ShadowToast.reset();
        assertTrue(comments.getChildAt(0).findViewById(R.id.item_fans_comment_add_fav_bt).performClick());
        assertEquals("取消点赞成功", waitForToast());
        assertEquals(0, rowsOf("commentVotes", "commentId", mine.optInt("id")));
        assertEquals("0", text(comments.getChildAt(0), R.id.item_fans_comment_num_text));
    }

    @Test
    public void favouriteAndUnfavouriteAWork() throws Exception {
        loginAs(NORA);
        VideoPlayActivity screen = openWork(work(VideoPlayActivity.class, 72));
        click(screen, R.id.video_play_add_fav_bt);
        // The private isFav flag is read by reflection; the server row is checked only once the
        // screen has switched it.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(screen, "isFav"));
        assertNotNull(row("opusFavourites", "userId", NORA, "opusId", 72));
        click(screen, R.id.video_play_add_fav_bt);
        waitUntil(() -> !ReflectionHelpers.<Boolean>getField(screen, "isFav"));
        assertNull(row("opusFavourites", "userId", NORA, "opusId", 72));
    }

    @Test
    public void giveGiftsToAWork() throws Exception {
        loginAs(KATO);
        VideoPlayActivity screen = openWork(work(VideoPlayActivity.class, 72));
        // KATO's balance and RYO's gift income are taken first, so both changes can be checked as
        // differences.
        int before = coins(KATO);
        int income = user(RYO).optInt("giftTotal");
        click(screen, R.id.video_play_all_gift_text);
        waitUntil(() -> popup() != null && popup().isShowing());
        View picker = popup().getContentView();
        // The picker shows the giver's balance as it stood before giving.
        assertEquals("听说币余额 :" + before, text(picker, R.id.pop_gift_balance_text));
        ViewPager pages = (ViewPager) picker.findViewById(R.id.viewpager);
        // The gifts come on two pages, with six on the first.
        assertEquals(2, pages.getAdapter().getCount());
        GridView firstPage = (GridView) pages.getChildAt(0);
        assertEquals(6, firstPage.getAdapter().getCount());
        // The fourth gift is the microphone, 5 coins.
        firstPage.performItemClick(firstPage.getChildAt(3), 3, 3);
        // Two taps on add bring the count from 0 to 2, as the label shows.
        assertTrue(picker.findViewById(R.id.pop_gift_add_bt).performClick());
        assertTrue(picker.findViewById(R.id.pop_gift_add_bt).performClick());
        assertEquals("礼物数量2", text(picker, R.id.pop_gift_num_text));
        assertTrue(picker.findViewById(R.id.pop_gift_give_bt).performClick());
        assertEquals("赠送成功", waitForToast());
        assertFalse(popup().isShowing());
        // 2 microphones × 5 coins = 10, taken from KATO's balance and added to RYO's gift income.
        assertEquals(before - 10, coins(KATO));
        assertEquals(income + 10, user(RYO).optInt("giftTotal"));

        // A fresh page of the same work has to list KATO first among the givers, and its header
        // total must match that row's gift text.
        VideoPlayActivity again = openWork(work(VideoPlayActivity.class, 72));
        GridView givers = (GridView) again.findViewById(R.id.video_play_fans_grid_view);
        waitUntil(() -> givers.getChildCount() > 0);
        assertEquals("Kato", text(givers.getChildAt(0), R.id.item_fans_horizontal_name_text));
        assertEquals(text(givers.getChildAt(0), R.id.item_fans_horizontal_gift_text), text(again, R.id.video_play_fans_gift_text));
    }

    @Test
    public void giftPickerTurnsAwayWhatCannotBeGiven() throws Exception {
        loginAs(NORA);
        VideoPlayActivity screen = openWork(work(VideoPlayActivity.class, 72));
        click(screen, R.id.video_play_all_gift_text);
        waitUntil(() -> popup() != null && popup().isShowing());
        View picker = popup().getContentView();
        ShadowToast.reset();
        // Add without a chosen gift and give without a chosen gift each give their own refusal
        // toast.
        picker.findViewById(R.id.pop_gift_add_bt).performClick();
        assertEquals("请先选择礼物", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.pop_gift_give_bt).performClick();
        assertEquals("您没有选择礼物", ShadowToast.getTextOfLatestToast());

        ViewPager pages = (ViewPager) picker.findViewById(R.id.viewpager);
        // The rocket is the first gift on the second page.
        pages.setCurrentItem(1);
        GridView secondPage = (GridView) pages.getChildAt(1);
        assertEquals("火箭", ((Gift) secondPage.getAdapter().getItem(0)).getName());
        secondPage.performItemClick(secondPage.getChildAt(0), 0, 0);
        // Minus at a count of 0 is refused, and giving with a count of 0 asks for a quantity.
        picker.findViewById(R.id.pop_gift_minus_bt).performClick();
        assertEquals("非法操作", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.pop_gift_give_bt).performClick();
        assertEquals("请添加礼物数量", ShadowToast.getTextOfLatestToast());

        int before = coins(NORA);
        // One rocket is more than NORA's coins cover: giving is refused, the balance stays as it
        // was, and the picker stays open.
        picker.findViewById(R.id.pop_gift_add_bt).performClick();
        ShadowToast.reset();
        picker.findViewById(R.id.pop_gift_give_bt).performClick();
        assertEquals("听说币数量不足请充值", waitForToast());
        assertEquals(before, coins(NORA));
        assertTrue(popup().isShowing());

        // The recharge button closes the picker and opens MyCoinsActivity with the current balance
        // under "goldCoin".
        assertTrue(picker.findViewById(R.id.pop_gift_chongzhi_bt).performClick());
        assertFalse(popup().isShowing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyCoinsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(before, next.getIntExtra("goldCoin", -1));
    }

    @Test
    public void shareSaysWhatTheShareServiceAnswered() throws Exception {
        loginAs(KATO);
        VideoPlayActivity screen = openWork(work(VideoPlayActivity.class, 71));
        click(screen, R.id.video_play_share_view);
        // Sharing reports what the share service answered as a toast, without closing the screen;
        // the player still answers the play button afterwards.
        assertEquals("失败了", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        click(screen, R.id.video_play_and_stop_bt);
        assertFalse(player(screen).isPlaying());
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
        // Pulling up past the last giver gives the "没有更多数据" (no more data) toast.
        pull(screen.findViewById(R.id.fans_gift_list_view), true);
        assertEquals("没有更多数据", waitForToast());
        // A reload that fails ends its pull all the same.
        PullToRefreshListView view = screen.findViewById(R.id.fans_gift_list_view);
        // The handler is taken away only while the block runs; the pull must still end.
        without("SELECT_OPUS_GIFTOFUSER", () -> {
            pull(view, false);
            assertTrue(view.isRefreshing());
            waitUntil(() -> !view.isRefreshing());
        });
    }

    @Test
    public void singTheSameAccompanimentAsAWork() throws Exception {
        loginAs(KATO);
        VideoPlayActivity screen = openWork(work(VideoPlayActivity.class, 72));
        // The accompaniment file is named after cur_file_name, "3". Deleting it first means its
        // presence afterwards shows the hand-off fetched it.
        File accompaniment = new File(FileUtils.getRootPath(), "3.mp3");
        accompaniment.delete();
        click(screen, R.id.video_play_audition_view);
        Intent next = waitForNext(screen);
        assertEquals(SingleSingActivity.class.getName(), next.getComponent().getClassName());
        // The play screen finishes itself when it hands over to singing.
        assertTrue(screen.isFinishing());
        // Mode 0 is Context.MODE_PRIVATE; the screen keeps the chosen accompaniment in this
        // preferences file.
        SharedPreferences current = context().getSharedPreferences("tmp_listen", 0);
        assertEquals("3", current.getString("cur_file_name", ""));
        assertEquals("Street Flow", current.getString("cur_music_name", ""));
        assertTrue(accompaniment.length() > 0);
        // Robolectric's MediaExtractor knows no tracks unless they are registered, so a 44.1 kHz
        // mono MPEG track is registered for the downloaded path before the singing screen opens
        // it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(accompaniment.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[8192]);
        SingleSingActivity sing = start(SingleSingActivity.class, next);
        assertEquals("Street Flow", text(sing, R.id.single_sing_title_text));
        assertEquals("00:03", text(sing, R.id.single_sing_music_total_text));
    }
}
