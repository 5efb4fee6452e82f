/*
 * Shows one battle, fetched by the id in the starting intent, plays its recording, and lets the
 * user follow its singer or accept the battle. Network replies are turned into numbered messages
 * for the shared handler, which then updates the views and the player. Message 0 fills the screen
 * from the battle JSON and sends 1, which builds the player. Message 4 is the seek bar tick sent
 * once a second by the timer, 2 and 3 set the follow state, and 10, 6 and 5 carry the accept
 * chain. onResume starts the fetch every time and onStop releases the player, so coming back to
 * the screen fetches again and starts playback over from the beginning.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.LyricsAdapter;
import com.android.rufan.listen.bean.BattleSong;
import com.android.rufan.listen.bean.Singer;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.StringUtil;
import com.android.rufan.listen.view.ImageSlideView;
import com.android.rufan.listen.view.MyListView;
import com.android.rufan.listen.view.PopBattlePay;
import com.githang.statusbar.StatusBarCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_battle1)
public class BattleActivity1 extends BaseActivity {

    @ViewInject(R.id.battle1_fans_count_text)
    private TextView battle1_fans_count_text;
    @ViewInject(R.id.battle1_nickname_text)
    private TextView battle1_nickname_text;
    @ViewInject(R.id.battle1_seekbar)
    private SeekBar battle1_seekbar;
    @ViewInject(R.id.battle1_head_img)
    private ImageView battle1_head_img;
    @ViewInject(R.id.battle1_lyrics_list)
    private MyListView battle1_lyrics_list;
    @ViewInject(R.id.battle1_focus_bt)
    private ImageView battle1_focus_bt;
    @ViewInject(R.id.battle1_current_text)
    private TextView battle1_current_text;
    @ViewInject(R.id.battle1_total_text)
    private TextView battle1_total_text;
    @ViewInject(R.id.battle1_slider_view)
    private ImageSlideView battle1_slider_view;
    @ViewInject(R.id.battle1_and_stop_bt)
    private ImageView battle1_and_stop_bt;
    @ViewInject(R.id.battle1_name_text)
    private TextView battle1_name_text;
    @ViewInject(R.id.battle1_des_text)
    private TextView battle1_des_text;

    /**
     * Built once in onCreate and used only to bind the round head image in message 0, with the
     * same placeholder for loading and for failure.
     */
    private ImageOptions imageOptions;
    private MediaPlayer mPlayer;
    private Timer mTimer;
    private boolean isPlay = true;
    /**
     * True from the start to the end of a seek bar drag.
     */
    private boolean isChanging = false;
    /**
     * Stays -1 when the intent has no "battle_id" extra, and is sent as it stands to the server in
     * getBattle1 and acceptBattle and passed on to the next screen by message 5.
     */
    private int battleId = -1;
    private PopBattlePay popBattlePay;
    /**
     * Written by message 0 just before it queues message 1, which reads it.
     */
    private String fileUrl = "";
    /**
     * Null until message 0 parses a reply, so the head and focus click handlers return early
     * before then.
     */
    private BattleSong battleSong;
    /**
     * Kept in step with the follow icon. addFocusClick reads it to choose between delIdol and
     * addIdol.
     */
    private boolean isFocus = false;

    /**
     * Holds the cover and the two slide paths in that order, and is rebuilt on each message 0.
     */
    private List<String> imageUrls;

    /**
     * Replaced on each message 0 that has lyrics by a fixed-size Arrays.asList view over the split
     * lines.
     */
    private List<String> lyricsList;

    private LyricsAdapter lyricsAdapter;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1 && !getSupportFragmentManager().isDestroyed()){
                // getBattle1 runs on every onResume, so message 1 can arrive again. Any earlier
                // timer is stopped and any earlier player released before a new one is created for
                // fileUrl. An answer that comes after onDestroy starts no player.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                mPlayer = new MediaPlayer();
                try {
                    // prepare() returns only once the source is ready, so getDuration below is
                    // already the length in milliseconds. Using it as the seek bar max makes
                    // progress and getCurrentPosition share one unit, so a 180000 ms track gives a
                    // max of 180000.
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepare();
                    battle1_total_text.setText(StringUtil.formatTime(mPlayer.getDuration()));
                    battle1_seekbar.setMax(mPlayer.getDuration());
                    mTimer = new Timer();
                    MyTask task = new MyTask();
                    // The first tick runs at once and then one runs every 1000 ms. MyTask only
                    // queues message 4, so the views are changed from the handler and not from the
                    // timer thread.
                    mTimer.schedule(task, 0, 1000);
                    mPlayer.start();
                    isPlay = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // When the source fails, no timer is made and the player is left null, so
                    // ticks and the play button do nothing until a later message 1 succeeds.
                    mPlayer.release();
                    mPlayer = null;
                }
            } else if(msg.what == 2){
                battle1_focus_bt.setImageResource(R.mipmap.img_singer_focus_al2);
                isFocus = true;
            } else if(msg.what == 3){
                battle1_focus_bt.setImageResource(R.mipmap.img_singer_focus);
                isFocus = false;
            } else if(msg.what == 4 && mPlayer != null && !isChanging){
                // A tick queued before onStop released the player is dropped, and the thumb is
                // left to the user while the seek bar is dragged.
                battle1_seekbar.setProgress(mPlayer.getCurrentPosition());
                battle1_current_text.setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
            } else if(msg.what == 0){
                // msg.obj is the "data" object from getBattle1. Each getInt or getString below
                // throws JSONException on a missing key, and the catch then skips every later
                // step, message 1 included, so a partial reply leaves the screen half filled with
                // no playback.
                JSONObject data = (JSONObject) msg.obj;
                battleSong = new BattleSong();
                Singer battleSinger = new Singer();
                try {
                    battleSong.setId(data.getInt("id"));
                    String battleLyric = data.getString("battleLyric");
                    // An empty lyric is stored as "", which later makes the lyric list keep its
                    // earlier adapter.
                    if(!TextUtils.isEmpty(battleLyric)){
                        battleSong.setBattleLyric(data.getString("battleLyric"));
                    } else {
                        battleSong.setBattleLyric("");
                    }

                    battleSong.setBattleDescription(data.getString("battleDescription"));
                    // The server sends relative paths. Every image and file path here gets the
                    // same media host prefix.
                    battleSinger.setImgUrl("http://media.example" + data.getString("battleUserLogoPath"));
                    battleSinger.setName(data.getString("battleUserNickname"));
                    battleSinger.setUserId(data.getString("battleUserId"));
                    // Only the exact string "0" means not followed. Any other value, such as "1",
                    // counts as followed.
                    if(data.getString("battleIdolFlg").equals("0")){
                        battleSinger.setFocus(false);
                    } else {
                        battleSinger.setFocus(true);
                    }
                    battleSong.setMusicId(data.getInt("musicId"));
                    battleSong.setMusicName(data.getString("musicName"));

                    battleSong.setBattleFansCount(data.getString("battleFansCount"));
                    battleSong.setBattleSingle(battleSinger);
                    battleSong.setBattleCover("http://media.example" + data.getString("battleCoverPath"));
                    battleSong.setBattleSlidePath1("http://media.example" + data.getString("battleSlidePath1"));
                    battleSong.setBattleSlidePath2("http://media.example" + data.getString("battleSlidePath2"));
                    battleSong.setBattleFilePath("http://media.example" + data.getString("battleFilePath"));
                    // Kept in the field for the accept chain: battlePay and acceptBattle send it,
                    // and message 5 picks the next screen from it.
                    opusType = data.getInt("opusType");
                    x.image().bind(battle1_head_img, battleSong.getBattleSingle().getImgUrl(), imageOptions);
                    battle1_fans_count_text.setText(battleSong.getBattleFansCount() + " 粉丝");
                    battle1_name_text.setText(battleSong.getMusicName());
                    battle1_nickname_text.setText(battleSong.getBattleSingle().getName());

                    // Cleared first because message 0 runs again on each resume. Without the clear
                    // a second visit would hold six URLs instead of three.
                    imageUrls.clear();
                    imageUrls.add(battleSong.getBattleCover());
                    imageUrls.add(battleSong.getBattleSlidePath1());
                    imageUrls.add(battleSong.getBattleSlidePath2());
                    // The server flag replaces whatever state an earlier message 2 or 3 set on
                    // this screen.
                    isFocus = battleSong.getBattleSingle().isFocus();
                    if(isFocus){
                        battle1_focus_bt.setImageResource(R.mipmap.img_singer_focus_al2);
                        isFocus = true;
                    } else {
                        battle1_focus_bt.setImageResource(R.mipmap.img_singer_focus);
                        isFocus = false;
                    }

                    if(imageUrls.size() > 0) {
                        // The slider keeps its own list, cleared for the same reason as imageUrls
                        // before the three URLs are added again.
                        battle1_slider_view.getImageTitleBeanList().clear();
                        for (int i = 0; i < imageUrls.size(); i++) {
                            battle1_slider_view.addImageUrl(imageUrls.get(i));
                        }
                        battle1_slider_view.setDelay(2000);
                        battle1_slider_view.commit();
                    }

                    if(!TextUtils.isEmpty(battleSong.getBattleLyric())){
                        // String.split drops trailing empty strings, so "line1\nline2\n" gives two
                        // rows, while "a\n\nb" keeps a blank middle row.
                        String[] lyricses = battleSong.getBattleLyric().split("\n");
                        lyricsList = Arrays.asList(lyricses);
                        lyricsAdapter = new LyricsAdapter(BattleActivity1.this, lyricsList, "#FFFFFF");
                        battle1_lyrics_list.setAdapter(lyricsAdapter);
                    }

                    battle1_des_text.setText(battleSong.getBattleDescription());

                    // sendEmptyMessage only queues message 1, so the player is built after this
                    // message returns and sees the fileUrl set here.
                    fileUrl = battleSong.getBattleFilePath();
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(msg.what == 5){
                // Each opusType of 3 or 4 opens its own screen with the same battleId. Any other
                // value, including the default 0, opens nothing.
                if(opusType == 3){
                    startActivity(new Intent(BattleActivity1.this, FreedomBattleActivity.class).putExtra("battle_id", battleId));
                } else if(opusType == 4){
                    startActivity(new Intent(BattleActivity1.this, FreeStyleBattleActivity.class).putExtra("battle_id", battleId));
                }

            } else if(msg.what == 6){
                acceptBattle();
            } else if(msg.what == 10){
                getMusic();
            }
        }
    };

    /**
     * Stays 0 until message 0 sets it. An accept tapped before the battle has loaded sends 0
     * through the whole chain.
     */
    int opusType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(BattleActivity1.this, ContextCompat.getColor(BattleActivity1.this, R.color.color_340851));

        // The gold balance is fetched once per creation, while the battle is fetched on every
        // resume.
        getSysGift();

        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .setCircular(true)
                .build();

        lyricsList = new ArrayList<>();
        imageUrls = new ArrayList<>();

        // Read before onResume, so getBattle1 always sends the id given by the intent.
        battleId = getIntent().getIntExtra("battle_id", -1);

        battle1_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // From here until onStopTrackingTouch, message 4 leaves the thumb where the user
                // drags it.
                isChanging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The player seeks only when the drag ends, not on every progress change, and only
                // once there is a player.
                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress());
                }
                isChanging = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onStop, which releases the player. Each return to the screen refetches the
        // battle and rebuilds playback through messages 0 and 1.
        getBattle1();
    }

    /**
     * 0 until getSysGift gets a "0000" reply. acceptClick hands the popup whatever value is here
     * at the moment of the tap, and nothing in this activity refreshes it after a payment.
     */
    private int userGoldCoin = 0;

    private void getSysGift() {
        String url = ServicePort.GET_ALL_SYS_GIFT;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取系统礼物返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responce);
                        // Only a "0000" code updates the balance. Other codes, bad JSON or a
                        // failed request leave it unchanged without telling the user.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            userGoldCoin = dataJson.getInt("userGoldCoin");
                        }
                    } catch (JSONException ignored) {
                    }
                }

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

    private void getBattle1() {
        String url = ServicePort.GET_BATTLE_INFO;
        LogUtils.showLogD("get_battle_info url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        // Every request sends 1 here, whatever battle is asked for.
        params.addParameter("battleStatus", 1);
        params.addParameter("battleId", battleId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取battle详情返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                Message msg = new Message();
                                msg.obj = data;
                                msg.what = 0;
                                // The parsed data goes to the handler as message 0, so all screen
                                // updates for the battle happen there.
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
     * 点击事件
     */
    @Event(type = View.OnClickListener.class, value = {R.id.battle1_back})
    private void backClick(View view){
        // Leaving goes through onStop and onDestroy, which stop the timer and release the player.
        finish();
    }

    @Event(value = {R.id.battle1_head_img})
    private void headClick(View view){
        if (battleSong == null) {
            return;
        }
        // Passes the singer's id, head image URL and name as filled by message 0.
        startActivity(new Intent(BattleActivity1.this, SingerInfoActivity.class)
                .putExtra("singer_userid", battleSong.getBattleSingle().getUserId())
                .putExtra("singer_headerurl", battleSong.getBattleSingle().getImgUrl())
                .putExtra("singer_name", battleSong.getBattleSingle().getName()));
    }

    @Event(value = {R.id.battle1_accept_bt})
    private void acceptClick(View view){
        // A new popup is made on every tap, with the balance known at that moment.
        popBattlePay = new PopBattlePay(BattleActivity1.this, userGoldCoin, 25);

        popBattlePay.setOnPopupPayClickListener(new PopBattlePay.OnPopupPayClickListener() {
            @Override
            public void onPopupPayClick() {

                // Passes the field opusType as it stands when the pay button is tapped, which is
                // the value message 0 last set.
                battlePay(opusType);
            }

            @Override
            public void finishClick() {
                // The popup is dismissed here only. The pay path starts the network chain without
                // dismissing it in this code.
                popBattlePay.dismiss();
            }
        });
        popBattlePay.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Event(value = {R.id.battle1_and_stop_bt})
    private void palyAndStopClick(View view){
        // isPlay starts as true because message 1 starts playback. The icon and isPlay flip
        // together on each tap. Until message 1 has a player there is nothing to play or pause.
        if (mPlayer == null) {
            return;
        }
        if(isPlay){
            battle1_and_stop_bt.setImageResource(R.mipmap.img_song_play_pause);
            mPlayer.pause();
            isPlay = false;
        } else {
            battle1_and_stop_bt.setImageResource(R.mipmap.img_song_play_start);
            mPlayer.start();
            isPlay = true;
        }
    }

    @Event(value = {R.id.battle1_focus_bt})
    private void addFocusClick(View view){
        if (battleSong == null) {
            return;
        }
        // The icon does not change on tap. It flips only when a "0000" reply arrives as message 2
        // or 3, which also sets isFocus.
        if(isFocus){
            delIdol();
        } else {
            addIdol();
        }
    }

    private void getMusic(){
        String url = ServicePort.GET_MUSIC_INFO;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        // Runs only through message 10 after a successful payment. By then battleSong comes from
        // the battle shown.
        params.addParameter("musicId", battleSong.getMusicId());
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取背景音乐信息返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                // Stores the music's id, full path, name and length under fixed
                                // keys in the "tmp_listen" preferences. commit() writes them
                                // before the download below starts.
                                SharedPreferences preferences = getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("cur_file_name", data.getString("musicId"));
                                editor.putString("cur_file_path", "http://media.example" + data.getString("filePath"));
                                editor.putString("cur_music_name", data.getString("musicName"));
                                editor.putInt("cur_total_time", data.getInt("fileTimeLength"));
                                editor.commit();

                                // The handler and the number 6 are handed to the download, so
                                // acceptBattle runs from message 6.
                                new XUtilHttp().downLoadMusic(BattleActivity1.this, data.getString("musicId"), "http://media.example" + data.getString("filePath"), 6, handler);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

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

    private void acceptBattle(){
        String url = ServicePort.ACCEPT_BATTLE;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("battleId", battleId);
        // Sends the field value, the same one battlePay sent earlier in the chain.
        params.addParameter("opusType", opusType);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->接受Battle返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            // On success, message 5 opens the screen chosen by opusType.
                            handler.sendEmptyMessage(5);
                        }
                    } catch (JSONException ignored) { }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogD("ACCEPT_BATTLE === " + ex.getMessage());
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
     * 关注
     */
    private void addIdol() {
        String url = ServicePort.ADD_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("idolUserId", battleSong.getBattleSingle().getUserId());
        // When the singer's user id equals the signed-in account, a toast is shown and no request
        // is sent.
        if (DatasUtil.getUserInfo(this, "account").equals(battleSong.getBattleSingle().getUserId())) {
            LogUtils.showCenterToast(BattleActivity1.this, "不能关注自己");
        } else {
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->添加关注返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responce);
                            if (jsonObject.getString("code").equals("0000")) {
                                // Message 2 sets the followed icon and isFocus, so the next tap
                                // unfollows.
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException ignored) { }
                    }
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
    }

    /**
     * 取消关注
     */
    private void delIdol() {
        String url = ServicePort.DELETE_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("idolUserId", battleSong.getBattleSingle().getUserId());
        // Unfollowing applies the same own-account check as addIdol and shows the same toast.
        if (DatasUtil.getUserInfo(this, "account").equals(battleSong.getBattleSingle().getUserId())) {
            LogUtils.showCenterToast(BattleActivity1.this, "不能关注自己");
        } else {
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->取消关注返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responce);
                            if (jsonObject.getString("code").equals("0000")) {
                                // Message 3 sets the not-followed icon and clears isFocus, so the
                                // next tap follows again.
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException ignored) { }
                    }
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
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both fields are nulled so that message 4, the play button and the seek bar listener all
        // see no player until the next message 1.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * First step of the accept chain. A "0000" reply sends 10 (getMusic), which stores the music,
     * fetches its file and sends 6 (acceptBattle), which on success sends 5 to open the screen for
     * opusType. A failure at any step stops the chain without any message to the user.
     */
    private void battlePay(int opusType) {
        // The parameter shadows the field. The caller passes the field, so both hold the same
        // value here.
        String url = ServicePort.DEDUCTION_USER_GOLDCOIN;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusType", opusType);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->battle支付返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            // Message 10 runs getMusic, which is the next step of the chain.
                            handler.sendEmptyMessage(10);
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
     * Runs on the Timer's own thread and only posts message 4, so the handler does the view work.
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    protected void onDestroy() {
        // purge() also drops the cancelled tasks from the timer's queue.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mPlayer != null) {
            // Runs only if onStop has not already released the player, since onStop nulls the
            // field.
            mPlayer.stop();
            mPlayer.release();
        }
        super.onDestroy();
    }
}
