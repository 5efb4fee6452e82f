/*
 * Robolectric tests that drive the app from its home screen, MainActivity, through its five tabs
 * and the screens those tabs open, against a stub server whose tables the tests read and edit
 * directly. Each test logs a seed user in, starts a screen, taps views and then waits with
 * waitUntil, waitForNext or waitForToast for the screen to take the server's answer. layout() runs
 * the main looper's queued work so clicks, adapter updates and popups take effect. Tests that edit
 * server rows put them back in a finally block. The helpers read list rows through their adapters
 * (texts, count), or scroll a real child into view (row) when a click must land on a shown row.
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
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.rufan.listen.activity.AllProductionActivity;
import com.android.rufan.listen.activity.ArticleDetailActivity;
import com.android.rufan.listen.activity.ArticleListActivity;
import com.android.rufan.listen.activity.BattleActivity1;
import com.android.rufan.listen.activity.BattleActivity2;
import com.android.rufan.listen.activity.BattleListActivity;
import com.android.rufan.listen.activity.CommentSongListActivity;
import com.android.rufan.listen.activity.FreeStyleActivity;
import com.android.rufan.listen.activity.FreeStyleBattleActivity;
import com.android.rufan.listen.activity.FreedomBattleActivity;
import com.android.rufan.listen.activity.HistoryActivity;
import com.android.rufan.listen.activity.InterestActivity;
import com.android.rufan.listen.activity.LocalRecordActivity;
import com.android.rufan.listen.activity.MainActivity;
import com.android.rufan.listen.activity.MyFansActivity;
import com.android.rufan.listen.activity.MyFocusActivity;
import com.android.rufan.listen.activity.MyInfoActivity;
import com.android.rufan.listen.activity.SearchSongBgActivity;
import com.android.rufan.listen.activity.SettingActivity;
import com.android.rufan.listen.activity.SingerInfoActivity;
import com.android.rufan.listen.activity.SingleSingActivity;
import com.android.rufan.listen.activity.SongTryActivity;
import com.android.rufan.listen.activity.StyleActivity;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.activity.WalletActivity;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.fragment.ThirdFragment;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.view.ImageSlideView;
import com.android.rufan.listen.view.MusicTypePopWindow;
import com.android.rufan.listen.view.PopBattlePay;
import com.android.rufan.listen.view.PopTmp1;
import com.android.rufan.listen.view.PopTmp2;
import com.android.rufan.listen.view.PopTmp3;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Server;

/**
 * The home tabs and the screens they open, as a user reaches them from the app's start.
 */
public class HomeTest extends AppTestBase {
    /** Seed users of these tests: Zoe has coins and follows Ivy, Max has too few coins, Ivy sings. */
    static final String ZOE = "13800000081";
    /**
     * The refused battle payment in tryAnAccompanimentThenUseItForEachWayOfSinging expects Max to
     * hold 10 coins afterwards, so his seed balance must stay below what a battle costs.
     */
    static final String MAX = "13800000082";
    static final String IVY = "13800000083";

    /**
     * Runs before every test, so all media the screens play has a known length.
     */
    @Before
    public void mediaPlays() {
        // MediaInfo(3000, 0) makes any data source a 3000 ms clip that is prepared with no delay,
        // whatever path or URL the app passes in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    // ---- jobs ----

    @Test
    public void homeTabsSwitchAndEachShowsItsContent() throws Exception {
        // home() sets the guide flags first, so no first-run popup covers the tab bar during the
        // taps below.
        MainActivity main = home(ZOE);
        ListView songs = list(main, R.id.zero_song_list);
        AdapterView<?> styles = main.findViewById(R.id.zero_song_category_list);
        // Both lists fill from server answers, so the test waits for them; more than three
        // categories means at least one style came in after the first, fixed entry.
        waitUntil(() -> texts(songs, R.id.item_songbg_name).size() > 0 && count(styles) > 3);
        // The first category is a fixed entry placed ahead of the styles from the server, so it is
        // at index 0 whatever the style table holds.
        assertEquals("最新伴奏", texts(styles, R.id.text_song_category_text).get(0));
        assertTrue(texts(styles, R.id.text_song_category_text).containsAll(Arrays.asList("Hip-Hop", "Pop", "R&B")));
        assertTabSelected(main, 0);

        tab(main, 1);
        TextView work = main.findViewById(R.id.ranking_nation_one_song_name_text);
        TextView singer = main.findViewById(R.id.ranking_singer_one_name_text);
        waitUntil(() -> work.length() > 0 && singer.length() > 0);
        assertTabSelected(main, 1);

        tab(main, 2);
        AdapterView<?> articles = main.findViewById(R.id.fragemnt_second_listview);
        AdapterView<?> works = main.findViewById(R.id.fragemnt_second_gridview);
        // The discover tab is taken to hold three top articles and four recommended works for the
        // seed data.
        waitUntil(() -> count(articles) == 3 && count(works) == 4);

        tab(main, 3);
        ListView friends = list(main, R.id.friend_fragment2_list_view);
        // Zoe's friend list is expected to hold eight rows for the seed data.
        waitUntil(() -> texts(friends, R.id.item_my_friend_name_text).size() == 8);

        tab(main, 4);
        TextView name = main.findViewById(R.id.person_content_name_text);
        waitUntil(() -> name.getText().toString().equals("Zoe"));
        assertTabSelected(main, 4);

        // Back on the first tab, the song list is shown again and the me tab's name is hidden,
        // which shows that the tabs replace one another rather than stacking.
        tab(main, 0);
        assertTrue(songs.isShown());
        assertFalse(name.isShown());
    }

    @Test
    public void singTabBrowsesLatestAndByStyleToTheLastPage() throws Exception {
        MainActivity main = home(ZOE);
        ListView songs = list(main, R.id.zero_song_list);
        waitUntil(() -> texts(songs, R.id.item_songbg_name).size() > 0);
        String end;
        // Each pull asks for one more page; the loop stops only when the toast that marks the end
        // of the list appears. pullUp clears old toasts first, so waitForToast reports this pull's
        // answer.
        do {
            pullUp(main, R.id.zero_song_list);
            end = waitForToast();
        } while (!end.equals("没有更多数据"));
        List<String> names = new ArrayList<>();
        for (JSONObject music : server.table("musics")) {
            names.add(music.optString("musicName"));
        }
        // Equal sizes plus containsAll mean that each music row shows exactly once after paging: a
        // repeated page would make the list longer, and a skipped page would miss a name.
        assertEquals(names.size(), texts(songs, R.id.item_songbg_name).size());
        assertTrue(texts(songs, R.id.item_songbg_name).containsAll(names));

        AdapterView<?> styles = main.findViewById(R.id.zero_song_category_list);
        waitUntil(() -> count(styles) > 3);
        tapItem(styles, texts(styles, R.id.text_song_category_text).indexOf("Pop"));
        List<String> pop = new ArrayList<>();
        for (JSONObject music : server.table("musics")) {
            // Pop is taken as style id 2 in the seed table, so the expected list is built from the
            // same rows the server filters on, in table order.
            if (music.optInt("musicStyleId") == 2) {
                pop.add(music.optString("musicName"));
            }
        }
        waitUntil(() -> texts(songs, R.id.item_songbg_name).equals(pop));
        tapItem(styles, texts(styles, R.id.text_song_category_text).indexOf("R&B"));
        // No seed music has the R&B style, so choosing it must empty the list rather than keep the
        // Pop rows.
        waitUntil(() -> texts(songs, R.id.item_songbg_name).isEmpty());

        click(main, R.id.zero_option_img2);
        assertEquals(StyleActivity.class.getName(), waitForNext(main).getComponent().getClassName());
        click(main, R.id.zero_search_img);
        assertEquals(SearchSongBgActivity.class.getName(), waitForNext(main).getComponent().getClassName());
    }

    @Test
    public void tryAnAccompanimentThenUseItForEachWayOfSinging() throws Exception {
        MainActivity main = home(ZOE);
        ListView songs = list(main, R.id.zero_song_list);
        waitUntil(() -> texts(songs, R.id.item_songbg_name).contains("City Lights"));
        // row() scrolls City Lights into view, so the click lands on a real child of the list and
        // not on a view built off screen.
        row(main, songs, R.id.item_songbg_name, "City Lights").findViewById(R.id.item_songbg_try_bt).performClick();
        Intent next = waitForNext(main);
        assertEquals(SongTryActivity.class.getName(), next.getComponent().getClassName());
        // Trying a song stores its id and adds it to the local history before the try screen
        // opens.
        assertEquals("2", DatasUtil.getMusicId(context()));
        assertTrue(DatasUtil.getHistorySongBgJson(context()).contains("City Lights"));

        // The balance is read from the server before paying, so the check below measures only what
        // the two battles cost together.
        int coins = user(ZOE).optInt("goldCoin");
        assertEquals(SingleSingActivity.class, use(main, songs, R.id.pop_music_type_bt1, false));
        // Choosing solo singing records the chosen song's name in the shared preferences file that
        // the singing screens read.
        assertEquals("City Lights", context().getSharedPreferences("tmp_listen", 0).getString("cur_music_name", ""));
        assertEquals(FreeStyleActivity.class, use(main, songs, R.id.pop_music_type_bt6, false));
        assertEquals(FreedomBattleActivity.class, use(main, songs, R.id.pop_music_type_bt2, true));
        assertEquals(FreeStyleBattleActivity.class, use(main, songs, R.id.pop_music_type_bt3, true));
        // Only the two battle ways are paid, so the drop of 50 is their combined price; solo and
        // freestyle leave the balance alone.
        assertEquals(coins - 50, user(ZOE).optInt("goldCoin"));

        MainActivity poor = home(MAX);
        ListView poorSongs = list(poor, R.id.zero_song_list);
        waitUntil(() -> texts(poorSongs, R.id.item_songbg_name).contains("City Lights"));
        // Old toasts from Zoe's run are cleared so the toast checked next comes from Max's
        // payment.
        ShadowToast.reset();
        // use returns null because no screen starts when the balance is too low.
        assertNull(use(poor, poorSongs, R.id.pop_music_type_bt2, true));
        assertEquals("听说币数量不足请充值", waitForToast());
        assertEquals(10, user(MAX).optInt("goldCoin"));
    }

    @Test
    public void aFailedAccompanimentDownloadSaysSoAndClosesItsProgress() throws Exception {
        // The seed row is changed in place, so the server hands the missing path to the app; the
        // finally block restores the saved path.
        JSONObject music = server.find("musics", "musicId", 3);
        String file = music.getString("filePath");
        music.put("filePath", "/media/missing.mp3");
        try {
            MainActivity main = home(ZOE);
            ListView songs = list(main, R.id.zero_song_list);
            waitUntil(() -> texts(songs, R.id.item_songbg_name).contains("Street Flow"));
            ShadowToast.reset();
            row(main, songs, R.id.item_songbg_name, "Street Flow").findViewById(R.id.item_songbg_try_bt).performClick();
            assertEquals("下载失败", waitForToast());
            // latestPopup is the download progress popup here, so this checks that the failure
            // closes it.
            assertFalse(latestPopup().isShowing());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            music.put("filePath", file);
        }
    }

    @Test
    public void worksRankingWithItsBannerOpensAWork() throws Exception {
        // Fifty play records for work 81, stamped now, make it lead the ranking that the next
        // lines wait for.
        for (int i = 0; i < 50; i++) {
            server.table("plays").add(Server.obj("opusId", 81, "time", System.currentTimeMillis()));
        }
        MainActivity main = home(ZOE);
        tab(main, 1);
        TextView one = main.findViewById(R.id.ranking_nation_one_song_name_text);
        waitUntil(() -> one.getText().toString().equals("Ivy Solo"));
        assertEquals("Ivy", ((TextView) main.findViewById(R.id.ranking_nation_one_name_text)).getText().toString());
        ImageSlideView banner = main.findViewById(R.id.nation_ranking_slider_view);
        waitUntil(() -> banner.getImageTitleBeanList().size() == 2);
        assertEquals(Arrays.asList("http://media.example/media/banner1.png", "http://media.example/media/banner2.png"),
                banner.getImageTitleBeanList());

        // The play count is read before the tap so the test can wait for exactly one more play.
        int plays = opus(81).optInt("playNumber");
        click(main, R.id.relative_one_song);
        Intent next = waitForNext(main);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(81, next.getIntExtra("song_id", -1));
        waitUntil(() -> opus(81).optInt("playNumber") == plays + 1);
        assertTrue(DatasUtil.getHistorySongJson(context()).contains("Ivy Solo"));

        AdapterView<?> grid = main.findViewById(R.id.ranking_nation_list_view);
        // Holding the works table holds the server's ranking answer back.
        synchronized (server.table("opus")) {
            click(main, R.id.relative_nation_today);
            layout();
            assertEquals("no entry of the last ranking is left to tap", 0, grid.getChildCount());
        }
        // Week and then total are tapped back to back; the test expects the answer to the last tap
        // to win whichever arrives first.
        click(main, R.id.relative_nation_week);
        click(main, R.id.relative_nation_total);
        Thread.sleep(500); // both answers are in before the screen takes either
        waitUntil(() -> texts(grid, R.id.ranking_nation_song_name_text).contains("Ivy Flow"));
        // The top work sits in its own slot above the grid, so the grid lists the others and never
        // repeats the first.
        assertFalse(texts(grid, R.id.ranking_nation_song_name_text).contains("Ivy Solo"));
        assertEquals("Ivy Solo", text(main, R.id.ranking_nation_one_song_name_text));
        tapItem(grid, texts(grid, R.id.ranking_nation_song_name_text).indexOf("Ivy Flow"));
        next = waitForNext(main);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(82, next.getIntExtra("song_id", -1));
    }

    @Test
    public void leavingTheRankingsBeforeTheyArriveIsQuiet() throws Exception {
        home(ZOE);
        // A second MainActivity is built with a controller, so this test can pause and destroy it
        // while an answer is still pending.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment works = null;
        // Holding the works table holds the server's ranking answer back.
        synchronized (server.table("opus")) {
            tab(screen.get(), 1);
            for (Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
                // The works ranking is a child fragment of the ranking tab, so it is looked up
                // through that tab's child fragment manager.
                if (tab instanceof MainActivity.RankingTab) {
                    works = tab.getChildFragmentManager().findFragmentById(R.id.ranking_nation_fragment);
                }
            }
            // The screen is destroyed while the ranking answer is still held back; the answer
            // arrives only after the lock is released.
            screen.pause().stop().destroy();
        }
        Fragment left = works;
        // The late answer still fills the fragment's private song list, and the test passes only
        // if taking it after destruction throws nothing.
        waitUntil(() -> !ReflectionHelpers.<List<?>>getField(left, "songList").isEmpty());
    }

    @Test
    public void singerRankingOpensASingerAndFollowsOne() throws Exception {
        MainActivity main = home(MAX);
        // Holding the works table holds the server's ranking answer back.
        synchronized (server.table("opus")) {
            tab(main, 1);
            click(main, R.id.ranking_singer_one_view);
            click(main, R.id.ranking_singer_one_focus_bt);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        TextView one = main.findViewById(R.id.ranking_singer_one_name_text);
        waitUntil(() -> one.length() > 0);
        ListView rest = main.findViewById(R.id.ranking_singer_list_view);
        // Holding the same table lock delays the singer answer too, so the empty list shows the
        // old rows are dropped as soon as the period changes.
        synchronized (server.table("opus")) {
            click(main, R.id.singer_today_view);
            layout();
            assertEquals("no row of the last ranking is left", 0, rest.getChildCount());
        }
        click(main, R.id.singer_week_view);
        click(main, R.id.singer_total_view);
        Thread.sleep(500); // both answers are in before the screen takes either
        waitUntil(() -> one.getText().toString().equals("Ivy"));
        // Ivy holds the first slot, so she is not repeated in the rows below it.
        assertFalse(texts(rest, R.id.ranking_singer_name_text).contains("Ivy"));
        ImageSlideView banner = main.findViewById(R.id.singer_ranking_slider_view);
        waitUntil(() -> banner.getImageTitleBeanList().size() == 1);

        click(main, R.id.ranking_singer_one_view);
        Intent next = waitForNext(main);
        assertEquals(SingerInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IVY, next.getStringExtra("singer_userid"));

        // Max does not follow Ivy at first, so the follow row found afterwards comes from this
        // tap.
        assertNull(follow(MAX, IVY));
        click(main, R.id.ranking_singer_one_focus_bt);
        waitUntil(() -> follow(MAX, IVY) != null);
    }

    @Test
    public void singerRankingShowsAsManySlotsAsItHasSingers() throws Exception {
        List<JSONObject> hidden = new ArrayList<>();
        for (JSONObject o : server.table("opus")) {
            // Hides each open work of type 1 or 2 that is not Ivy's, leaving Ivy as the only
            // singer with works. A work with no openFlg counts as open, because optInt defaults to
            // 1.
            if (o.optInt("openFlg", 1) == 1 && o.optInt("opusType") <= 2 && !o.optString("userId").equals(IVY)) {
                o.put("openFlg", 0);
                hidden.add(o);
            }
        }
        try {
            MainActivity main = home(MAX);
            tab(main, 1);
            waitUntil(() -> text(main, R.id.ranking_singer_one_name_text).equals("Ivy"));
            // With a single singer the second slot stays hidden instead of showing empty.
            assertFalse(main.findViewById(R.id.ranking_singer_two_view).isShown());
            // Reopening one hidden work adds a second singer, and the week tab fetches the ranking
            // again to show it.
            hidden.get(0).put("openFlg", 1);
            click(main, R.id.singer_week_view);
            waitUntil(() -> !text(main, R.id.ranking_singer_two_name_text).isEmpty());
            assertTrue(main.findViewById(R.id.ranking_singer_two_view).isShown());
            assertFalse(main.findViewById(R.id.ranking_singer_three_view).isShown());
        } finally {
            // Every hidden work is reopened, including the one already reopened above, so the
            // table ends as it began.
            for (JSONObject o : hidden) {
                o.put("openFlg", 1);
            }
        }
    }

    @Test
    public void discoverShowsTopArticlesAndRecommendedWorksAndTheirLists() throws Exception {
        MainActivity main = home(ZOE);
        tab(main, 2);
        AdapterView<?> articles = main.findViewById(R.id.fragemnt_second_listview);
        waitUntil(() -> count(articles) == 3);
        assertEquals(Arrays.asList("Recording at home", "Writing lyrics on the go", "Winning your first battle"),
                texts(articles, R.id.item_article_title_text));
        int watched = server.find("articles", "id", 5).optInt("watched");
        // Position 0 is the first article, Recording at home, which is taken to be article 5 in
        // the seed table.
        articles.performItemClick(null, 0, 0);
        Intent next = waitForNext(main);
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        // Opening an article bumps its read count on the server by one.
        waitUntil(() -> server.find("articles", "id", 5).optInt("watched") == watched + 1);
        ArticleDetailActivity detail = start(ArticleDetailActivity.class, next);
        assertEquals("Recording at home", ((TextView) detail.findViewById(R.id.article_detail_title_text)).getText().toString());
        assertEquals("http://web.audio-site.example/articles/5.html",
                shadowOf((WebView) detail.findViewById(R.id.article_detail_webview)).getLastLoadedUrl());

        click(main, R.id.fragment_second_article_all);
        assertEquals(ArticleListActivity.class.getName(), waitForNext(main).getComponent().getClassName());

        AdapterView<?> works = main.findViewById(R.id.fragemnt_second_gridview);
        waitUntil(() -> count(works) == 4);
        works.performItemClick(null, 0, 0);
        next = waitForNext(main);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        // The grid's first work may be any recommended one, so the test only checks that the id
        // passed on names an existing work.
        assertNotNull(opus(next.getIntExtra("song_id", -1)));
        click(main, R.id.fragment_second_commond_singer_all);
        assertEquals(CommentSongListActivity.class.getName(), waitForNext(main).getComponent().getClassName());
    }

    @Test
    public void allArticlesPageToTheEndAndOpenOne() throws Exception {
        ArticleListActivity list = start(ArticleListActivity.class);
        ListView rows = list(list, R.id.article_list_view);
        // The seed table holds five articles, so the first page already has them all.
        waitUntil(() -> texts(rows, R.id.item_article_title_text).size() == 5);
        pullUp(list, R.id.article_list_view);
        assertEquals("没有更多数据", waitForToast());
        // The end-of-list pull adds no rows and keeps the five already shown.
        assertEquals(5, texts(rows, R.id.item_article_title_text).size());

        int watched = server.find("articles", "id", 2).optInt("watched");
        // The +1 skips the pull-to-refresh list's header row, which sits ahead of the adapter's
        // rows.
        int position = texts(rows, R.id.item_article_title_text).indexOf("Picking the right accompaniment") + 1;
        rows.performItemClick(null, position, position);
        Intent next = waitForNext(list);
        waitUntil(() -> server.find("articles", "id", 2).optInt("watched") == watched + 1);
        ArticleDetailActivity detail = start(ArticleDetailActivity.class, next);
        assertEquals("Picking the right accompaniment", ((TextView) detail.findViewById(R.id.article_detail_title_text)).getText().toString());
        // The detail shows the read count passed to it, the value read before the tap, not the
        // bumped one.
        assertEquals("阅读：" + watched + "次", ((TextView) detail.findViewById(R.id.article_detail_num_text)).getText().toString());
        assertEquals("http://web.audio-site.example/articles/2.html",
                shadowOf((WebView) detail.findViewById(R.id.article_detail_webview)).getLastLoadedUrl());
    }

    @Test
    public void friendsFeedShowsMyIdolsWorksAndRecommendsSingersToFollow() throws Exception {
        MainActivity main = home(ZOE);
        tab(main, 3);
        // The feed lives in the second sub-tab of the friends tab.
        click(main, R.id.fragment_third_tab2_text);
        layout();
        ListView feed = list(main, R.id.third_fragment2_list_view);
        waitUntil(() -> texts(feed, R.id.item_friend_opus_song_name).contains("Ivy Solo"));
        List<String> works = texts(feed, R.id.item_friend_opus_song_name);
        List<String> singers0 = texts(feed, R.id.item_friend_opus_name_text);
        assertTrue(works.contains("Ivy Flow"));
        // Ivy Draft is left out of the feed while Ivy's other works show.
        assertFalse(works.contains("Ivy Draft"));
        int battle = -1;
        // A battle row has Ivy as singer and an empty work name; the last such row is kept.
        for (int i = 0; i < works.size(); i++) {
            if (singers0.get(i).equals("Ivy") && works.get(i).isEmpty()) {
                battle = i;
            }
        }
        assertEquals("等待挑战ing...", texts(feed, R.id.item_friend_opus_battle_tip_text).get(battle));

        // +1 again skips the list's header row.
        tapItem(feed, battle + 1);
        Intent next = waitForNext(main);
        assertEquals(BattleActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals(781, next.getIntExtra("battle_id", -1));
        tapItem(feed, works.indexOf("Ivy Solo") + 1);
        next = waitForNext(main);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(81, next.getIntExtra("song_id", -1));

        AdapterView<?> singers = main.findViewById(R.id.fragment_third2_grid_view);
        waitUntil(() -> count(singers) == 4);
        layout();
        View cell = null;
        String idol = null;
        // Walks the shown cells and keeps the first singer Zoe does not follow yet, mapping each
        // shown nickname back to a user id through the users table.
        for (int i = 0; i < singers.getChildCount() && cell == null; i++) {
            String name = ((TextView) singers.getChildAt(i).findViewById(R.id.item_commend_singer_name_text)).getText().toString();
            String id = server.find("users", "nickname", name).optString("userId");
            if (follow(ZOE, id) == null) {
                cell = singers.getChildAt(i);
                idol = id;
            }
        }
        // The message names the case that failed if every recommended singer is already followed.
        assertNotNull("a singer Zoe does not follow", cell);
        cell.findViewById(R.id.item_commend_singer_focus_img).performClick();
        String followed = idol;
        waitUntil(() -> follow(ZOE, followed) != null);

        List<JSONObject> idols = new ArrayList<>();
        for (JSONObject row : server.table("follows")) {
            if (row.optString("userId").equals(ZOE)) {
                idols.add(row);
            }
        }
        // Removing all of Zoe's follows should leave a refreshed feed empty; they are put back in
        // finally.
        server.table("follows").removeAll(idols);
        try {
            // pullDown drags from the top of the list, which asks the feed for its first page
            // again.
            pullDown(main, R.id.third_fragment2_list_view);
            waitUntil(() -> count(feed) == 0);
        } finally {
            server.table("follows").addAll(idols);
        }
    }

    @Test
    public void friendsTabShowsOnePageAfterTheScreenIsRecreated() throws Exception {
        home(ZOE);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        tab(screen.get(), 3);
        click(screen.get(), R.id.fragment_third_tab2_text);
        layout();
        // After recreation the restored fragments must not add a second sub-page to the frame.
        screen.recreate();
        layout();
        for (Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof ThirdFragment) {
                ViewGroup frame = tab.getView().findViewById(R.id.fragment_third_frame);
                int shown = 0;
                for (int i = 0; i < frame.getChildCount(); i++) {
                    // Counts only the visible children of the frame; exactly one sub-page may
                    // show.
                    shown += frame.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
                }
                assertEquals(1, shown);
            }
        }
    }

    @Test
    public void meTabShowsMyNameAndCountsAndEachEntryOpensItsScreen() throws Exception {
        MainActivity main = home(ZOE);
        tab(main, 4);
        TextView name = main.findViewById(R.id.person_content_name_text);
        waitUntil(() -> name.getText().toString().equals("Zoe"));
        // Fans are the follow rows naming Zoe as idol; idols are the rows where Zoe follows
        // someone.
        assertEquals("" + rows("follows", "idolUserId", ZOE), text(main, R.id.person_content_fans_count_text));
        assertEquals("" + rows("follows", "userId", ZOE), text(main, R.id.person_content_idol_count_text));
        // The favourites count is the sum of her accompaniment and work favourites.
        assertEquals("" + (rows("musicFavourites", "userId", ZOE) + rows("opusFavourites", "userId", ZOE)),
                text(main, R.id.person_content_fav_count_text));
        assertEquals("0", text(main, R.id.person_content_opus_count_text));
        VideoView video = main.findViewById(R.id.fragment_fourth_bg_video_view);
        // The background video plays a raw resource, addressed by the package name and the
        // resource id.
        assertEquals("android.resource://com.android.rufan.listen/" + R.raw.ic_bg_minepage, shadowOf(video).getVideoURIString());

        // Each pair is an entry's view id and the screen it must open.
        Object[][] entries = {
                {R.id.fragment_fourth_setting_bt, SettingActivity.class},
                {R.id.fragment_fourth_info_bt, MyInfoActivity.class},
                {R.id.fragment_fourth_local_ll, LocalRecordActivity.class},
                {R.id.fragment_fourth_wallet_ll, WalletActivity.class},
                {R.id.fragment_fourth_history_ll, HistoryActivity.class},
                {R.id.fragment_fourth_info_bt_1, MyFansActivity.class},
                {R.id.fragment_fourth_info_bt_2, MyFocusActivity.class},
                {R.id.fragment_fourth_info_bt_3, AllProductionActivity.class},
                {R.id.fragment_fourth_info_bt_4, InterestActivity.class}};
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            Intent next = waitForNext(main);
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            // Only the works list is given Zoe's nickname as an extra.
            if (entry[1] == AllProductionActivity.class) {
                assertEquals("Zoe", next.getStringExtra("nick_name_me"));
            }
        }

        View open = main.findViewById(R.id.open);
        assertEquals(View.INVISIBLE, open.getVisibility());
        // Closing the panel shows the open view and hides the content; tapping open reverses both.
        click(main, R.id.person_content_close_img);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertFalse(name.isShown());
        click(main, R.id.open);
        assertEquals(View.INVISIBLE, open.getVisibility());
        assertTrue(name.isShown());
    }

    @Test
    public void battlesListHasFourTabsAndARowOpensItsBattle() throws Exception {
        MainActivity main = home(ZOE);
        click(main, R.id.zero_option_img1);
        Intent next = waitForNext(main);
        assertEquals(BattleListActivity.class.getName(), next.getComponent().getClassName());
        BattleListActivity battles = start(BattleListActivity.class, next);

        // Each row holds a tab button, its text view and the battle status its rows must have; 0
        // means any status.
        int[][] tabs = {
                {R.id.battle_tab_new_bt, R.id.battle_tab_new_text, 0},
                {R.id.battle_tab_hot_bt, R.id.battle_tab_hot_text, 0},
                {R.id.battle_tab_vote_bt, R.id.battle_tab_vote_text, 3},
                {R.id.battle_tab_4_bt, R.id.battle_tab_4_text, 4}};
        boolean waiting = false;
        for (int[] tab : tabs) {
            battles.findViewById(tab[0]).performClick();
            assertTrue(battles.findViewById(tab[1]).isSelected());
            // The tabs keep one list each, so the list to read is the one shown after the tap.
            ListView rows = visibleList(battles);
            waitUntil(() -> count(rows) > 0);
            // Position 1 is the first battle, after the header row.
            tapItem(rows, 1);
            Intent battle = waitForNext(battles);
            assertEquals(BattleActivity2.class.getName(), battle.getComponent().getClassName());
            int status = server.find("battles", "id", battle.getIntExtra("battle_id", -1)).optInt("status");
            assertTrue(tab[2] == 0 || tab[2] == status);
            // A battle with status 1 sends its screen straight on to BattleActivity1 with the same
            // id.
            if (status == 1) {
                waiting = true;
                Intent accept = waitForNext(start(BattleActivity2.class, battle));
                assertEquals(BattleActivity1.class.getName(), accept.getComponent().getClassName());
                assertEquals(battle.getIntExtra("battle_id", -1), accept.getIntExtra("battle_id", -2));
            }
        }
        // At least one tab must have offered a battle with status 1, or the hand-off above went
        // untested.
        assertTrue(waiting);
    }

    @Test
    public void battlesListPagesOnAfterComingBackAndIsWholeAfterRecreation() throws Exception {
        List<JSONObject> more = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Twenty copies of battle 702 with ids 900 to 919 give the new and hot tabs more than
            // one page of ten rows.
            more.add(new JSONObject(server.find("battles", "id", 702).toString()).put("id", 900 + i));
        }
        server.table("battles").addAll(more);
        try {
            loginAs(ZOE);
            ActivityController<BattleListActivity> page = Robolectric.buildActivity(BattleListActivity.class).setup();
            BattleListActivity battles = page.get();
            int[][] tabs = {{R.id.battle_tab_new_bt, R.id.battle_list_view1}, {R.id.battle_tab_hot_bt, R.id.battle_list_view2}};
            for (int[] tab : tabs) {
                battles.findViewById(tab[0]).performClick();
                layout();
                ListView rows = list(battles, tab[1]);
                // The first page holds ten rows and one pull adds the second ten.
                waitUntil(() -> count(rows) == 10);
                pullUp(battles, tab[1]);
                waitUntil(() -> count(rows) == 20);
                // Back from another screen the list starts again at its first page and pages on from there.
                page.pause().resume();
                // The list drops back to one page after resume; the pull after it must add only
                // the next page, for 20 in all.
                waitUntil(() -> count(rows) == 10);
                pullUp(battles, tab[1]);
                waitUntil(() -> count(rows) > 10);
                assertEquals(20, count(rows));
            }

            // Recreated, the screen shows one list: the restored tabs are not added again.
            page.recreate();
            layout();
            List<View> lists = new ArrayList<>();
            collect(page.get().getWindow().getDecorView(), lists);
            // Only a shown list counts; a restored tab added a second time would show a second
            // list.
            lists.removeIf(list -> !list.isShown());
            assertEquals(1, lists.size());
        } finally {
            server.table("battles").removeAll(more);
        }
    }

    @Test
    public void historyListsTriedAccompanimentsAndPlayedWorksAndDeletesARowOfEach() throws Exception {
        // The history is stored on the device, so it is written here before the screen opens.
        DatasUtil.addHistorySongBgData(context(), "1", "http://media.example/media/cover1.png", "3", "Night Run");
        DatasUtil.addHistorySongBgData(context(), "2", "http://media.example/media/cover2.png", "3", "City Lights");
        DatasUtil.addHistorySongData(context(), 81, "Ivy Solo", "/media/cover1.png", "Ivy", 1);
        DatasUtil.addHistorySongData(context(), 82, "Ivy Flow", "/media/cover2.png", "Ivy", 2);
        MainActivity main = home(ZOE);
        tab(main, 4);
        click(main, R.id.fragment_fourth_history_ll);
        HistoryActivity history = start(HistoryActivity.class, waitForNext(main));

        ListView tried = list(history, R.id.fragment_history_bg_list_view);
        // Rows are listed in the order they were added.
        assertEquals(Arrays.asList("Night Run", "City Lights"), texts(tried, R.id.item_history_bg_text));
        // Tapping the row's slide view opens the try screen with the chosen accompaniment's id.
        row(history, tried, R.id.item_history_bg_text, "City Lights").findViewById(R.id.item_history_bg_slideTouchView).performClick();
        Intent next = waitForNext(history);
        assertEquals(SongTryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", ((SongBg) next.getSerializableExtra("history_sing_bg")).getId());
        row(history, tried, R.id.item_history_bg_text, "Night Run").findViewById(R.id.item_history_bg_btn_del).performClick();
        assertEquals(Arrays.asList("City Lights"), texts(tried, R.id.item_history_bg_text));

        click(history, R.id.history_song_tab);
        layout();
        assertTrue(history.findViewById(R.id.history_song_tab_text).isSelected());
        ListView played = list(history, R.id.fragment_history_song_list_view);
        assertEquals(Arrays.asList("Ivy Solo", "Ivy Flow"), texts(played, R.id.item_history_song_name_text));
        // Work types 1 and 2 show as their two type labels.
        assertEquals(Arrays.asList("独唱", "FreeStyle"), texts(played, R.id.item_history_song_type_text));
        row(history, played, R.id.item_history_song_name_text, "Ivy Flow").findViewById(R.id.item_history_song_slideTouchView).performClick();
        next = waitForNext(history);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(82, next.getIntExtra("song_id", -1));
        row(history, played, R.id.item_history_song_name_text, "Ivy Solo").findViewById(R.id.item_history_song_btn_del).performClick();
        assertEquals(Arrays.asList("Ivy Flow"), texts(played, R.id.item_history_song_name_text));

        // A new history screen reads the store again, so it shows that the deletes above were
        // saved.
        HistoryActivity again = start(HistoryActivity.class);
        assertEquals(Arrays.asList("City Lights"), texts(list(again, R.id.fragment_history_bg_list_view), R.id.item_history_bg_text));
        click(again, R.id.history_song_tab);
        layout();
        assertEquals(Arrays.asList("Ivy Flow"), texts(list(again, R.id.fragment_history_song_list_view), R.id.item_history_song_name_text));
    }

    @Test
    public void favouritesListMyAccompanimentsAndWorksAndSwipeDeleteUnfavourites() throws Exception {
        MainActivity main = home(ZOE);
        tab(main, 4);
        click(main, R.id.fragment_fourth_info_bt_4);
        InterestActivity interest = start(InterestActivity.class, waitForNext(main));

        ListView accompaniments = list(interest, R.id.fragment_interest_bg_list_view);
        // The accompaniment list fills from the server, so the test waits for Zoe's two
        // favourites.
        waitUntil(() -> texts(accompaniments, R.id.item_interest_bg_text).size() == 2);
        assertEquals(Arrays.asList("Night Run", "City Lights"), texts(accompaniments, R.id.item_interest_bg_text));
        row(interest, accompaniments, R.id.item_interest_bg_text, "City Lights").findViewById(R.id.item_interest_bg_slideTouchView).performClick();
        Intent next = waitForNext(interest);
        assertEquals(SongTryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("City Lights", ((SongBg) next.getSerializableExtra("history_sing_bg")).getName());
        // Night Run is taken to be music 1, so its favourite row is present before the delete.
        assertNotNull(favourite("musicFavourites", "musicId", 1));
        row(interest, accompaniments, R.id.item_interest_bg_text, "Night Run").findViewById(R.id.item_interest_bg_btn_del).performClick();
        waitUntil(() -> texts(accompaniments, R.id.item_interest_bg_text).equals(Arrays.asList("City Lights")));
        // The delete also removes the favourite row from the server.
        assertNull(favourite("musicFavourites", "musicId", 1));

        click(interest, R.id.interest_song_tab);
        layout();
        ListView works = list(interest, R.id.fragment_interest_song_list_view);
        waitUntil(() -> texts(works, R.id.item_interest_song_name_text).size() == 2);
        assertEquals(Arrays.asList("Ivy Solo", "Ivy Flow"), texts(works, R.id.item_interest_song_name_text));
        assertEquals(Arrays.asList("独唱", "FreeStyle"), texts(works, R.id.item_interest_song_type_text));
        assertEquals(Arrays.asList("Ivy", "Ivy"), texts(works, R.id.item_interest_song_auther_text));
        row(interest, works, R.id.item_interest_song_name_text, "Ivy Solo").findViewById(R.id.item_interest_song_slideTouchView).performClick();
        next = waitForNext(interest);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(81, next.getIntExtra("song_id", -1));
        row(interest, works, R.id.item_interest_song_name_text, "Ivy Flow").findViewById(R.id.item_interest_song_btn_del).performClick();
        // The server row goes first, then the list drops the work.
        waitUntil(() -> favourite("opusFavourites", "opusId", 82) == null);
        waitUntil(() -> texts(works, R.id.item_interest_song_name_text).equals(Arrays.asList("Ivy Solo")));
    }

    @Test
    public void historyAndFavouritesKeepOnePageOfEachTabWhenRecreated() throws Exception {
        loginAs(ZOE);
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        click(history.get(), R.id.history_song_tab);
        layout();
        history.recreate();
        layout();
        // The content holds two pages, one per tab; restored pages are not added a second time.
        assertEquals(2, ((ViewGroup) history.get().findViewById(R.id.history_content)).getChildCount());

        ActivityController<InterestActivity> interest = Robolectric.buildActivity(InterestActivity.class).setup();
        click(interest.get(), R.id.interest_song_tab);
        layout();
        interest.recreate();
        layout();
        assertEquals(2, ((ViewGroup) interest.get().findViewById(R.id.interest_content)).getChildCount());
    }

    // ---- rules ----

    @Test
    public void firstRunGuidesShowOnceEach() throws Exception {
        // loginAs alone leaves the guide flags unset, so the guides appear as on a first run.
        loginAs(MAX);
        MainActivity main = start(MainActivity.class);
        PopupWindow first = latestPopup();
        assertTrue(first instanceof PopTmp1);
        assertTrue(first.isShowing());
        // The first guide's flag is set as soon as it shows; the second stays unset until the
        // first is closed.
        assertTrue(DatasUtil.isTmpShowed(context(), "isTmp1Show"));
        assertFalse(DatasUtil.isTmpShowed(context(), "isTmp2Show"));
        // Tapping a guide's content closes it and opens the next guide.
        first.getContentView().performClick();
        assertFalse(first.isShowing());
        PopupWindow second = latestPopup();
        assertTrue(second instanceof PopTmp2);
        assertTrue(second.isShowing());
        assertTrue(DatasUtil.isTmpShowed(context(), "isTmp2Show"));
        second.getContentView().performClick();
        assertFalse(second.isShowing());

        ListView songs = list(main, R.id.zero_song_list);
        waitUntil(() -> texts(songs, R.id.item_songbg_name).contains("Night Run"));
        // The third guide appears on the first tap of a song's use button.
        row(main, songs, R.id.item_songbg_name, "Night Run").findViewById(R.id.item_songbg_use_bt).performClick();
        waitUntil(() -> latestPopup() instanceof PopTmp3);
        PopupWindow third = latestPopup();
        assertTrue(third.isShowing());
        assertTrue(DatasUtil.isTmpShowed(context(), "isTmp3Show"));
        third.getContentView().performClick();
        assertFalse(third.isShowing());

        // The pause spaces this tap from the last one the same way tapItem does.
        Thread.sleep(350);
        row(main, songs, R.id.item_songbg_name, "Night Run").findViewById(R.id.item_songbg_use_bt).performClick();
        // Once the third guide has been seen, the use button opens the way chooser instead.
        waitUntil(() -> latestPopup() != third);
        assertTrue(latestPopup() instanceof MusicTypePopWindow);
        start(MainActivity.class);
        // A new home screen shows no guide, since the latest popup is still the chooser.
        assertTrue(latestPopup() instanceof MusicTypePopWindow);
    }

    @Test
    public void historyDeletesKeepTheOtherRowsAndDeleteAllEmptiesIt() throws Exception {
        loginAs(ZOE);
        // Three rows in each history, named A, B and C, so a delete can be checked against its
        // neighbours.
        for (String name : new String[]{"A", "B", "C"}) {
            DatasUtil.addHistorySongBgData(context(), "1", "", "3", name);
            DatasUtil.addHistorySongData(context(), 81, name, "", "Ivy", 1);
        }
        HistoryActivity history = start(HistoryActivity.class);
        ListView tried = list(history, R.id.fragment_history_bg_list_view);
        row(history, tried, R.id.item_history_bg_text, "B").findViewById(R.id.item_history_bg_btn_del).performClick();
        // The stored JSON list keeps the rows on both sides of the deleted one, in their order.
        assertEquals(Arrays.asList("A", "C"), names(new JSONArray(DatasUtil.getHistorySongBgJson(context()))));
        click(history, R.id.history_song_tab);
        layout();
        ListView played = list(history, R.id.fragment_history_song_list_view);
        row(history, played, R.id.item_history_song_name_text, "A").findViewById(R.id.item_history_song_btn_del).performClick();
        assertEquals(Arrays.asList("B", "C"), names(new JSONArray(DatasUtil.getHistorySongJson(context()))));

        click(history, R.id.history_delete_all_bt);
        assertEquals(0, texts(played, R.id.item_history_song_name_text).size());
        // Delete all on the works tab empties only the works history; the accompaniment history is
        // left as it was.
        assertEquals("", DatasUtil.getHistorySongJson(context()));
        assertEquals(Arrays.asList("A", "C"), names(new JSONArray(DatasUtil.getHistorySongBgJson(context()))));
        click(history, R.id.history_bg_tab);
        click(history, R.id.history_delete_all_bt);
        assertEquals(0, texts(tried, R.id.item_history_bg_text).size());
        assertEquals("", DatasUtil.getHistorySongBgJson(context()));
        // A new history screen shows nothing once both histories are empty.
        assertEquals(0, texts(list(start(HistoryActivity.class), R.id.fragment_history_bg_list_view), R.id.item_history_bg_text).size());
    }

    // ---- helpers ----

    /** The home screen of a logged-in user who has seen the first-run guides. */
    private MainActivity home(String userId) throws Exception {
        loginAs(userId);
        // Marks all three first-run guides as seen, so no guide popup opens over the home screen.
        for (String flag : new String[]{"isTmp1Show", "isTmp2Show", "isTmp3Show"}) {
            DatasUtil.changeUserState(context(), flag, true);
        }
        return start(MainActivity.class);
    }

    private static void tab(MainActivity main, int index) {
        ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        layout();
    }

    private static void assertTabSelected(MainActivity main, int index) {
        LinearLayout bar = main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Exactly the given tab is selected; every other tab must not be.
            assertEquals(i == index, bar.getChildAt(i).isSelected());
        }
    }

    /**
     * Taps a way of singing on the chooser that "use" opens: a battle is paid first. The screen it
     * opens, or null if none.
     */
    private Class<?> use(MainActivity main, ListView songs, int way, boolean pay) throws Exception {
        // The pause spaces this tap from the one before, so taps in a row are not taken as one
        // quick double tap.
        Thread.sleep(350);
        row(main, songs, R.id.item_songbg_name, "City Lights").findViewById(R.id.item_songbg_use_bt).performClick();
        // Waits for the chooser and not an older popup, since latestPopup returns the most recent
        // one.
        waitUntil(() -> latestPopup() instanceof MusicTypePopWindow && latestPopup().isShowing());
        assertTrue(latestPopup().getContentView().findViewById(way).performClick());
        // A battle way opens a payment popup first, and its OK button sends the payment.
        if (pay) {
            assertTrue(latestPopup() instanceof PopBattlePay);
            assertTrue(latestPopup().getContentView().findViewById(R.id.pop_battle_pay_ok_bt).performClick());
            long end = System.currentTimeMillis() + 3000;
            // Polls for up to 3000 ms until a screen starts or a toast appears; peek leaves the
            // started intent in place for the read below.
            while (shadowOf(main).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null
                    && System.currentTimeMillis() < end) {
                layout();
            }
            // The payment popup is closed so the next call waits for a fresh chooser.
            latestPopup().dismiss();
        }
        // getNextStartedActivity takes the intent off the queue, so the next call starts from an
        // empty queue.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private JSONObject opus(int id) {
        return server.find("opus", "id", id);
    }

    private JSONObject follow(String userId, String idolUserId) {
        // Returns the first follow row from the given user to the given idol, or null if there is
        // none.
        for (JSONObject row : server.table("follows")) {
            if (row.optString("userId").equals(userId) && row.optString("idolUserId").equals(idolUserId)) {
                return row;
            }
        }
        return null;
    }

    private JSONObject favourite(String table, String field, int id) {
        for (JSONObject row : server.table(table)) {
            // Looks only at Zoe's rows, matching the id as an int.
            if (row.optString("userId").equals(ZOE) && row.optInt(field) == id) {
                return row;
            }
        }
        return null;
    }

    private int rows(String table, String field, String value) {
        int n = 0;
        for (JSONObject row : server.table(table)) {
            // optString gives an empty string for a missing field, so such rows never match a
            // non-empty value.
            if (row.optString(field).equals(value)) {
                n++;
            }
        }
        return n;
    }

    private static List<String> names(JSONArray array) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Reads the name of each object in the stored history JSON, in order.
            out.add(array.optJSONObject(i).optString("name"));
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        // The popup most recently shown anywhere in the app, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView list(Activity activity, int id) {
        // The pull-to-refresh wrapper holds the ListView that adapters, headers and rows belong
        // to.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The battle list of the tab shown now. */
    private static ListView visibleList(BattleListActivity battles) {
        // Runs queued layout first so a tab just tapped is shown before the search.
        layout();
        List<View> found = new ArrayList<>();
        collect(battles.getWindow().getDecorView(), found);
        for (View view : found) {
            if (view.isShown()) {
                // Returns the first shown list in a depth-first walk of the window.
                return ((PullToRefreshListView) view).getRefreshableView();
            }
        }
        throw new AssertionError("no list shown");
    }

    private static void collect(View view, List<View> found) {
        // Does not descend into a pull-to-refresh list, so only the outer lists are collected.
        if (view instanceof PullToRefreshListView) {
            found.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The rows of a list or grid, less a list's loading header. */
    private static int count(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        // A ListView with a header wraps its adapter; unwrapping counts only the data rows.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The texts of one view in every row of a list or grid, as its adapter shows them. */
    private static List<String> texts(AdapterView<?> list, int id) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built afresh with no view to reuse, so every row is read, not just the
            // ones on screen.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Scrolls a list to the row whose text is the given one, and returns that row as shown. */
    private static View row(Activity activity, ListView list, int id, String text) {
        // Adds the header count, since list positions count the header but the adapter's do not.
        int position = texts(list, id).indexOf(text) + list.getHeaderViewsCount();
        list.setSelection(position);
        layout();
        // Child indexes start at the first visible row, so the position is made relative to it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Checks the shown child is the wanted row before returning it for a click.
        assertEquals(text, ((TextView) row.findViewById(id)).getText().toString());
        return row;
    }

    /** Taps an entry of a list, a moment after the last tap as a user does. */
    private static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        Thread.sleep(350);
        layout();
        // The child is null when the entry is off screen; performItemClick still calls the
        // listener with that null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        layout();
        Thread.sleep(350);
    }

    /** Drags down at the top of a list, as a user asks for it afresh. */
    private static void pullDown(Activity activity, int id) {
        PullToRefreshListView pull = activity.findViewById(id);
        // Scrolls up in 200-pixel steps until the list is at its top, where a drag down starts a
        // refresh.
        while (pull.getRefreshableView().canScrollVertically(-1)) {
            pull.getRefreshableView().scrollListBy(-200);
            layout();
        }
        long now = SystemClock.uptimeMillis();
        // A down at y 100 and an up at y 600 make a 500-pixel drag down.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Scrolls to the end of a list and drags up there, as a user asks for the next page. */
    private static void pullUp(Activity activity, int id) {
        // Old toasts are cleared so a caller's waitForToast sees only this pull's answer.
        ShadowToast.reset();
        PullToRefreshListView pull = activity.findViewById(id);
        ListView list = pull.getRefreshableView();
        // Selecting the last row scrolls to the end, where a drag up asks for the next page.
        list.setSelection(list.getCount() - 1);
        layout();
        long now = SystemClock.uptimeMillis();
        // The drag runs from y 600 up to y 100.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static void layout() {
        // Advances the main looper's clock by 100 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
