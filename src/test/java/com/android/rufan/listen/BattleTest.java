package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.rufan.listen.activity.BattleActivity1;
import com.android.rufan.listen.activity.BattleActivity2;
import com.android.rufan.listen.activity.BattleActivity3;
import com.android.rufan.listen.activity.FreedomBattleActivity;
import com.android.rufan.listen.util.FileUtils;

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

import stubserver.Server;

public class BattleTest extends WorkTestBase {

    static Intent battle(Class<?> screen, int battleId) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("battle_id", battleId);
    }

    private int votes(int battleId, String userId) {
        int n = 0;
        for (JSONObject v : server.table("battleVotes")) {
            if (v.optInt("battleId") == battleId && (userId == null || v.optString("userId").equals(userId))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void voteForASideOnlyOnce() throws Exception {
        loginAs(KATO);
        BattleActivity3 screen = start(BattleActivity3.class, battle(BattleActivity3.class, 702));
        waitUntil(() -> text(screen, R.id.battle3_battle_name_text).equals("Ryo"));
        assertEquals("Lin", text(screen, R.id.battle3_accept_name_text));
        click(screen, R.id.battle3_hong_text);
        assertEquals("投票成功", waitForToast());
        assertEquals(1, votes(702, KATO));
        assertTrue(text(screen, R.id.battle3_hong_text).startsWith("支持红方("));

        ShadowToast.reset();
        click(screen, R.id.battle3_lan_text);
        assertEquals("只能投一次", waitForToast());
        assertEquals(1, votes(702, KATO));

        // Back on the page, the server's flag stops the vote before it is sent.
        BattleActivity3 again = start(BattleActivity3.class, battle(BattleActivity3.class, 702));
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(again, "isVote"));
        ShadowToast.reset();
        click(again, R.id.battle3_hong_text);
        assertEquals("只能投一次", waitForToast());
    }

    @Test
    public void bothSidesAreDownloadedAndPlayed() throws Exception {
        loginAs(KATO);
        ActivityController<BattleActivity3> page = Robolectric.buildActivity(BattleActivity3.class,
                battle(BattleActivity3.class, 702)).setup();
        BattleActivity3 screen = page.get();
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(screen, "isBattleDown")
                && ReflectionHelpers.<Boolean>getField(screen, "isAcceptDown"));
        click(screen, R.id.battle3_battle_listen_bt);
        MediaPlayer red = ReflectionHelpers.getField(screen, "mPlayer");
        assertTrue(red.isPlaying());
        assertEquals("00:03", text(screen, R.id.battle3_total_text));
        assertEquals(2, ((ListView) screen.findViewById(R.id.battle3_lyrics_list)).getAdapter().getCount());

        click(screen, R.id.battle3_accept_listen_bt);
        MediaPlayer blue = ReflectionHelpers.getField(screen, "mPlayer");
        assertTrue(blue.isPlaying());
        assertTrue(screen.findViewById(R.id.battle3_accept_listen_bt).isSelected());
        assertEquals(1, ((ListView) screen.findViewById(R.id.battle3_lyrics_list)).getAdapter().getCount());
        assertTrue(new File(FileUtils.getRootPath(), "0_accept.wav").length() > 0);

        // Leaving stops the progress ticks of both sides' listening.
        shadowOf(Looper.getMainLooper()).idle();
        page.pause().stop();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedBattleShowsItsResultAndTakesNoVotes() throws Exception {
        loginAs(KATO);
        server.table("battleVotes").add(Server.obj("battleId", 703, "userId", LIN, "opusId", 77, "time", ""));
        BattleActivity2 screen = start(BattleActivity2.class, battle(BattleActivity2.class, 703));
        waitUntil(() -> text(screen, R.id.battle3_accept_name_text).equals("Lin"));
        assertEquals("Street Flow", text(screen, R.id.battle3_name_text));
        assertEquals("支持蓝方(" + votes(703, null) + ")", text(screen, R.id.battle3_lan_text));
        click(screen, R.id.battle3_hong_text);
        assertEquals("投票已结束", waitForToast());
        assertEquals(0, votes(703, KATO));
    }

    @Test
    public void acceptAChallengeForTwentyFiveCoins() throws Exception {
        loginAs(KATO);
        BattleActivity1 screen = start(BattleActivity1.class, battle(BattleActivity1.class, 701));
        waitUntil(() -> text(screen, R.id.battle1_nickname_text).equals("Ryo"));
        assertEquals("Night Run", text(screen, R.id.battle1_name_text));
        assertEquals("Who dares?", text(screen, R.id.battle1_des_text));
        assertEquals(2, ((ListView) screen.findViewById(R.id.battle1_lyrics_list)).getAdapter().getCount());
        MediaPlayer challenger = ReflectionHelpers.getField(screen, "mPlayer");
        assertTrue(challenger.isPlaying());

        int before = coins(KATO);
        click(screen, R.id.battle1_accept_bt);
        View pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(String.valueOf(before), text(pay, R.id.pop_battle_pay_have_text));
        assertEquals("25", text(pay, R.id.pop_battle_pay_count_text));
        assertTrue(pay.findViewById(R.id.pop_battle_pay_ok_bt).performClick());
        Intent next = waitForNext(screen);
        assertEquals(FreedomBattleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(701, next.getIntExtra("battle_id", -1));
        assertEquals(before - 25, coins(KATO));
        JSONObject battle = server.find("battles", "id", 701);
        assertEquals(2, battle.optInt("status"));
        assertEquals(KATO, battle.optString("acceptUserId"));
        assertEquals("1", context().getSharedPreferences("tmp_listen", 0).getString("cur_file_name", ""));
        File accompaniment = new File(FileUtils.getRootPath(), "1.mp3");
        assertTrue(accompaniment.length() > 0);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(accompaniment.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[8192]);
        FreedomBattleActivity answer = start(FreedomBattleActivity.class, next);
        assertEquals("Night Run", text(answer, R.id.freedom_battle_title_text));
    }

    @Test
    public void tooFewCoinsStopTheChallenge() throws Exception {
        loginAs(NORA);
        BattleActivity1 screen = start(BattleActivity1.class, battle(BattleActivity1.class, 704));
        waitUntil(() -> text(screen, R.id.battle1_nickname_text).equals("Lin"));
        int before = coins(NORA);
        click(screen, R.id.battle1_accept_bt);
        View pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(pay.findViewById(R.id.pop_battle_pay_ok_bt).performClick());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(before, coins(NORA));
        assertEquals(1, server.find("battles", "id", 704).optInt("status"));
    }
}
