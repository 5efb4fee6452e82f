/*
 * Test screen for the karaoke audio path: record from the microphone, decode the backing MP3 to
 * PCM, play either file alone, sing over the backing track, and mix or save both with a delay and
 * decay. Each toggle button keeps its state in its own label: "停止" means its action is running,
 * and a click then stops it and restores the label. The recorder, player and decoder are shared
 * instances from getInstance. Their listeners fire off the UI thread, so UI updates are posted to
 * a view. Paths are folder plus a name, and the BGM PCM and mix names are derived from BGMPath in
 * onCreate.
 */
package com.android.rufan.listen.activity;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.decoder.AudioPlayer;
import com.android.rufan.listen.decoder.AudioRecorder;
import com.android.rufan.listen.decoder.MusicDecoder;

import java.io.File;

public class TestActivity extends AppCompatActivity {
    private TextView tv;
    private Button btnOne, btnTwo, btnReplay, btnDecode, btnMix, btnSing;
    private SeekBar seekBarDelay, seekBarDecay;
    private EditText editText, editText2;
    public AudioRecorder audioRecorder;
    public AudioPlayer audioPlayer;
    /**
     * Sample rate shared by every recorder and player created here; onClickBtnDecode replaces it
     * with the decoded file's rate, and onClickBtnOne resets it to 44100.
     */
    public int sampleRateinHz = 44100;
    public int channelMode = 1;
    public String folder = "/sdcard/";      // 音乐缺省文件夹
    public String recordFile = "test1.pcm";      // 录音文件名
    public String BGMPath = "test.mp3";
    public String BGMPCM = "";
    public String MixFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // 由背景音乐文件名得到pcm文件名和混音文件名
        BGMPCM = BGMPath.substring(0, BGMPath.length() - 4) + ".pcm";
        MixFile = BGMPath.substring(0, BGMPath.length() - 4) + "_new.wav";
        // 取得ui上的控件对象ID
        tv = (TextView) findViewById(R.id.text1);
        btnOne = (Button) findViewById(R.id.btnOne);
        btnTwo = (Button) findViewById(R.id.btnTwo);
        btnReplay = (Button) findViewById(R.id.btnReplay);
        btnDecode = (Button) findViewById(R.id.btnDecode);
        btnMix = (Button) findViewById(R.id.btnMix);
        btnSing = (Button) findViewById(R.id.btnSing);
        editText = (EditText) findViewById(R.id.editText);
        editText2 = (EditText) findViewById(R.id.editText2);
        seekBarDelay = (SeekBar) findViewById(R.id.seekBar2);
        seekBarDecay = (SeekBar) findViewById(R.id.seekBar3);
        seekBarDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The delay field gets the bar position times 100, e.g. progress 5 writes 500; the
                // decay field below takes the position as is.
                editText.setText(Integer.toString(progress * 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBarDecay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                editText2.setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 取得录音和播放器实例
        audioRecorder = AudioRecorder.getInstance();
        audioPlayer = AudioPlayer.getInstance();

        // 注册当在调用audioPlayer.play()播放完成后运行此listener,其运行线程非UI线程
        audioPlayer.setOnCompleteListener(new AudioPlayer.OnCompleteListener() {
            @Override
            public void completed() {
                // Posting to a view moves the label resets onto the UI thread; every label is
                // reset because the listener does not say which playback ended.
                btnReplay.post(new Runnable() {
                    public void run() {
                        // The backing track of a sing-along has ended, so its recording ends too.
                        if ((String) btnSing.getText() == "停止") {
                            audioRecorder.stopRecord();
                        }
                        btnSing.setText("带伴奏演唱");
                        btnTwo.setText("背景音乐试听");
                        btnMix.setText("混音");
                        btnReplay.setText("清唱回放");
                        tv.setText("Play finished.");
                    }
                });

            }
        });
        // 注册播放进度更新事件
        audioPlayer.setOnUpdateStateListener(new AudioPlayer.OnUpdateStateListener() {
            @Override
            public void updateState() {
                long curPos = audioPlayer.getCurPlayPos();
                // Integer division by the sample rate and by 2 truncates to whole seconds, e.g. a
                // position of 176400 at 44100 Hz shows 2 s.
                final int playTime = (int) (curPos / sampleRateinHz / 2);
                tv.post(new Runnable() {
                    public void run() {
                        tv.setText("已播放：" + playTime + "s");
                    }
                });
            }
        });
    }

    public void onClickBtnOne(View view) {
        // Shows the app's files directory in the status text on every click; the recording itself
        // goes to folder, not there.
        File filesDir = getFilesDir();
        tv.setText(filesDir.toString());
        if ((String) btnOne.getText() == "停止") {
            // 如果现在正在录制，则停止后将按钮名称改回”清唱“
            audioRecorder.stopRecord();
            btnOne.setText("清唱");
        } else {
            // 录音前，先创建录音文件；采样率设为44100Hz
            sampleRateinHz = 44100;
            // Fixing the rate here means a rate taken from a decoded MP3 does not apply to a plain
            // recording, and later sing or play clicks keep 44100 until the next decode.
            audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // 开始录制
            audioRecorder.startRecord();
            // 将按钮名称换成停止
            btnOne.setText("停止");
        }
    }

    public void onClickBtnSing(View view) {
        if ((String) btnSing.getText() == "停止") {
            // 如果现在正在播放或录制，则停止后将按钮名称改回”带伴奏演唱“
            audioRecorder.stopRecord();
            audioPlayer.stop();
            btnSing.setText("带伴奏演唱");
        } else {
            // 录音前，先创建录音文件
            audioRecorder.createAudio(folder + recordFile, MediaRecorder.AudioSource.MIC, sampleRateinHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // 创建伴奏播放器并开始播放，然后开始录制
            audioPlayer.createPlayer(folder + BGMPCM, AudioManager.STREAM_MUSIC, sampleRateinHz,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioPlayer.PLAY_MODE.MODE_PCM);
            // Player and recorder are built with the same sampleRateinHz, so the recording and the
            // backing PCM it is later mixed with share one rate; playback starts just before
            // recording.
            audioPlayer.play(0);
            audioRecorder.startRecord();
            // 将按钮名称换成停止
            btnSing.setText("停止");
        }
    }

    public void onClickBtnTwo(View view) {
        // 如果现在正在播放，则停止播放
        if ((String) btnTwo.getText() == "停止") {
            audioPlayer.stop();
            btnTwo.setText("背景音乐试听");
        } else {
            // 否则开始播放

            // 创建播放器，播放源为原始pcm数据
            audioPlayer.createPlayer(folder + BGMPCM, AudioManager.STREAM_MUSIC, sampleRateinHz,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioPlayer.PLAY_MODE.MODE_PCM);

            // 从播放位置0开始播放（需先解码BGM）
            audioPlayer.play(0);

            // 将按钮名称换成停止
            btnTwo.setText("停止");
        }
    }

    /**
     * Reads the delay and decay fields. The seek bars fill them, but they can also be edited by
     * hand, so an empty or non-numeric field is reported and null is returned.
     */
    private int[] delayAndDecay() {
        try {
            // Index 0 is the delay and index 1 the decay; callers check for null before reading
            // them.
            return new int[]{Integer.parseInt(editText.getText().toString()),
                    Integer.parseInt(editText2.getText().toString())};
        } catch (NumberFormatException e) {
            tv.setText("Delay and decay must be numbers.");
            return null;
        }
    }

    public void onClickBtnChannel(View view) {
        // An empty or non-numeric field is reported and nothing is mixed.
        int[] delayDecay = delayAndDecay();
        if (delayDecay == null) return;
        int delay = delayDecay[0], decay = delayDecay[1];
        // Passes the recording, the backing PCM and the output path folder + MixFile to
        // saveMixedFile with the current delay and decay; nothing is played.
        AudioRecorder.saveMixedFile(folder + recordFile, folder + BGMPCM, folder + MixFile, false, sampleRateinHz, delay, decay);
    }

    public void onClickBtnMusicInfo(View view) {
    }

    public void onClickBtnMix(View view) {
        if ((String) btnMix.getText() == "停止") {
            // The label is reset before stop, so the button returns to idle even when stop throws
            // IllegalStateException, which is only logged.
            btnMix.setText("混音");
            try {
                audioPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("player", e.getMessage());
            }

        } else {
            int[] delayDecay = delayAndDecay();
            // Input is checked before the label changes, so a bad field leaves the button showing
            // "混音".
            if (delayDecay == null) return;
            int delay = delayDecay[0], decay = delayDecay[1];
            btnMix.setText("停止");
            // 创建混音播放器，播放源为录音和伴奏的原始pcm数据
            audioPlayer.createMixPlayer(folder + recordFile, folder + BGMPCM, AudioManager.STREAM_MUSIC,
                    sampleRateinHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioPlayer.PLAY_MODE.MODE_KTV);
            // setDelay comes after the mix player is created and before play, so playback starts
            // with these values already set.
            audioPlayer.setDelay(delay, decay);
            // 从播放位置0开始播放
            audioPlayer.play(0);
        }
    }

    public void onClickBtnReplay(View view) {
        if ((String) btnReplay.getText() == "停止") {
            btnReplay.setText("清唱回放");
            try {
                audioPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("player", e.getMessage());
            }
        } else {
            int[] delayDecay = delayAndDecay();
            if (delayDecay == null) return;
            int delay = delayDecay[0], decay = delayDecay[1];
            // Only the recording is played here, in MODE_MIX, with the same delay and decay fields
            // as the mix button.
            btnReplay.setText("停止");
            audioPlayer.createPlayer(folder + recordFile, AudioManager.STREAM_MUSIC, sampleRateinHz,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioPlayer.PLAY_MODE.MODE_MIX);
            audioPlayer.setDelay(delay, decay);
            // 从播放位置0开始播放
            audioPlayer.play(0);
        }
    }

    public void onClickBtnDecode(View view) {
        // Stays disabled until decoding completes or init fails, so a second decode cannot start
        // while one runs.
        btnDecode.setEnabled(false);

        // 取得解码器实例，并初始化解码器及设置音乐文件名
        final MusicDecoder musicDecoder = MusicDecoder.getInstance();
        // Listeners are registered after init and before startDecode, so early progress and
        // completion events reach them. A BGM file that is missing or not an MP3 is not decoded.
        if (!musicDecoder.initDecoder(folder + BGMPath)) {
            // Re-enabling on failure lets the user retry after fixing the file.
            btnDecode.setEnabled(true);
            tv.setText("decoding failed.");
            return;
        }

        // 注册当解码完毕时运行此listener,其运行线程非UI线程
        musicDecoder.setOnCompleteListener(new MusicDecoder.OnCompleteListener() {
            @Override
            public void completed() {
                Log.d("Main", "decode completed.");
                btnDecode.post(new Runnable() {
                    public void run() {
                        btnDecode.setEnabled(true);
                        tv.setText("decoding finished.");
                    }
                });

            }
        });

        // 注册解码进度更新事件
        musicDecoder.setOnUpdateStateListener(new MusicDecoder.OnUpdateStateListener() {
            @Override
            public void updateState() {
                // The size is read on the decoder's thread and frozen into a final string, so the
                // posted Runnable shows the value from this update.
                long curPos = musicDecoder.getDecodeSize();
                final String progressText = "decoding..." + curPos;
                tv.post(new Runnable() {
                    public void run() {
                        tv.setText(progressText);
                    }
                });
            }
        });

        musicDecoder.startDecode();
        // Read right after startDecode; players created later use this rate, while onClickBtnOne
        // sets 44100 again for plain recording.
        sampleRateinHz = musicDecoder.getSampleRate();

    }
}
