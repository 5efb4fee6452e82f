/*
 * Shows one battle between two users' recordings: it fetches the battle detail from the server,
 * downloads both sides' audio to local files, and lets the user play either side, follow its
 * lyrics and images, and vote for one side. getBattle3 runs on every resume and posts the parsed
 * data to the handler. The handler fills the views, stores paths and lyrics in battleSong and
 * starts both downloads. The listen buttons open the saved files by the same battleId-based names
 * the downloads write, create a MediaPlayer and start a Timer whose task posts progress ticks back
 * to the handler. Voting posts to the server and, on success, the handler raises the shown count
 * by one; onStop cancels the timer and releases the player.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.LyricsAdapter;
import com.android.rufan.listen.bean.BattleSong;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.StringUtil;
import com.android.rufan.listen.view.ImageSlideView;
import com.android.rufan.listen.view.MyListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Battle的详情
 */
@ContentView(R.layout.activity_battle3)
public class BattleActivity3 extends BaseActivity {

    @ViewInject(R.id.battle3_seekbar)
    private SeekBar battle3_seekbar;
    @ViewInject(R.id.battle3_slider_view)
    private ImageSlideView battle3_slider_view;
    @ViewInject(R.id.battle3_name_text)
    private TextView battle3_name_text;
    @ViewInject(R.id.battle3_total_text)
    private TextView battle3_total_text;
    @ViewInject(R.id.battle3_current_text)
    private TextView battle3_current_text;
    @ViewInject(R.id.battle3_and_stop_bt)
    private ImageView battle3_and_stop_bt;  //播放/暂停 按钮

    @ViewInject(R.id.battle3_lyrics_list)
    private MyListView battle3_lyrics_list;

    @ViewInject(R.id.battle3_battle_head_img)
    private ImageView battle3_battle_head_img;      //battle用户头像
    @ViewInject(R.id.battle3_battle_name_text)
    private TextView battle3_battle_name_text;      //battle用户名称
    @ViewInject(R.id.battle3_battle_feel_text)
    private TextView battle3_battle_feel_text;      //battle用户感言
    @ViewInject(R.id.battle3_battle_listen_bt)
    private TextView battle3_battle_listen_bt;      //battle试听按钮

    @ViewInject(R.id.battle3_accept_head_img)
    private ImageView battle3_accept_head_img;      //accept用户头像
    @ViewInject(R.id.battle3_accept_name_text)
    private TextView battle3_accept_name_text;      //accept用户名称
    @ViewInject(R.id.battle3_accept_feel_text)
    private TextView battle3_accept_feel_text;      //accept用户感言
    @ViewInject(R.id.battle3_accept_listen_bt)
    private TextView battle3_accept_listen_bt;      //accept试听按钮

    @ViewInject(R.id.battle3_hong_text)
    private TextView battle3_hong_text;     //支持红方
    @ViewInject(R.id.battle3_lan_text)
    private TextView battle3_lan_text;      //支持蓝方

    /**
     * Created by the first detail message and reused afterwards. The listen buttons return early
     * while it is still null, so nothing plays before the detail arrives.
     */
    private BattleSong battleSong;

    /**
     * The single player shared by both listen buttons. It is null before the first listen click,
     * after a failed prepare and after onStop, and both play/pause and the progress tick check for
     * that.
     */
    private MediaPlayer mPlayer;
    /**
     * Fires MyTask every second on its own thread. A cancelled Timer cannot be scheduled again, so
     * each listen click builds a new one.
     */
    private Timer mTimer;

    private LyricsAdapter lyricsAdapter;

    /**
     * Read from the launching intent's battle_id extra and left at -1 when the extra is absent. It
     * is sent with every request and forms part of both local audio file names.
     */
    private int battleId = -1;
    /**
     * Opus ids of the two sides, filled from the detail response and sent as opusId by voteBattle.
     * They stay -1 until the detail has arrived.
     */
    private int battleOpusId = -1;
    private int acceptOpusId = -1;
    /**
     * Vote counts as last returned by the server. The vote-success message shows count plus one
     * without storing it, so the next detail refresh replaces the display with the server's
     * figures.
     */
    private int hongCount = 0;
    private int lanCount = 0;
    /**
     * Replaced by a list split from the lyric text on each listen click; the empty lists made in
     * onCreate are only starting values.
     */
    private List<String> battleLyricsList;
    private List<String> acceptLyricsList;

    /**
     * Slider image URLs for each side, cleared and refilled on every detail message and read when
     * a listen button is pressed.
     */
    private List<String> battleImageUrls;
    private List<String> acceptImageUrls;

    /**
     * Circular avatar options with the same placeholder for loading and failure. It is built in
     * onCreate, before any detail message can use it.
     */
    private ImageOptions imageOptions;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * thread that built the activity; the network callback and the Timer thread hand their view
     * work to it. what 0 carries the detail JSON, 1 is a progress tick from MyTask, and 2 reports
     * a successful vote.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    // A missing key makes getString or getInt throw, which skips every assignment
                    // after that point in this block. Values already set earlier in the block stay
                    // as they are.
                    JSONObject data = (JSONObject) msg.obj;
                    battle3_name_text.setText(data.getString("musicName"));
                    // Avatar paths from the server are relative, so each is joined to the fixed
                    // host prefix before it is bound with the circular options.
                    x.image().bind(battle3_battle_head_img, "http://web.songbattle.example" + data.getString("battleUserLogoPath"), imageOptions);
                    x.image().bind(battle3_accept_head_img, "http://web.songbattle.example" + data.getString("acceptUserLogoPath"), imageOptions);
                    battleOpusId = data.getInt("battleOpusId");
                    acceptOpusId = data.getInt("acceptOpusId");
                    battle3_battle_name_text.setText(data.getString("battleUserNickname"));
                    battle3_accept_name_text.setText(data.getString("acceptUserNickname"));
                    battle3_battle_feel_text.setText(data.getString("battleDescription"));
                    battle3_accept_feel_text.setText(data.getString("acceptDescription"));

                    // battleSong holds both sides' paths and lyrics for the listen buttons. It is
                    // created once and reused on later refreshes.
                    if (battleSong == null) {
                        battleSong = new BattleSong();
                    }
                    battleSong.setBattleFilePath("http://web.songbattle.example" + data.getString("battleFilePath"));
                    String battleCoverPath = "http://web.songbattle.example" + data.getString("battleCoverPath");
                    String battleSlidePath1 = "http://web.songbattle.example" + data.getString("battleSlidePath1");
                    String battleSlidePath2 = "http://web.songbattle.example" + data.getString("battleSlidePath2");
                    // Clearing first keeps the list from growing on repeated onResume refreshes.
                    // The order is cover, then the two slides, which is the order the slider later
                    // receives them.
                    battleImageUrls.clear();
                    if (!TextUtils.isEmpty(battleCoverPath)) {
                        battleImageUrls.add(battleCoverPath);
                    }
                    if (!TextUtils.isEmpty(battleSlidePath1)) {
                        battleImageUrls.add(battleSlidePath1);
                    }
                    if (!TextUtils.isEmpty(battleSlidePath2)) {
                        battleImageUrls.add(battleSlidePath2);
                    }
                    // Starts the download as soon as the path is known, so the file may already be
                    // saved when the user presses listen. Each refresh downloads again to the same
                    // path.
                    downLoadBattleWav("http://web.songbattle.example" + data.getString("battleFilePath"));

                    battleSong.setAcceptFilePath("http://web.songbattle.example" + data.getString("acceptFilePath"));
                    String acceptCoverPath = "http://web.songbattle.example" + data.getString("acceptCoverPath");
                    String acceptSlidePath1 = "http://web.songbattle.example" + data.getString("acceptSlidePath1");
                    String acceptSlidePath2 = "http://web.songbattle.example" + data.getString("acceptSlidePath2");
                    acceptImageUrls.clear();
                    if (!TextUtils.isEmpty(acceptCoverPath)) {
                        acceptImageUrls.add(acceptCoverPath);
                    }
                    if (!TextUtils.isEmpty(acceptSlidePath1)) {
                        acceptImageUrls.add(acceptSlidePath1);
                    }
                    if (!TextUtils.isEmpty(acceptSlidePath2)) {
                        acceptImageUrls.add(acceptSlidePath2);
                    }
                    downLoadAcceptWav("http://web.songbattle.example" + data.getString("acceptFilePath"));

                    // Lyrics are kept as raw text here and only split into lines when a listen
                    // button is pressed.
                    String battleLyric = data.getString("battleLyric");
                    String acceptLyric = data.getString("acceptLyric");
                    battleSong.setBattleLyric(battleLyric);
                    battleSong.setAcceptLyric(acceptLyric);
                    //-----投票部分---------
                    hongCount = data.getInt("battleVoteCount");
                    lanCount = data.getInt("acceptVoteCount");
                    battle3_hong_text.setText("支持红方(" + hongCount + ")");
                    battle3_lan_text.setText("支持蓝方(" + lanCount + ")");
                    // voteFlg 0 means the user has not voted yet. Any other value makes both vote
                    // buttons show the only-once toast until a later refresh says otherwise.
                    if (data.getInt("voteFlg") == 0) {
                        isVote = false;
                    } else {
                        isVote = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1 && mPlayer != null) {
                // A tick queued before onStop released the player is dropped.
                battle3_seekbar.setProgress(mPlayer.getCurrentPosition());
                // The position is in milliseconds, the same unit the listen handlers pass to
                // setMax, so the bar fills in step with the track.
                battle3_current_text.setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
            } else if (msg.what == 2) {
                // isVoteBattle records which button sent the vote. The label adds one to the
                // stored count, e.g. hongCount 5 shows 支持红方(6), while the field itself stays 5.
                if (isVoteBattle) {
                    battle3_hong_text.setText("支持红方(" + (hongCount + 1) + ")");
                } else {
                    battle3_lan_text.setText("支持蓝方(" + (lanCount + 1) + ")");
                }
            }
        }
    };

    /**
     * Set by a vote button just before the request, so the success message knows which side's
     * label to raise.
     */
    private boolean isVoteBattle = false;
    /**
     * Loaded from the server's voteFlg on each detail message and checked by both vote buttons.
     */
    private boolean isVote = false;
    /**
     * Whether the shared player is currently playing, read and flipped by the play/pause button.
     */
    private boolean isPlay = false;

    /**
     * Each flag is set only when the matching download succeeds. The listen buttons use them just
     * to decide whether to show the loading toast.
     */
    private boolean isBattleDown = false;
    private boolean isAcceptDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .setCircular(true).build();
        battleLyricsList = new ArrayList<String>();
        acceptLyricsList = new ArrayList<String>();

        battleImageUrls = new ArrayList<String>();
        acceptImageUrls = new ArrayList<String>();
        battleId = getIntent().getIntExtra("battle_id", -1);

        // Neither side starts highlighted; a listen click later marks one side selected and the
        // other not.
        battle3_battle_listen_bt.setSelected(false);
        battle3_accept_listen_bt.setSelected(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes counts and vote state after returning to the screen,
        // and it also repeats both audio downloads.
        getBattle3();
    }

    /**
     * 获取battle详情
     */
    private void getBattle3() {
        String url = ServicePort.GET_BATTLE_INFO;
        LogUtils.showLogD("get_battle_info url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        // The request names the user by the stored account value and asks for this battle with
        // battleStatus 3.
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("battleStatus", 3);
        params.addParameter("battleId", battleId);
        // The callback only parses; view updates go through the handler as message 0. A code other
        // than 0000 or a malformed body leaves the screen as it was, with a JSON error only
        // printed.
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取battle详情返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                Message msg = new Message();
                                msg.obj = data;
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * 返回
     */
    @Event(value = R.id.back_bt)
    private void backClick(View view) {
        finish();
    }

    /**
     * 给红方投票
     */
    @Event(R.id.battle3_hong_text)
    private void addHongClick(View view) {
        // isVote reflects the last detail response. When it is false, the chosen side is recorded
        // and the request sent.
        if (isVote) {
            LogUtils.showCenterToast(this, "只能投一次");
        } else {
            isVoteBattle = true;
            voteBattle(battleOpusId);
        }
    }

    /**
     * 给蓝方投票
     */
    @Event(R.id.battle3_lan_text)
    private void addLanClick(View view) {
        if (isVote) {
            LogUtils.showCenterToast(this, "只能投一次");
        } else {
            isVoteBattle = false;
            voteBattle(acceptOpusId);
        }
    }

    /**
     * battle试听
     */
    @Event(R.id.battle3_battle_listen_bt)
    private void listenClick1(View view) {
        // Only a notice. Once the detail has arrived the method still tries to play.
        if (!isBattleDown) {
            // isBattleDown is false until the download callback succeeds. The method carries on
            // anyway, and prepare below may then fail if the file is not there yet.
            LogUtils.showCenterToast(this, "正在加载中，请稍后");
        }
        // battleSong is null only before the first detail message, when there are no paths or
        // lyrics to use.
        if (battleSong == null) {
            return;
        }

        //设置图片
        if (battle3_slider_view.getImageTitleBeanList() != null && battle3_slider_view.getImageTitleBeanList().size() > 0) {
            // Removes the previous side's images so that only this side's list is added below.
            battle3_slider_view.getImageTitleBeanList().clear();
        }
        if (battleImageUrls.size() > 0) {
            for (int i = 0; i < battleImageUrls.size(); i++) {
                battle3_slider_view.addImageUrl(battleImageUrls.get(i));
            }
            // setDelay and commit are only called when at least one URL was added.
            battle3_slider_view.setDelay(2000);
            battle3_slider_view.commit();
        }

        //设置歌词
        if (!TextUtils.isEmpty(battleSong.getBattleLyric())) {
            // Each newline-separated line becomes one row, so a two-line lyric gives two rows. The
            // adapter is rebuilt with white text for this side.
            String[] lyricses = battleSong.getBattleLyric().split("\n");
            battleLyricsList = Arrays.asList(lyricses);
            lyricsAdapter = new LyricsAdapter(this, battleLyricsList, "#FFFFFF");
            battle3_lyrics_list.setAdapter(lyricsAdapter);
        }

        // Marks this side as selected and clears the other, so only one listen button shows as
        // active.
        battle3_battle_listen_bt.setSelected(true);
        battle3_accept_listen_bt.setSelected(false);
        // Stops the other side's progress timer and releases its player before creating a new
        // one, which stops its audio and frees its native resources.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();
        try {
            // Must match the save path used in downLoadBattleWav, `<root>/<battleId>_battle.wav`.
            mPlayer.setDataSource(FileUtils.getRootPath() + "/" + battleId + "_battle.wav");
            // prepare is synchronous on the local file, so the duration is known right after it.
            // The seekbar max uses the same milliseconds the tick reports later.
            mPlayer.prepare();
            battle3_total_text.setText(StringUtil.formatTime(mPlayer.getDuration()));
            battle3_seekbar.setMax(mPlayer.getDuration());
            // A fresh Timer is needed because the old one may have been cancelled. The first tick
            // runs at once, then one follows every second.
            mTimer = new Timer();
            MyTask task = new MyTask();
            mTimer.schedule(task, 0, 1000);
            mPlayer.start();
            isPlay = true;
        } catch (IOException e) {
            // A track that is missing or not fully downloaded leaves no unprepared player behind.
            e.printStackTrace();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * accept试听
     */
    @Event(R.id.battle3_accept_listen_bt)
    private void listenClick2(View view) {
        // Only a notice. Once the detail has arrived playback is still attempted.
        if (!isAcceptDown) {
            LogUtils.showCenterToast(this, "正在加载中，请稍后");
        }
        if (battleSong == null) {
            return;
        }

        //设置图片
        if (battle3_slider_view.getImageTitleBeanList() != null && battle3_slider_view.getImageTitleBeanList().size() > 0) {
            battle3_slider_view.getImageTitleBeanList().clear();
        }
        if (acceptImageUrls.size() > 0) {
            for (int i = 0; i < acceptImageUrls.size(); i++) {
                battle3_slider_view.addImageUrl(acceptImageUrls.get(i));
            }
            battle3_slider_view.setDelay(2000);
            battle3_slider_view.commit();
        }

        //设置歌词
        if (!TextUtils.isEmpty(battleSong.getAcceptLyric())) {
            String[] lyricses = battleSong.getAcceptLyric().split("\n");
            // Same steps as listenClick1, but with the accept side's lyrics, images and file, and
            // the selection marks reversed.
            acceptLyricsList = Arrays.asList(lyricses);
            lyricsAdapter = new LyricsAdapter(this, acceptLyricsList, "#FFFFFF");
            battle3_lyrics_list.setAdapter(lyricsAdapter);
        }

        battle3_accept_listen_bt.setSelected(true);
        battle3_battle_listen_bt.setSelected(false);
        // Stops the running timer and releases whichever player was running before starting the
        // accept track.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();
        try {
            // Must match the save path used in downLoadAcceptWav, `<root>/<battleId>_accept.wav`.
            mPlayer.setDataSource(FileUtils.getRootPath() + "/" + battleId + "_accept.wav");
            // If prepare succeeds, the duration, seekbar range and timer are set exactly as for
            // the battle side.
            mPlayer.prepare();
            battle3_total_text.setText(StringUtil.formatTime(mPlayer.getDuration()));
            battle3_seekbar.setMax(mPlayer.getDuration());
            mTimer = new Timer();
            MyTask task = new MyTask();
            mTimer.schedule(task, 0, 1000);
            mPlayer.start();
            isPlay = true;
        } catch (IOException e) {
            // A track that is missing or not fully downloaded leaves no unprepared player behind.
            e.printStackTrace();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Event(R.id.battle3_and_stop_bt)
    private void palyAndStopClick(View view) {
        // Does nothing until a listen button has made a player since the last onStop.
        if (mPlayer == null) {
            return;
        }
        // isPlay chooses the action: a playing track pauses and a paused one resumes where it
        // stopped. The timer keeps ticking in both states.
        if (isPlay) {
            battle3_and_stop_bt.setImageResource(R.mipmap.img_song_play_pause);
            mPlayer.pause();
            isPlay = false;
        } else {
            battle3_and_stop_bt.setImageResource(R.mipmap.img_song_play_start);
            mPlayer.start();
            isPlay = true;
        }
    }

    /**
     * Runs on the Timer thread and only posts message 1, leaving the view updates to the handler.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 下载battle音频
     */
    private void downLoadBattleWav(String url) {
        // The URL is the full file path, already joined to the host prefix by the detail message.
        RequestParams params = new RequestParams(url);
        // Saves as `<root>/<battleId>_battle.wav`, one file per battle. listenClick1 reads exactly
        // this path.
        params.setSaveFilePath(FileUtils.getRootPath() + "/" + battleId + "_battle.wav");
        XUtilHttp api = new XUtilHttp();
        // Only success is handled. On error or cancel, isBattleDown stays false and the listen
        // button keeps showing the loading notice.
        api.downLoadFile(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File result) {
                isBattleDown = true;
                LogUtils.showLogD("下载完成");
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 下载accept音频
     */
    private void downLoadAcceptWav(String url) {
        // Mirrors downLoadBattleWav for the accept side, setting isAcceptDown on success.
        RequestParams params = new RequestParams(url);
        // Saves as `<root>/<battleId>_accept.wav`. listenClick2 reads exactly this path.
        params.setSaveFilePath(FileUtils.getRootPath() + "/" + battleId + "_accept.wav");
        XUtilHttp api = new XUtilHttp();
        api.downLoadFile(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File result) {
                isAcceptDown = true;
                LogUtils.showLogD("下载完成");
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 投票
     */
    private void voteBattle(int opusId) {
        String url = ServicePort.VOTE_BATTLE;
        LogUtils.showLogD("vote_battle url === " + url);
        XUtilHttp api = new XUtilHttp();
        // Sends the chosen side's opus id, which is still -1 if the detail has not arrived yet.
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusId", opusId);
        params.addParameter("battleId", battleId);
        // On code 0000 with data, shows a toast and posts message 2 so the chosen label goes up by
        // one. Any other code shows the server's msg text instead.
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->投票返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                LogUtils.showCenterToast(BattleActivity3.this, "投票成功");
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            LogUtils.showCenterToast(BattleActivity3.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled before the player is released, so no new tick starts for a
        // released player. A tick already queued is dropped by the handler's null check.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Both fields end up null, so after returning to the screen a listen click is needed
        // before play/pause does anything again.
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

}
