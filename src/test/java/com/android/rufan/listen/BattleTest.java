/*
 * Drives the battle screens against the server replacement: voting once on a live battle,
 * listening to each side, a finished battle's result, accepting a challenge that costs coins, and
 * pages for a battle the server no longer has. Outcomes are read from the server's tables
 * (battleVotes, battles and users through coins) and from screen fields reached by reflection,
 * such as mPlayer, isVote and the download flags. Player behaviour comes from Robolectric's
 * shadows, and played recovers the path a player was given so its bytes can be matched with the
 * server's media files. Several tests leave a page with a progress tick pending and return,
 * checking ticks and reloads do no harm.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertArrayEquals;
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
import android.widget.SeekBar;

import com.android.rufan.listen.activity.BattleActivity1;
import com.android.rufan.listen.activity.BattleActivity2;
import com.android.rufan.listen.activity.BattleActivity3;
import com.android.rufan.listen.activity.FreedomBattleActivity;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.view.ImageSlideView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import stubserver.Server;

public class BattleTest extends WorkTestBase {

    /**
     * Every battle screen here reads its battle from the battle_id extra.
     */
    static Intent battle(Class<?> screen, int battleId) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("battle_id", battleId);
    }

    /**
     * A null user counts every vote on the battle; otherwise only that user's votes.
     */
    private int votes(int battleId, String userId) {
        int n = 0;
        for (JSONObject v : server.table("battleVotes")) {
            if (v.optInt("battleId") == battleId && (userId == null || v.optString("userId").equals(userId))) {
                n++;
            }
        }
        return n;
    }

    /** The bytes of the file a player plays. */
    private static byte[] played(MediaPlayer player) throws IOException {
        // The shadow's DataSource keeps the path in a private field named dataSource, read here by
        // reflection.
        String path = ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
        return Files.readAllBytes(new File(path).toPath());
    }

    private static byte[] media(String name) throws IOException {
        // The path is relative to the working directory the tests run in.
        return Files.readAllBytes(new File("stubs/server/media", name).toPath());
    }

    @Test
    public void voteForASideOnlyOnce() throws Exception {
        loginAs(KATO);
        BattleActivity3 screen = start(BattleActivity3.class, battle(BattleActivity3.class, 702));
        // The challenger's name appearing means the battle info has arrived.
        waitUntil(() -> text(screen, R.id.battle3_battle_name_text).equals("Ryo"));
        assertEquals("Lin", text(screen, R.id.battle3_accept_name_text));
        click(screen, R.id.battle3_hong_text);
        assertEquals("投票成功", waitForToast());
        assertEquals(1, votes(702, KATO));
        assertTrue(text(screen, R.id.battle3_hong_text).startsWith("支持红方("));

        // The reset makes waitForToast wait for a fresh toast instead of returning the previous
        // one at once.
        ShadowToast.reset();
        click(screen, R.id.battle3_lan_text);
        assertEquals("只能投一次", waitForToast());
        // The count staying at one shows the second side's vote was refused.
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
        // Play/pause before any listening has nothing to act on.
        click(screen, R.id.battle3_and_stop_bt);
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(screen, "isBattleDown")
                && ReflectionHelpers.<Boolean>getField(screen, "isAcceptDown"));
        // Another battle's tracks, downloaded meanwhile, are not the ones this page plays.
        BattleActivity3 other = start(BattleActivity3.class, battle(BattleActivity3.class, 703));
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(other, "isBattleDown")
                && ReflectionHelpers.<Boolean>getField(other, "isAcceptDown"));
        click(screen, R.id.battle3_battle_listen_bt);
        // mPlayer is read after each listen click, since each side's listening leaves its own
        // player there.
        MediaPlayer red = ReflectionHelpers.getField(screen, "mPlayer");
        assertTrue(red.isPlaying());
        assertArrayEquals(media("opus2.wav"), played(red));
        assertEquals("00:03", text(screen, R.id.battle3_total_text));
        // The lyrics list follows the chosen side: two lines for red here, one for blue below.
        assertEquals(2, ((ListView) screen.findViewById(R.id.battle3_lyrics_list)).getAdapter().getCount());

        click(screen, R.id.battle3_accept_listen_bt);
        MediaPlayer blue = ReflectionHelpers.getField(screen, "mPlayer");
        assertTrue(blue.isPlaying());
        assertTrue(screen.findViewById(R.id.battle3_accept_listen_bt).isSelected());
        assertEquals(1, ((ListView) screen.findViewById(R.id.battle3_lyrics_list)).getAdapter().getCount());
        assertArrayEquals(media("opus3.wav"), played(blue));

        // Leaving, with a progress tick already waiting, stops the ticks of both sides' listening.
        Thread.sleep(1100);
        // The sleep before leaves a tick queued; the sleep and idle after let it run against the
        // paused page without failing.
        page.pause().stop();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        // Back on the page: pause has nothing to pause until a side is listened to again, and the
        // reloaded page shows each picture once.
        String votes = text(screen, R.id.battle3_hong_text);
        // Another user's vote added on the server makes the reload visible as a changed red vote
        // label, and it is removed again once seen.
        JSONObject vote = Server.obj("battleId", 702, "userId", LIN, "opusId", 74, "time", "");
        server.table("battleVotes").add(vote);
        page.restart().resume();
        click(screen, R.id.battle3_and_stop_bt);
        waitUntil(() -> !text(screen, R.id.battle3_hong_text).equals(votes));
        server.table("battleVotes").remove(vote);
        click(screen, R.id.battle3_battle_listen_bt);
        // Three pictures after the reload means the reloaded page did not add its images a second
        // time.
        assertEquals(3, ((ImageSlideView) screen.findViewById(R.id.battle3_slider_view)).getImageTitleBeanList().size());
    }

    @Test
    public void aTrackThatCannotBePlayedLeavesNoPlayerBehind() throws Exception {
        loginAs(KATO);
        // The host's player checks each call against the player's state, as a device does.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Setting this path as a data source throws, as for a track that was never downloaded.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileUtils.getRootPath() + "/702_battle.wav"),
                new IOException("not downloaded yet"));
        ActivityController<BattleActivity3> page = Robolectric.buildActivity(BattleActivity3.class,
                battle(BattleActivity3.class, 702)).setup();
        BattleActivity3 screen = page.get();
        waitUntil(() -> text(screen, R.id.battle3_battle_name_text).equals("Ryo"));
        // The listen tap hits the exception, so the taps and the pause and stop that follow must
        // leave that player untouched.
        click(screen, R.id.battle3_battle_listen_bt);
        // Neither play/pause nor leaving the page acts on a player that never got its track.
        click(screen, R.id.battle3_and_stop_bt);
        page.pause().stop();

        // The same on a waiting battle whose track the network cannot reach.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.example/media/opus1.wav"),
                new IOException("unreachable"));
        ActivityController<BattleActivity1> waiting = Robolectric.buildActivity(BattleActivity1.class,
                battle(BattleActivity1.class, 701)).setup();
        // The waiting battle plays the challenger's track from the network, whose data source is
        // made to throw above.
        waitUntil(() -> text(waiting.get(), R.id.battle1_nickname_text).equals("Ryo"));
        click(waiting.get(), R.id.battle1_and_stop_bt);
        waiting.pause().stop();
    }

    @Test
    public void finishedBattleShowsItsResultAndTakesNoVotes() throws Exception {
        loginAs(KATO);
        // Another user's vote on the finished battle must show up in the blue count, which comes
        // from the server's total.
        server.table("battleVotes").add(Server.obj("battleId", 703, "userId", LIN, "opusId", 77, "time", ""));
        BattleActivity2 screen = start(BattleActivity2.class, battle(BattleActivity2.class, 703));
        waitUntil(() -> text(screen, R.id.battle3_accept_name_text).equals("Lin"));
        assertEquals("Street Flow", text(screen, R.id.battle3_name_text));
        assertEquals("支持蓝方(" + votes(703, null) + ")", text(screen, R.id.battle3_lan_text));
        click(screen, R.id.battle3_hong_text);
        assertEquals("投票已结束", waitForToast());
        // The refused tap recorded no vote for the user.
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
        // The waiting battle starts the challenger's track as soon as its data arrives.
        assertTrue(challenger.isPlaying());

        int before = coins(KATO);
        click(screen, R.id.battle1_accept_bt);
        // Tapping accept opens a pay popup showing the coins held and the price of 25.
        View pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(String.valueOf(before), text(pay, R.id.pop_battle_pay_have_text));
        assertEquals("25", text(pay, R.id.pop_battle_pay_count_text));
        assertTrue(pay.findViewById(R.id.pop_battle_pay_ok_bt).performClick());
        Intent next = waitForNext(screen);
        assertEquals(FreedomBattleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(701, next.getIntExtra("battle_id", -1));
        // The server took 25 coins and marked the battle with status 2 and the accepting user.
        assertEquals(before - 25, coins(KATO));
        JSONObject battle = server.find("battles", "id", 701);
        assertEquals(2, battle.optInt("status"));
        assertEquals(KATO, battle.optString("acceptUserId"));
        // The accompaniment's name is kept in the tmp_listen preferences and its file is
        // downloaded under the root before the answer screen opens.
        assertEquals("1", context().getSharedPreferences("tmp_listen", 0).getString("cur_file_name", ""));
        File accompaniment = new File(FileUtils.getRootPath(), "1.mp3");
        assertTrue(accompaniment.length() > 0);
        // The shadow extractor gets a mono 44100 Hz MPEG track at that path, so the answer screen
        // has audio to read when it starts.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(accompaniment.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[8192]);
        FreedomBattleActivity answer = start(FreedomBattleActivity.class, next);
        assertEquals("Night Run", text(answer, R.id.freedom_battle_title_text));
    }

    @Test
    public void waitingBattleKeepsADraggedThumbAndComesBackWhole() throws Exception {
        loginAs(KATO);
        // Left at once, while a slow network still holds the battle: its answer starts no player.
        Server.Api info = server.api("GET_BATTLE_INFO");
        CountDownLatch slow = new CountDownLatch(1);
        // The handler blocks on the latch, so the page is set up and destroyed while its request
        // is still waiting.
        server.on("GET_BATTLE_INFO", r -> {
            slow.await();
            return info.handle(r);
        });
        ActivityController<BattleActivity1> left;
        try {
            left = Robolectric.buildActivity(BattleActivity1.class, battle(BattleActivity1.class, 701)).setup();
            left.pause().stop().destroy();
        } finally {
            // The finally releases the request and restores the real handler even if setup fails.
            slow.countDown();
            server.on("GET_BATTLE_INFO", info);
        }
        waitUntil(() -> ReflectionHelpers.getField(left.get(), "battleSong") != null);
        // The answer did arrive (battleSong is set), yet it started no player on the page that was
        // already gone.
        assertNull(ReflectionHelpers.getField(left.get(), "mPlayer"));

        ActivityController<BattleActivity1> page = Robolectric.buildActivity(BattleActivity1.class,
                battle(BattleActivity1.class, 701)).setup();
        BattleActivity1 screen = page.get();
        waitUntil(() -> ReflectionHelpers.getField(screen, "mPlayer") != null);
        SeekBar bar = screen.findViewById(R.id.battle1_seekbar);
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        // While the thumb is held, a progress tick after 1.1 s must not move it from 2000.
        finger.onStartTrackingTouch(bar);
        bar.setProgress(2000);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, bar.getProgress());
        finger.onStopTrackingTouch(bar);

        // Leaving with a progress tick waiting, then coming back: each picture shows once.
        Thread.sleep(1100);
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // The page comes back after a tick was left waiting, and must show three pictures, not
        // repeat them.
        page.restart().resume();
        waitUntil(() -> ReflectionHelpers.getField(screen, "mPlayer") != null);
        assertEquals(3, ((ImageSlideView) screen.findViewById(R.id.battle1_slider_view)).getImageTitleBeanList().size());
    }

    @Test
    public void tapsOnABattleThatIsGoneDoNothing() throws Exception {
        loginAs(KATO);
        // A battle taken down (its work deleted): the server no longer knows it, so its page gets no data.
        BattleActivity1 waiting = start(BattleActivity1.class, battle(BattleActivity1.class, 799));
        click(waiting, R.id.battle1_head_img);
        click(waiting, R.id.battle1_focus_bt);
        click(waiting, R.id.battle1_and_stop_bt);
        SeekBar bar = waiting.findViewById(R.id.battle1_seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // None of these taps, nor dragging the bar, opened another screen.
        assertNull(shadowOf(waiting).getNextStartedActivity());

        BattleActivity3 voting = start(BattleActivity3.class, battle(BattleActivity3.class, 799));
        click(voting, R.id.battle3_battle_listen_bt);
        click(voting, R.id.battle3_accept_listen_bt);
        // Neither listen tap created a player on the voting page.
        assertNull(ReflectionHelpers.getField(voting, "mPlayer"));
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
        // No toast or screen is awaited here, so a short sleep and idle give any answer time to
        // arrive.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(before, coins(NORA));
        // The battle's status stays 1, with no coins taken and no screen opened.
        assertEquals(1, server.find("battles", "id", 704).optInt("status"));
    }
}
