/*
 * Publishing a sung take through the upload screen, checked against what the stub server stores.
 * Each test first copies a ready take into the app's folder. It then opens the upload screen with
 * the extras the singing screen passes and chooses a cover by the gallery-and-crop path of
 * SingTestBase. After filling the fields it taps upload and reads the server's "opus" and
 * "battles" rows. Files the server keeps are fetched back over HTTP and compared byte for byte.
 * The failing cases each check their toast, that no popup is left showing and, where asserted,
 * that no next screen was started and no work was added.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.android.rufan.listen.activity.MainActivity;
import com.android.rufan.listen.activity.UploadMusicActivity;
import com.android.rufan.listen.view.PopHeaderSetting;
import com.android.rufan.listen.view.PopProgress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.Server;

/**
 * Publishing a take: its cover and photos, and what the server keeps of it.
 */
public class PublishTest extends SingTestBase {

    @Test
    public void publishedTakeIsKeptWithItsCoverPhotoAndFile() throws Exception {
        // The take for track 5 is named 5_new.wav, and cur_file_name "5" is what lets the upload
        // screen find it.
        File take = mixedTake(5);
        UploadMusicActivity upload = open(UploadMusicActivity.class, new Intent(context(), UploadMusicActivity.class)
                .putExtra("cur_file_name", "5").putExtra("cur_opus_type", 1).putExtra("cur_lyrics", "一\n二\n"));
        // A cover is needed before upload; without one the upload is refused, as the third test
        // shows.
        chooseCover(upload);

        GridView photos = upload.findViewById(R.id.upload_music_pic_grid);
        assertEquals(1, photos.getAdapter().getCount());
        // The photo grid starts with a single cell, and tapping it opens the same picture-source
        // popup the cover uses.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        click(waitForPopup(PopHeaderSetting.class), R.id.getpic_from_sd);
        ShadowActivity.IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Returning cover3 from the gallery adds a photo, so the grid grows from 1 to 2 cells.
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(MEDIA, "cover3.png").getAbsoluteFile())));
        assertEquals(2, photos.getAdapter().getCount());
        // Drops the gallery request, so the next started activity seen is the one the upload
        // starts.
        shadowOf(upload).clearNextStartedActivities();

        // A nanoTime suffix gives each run its own work name, so server.find picks this run's row.
        String name = "雨夜 " + System.nanoTime();
        type(upload, R.id.upload_music_name_edit, name);
        type(upload, R.id.upload_music_des_edit, "第一次录");
        // Tapping the switch once makes the work private, which the server stores as openFlg 0.
        click(upload, R.id.upload_music_private_swich);
        click(upload, R.id.upload_music_upload_btn);
        assertEquals("歌曲上传成功", waitForToast());
        assertEquals(MainActivity.class.getName(), waitForNext(upload).getComponent().getClassName());
        assertTrue(upload.isFinishing());
        // After a successful upload the current take's name in tmp_listen is reset to "".
        assertEquals("", context().getSharedPreferences("tmp_listen", Context.MODE_PRIVATE).getString("cur_file_name", ""));

        JSONObject work = server.find("opus", "opusName", name);
        assertEquals(USER, work.getString("userId"));
        assertEquals(5, work.getInt("musicId"));
        assertEquals(1, work.getInt("opusType"));
        assertEquals("一\n二\n", work.getString("lyric"));
        assertEquals("第一次录", work.getString("description"));
        assertEquals(0, work.getInt("openFlg"));
        // Only one photo was added, so the second slide path is left empty.
        assertEquals("", work.getString("slidePath2"));
        // The stored file equals the take byte for byte, so the take is uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(take.toPath()), served(work.getString("filePath")));
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "cover3.png").toPath()), served(work.getString("slidePath1")));
        // The cover is the crop output that chooseCover wrote, so only its presence is checked.
        assertTrue(served(work.getString("coverPath")).length > 0);
    }

    @Test
    public void aWorkNeedsAName() throws Exception {
        mixedTake(5);
        UploadMusicActivity upload = open(UploadMusicActivity.class, new Intent(context(), UploadMusicActivity.class)
                .putExtra("cur_file_name", "5").putExtra("cur_opus_type", 1));
        chooseCover(upload);
        // Counts the works first: an unchanged count afterwards shows nothing was stored.
        int works = server.table("opus").size();
        click(upload, R.id.upload_music_upload_btn);
        assertEquals("请填写作品名称", waitForToast());
        // A missing name stops the upload with no popup left showing.
        assertFalse(popup().isShowing());
        assertNull(shadowOf(upload).getNextStartedActivity());
        assertEquals(works, server.table("opus").size());
    }

    @Test
    public void aRefusedOrFailedUploadClosesItsProgress() throws Exception {
        File take = mixedTake(5);
        UploadMusicActivity upload = open(UploadMusicActivity.class, new Intent(context(), UploadMusicActivity.class)
                .putExtra("cur_file_name", "5").putExtra("cur_opus_type", 1));
        type(upload, R.id.upload_music_name_edit, "雨夜");
        click(upload, R.id.upload_music_upload_btn);
        // With a name but no cover, a progress popup opens before the screen refuses for missing
        // data.
        assertTrue(popup() instanceof PopProgress);
        assertEquals("歌曲信息请输入完整", waitForToast());
        assertFalse(popup().isShowing());

        // Clears earlier toasts, so the next wait sees only this attempt's message.
        ShadowToast.reset();
        chooseCover(upload);
        // A 201-character description is rejected with its own toast after the cover was chosen.
        type(upload, R.id.upload_music_des_edit, new String(new char[201]).replace('\0', '长'));
        click(upload, R.id.upload_music_upload_btn);
        assertEquals("歌曲描述输入有误", waitForToast());
        assertFalse(popup().isShowing());

        ShadowToast.reset();
        type(upload, R.id.upload_music_des_edit, "");
        // The description is emptied so that only the deleted take can make this third attempt
        // fail.
        take.delete();
        click(upload, R.id.upload_music_upload_btn);
        assertEquals("歌曲上传失败", waitForToast());
        assertFalse(popup().isShowing());
        assertNull(shadowOf(upload).getNextStartedActivity());
    }

    @Test
    public void battleTakesOpenABattleOrCompleteTheAcceptedOne() throws Exception {
        // Track 2's take, which publish() names through cur_file_name "2".
        mixedTake(2);
        String challenge = "挑战 " + System.nanoTime();
        // Work type 4 with no battle id opens a new battle.
        publish(new Intent().putExtra("cur_opus_type", 4), challenge);
        JSONObject work = server.find("opus", "opusName", challenge);
        // The battle row is found by the id of the work just published; status 1, type 4, USER as
        // the challenger and track 2 are expected.
        JSONObject opened = server.find("battles", "battleOpusId", work.getInt("id"));
        assertEquals(1, opened.getInt("status"));
        assertEquals(4, opened.getInt("opusType"));
        assertEquals(USER, opened.getString("battleUserId"));
        assertEquals(2, opened.getInt("musicId"));

        int battleId = server.newId();
        // Seeds a battle on track 2 that USER has accepted: status 2 with an empty acceptOpusId.
        server.table("battles").add(Server.obj("id", battleId, "opusType", 3, "musicId", 2,
                "battleUserId", "13800000002", "battleOpusId", 1, "acceptUserId", USER, "acceptOpusId", "",
                "status", 2, "createTime", "2026-12-12 21:00"));
        String reply = "应战 " + System.nanoTime();
        // Type 3 together with battle_id publishes the reply to that seeded battle.
        publish(new Intent().putExtra("cur_opus_type", 3).putExtra("battle_id", battleId), reply);
        JSONObject answered = server.find("battles", "id", battleId);
        // The reply moves the battle from status 2 to 3 and records the reply's work id as
        // acceptOpusId.
        assertEquals(3, answered.getInt("status"));
        assertEquals(server.find("opus", "opusName", reply).getInt("id"), answered.getInt("acceptOpusId"));
    }

    /** The mixed take of a track, as the singing screen leaves it. */
    private static File mixedTake(int musicId) throws Exception {
        // Takes are looked up as <musicId>_new.wav in the app's folder; an older file of that name
        // is overwritten.
        File take = new File(SingHost.root(), musicId + "_new.wav");
        Files.copy(new File(MEDIA, "opus1.wav").toPath(), take.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return take;
    }

    /** Publishes the take of track 2 under a name, with the extras the singing screen hands on. */
    private void publish(Intent extras, String name) {
        // cur_file_name is put after the given extras, so "2" wins over any value they carry.
        UploadMusicActivity upload = open(UploadMusicActivity.class, new Intent(context(), UploadMusicActivity.class)
                .putExtras(extras).putExtra("cur_file_name", "2"));
        chooseCover(upload);
        type(upload, R.id.upload_music_name_edit, name);
        click(upload, R.id.upload_music_upload_btn);
        // Success is judged only by the screen moving on to MainActivity; callers read the server
        // rows themselves.
        assertEquals(MainActivity.class.getName(), waitForNext(upload).getComponent().getClassName());
    }

    private static byte[] served(String path) throws Exception {
        // The stored path is appended to the stub server's web address and read in full.
        try (InputStream in = new URL("http://web.songbattle.example" + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
