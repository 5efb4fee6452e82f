package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Singing a take over an accompaniment: decoding it, recording while it plays, the mix and what
 * the result popup does with it.
 */
public class SingingTest extends SingTestBase {

    @Test
    public void soloTakeIsDecodedOnceRecordedMixedPlayedAndSavedLocally() throws Exception {
        SingHost.useTrack(context(), 1, "Night Run");
        File root = SingHost.root();
        SingleSingActivity sing = open(SingleSingActivity.class);
        assertEquals("Night Run", text(sing, R.id.single_sing_title_text));
        assertEquals("00:03", text(sing, R.id.single_sing_music_total_text));
        assertTrue(popup() instanceof MusicProgressPopWindow);
        assertEquals("解析完成", waitForToast());
        assertFalse(popup().isShowing());
        // mono, 3 s of 16-bit samples at 44100 Hz
        assertEquals(SingHost.DECODED_BYTES / 2, new File(root, "1.pcm").length());
        assertTrue(DatasUtil.isMusicIdDecode(context(), "1"));

        click(sing, R.id.single_sing_start_img);
        waitUntil(() -> text(sing, R.id.single_sing_music_position_text).equals("00:02"));
        click(sing, R.id.single_sing_ok_img);
        PopMusicPlaySeekbar result = waitForPopup(PopMusicPlaySeekbar.class);
        assertEquals("00:02", text(result, R.id.pop_music_play_seekbar_total_text));
        assertTrue(SingHost.played.get() > 0);
        assertTrue(new File(root, "1_record.pcm").length() > 0);
        File mix = new File(root, "1_new.wav");
        assertTrue(mix.length() > 44);
        assertEquals(DataSource.toDataSource(mix.getPath()), shadowOf(SingHost.lastPlayer).getDataSource());
        assertTrue(SingHost.lastPlayer.isPlaying());
        assertTrue(SingHost.lastPlayer.isLooping());

        click(result, R.id.pop_music_play_seekbar_save_bt);
        assertTrue(sing.isFinishing());
        JSONArray records = new JSONArray(DatasUtil.getLocalJson(context()));
        assertEquals(1, records.length());
        JSONObject record = records.getJSONObject(0);
        assertEquals("1", record.getString("musicId"));
        assertEquals("1", record.getString("type"));
        assertEquals("Night Run", record.getString("name"));
        assertEquals(mix.getPath(), record.getString("filePath"));
        assertEquals(2, record.getInt("totalTime"));

        // a second visit sings over the same samples, without decoding again
        ShadowToast.reset();
        SingleSingActivity again = open(SingleSingActivity.class);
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
        waitUntil(() -> text(sing, R.id.freestyle_music_position_text).equals("00:01"));
        click(sing, R.id.freestyle_ok);
        PopMusicPlaySeekbar result = waitForPopup(PopMusicPlaySeekbar.class);
        assertTrue(new File(SingHost.root(), "2_new.wav").length() > 44);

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
        Intent answer = new Intent(context(), FreedomBattleActivity.class).putExtra("battle_id", 77);
        FreedomBattleActivity freedom = open(FreedomBattleActivity.class, answer);
        assertEquals("解析完成", waitForToast());
        click(freedom, R.id.freedom_battle_start_img);
        waitUntil(() -> text(freedom, R.id.freedom_battle_last_time_text).startsWith("倒计时：59:"));
        waitUntil(() -> text(freedom, R.id.freedom_battle_music_position_text).equals("00:01"));
        click(freedom, R.id.freedom_battle_ok_img);
        PopMusicPlaySeekbar result = waitForPopup(PopMusicPlaySeekbar.class);
        click(result, R.id.pop_music_play_seekbar_save_bt);
        assertEquals("Battle不支持本地保存", ShadowToast.getTextOfLatestToast());
        assertEquals("", DatasUtil.getLocalJson(context()));
        click(result, R.id.pop_music_play_seekbar_ok_bt);
        Intent upload = waitForNext(freedom);
        assertEquals(3, upload.getIntExtra("cur_opus_type", 0));
        assertEquals(77, upload.getIntExtra("battle_id", -1));

        answer = new Intent(context(), FreeStyleBattleActivity.class).putExtra("battle_id", 88);
        FreeStyleBattleActivity freeStyle = open(FreeStyleBattleActivity.class, answer);
        click(freeStyle, R.id.freestyle_battle_start_img);
        waitUntil(() -> text(freeStyle, R.id.freestyle_battle_music_position_text).equals("00:01"));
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals("倒计时完毕", text(battle, R.id.freestyle_battle_last_time_text));
        PopMusicPlaySeekbar result = waitForPopup(PopMusicPlaySeekbar.class);
        assertTrue(new File(SingHost.root(), "4_new.wav").length() > 44);
        click(result, R.id.pop_music_play_seekbar_close_bt);
        assertFalse(result.isShowing());
    }
}
