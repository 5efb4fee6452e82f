/*
 * Runs a timed sing-along take and turns it into a mixed track for preview and upload. On resume
 * it reads the current track's name and title from preferences, derives the mp3, recorded-voice
 * PCM, decoded PCM and mixed WAV names from that name, and decodes the mp3 once per track while a
 * progress popup follows it. Start plays the decoded accompaniment through the shared AudioPlayer,
 * records the microphone through the shared AudioRecorder, and runs a one-second timer and a
 * one-hour countdown. Reaching the track length, the countdown's end or the confirm button stops
 * both and mixes the two PCM files into a WAV that a popup loops and can send to the upload
 * screen. Timer threads reach the UI only through the handler, whose codes 0 to 3 mean decode
 * done, elapsed second, preview position and decode progress.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.LyricsAdapter;
import com.android.rufan.listen.decoder.AudioPlayer;
import com.android.rufan.listen.decoder.AudioRecorder;
import com.android.rufan.listen.decoder.Jaudiotagger;
import com.android.rufan.listen.decoder.MusicDecoder;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.SharedPreferencesUtil;
import com.android.rufan.listen.util.StringUtil;
import com.android.rufan.listen.view.MusicProgressPopWindow;
import com.android.rufan.listen.view.PopMusicPlaySeekbar;
import com.android.rufan.listen.view.VisualizerView;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_freedom_battle)
public class FreedomBattleActivity extends BaseActivity {

    @ViewInject(R.id.freedom_battle_last_time_text)
    private TextView freedom_battle_last_time_text;
    @ViewInject(R.id.freedom_battle_start_img)
    private ImageView freedom_battle_start_img;
    @ViewInject(R.id.freedom_battle_title_text)
    private TextView freedom_battle_title_text;
    @ViewInject(R.id.freedom_battle_music_position_text)
    private TextView freedom_battle_music_position_text;
    @ViewInject(R.id.freedom_battle_music_total_text)
    private TextView freedom_battle_music_total_text;
    @ViewInject(R.id.freedom_battle_seek_progress)
    private SeekBar freedom_battle_seek_progress;
    /**
     * One-hour countdown created by startCountdown on the first start and cancelled in onDestroy;
     * replay leaves it running.
     */
    private CountDownTimer countDownTimer;

    @ViewInject(R.id.freedom_battle_add_lyrics_bt)
    private LinearLayout freedom_battle_add_lyrics_bt;
    @ViewInject(R.id.freedom_battle_lyrics_list)
    private ListView freedom_battle_lyrics_list;
    @ViewInject(R.id.freedom_battle_lyrics_view)
    private LinearLayout freedom_battle_lyrics_view;
    @ViewInject(R.id.freedom_battle_add_lyrics_bt2)
    private ImageView freedom_battle_add_lyrics_bt2;
    @ViewInject(R.id.freedom_battle_tmp_view)
    private LinearLayout freedom_battle_tmp_view;

    //可视化部分
    @ViewInject(R.id.visualizer_View_linearLayout)
    private LinearLayout visualizer_View_linearLayout;
    private Visualizer mVisualizer;
    private VisualizerView mVisualizerView;

    /**
     * Seconds elapsed in the current take, raised by message 1 and reset only by replay; it also
     * sets the preview popup's length.
     */
    private int curCount = 0;

    public AudioRecorder audioRecorder;
    public AudioPlayer audioPlayer;
    /**
     * Default only: initDecoder replaces it with the rate stored for the track or the decoder's
     * rate, and the recorder, player and mixer all use the value.
     */
    public int sampleRateinHz = 44100;//录制音频和播放采样率一致

    /**
     * Directory holding the mp3 and the three files derived from it in onResume.
     */
    public String folder = FileUtils.getRootPath() + "/";
    public String recordFile = "";
    public String pcmFile = "";
    public String mixFile = "";
    private MusicProgressPopWindow progressPopWindow;//解析音乐进度弹窗
    /**
     * Written by the decoder's update listener, read by message 3 on the main thread.
     */
    private float curDecoderPersent;
    /**
     * Track length in seconds from the tag reader; 60 stays only until onResume overwrites it.
     */
    private int totalTime = 60;
    /**
     * Mp3 size in bytes, used as the denominator of decode progress.
     */
    private long totalLength;
    /**
     * Ticks the elapsed seconds; after cancel it is set to null and a new Timer is made, because a
     * cancelled java.util.Timer refuses new tasks.
     */
    private Timer mTimer = new Timer();
    /**
     * Carries the decode-progress polls; message 0 cancels it.
     */
    private Timer mTimer2 = new Timer();
    private Timer mTimer3 = new Timer();

    /**
     * Key under which the decode mark and rate are stored, and the name handed to the upload
     * screen.
     */
    private String fileName;//缓存的文件名字（获取标签用到）
    private String filePath;
    private String musicName = "";
    private String mp3File = "";
    private Jaudiotagger jaudiotagger;

    private SharedPreferencesUtil sharedPreferencesUtil;
    private boolean isHaveLyrics;
    private List<String> lyricsList;
    private LyricsAdapter lyricsAdapter;
    /**
     * Read from the intent's "battle_id" extra, -1 when absent, and forwarded unchanged to the
     * upload screen.
     */
    private int battleId = -1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Decode finished: the mark set here makes later initDecoder calls skip decoding, and
            // cancelling mTimer2 stops the progress polls.
            if (msg.what == 0) {
                LogUtils.showCenterToast(FreedomBattleActivity.this, "解析完成");
                DatasUtil.setMusicIdDecode(FreedomBattleActivity.this, fileName, true);
                // The track's rate is kept beside that mark, for the visits that skip decoding.
                DatasUtil.setMusicIdRate(FreedomBattleActivity.this, fileName, sampleRateinHz);
                if (progressPopWindow != null) {
                    progressPopWindow.dismiss();
                }
                if (mTimer2 != null) {
                    mTimer2.cancel();
                }
            } else if (msg.what == 1) {
                // One tick per second from MyTask; the position is kept in milliseconds to match
                // the seekbar's max.
                curCount++;
                freedom_battle_music_position_text.setText(StringUtil.formatTime(curCount * 1000));
                freedom_battle_seek_progress.setProgress(curCount * 1000);
                // The take ends on the tick whose formatted time equals the total text, e.g. with
                // totalTime 185 both are formatted from 185000 ms on the 185th tick.
                if (freedom_battle_music_position_text.getText().equals(freedom_battle_music_total_text.getText())) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    audioRecorder.stopRecord();//停止录音
                    audioPlayer.stop();
                    if (isok) {
                        if (mTimer3 != null) {
                            mTimer3.cancel();
                            mTimer3.purge();
                            mTimer3 = null;
                        }
                    }
                    // isPopShow keeps a second mix and popup from starting if the countdown also
                    // ends while the preview is open.
                    if (!isPopShow) {
                        showPopMusicPlaySeekbar();
                    }
                }
            } else if (msg.what == 2) {
                //合成后播放
                popMusicPlaySeekbar.getPositinTextView().setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
                // Preview position, polled each second by mTimer4 while the mixed file loops.
                popMusicPlaySeekbar.getSeekbar().setProgress(mPlayer.getCurrentPosition());
            } else if (msg.what == 3) {
                //解码进度
                progressPopWindow.setProgressData(((int) curDecoderPersent) + "");
            }
        }
    };
    private PopMusicPlaySeekbar popMusicPlaySeekbar;
    private boolean isPlay = false;
    private boolean isok = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(FreedomBattleActivity.this, R.color.color_1B0728));
        // -1 when the caller passed no battle id.
        battleId = getIntent().getIntExtra("battle_id", -1);
        LogUtils.showLogD("接受battle ：" + battleId);
        sharedPreferencesUtil = new SharedPreferencesUtil(FreedomBattleActivity.this);
        // Recorder and player are shared instances, so the same objects are reused across takes
        // and stopped in onStop.
        audioRecorder = AudioRecorder.getInstance();
        audioPlayer = AudioPlayer.getInstance();

        mVisualizerView = new VisualizerView(this);
        // 200 dp converted to pixels, e.g. 600 px at density 3.
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * getResources()
                .getDisplayMetrics().density)));
        visualizer_View_linearLayout.addView(mVisualizerView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Values saved by another screen; a missing entry yields empty strings.
        SharedPreferences sp = getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
        fileName = sp.getString("cur_file_name", "");
        filePath = sp.getString("cur_file_path", "");
        musicName = sp.getString("cur_music_name", "");

        // The substring drops the four characters of ".mp3", so fileName "song" gives
        // "song_record.pcm", "song.pcm" and "song_new.wav".
        mp3File = fileName + ".mp3";
        recordFile = mp3File.substring(0, mp3File.length() - 4) + "_record.pcm";
        pcmFile = mp3File.substring(0, mp3File.length() - 4) + ".pcm";
        mixFile = mp3File.substring(0, mp3File.length() - 4) + "_new.wav";

        // A failure here is only logged, leaving totalLength at its previous value.
        try {
            totalLength = FileUtils.getFileSize(new File(folder + mp3File));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取mp3的总时长，和初始化演唱歌曲的总时长
        jaudiotagger = new Jaudiotagger(folder + mp3File);
        totalTime = jaudiotagger.getTotalTime();

        // Seconds are scaled to milliseconds so each tick of 1000 moves the seekbar one second.
        freedom_battle_music_total_text.setText(StringUtil.formatTime(totalTime * 1000));
        freedom_battle_seek_progress.setMax(totalTime * 1000);
        freedom_battle_title_text.setText(musicName);

        // Called on every resume; the decode mark and the showing popup keep it from starting a
        // second decode.
        initDecoder();

        isHaveLyrics = sharedPreferencesUtil.getHaveLyrics();
        // The lyrics list replaces the add button only when the flag is set and the saved list is
        // not empty.
        if (isHaveLyrics) {
            lyricsList = sharedPreferencesUtil.getDataList("test");
            if (lyricsList.size() > 0) {
                lyricsAdapter = new LyricsAdapter(FreedomBattleActivity.this, lyricsList, "#60576A");
                freedom_battle_lyrics_list.setAdapter(lyricsAdapter);

                freedom_battle_add_lyrics_bt.setVisibility(View.INVISIBLE);
                freedom_battle_lyrics_view.setVisibility(View.VISIBLE);
                freedom_battle_add_lyrics_bt2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the preview that onStop paused.
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops recording, accompaniment and the second timer, and pauses any
        // preview.
        if (audioRecorder != null)
            audioRecorder.stopRecord();
        if (audioPlayer != null)
            audioPlayer.stop();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimer3 != null) {
            mTimer3.cancel();
        }
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void startCountdown() {
        // 3600 * 1000 ms is one hour, ticking each second and showing the time left.
        countDownTimer = new CountDownTimer(3600 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                LogUtils.showLogD("millisUntilFinished === " + millisUntilFinished);
                freedom_battle_last_time_text.setText("倒计时：" + StringUtil.formatTime((int) millisUntilFinished));
            }

            // Ends the take exactly as the last elapsed tick does in message 1.
            public void onFinish() {
                freedom_battle_last_time_text.setText("倒计时完毕");
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                audioRecorder.stopRecord();//停止录音
                audioPlayer.stop();
                if (isok) {
                    if (mTimer3 != null) {
                        mTimer3.cancel();
                        mTimer3.purge();
                        mTimer3 = null;
                    }
                }
                if (!isPopShow) {
                    showPopMusicPlaySeekbar();
                }
            }
        }.start();
    }

    private void init() {
        try {
            // The player is created before the visualizer, which attaches to the player's
            // AudioTrack session; any exception is only logged, leaving the take unstarted.
            audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);
            audioPlayer.play(0);//播放伴奏
            audioRecorder.startRecord();//开始录音
            setupVisualizer();
            MyTask mt = new MyTask();
            mTimer = new Timer();
            // Zero delay makes the first tick arrive at once, so the display shows one second as
            // the take begins.
            mTimer.schedule(mt, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回
    @Event(value = {R.id.freedom_battle_back_img},
            type = View.OnClickListener.class)
    private void backClick(View view) {
        // Closes the screen; onStop and onDestroy then stop audio and release the visualizer and
        // preview player.
        finish();
    }

    @Event(value = {R.id.freedom_battle_add_lyrics_bt2})
    private void addLyricsClick2(View view) {
        // Opens the lyrics list for sing type 3 and closes this screen, so the next visit rereads
        // the lyrics in onResume.
        Intent intent = new Intent(FreedomBattleActivity.this, LyricsListActivity.class).putExtra("sing_type", 3);
        startActivity(intent);
        finish();
    }

    //点击开始
    @Event(value = {R.id.freedom_battle_start_img})
    private void startClick(View view) {
        // isPlay is only ever set to true, so start runs init and the countdown just once; later
        // takes go through replay.
        if (!isPlay) {
            init();
            isPlay = true;
            freedom_battle_start_img.setImageResource(R.mipmap.img_single_0);
            //开始倒计时
            startCountdown();
        }
    }


    @Event(value = {R.id.freedom_battle_add_lyrics_bt})
    private void addLyricsClick(View view) {
        Intent intent = new Intent(FreedomBattleActivity.this, LyricsListActivity.class).putExtra("sing_type", 3);
        startActivity(intent);
        finish();
    }

    @Event(value = {R.id.freedom_battle_ok_img})
    private void okClick(View view) {
        // isok only controls whether the end paths cancel mTimer3.
        isok = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (audioRecorder != null)
            audioRecorder.stopRecord();//停止录音
        if (audioPlayer != null)
            audioPlayer.stop();
        // The display resets, but curCount keeps the take length, which the preview popup uses as
        // its duration.
        freedom_battle_music_position_text.setText("00:00");
        freedom_battle_seek_progress.setProgress(0);
        showPopMusicPlaySeekbar();
    }

    @Event(value = {R.id.freedom_battle_replay_img})
    private void replayClick(View view) {
        // Restarts the take from zero with fresh recorder and player; the countdown is not
        // restarted and keeps its remaining time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        audioRecorder.stopRecord();//停止录音
        audioPlayer.stop();
        curCount = 0;
        freedom_battle_music_position_text.setText("00:00");
        freedom_battle_seek_progress.setProgress(0);
        // Recording goes to the same file as before, so the new take takes the previous one's
        // place.
        audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);//重新初始化录音
        audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);
        audioPlayer.play(0);//播放伴奏
        audioRecorder.startRecord();//开始录音
        setupVisualizer();
        MyTask mt = new MyTask();
        mTimer = new Timer();
        mTimer.schedule(mt, 0, 1000);
    }

    /**
     * Runs on the Timer's thread and only posts message 1.
     */
    class MyTask extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    private MediaPlayer mPlayer;
    /**
     * Polls the preview position; set to null after cancel and recreated in
     * showPopMusicPlaySeekbar before the next schedule.
     */
    private Timer mTimer4 = new Timer();
    /**
     * True while the preview popup is open; it blocks the back key and a second popup from the end
     * paths.
     */
    private boolean isPopShow = false;

    //混音后弹窗试听，可上传
    private void showPopMusicPlaySeekbar() {
        // Mixing runs synchronously on the calling thread before the popup appears; the numeric
        // arguments are passed to the mixer as they stand.
        isPopShow = true;
        //混音
        AudioRecorder.saveMixedFile(folder + recordFile, folder + pcmFile, folder + mixFile,
                false, sampleRateinHz, 8000, 40);

        // Any earlier preview player is released so only one plays the mixed file.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer();
        popMusicPlaySeekbar = new PopMusicPlaySeekbar(FreedomBattleActivity.this, StringUtil.formatTime(curCount * 1000));
        // Posted to the anchor view so the popup is shown once that view can anchor it.
        freedom_battle_tmp_view.post(new Runnable() {
            @Override
            public void run() {
                popMusicPlaySeekbar.showAtLocation(freedom_battle_tmp_view,
                        Gravity.CENTER, 0, 0);
                popMusicPlaySeekbar.getSeekbar().setProgress(0);
                // The seekbar max in milliseconds matches MediaPlayer.getCurrentPosition, which
                // message 2 writes into it.
                popMusicPlaySeekbar.getSeekbar().setMax(curCount * 1000);
                try {
                    mPlayer.setDataSource(folder + mixFile);
                    mPlayer.prepare();
                    mPlayer.setLooping(true);
                    mPlayer.start();
                    if (mTimer4 == null) {
                        mTimer4 = new Timer();
                    }
                    mTimer4.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(2);
                        }
                    }, 0, 1000);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed prepare leaves the popup open without playback, and its buttons
                    // still work.
                    LogUtils.showCenterToast(FreedomBattleActivity.this, "播放失败");
                }
                popMusicPlaySeekbar.setOnPopupUploadClickListener(new PopMusicPlaySeekbar.OnPopupUploadClickListener() {
                    @Override
                    public void onPopupUploadClick() {
                        //上传 跳转到上传界面
                        popMusicPlaySeekbar.dismiss();
                        // Preview playback and polling end before leaving for the upload screen.
                        if (mTimer4 != null) {
                            mTimer4.cancel();
                            mTimer4.purge();
                            mTimer4 = null;
                        }
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                        Intent intent = new Intent(FreedomBattleActivity.this, UploadMusicActivity.class);
                        LogUtils.showLogD("-----2---------------------" + battleId);
                        intent.putExtra("cur_file_name", fileName);
                        intent.putExtra("cur_opus_type", 3);
                        intent.putExtra("battle_id", battleId);
                        // Lyrics are joined with a newline after each line, e.g. ["a", "b"]
                        // becomes "a\nb\n".
                        if (isHaveLyrics) {
                            //如果有歌词
                            StringBuilder lyricsText = new StringBuilder();
                            for (int i = 0; i < lyricsList.size(); i++) {
                                lyricsText.append(lyricsList.get(i) + "\n");
                            }
                            intent.putExtra("cur_lyrics", lyricsText.toString());
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onPopSaveClick() {
                        //本地保存
                        LogUtils.showCenterToast(FreedomBattleActivity.this, "Battle不支持本地保存");
                    }

                    @Override
                    public void finishCick() {
                        // Clearing isPopShow lets back work again and lets a later take show a new
                        // preview.
                        isPopShow = false;
                        if (mTimer4 != null) {
                            mTimer4.cancel();
                            mTimer4.purge();
                            mTimer4 = null;
                        }
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                        popMusicPlaySeekbar.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 开启动画
     */
    private void setupVisualizer() {
        // The earlier visualizer is released because each take builds a new AudioTrack session.
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        // Create the Visualizer object and attach it to the accompaniment audio track.
        mVisualizer = new Visualizer(audioPlayer.getAudioTrack().getAudioSessionId());
        // getCaptureSizeRange returns the minimum and the maximum, so index 1 picks the largest
        // capture size.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Waveform capture only, at half the maximum rate; FFT capture is off, so that callback
        // stays empty.
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {

                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer,
                                                      byte[] bytes, int samplingRate) {
                        mVisualizerView.updateVisualizer(bytes);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                                                 int samplingRate) {

                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // While the preview is open the back key is ignored; the popup's close handler has to be
        // used.
        if (!isPopShow) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls clear on the store that onResume reads the lyrics flag and list from.
        if (sharedPreferencesUtil != null) {
            sharedPreferencesUtil.clear();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        if (mTimer4 != null) {
            mTimer4.cancel();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * 解码
     */
    private void initDecoder() {
        // Decoding runs only for a file not yet marked decoded, and message 0 sets that mark
        // and keeps the rate beside it for the later visits.
        boolean isDecode = DatasUtil.isMusicIdDecode(FreedomBattleActivity.this, fileName);
        // The stored rate is read with the current value as default, so a track with no stored
        // rate keeps it.
        sampleRateinHz = DatasUtil.getMusicIdRate(FreedomBattleActivity.this, fileName, sampleRateinHz);
        // A progress popup still showing means the decoding started here is under way.
        if (!isDecode && (progressPopWindow == null || !progressPopWindow.isShowing())) {
            freedom_battle_tmp_view.post(new Runnable() {
                @Override
                public void run() {
                    progressPopWindow = new MusicProgressPopWindow(FreedomBattleActivity.this);
                    progressPopWindow.showAtLocation(freedom_battle_tmp_view, Gravity.CENTER, 0, 0);
                    // Decoding starts once the progress popup is up, so its updates always find it.
                    MusicDecoder.getInstance().startDecode();
                }
            });
            // The posted Runnable runs only after this method returns, so the decoder is set up
            // and both listeners are registered before startDecode is called.
            final MusicDecoder musicDecoder = MusicDecoder.getInstance();
            musicDecoder.initDecoder(folder + mp3File);
            musicDecoder.setOnCompleteListener(new MusicDecoder.OnCompleteListener() {
                public void completed() {
                    handler.sendEmptyMessage(0);
                }
            });
            musicDecoder.setOnUpdateStateListener(new MusicDecoder.OnUpdateStateListener() {
                @Override
                public void updateState() {
                    long curDecodeSize = musicDecoder.getDecodeSize();
                    // Progress counts the tag reader's start byte and a fixed 128 on top of the
                    // decoded bytes, e.g. start 1000, decoded 4000 and size 10128 give (1000 +
                    // 4000 + 128) / 10128 * 100 ≈ 50.6, shown as "50".
                    long doneSize = jaudiotagger.getMp3StartByte() + curDecodeSize + 128;
                    curDecoderPersent = ((float) doneSize / (float) totalLength) * 100;
                    LogUtils.showLogD(((int) curDecoderPersent) + "");
                    // Each update adds another repeating task to mTimer2; message 0 cancels all of
                    // them at once.
                    mTimer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(3);
                        }
                    }, 1000, 2000);
                }
            });
            // The recorder and accompaniment player are created later with this rate, so the
            // decoded PCM plays at the rate it was decoded at.
            sampleRateinHz = musicDecoder.getSampleRate();
        }
    }

}
