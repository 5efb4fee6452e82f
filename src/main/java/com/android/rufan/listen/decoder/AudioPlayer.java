/*
 * A singleton that streams raw or WAV file bytes into an Android AudioTrack from a background
 * thread, treating them as two-byte little-endian samples where it processes them. createPlayer or
 * createMixPlayer must run first to build the track and set status to READY. play then starts a
 * worker that, by mode, either copies file bytes straight to the track, or adds a decayed copy of
 * the previous chunk to each sample as an echo, or adds the echo and then averages it with a
 * second background file. Each worker loop runs only while status is START, advancing curPlayPos
 * and calling the update listener after every write. pause, stop and release change status from
 * other threads, which ends the loop; release frees the track, notifies the completion listener
 * and returns status to NO_READY.
 */
package com.android.rufan.listen.decoder;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.android.rufan.listen.util.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioPlayer {
    /**
     * Returns the current track, which is null after release until a create method builds a new
     * one.
     */
    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    /**
     * Called on the worker thread after each chunk is written to the track.
     */
    public interface OnUpdateStateListener {
        void updateState();
    }

    //播放结束的接口
    public interface OnCompleteListener {
        /**
         * Called from release, so it fires when playback reaches the end of the file and also on
         * stop.
         */
        void completed();
    }

    private OnUpdateStateListener onUpdateStateListener;
    private OnCompleteListener onCompleteListener;
    //声音输出器
    private AudioTrack audioTrack;
    //缓冲区字节大小
    private int bufferSizeInBytes = 0;
    //音频输入文件
    private String fileName;
    //音频输入背景音乐文件
    private String BGMName;
    //当前播放的状态
    private volatile Status status = Status.STATUS_NO_READY;
    //当前播放位置
    private long curPlayPos = 0;
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static AudioPlayer audioPlayer;

    //延时参数
    private int delay;
    /**
     * Fraction set by setDelay from a percentage, so 30 becomes 0.3; it scales the previous
     * chunk's samples that are added back in.
     */
    private double decayRate;

    /**
     * PCM and WAV both go through playRaw, MIX adds only the echo, and KTV adds the echo and mixes
     * in the background file.
     */
    public enum PLAY_MODE {MODE_PCM, MODE_WAV, MODE_MIX, MODE_KTV}

    //播放模式，是原始数据还是wav文件
    private PLAY_MODE playMode = PLAY_MODE.MODE_PCM;
    //在播放模式是wav时，读取数据要跳过wav的文件头
    private long initPlayPos = 0;

    private AudioPlayer() {
    }

    //单例模式获取播放器实例
    public static AudioPlayer getInstance() {
        if (audioPlayer == null)
            audioPlayer = new AudioPlayer();
        return audioPlayer;
    }

    //获取当前播放位置
    public long getCurPlayPos() {
        return curPlayPos;
    }

    //音频播放器创建
    public void createPlayer(String fileName, int streamType, int sampleRateInHz, int channelConfig,
                             int audioFormat, PLAY_MODE playMode) {
        // The minimum buffer size is also used as the size of each chunk the worker reads and
        // writes.
        bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        this.fileName = fileName;
        // MODE_STREAM means the worker feeds the track in chunks while it plays.
        audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat,
                bufferSizeInBytes, AudioTrack.MODE_STREAM);
        // initPlayPos is not reset here, so it keeps the value from an earlier createMixPlayer, or
        // 0 on a fresh instance, and playRaw seeks there when playPos is negative.
        this.playMode = playMode;

        status = Status.STATUS_READY;
    }

    //创建混音和KTV播放器
    public void createMixPlayer(String fileName, String BGMName, int streamType, int sampleRateInHz, int channelConfig,
                                int audioFormat, PLAY_MODE playMode) {
        bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        this.fileName = fileName;
        this.BGMName = BGMName;
        audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat,
                bufferSizeInBytes, AudioTrack.MODE_STREAM);

        this.playMode = playMode;
        //如果是wav模式，要跳过文件头读
        if (playMode == PLAY_MODE.MODE_WAV)
            initPlayPos = 44;
        else
            initPlayPos = 0;

        status = Status.STATUS_READY;

    }

    //设置延时参数
    public void setDelay(int delay, int decayRate) {
        // For example, setDelay(0, 30) gives delay 1024 and decayRate 0.3.
        this.delay = delay > 0 ? delay : 1024;
        this.decayRate = decayRate * 1.0 / 100;
    }

    //开始播放
    public void play(final long playPos) {
        // After release, status is NO_READY again, so play throws until a create method runs.
        if (status == Status.STATUS_NO_READY || TextUtils.isEmpty(fileName)) {
            throw new IllegalStateException("播放器尚未初始化");
        }
        status = Status.STATUS_START;
        // curPlayPos holds the requested position at once; for a negative value the worker
        // replaces it with the offset it actually seeks to.
        this.curPlayPos = playPos;
        // The worker writes to the track it starts with, so a stop that releases the track and
        // clears the field does not pull it away from under a write.
        final AudioTrack track = audioTrack;

        //启动音频播放线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("player", "decay: " + decayRate + "delay: " + delay);
                // The worker reads mode and file names from fields, so a create call made during
                // playback changes what a later play uses.
                if (playMode == PLAY_MODE.MODE_WAV) {
                    playRaw(playPos, track);
                }else if (playMode == PLAY_MODE.MODE_PCM) {
                    playRaw(playPos, track);
                }else if (playMode == PLAY_MODE.MODE_KTV) {
                    processAndPlayBGM(playPos, track);
                }else if (playMode == PLAY_MODE.MODE_MIX) {
                    processAndPlay(playPos, track);
                }
            }
        }).start();

        // Starts the track on the caller's thread; the worker's writes supply the data it plays.
        audioTrack.play();
    }

    /**
     * Copies the file to the track unchanged, from playPos or, when that is negative, from
     * initPlayPos.
     */
    private void playRaw(long playPos, AudioTrack track) {
        try {
            RandomAccessFile wavFile = new RandomAccessFile(fileName, "rw");
            //从指定位置开始读
            wavFile.seek(playPos < 0 ? initPlayPos : playPos);
            // curPlayPos is a byte offset in the file, so in WAV mode it includes the header
            // bytes.
            curPlayPos = wavFile.getFilePointer();

            byte[] data = new byte[bufferSizeInBytes];
            int len;
            //循环播放
            while (status == Status.STATUS_START && (len = wavFile.read(data)) != -1) {
                // Only len bytes are written, so a short last chunk is not padded.
                track.write(data, 0, len);
                curPlayPos += len;
                if (onUpdateStateListener != null)
                    onUpdateStateListener.updateState();
            }
            wavFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //播放线程结束
        // A worker whose track was stopped and replaced by a new play leaves the new one alone.
        if (status == Status.STATUS_START && track == audioTrack)
            release();
    }

    /**
     * Adds an echo: each sample gets the same-index sample of the previous processed chunk, scaled
     * by decayRate and clamped to the short range.
     */
    private void processAndPlay(long playPos, AudioTrack track) {
        try {
            RandomAccessFile wavFile = new RandomAccessFile(fileName, "rw");
            //从指定位置开始读
            wavFile.seek(playPos < 0 ? 0 : playPos);
            curPlayPos = wavFile.getFilePointer();

            byte[] data = new byte[bufferSizeInBytes];
            short[] newData;
            // Starts as zeros, so the first chunk passes through unchanged; its length is never
            // shorter than newData, which has length/2 or length/2+1 entries.
            short[] prevData = new short[bufferSizeInBytes / 2 + 1];
            int len;
            //循环播放
            while (status == Status.STATUS_START && (len = wavFile.read(data)) != -1) {
                // 先把用高低位合成short
                newData = new short[data.length / 2];
                // With an odd buffer length, the extra sample takes the last byte as its low byte
                // and 0 as its high byte.
                if (data.length % 2 == 1)
                    newData = new short[data.length / 2 + 1];
                for (int i = 0; i < newData.length; i++) {
                    byte bLow = 0;
                    byte bHigh = 0;
                    if (i * 2 < data.length)
                        bLow = data[2 * i];
                    if (i * 2 + 1 < data.length)
                        bHigh = data[2 * i + 1];
                    // The whole buffer is converted even when the read returned fewer bytes. The
                    // low byte comes first and is masked to stop sign extension, so bytes 0x34,
                    // 0x12 give 0x1234.
                    newData[i] = (short) ((bHigh << 8) & 0xff00 | (bLow & 0x00ff));
                }

                // 进行延时处理
                if (prevData.length != 0) {
                    for (int i = 0; i < newData.length; i++) {
                        int reverb = prevData[i];
                        int cur = newData[i];
                        // 衰减率是decayRate
                        //采用直接相加的方法
                        int mixed = cur + (int) (reverb * decayRate + 0.5);
                        // Clamping stops the later cast to short from wrapping, so 30000 + 5000
                        // becomes 32767.
                        if (mixed > Short.MAX_VALUE) {
                            mixed = Short.MAX_VALUE;
                        } else if (mixed < Short.MIN_VALUE) {
                            mixed = Short.MIN_VALUE;
                        }
                        newData[i] = (short) (mixed & 0x0000ffff);
                    }
                }

                // short转换为byte
                for (int i = 0; i < newData.length; i++) {
                    // Writes each sample back into data low byte first, the same order it was read
                    // in.
                    if (2 * i < data.length)
                        data[2 * i] = (byte) (newData[i] & 0x00ff);
                    if (2 * i + 1 < data.length)
                        data[2 * i + 1] = (byte) ((newData[i] >> 8) & 0x00ff);
                }

                // The copy holds processed output, echo included, so each chunk feeds back into
                // the next and the echo keeps decaying by decayRate once per chunk length.
                prevData = newData.clone();

                track.write(data, 0, len);
                curPlayPos += len;
                if (onUpdateStateListener != null)
                    onUpdateStateListener.updateState();
            }
            wavFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //播放线程结束
        // A worker whose track was stopped and replaced by a new play leaves the new one alone.
        if (status == Status.STATUS_START && track == audioTrack)
            release();
    }

    /**
     * Reads the voice file and the background file at the same offset, adds the echo to the voice,
     * then averages the result with the background sample by sample.
     */
    private void processAndPlayBGM(long playPos, AudioTrack track) {
        try {
            RandomAccessFile in = new RandomAccessFile(BGMName, "r");
            RandomAccessFile wavFile = new RandomAccessFile(fileName, "r");
            //从指定位置开始读
            playPos = playPos < 0 ? 0 : playPos;
            wavFile.seek(playPos);
            // playPos is used as the same byte offset in both files.
            in.seek(playPos);
            curPlayPos = playPos;

            byte[] data = new byte[bufferSizeInBytes];
            byte[] bgm = new byte[bufferSizeInBytes];
            short[] newData;
            short[] newBgm;
            short[] prevData = new short[bufferSizeInBytes / 2 + 1];
            int len, bgmLen;

            //循环播放
            while (status == Status.STATUS_START && (len = wavFile.read(data)) != -1 && (bgmLen = in.read(bgm)) != -1) {
                // 先把用高低位合成short
                newData = new short[bgm.length / 2];
                // Both arrays are sized from bgm, which has the same length as data.
                newBgm = new short[bgm.length / 2];
                if (bgm.length % 2 == 1) {
                    newData = new short[bgm.length / 2 + 1];
                    newBgm = new short[bgm.length / 2 + 1];
                }
                for (int i = 0; i < newData.length; i++) {
                    byte bLow = 0;
                    byte bHigh = 0;
                    byte bgmLow = 0;
                    byte bgmHigh = 0;
                    if (i * 2 < data.length)
                        bLow = data[2 * i];
                    if (i * 2 + 1 < data.length)
                        bHigh = data[2 * i + 1];
                    if (i * 2 < bgm.length)
                        bgmLow = bgm[2 * i];
                    if (i * 2 + 1 < bgm.length)
                        bgmHigh = bgm[2 * i + 1];
                    newData[i] = (short) ((bHigh << 8) & 0xff00 | (bLow & 0x00ff));
                    newBgm[i] = (short) ((bgmHigh << 8) & 0xff00 | (bgmLow & 0x00ff));
                }

                // 进行延时处理
                if (prevData.length != 0) {
                    for (int i = 0; i < newData.length; i++) {
                        int reverb = prevData[i];
                        int cur = newData[i];
                        // 衰减率是decayRate
                        int mixed = cur + (int) (reverb * decayRate + 0.5);
                        if (mixed > Short.MAX_VALUE) {
                            mixed = Short.MAX_VALUE;
                        } else if (mixed < Short.MIN_VALUE) {
                            mixed = Short.MIN_VALUE;
                        }
                        // Each term is halved before the sum, so it stays in the short range:
                        // 32767 and 32767 give 16383 + 16383 = 32766. The arithmetic shift rounds
                        // down, so -3 becomes -2.
                        mixed = (mixed >> 1) + (newBgm[i] >> 1);
                        newData[i] = (short) (mixed & 0x0000ffff);
                    }
                }

                // short转换为bytes
                for (int i = 0; i < newData.length; i++) {
                    if (2 * i < data.length)
                        data[2 * i] = (byte) (newData[i] & 0x00ff);
                    if (2 * i + 1 < data.length)
                        data[2 * i + 1] = (byte) ((newData[i] >> 8) & 0x00ff);
                }

                prevData = newData.clone();
                // The write is skipped once release has cleared the shared field, though the data
                // goes to the worker's own track.
                if (audioTrack != null) {
                    // Only as many bytes as both files supplied in this pass are written and
                    // counted.
                    track.write(data, 0, Math.min(len, bgmLen));
                    curPlayPos += Math.min(len, bgmLen);
                    if (onUpdateStateListener != null)
                        onUpdateStateListener.updateState();
                }

            }
            in.close();
            wavFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //播放线程结束
        // A worker whose track was stopped and replaced by a new play leaves the new one alone.
        if (status == Status.STATUS_START && track == audioTrack)
            release();
    }

    //暂停播放
    public synchronized void pause() {
        // Paused status ends the worker loop without a release, so continuePlay can resume on the
        // same track.
        if (audioTrack != null) {
            audioTrack.pause();
            status = Status.STATUS_PAUSE;
        }
    }

    //在暂停后继续播放
    public void continuePlay() {
        // curPlayPos is the file offset just after the last chunk written.
        this.play(curPlayPos);
    }

    //停止播放
    public synchronized void stop() {
        // Only a started or paused player is stopped; before play there is no worker to end.
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            LogUtils.showLogD("尚未开始播放");
        } else {
            // Status changes before the track stops, so the worker leaves its loop and skips its
            // own release.
            status = Status.STATUS_STOP;
            audioTrack.stop();
            release();
        }
    }

    //资源释放
    public synchronized void release() {
        //资源释放
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        // Fires even when there was no track to free.
        if (onCompleteListener != null)
            onCompleteListener.completed();
        // NO_READY means a create method must run again before play.
        status = Status.STATUS_NO_READY;
    }

    public void setOnUpdateStateListener(OnUpdateStateListener onUpdateStateListener) {
        this.onUpdateStateListener = onUpdateStateListener;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

}
