/*
 * Lets the user play the current accompaniment as raw PCM while editing lyrics, then saves the
 * lyrics and opens the screen chosen by sing_type. onCreate reads the music id and total seconds
 * from DatasUtil, creates the shared AudioPlayer for that file and sizes the seek bar in
 * milliseconds. Play and pause toggle both the player and a one-second Timer, whose task posts
 * message 0 to a handler that advances the elapsed display. OK splits the text into lines, stores
 * them and starts the single-sing or battle screen with tmp_lyrics set.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.decoder.AudioPlayer;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.SharedPreferencesUtil;
import com.android.rufan.listen.util.StringUtil;
import com.githang.statusbar.StatusBarCompat;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_lyrics)
public class AddLyricsActivity extends BaseActivity {

    @ViewInject(R.id.add_lyrics_seekbar)
    private SeekBar add_lyrics_seekbar;
    @ViewInject(R.id.add_lyrics_position_text)
    private TextView add_lyrics_position_text;
    @ViewInject(R.id.add_lyrics_total_text)
    private TextView add_lyrics_total_text;
    @ViewInject(R.id.add_lyrics_content_view)
    private EditText add_lyrics_content_view;
    @ViewInject(R.id.add_lyrics_play_img)
    private ImageView add_lyrics_play_img;

    /**
     * The file is the root path plus the music id plus ".pcm", the accompaniment as the singing
     * screens decoded it, e.g. id "3" gives "<root>/3.pcm".
     */
    public String folder = FileUtils.getRootPath() + "/";

    private String fileName;

    public AudioPlayer audioPlayer;
    private SharedPreferencesUtil sharedPreferencesUtil;

    private boolean isPlay = false;// 是否在播放
    private int totalTime = 0;

    public String pcmFile = "";

    private int curCount = 0;
    private long curPlayPos = 0;

    private String lyricsStr = "";
    private int singType = 0;// 1-单人演唱  3-斗歌

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.color_340851));
        // tmp_lyrics_comment is pre-filled text and may be absent. sing_type defaults to 0, and in
        // that case okClick saves the lyrics and only finishes.
        lyricsStr = getIntent().getStringExtra("tmp_lyrics_comment");
        singType = getIntent().getIntExtra("sing_type",0);
        sharedPreferencesUtil =  new SharedPreferencesUtil(this);
        totalTime = DatasUtil.getMusicTotalTime(this);
        fileName = DatasUtil.getMusicId(this);
        pcmFile = fileName + ".pcm";
        // 初始化播放器
        audioPlayer = AudioPlayer.getInstance();
        // Raw PCM has no header, so these values must match how the file was written: 44100 Hz,
        // mono, 16-bit. Otherwise playback runs at the wrong speed or pitch.
        audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioPlayer.PLAY_MODE.MODE_PCM);
        audioPlayer.setOnUpdateStateListener(new AudioPlayer.OnUpdateStateListener() {
            @Override
            public void updateState() {
                // Keeps the player's latest position, so the next play call in playClick resumes
                // from where pause left off.
                curPlayPos = audioPlayer.getCurPlayPos();
            }
        });

        add_lyrics_total_text.setText(StringUtil.formatTime(totalTime * 1000));
        // totalTime is in seconds and the bar works in milliseconds, so 180 seconds gives a
        // maximum of 180000.
        add_lyrics_seekbar.setMax(totalTime*1000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Filled once, so edits stay when the screen comes back. Lyrics passed in the intent win.
        // Otherwise the saved "test" list is joined with a newline after each line.
        if (TextUtils.isEmpty(lyricsStr)){
            List<String> lyricsList = sharedPreferencesUtil.getDataList("test");
            StringBuilder stringBuilder = new StringBuilder();
            if (lyricsList != null && lyricsList.size()>0){
                for (int i = 0; i < lyricsList.size(); i++) {
                    stringBuilder.append(lyricsList.get(i)+"\n");
                }
                add_lyrics_content_view.setText(stringBuilder);
            }
        }else {
            add_lyrics_content_view.setText(lyricsStr);
        }
    }

    @Event(type = View.OnClickListener.class,value = R.id.add_lyrics_back)
    private void backClick(View view){
        finish();
    }

    @Event(R.id.add_lyrics_play_img)
    private void playClick(View view){
        if (isPlay){
            isPlay = false;
            audioPlayer.pause();
            add_lyrics_play_img.setImageResource(R.mipmap.img_song_start);
            // Cancelling and nulling the timer stops the ticks. curCount is kept, so the elapsed
            // display continues from the same count on the next play.
            if (mTimer != null){
                mTimer.purge();
                mTimer.cancel();
                mTimer = null;
            }
        }else {
            isPlay = true;
            add_lyrics_play_img.setImageResource(R.mipmap.img_song_stop);
            audioPlayer.play(curPlayPos);
            MyTask mTask = new MyTask();
            // A cancelled Timer cannot be scheduled again, so each play creates a new one, ticking
            // every second with no initial delay.
            mTimer = new Timer();
            mTimer.schedule(mTask, 0, 1000);

        }
    }

    @Event(R.id.add_lyrics_ok_click)
    private void okClick(View view){
        String lyricsStr = add_lyrics_content_view.getText().toString();
        if (TextUtils.isEmpty(lyricsStr)){
            LogUtils.showCenterToast(this,"请输入歌词");
        }else {
            // Each newline-separated line becomes one list entry: "a\nb\n" gives [a, b], because
            // split drops trailing empty strings.
            String[] lines = lyricsStr.split("\n");
            List<String> lineList = Arrays.asList(lines);
            // Uses the same "test" key that onPostCreate reads back.
            sharedPreferencesUtil.setDataList("test", lineList);
            sharedPreferencesUtil.setHaveLyrics(true);

            if (singType==1){
                // 去单人演唱
                startActivity(new Intent(this,SingleSingActivity.class)
                        .putExtra("tmp_lyrics",true));
            }else if (singType==3){
                // 去斗歌
                startActivity(new Intent(this,FreedomBattleActivity.class)
                        .putExtra("tmp_lyrics",true));
            }
            finish();
        }
    }

    /**
     * Replaced by a new Timer each time playback starts, and set to null when playback pauses or
     * the screen is destroyed.
     */
    private Timer mTimer = new Timer();

    /**
     * TimerTask runs on the Timer's own background thread, so it only posts message 0 and leaves
     * view updates to the handler on the main thread.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            // 需要做的事:发送消息
            handler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // curCount counts timer ticks, not the player position. After 5 ticks the text
                // shows formatTime(5000) and the bar sits at 5000 out of totalTime*1000.
                curCount++;
                add_lyrics_position_text.setText(StringUtil.formatTime(curCount * 1000));
                add_lyrics_seekbar.setProgress(curCount*1000);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Playback pauses when the screen is hidden, as a tap on pause does, so a tap on play goes
        // on from there. The player is only released in onDestroy.
        if (isPlay){
            playClick(add_lyrics_play_img);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running tick timer, then releases the player created in onCreate.
        if (mTimer != null){
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        audioPlayer.release();
    }
}
