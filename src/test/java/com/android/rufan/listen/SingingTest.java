/*
 * Runs the four sing screens against a stubbed track from SingHost. Each screen decodes the
 * accompaniment into a PCM file, records while it plays, mixes both into a WAV file and opens a
 * PopMusicPlaySeekbar result popup that plays the mix. The tests follow a take from the start
 * button to that popup, then what its buttons do: save a solo take to the local JSON list, or
 * start UploadMusicActivity with the take's opus type and, for battles, the battle id. Others
 * cover the battle countdown running out, a result with no mix to play, and how each screen lets
 * go of its player and Visualizer when paused, left or destroyed.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.widget.PopupWindow;

import com.android.rufan.listen.activity.FreeStyleActivity;
import com.android.rufan.listen.activity.FreeStyleBattleActivity;
import com.android.rufan.listen.activity.FreedomBattleActivity;
import com.android.rufan.listen.activity.SingleSingActivity;
import com.android.rufan.listen.activity.UploadMusicActivity;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.view.MusicProgressPopWindow;
import com.android.rufan.listen.view.PopMusicPlaySeekbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Singing a take over an accompaniment: decoding it, recording while it plays, the mix and what
 * the result popup does with it.
 */
public class SingingTest extends SingTestBase {

    @Test
    public void soloTakeIsDecodedOnceRecordedMixedPlayedAndSavedLocally() throws Exception {
        // Track 1 is the one to sing; its files take the id as their name, as 1.pcm, 1_record.pcm
        // and 1_new.wav show below.
        SingHost.useTrack(context(), 1, "Night Run");
        File root = SingHost.root();
        SingleSingActivity sing = open(SingleSingActivity.class);
        assertEquals("Night Run", text(sing, R.id.single_sing_title_text));
        // The total shows the track's three seconds before any singing.
        assertEquals("00:03", text(sing, R.id.single_sing_music_total_text));
        // The decode progress popup shows while decoding and is hidden once the done toast
        // appears.
        assertTrue(popup() instanceof MusicProgressPopWindow);
        assertEquals("解析完成", waitForToast());
        assertFalse(popup().isShowing());
        // mono, 3 s of 16-bit samples at 44100 Hz
        assertEquals(SingHost.DECODED_BYTES / 2, new File(root, "1.pcm").length());
        // This decoded flag for id 1 is what lets the later visit skip decoding.
        assertTrue(DatasUtil.isMusicIdDecode(context(), "1"));

        click(sing, R.id.single_sing_start_img);
        // Singing stops once the position reads two seconds, which is why the result total and the
        // saved totalTime are 2.
        waitUntil(() -> text(sing, R.id.single_sing_music_position_text).equals("00:02"));
        click(sing, R.id.single_sing_ok_img);
        PopMusicPlaySeekbar result = waitForPopup(PopMusicPlaySeekbar.class);
        assertEquals("00:02", text(result, R.id.pop_music_play_seekbar_total_text));
        assertTrue(SingHost.played.get() > 0);
        assertTrue(new File(root, "1_record.pcm").length() > 0);
        File mix = new File(root, "1_new.wav");
        // A canonical WAV header is 44 bytes, so a longer file holds mixed samples.
        assertTrue(mix.length() > 44);
        // The result popup's player opens the mix file and, as the next two checks show, plays it
        // on a loop.
        assertEquals(DataSource.toDataSource(mix.getPath()), shadowOf(SingHost.lastPlayer).getDataSource());
        assertTrue(SingHost.lastPlayer.isPlaying());
        assertTrue(SingHost.lastPlayer.isLooping());

        click(result, R.id.pop_music_play_seekbar_save_bt);
        // Saving closes the sing screen and appends one record to the local JSON list.
        assertTrue(sing.isFinishing());
        JSONArray records = new JSONArray(DatasUtil.getLocalJson(context()));
        assertEquals(1, records.length());
        JSONObject record = records.getJSONObject(0);
        assertEquals("1", record.getString("musicId"));
        assertEquals("1", record.getString("type"));
        assertEquals("Night Run", record.getString("name"));
        assertEquals(mix.getPath(), record.getString("filePath"));
        // totalTime is in whole seconds and matches the 00:02 shown.
        assertEquals(2, record.getInt("totalTime"));

        // a second visit sings over the same samples, without decoding again
        ShadowToast.reset();
        SingleSingActivity again = open(SingleSingActivity.class);
        // On the second visit neither the decode popup nor a toast appears, because the decoded
        // flag is already set.
        assertFalse(popup() instanceof MusicProgressPopWindow);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("00:03", text(again, R.id.single_sing_music_total_text));
    }

    @Test
    public void freeStyleTakeGoesToPublishingAsFreeStyle() throws Exception {
        SingHost.useTrack(context(), 2, "City Lights");
        FreeStyleActivity sing = open(FreeStyleActivity.class);
        assertEquals("解析完成", waitForToast());
        click(sing, R.id.freestyle_start_img);
        // Any position past 00:00 means the take is under way.
        waitUntil(() -> !text(sing, R.id.freestyle_music_position_text).equals("00:00"));
        click(sing, R.id.freestyle_ok);
        PopMusicPlaySeekbar result = waitForPopup(PopMusicPlaySeekbar.class);
        assertTrue(new File(SingHost.root(), "2_new.wav").length() > 44);

        // OK hands the take to publishing: cur_file_name is the track id, and opus type 2 marks a
        // free-style take.
        click(result, R.id.pop_music_play_seekbar_ok_bt);
        Intent upload = waitForNext(sing);
        assertEquals(UploadMusicActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("2", upload.getStringExtra("cur_file_name"));
        assertEquals(2, upload.getIntExtra("cur_opus_type", 0));
        assertTrue(sing.isFinishing());
    }

    @Test
    public void battleTakesAreNotSavedLocallyAndGoToPublishingWithTheirBattle() throws Exception {
        SingHost.useTrack(context(), 3, "Street Flow");
        // The battle id given to the sing screen is the one it passes on to UploadMusicActivity.
        Intent answer = new Intent(context(), FreedomBattleActivity.class).putExtra("battle_id", 77);
        FreedomBattleActivity freedom = open(FreedomBattleActivity.class, answer);
        assertEquals("解析完成", waitForToast());
        click(freedom, R.id.freedom_battle_start_img);
        // Waits for the battle countdown to have begun before checking the position.
        waitUntil(() -> text(freedom, R.id.freedom_battle_last_time_text).startsWith("倒计时：59:"));
        waitUntil(() -> !text(freedom, R.id.freedom_battle_music_position_text).equals("00:00"));
        click(freedom, R.id.freedom_battle_ok_img);
        PopMusicPlaySeekbar result = waitForPopup(PopMusicPlaySeekbar.class);
        // Saving a battle take is refused with a toast, and nothing is written to the local JSON.
        click(result, R.id.pop_music_play_seekbar_save_bt);
        assertEquals("Battle不支持本地保存", ShadowToast.getTextOfLatestToast());
        assertEquals("", DatasUtil.getLocalJson(context()));
        click(result, R.id.pop_music_play_seekbar_ok_bt);
        Intent upload = waitForNext(freedom);
        // Freedom battle takes publish as type 3, and free-style battle takes as type 4.
        assertEquals(3, upload.getIntExtra("cur_opus_type", 0));
        assertEquals(77, upload.getIntExtra("battle_id", -1));

        answer = new Intent(context(), FreeStyleBattleActivity.class).putExtra("battle_id", 88);
        // Track 3 was already decoded by the screen before, so no decode toast is awaited here.
        FreeStyleBattleActivity freeStyle = open(FreeStyleBattleActivity.class, answer);
        click(freeStyle, R.id.freestyle_battle_start_img);
        waitUntil(() -> !text(freeStyle, R.id.freestyle_battle_music_position_text).equals("00:00"));
        click(freeStyle, R.id.freestyle_battle_ok);
        result = waitForPopup(PopMusicPlaySeekbar.class);
        click(result, R.id.pop_music_play_seekbar_ok_bt);
        upload = waitForNext(freeStyle);
        assertEquals(UploadMusicActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(4, upload.getIntExtra("cur_opus_type", 0));
        assertEquals(88, upload.getIntExtra("battle_id", -1));
    }

    @Test
    public void countdownEndStopsTheBattleTakeAndOpensTheResult() throws Exception {
        SingHost.useTrack(context(), 4, "Soft Rain");
        // the take plays on for the hour the clock jumps, without the player looping over it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(SingHost.root(), "4_new.wav").getPath()),
                new ShadowMediaPlayer.MediaInfo((int) Duration.ofHours(2).toMillis(), 0));
        FreeStyleBattleActivity battle = open(FreeStyleBattleActivity.class);
        assertEquals("解析完成", waitForToast());
        click(battle, R.id.freestyle_battle_start_img);
        // Idling the main looper for an hour runs every timer due in that span, so the countdown
        // runs out at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals("倒计时完毕", text(battle, R.id.freestyle_battle_last_time_text));
        // Running out opens the result as OK would, with a mix written.
        PopMusicPlaySeekbar result = waitForPopup(PopMusicPlaySeekbar.class);
        assertTrue(new File(SingHost.root(), "4_new.wav").length() > 44);
        click(result, R.id.pop_music_play_seekbar_close_bt);
        assertFalse(result.isShowing());
    }

    @Test
    public void battleResultSaysWhenThereIsNoMixToPlay() throws Exception {
        // OK before any take: nothing to mix, and the player cannot open the missing file
        SingHost.useTrack(context(), 3, "Street Flow");
        // The stub throws this IOException whenever a player opens the mix path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(SingHost.root(), "3_new.wav").getPath()),
                new IOException("no such file"));
        FreedomBattleActivity freedom = open(FreedomBattleActivity.class);
        assertEquals("解析完成", waitForToast());
        // OK with nothing recorded still opens the result popup.
        click(freedom, R.id.freedom_battle_ok_img);
        click(waitForPopup(PopMusicPlaySeekbar.class), R.id.pop_music_play_seekbar_close_bt);
        // The screen reports the player's failure as a toast.
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The same check runs on the free-style battle screen, with the same track and the same
        // failing path.
        FreeStyleBattleActivity freeStyle = open(FreeStyleBattleActivity.class);
        click(freeStyle, R.id.freestyle_battle_ok);
        click(waitForPopup(PopMusicPlaySeekbar.class), R.id.pop_music_play_seekbar_close_bt);
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachSingScreenSingsAtTheTrackRateAndLetsGoWhenLeft() throws Exception {
        // a 48000 Hz track: 2500 silent MPEG-1 layer III frames of 192 bytes, 60 s
        File mp3 = SingHost.useTrack(context(), 5, "High Tide");
        // 2500 frames of 192 bytes make 480,000 bytes; only the first four bytes of each frame are
        // set, and the rest stay zero.
        ByteBuffer frames = ByteBuffer.allocate(2500 * 192);
        for (int i = 0; i < 2500; i++) {
            // ByteBuffer writes big-endian by default, so each header lands in file order.
            frames.putInt(i * 192, 0xFFFB5404);
        }
        Files.write(mp3.toPath(), frames.array());
        // which the decoder turns into a minute of stereo samples, long enough to leave meanwhile
        ShadowMediaExtractor.reset();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 48000, 2), new byte[48000 * 4 * 60]);
        Class<?>[] screens = {SingleSingActivity.class, FreeStyleActivity.class, FreeStyleBattleActivity.class, FreedomBattleActivity.class};
        int[][] ids = { // start, replay, OK, position, countdown
                {R.id.single_sing_start_img, R.id.single_sing_reset_img, R.id.single_sing_ok_img, R.id.single_sing_music_position_text, 0},
                {R.id.freestyle_start_img, R.id.freestyle_replay, R.id.freestyle_ok, R.id.freestyle_music_position_text, 0},
                {R.id.freestyle_battle_start_img, R.id.freestyle_battle_replay, R.id.freestyle_battle_ok, R.id.freestyle_battle_music_position_text, R.id.freestyle_battle_last_time_text},
                {R.id.freedom_battle_start_img, R.id.freedom_battle_replay_img, R.id.freedom_battle_ok_img, R.id.freedom_battle_music_position_text, R.id.freedom_battle_last_time_text}};
        for (int s = 0; s < screens.length; s++) {
            int[] id = ids[s];
            // setup runs the screen through create, start and resume, as opening it would.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup();
            Activity sing = c.get();
            // leaving and coming back, on the first screen while it decodes the track
            PopupWindow shown = popup();
            c.pause().stop().restart().start().resume();
            // Only the first screen decodes; the others reuse the decoded track, so no toast is
            // awaited for them.
            if (s == 0) {
                assertEquals("解析完成", waitForToast());
                assertSame(shown, popup());
                assertFalse(shown.isShowing());
            }
            click(sing, id[0]);
            waitUntil(() -> !text(sing, id[3]).equals("00:00"));
            // Keeps the first run's Visualizer so the check after the replay can show it was
            // released.
            Visualizer first = ReflectionHelpers.getField(sing, "mVisualizer");
            click(sing, id[1]);
            waitUntil(() -> !text(sing, id[3]).equals("00:00"));
            // A released Visualizer throws IllegalStateException from getEnabled, so this proves
            // the replay let go of the earlier one.
            assertThrows(IllegalStateException.class, first::getEnabled);
            click(sing, id[2]);
            waitForPopup(PopMusicPlaySeekbar.class);
            byte[] mix = Files.readAllBytes(new File(SingHost.root(), "5_new.wav").toPath());
            // Offset 24 of a canonical WAV header holds the little-endian sample rate, and the mix
            // must keep the track's 48000 Hz.
            assertEquals(48000, ByteBuffer.wrap(mix).order(ByteOrder.LITTLE_ENDIAN).getInt(24));
            MediaPlayer player = SingHost.lastPlayer;
            // Pausing and stopping the screen pauses the result player; coming back resumes it.
            c.pause().stop();
            assertFalse(player.isPlaying());
            c.restart().start().resume();
            assertTrue(player.isPlaying());
            Visualizer last = ReflectionHelpers.getField(sing, "mVisualizer");
            c.pause().stop().destroy();
            // Destroying the screen releases the player, leaving it in the END state, and also
            // releases the last Visualizer.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            assertThrows(IllegalStateException.class, last::getEnabled);
            // Only the battle screens have a countdown; an hour idled after destroy must not bring
            // it to its end text on the destroyed screen.
            if (id[4] != 0) {
                // the battle's countdown ended with its screen
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
                assertNotEquals("倒计时完毕", text(sing, id[4]));
            }
        }
    }
}
