/*
 * Exercises the local-recordings screen under Robolectric. Takes are saved through
 * DatasUtil.addLocalData, each with a real wav copied into SingHost.root(). The screen lists them,
 * and tapping a row plays that take in a PopMusicPlaySeekbar popup. The popup's OK button leads to
 * UploadMusicActivity, and the test checks the work the test server stores. Swiping a row left
 * shows a delete button, which shrinks both the list and the saved local JSON. The second test
 * drives the activity lifecycle by hand to check that the popup still closes and that Back
 * releases its MediaPlayer.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.rufan.listen.activity.LocalRecordActivity;
import com.android.rufan.listen.activity.MainActivity;
import com.android.rufan.listen.activity.UploadMusicActivity;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.slide.SlideTouchView;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.view.PopMusicPlaySeekbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The takes kept on the phone: listening to one, publishing it later, deleting one by swiping.
 */
public class LocalRecordTest extends SingTestBase {

    @Test
    public void recordsArePlayedPublishedLaterAndDeletedBySwiping() throws Exception {
        // Two takes are saved, and only the first one's file is kept, to check the player's data
        // source later. The second take has empty lyrics and type "2".
        File solo = keep(1, "一\n", "1", "Night Run");
        keep(2, "", "2", "City Lights");
        LocalRecordActivity local = open(LocalRecordActivity.class);
        ListView rows = ((PullToRefreshListView) local.findViewById(R.id.local_record_list_view)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter holds one extra item ahead of the takes, so the takes sit at positions 1 and
        // 2, not at 0 and 1.
        assertEquals(1 + 2, rows.getAdapter().getCount());
        assertEquals("Night Run", ((TextView) rows.getChildAt(1).findViewById(R.id.item_local_record_name)).getText().toString());
        // A take of type "2" shows the label "FreeStyle" on its row.
        assertEquals("FreeStyle", ((TextView) rows.getChildAt(2).findViewById(R.id.item_local_record_type)).getText().toString());

        assertTrue(row(rows, 1).performClick());
        PopMusicPlaySeekbar player = waitForPopup(PopMusicPlaySeekbar.class);
        // The total is the length of the copied opus1.wav, as the popup formats it in minutes and
        // seconds.
        assertEquals("00:03", text(player, R.id.pop_music_play_seekbar_total_text));
        // The shadow records the path handed to the player, which ties playback to the file that
        // keep() wrote.
        assertEquals(DataSource.toDataSource(solo.getPath()), shadowOf(SingHost.lastPlayer).getDataSource());
        assertTrue(SingHost.lastPlayer.isPlaying());
        click(player, R.id.pop_music_play_seekbar_ok_bt);
        Intent later = waitForNext(local);
        // OK passes the take on through extras: a from-local flag and a Song whose id is the
        // musicId given to keep(), here "1".
        assertTrue(later.getBooleanExtra("is_from_local", false));
        assertEquals("1", ((Song) later.getSerializableExtra("local_song")).getSongId());

        UploadMusicActivity upload = open(UploadMusicActivity.class, later);
        chooseCover(upload);
        // nanoTime makes the name unique, so server.find matches this upload and not one left by
        // an earlier run.
        String name = "旧录音 " + System.nanoTime();
        type(upload, R.id.upload_music_name_edit, name);
        click(upload, R.id.upload_music_upload_btn);
        assertEquals(MainActivity.class.getName(), waitForNext(upload).getComponent().getClassName());
        JSONObject work = server.find("opus", "opusName", name);
        // Traced from keep(1, "一\n", "1", ...): type "1" becomes opusType 1, and the lyrics and
        // the musicId carry over unchanged.
        assertEquals(1, work.getInt("opusType"));
        assertEquals("一\n", work.getString("lyric"));
        assertEquals(1, work.getInt("musicId"));

        // Row 1 is Night Run; the swipe must leave its slide view open before the delete button
        // can be clicked.
        swipeLeft(row(rows, 1));
        assertTrue(row(rows, 1).isOpen());
        assertTrue(rows.getChildAt(1).findViewById(R.id.btn_del).performClick());
        assertEquals(1 + 1, rows.getAdapter().getCount());
        // Deletion also rewrites the stored local JSON, so only City Lights is left there.
        JSONArray kept = new JSONArray(DatasUtil.getLocalJson(context()));
        assertEquals(1, kept.length());
        assertEquals("City Lights", kept.getJSONObject(0).getString("name"));
    }

    @Test
    public void aRecordsPopupClosesWithItsPlayerAndOutlivesLeavingTheApp() throws Exception {
        keep(1, "一\n", "1", "Night Run");
        // A controller is used instead of open() so that the test can pause, stop and restart the
        // page itself.
        ActivityController<LocalRecordActivity> page = Robolectric.buildActivity(LocalRecordActivity.class).setup();
        LocalRecordActivity local = page.get();
        ListView rows = ((PullToRefreshListView) local.findViewById(R.id.local_record_list_view)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(rows, 1).performClick());
        PopMusicPlaySeekbar player = waitForPopup(PopMusicPlaySeekbar.class);

        // Away with a tick of the clock on its way, and back: the popup still closes.
        page.pause();
        // A real sleep, because the looper clock alone would not move wall-clock time between
        // pause and stop.
        Thread.sleep(1200);
        page.stop();
        // This runs whatever was queued on the main looper while the page was stopped.
        shadowOf(Looper.getMainLooper()).idle();
        page.restart().start().resume();
        click(player, R.id.pop_music_play_seekbar_close_bt);
        assertFalse(player.isShowing());

        // Back closes the popup and stops its playing.
        assertTrue(row(rows, 1).performClick());
        waitForPopup(PopMusicPlaySeekbar.class);
        // The player is captured before Back, because it is the instance whose state must be
        // checked afterwards.
        MediaPlayer playing = SingHost.lastPlayer;
        local.onBackPressed();
        assertFalse(popup().isShowing());
        // END is the MediaPlayer state after release(), so Back has to release the player, not
        // just pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        page.pause().stop().destroy();
    }

    /** A take saved on the phone, as the singing screen's "save" leaves it. */
    private File keep(int musicId, String lyrics, String type, String name) throws Exception {
        // The file is named musicId + "_new.wav", so musicId 1 gives "1_new.wav". REPLACE_EXISTING
        // lets repeated runs overwrite the file.
        File take = new File(SingHost.root(), musicId + "_new.wav");
        Files.copy(new File(MEDIA, "opus1.wav").toPath(), take.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The musicId is appended to the timestamp string, so each take gets a different time.
        DatasUtil.addLocalData(context(), 3, "" + musicId, lyrics, take.getPath(),
                "http://media.example/media/cover1.png", "2026-12-1" + musicId + " 20:00:00", type, name);
        return take;
    }

    /**
     * Positions are child indices, so this only works for rows that are currently laid out on
     * screen.
     */
    private static SlideTouchView row(ListView rows, int position) {
        return rows.getChildAt(position).findViewById(R.id.item_local_record_slideTouchView);
    }

    /**
     * The swipe starts 10 px in from the right edge at mid-height and moves left 60 px every 20 ms
     * for five steps. It lifts at x − 300 at 120 ms.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
    }
}
