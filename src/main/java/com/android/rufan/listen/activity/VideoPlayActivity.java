/*
 * Shows one published song work: its cover slides, lyrics, owner, play count, comments and gift
 * givers, and plays its audio. onCreate sends the detail request, and the reply reaches the
 * Handler as message 0. Message 0 fills the screen, requests the comments and starts the audio
 * download. A finished download posts message 4, which builds a MediaPlayer from the saved .wav
 * file and starts a one-second Timer that posts message 5 to move the seek bar. Every network
 * reply is reported back through a numbered Handler message, and each number has its own branch
 * that updates the views or the state flags.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.FansCommentsAdapter;
import com.android.rufan.listen.adapter.FansHorizontalAdapter;
import com.android.rufan.listen.adapter.LyricsAdapter;
import com.android.rufan.listen.bean.Fans;
import com.android.rufan.listen.bean.Gift;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.StringUtil;
import com.android.rufan.listen.view.GiftViewPopWindow;
import com.android.rufan.listen.view.ImageSlideView;
import com.android.rufan.listen.view.MyListView;
import com.android.rufan.listen.view.PopAddComment;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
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
 * The layout is injected through the ContentView annotation, each ViewInject field is bound to the
 * view with that id, and each Event method runs when the view with its id is clicked.
 */
@ContentView(R.layout.activity_video_play)
public class VideoPlayActivity extends BaseActivity {

    @ViewInject(R.id.video_play_slider_view)
    private ImageSlideView video_play_slider_view;
    @ViewInject(R.id.video_play_focus_bt)
    private ImageView video_play_focus_bt;
    @ViewInject(R.id.video_play_nickname_text)
    private TextView video_play_nickname_text;
    @ViewInject(R.id.video_play_name_text)
    private TextView video_play_name_text;
    @ViewInject(R.id.video_play_seekbar)
    private SeekBar video_play_seekbar;
    @ViewInject(R.id.video_play_total_text)
    private TextView video_play_total_text;
    @ViewInject(R.id.video_play_lyrics_list)
    private MyListView video_play_lyrics_list;
    @ViewInject(R.id.video_play_des_text)
    private TextView video_play_des_text;
    @ViewInject(R.id.video_play_creat_time_text)
    private TextView video_play_creat_time_text;
    @ViewInject(R.id.video_play_current_text)
    private TextView video_play_current_text;
    @ViewInject(R.id.video_play_fans_count_text)
    private TextView video_play_fans_count_text;
    @ViewInject(R.id.video_play_play_num_text)
    private TextView video_play_play_num_text;
    @ViewInject(R.id.video_play_fans_gift_text)
    private TextView video_play_fans_gift_text;
    @ViewInject(R.id.video_play_comment_text)
    private TextView video_play_comment_text;
    @ViewInject(R.id.video_play_fans_comment_list_view)
    private MyListView video_play_fans_comment_list_view;
    @ViewInject(R.id.video_play_fans_grid_view)
    private GridView video_play_fans_grid_view;
    @ViewInject(R.id.tmp_view)
    private View tmp_view;
    @ViewInject(R.id.video_play_fans_view)
    private RelativeLayout video_play_fans_view;
    @ViewInject(R.id.video_play_head_img)
    private ImageView video_play_head_img;
    @ViewInject(R.id.video_play_add_fav_bt)
    private ImageView video_play_add_fav_bt;
    @ViewInject(R.id.video_play_and_stop_bt)
    private ImageView video_play_and_stop_bt;

    @ViewInject(R.id.tmp_rel_30)
    private RelativeLayout tmp_rel_30;

    /**
     * Stays null until the downloaded file has been prepared (message 4), and again after onStop
     * releases it. Every user of it checks for null.
     */
    private MediaPlayer mPlayer;
    /**
     * Created in message 4 and cancelled in onStop and onDestroy; while it runs, its MyTask posts
     * message 5 once a second.
     */
    private Timer mTimer;
    /**
     * True while audio plays. It is set again whenever message 4 starts a player, and
     * palyAndStopClick flips it on each tap.
     */
    private boolean isPlay = true;
    private boolean isChanging = false;

    private ImageOptions imageOptions;
    private LyricsAdapter lyricsAdapter;
    private FansCommentsAdapter fansCommentsAdapter;
    private FansHorizontalAdapter fansHorizontalAdapter;

    private PopAddComment popAddComment;
    private GiftViewPopWindow giftViewPopWindow;

    private List<String> imageUrls;
    private List<String> lyricsList;
    private List<Fans> fansCommentList = new ArrayList<>();
    private List<Fans> fansList;
    private List<Gift> giftList;

    /**
     * Stays -1 when the intent carries no "song_id"; it is sent as "opusId" in every request about
     * this work.
     */
    private int songId = -1;
    private String songName = "";
    /**
     * Empty until message 0 finds a non-empty "filePath"; onRestart rebuilds the player only when
     * it is non-empty.
     */
    private String fileUrl = "";
    private boolean isFav = false;
    private boolean isFocus = false;
    private int commentCount = 0;
    /**
     * Names the local file "<root>/<musicId>.wav". downLoadWav saves to this path, message 4 plays
     * from it, and getMusic sends it to the server.
     */
    private String musicId = "";
    private String description = "";
    private String logoUrl = "";
    /**
     * The signed-in account, read in getOpusDetail; message 0 compares it with curUserId, the
     * owner of the work.
     */
    private String mineUserId = "";
    private String curUserId = "";

    /**
     * Sum of gift value taken from the detail reply; it is shown as text and is not changed when a
     * gift is sent here.
     */
    private int totalGiftPrice = 0;

    /**
     * Owner of the work, taken from the detail reply; it is the idol id for follow and unfollow,
     * and the extra passed to the profile screen.
     */
    private String userId = "";

    private String userName = "";

    /**
     * Reads the song id and name from the intent, builds circular image options for avatars, and
     * fires the detail request whose reply drives message 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));

        lyricsList = new ArrayList<>();
        imageUrls = new ArrayList<>();

        songId = getIntent().getIntExtra("song_id", -1);
        LogUtils.showLogD("-------2------------" + songId);
        songName = getIntent().getStringExtra("song_name");
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .setCircular(true)
                .build();

        getOpusDetail();
    }

    /**
     * Runs on every resume, so the adapters are rebuilt each time; the gift-giver list is replaced
     * by a new empty list and requested again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(songName)) {
            video_play_name_text.setText(songName);
        }

        // lyricsList is kept across resumes, so lines that message 0 added still show when the
        // adapter is created again.
        lyricsAdapter = new LyricsAdapter(this, lyricsList, "#FFFFFF");
        video_play_lyrics_list.setAdapter(lyricsAdapter);

        video_play_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isChanging = true;
            }

            // Progress is in milliseconds because message 4 sets the seek bar max to the duration;
            // on a 180000 ms track, releasing the bar at the middle seeks to 90000.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress());
                }
                isChanging = false;
            }
        });

        fansCommentsAdapter = new FansCommentsAdapter(this, fansCommentList);
        video_play_fans_comment_list_view.setAdapter(fansCommentsAdapter);
        // The tapped view's tag holds the row index; a vote on row 2 with count 5 shows 6, and an
        // unvote shows 4. Only the local list changes here.
        fansCommentsAdapter.setOnVoteCountListener(new FansCommentsAdapter.OnVoteCountListener() {
            @Override
            public void addCount(View v) {
                fansCommentList.get((int) v.getTag()).setCommentNum(fansCommentList.get((int) v.getTag()).getCommentNum() + 1);
                fansCommentsAdapter.notifyDataSetChanged();
            }

            @Override
            public void minusCount(View v) {
                fansCommentList.get((int) v.getTag()).setCommentNum(fansCommentList.get((int) v.getTag()).getCommentNum() - 1);
                fansCommentsAdapter.notifyDataSetChanged();
            }
        });
        // A fresh list each resume; getOpusGift fills it and then posts 21 or 20.
        fansList = new ArrayList<>();
        fansHorizontalAdapter = new FansHorizontalAdapter(this, fansList);
        video_play_fans_grid_view.setAdapter(fansHorizontalAdapter);

        //获取作品礼物信息
        getOpusGift();
    }

    /**
     * Runs on the thread that built the activity, so network and timer callbacks post numbered
     * messages here to touch views: 0 detail, 4 start player, 5 progress tick, 6/7 favorite
     * on/off, 8/9 follow on/off, 10 comments loaded, 11 background music ready, 12 gift list
     * ready, 13 gift sent, 20/21 givers hidden/shown, 100 comment count.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj holds the "data" object of the detail reply. Any missing key throws
            // JSONException, which skips every step after it.
            if (msg.what == 0) {
                try {
                    //获取作品评论数据
                    getCommentData();
                    // getCommentData runs before the reply is read, so its list reset and request
                    // go out even if a later key is missing.
                    JSONObject responce = (JSONObject) msg.obj;
                    curUserId = responce.getString("userId");
                    // Hides the follow button when the viewer owns the work.
                    if (mineUserId.equals(curUserId)) {
                        video_play_focus_bt.setVisibility(View.INVISIBLE);
                    }
                    userName = responce.getString("userNickname");
                    video_play_nickname_text.setText(userName);
                    // musicId must be set before downLoadWav below, because the download path and
                    // the player path in message 4 are both built from it.
                    musicId = responce.getString("musicId");
                    description = responce.getString("description");
                    video_play_fans_count_text.setText(responce.getInt("fansCount") + " 粉丝");
                    video_play_play_num_text.setText(responce.getInt("playNumber") + "");
                    video_play_creat_time_text.setText(responce.getString("createTimeStr"));
                    commentCount = responce.getInt("commentCount");
                    video_play_comment_text.setText(commentCount + "");
                    logoUrl = responce.getString("userLogoPath");
                    totalGiftPrice = responce.getInt("giftPrice");
                    video_play_fans_gift_text.setText(totalGiftPrice + "");
                    x.image().bind(video_play_head_img, "http://media.example" + logoUrl, imageOptions);

                    userId = responce.getString("userId");

                    // Only the string "0" means not favorited; any other value shows the filled
                    // icon and sets isFav.
                    if (responce.getString("favoriteFlg").equals("0")) {
                        video_play_add_fav_bt.setImageResource(R.mipmap.img_add_fav);
                        isFav = false;
                    } else {
                        video_play_add_fav_bt.setImageResource(R.mipmap.img_fav);
                        isFav = true;
                    }

                    // The same rule for following the owner: "0" means not followed, anything else
                    // means followed.
                    if (responce.getString("idolFlg").equals("0")) {
                        video_play_focus_bt.setImageResource(R.mipmap.img_singer_focus);
                        isFocus = false;
                    } else {
                        video_play_focus_bt.setImageResource(R.mipmap.img_singer_focus_al2);
                        isFocus = true;
                    }

                    if (!TextUtils.isEmpty(description)) {
                        video_play_des_text.setText(description);
                    }
                    String coverPath = responce.getString("coverPath");
                    String slidePath1 = responce.getString("slidePath1");
                    String slidePath2 = responce.getString("slidePath2");
                    // Each non-empty path adds one slide, in order cover, slide 1, slide 2; with
                    // an empty cover and both slides set, two images are added.
                    if (!TextUtils.isEmpty(coverPath)) {
                        imageUrls.add("http://media.example" + coverPath);
                    }
                    if (!TextUtils.isEmpty(slidePath1)) {
                        imageUrls.add("http://media.example" + slidePath1);
                    }
                    if (!TextUtils.isEmpty(slidePath2)) {
                        imageUrls.add("http://media.example" + slidePath2);
                    }
                    // The slider is committed only when at least one image was added, so a work
                    // with no pictures leaves it untouched.
                    if (imageUrls.size() > 0) {
                        for (int i = 0; i < imageUrls.size(); i++) {
                            video_play_slider_view.addImageUrl(imageUrls.get(i));
                        }
                        video_play_slider_view.setDelay(2000);
                        video_play_slider_view.commit();
                    }
                    String lyric = responce.getString("lyric");
                    if (!TextUtils.isEmpty(lyric)) {
                        // The lyric is split into one list row per "\n", added to the list the
                        // adapter shows.
                        String[] lyricses = lyric.split("\n");
                        lyricsList.addAll(Arrays.asList(lyricses));
                        lyricsAdapter.notifyDataSetChanged();
                    }
                    // With no "filePath", nothing is downloaded, fileUrl stays empty and the
                    // player is never built.
                    String filePath = responce.getString("filePath");
                    if (!TextUtils.isEmpty(filePath)) {
                        fileUrl = "http://media.example" + filePath;
                        //下载文件
                        downLoadWav(fileUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 4) {
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                mPlayer = new MediaPlayer();
                try {
                    // The same path downLoadWav saved to. prepare() runs on this thread and blocks
                    // until the file is ready.
                    mPlayer.setDataSource(FileUtils.getRootPath() + "/" + musicId + ".wav");
                    mPlayer.prepare();
                    video_play_total_text.setText(StringUtil.formatTime(mPlayer.getDuration()));
                    // Duration and position are in milliseconds, so the seek bar counts
                    // milliseconds too.
                    video_play_seekbar.setMax(mPlayer.getDuration());
                    mTimer = new Timer();
                    MyTask task = new MyTask();
                    // The first tick comes at once, then one every 1000 ms, each posting message
                    // 5.
                    mTimer.schedule(task, 0, 1000);
                    mPlayer.start();
                    isPlay = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                    }
                });
            } else if (msg.what == 5 && mPlayer != null) {
                // A tick queued before onStop released mPlayer is dropped.
                video_play_seekbar.setProgress(mPlayer.getCurrentPosition());
                video_play_current_text.setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
            } else if (msg.what == 6) {
                //添加收藏成功
                video_play_add_fav_bt.setImageResource(R.mipmap.img_fav);
                // Reached only after addOpus got code "0000", so the icon follows the server and
                // not the tap.
                isFav = true;
            } else if (msg.what == 7) {
                // Sent by delOpus on code "0000".
                video_play_add_fav_bt.setImageResource(R.mipmap.img_add_fav);
                isFav = false;
            } else if (msg.what == 8) {
                // Sent by addIdol on code "0000".
                video_play_focus_bt.setImageResource(R.mipmap.img_singer_focus_al2);
                isFocus = true;
            } else if (msg.what == 9) {
                // Sent by delIdol on code "0000".
                video_play_focus_bt.setImageResource(R.mipmap.img_singer_focus);
                isFocus = false;
            } else if (msg.what == 10) {
                // getCommentData has already appended the parsed rows to the adapter's list; this
                // only redraws.
                fansCommentsAdapter.notifyDataSetChanged();
            } else if (msg.what == 11) {
                // getMusic passes 11 and this handler to downLoadMusic; this branch opens the sing
                // screen and closes this one.
                startActivity(new Intent(VideoPlayActivity.this, SingleSingActivity.class));
                finish();
            } else if (msg.what == 12) {
                // A new gift popup is built from giftList each time the list arrives.
                giftViewPopWindow = new GiftViewPopWindow(VideoPlayActivity.this, giftList);
                giftViewPopWindow.showAtLocation(tmp_rel_30, Gravity.CENTER, 0, 0);
                // The balance is the coin count that getSysGift just read.
                giftViewPopWindow.setBalanceText("听说币余额 :" + userGoldCoin);
                giftViewPopWindow.setOnGiftPopupClickListener(new GiftViewPopWindow.OnGiftPopupClickListener() {
                    @Override
                    public void onGiveClick(Gift chooseGift) {
                        LogUtils.showLogD("chooseGift :" + chooseGift.getName());
                        LogUtils.showLogD("chooseGift num :" + giftViewPopWindow.getGiftNum());

                        //送礼物给主播
                        giveGift(chooseGift, giftViewPopWindow.getGiftNum());
                    }

                    @Override
                    public void onChongzhiClick() {

                        // The recharge screen receives the current coin count.
                        startActivity(new Intent(VideoPlayActivity.this, MyCoinsActivity.class)
                                .putExtra("goldCoin", userGoldCoin));
                    }
                });
            } else if (msg.what == 13) {
                // Shown after giveGift gets code "0000"; the popup is dismissed only if it was
                // created.
                LogUtils.showCenterToast(VideoPlayActivity.this, "赠送成功");
                if (giftViewPopWindow != null) {
                    giftViewPopWindow.dismiss();
                }
            } else if (msg.what == 20) {
                // No gift givers: both the giver row and its spacer view are hidden.
                tmp_view.setVisibility(View.GONE);
                video_play_fans_view.setVisibility(View.GONE);
            } else if (msg.what == 21) {
                // Gift givers were found: the row and spacer are shown and the grid redraws from
                // fansList.
                video_play_fans_view.setVisibility(View.VISIBLE);
                tmp_view.setVisibility(View.VISIBLE);
                fansHorizontalAdapter.notifyDataSetChanged();
            } else if (msg.what == 100) {
                // commentCount was set from the comment reply's "total" before this message was
                // posted.
                video_play_comment_text.setText(commentCount + "");
            }
        }
    };

    /**
     * Set from each gift-list reply and shown in the popup balance; it stays 0 until getSysGift
     * succeeds.
     */
    private int userGoldCoin = 0;

    /**
     * The gift list is created on first use and cleared later, so repeated taps do not stack
     * duplicate gifts before getSysGift refills it.
     */
    @Event(value = {R.id.video_play_all_gift_text})
    private void tab1Click(View v) {
        if (giftList == null) {
            giftList = new ArrayList<>();
        } else {
            giftList.clear();
        }
        getSysGift();
    }

    /**
     * Opens the comment popup; on confirm, addComment posts the text and reloads the comments.
     */
    @Event(value = {R.id.video_play_comment_view})
    private void tab2Click(View v) {
        popAddComment = new PopAddComment(VideoPlayActivity.this);
        popAddComment.showAtLocation(v, Gravity.CENTER, 0, 0);
        popAddComment.setOnGetCommentClickListener(new PopAddComment.setOnGetCommentClickListener() {
            @Override
            public void addOKClick(String comment) {
                addComment(comment);
            }
        });
    }

    /**
     * Opens the share panel for three platforms with a fixed text; umShareListener shows the
     * outcome.
     */
    @Event(value = {R.id.video_play_share_view})
    private void tab3Click(View v) {
        new ShareAction(this)
                .withText("http://media.example/spread")
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Requests the background music of this work; musicId is empty until message 0 has run.
     */
    @Event(value = {R.id.video_play_audition_view})
    private void tab4Click(View v) {
        getMusic();
    }

    /**
     * Chooses the request from isFav, which changes only in messages 6 and 7, so a tap made before
     * the reply arrives sends the same request again.
     */
    @Event(value = {R.id.video_play_add_fav_bt})
    private void addFavClick(View v) {
        if (isFav) {
            delOpus();
        } else {
            addOpus();
        }
    }

    /**
     * Same pattern for following the owner, driven by isFocus and messages 8 and 9.
     */
    @Event(value = {R.id.video_play_focus_bt})
    private void addFocusClick(View v) {
        if (isFocus) {
            delIdol();
        } else {
            addIdol();
        }
    }

    @Event(value = {R.id.video_play_back_view})
    private void backClick(View v) {
        finish();
    }

    /**
     * Opens the full gift-giver list for this work id.
     */
    @Event(value = {R.id.video_play_fans_all})
    private void allGiftClick(View v) {
        LogUtils.showLogD("----------1--------" + songId);
        startActivity(new Intent(this, FansGListActivity.class)
                .putExtra("song_id", songId));
    }

    /**
     * Opens the owner's profile using the userId from the detail reply.
     */
    @Event(value = {R.id.video_play_head_img})
    private void headClick(View v) {
        startActivity(new Intent(this, SingerInfoActivity.class)
                .putExtra("singer_userid", userId));
    }

    /**
     * Before message 4 has built a player this only shows a toast; afterwards each tap pauses or
     * resumes and swaps the button icon.
     */
    @Event(value = {R.id.video_play_and_stop_bt})
    private void palyAndStopClick(View v) {
        if (mPlayer == null) {
            LogUtils.showCenterToast(VideoPlayActivity.this, "正在加载播放器，请稍后");
            return;
        }
        if (isPlay) {
            video_play_and_stop_bt.setImageResource(R.mipmap.img_song_play_start);
            mPlayer.pause();
            isPlay = false;
        } else {
            video_play_and_stop_bt.setImageResource(R.mipmap.img_song_play_pause);
            mPlayer.start();
            isPlay = true;
        }
    }

    /**
     * 获取作品详情数据
     */
    private void getOpusDetail() {
        // The account is read into mineUserId before the request, so message 0 can compare it with
        // the owner.
        String url = ServicePort.SELECT_OPUS_BYID;
        LogUtils.showLogD("select_opus_byid url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        mineUserId = DatasUtil.getUserInfo(this, "account");
        params.addParameter("userId", mineUserId);
        params.addParameter("opusId", songId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->作品详情返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        // Only code "0000" goes on to message 0; any other code, an empty body or
                        // a network error leaves the screen unfilled.
                        if (code.equals("0000")) {
                            //成功
                            JSONObject data = jsonObject.getJSONObject("data");

                            if (!TextUtils.isEmpty(data.toString())) {
                                // The parsed "data" object is handed to the handler through
                                // msg.obj.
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
     * 下载文件
     */
    private void downLoadWav(String url) {
        // Downloads the work's audio to the .wav path built from musicId; only the success
        // callback acts.
        RequestParams params = new RequestParams(url);
        // This path must match the one message 4 opens, and both depend on musicId.
        params.setSaveFilePath(FileUtils.getRootPath() + "/" + musicId + ".wav");
        XUtilHttp api = new XUtilHttp();
        api.downLoadFile(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                LogUtils.showLogD("下载完成");
                // While the screen is stopped, onRestart plays the file instead.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    handler.sendEmptyMessage(4);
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

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }

    /**
     * Timer ticks run on the timer's own thread, so they only post message 5 and leave the view
     * updates to the handler.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * The timer is cancelled before the player is released, so no tick keeps running against a
     * released player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // onRestart builds the player again from the downloaded file.
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * A download that finished while the screen was stopped posted nothing, so the player is
     * rebuilt here instead.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another screen: the file is still on disk, so message 4 plays it again.
        if (mPlayer == null && !TextUtils.isEmpty(fileUrl)) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * The timer is cancelled and purged; the player is stopped and released if onStop has not
     * already cleared it.
     */
    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * 添加收藏
     */
    private void addOpus() {
        // Adds this work to the account's favorites; code "0000" posts 6, and other codes or parse
        // errors are silently dropped.
        String url = ServicePort.ADD_OPUS;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusId", songId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->添加收藏返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            //成功
                            handler.sendEmptyMessage(6);
                        }
                    } catch (JSONException e) {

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

    /**
     * 取消收藏
     */
    private void delOpus() {
        // Removes this work from the favorites; code "0000" posts 7.
        String url = ServicePort.DEL_OPUS;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusId", songId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->取消收藏返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            //成功
                            handler.sendEmptyMessage(7);
                        }
                    } catch (JSONException e) {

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

    /**
     * 添加关注
     */
    private void addIdol() {
        // Follows the work's owner. The parameters are built first, but nothing is posted when the
        // account equals the owner; a toast is shown instead.
        String url = ServicePort.ADD_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("idolUserId", userId);
        // Guards against following oneself; message 0 also hides the button in that case.
        if (DatasUtil.getUserInfo(this, "account").equals(userId)) {
            LogUtils.showCenterToast(this, "不能关注自己");
        } else {
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->添加关注返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            String code = jsonObject.getString("code");
                            if (code.equals("0000")) {
                                //成功
                                handler.sendEmptyMessage(8);
                            }
                        } catch (JSONException e) {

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
    }

    /**
     * 取消关注
     */
    private void delIdol() {
        // Unfollows the owner; it has the same self-check and toast as addIdol, and code "0000"
        // posts 8's opposite, message 9.
        String url = ServicePort.DELETE_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("idolUserId", userId);
        if (DatasUtil.getUserInfo(this, "account").equals(userId)) {
            LogUtils.showCenterToast(this, "不能关注自己");
        } else {
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->取消关注返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            String code = jsonObject.getString("code");
                            if (code.equals("0000")) {
                                //成功
                                handler.sendEmptyMessage(9);
                            }
                        } catch (JSONException e) {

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
    }

    /**
     * 获取作品评论数据
     */
    private void getCommentData() {
        // The list is cleared and redrawn before the request, so old rows vanish even if the reply
        // fails or is empty.
        fansCommentList.clear();
        fansCommentsAdapter.notifyDataSetChanged();
        String url = ServicePort.SELECT_BY_OPUSID;
        LogUtils.showLogD("select_by_opusid url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusId", songId);
        // Only page 1 is requested; no later pages are loaded here.
        params.addParameter("pageNum", 1);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取评论返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            //成功
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The total count is taken and posted as 100 before the rows are
                            // parsed, so the count updates even when the list is empty.
                            commentCount = data.getInt("total");
                            handler.sendEmptyMessage(100);
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject item = lists.getJSONObject(i);
                                        Fans fan = new Fans();
                                        fan.setCommentID(item.getInt("id"));
                                        fan.setImgUrl("http://media.example" + item.getString("logoPath"));
                                        fan.setName(item.getString("nickname"));
                                        fan.setComments(item.getString("comment"));
                                        fan.setCommentNum(item.getInt("voteCount"));
                                        fan.setTime(item.getString("createTimeStr"));
                                        // Like the other flags, only "0" means the viewer has not
                                        // voted.
                                        if (item.getString("voteFlg").equals("0")) {
                                            fan.setVoteFlg(false);
                                        } else {
                                            fan.setVoteFlg(true);
                                        }
                                        fansCommentList.add(fan);
                                    }
                                    // Posted only when the list is non-empty; otherwise the list
                                    // stays as cleared at the start.
                                    handler.sendEmptyMessage(10);
                                }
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
     * add评论
     *
     * @param comment
     */
    private void addComment(String comment) {
        // Posts the comment text for this work; on "0000", getCommentData reloads page 1, which
        // also refreshes the count.
        String url = ServicePort.ADD_COMMENT;
        LogUtils.showLogD("add_comment url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusId", songId);
        params.addParameter("comment", comment);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->add评论返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            //成功
                            getCommentData();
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
     * 获取背景音乐
     */
    private void getMusic() {
        // Fetches the work's background track by musicId, saves its details to preferences and
        // downloads it.
        String url = ServicePort.GET_MUSIC_INFO;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("musicId", musicId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取背景音乐信息返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            //成功
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                // The "tmp_listen" preferences hold the current track's id, full
                                // path, name and length, written with a blocking commit before the
                                // download starts.
                                SharedPreferences sp = getSharedPreferences("tmp_listen", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("cur_file_name", data.getString("musicId"));
                                editor.putString("cur_file_path", "http://media.example" + data.getString("filePath"));
                                editor.putString("cur_music_name", data.getString("musicName"));
                                editor.putInt("cur_total_time", data.getInt("fileTimeLength"));
                                editor.commit();
                                // The download gets the message number 11 and this handler; the
                                // handler's message 11 branch opens the sing screen.
                                new XUtilHttp().downLoadMusic(VideoPlayActivity.this, data.getString("musicId"), "http://media.example" + data.getString("filePath"), 11, handler);
                            }
                        }
                    } catch (JSONException e) {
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

    /**
     * 获取系统礼物列表
     */
    private void getSysGift() {
        // Loads the gift catalogue and the account's coin balance; a reply with no gifts shows no
        // popup.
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
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            //成功
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // The balance is stored before the list is parsed, so it is kept even
                            // if a gift entry fails to parse.
                            userGoldCoin = dataJson.getInt("userGoldCoin");
                            if (dataJson.length() > 0) {
                                JSONArray listJson = dataJson.getJSONArray("sysGiftList");
                                if (listJson.length() > 0) {
                                    for (int i = 0; i < listJson.length(); i++) {
                                        JSONObject item = listJson.getJSONObject(i);
                                        Gift g = new Gift();
                                        g.setId(item.getInt("id"));
                                        g.setImgUrl("http://media.example" + item.getString("imgPath"));
                                        g.setName(item.getString("title"));
                                        g.setPrice(item.getInt("price"));
                                        // Appends to the giftList that tab1Click created or
                                        // cleared.
                                        giftList.add(g);
                                    }
                                    // Posted only when at least one gift was parsed; message 12
                                    // then opens the popup.
                                    handler.sendEmptyMessage(12);
                                }
                            }
                        }
                    } catch (JSONException e) {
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

    /**
     * Sends num of the chosen gift to this work's owner; the balance and gift total shown are not
     * updated here.
     */
    private void giveGift(Gift g, int num) {
        String url = ServicePort.PRESENT_GIFT;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusId", songId);
        params.addParameter("giftId", g.getId());
        params.addParameter("giftCount", num);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->送礼物返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        // "0000" posts 13, "0042" shows a toast without closing the popup, and any
                        // other code is ignored.
                        if (code.equals("0000")) {
                            //成功
                            handler.sendEmptyMessage(13);
                        } else if (code.equals("0042")) {
                            LogUtils.showCenterToast(VideoPlayActivity.this, "听说币数量不足请充值");
                        }

                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogD("onError:" + ex.getMessage());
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
     * 获取作品礼物信息
     */
    private void getOpusGift() {
        // fansList is cleared before the request; the rows are filled from "list", and the reply
        // posts 21 when any are found and 20 when none are.
        fansList.clear();
        String url = ServicePort.SELECT_OPUS_GIFTOFUSER;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("opusId", songId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取粉丝贡献返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            //成功
                            JSONArray listjson = jsonObject.getJSONObject("data").getJSONArray("list");
                            // An empty list hides the giver row (20); a missing key throws and
                            // posts neither message.
                            if (listjson.length() > 0) {
                                for (int i = 0; i < listjson.length(); i++) {
                                    JSONObject item = listjson.getJSONObject(i);
                                    Fans fan = new Fans();
                                    fan.setImgUrl("http://media.example" + item.getString("logoPath"));
                                    fan.setName(item.getString("nickname"));
                                    fan.setGiftNum(item.getInt("giftPrice") + "");
                                    fansList.add(fan);
                                }
                                handler.sendEmptyMessage(21);
                            } else {
                                handler.sendEmptyMessage(20);
                            }
                        }
                    } catch (JSONException e) {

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

    /**
     * Shows a toast for result, error or cancel of the share panel opened in tab3Click.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.showCenterToast(VideoPlayActivity.this, "成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.showCenterToast(VideoPlayActivity.this, "失败了");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.showCenterToast(VideoPlayActivity.this, "取消了");
        }
    };
}
