/*
 * Lists recordings saved on the device and plays them in a popup. onCreate parses the JSON array
 * stored through DatasUtil into Song objects, keeping jsonArray and songList index-aligned so a
 * swipe delete can remove the same position from both and write the shorter array back. Tapping an
 * item opens a PopMusicPlaySeekbar and starts a looping MediaPlayer. A Timer then ticks every
 * second into handler, which moves the seek bar and position text on the main thread. The popup's
 * close callback, onBackPressed and onStop each cancel the timer before releasing the player, and
 * isPopShow tells back whether a popup is open.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.LocalRecordAdapter;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.slide.ISlide;
import com.android.rufan.listen.slide.OnClickSlideItemListener;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.StringUtil;
import com.android.rufan.listen.view.PopMusicPlaySeekbar;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_local_record)
public class LocalRecordActivity extends BaseActivity {
    @ViewInject(R.id.local_record_list_view)
    private PullToRefreshListView local_record_list_view;
    @ViewInject(R.id.tmp_local_record_view)
    private LinearLayout tmp_local_record_view;

    private List<Song> songList;
    private LocalRecordAdapter localRecordAdapter;
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(LocalRecordActivity.this, ContextCompat.getColor(LocalRecordActivity.this, R.color.color_340851));

        songList = new ArrayList<>();
        // init runs before parsing so the adapter already wraps songList; the parsed songs are
        // added to that same list, and notifyDataSetChanged makes them appear.
        init();
        String havaData = DatasUtil.getLocalJson(LocalRecordActivity.this);
        LogUtils.showLogD("local data === " + havaData);
        // With no stored data, jsonArray stays null and the list stays empty.
        if (!TextUtils.isEmpty(havaData)) {
            try {
                jsonArray = new JSONArray(havaData);
                // A missing key throws JSONException. The catch prints it, songs parsed before
                // that element stay in songList, and notifyDataSetChanged is skipped; the songs
                // kept are still a prefix of jsonArray, so indices stay aligned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    Song song = new Song();
                    song.setSongId(item.getString("musicId"));
                    song.setSongName(item.getString("name"));
                    song.setProType(Integer.valueOf(item.getString("type")));
                    song.setCreatTime(item.getString("time"));
                    song.setSongImageUrl(item.getString("imgUrl"));
                    song.setFilePath(item.getString("filePath"));
                    song.setLyrics(item.getString("lyrics"));
                    song.setTotalTime(item.getInt("totalTime"));
                    songList.add(song);
                }
                localRecordAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        localRecordAdapter = new LocalRecordAdapter(LocalRecordActivity.this, songList);
        local_record_list_view.setAdapter(localRecordAdapter);
        localRecordAdapter.setupListView(local_record_list_view);
        localRecordAdapter.setOnClickSlideItemListener(new SongBgItemClick());
        local_record_list_view.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(type = View.OnClickListener.class, value = {R.id.local_record_back_icon})
    private void backClick(View view) {
        finish();
    }

    private boolean isPopShow = false;

    /**
     * 声音列表item点击
     */
    public class SongBgItemClick implements OnClickSlideItemListener {
        @Override
        public void onItemClick(ISlide iSlideView, View v, int pos) {
            // Marks the popup as open for onBackPressed; the popup's close paths set it back to
            // false.
            isPopShow = true;
            showPopMusicPlaySeekbar(songList.get(pos));
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(ISlide iSlideView, View v, int pos) {
            // Only the delete button is handled. pos is the same index in jsonArray and songList
            // because both were filled in the same order, so removing it from each keeps them
            // aligned. @SuppressLint("NewApi") silences lint for JSONArray.remove, which needs API
            // 19.
            if (v.getId() == R.id.btn_del) {
                LogUtils.showLogD(".........." + pos);
                iSlideView.close();
                jsonArray.remove(pos);
                // The trimmed array is written back at once, so the deletion persists even if the
                // screen is closed right after.
                DatasUtil.setLocalJson(LocalRecordActivity.this, jsonArray.toString());
                songList.remove(pos);
                localRecordAdapter.notifyDataSetChanged();
            }
        }
    }

    private PopMusicPlaySeekbar popMusicPlaySeekbar;
    private List<String> lyricsList;
    private int curCount = 0;
    public int sampleRateinHz = 44100;
    public String folder = FileUtils.getRootPath() + "/";
    private boolean isHaveLyrics = false;

    /**
     * 显示音乐播放弹出框
     *
     * @param song
     */
    private void showPopMusicPlaySeekbar(final Song song) {
        // A fresh Timer is made for each popup, because a cancelled Timer cannot schedule tasks
        // again.
        mTimer3 = new Timer();
        curCount = 0;
        // Any player left from an earlier popup is released before a new one is made, so only one
        // plays at a time.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer(); //重新设置要播放的音频
        try {
            mPlayer.setDataSource(song.getFilePath());
            // prepare() loads the file synchronously on the main thread. An IOException from it or
            // from setDataSource skips setLooping, start and the timer, but the popup below still
            // opens with its seek bar at 0.
            mPlayer.prepare();
            mPlayer.setLooping(true);//设置循环播放
            mPlayer.start();
            MyTask task = new MyTask();
            // The first tick fires at once, then one fires every second. Ticks run on the timer's
            // own thread, so they are forwarded to handler instead of touching views.
            mTimer3.schedule(task, 0, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // getTotalTime is multiplied by 1000 to match the milliseconds of getCurrentPosition, so a
        // value of 95 sets the seek bar max to 95000.
        popMusicPlaySeekbar = new PopMusicPlaySeekbar(LocalRecordActivity.this, StringUtil.formatTime(song.getTotalTime() * 1000));
        // Showing is posted to the anchor view's queue, so showAtLocation runs on a later pass of
        // the main loop rather than inside this click.
        tmp_local_record_view.post(new Runnable() {
            @Override
            public void run() {
                popMusicPlaySeekbar.showAtLocation(tmp_local_record_view, Gravity.CENTER, 0, 0);
                popMusicPlaySeekbar.getSeekbar().setProgress(0);
                popMusicPlaySeekbar.getSeekbar().setMax(song.getTotalTime() * 1000);
                popMusicPlaySeekbar.setOnPopupUploadClickListener(new PopMusicPlaySeekbar.OnPopupUploadClickListener() {
                    @Override
                    public void onPopupUploadClick() {
                        isPopShow = false;
                        popMusicPlaySeekbar.dismiss();

                        // The song goes to the upload screen as an extra along with a flag; the
                        // player and timer here are torn down by onStop when this screen stops.
                        startActivity(new Intent(LocalRecordActivity.this, UploadMusicActivity.class)
                                .putExtra("is_from_local", true)
                                .putExtra("local_song", song));
                    }



                    @Override
                    public void onPopSaveClick() {
                        LogUtils.showCenterToast(LocalRecordActivity.this, "已保存");
                    }

                    @Override
                    public void finishCick() {
                        // Closing the popup tears things down in the same order as onStop: timer
                        // first, then player.
                        isPopShow = false;
                        if (mTimer3 != null) {
                            mTimer3.cancel();
                            mTimer3.purge();
                            mTimer3 = null;
                        }
                        // onStop may have released the player already.
                        if (mPlayer != null) {
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer=null;
                        }
                        popMusicPlaySeekbar.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the popup is open, back closes it, its timer and its player instead of leaving the
        // screen.
        if (isPopShow) {
            isPopShow = false;
            popMusicPlaySeekbar.dismiss();
            if (mTimer3 != null) {
                mTimer3.cancel();
                mTimer3.purge();
                mTimer3 = null;
            }
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        } else {
            super.onBackPressed();
        }
    }

    class MyTask extends TimerTask {
        @Override
        public void run() {
            // Message 2 is the only one handler acts on.
            handler.sendEmptyMessage(2);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // curCount counts ticks since the popup opened and is reset in
            // showPopMusicPlaySeekbar. A tick queued before the player was released is dropped.
            if (msg.what == 2 && mPlayer != null) {
                curCount++;
                // getCurrentPosition is in milliseconds; with looping on it drops back to 0 at
                // each restart, so the bar and text jump back too.
                popMusicPlaySeekbar.getPositinTextView().setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
                popMusicPlaySeekbar.getSeekbar().setProgress(mPlayer.getCurrentPosition());
            }
        }
    };

    private MediaPlayer mPlayer;
    private Timer mTimer3;

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled before the player is released, so no new tick is scheduled
        // against a released player; handleMessage drops a tick already queued.
        if (mTimer3 != null) {
            mTimer3.cancel();
            mTimer3.purge();
            mTimer3 = null;
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
