/*
 * Records the user's voice over a backing track and then plays back the mix. On resume, it reads
 * the current track from the tmp_listen preferences and builds the file names under the root
 * folder. It takes the duration from Jaudiotagger and, the first time only, decodes the mp3 into
 * PCM behind a progress popup. Start plays that PCM through AudioPlayer while AudioRecorder
 * captures the microphone at the same rate, and a one-second Timer drives the position display
 * through the Handler. When the track ends or OK is pressed, showPopMusicPlaySeekbar mixes both
 * PCM files into a WAV and loops it in a popup offering upload, save or close. Timer threads only
 * post messages, so every view change happens in handleMessage on the main thread.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.decoder.AudioPlayer;
import com.android.rufan.listen.decoder.AudioRecorder;
import com.android.rufan.listen.decoder.Jaudiotagger;
import com.android.rufan.listen.decoder.MusicDecoder;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.SharedPreferencesUtil;
import com.android.rufan.listen.util.StringUtil;
import com.android.rufan.listen.util.Util;
import com.android.rufan.listen.view.GlideCircleTransform;
import com.android.rufan.listen.view.MusicProgressPopWindow;
import com.android.rufan.listen.view.PopMusicPlaySeekbar;
import com.android.rufan.listen.view.VisualizerView;
import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 自由风格
 */

@ContentView(R.layout.activity_free_style)
public class FreeStyleActivity extends BaseActivity {
    @ViewInject(R.id.freestyle_header_bg)
    private RelativeLayout freestyle_header_bg;

    @ViewInject(R.id.freestyle_header_img)
    private ImageView freestyle_header_img;

    @ViewInject(R.id.freestyle_start_img)
    private ImageView freestyle_start_img;

    @ViewInject(R.id.freestyle_title_text)
    private TextView freestyle_title_text;

    @ViewInject(R.id.freestyle_music_position_text)
    private TextView freestyle_music_position_text;

    @ViewInject(R.id.freestyle_seek_progress)
    private SeekBar freestyle_seek_progress;

    @ViewInject(R.id.freestyle_music_total_text)
    private TextView freestyle_music_total_text;

    /**
     * Holds the VisualizerView that onCreate builds in code, since that view is not part of the
     * layout.
     */
    @ViewInject(R.id.visualizer_View_linearLayout)
    private LinearLayout visualizer_View_linearLayout;

    private VisualizerView mVisualizerView;

    /**
     * Anchor for both popups; posting Runnables to it defers showing a popup until the view can
     * host one.
     */
    @ViewInject(R.id.freestyle_tmp_view)
    private LinearLayout freestyle_tmp_view;

    /**
     * Built anew by every showPopMusicPlaySeekbar call, so the three popup callbacks always act on
     * the current popup.
     */
    private PopMusicPlaySeekbar popMusicPlaySeekbar;

    private SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Seconds elapsed in the current take, raised by each message 1; only replayClick resets it,
     * and showPopMusicPlaySeekbar copies it into totalTime2.
     */
    private int curCount = 0;

    /**
     * Singletons from onCreate: the recorder writes the mic to recordFile, and the player reads
     * the decoded track from pcmFile.
     */
    public AudioRecorder audioRecorder;
    public AudioPlayer audioPlayer;
    /**
     * Plays the mixed WAV inside the result popup and is released whenever that popup is left.
     */
    private MediaPlayer mPlayer;
    /**
     * 44100 is only the default; initDecoder replaces it with the stored or decoded rate, so
     * recorder, player and mixer all match the PCM on disk.
     */
    public int sampleRateinHz = 44100;

    public String folder = FileUtils.getRootPath() + "/";
    /**
     * Filled in by onResume from fileName, all relative to folder.
     */
    public String recordFile = "";
    public String pcmFile = "";
    public String mixFile = "";

    /**
     * mTimer sends the one-second ticks, mTimer2 the decode-progress updates, and mTimer3 is only
     * ever cancelled.
     */
    private Timer mTimer = new Timer();
    private Timer mTimer2 = new Timer();
    private Timer mTimer3 = new Timer();

    /**
     * Track length in seconds; the preference value read first is overwritten by Jaudiotagger's
     * figure.
     */
    private int totalTime;
    private String fileName;
    private String filePath;
    /**
     * Seconds recorded when the result popup opened; with ×1000 it is that popup's seek bar
     * maximum in ms.
     */
    private int totalTime2;
    private String musicName = "";
    private String imgUrl;
    private String mp3File = "";
    /**
     * Size of the mp3 in bytes, the denominator of the decode percentage.
     */
    private long totalLength;

    /**
     * Created on the main thread, so messages from Timer threads and decoder callbacks are handled
     * there: 0 decode done, 1 tick, 2 playback position, 3 decode percent.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) { // 歌曲解析完成
                LogUtils.showCenterToast(FreeStyleActivity.this, "解析完成");
                DatasUtil.setMusicIdDecode(FreeStyleActivity.this,
                        fileName, true);
                // The track's rate is kept beside that mark, for the visits that skip decoding.
                DatasUtil.setMusicIdRate(FreeStyleActivity.this, fileName, sampleRateinHz);

                if (progressPopWindow != null) {
                    progressPopWindow.dismiss();
                }

                if (mTimer2 != null) {
                    mTimer2.cancel();
                }

            } else if (msg.what == 1) {
                // One tick is one second, so curCount 65 puts the seek bar at 65000, on the same
                // ms scale as the max that onResume set.
                curCount++;
                freestyle_music_position_text.setText(StringUtil.formatTime(curCount * 1000));
                freestyle_seek_progress.setProgress(curCount * 1000);
                // The end is found by comparing the two formatted texts, so a 180-second track
                // stops on the tick where curCount reaches 180.
                if (freestyle_music_position_text.getText().equals(freestyle_music_total_text.getText())) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }

                    // Both streams stop together so the recording and the played track end at the
                    // same point before they are mixed.
                    audioRecorder.stopRecord();
                    audioPlayer.stop();

                    if (isok) {
                        if (mTimer3 != null) {
                            mTimer3.cancel();
                            mTimer3.purge();
                            mTimer3 = null;
                        }
                    }

                    // isPopShow keeps the popup from opening a second time when OK has already
                    // opened it.
                    if (!isPopShow) {
                        showPopMusicPlaySeekbar();
                    }
                }
            } else if (msg.what == 2) {
                // MediaPlayer reports milliseconds, which matches the popup seek bar max of
                // totalTime2 * 1000.
                popMusicPlaySeekbar.getPositinTextView().setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
                popMusicPlaySeekbar.getSeekbar().setProgress(mPlayer.getCurrentPosition());
            } else if (msg.what == 3) {
                // The percentage is truncated, so 49.9 displays as 49.
                progressPopWindow.setProgressData("" + (int) curDecoderPersent);
            }
        }
    };

    /**
     * Runs on the Timer thread and only posts message 1, leaving all view work to the handler.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * startClick sets it, and no shown code clears it, so Start works once per activity instance;
     * Replay restarts a take instead.
     */
    private boolean isPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_1B0728));
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        audioRecorder = AudioRecorder.getInstance();
        audioPlayer = AudioPlayer.getInstance();

        // The height is 200 dp converted to pixels, for example 600 px at a density of 3.0.
        mVisualizerView = new VisualizerView(this);
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));
        visualizer_View_linearLayout.addView(mVisualizerView);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing key yields an empty string, or -1 for the total time.
        SharedPreferences preferences = getSharedPreferences("tmp_listen", MODE_PRIVATE);
        fileName = preferences.getString("cur_file_name", "");
        totalTime = preferences.getInt("cur_total_time", -1);
        filePath = preferences.getString("cur_file_path", "");
        musicName = preferences.getString("cur_music_name", "");
        imgUrl = preferences.getString("cur_img_url", "");

        Glide.with(this)
                .load(imgUrl)
                .transform(new GlideCircleTransform(this))
                .into(freestyle_header_img);

        // The substring strips the four characters ".mp3", so fileName "song" gives
        // song_record.pcm, song.pcm and song_new.wav.
        mp3File = fileName + ".mp3";

        recordFile = mp3File.substring(0, mp3File.length() - 4) + "_record.pcm";
        pcmFile = mp3File.substring(0, mp3File.length() - 4) + ".pcm";
        mixFile = mp3File.substring(0, mp3File.length() - 4) + "_new.wav";

        // A failure is only logged and leaves totalLength as it was.
        try {
            File file = new File(folder + mp3File);
            totalLength = FileUtils.getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        jaudiotagger = new Jaudiotagger(folder + mp3File);

        totalTime = jaudiotagger.getTotalTime();

        // The duration in seconds becomes milliseconds for both the label and the seek bar range.
        freestyle_music_total_text.setText(StringUtil.formatTime(totalTime * 1000));
        freestyle_seek_progress.setMax(totalTime * 1000);
        freestyle_title_text.setText(musicName);

        // Runs on every resume, but it decodes only when no earlier decode of fileName is
        // recorded.
        initDecoder();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Resumes the mixed playback that onStop paused.
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops the take and cancels its timers; a cancelled Timer cannot be
        // scheduled again, which is why mTimer and mTimer4 are recreated before each use.
        super.onStop();

        if (audioRecorder != null) {
            audioRecorder.stopRecord();
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mTimer3 != null) {
            mTimer3.cancel();
        }

        if (mTimer4 != null) {
            mTimer4.cancel();
        }

        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Recorder and player share rate, mono and 16-bit PCM so the two files line up for mixing; any
     * exception is only logged.
     */
    private void init() {
        try {
            audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);

            // The track starts at position 0 just before recording begins, so both files start
            // together.
            audioPlayer.play(0);

            audioRecorder.startRecord();

            // setupVisualizer needs the AudioTrack that createPlayer just made, so it must come
            // after it.
            setupVisualizer();

            // The delay is 0, so the first tick fires at once and curCount is already 1 after the
            // first message.
            MyTask task = new MyTask();
            mTimer = new Timer();
            mTimer.schedule(task, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(value = R.id.title_back, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    /**
     * 开始参与
     *
     * @param view
     */
    @Event(R.id.freestyle_start_img)
    private void startClick(View view) {
        // The rotation runs on the header background for as long as the activity lives, since no
        // shown code stops it.
        if (!isPlay) {
            Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
            LinearInterpolator interpolator = new LinearInterpolator();
            circle_anim.setInterpolator(interpolator);
            if (circle_anim != null) {
                freestyle_header_bg.startAnimation(circle_anim);
            }

            init();

            isPlay = true;

            freestyle_start_img.setImageResource(R.mipmap.img_single_0);
        }

    }

    /**
     * 完成
     *
     * @param view
     */
    @Event(R.id.freestyle_ok)
    private void okClick(View view) {

        // Marks the take as finished, so a later end-of-track tick also cancels mTimer3.
        isok = true;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        if (audioRecorder != null) {
            audioRecorder.stopRecord();
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        // Only the display is reset; curCount keeps the recorded length, which the popup then
        // shows.
        freestyle_music_position_text.setText("00:00");
        freestyle_seek_progress.setProgress(0);

        showPopMusicPlaySeekbar();
    }

    /**
     * 重录
     *
     * @param view
     */
    @Event(R.id.freestyle_replay)
    private void replayClick(View view) {
        // Repeats the steps of init without its try/catch, after stopping the current take and
        // zeroing curCount.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        audioRecorder.stopRecord();
        audioPlayer.stop();

        curCount = 0;

        freestyle_music_position_text.setText("00:00");
        freestyle_seek_progress.setProgress(0);

        audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);

        audioPlayer.play(0);

        audioRecorder.startRecord();

        setupVisualizer();

        MyTask task = new MyTask();
        mTimer = new Timer();
        mTimer.schedule(task, 0, 1000);
    }

    private boolean isok = false;
    private boolean isPopShow = false;

    private Timer mTimer4 = new Timer();

    /**
     * 显示播放匹配歌曲的pop
     */
    private void showPopMusicPlaySeekbar() {

        // While true, the back key is ignored and the end-of-track tick will not open a second
        // popup.
        isPopShow = true;

        // The mixed WAV must be written before the MediaPlayer opens mixFile below.
        AudioRecorder.saveMixedFile(folder + recordFile, folder + pcmFile, folder + mixFile, false, sampleRateinHz, 8000, 40);

        totalTime2 = curCount;

        // Any player left from an earlier popup is released before a new one is made.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();

        popMusicPlaySeekbar = new PopMusicPlaySeekbar(this, StringUtil.formatTime(curCount * 1000));

        // Posting defers showing the popup and starting playback until the anchor view can host
        // it.
        freestyle_tmp_view.post(new Runnable() {
            @Override
            public void run() {
                popMusicPlaySeekbar.showAtLocation(freestyle_tmp_view, Gravity.CENTER, 0, 0);

                popMusicPlaySeekbar.getSeekbar().setProgress(0);
                popMusicPlaySeekbar.getSeekbar().setMax(totalTime2 * 1000);
                popMusicPlaySeekbar.getSeekbar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // Seeking happens only when the finger lifts; the progress is in ms, as seekTo
                    // expects.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        mPlayer.seekTo(seekBar.getProgress());
                    }
                });

                try {

                    // prepare() blocks until the WAV is ready, and looping keeps the mix repeating
                    // until the popup is left.
                    mPlayer.setDataSource(folder + mixFile);
                    mPlayer.prepare();
                    mPlayer.setLooping(true);
                    mPlayer.start();

                    // A fresh Timer, since finishing the popup or onStop cancels the old one.
                    mTimer4 = new Timer();
                    mTimer4.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(2);
                        }
                    }, 0, 1000);

                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.showCenterToast(FreeStyleActivity.this, "播放失败");
                }

                // Each callback cancels mTimer4 before releasing mPlayer, so no message 2 can
                // reach a null player.
                popMusicPlaySeekbar.setOnPopupUploadClickListener(new PopMusicPlaySeekbar.OnPopupUploadClickListener() {
                    @Override
                    public void onPopupUploadClick() {
                        popMusicPlaySeekbar.dismiss();

                        if (mTimer4 != null) {
                            mTimer4.cancel();
                            mTimer4.purge();
                            mTimer4 = null;
                        }

                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;

                        // The upload screen receives the base file name and type 2, and this
                        // activity finishes.
                        Intent intent = new Intent(FreeStyleActivity.this, UploadMusicActivity.class);
                        intent.putExtra("cur_file_name", fileName);
                        intent.putExtra("cur_opus_type", 2);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onPopSaveClick() {
                        String imgUrl = getSharedPreferences("tmp_listen", MODE_PRIVATE).getString("cur_img_url", "");

                        // Saves a local entry with the recorded seconds, the mixed WAV's path (the
                        // same as mixFile) and type "2".
                        DatasUtil.addLocalData(FreeStyleActivity.this, totalTime2, fileName, "", folder + fileName + "_new.wav", imgUrl, Util.getCurrentTime(), "2", musicName);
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
                        finish();
                    }

                    @Override
                    public void finishCick() {
                        // The popup closes but the activity stays open, so the user can replay;
                        // clearing isPopShow re-enables back and a later popup.
                        isPopShow = false;

                        if (mTimer4 != null) {
                            mTimer4.cancel();
                            mTimer4.purge();
                            mTimer4 = null;
                        }

                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;

                        audioPlayer.stop();
                        popMusicPlaySeekbar.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Tied to the AudioTrack session of the current backing-track player.
     */
    private Visualizer mVisualizer;

    /**
     * 设置动画
     */
    private void setupVisualizer() {
        // Each take creates a new player session, so the previous visualizer is released before a
        // new one is attached.
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        mVisualizer = new Visualizer(audioPlayer.getAudioTrack().getAudioSessionId());
        // Index 1 of the range is the largest capture size allowed.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Only waveform capture is requested, at half the maximum rate, and each waveform buffer
        // goes straight to the view.
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                        mVisualizerView.updateVisualizer(bytes);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the result popup is open; the popup's own buttons must be used.
        if (!isPopShow) {
            super.onBackPressed();
        }
    }

    /**
     * Created in onResume and used both for the duration and for the mp3 start byte in the decode
     * percentage.
     */
    private Jaudiotagger jaudiotagger;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the SharedPreferencesUtil store when the activity is destroyed.
        if (sharedPreferencesUtil != null) {
            sharedPreferencesUtil.clear();
        }

        if (mVisualizer != null) {
            mVisualizer.release();
        }

        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Shown while the first decode runs and dismissed by message 0.
     */
    private MusicProgressPopWindow progressPopWindow;

    private void initDecoder() {
        // Decoding runs only once per fileName; afterwards the PCM from the earlier run is used,
        // at the rate kept when it was decoded.
        sampleRateinHz = DatasUtil.getMusicIdRate(FreeStyleActivity.this, fileName, sampleRateinHz);
        // A progress popup still showing means the decoding started here is under way.
        if (!DatasUtil.isMusicIdDecode(FreeStyleActivity.this,
                fileName) && (progressPopWindow == null || !progressPopWindow.isShowing())) {

            // The posted Runnable runs after initDecoder returns, so the file and listeners below
            // are set before startDecode is called.
            freestyle_tmp_view.post(new Runnable() {
                @Override
                public void run() {
                    progressPopWindow = new MusicProgressPopWindow(FreeStyleActivity.this);
                    progressPopWindow.showAtLocation(freestyle_tmp_view, Gravity.CENTER, 0, 0);
                    // Decoding starts once the progress popup is up, so its updates always find it.
                    MusicDecoder.getInstance().startDecode();
                }
            });

            final MusicDecoder musicDecoder = MusicDecoder.getInstance();
            musicDecoder.initDecoder(folder + mp3File);
            musicDecoder.setOnCompleteListener(new MusicDecoder.OnCompleteListener() {
                @Override
                public void completed() {
                    // Only posts message 0, so the popup dismissal and the stored flags are
                    // handled on the main thread.
                    handler.sendEmptyMessage(0);
                }
            });
            musicDecoder.setOnUpdateStateListener(new MusicDecoder.OnUpdateStateListener() {
                @Override
                public void updateState() {
                    // With a start byte of 2000, 3,000,000 decoded and a 6,002,128-byte file,
                    // 3,002,128 / 6,002,128 × 100 ≈ 50.0, shown as 50.
                    long aduioDecodeSize = musicDecoder.getDecodeSize();
                    // 128 bytes for the trailing ID3v1 tag
                    long audioFrameSize = jaudiotagger.getMp3StartByte() + aduioDecodeSize + 128L;

                    curDecoderPersent = ((float) audioFrameSize / totalLength) * 100;

                    LogUtils.showLogD("" + (int) curDecoderPersent);

                    // Every update adds another repeating task that first fires after one second
                    // and then every two; message 0 cancels mTimer2 and all of them with it.
                    mTimer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(3);
                        }
                    }, 1000, 2000);
                }
            });

            // initDecoder has read the track's rate, so init records and plays at that rate.
            sampleRateinHz = musicDecoder.getSampleRate();
        }
    }

    /**
     * Percentage of the mp3 covered so far; the decoder listener writes it and message 3 displays
     * it.
     */
    private float curDecoderPersent;
}
