/*
 * Runs one freestyle battle take. The screen plays a decoded PCM copy of the current track while
 * it records the microphone, then mixes both into a WAV file that the user can loop and either
 * close or send on to upload. onResume reads the current track from the "tmp_listen" preferences,
 * derives the MP3, PCM, recording and mix file names, and calls initDecoder to produce the PCM
 * file. startClick (through init) or replayClick starts playback, recording, the waveform view and
 * a one-second timer. The take ends at the track length, at the one-hour countdown, or on the OK
 * click, and each ending shows the mix popup. All timer and decoder callbacks post to one
 * main-thread Handler.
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

@ContentView(R.layout.activity_freestyle_battle)
public class FreeStyleBattleActivity extends BaseActivity {
    /**
     * Anchor for both popups; their show calls are posted to this view so they run after the
     * current main-thread work is done.
     */
    @ViewInject(R.id.freestyle_battle_tmp_view)
    private LinearLayout freestyle_battle_tmp_view;
    @ViewInject(R.id.freestyle_battle_title_text)
    private TextView freestyle_battle_title_text;
    @ViewInject(R.id.freestyle_battle_last_time_text)
    private TextView freestyle_battle_last_time_text;
    @ViewInject(R.id.freestyle_battle_music_position_text)
    private TextView freestyle_battle_music_position_text;
    @ViewInject(R.id.freestyle_battle_music_total_text)
    private TextView freestyle_battle_music_total_text;
    @ViewInject(R.id.freestyle_battle_start_img)
    private ImageView freestyle_battle_start_img;
    @ViewInject(R.id.freestyle_battle_header_bg)
    private RelativeLayout freestyle_battle_header_bg;
    @ViewInject(R.id.freestyle_battle_header_img)
    private ImageView freestyle_battle_header_img;
    @ViewInject(R.id.visualizer_View_linearLayout)
    private LinearLayout visualizer_View_linearLayout;
    /**
     * Progress is in milliseconds, with the maximum set to totalTime * 1000 in onResume.
     */
    @ViewInject(R.id.freestyle_battle_seek_progress)
    private SeekBar freestyle_battle_seek_progress;

    private SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * The one-hour limit started by startCountdown, cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Taken from getInstance in onCreate; each take re-creates their recording and playback
     * through createAudio and createPlayer.
     */
    public AudioRecorder audioRecorder;
    public AudioPlayer audioPlayer;
    /**
     * Default rate, replaced by the decoder's sample rate when initDecoder decodes the track, or by
     * the rate kept when it was decoded. The recorder, the player and the mixer all use this value.
     */
    public int sampleRateinHz = 44100;
    /**
     * Prefix for every working file; each file name below is joined to it.
     */
    public String folder = FileUtils.getRootPath() + "/";
    public String recordFile = "";
    public String pcmFile = "";
    public String mixFile = "";

    private VisualizerView mVisualizerView;
    private Visualizer mVisualizer;

    /**
     * Track length in whole seconds, read from Jaudiotagger in onResume, where the 60 is replaced.
     */
    private int totalTime = 60;
    /**
     * Seconds counted by message 1 during a take; replayClick and the mix popup reset it to 0.
     */
    private int curCount = 0;

    /**
     * mTimer drives message 1 during a take, and mTimer2 drives message 3 while decoding.
     */
    private Timer mTimer = new Timer();
    private Timer mTimer2 = new Timer();
    private Timer mTimer3 = new Timer();

    private String fileName;
    private String filePath;
    private String musicName = "";
    private String mp3File = "";
    private String imgUrl = "";

    private PopMusicPlaySeekbar popMusicPlaySeekbar;
    private MediaPlayer mPlayer;
    private int battleId = -1;

    /**
     * Every what code has its own source: 0 from the decoder's completion, 1 from MyTask, 2 from
     * mTimer4 during mix playback, and 3 from mTimer2 during decoding.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LogUtils.showCenterToast(FreeStyleBattleActivity.this, "解析完成");
                DatasUtil.setMusicIdDecode(FreeStyleBattleActivity.this, fileName, true);
                // The track's rate is kept beside that mark, for the visits that skip decoding.
                DatasUtil.setMusicIdRate(FreeStyleBattleActivity.this, fileName, sampleRateinHz);
                if (progressPopWindow != null) {
                    progressPopWindow.dismiss();
                }
                if (mTimer2 != null) {
                    mTimer2.cancel();
                }
            } else if (msg.what == 1) {
                // Worked example: after the third tick curCount is 3 and the bar sits at 3000 of,
                // say, 180000 for a 180-second track.
                curCount++;
                freestyle_battle_music_position_text.setText(StringUtil.formatTime(curCount * 1000));
                freestyle_battle_seek_progress.setProgress(curCount * 1000);
                // The end test compares the two formatted texts, both made by formatTime from
                // whole seconds, so the take ends on the tick where curCount reaches totalTime.
                if (freestyle_battle_music_position_text.getText().equals(freestyle_battle_music_total_text.getText())) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    audioRecorder.stopRecord();
                    audioPlayer.stop();
                    if (isok) {
                        if (mTimer3 != null) {
                            mTimer3.cancel();
                            mTimer3.purge();
                            mTimer3 = null;
                        }
                    }

                    // isPopShow keeps the mix from being built twice when this path, the
                    // countdown's end or the OK click has already opened the popup.
                    if (!isPopShow) {
                        showPopMusicPlaySeekbar();
                    }
                }
            } else if (msg.what == 2) {
                // Both values are in milliseconds, against a maximum of the take's length set in
                // showPopMusicPlaySeekbar.
                popMusicPlaySeekbar.getPositinTextView().setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
                popMusicPlaySeekbar.getSeekbar().setProgress(mPlayer.getCurrentPosition());
            } else if (msg.what == 3) {
                // The percentage is cut to a whole number, so 50.06 shows as "50".
                progressPopWindow.setProgressData("" + (int) curDecoderPersent);
            }
        }
    };

    /**
     * isPlay stays true once startClick has run, because nothing in this class sets it back, so
     * that button starts a take only once per screen.
     */
    private boolean isPlay = false;
    private boolean isok = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(FreeStyleBattleActivity.this, ContextCompat.getColor(FreeStyleBattleActivity.this, R.color.color_1B0728));
        // Defaults to -1 when the extra is missing; it is only passed on to UploadMusicActivity.
        battleId = getIntent().getIntExtra("battle_id", -1);
        sharedPreferencesUtil = new SharedPreferencesUtil(FreeStyleBattleActivity.this);
        audioRecorder = AudioRecorder.getInstance();
        audioPlayer = AudioPlayer.getInstance();
        mVisualizerView = new VisualizerView(this);
        // Converts 200 dp to pixels, for example 600 px at a density of 3.0.
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));
        visualizer_View_linearLayout.addView(mVisualizerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each value defaults to an empty string when the key is missing.
        SharedPreferences sharedPreferences = getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
        fileName = sharedPreferences.getString("cur_file_name", "");
        filePath = sharedPreferences.getString("cur_file_path", "");
        musicName = sharedPreferences.getString("cur_music_name", "");
        imgUrl = sharedPreferences.getString("cur_img_url", "");
        Glide.with(FreeStyleBattleActivity.this).load(imgUrl).transform(new GlideCircleTransform(FreeStyleBattleActivity.this)).into(freestyle_battle_header_img);
        mp3File = fileName + ".mp3";
        // Cutting 4 characters drops ".mp3": a fileName of "song" gives "song_record.pcm",
        // "song.pcm" and "song_new.wav".
        recordFile = mp3File.substring(0, mp3File.length() - 4) + "_record.pcm";
        pcmFile = mp3File.substring(0, mp3File.length() - 4) + ".pcm";
        mixFile = mp3File.substring(0, mp3File.length() - 4) + "_new.wav";
        try {
            // On failure totalLength keeps its previous value, which is 0 on the first visit;
            // initDecoder divides by it.
            totalLength = FileUtils.getFileSize(new File(folder + mp3File));
        } catch (Exception e) {
            e.printStackTrace();
        }
        jaudiotagger = new Jaudiotagger(folder + mp3File);
        totalTime = jaudiotagger.getTotalTime();
        // Seconds are turned into milliseconds, because formatTime and the seek bar both take
        // milliseconds.
        freestyle_battle_music_total_text.setText(StringUtil.formatTime(totalTime * 1000));
        freestyle_battle_seek_progress.setMax(totalTime * 1000);
        freestyle_battle_title_text.setText(musicName);
        // Runs on every resume; initDecoder decides whether decoding is still needed.
        initDecoder();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPlayer != null) {
            // Resumes the mix playback that onStop paused, if a mix player exists.
            mPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops a take in progress and pauses the mix player, but the popup and
        // curCount keep their state.
        if (null != audioRecorder) {
            audioRecorder.stopRecord();
        }
        if (null != audioPlayer) {
            audioPlayer.stop();
        }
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
        // 60 * 60 * 1000 = 3,600,000 ms gives the one-hour take limit, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(60 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.showLogD("millisUntilFinished === " + millisUntilFinished);
                freestyle_battle_last_time_text.setText("倒计时：" + StringUtil.formatTime((int) millisUntilFinished));
            }

            @Override
            public void onFinish() {
                freestyle_battle_last_time_text.setText("倒计时完毕");
                // Ends the take the same way as message 1 does when the track ends.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }

                audioRecorder.stopRecord();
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

    /**
     * Runs on the Timer's own thread, so it only posts message 1 and leaves all view changes to
     * the handler.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    private void init() {
        try {
            // Recorder and player share sampleRateinHz, mono and 16-bit PCM, so the recording and
            // the decoded track line up sample for sample when mixed.
            audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);

            // The track starts first, then the microphone, so the recording follows the music that
            // the player is already producing.
            audioPlayer.play(0);

            audioRecorder.startRecord();
            // Must come after createPlayer, since the visualizer attaches to the session of the
            // player's AudioTrack.
            setupVisualizer();
            MyTask myTask = new MyTask();
            mTimer = new Timer();
            // With a delay of 0 the first tick runs at once, so curCount shows 1 as playback
            // begins.
            mTimer.schedule(myTask, 0, 1000);
        } catch (Exception e) {
            // A failure is only printed: later steps, including the timer, are skipped, yet
            // startClick still marks the take as started.
            e.printStackTrace();
        }
    }


    @Event(value = R.id.base_back_image, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.freestyle_battle_start_img)
    private void startClick(View view) {
        if (!isPlay) {
            Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
            circle_anim.setInterpolator(new LinearInterpolator());
            if (circle_anim != null) {
                freestyle_battle_header_bg.startAnimation(circle_anim);
            }
            init();
            isPlay = true;
            freestyle_battle_start_img.setImageResource(R.mipmap.img_single_0);
            startCountdown();
        }
    }

    @Event(R.id.freestyle_battle_ok)
    private void okClick(View view) {
        // Marks that the take was ended by hand; the automatic endings read this flag.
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

        // curCount is left as it is, because showPopMusicPlaySeekbar reads it as the take's
        // length.
        freestyle_battle_music_position_text.setText("00:00");
        freestyle_battle_seek_progress.setProgress(0);
        showPopMusicPlaySeekbar();
    }

    @Event(R.id.freestyle_battle_replay)
    private void replayClick(View view) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        audioRecorder.stopRecord();
        audioPlayer.stop();
        // The counter is cleared before the new timer starts, so the take counts again from the
        // first second.
        curCount = 0;
        freestyle_battle_music_position_text.setText("00:00");
        freestyle_battle_seek_progress.setProgress(0);
        // Same set-up as init, but without its catch, so an exception here reaches the click
        // handler.
        audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);

        audioPlayer.play(0);

        audioRecorder.startRecord();
        setupVisualizer();
        MyTask myTask = new MyTask();
        mTimer = new Timer();
        mTimer.schedule(myTask, 0, 1000);
    }

    private boolean isPopShow = false;

    private void showPopMusicPlaySeekbar() {
        // Set before mixing, so the timer and countdown endings skip a second popup while this one
        // is being built.
        isPopShow = true;
        // Writes the mix of the recording and the decoded track to mixFile at the shared rate; the
        // remaining arguments are passed as they stand.
        AudioRecorder.saveMixedFile(folder + recordFile, folder + pcmFile, folder + mixFile, false, sampleRateinHz, 8000, 40);
        // Any earlier mix player is released before a new one is made for the fresh mix file.
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer();
        // The popup's length text uses curCount, which the posted runnable below sets back to 0
        // later.
        popMusicPlaySeekbar = new PopMusicPlaySeekbar(this, StringUtil.formatTime(curCount * 1000));
        freestyle_battle_tmp_view.post(new Runnable() {
            @Override
            public void run() {
                popMusicPlaySeekbar.showAtLocation(freestyle_battle_tmp_view, Gravity.CENTER, 0, 0);
                popMusicPlaySeekbar.getSeekbar().setProgress(0);
                // setMax must read curCount before it is cleared on the next line; a 45-second
                // take gives a maximum of 45000.
                popMusicPlaySeekbar.getSeekbar().setMax(curCount * 1000);
                curCount = 0;
                try {
                    mPlayer.setDataSource(folder + mixFile);
                    // prepare runs synchronously on the main thread, and an IOException here shows
                    // the failure toast.
                    mPlayer.prepare();
                    mPlayer.setLooping(true);
                    mPlayer.start();
                    // the previous popup may have cancelled and cleared the timer
                    if (mTimer4 == null) {
                        mTimer4 = new Timer();
                    }
                    // Message 2 is posted at once and then every second, updating the popup from
                    // the player's position.
                    mTimer4.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(2);
                        }
                    }, 0, 1000);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.showCenterToast(FreeStyleBattleActivity.this, "播放失败");
                }
                popMusicPlaySeekbar.setOnPopupUploadClickListener(new PopMusicPlaySeekbar.OnPopupUploadClickListener() {
                    @Override
                    public void onPopupUploadClick() {
                        // Stops the position timer before releasing the player, so message 2 stops
                        // reading the player once it is released.
                        popMusicPlaySeekbar.dismiss();
                        if (null != mTimer4) {
                            mTimer4.cancel();
                            mTimer4.purge();
                            mTimer4 = null;
                        }
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;

                        Intent intent = new Intent(FreeStyleBattleActivity.this, UploadMusicActivity.class);
                        intent.putExtra("cur_file_name", fileName);
                        // Sends the file name, type 4 and the battle id; this screen then
                        // finishes, so the upload screen replaces it.
                        intent.putExtra("cur_opus_type", 4);
                        intent.putExtra("battle_id", battleId);
                        startActivity(intent);
                        FreeStyleBattleActivity.this.finish();
                    }

                    @Override
                    public void onPopSaveClick() {
                        LogUtils.showCenterToast(FreeStyleBattleActivity.this, "Battle不支持本地保存");
                    }

                    @Override
                    public void finishCick() {
                        // Clearing isPopShow lets the back key work again and allows the next
                        // automatic ending to show the popup.
                        isPopShow = false;
                        if (null != mTimer4) {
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
     * Drives message 2 while the mix plays; it is nulled after cancelling and re-created in
     * showPopMusicPlaySeekbar.
     */
    private Timer mTimer4 = new Timer();


    private void setupVisualizer() {
        // The previous visualizer is released first, because replayClick attaches a new one to
        // each new AudioTrack session.
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        mVisualizer = new Visualizer(audioPlayer.getAudioTrack().getAudioSessionId());
        // Index 1 of the range is the largest capture size the device supports.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                        mVisualizerView.updateVisualizer(bytes);
                    }

                    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // While the mix popup is up the back key does nothing, so the popup's own buttons are the
        // only way out of it.
        if (!isPopShow) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != sharedPreferencesUtil) {
            // Only the helper created in onCreate is cleared; the "tmp_listen" preferences read in
            // onResume are left as they are.
            sharedPreferencesUtil.clear();
        }
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        if (null != mVisualizer) {
            mVisualizer.release();
        }
        if (null != mTimer4) {
            mTimer4.cancel();
        }
        if (null != mPlayer) {
            mPlayer.release();
        }
    }


    private MusicProgressPopWindow progressPopWindow;
    /**
     * File size in bytes of the MP3, the denominator of the decode percentage.
     */
    private long totalLength;
    private Jaudiotagger jaudiotagger;
    /**
     * Written by the decoder's update listener and read by message 3.
     */
    private float curDecoderPersent;


    private void initDecoder() {
        // Each file is decoded only once. Message 0 records it as decoded, and later visits skip
        // straight to the existing PCM file, at the rate kept when it was decoded.
        sampleRateinHz = DatasUtil.getMusicIdRate(FreeStyleBattleActivity.this, fileName, sampleRateinHz);
        // A progress popup still showing means the decoding started here is under way.
        if (!DatasUtil.isMusicIdDecode(FreeStyleBattleActivity.this, fileName) && (progressPopWindow == null || !progressPopWindow.isShowing())) {
            // post runs after this method returns, so the decoder is initialised and both
            // listeners are set before startDecode is called.
            freestyle_battle_tmp_view.post(new Runnable() {
                @Override
                public void run() {
                    progressPopWindow = new MusicProgressPopWindow(FreeStyleBattleActivity.this);
                    progressPopWindow.showAtLocation(freestyle_battle_tmp_view, Gravity.CENTER, 0, 0);
                    // Decoding starts once the progress popup is up, so its updates always find it.
                    MusicDecoder.getInstance().startDecode();
                }
            });
            final MusicDecoder musicDecoder = MusicDecoder.getInstance();
            musicDecoder.initDecoder(folder + mp3File);
            musicDecoder.setOnCompleteListener(new MusicDecoder.OnCompleteListener() {
                @Override
                public void completed() {
                    // The decoder's callback thread is not assumed to be the main one, so the
                    // result is handed to message 0.
                    handler.sendEmptyMessage(0);
                }
            });
            musicDecoder.setOnUpdateStateListener(new MusicDecoder.OnUpdateStateListener() {
                @Override
                public void updateState() {
                    long currDecodeSize = musicDecoder.getDecodeSize();
                    // Worked example: a start byte of 1000, 49000 decoded bytes and a totalLength
                    // of 100128 give (1000 + 49000 + 128) / 100128 * 100, about 50.06 percent.
                    long doneSize = jaudiotagger.getMp3StartByte() + currDecodeSize + 128;
                    curDecoderPersent = (float) doneSize / (float) totalLength * 100;
                    LogUtils.showLogD("" + (int) curDecoderPersent);
                    // Each update adds another repeating task to mTimer2; every task posts message
                    // 3, which shows the latest percentage, until message 0 cancels mTimer2.
                    mTimer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(3);
                        }
                    }, 1000, 2000);
                }
            });
            // The rate, read by initDecoder, is used later by init, replayClick and the mix.
            sampleRateinHz = musicDecoder.getSampleRate();
        }
    }
}
