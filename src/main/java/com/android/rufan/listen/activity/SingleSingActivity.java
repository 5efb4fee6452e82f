/*
 * Runs a single-voice karaoke take. The backing MP3 is decoded to raw PCM, and only when DatasUtil
 * has not yet marked it decoded. That PCM is then played through AudioPlayer while AudioRecorder
 * writes the microphone to a second PCM file, with a one-second Timer driving the clock and seek
 * bar and a Visualizer drawing the playback waveform. When the clock reaches the track length or
 * the user presses ok, the two PCM files are mixed into a WAV that a MediaPlayer loops inside a
 * popup, from which the take is uploaded, saved locally or closed. The TimerTasks shown only post
 * numbered messages to a main-thread Handler, and onResume must build the file names before any
 * take starts.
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
import com.android.rufan.listen.util.Util;
import com.android.rufan.listen.view.MusicProgressPopWindow;
import com.android.rufan.listen.view.PopMusicPlaySeekbar;
import com.android.rufan.listen.view.VisualizerView;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The annotated fields are filled by view injection, and onCreate already uses one right after
 * super.onCreate, so injection has happened by then.
 */
@ContentView(R.layout.activity_single_sing)
public class SingleSingActivity extends BaseActivity {

    @ViewInject(R.id.single_sing_title_text)
    private TextView single_sing_title_text;

    @ViewInject(R.id.visualizer_View_linearLayout)
    private LinearLayout visualizer_View_linearLayout;

    /**
     * Built in code in onCreate and added to visualizer_View_linearLayout; the waveform callback
     * in setupVisualizer feeds it.
     */
    private VisualizerView mVisualizerView;
    @ViewInject(R.id.single_sing_music_position_text)
    private TextView single_sing_music_position_text;
    @ViewInject(R.id.single_sing_music_total_text)
    private TextView single_sing_music_total_text;
    @ViewInject(R.id.single_sing_seek_progress)
    private SeekBar single_sing_seek_progress;
    @ViewInject(R.id.single_sing_add_lyrics_bt)
    private LinearLayout single_sing_add_lyrics_bt;
    @ViewInject(R.id.single_sing_add_lyrics_bt2)
    private ImageView single_sing_add_lyrics_bt2;
    @ViewInject(R.id.single_sing_start_img)
    private ImageView single_sing_start_img;
    @ViewInject(R.id.single_sing_lyrics_view)
    private LinearLayout single_sing_lyrics_view;

    @ViewInject(R.id.single_sing_lyrics_list)
    private ListView single_sing_lyrics_list;

    @ViewInject(R.id.single_sing_tmp_view)
    private LinearLayout single_sing_tmp_view;

    /**
     * Lyric lines for the list; upload and local save join them with a newline after each. It
     * starts empty, so saving with no lyrics stores an empty string.
     */
    private List<String> lyricsList;

    private LyricsAdapter lyricsAdapter;

    /**
     * Drives the singing clock, each tick posting message 1. The ok, replay and end-of-track paths
     * null it after cancelling; onStop only cancels it.
     */
    private Timer mTimer = new Timer();
    /**
     * Carries the decode-progress ticks (message 3) and is cancelled by message 0.
     */
    private Timer mTimer2 = new Timer();
    private Timer mTimer3 = new Timer();
    /**
     * Carries the popup playback ticks (message 2); it is replaced by a new Timer each time the
     * popup starts playing.
     */
    private Timer mTimer4 = new Timer();

    /**
     * Seconds elapsed in the current take, raised by one per message 1. replayClick resets it, and
     * showPopMusicPlaySeekbar copies it into totalTime2 as the take length.
     */
    private int curCount = 0;

    private Visualizer mVisualizer;

    private boolean isHaveLyrics;

    /**
     * Byte size of the MP3 and the denominator of the decode percentage; if the size cannot be
     * read it keeps its previous value, 0 on the first resume.
     */
    private long totalLength;

    // 用于录音的类
    public AudioRecorder audioRecorder;

    // 用于播放pcm原文件的类
    public AudioPlayer audioPlayer;

    /**
     * Rate used for recording, PCM playback and mixing; 44100 is only a fallback, since
     * initDecoder replaces it with the stored or decoder-reported rate.
     */
    public int sampleRateinHz = 44100;

    /**
     * Every derived file name below is resolved against this folder.
     */
    public String folder = FileUtils.getRootPath() + "/";

    /**
     * The three names are filled in by onResume from fileName, e.g. fileName song gives
     * song_record.pcm, song.pcm and song_new.wav.
     */
    public String recordFile = "";//用于录音备份文件

    public String pcmFile = "";//原pcm文件

    public String mixFile = "";//混搭文件


    private SharedPreferencesUtil sharedPreferencesUtil;

    private String musicName = "";

    private String mp3File = "";

    private Jaudiotagger jaudiotagger;

    private MusicProgressPopWindow progressPopWindow;

    private MusicDecoder musicDecoder;

    /**
     * Decode progress in percent, written by the decoder's update listener and shown truncated to
     * int by message 3.
     */
    private float curDecoderPersent;

    private String fileName;

    /**
     * Track length in seconds; onResume overwrites the stored value with the one Jaudiotagger
     * reads from the MP3 itself.
     */
    private int totalTime;

    /**
     * Length of the finished take in seconds, used for the popup's time label and seek range.
     */
    private int totalTime2;

    /**
     * Plays the mixed WAV in the popup; it is created in showPopMusicPlaySeekbar and released by
     * each popup button and in onDestroy.
     */
    private MediaPlayer mPlayer;

    private String filePath;

    private PopMusicPlaySeekbar popMusicPlaySeekbar;

    /**
     * Runs on the main thread and is where Timer and decoder callbacks reach the views: 0 means
     * decoding finished, 1 a one-second clock tick, 2 the popup playback position, 3 the decode
     * percentage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LogUtils.showCenterToast(SingleSingActivity.this, "解析完成");
                // The decoded mark makes later initDecoder calls skip both decoding and the
                // progress popup.
                DatasUtil.setMusicIdDecode(SingleSingActivity.this, fileName, true);
                // The track's rate is kept beside that mark, for the visits that skip decoding.
                DatasUtil.setMusicIdRate(SingleSingActivity.this, fileName, sampleRateinHz);
                if (progressPopWindow != null) {
                    progressPopWindow.dismiss();
                }
                // Stops the progress ticks that the update listener kept scheduling.
                if (mTimer2 != null) {
                    mTimer2.cancel();
                }

            } else if (msg.what == 1) {
                // The clock counts ticks instead of reading the player position, so it advances
                // one second per tick wherever playback actually is.
                curCount++;
                single_sing_music_position_text.setText(StringUtil.formatTime(curCount * 1000));
                single_sing_seek_progress.setProgress(curCount * 1000);
                // Formatted texts are compared, so the take ends on the tick whose time text
                // matches the total, e.g. curCount 215 against a totalTime of 215.
                if (single_sing_music_position_text.getText().equals(single_sing_music_total_text.getText())) {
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
                    // isPopShow keeps a popup that ok already opened from being opened a second
                    // time.
                    if (!isPopShow) {
                        showPopMusicPlaySeekbar();
                    }
                }
            } else if (msg.what == 2) {
                // MediaPlayer reports milliseconds, the same unit as the popup seek bar's range.
                popMusicPlaySeekbar.getPositinTextView().setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
                popMusicPlaySeekbar.getSeekbar().setProgress(mPlayer.getCurrentPosition());
            } else if (msg.what == 3) {
                // The value is truncated, e.g. curDecoderPersent 49.8 shows as 49.
                progressPopWindow.setProgressData("" + (int) curDecoderPersent);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_1B0728));
        lyricsList = new ArrayList<>();
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        if (mVisualizerView != null) {
            mVisualizerView = null;
        }
        if (audioRecorder != null) {
            audioRecorder = null;
        }
        if (audioPlayer != null) {
            audioPlayer = null;
        }
        audioRecorder = AudioRecorder.getInstance();
        audioPlayer = AudioPlayer.getInstance();
        mVisualizerView = new VisualizerView(this);
        // Height is 200 dp converted to pixels, e.g. 400 px at a density of 2.
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));
        visualizer_View_linearLayout.addView(mVisualizerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The track comes from DatasUtil when launched with is_from_try, otherwise from the
        // tmp_listen preferences.
        boolean isFromTry = getIntent().getBooleanExtra("is_from_try", false);
        if (isFromTry) {
            totalTime = DatasUtil.getMusicTotalTime(SingleSingActivity.this);
            fileName = DatasUtil.getMusicId(SingleSingActivity.this);
            musicName = DatasUtil.getMusicName(SingleSingActivity.this);
        } else {
            SharedPreferences preferences = getSharedPreferences("tmp_listen", MODE_PRIVATE);
            fileName = preferences.getString("cur_file_name", "");
            totalTime = preferences.getInt("cur_total_time", -1);
            filePath = preferences.getString("cur_file_path", "");
            musicName = preferences.getString("cur_music_name", "");
        }

        // Runs on every resume, so the names are rebuilt each time the screen comes back.
        mp3File = fileName + ".mp3";
        // Dropping the four characters of .mp3 gives back fileName, e.g. song.mp3 becomes
        // song_record.pcm.
        recordFile = mp3File.substring(0, mp3File.length() - 4) + "_record.pcm";
        pcmFile = mp3File.substring(0, mp3File.length() - 4) + ".pcm";
        mixFile = mp3File.substring(0, mp3File.length() - 4) + "_new.wav";

        try {
            totalLength = FileUtils.getFileSize(new File(folder + mp3File));
        } catch (Exception e) {
            e.printStackTrace();
        }
        jaudiotagger = new Jaudiotagger(folder + mp3File);
        // The main seek bar range is in milliseconds, the unit formatTime is given here.
        totalTime = jaudiotagger.getTotalTime();
        single_sing_music_total_text.setText(StringUtil.formatTime(totalTime * 1000));
        single_sing_seek_progress.setMax(totalTime * 1000);
        single_sing_title_text.setText(musicName);

        // Runs after totalLength and jaudiotagger are set, since the progress listener divides by
        // the one and reads the start byte from the other.
        initDecoder();

        // Lyrics show only when the flag is set and the stored list is non-empty; otherwise the
        // add-lyrics button stays as laid out.
        isHaveLyrics = sharedPreferencesUtil.getHaveLyrics();
        if (isHaveLyrics) {
            lyricsList = sharedPreferencesUtil.getDataList("test");
            if (lyricsList.size() > 0) {
                lyricsAdapter = new LyricsAdapter(SingleSingActivity.this, lyricsList, "#60576A");
                single_sing_lyrics_list.setAdapter(lyricsAdapter);
                single_sing_add_lyrics_bt.setVisibility(View.INVISIBLE);
                single_sing_lyrics_view.setVisibility(View.VISIBLE);
                single_sing_add_lyrics_bt2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the popup playback that onStop paused.
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends the take: recording and PCM playback stop, and a cancelled Timer
        // cannot be scheduled again, so the clock restarts only through replayClick, which builds
        // a new one.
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
     * Starts a take. Both PCM streams share one rate, mono channel and 16-bit format for the later
     * mix; playback starts before recording, and the visualizer attaches to the AudioTrack that
     * createPlayer made. Any exception is only printed, leaving the clock unstarted.
     */
    private void init() {
        try {
            audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);
            audioPlayer.play(0);
            audioRecorder.startRecord();
            setupVisualizer();

            MyTask task = new MyTask();
            mTimer = new Timer();
            // The first tick fires at once, so the clock shows one second immediately.
            mTimer.schedule(task, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回事件
     *
     * @param view
     */
    @Event(value = R.id.single_sing_backl, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    /**
     * 添加歌词事件
     *
     * @param view
     */
    @Event(R.id.single_sing_add_lyrics_bt2)
    private void addLyricsClick2(View view) {
        // The lyrics screen gets sing_type 1 and this screen finishes, so returning means a fresh
        // instance.
        startActivity(new Intent(SingleSingActivity.this, LyricsListActivity.class).putExtra("sing_type", 1));
        finish();
    }

    private boolean isPlay = false;

    /**
     * 点击事件
     *
     * @param view
     */
    @Event(R.id.single_sing_start_img)
    private void startClick(View view) {
        // isPlay is never cleared, so the start button begins only the first take; later takes go
        // through replayClick.
        if (!isPlay) {
            init();
            isPlay = true;
            single_sing_start_img.setImageResource(R.mipmap.img_single_0);
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Event(R.id.single_sing_add_lyrics_bt)
    private void addLyricsClick(View view) {
        startActivity(new Intent(SingleSingActivity.this, LyricsListActivity.class).putExtra("sing_type", 1));
        finish();
    }

    class MyTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }


    private boolean isok = false;

    /**
     * 点击事件
     *
     * @param view
     */
    @Event(R.id.single_sing_ok_img)
    private void okClick(View view) {
        // Ends the take early: curCount is left as it is, so the popup length is the time actually
        // sung, while the visible clock goes back to zero.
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
        single_sing_music_position_text.setText("00:00");
        single_sing_seek_progress.setProgress(0);
        showPopMusicPlaySeekbar();
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Event(R.id.single_sing_reset_img)
    private void replayClick(View view) {
        // Same sequence as init, but curCount is reset first and nothing catches an exception from
        // it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        audioRecorder.stopRecord();
        audioPlayer.stop();
        curCount = 0;
        single_sing_music_position_text.setText("00:00");
        single_sing_seek_progress.setProgress(0);
        audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioPlayer.createPlayer(folder + pcmFile, AudioManager.STREAM_MUSIC, sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);
        audioPlayer.play(0);
        audioRecorder.startRecord();
        setupVisualizer();
        MyTask task = new MyTask();
        mTimer = new Timer();
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * Set when the popup opens and cleared by its save and finish buttons; while set, the back key
     * does nothing.
     */
    private boolean isPopShow = false;

    private void showPopMusicPlaySeekbar() {
        isPopShow = true;
        // The mix is requested before the player opens folder + mixFile.
        AudioRecorder.saveMixedFile(folder + recordFile, folder + pcmFile, folder + mixFile, false, sampleRateinHz, 8000, 40);
        // e.g. a take stopped after 95 ticks gives a 95-second label and a 95000 ms seek range.
        totalTime2 = curCount;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer();
        popMusicPlaySeekbar = new PopMusicPlaySeekbar(this, StringUtil.formatTime(totalTime2 * 1000));
        // Posted to a view so the popup is shown from that view's message queue rather than inside
        // the current call.
        single_sing_tmp_view.post(new Runnable() {

            @Override
            public void run() {
                popMusicPlaySeekbar.showAtLocation(single_sing_tmp_view, Gravity.CENTER, 0, 0);
                popMusicPlaySeekbar.getSeekbar().setProgress(0);
                popMusicPlaySeekbar.getSeekbar().setMax(totalTime2 * 1000);
                popMusicPlaySeekbar.getSeekbar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeks only when the finger lifts, not on every progress change while
                        // dragging.
                        mPlayer.seekTo(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }
                });
                try {
                    mPlayer.setDataSource(folder + mixFile);
                    mPlayer.prepare();
                    // Looping keeps the take playing until a popup button stops it.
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
                    LogUtils.showCenterToast(SingleSingActivity.this, "播放失败");
                }
                popMusicPlaySeekbar.setOnPopupUploadClickListener(new PopMusicPlaySeekbar.OnPopupUploadClickListener() {
                    /**
                     * 点击上传事件
                     */
                    @Override
                    public void onPopupUploadClick() {
                        popMusicPlaySeekbar.dismiss();
                        if (mTimer4 != null) {
                            mTimer4.cancel();
                            mTimer4.purge();
                            mTimer4 = null;
                        }
                        // The player and its timer are stopped before the upload screen opens;
                        // isPopShow stays set because this activity finishes.
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                        Intent intent = new Intent(SingleSingActivity.this, UploadMusicActivity.class);
                        intent.putExtra("cur_file_name", fileName);
                        intent.putExtra("cur_opus_type", 1);
                        // Lyrics go along only if the flag read at resume was set, each entry
                        // ending in a newline.
                        if (isHaveLyrics) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < lyricsList.size(); i++) {
                                stringBuilder.append(lyricsList.get(i) + "\n");
                            }
                            intent.putExtra("cur_lyrics", stringBuilder.toString());
                        }
                        startActivity(intent);
                        finish();
                    }

                    /**
                     * 点击本地保存事件
                     */
                    @Override
                    public void onPopSaveClick() {
                        // Unlike upload, lyrics are saved whenever the list is non-empty,
                        // regardless of the flag; each pass appends to one builder, so lyrics ends
                        // as the full joined text.
                        StringBuilder stringBuilder = new StringBuilder();
                        String lyrics = "";
                        if (lyricsList.size() > 0) {
                            for (int i = 0; i < lyricsList.size(); i++) {
                                lyrics = stringBuilder.append(lyricsList.get(i) + "\n").toString();
                            }
                        }
                        String imgUrl = getSharedPreferences("tmp_listen", MODE_PRIVATE).getString("cur_img_url", "");
                        // The saved path names the same file as folder + mixFile.
                        DatasUtil.addLocalData(SingleSingActivity.this, totalTime2, fileName, lyrics, folder + fileName + "_new.wav", imgUrl, Util.getCurrentTime(), "1", musicName);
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

                    /**
                     * 点击完成事件
                     */
                    @Override
                    public void finishCick() {
                        // Closes the popup but keeps the screen open, so replay can record another
                        // take.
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
     * Must run after createPlayer, because it attaches to that AudioTrack's session; the previous
     * Visualizer is released first on each replay.
     */
    private void setupVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        // 创建Visualizer，参数即为AudioTrack的AudioSessionId
        mVisualizer = new Visualizer(audioPlayer.getAudioTrack().getAudioSessionId());
        // 采样大小设为允许的最大值
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // 为音频可视化部件添加数据
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {
            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] bytes, int samplingRate) {
                // 将bytes值设置到音频可视化部件上，即实现更新
                mVisualizerView.updateVisualizer(bytes);
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        // Capture begins only once enabled, after the listener is set to waveform data at half the
        // maximum capture rate.
        mVisualizer.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // While the playback popup is up, back is ignored, so the take is closed through a popup
        // button.
        if (!isPopShow) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sharedPreferencesUtil != null) {
            // clear() on the helper that onResume read the lyrics flag and list from.
            sharedPreferencesUtil.clear();
        }
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        // mPlayer is still set if the screen is destroyed while the popup was open.
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Called from every onResume, so the decoded mark and the popup check keep one file from being
     * decoded twice.
     */
    private void initDecoder() {
        // Decoding and its progress popup run only for files that DatasUtil has not marked as
        // decoded. Message 0 sets that mark and keeps the rate beside it for the later visits.
        sampleRateinHz = DatasUtil.getMusicIdRate(SingleSingActivity.this, fileName, sampleRateinHz);
        // A progress popup still showing means the decoding started here is under way.
        if (!DatasUtil.isMusicIdDecode(SingleSingActivity.this, fileName) && (progressPopWindow == null || !progressPopWindow.isShowing())) {
            single_sing_tmp_view.post(new Runnable() {

                @Override
                public void run() {
                    progressPopWindow = new MusicProgressPopWindow(SingleSingActivity.this);
                    progressPopWindow.showAtLocation(single_sing_tmp_view, Gravity.CENTER, 0, 0);
                    // Decoding starts once the progress popup is up, so its updates always find it.
                    MusicDecoder.getInstance().startDecode();
                }
            });
            // The decoder is initialised and its listeners set here, before the posted runnable
            // calls startDecode.
            musicDecoder = MusicDecoder.getInstance();
            musicDecoder.initDecoder(folder + fileName + ".mp3");

            musicDecoder.setOnCompleteListener(new MusicDecoder.OnCompleteListener() {
                @Override
                public void completed() {
                    handler.sendEmptyMessage(0);
                }
            });

            musicDecoder.setOnUpdateStateListener(new MusicDecoder.OnUpdateStateListener() {
                @Override
                public void updateState() {
                    long decodeSize = musicDecoder.getDecodeSize();
                    // e.g. a start byte of 1000, 48872 decoded bytes and the 128 added give 50000;
                    // against a totalLength of 100000 that is 50 percent.
                    long length = jaudiotagger.getMp3StartByte() + decodeSize + 128;
                    curDecoderPersent = ((float) length / totalLength) * 100f;
                    LogUtils.showLogD("decodeSize " + (int) decodeSize);
                    LogUtils.showLogD("length " + (int) length);
                    LogUtils.showLogD("curDecoderPersent " + (int) curDecoderPersent);
                    // Each update adds another repeating task on mTimer2, first after one second
                    // and then every two; all of them end when message 0 cancels the timer.
                    mTimer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(3);
                        }
                    }, 1000, 2000);
                }
            });

            // The sample rate comes from the decoder when this file still needs decoding.
            sampleRateinHz = musicDecoder.getSampleRate();
        }
    }
}
