/*
 * Drives the singer screens against the stub server's tables: following and unfollowing from a
 * singer's page, a work and a challenge, the fans and follows lists with search, paging and failed
 * requests, and the work grids of a singer and of the logged-in user. Each test logs in as one
 * fixture user, starts a screen, waits for it to show server data, acts through views or
 * listeners, and then checks both the views and the rows in the server's follows and opus tables.
 * Rows a test adds are taken out again, in a finally block, by a later step or through the screen
 * itself, so the shared tables end as they began.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.rufan.listen.activity.AllProductionActivity;
import com.android.rufan.listen.activity.BattleActivity1;
import com.android.rufan.listen.activity.BattleActivity2;
import com.android.rufan.listen.activity.BattleActivity3;
import com.android.rufan.listen.activity.MyFansActivity;
import com.android.rufan.listen.activity.MyFocusActivity;
import com.android.rufan.listen.activity.SingerInfoActivity;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.view.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.Server;

/**
 * The static helpers take an activity or a view and return views or positions; follows and shows
 * are instance methods because they need the server tables and the context.
 */
public class SingersTest extends WorkTestBase {

    static Intent singer(String userId) {
        // Carries the user id in the singer_userid extra, the same key the fans and follows lists
        // put on the intents they start.
        return new Intent(RuntimeEnvironment.getApplication(), SingerInfoActivity.class).putExtra("singer_userid", userId);
    }

    /** A finger's tap on one entry of a sideways list. */
    static void tap(HorizontalListView list, int position) throws InterruptedException {
        Thread.sleep(350);
        // The position indexes the list's laid-out children, not its adapter, so the entry must be
        // on screen; a position past the last child gives null and the next line throws.
        View row = list.getChildAt(position);
        // Touches the middle of the entry: for a child spanning 200 to 300 px, x is 250. The y
        // value is half the child's height, which assumes the entry sits at the list's top edge.
        float x = (row.getLeft() + row.getRight()) / 2f;
        float y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t, and the up's event time is 50 ms later, well under
        // the long-press timeout, so the pair reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static GridView grid(Activity activity, int id) {
        // Both helpers unwrap the pull-to-refresh wrapper to the inner view that holds the adapter
        // and the children; if the id names a view of another type, the cast fails.
        return ((PullToRefreshGridView) activity.findViewById(id)).getRefreshableView();
    }

    static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The position of the grid's tile that shows the name, or -1. */
    static int tile(GridView grid, String name) {
        // Only laid-out children are scanned, so a tile scrolled out of view counts as absent; the
        // first match wins.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.item_production_song_name_text).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    int follows(String userId) {
        // Counts the follows rows whose idolUserId is the user, that is, the user's fans, which is
        // the number the pages show.
        return rowsOf("follows", "idolUserId", userId);
    }

    @Test
    public void followAndUnfollowASingerFromTheirPageWorkAndChallenge() throws Exception {
        loginAs(NORA);
        SingerInfoActivity page = start(SingerInfoActivity.class, singer(RYO));
        // Waiting on the name makes sure the profile request has answered before the follow button
        // is read.
        waitUntil(() -> text(page, R.id.singer_info_name_text).equals("Ryo"));
        assertEquals("+关注", text(page, R.id.sing_info_focus_text));
        click(page, R.id.singer_info_focus_bt);
        assertEquals("关注成功", waitForToast());
        assertEquals("已关注", text(page, R.id.sing_info_focus_text));
        // Each tap is checked in the server's follows table as well as on the button, so a changed
        // label alone does not pass.
        assertNotNull(row("follows", "userId", NORA, "idolUserId", RYO));
        ShadowToast.reset();
        click(page, R.id.singer_info_focus_bt);
        assertEquals("取消关注", waitForToast());
        assertEquals("+关注", text(page, R.id.sing_info_focus_text));
        assertNull(row("follows", "userId", NORA, "idolUserId", RYO));

        VideoPlayActivity work = start(VideoPlayActivity.class,
                new Intent(context(), VideoPlayActivity.class).putExtra("song_id", 72));
        waitUntil(() -> text(work, R.id.video_play_nickname_text).equals("Ryo"));
        // The fan count is read from the table at this point; the earlier follow and unfollow left
        // it as it began.
        int fans = follows(RYO);
        assertEquals(fans + " 粉丝", text(work, R.id.video_play_fans_count_text));
        click(work, R.id.video_play_focus_bt);
        // Waits on the screen's private isFocus field through reflection; if the name ever differs
        // from the screen's own field, getField throws.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(work, "isFocus"));
        assertNotNull(row("follows", "userId", NORA, "idolUserId", RYO));
        click(work, R.id.video_play_focus_bt);
        waitUntil(() -> !ReflectionHelpers.<Boolean>getField(work, "isFocus"));
        assertNull(row("follows", "userId", NORA, "idolUserId", RYO));

        BattleActivity1 challenge = start(BattleActivity1.class,
                new Intent(context(), BattleActivity1.class).putExtra("battle_id", 701));
        waitUntil(() -> text(challenge, R.id.battle1_nickname_text).equals("Ryo"));
        click(challenge, R.id.battle1_focus_bt);
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(challenge, "isFocus"));
        assertNotNull(row("follows", "userId", NORA, "idolUserId", RYO));
        click(challenge, R.id.battle1_focus_bt);
        waitUntil(() -> !ReflectionHelpers.<Boolean>getField(challenge, "isFocus"));
        assertNull(row("follows", "userId", NORA, "idolUserId", RYO));
    }

    @Test
    public void followingOneselfIsRefused() throws Exception {
        // Logged in as RYO, the work with song_id 71 belongs to RYO, and its follow button must
        // stay invisible.
        loginAs(RYO);
        VideoPlayActivity work = start(VideoPlayActivity.class,
                new Intent(context(), VideoPlayActivity.class).putExtra("song_id", 71));
        waitUntil(() -> text(work, R.id.video_play_nickname_text).equals("Ryo"));
        assertEquals(View.INVISIBLE, work.findViewById(R.id.video_play_focus_bt).getVisibility());

        SingerInfoActivity page = start(SingerInfoActivity.class, singer(RYO));
        waitUntil(() -> text(page, R.id.singer_info_name_text).equals("Ryo"));
        click(page, R.id.singer_info_focus_bt);
        // The refusal toast is read at once, without waiting, and the table must hold no
        // self-follow row.
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
        assertNull(row("follows", "userId", RYO, "idolUserId", RYO));
    }

    @Test
    public void myFansWithNicknameSearchAndFollowBack() throws Exception {
        loginAs(RYO);
        MyFansActivity fans = start(MyFansActivity.class);
        ListView rows = list(fans, R.id.my_fans_list);
        // Child 0 is not a fan row: the loop below starts at 1, and the counts in this file each
        // add one for it. More than two children means at least two fans.
        waitUntil(() -> rows.getChildCount() > 2);
        View kato = null;
        // There is no break, so if several rows match, the last one is kept.
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.item_my_fans_name_text).equals("Kato")) {
                kato = rows.getChildAt(i);
            }
        }
        assertNotNull(kato);
        assertNull(row("follows", "userId", RYO, "idolUserId", KATO));
        // performClick returns true only when a click listener ran, so this also proves the image
        // is clickable.
        assertTrue(kato.findViewById(R.id.item_my_fans_type_img).performClick());
        assertEquals("关注成功", waitForToast());
        assertNotNull(row("follows", "userId", RYO, "idolUserId", KATO));
        // A row made anew for Kato shows what the tap set; a failed request turns the tap back.
        int at = rows.getPositionForView(kato);
        assertTrue(shows(rows.getAdapter().getView(at, null, rows), R.id.item_my_fans_type_img, R.mipmap.img_singer_focus_each));
        // Copied to an effectively final local so the lambdas passed to without can use it,
        // because kato is reassigned in the loop above.
        View katoRow = kato;
        without("DELETE_IDOL", () -> {
            ShadowToast.reset();
            assertTrue(katoRow.findViewById(R.id.item_my_fans_type_img).performClick());
            assertEquals("网络连接失败", waitForToast());
        });
        ShadowToast.reset();
        assertTrue(kato.findViewById(R.id.item_my_fans_type_img).performClick());
        assertEquals("取消关注", waitForToast());
        assertNull(row("follows", "userId", RYO, "idolUserId", KATO));
        without("ADD_IDOL", () -> {
            ShadowToast.reset();
            assertTrue(katoRow.findViewById(R.id.item_my_fans_type_img).performClick());
            assertEquals("网络连接失败", waitForToast());
        });
        // After the failed follow request the image goes back to the unfollowed picture; waitUntil
        // allows the revert to land after the toast.
        waitUntil(() -> shows(katoRow, R.id.item_my_fans_type_img, R.mipmap.img_singer_focus2));

        type(fans, R.id.my_fans_search_edit, "Lin");
        click(fans, R.id.my_fans_search_button);
        // The count of 2 is the extra row plus the one fan whose nickname matches.
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Lin", text(rows.getChildAt(1), R.id.item_my_fans_name_text));
        // Tapping the match starts SingerInfoActivity with the fan's user id and avatar URL as
        // extras.
        tapItem(rows, 1);
        Intent next = shadowOf(fans).getNextStartedActivity();
        assertEquals(SingerInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LIN, next.getStringExtra("singer_userid"));
        assertEquals("http://web.audio-host.example/media/avatar2.png", next.getStringExtra("singer_headerurl"));
    }

    @Test
    public void myFollowsWithNicknameSearchAndUnfollow() throws Exception {
        loginAs(LIN);
        // A second idol for LIN makes three children, the extra row plus two idols, so the search
        // below has one to drop.
        server.table("follows").add(Server.obj("userId", LIN, "idolUserId", KATO, "createTime", "2026-12-16 10:00"));
        MyFocusActivity idols = start(MyFocusActivity.class);
        ListView rows = list(idols, R.id.my_focus_list);
        waitUntil(() -> rows.getChildCount() == 3);
        type(idols, R.id.my_focus_search_edit, "Ryo");
        click(idols, R.id.my_focus_search_button);
        waitUntil(() -> rows.getChildCount() == 2);
        // The added row is removed once the search has run, so the table is back as it began.
        server.table("follows").remove(row("follows", "userId", LIN, "idolUserId", KATO));
        View ryo = rows.getChildAt(1);
        assertEquals("Ryo", text(ryo, R.id.item_my_focus_name_text));
        assertEquals("Come battle", text(ryo, R.id.item_my_focus_feel_text));
        // The tap unfollows RYO; the server row must go, and the toast confirms it.
        assertTrue(ryo.findViewById(R.id.item_my_focus_type_img).performClick());
        assertEquals("取消关注", waitForToast());
        assertNull(row("follows", "userId", LIN, "idolUserId", RYO));
        // A row made anew for Ryo shows what the tap set; a failed request turns the tap back.
        assertTrue(shows(rows.getAdapter().getView(1, null, rows), R.id.item_my_focus_type_img, R.mipmap.img_singer_focus));
        without("ADD_IDOL", () -> {
            ShadowToast.reset();
            assertTrue(ryo.findViewById(R.id.item_my_focus_type_img).performClick());
            assertEquals("网络连接失败", waitForToast());
        });
        ShadowToast.reset();
        assertTrue(ryo.findViewById(R.id.item_my_focus_type_img).performClick());
        assertEquals("关注成功", waitForToast());
        assertNotNull(row("follows", "userId", LIN, "idolUserId", RYO));
        // Opening the row passes RYO's id and avatar to the singer page, as the fans list does.
        tapItem(rows, 1);
        Intent next = shadowOf(idols).getNextStartedActivity();
        assertEquals(RYO, next.getStringExtra("singer_userid"));
        assertEquals("http://web.audio-host.example/media/avatar3.png", next.getStringExtra("singer_headerurl"));
    }

    @Test
    public void myFansAndFollowsSearchFromTheFirstPageEmptyOnNoMatchAndEndAFailedReload() throws Exception {
        loginAs(RYO);
        // Ten more users each follow RYO and are followed by RYO, so both lists run past one page
        // of ten rows.
        List<JSONObject> more = new ArrayList<>();
        for (String other : new String[]{"13800000001", "13800000002", "13800000003", "13800000031", "13800000032",
                "13800000033", "13800000034", "13800004001", "13800004002", "13800000072"}) {
            more.add(Server.obj("userId", other, "idolUserId", RYO, "createTime", "2026-12-01 08:00"));
            more.add(Server.obj("userId", RYO, "idolUserId", other, "createTime", "2026-12-01 08:00"));
        }
        server.table("follows").addAll(more);
        // Removed in finally, so a failed assertion does not leave twenty extra rows for other
        // tests.
        try {
            pageSearchAndReload(start(MyFansActivity.class), R.id.my_fans_list, R.id.my_fans_search_edit,
                    R.id.my_fans_search_button, "GET_FANS", rowsOf("follows", "idolUserId", RYO));
            pageSearchAndReload(start(MyFocusActivity.class), R.id.my_focus_list, R.id.my_focus_search_edit,
                    R.id.my_focus_search_button, "GET_IDOL", rowsOf("follows", "userId", RYO));
        } finally {
            server.table("follows").removeAll(more);
        }
    }

    /**
     * Pages to the end of all rows, asks for all again and pages on, searches a name that no row
     * has, and reloads while the server fails.
     */
    private void pageSearchAndReload(Activity screen, int listId, int editId, int searchId, String api, int all) throws Exception {
        PullToRefreshListView view = screen.findViewById(listId);
        ListView rows = view.getRefreshableView();
        // The first page holds ten rows plus the extra first row.
        waitUntil(() -> rows.getAdapter().getCount() == 1 + 10);
        pullAtEnd(view);
        // A single pull is expected to reach every row, so the rest must fit in one more page.
        waitUntil(() -> rows.getAdapter().getCount() == 1 + all);
        ShadowToast.reset();
        pullAtEnd(view);
        // With nothing left, a further pull must end in the no-more-data toast.
        assertEquals("没有更多数据", waitForToast());
        // Searching with the box still empty starts again from a first page of ten, not from the
        // rows already loaded.
        click(screen, searchId);
        waitUntil(() -> rows.getAdapter().getCount() == 1 + 10);
        pullAtEnd(view);
        waitUntil(() -> rows.getAdapter().getCount() == 1 + all);
        type(screen, editId, "Nobody");
        click(screen, searchId);
        // A name that no row has leaves only the extra row.
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        without(api, () -> {
            // The pull must start a refresh at once, and the refresh must still end while the
            // named request fails, so the list does not stay refreshing.
            pull(view, false);
            assertTrue(view.isRefreshing());
            waitUntil(() -> !view.isRefreshing());
        });
    }

    /** Scrolls to the end of the list and drags up there, as a user asks for the next page. */
    static void pullAtEnd(PullToRefreshListView view) {
        // Selecting the last position scrolls it into view; idling the main looper lets the layout
        // run before the drag.
        view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pull(view, true);
    }

    /** Whether the row's image shows that picture. */
    boolean shows(View row, int id, int picture) {
        // The id must name an ImageView, or the cast fails.
        Drawable shown = ((ImageView) row.findViewById(id)).getDrawable();
        // Drawables loaded from the same resource share one ConstantState, so comparing the states
        // tells whether the image came from that resource; a null drawable counts as not shown.
        return shown != null && shown.getConstantState() == context().getDrawable(picture).getConstantState();
    }

    @Test
    public void aSingersPageShowsWorksByTypeAndProfile() throws Exception {
        loginAs(KATO);
        // A birthday with a time part is set to check that the page still reads the age from it;
        // the value is set back to the date alone once the age has been checked.
        user(RYO).put("birthday", "1993-09-21 00:00:00");
        SingerInfoActivity page = start(SingerInfoActivity.class, singer(RYO));
        waitUntil(() -> text(page, R.id.singer_info_name_text).equals("Ryo"));
        // The fan and idol counts are compared with the follows table rather than with fixed
        // numbers.
        assertEquals(String.valueOf(follows(RYO)), text(page, R.id.singer_info_fans_count_text));
        assertEquals(String.valueOf(rowsOf("follows", "userId", RYO)), text(page, R.id.singer_info_idol_count_text));
        assertEquals("已关注", text(page, R.id.sing_info_focus_text));

        GridView works = grid(page, R.id.singer_info_fragment1_grid_view);
        waitUntil(() -> works.getChildCount() > 0);
        assertTrue(tile(works, "Run With Me") >= 0);
        // The work titled as private must not appear when another user views the page.
        assertEquals(-1, tile(works, "Demo (private)"));

        HorizontalListView types = (HorizontalListView) page.findViewById(R.id.singer_info_fragment1_type_list);
        // The label shows that entry 2 is the battle type.
        assertEquals("自由Battle", text(types.getChildAt(2), R.id.pro_type_text));
        // Holding the battles table holds the server's answer for the battle tab back.
        synchronized (server.table("battles")) {
            tap(types, 2);
            // While the table is held, the old tiles must already be gone, which shows that the
            // grid clears before the new answer arrives.
            waitUntil(() -> tile(works, "Run With Me") < 0);
        }
        waitUntil(() -> tile(works, "City battle") >= 0);
        assertTrue(types.getChildAt(2).findViewById(R.id.pro_type_text).isSelected());
        assertTrue(tile(works, "Night Run battle") >= 0);
        // Opening a battle tile starts BattleActivity3 with that battle's id, 702.
        tapItem(works, tile(works, "City battle"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BattleActivity3.class.getName(), next.getComponent().getClassName());
        assertEquals(702, next.getIntExtra("battle_id", -1));

        click(page, R.id.singer_info_view2);
        // The profile tab's views exist only after the switch; the null check covers the moment
        // before they do.
        waitUntil(() -> page.findViewById(R.id.singer_info_fragment1_text1) != null
                && text(page, R.id.singer_info_fragment1_text1).equals(RYO));
        // The age is the current year minus 1993, whether or not the birthday has passed yet this
        // year.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1993) + "岁（处女座）", text(page, R.id.singer_info_fragment1_text2));
        user(RYO).put("birthday", "1993-09-21");
        assertEquals("180cm", text(page, R.id.singer_info_fragment1_text3));
        assertEquals("大专", text(page, R.id.singer_info_fragment1_text4));
        assertEquals("Come battle", text(page, R.id.singer_info_fragment1_text8));
        // The works grid is hidden while the profile tab shows.
        assertFalse(page.findViewById(R.id.singer_info_fragment1_grid_view).isShown());
    }

    @Test
    public void aSingersWorksPageOnWhenPulledUp() throws Exception {
        loginAs(KATO);
        List<JSONObject> takes = new ArrayList<>();
        // Ten works for RYO are added to those the grid already shows, so the first page fills ten
        // tiles and the pull is expected to bring exactly one more.
        for (int i = 0; i < 10; i++) {
            takes.add(work(server.newId(), RYO, 2, "Take " + i, 1, "2026-12-20 09:0" + i));
        }
        server.table("opus").addAll(takes);
        try {
            SingerInfoActivity page = start(SingerInfoActivity.class, singer(RYO));
            GridView works = grid(page, R.id.singer_info_fragment1_grid_view);
            waitUntil(() -> works.getAdapter().getCount() == 10);
            // Scrolls 200 px on each check until the grid cannot scroll further down, so the pull
            // below starts at the end.
            waitUntil(() -> {
                works.scrollListBy(200);
                return !works.canScrollVertically(1);
            });
            pull(page.findViewById(R.id.singer_info_fragment1_grid_view), true);
            waitUntil(() -> works.getAdapter().getCount() == 11);
        } finally {
            // Removed in finally, so the added works never stay in the shared opus table.
            server.table("opus").removeAll(takes);
        }
    }

    @Test
    public void myWorksByTypeAndDeleteOne() throws Exception {
        loginAs(RYO);
        // A fresh id keeps the added work from clashing with fixture rows and lets its deletion be
        // checked by id.
        int id = server.newId();
        server.table("opus").add(work(id, RYO, 2, "Old take", 0, "2026-12-16 09:00"));
        AllProductionActivity mine = start(AllProductionActivity.class);
        GridView works = grid(mine, R.id.all_production_grid_view);
        waitUntil(() -> tile(works, "Old take") >= 0);
        assertTrue(tile(works, "Demo (private)") >= 0);

        int at = tile(works, "Old take");
        // The long-click listener is called directly with the tile's view and position, and the
        // position is also passed as the item id.
        works.getOnItemLongClickListener().onItemLongClick(works, works.getChildAt(at), at, at);
        // The delete sheet is the latest popup window the application showed.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(sheet.findViewById(R.id.pop_del_bt).performClick());
        waitUntil(() -> tile(works, "Old take") < 0);
        assertNull(server.find("opus", "id", id));
        assertTrue(tile(works, "Run With Me") >= 0);

        HorizontalListView types = (HorizontalListView) mine.findViewById(R.id.all_production_type_list);
        // Tapping the fourth type entry must bring up the street battle tile, whose click opens
        // BattleActivity2 with battle id 703.
        tap(types, 3);
        waitUntil(() -> tile(works, "Street battle") >= 0);
        at = tile(works, "Street battle");
        works.performItemClick(works.getChildAt(at), at, at);
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(BattleActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(703, next.getIntExtra("battle_id", -1));
    }
}
