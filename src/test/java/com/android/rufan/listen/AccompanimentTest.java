/*
 * Robolectric tests that drive the accompaniment screens against the stub server of AppTestBase.
 * They cover browsing styles, searching with its history, trying a track (download, play, seek,
 * pause), favouriting, opening the singing screens and paging. The tests seed and change the
 * server's tables directly to cause empty pages and failures. Helpers read row texts through the
 * adapters, scroll to a named row, simulate a pull up and run the main looper forward.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.activity.FreeStyleActivity;
import com.android.rufan.listen.activity.SearchResultActivity;
import com.android.rufan.listen.activity.SearchSongBgActivity;
import com.android.rufan.listen.activity.SingleSingActivity;
import com.android.rufan.listen.activity.SongBgListActivity;
import com.android.rufan.listen.activity.SongTryActivity;
import com.android.rufan.listen.activity.StyleActivity;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.view.MusicProgressPopWindow;
import com.android.rufan.listen.view.MusicTypePopWindow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Server;

public class AccompanimentTest extends AppTestBase {

    @Before
    public void playAnyFile() {
        // Before each test, every data source reports a 3000 ms duration with no preparation
        // delay, so the total-time labels read 00:03.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void browseStylesThenAStylesAccompaniments() {
        StyleActivity styles = start(StyleActivity.class);
        GridView grid = styles.findViewById(R.id.style_grid_view);
        waitUntil(() -> grid.getCount() >= 3);
        List<String> titles = texts(grid, R.id.item_style_text);
        assertTrue(titles.containsAll(Arrays.asList("Hip-Hop", "Pop", "R&B")));

        // Runs the main looper so the grid has laid-out children for getChildAt.
        layout(styles);
        // The index from the adapter texts is used as the child index, which holds while the grid
        // shows its cells from the first one.
        grid.performItemClick(grid.getChildAt(titles.indexOf("Hip-Hop")), titles.indexOf("Hip-Hop"), 0);
        Intent next = waitForNext(styles);
        assertEquals(SongBgListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Hip-Hop", next.getStringExtra("style_name"));
        // The style's name and id go on as extras; Hip-Hop has id 1.
        assertEquals(1, next.getIntExtra("style_id", -1));

        SongBgListActivity list = start(SongBgListActivity.class, next);
        assertEquals("Hip-Hop", ((TextView) list.findViewById(R.id.song_list_title_text)).getText().toString());
        ListView rows = listOf(list, R.id.song_list_view);
        waitUntil(() -> names(rows).size() >= 3);
        assertTrue(names(rows).containsAll(Arrays.asList("Night Run", "Street Flow", "Block Party")));
        // Only the chosen style's rows are listed; City Lights belongs to Pop, loaded as style 2
        // below.
        assertFalse(names(rows).contains("City Lights"));

        click(list, R.id.act_search);
        assertEquals(SearchSongBgActivity.class.getName(), waitForNext(list).getComponent().getClassName());
        click(list, R.id.act_back);
        assertTrue(list.isFinishing());
        click(styles, R.id.search_iv);
        assertEquals(SearchSongBgActivity.class.getName(), waitForNext(styles).getComponent().getClassName());
        click(styles, R.id.left_btn);
        assertTrue(styles.isFinishing());
    }

    @Test
    public void searchShowsRecommendedThenFindsTheKeyword() {
        SearchSongBgActivity search = start(SearchSongBgActivity.class);
        ListView recommended = search.findViewById(R.id.search_reconmmend_song_list);
        // The recommended list fills before any search is made.
        waitUntil(() -> recommended.getCount() > 0);

        type(search, R.id.search_edit_text, "street");
        click(search, R.id.search_search_bt);
        Intent next = waitForNext(search);
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("street", next.getStringExtra("key_word"));
        GridView history = search.findViewById(R.id.search_log_grid);
        // The submitted keyword appears in the history grid straight away, here as its only entry.
        assertEquals(Arrays.asList("street"), texts(history, R.id.item_search_key_text));

        SearchResultActivity result = start(SearchResultActivity.class, next);
        ListView rows = listOf(result, R.id.search_result_songbg_list);
        waitUntil(() -> names(rows).size() > 0);
        assertTrue(names(rows).contains("Street Flow"));
        for (String name : names(rows)) {
            // Every result contains the keyword, ignoring case.
            assertTrue(name, name.toLowerCase().contains("street"));
        }
    }

    @Test
    public void tryDownloadsThenPlaysSeeksAndPauses() throws Exception {
        // The play count is read first so the single increment after playback can be checked.
        int before = music("2").getInt("playCount");
        assertFalse(DatasUtil.isMusicIdDown(context(), "2"));
        SongBgListActivity list = start(SongBgListActivity.class, styleIntent("Pop", 2));
        ListView rows = listOf(list, R.id.song_list_view);
        waitUntil(() -> names(rows).contains("City Lights"));
        row(list, rows, "City Lights").findViewById(R.id.item_songbg_try_bt).performClick();

        Intent next = waitForNext(list);
        assertEquals(SongTryActivity.class.getName(), next.getComponent().getClassName());
        PopupWindow progress = latestPopup();
        assertTrue(progress instanceof MusicProgressPopWindow);
        // Once the download finishes, the progress popup is closed and its text ends with a
        // percent sign.
        assertFalse(progress.isShowing());
        assertTrue(((TextView) progress.getContentView().findViewById(R.id.music_progress_text)).getText().toString().endsWith("%"));
        File mp3 = new File(FileUtils.getRootPath(), "2.mp3");
        // The saved file is byte for byte the media file the stub server serves.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/media/music2.mp3").toPath()), Files.readAllBytes(mp3.toPath())));
        assertTrue(DatasUtil.isMusicIdDown(context(), "2"));
        // Trying a track also records it in the local history.
        assertTrue(DatasUtil.getHistorySongBgJson(context()).contains("City Lights"));

        SongTryActivity songTry = start(SongTryActivity.class, next);
        assertEquals("City Lights", ((TextView) songTry.findViewById(R.id.song_try_title_text)).getText().toString());
        // The 3000 ms duration from the media info formats as 00:03.
        assertEquals("00:03", ((TextView) songTry.findViewById(R.id.song_try_total_text)).getText().toString());
        MediaPlayer player = ReflectionHelpers.getField(songTry, "mPlayer");
        assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Starting playback makes the server count one more play.
        waitUntil(() -> music("2").optInt("playCount") == before + 1);

        SeekBar seek = songTry.findViewById(R.id.song_try_seek_progress);
        seek.setProgress(2000);
        // Seeking goes through the listener's stop callback, with the progress in milliseconds:
        // 2000 shows as 00:02.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        TextView current = songTry.findViewById(R.id.song_try_current_text);
        waitUntil(() -> current.getText().toString().equals("00:02"));

        // The play button toggles between pause and resume.
        click(songTry, R.id.song_try_play_bt);
        assertFalse(player.isPlaying());
        click(songTry, R.id.song_try_play_bt);
        assertTrue(player.isPlaying());
        click(songTry, R.id.song_try_back_img);
        assertTrue(songTry.isFinishing());
    }

    @Test
    public void tryPlaysOnWhenTheScreenComesBack() {
        SongBg songBg = new SongBg();
        songBg.setId("4");
        songBg.setName("Soft Rain");
        ActivityController<SongTryActivity> controller = Robolectric.buildActivity(SongTryActivity.class,
                new Intent(context(), SongTryActivity.class).putExtra("is_history", true).putExtra("history_sing_bg", songBg)).setup();
        SongTryActivity songTry = controller.get();
        songTry.handler.sendEmptyMessage(0); // a progress tick still queued when the screen stops
        // The screen is paused and stopped with the tick still queued, and idling then runs that
        // tick while the screen is stopped.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().resume();
        MediaPlayer player = ReflectionHelpers.getField(songTry, "mPlayer");
        // Playback runs again once the screen is back, and the button still pauses it.
        assertTrue(player.isPlaying());
        click(songTry, R.id.song_try_play_bt);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aFailedDownloadClosesItsProgressAndSaysSo() {
        int style = server.newId();
        // A track whose file path the server cannot serve, under a fresh style id, so only this
        // row is listed.
        server.table("musics").add(Server.obj("musicId", server.newId(), "musicName", "Lost Track", "author", "Tester",
                "musicStyleId", style, "coverPath", "/media/cover1.png", "filePath", "/media/missing.mp3",
                "fileTimeLength", 3, "playCount", 0, "createTime", "2026-11-01 10:00"));
        SongBgListActivity list = start(SongBgListActivity.class, styleIntent("Lost", style));
        ListView rows = listOf(list, R.id.song_list_view);
        waitUntil(() -> names(rows).contains("Lost Track"));
        row(list, rows, "Lost Track").findViewById(R.id.item_songbg_try_bt).performClick();
        assertEquals("下载失败", waitForToast());
        // After the failure, the progress popup is closed and no screen is opened.
        assertFalse(latestPopup().isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void favouriteAnAccompaniment() throws Exception {
        // newId makes the phone number unique, so the user is new to the server.
        String me = "1389999" + server.newId();
        server.table("users").add(Server.obj("userId", me, "phone", me, "password", "123456", "nickname", "Fan"));
        loginAs(me);
        assertNull(favourite(me, "4"));
        SongBg songBg = new SongBg();
        songBg.setId("4");
        songBg.setName("Soft Rain");
        songBg.setImgUrl("http://media.example/media/cover2.png");
        // The history extras carry the SongBg itself, so no list is needed to open the try screen.
        SongTryActivity songTry = start(SongTryActivity.class, new Intent(context(), SongTryActivity.class)
                .putExtra("is_history", true).putExtra("history_sing_bg", songBg));
        assertEquals("Soft Rain", ((TextView) songTry.findViewById(R.id.song_try_title_text)).getText().toString());
        click(songTry, R.id.song_try_fav_img);
        assertEquals("收藏成功", waitForToast());
        // The favourite is stored on the server for this user and track.
        assertNotNull(favourite(me, "4"));
    }

    @Test
    public void useOpensTheChosenSingingScreen() throws Exception {
        SongBgListActivity list = start(SongBgListActivity.class, styleIntent("Hip-Hop", 1));
        ListView rows = listOf(list, R.id.song_list_view);
        waitUntil(() -> names(rows).contains("Street Flow"));
        row(list, rows, "Street Flow").findViewById(R.id.item_songbg_use_bt).performClick();
        waitUntil(() -> latestPopup() instanceof MusicTypePopWindow && latestPopup().isShowing());
        // The first mode button opens the solo singing screen.
        assertTrue(latestPopup().getContentView().findViewById(R.id.pop_music_type_bt1).performClick());
        Intent solo = waitForNext(list);
        assertEquals(SingleSingActivity.class.getName(), solo.getComponent().getClassName());
        SharedPreferences tmp = context().getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
        // The tmp_listen preferences hold the current track: file name equal to the music id, its
        // name and its server path.
        assertEquals("3", tmp.getString("cur_file_name", ""));
        assertEquals("Street Flow", tmp.getString("cur_music_name", ""));
        assertEquals("/media/music3.mp3", tmp.getString("cur_file_path", ""));
        assertTrue(new File(FileUtils.getRootPath(), "3.mp3").isFile());
        // Registers the downloaded file with the media extractor before the singing screen opens
        // it.
        decodes(new File(FileUtils.getRootPath(), "3.mp3"));
        SingleSingActivity sing = start(SingleSingActivity.class, solo);
        assertEquals("Street Flow", ((TextView) sing.findViewById(R.id.single_sing_title_text)).getText().toString());
        assertEquals("00:03", ((TextView) sing.findViewById(R.id.single_sing_music_total_text)).getText().toString());

        SearchResultActivity result = start(SearchResultActivity.class,
                new Intent(context(), SearchResultActivity.class).putExtra("key_word", "block"));
        ListView found = listOf(result, R.id.search_result_songbg_list);
        waitUntil(() -> names(found).contains("Block Party"));
        row(result, found, "Block Party").findViewById(R.id.item_songbg_use_bt).performClick();
        waitUntil(() -> latestPopup() instanceof MusicTypePopWindow && latestPopup().isShowing());
        // The sixth mode button opens the freestyle screen and moves the preferences to track 5.
        assertTrue(latestPopup().getContentView().findViewById(R.id.pop_music_type_bt6).performClick());
        Intent freeStyle = waitForNext(result);
        assertEquals(FreeStyleActivity.class.getName(), freeStyle.getComponent().getClassName());
        assertEquals("5", tmp.getString("cur_file_name", ""));
        decodes(new File(FileUtils.getRootPath(), "5.mp3"));
        FreeStyleActivity free = start(FreeStyleActivity.class, freeStyle);
        assertEquals("Block Party", ((TextView) free.findViewById(R.id.freestyle_title_text)).getText().toString());
        assertEquals("00:03", ((TextView) free.findViewById(R.id.freestyle_music_total_text)).getText().toString());

        SongTryActivity songTry = start(SongTryActivity.class);
        click(songTry, R.id.song_try_use_bt);
        Intent fromTry = waitForNext(songTry);
        assertEquals(SingleSingActivity.class.getName(), fromTry.getComponent().getClassName());
        // Started without extras, the try screen's use button opens solo singing marked as coming
        // from a try, and finishes itself.
        assertTrue(fromTry.getBooleanExtra("is_from_try", false));
        assertTrue(songTry.isFinishing());
    }

    @Test
    public void aTriedAccompanimentDownloadsOnce() throws Exception {
        SearchSongBgActivity search = start(SearchSongBgActivity.class);
        ListView recommended = search.findViewById(R.id.search_reconmmend_song_list);
        waitUntil(() -> names(recommended).contains("Night Run"));
        row(search, recommended, "Night Run").findViewById(R.id.item_songbg_try_bt).performClick();
        assertEquals(SongTryActivity.class.getName(), waitForNext(search).getComponent().getClassName());
        File mp3 = new File(FileUtils.getRootPath(), "1.mp3");
        assertTrue(mp3.length() > 0);

        // The file is overwritten with a marker; a second try that downloaded again would replace
        // it.
        Files.write(mp3.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        PopupWindow first = latestPopup();
        row(search, recommended, "Night Run").findViewById(R.id.item_songbg_try_bt).performClick();
        assertEquals(SongTryActivity.class.getName(), waitForNext(search).getComponent().getClassName());
        assertEquals("kept", new String(Files.readAllBytes(mp3.toPath()), StandardCharsets.UTF_8));
        // No new progress popup is created for a track already on disk.
        assertTrue(first == latestPopup());
        // The current music id is recorded as "1".
        assertEquals("1", DatasUtil.getMusicId(context()));
    }

    @Test
    public void searchHistoryKeepsSixteenKeywordsOnceEach() {
        List<String> saved = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            saved.add("key" + i);
        }
        DatasUtil.storeSearchKeyWord(context(), String.join(",", saved));
        SearchSongBgActivity search = start(SearchSongBgActivity.class);
        GridView history = search.findViewById(R.id.search_log_grid);
        assertEquals(saved, texts(history, R.id.item_search_key_text));
        // An empty keyword only shows a toast and opens nothing.
        click(search, R.id.search_search_bt);
        assertEquals("请输入关键词", waitForToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // key16 makes 16 entries, and key3 is already present so it stays in place. key17 would
        // make 17, so the oldest, key1, is dropped, leaving key2 to key15, key16 and key17.
        for (String key : Arrays.asList("key16", "key3", "key17")) {
            type(search, R.id.search_edit_text, key);
            click(search, R.id.search_search_bt);
        }
        waitUntil(() -> true);
        saved.remove("key1");
        saved.addAll(Arrays.asList("key16", "key17"));
        assertEquals(saved, texts(history, R.id.item_search_key_text));
        assertEquals(saved, DatasUtil.getSearchKeyWord(context()));

        // Clearing empties the grid, the stored list and the grid of a newly started screen.
        click(search, R.id.search_clear_bt);
        assertEquals(0, history.getCount());
        assertTrue(DatasUtil.getSearchKeyWord(context()).isEmpty());
        assertEquals(0, ((GridView) start(SearchSongBgActivity.class).findViewById(R.id.search_log_grid)).getCount());
    }

    @Test
    public void listsPageUntilAnEmptyPage() throws Exception {
        // A fresh style id, so the 12 rows below are the only ones under it.
        int style = server.newId();
        for (int i = 1; i <= 12; i++) {
            int id = server.newId();
            server.table("musics").add(Server.obj("musicId", id, "musicName", "Paging " + style + " #" + i, "author", "Tester",
                    "musicStyleId", style, "coverPath", "/media/cover1.png", "filePath", "/media/music1.mp3",
                    "fileTimeLength", 3, "playCount", 0, "createTime", "2026-11-01 10:00"));
        }
        SongBgListActivity list = start(SongBgListActivity.class, styleIntent("Paging", style));
        ListView rows = listOf(list, R.id.song_list_view);
        // The first page holds 10 of the 12 rows.
        waitUntil(() -> names(rows).size() == 10);
        // The server fails the second page once: the refresh ends and the next pull asks again.
        JSONObject eleventh = server.find("musics", "musicName", "Paging " + style + " #11");
        eleventh.remove("filePath");
        pullUp(list, R.id.song_list_view);
        waitUntil(() -> !((PullToRefreshListView) list.findViewById(R.id.song_list_view)).isRefreshing());
        eleventh.put("filePath", "/media/music1.mp3");
        pullUp(list, R.id.song_list_view);
        // The repeated pull brings rows 11 and 12.
        waitUntil(() -> names(rows).size() == 12);
        pullUp(list, R.id.song_list_view);
        // A third pull gets an empty page; the toast says so and the count stays 12.
        assertEquals("没有更多数据", waitForToast());
        assertEquals(12, names(rows).size());

        SearchResultActivity result = start(SearchResultActivity.class,
                new Intent(context(), SearchResultActivity.class).putExtra("key_word", "Paging " + style));
        ListView found = listOf(result, R.id.search_result_songbg_list);
        waitUntil(() -> names(found).size() == 10);
        eleventh.remove("filePath");
        pullUp(result, R.id.search_result_songbg_list);
        waitUntil(() -> !((PullToRefreshListView) result.findViewById(R.id.search_result_songbg_list)).isRefreshing());
        eleventh.put("filePath", "/media/music1.mp3");
        pullUp(result, R.id.search_result_songbg_list);
        waitUntil(() -> names(found).size() == 12);
        // ShadowToast.reset forgets earlier toasts, so the toast checked next comes from this
        // pull.
        ShadowToast.reset();
        pullUp(result, R.id.search_result_songbg_list);
        assertEquals("没有更多数据", waitForToast());

        ShadowToast.reset();
        // A style with no tracks shows the no-data toast on its first page, unlike the
        // no-more-data toast on later pages.
        start(SongBgListActivity.class, styleIntent("Empty", server.newId()));
        assertEquals("没有数据", waitForToast());
        ShadowToast.reset();
        start(SearchResultActivity.class, new Intent(context(), SearchResultActivity.class).putExtra("key_word", "no such song"));
        assertEquals("没有数据", waitForToast());
    }

    private Intent styleIntent(String name, int id) {
        // The extras match those the style grid sends, as checked in the first test.
        return new Intent(context(), SongBgListActivity.class).putExtra("style_name", name).putExtra("style_id", id);
    }

    private JSONObject music(String musicId) {
        return server.find("musics", "musicId", musicId);
    }

    /**
     * Scans the musicFavourites table for a record matching both ids and returns null when none
     * matches.
     */
    private JSONObject favourite(String userId, String musicId) {
        for (JSONObject fav : server.table("musicFavourites")) {
            if (fav.optString("userId").equals(userId) && fav.optString("musicId").equals(musicId)) {
                return fav;
            }
        }
        return null;
    }

    /** The host's part: the media extractor knows the downloaded MP3's audio track (silence here). */
    private static void decodes(File mp3) {
        // Keyed by the file's path, so it matches the source the singing screen opens.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[8192]);
    }

    private static PopupWindow latestPopup() {
        // The most recently created popup, whether it is showing or not.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView listOf(Activity activity, int id) {
        // The layout id names the pull-to-refresh wrapper; the inner ListView holds the adapter
        // and the header views.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The texts of one view in every row of a list or grid, as its adapter shows them. */
    private static List<String> texts(AbsListView list, int id) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // Unwrapping drops the header rows, so the indices count data rows only.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A fresh view per row, with no view to reuse, so rows outside the laid-out ones are
            // read too.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> names(ListView list) {
        return texts(list, R.id.item_songbg_name);
    }

    /** Scrolls the list to the accompaniment's row and returns that row as shown. */
    private static View row(Activity activity, ListView list, String name) {
        // List positions include the header views; for example, name index 2 with one header gives
        // position 3.
        int position = names(list).indexOf(name) + list.getHeaderViewsCount();
        list.setSelection(position);
        layout(activity);
        // Turns the list position into a child index by subtracting the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals(name, ((TextView) row.findViewById(R.id.item_songbg_name)).getText().toString());
        return row;
    }

    /** Scrolls to the end of the list, then drags up there, as a user asks for the next page. */
    private static void pullUp(Activity activity, int id) {
        PullToRefreshListView pull = activity.findViewById(id);
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        layout(activity);
        long now = SystemClock.uptimeMillis();
        // A down at y 600 and an up at y 100, 100 ms later: a 500 px upward move with no move
        // events in between.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static void layout(Activity activity) {
        // Runs the main-looper tasks due within 100 ms, layout passes included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
