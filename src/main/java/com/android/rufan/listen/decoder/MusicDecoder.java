/*
 * Decodes an MP3 file into a raw PCM file on a background thread, and keeps only the left channel
 * when the source is not mono. initDecoder must run first: it reads the channel mode and sample
 * rate from the MP3 header, picks the first audio track and starts a MediaCodec decoder.
 * startDecode then feeds compressed samples into the codec in batches and writes the decoded
 * chunks to the output file until the stream ends, notifying the update listener after each batch.
 * One shared instance holds all decoder state, so its fields describe the file most recently
 * initialized.
 */
package com.android.rufan.listen.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.android.rufan.listen.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;

/**
 * 音频解码助手
 * 解码音频资源
 */
public class MusicDecoder {

    private String TAG = "MusicDecoder";

    private MediaExtractor mediaExtractor;
    private MediaCodec mediaCodec;
    /**
     * Buffer arrays from the array-based codec API, fetched once after start; the indices returned
     * by dequeueInputBuffer and dequeueOutputBuffer select entries in them.
     */
    private ByteBuffer[] inputBuffers = null;
    private ByteBuffer[] outputBuffers = null;
    /**
     * Filled by each dequeueOutputBuffer call with the size and flags of the chunk it returns.
     */
    private MediaCodec.BufferInfo bufferInfo = null;
    // 原始音频的声道模式
    private String channelMode;
    // 输出的PCM文件路径
    private String mp3pcmOutPath;

    private long totalSize;  //mp3文件尺寸
    /**
     * Sums the compressed sample sizes queued into the codec, and listeners read it as progress;
     * it goes back to 0 after a decode only when a completion listener is set.
     */
    private long decodeSize; //已解码mp3尺寸
    private int sampleRate; //采样率
    /**
     * Set by srcAudioFormatToPCM at the end of input, and read by the loop in startDecode to stop
     * decoding.
     */
    private boolean codeOver=false; //是否解码完毕

    /**
     * Created lazily on the first getInstance call and returned on every later one.
     */
    private static MusicDecoder musicDecoder;

    /**
     * Both listeners are called on the thread that startDecode creates, not on the thread that
     * registered them.
     */
    private OnUpdateStateListener onUpdateStateListener;
    private OnCompleteListener onCompleteListener;

    //监听器
    public interface OnUpdateStateListener {
        void updateState();
    }
    public void setOnUpdateStateListener(OnUpdateStateListener onUpdateStateListener) {
        this.onUpdateStateListener = onUpdateStateListener;
    }

    public interface OnCompleteListener {
        void completed();
    }
    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }
    private MusicDecoder() {
    }
    public static MusicDecoder getInstance() {
        if (musicDecoder == null) {
            musicDecoder = new MusicDecoder();
        }
        return musicDecoder;
    }

    // GETTER.已解码mp3尺寸
    public long getDecodeSize() {
        return decodeSize;
    }

    // GETTER.采样率
    public int getSampleRate() {
        return sampleRate;
    }

    // 初始化解码器
    // 设置原始音频（mp3）与输出音频文件(mp3.pcm)，设置格式，选择轨道，
    // Returns false when the file cannot be read as an MP3, and then startDecode does nothing.
    public boolean initDecoder(String inPath) {
        // A codec left from an earlier init that was never decoded does not stand for this file.
        mediaCodec = null;
        try {
            // The output path swaps the last four characters for .pcm, so /music/song.mp3 becomes
            // /music/song.pcm.
            mp3pcmOutPath = inPath.substring(0, inPath.length() - 4) + ".pcm";
            File file = new File(inPath);
            // The cast fails for a file that is not an MP3. That exception, like any read error,
            // is caught below and leaves mediaCodec null.
            MP3File mp3File = (MP3File) AudioFileIO.read(file);
            MP3AudioHeader audioHeader = mp3File.getMP3AudioHeader();
            channelMode = audioHeader.getChannels();
            // channelMode, read here from the header, later decides whether the PCM is folded to
            // one channel.
            sampleRate = audioHeader.getSampleRateAsNumber();
            // 初始化音频提取器
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(inPath);
            // 选择轨道
            for (int index = 0; index < mediaExtractor.getTrackCount(); ++index) {
                // 获取音频数据格式
                MediaFormat format = mediaExtractor.getTrackFormat(index);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type begins with audio is selected and decoded.
                if (mime.startsWith("audio")) {
                    // 指定音频轨道，使用MediaCodec的createDecoderByType得到具有mime属性的Mediacodec
                    mediaExtractor.selectTrack(index);
                    // 初始化解码器
                    mediaCodec = MediaCodec.createDecoderByType(mime);
                    mediaCodec.configure(format, null, null, 0);//PCM解码输出
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == mediaCodec) {
            Log.e(TAG, "failed to create musicDecoder");
        } else {
            //启动mediacodec等待传入数据
            mediaCodec.start();
            // The buffer arrays are fetched after start, and srcAudioFormatToPCM indexes them with
            // the ids the codec hands back.
            inputBuffers = mediaCodec.getInputBuffers();
            outputBuffers = mediaCodec.getOutputBuffers();
            bufferInfo = new MediaCodec.BufferInfo();
            Log.d(TAG,"buffers:"+inputBuffers.length);
        }
        return mediaCodec != null;
    }
    // 开始解析原始音频

    public void startDecode(){
        // Returns without starting a thread when init failed, or when an earlier decode already
        // released the codec.
        if (mediaCodec == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos=null;
                try {
                    LogUtils.showLogE("mp3pcmOutPath:"+mp3pcmOutPath);

                    File outfile = new File(mp3pcmOutPath);
                    if (outfile.exists()) outfile.delete();
                    fos = new FileOutputStream(outfile);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.getMessage());
                    return;
                }
                // Each pass queues one batch of input and drains whatever output the codec has
                // ready, and the update listener fires after every pass.
                while (!codeOver) {
                    srcAudioFormatToPCM(fos);
                    if (onUpdateStateListener!=null)onUpdateStateListener.updateState();
                }
                mediaCodec.stop();
                mediaCodec.release();
                // Clearing the field makes a later startDecode return early until initDecoder runs
                // again.
                mediaCodec = null;
                mediaExtractor.release();
                if (fos!=null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                //是否需要转码为单声道
                if(!channelMode.equalsIgnoreCase("mono")){
                    TranslateToOneChannel(mp3pcmOutPath);
                }
                // codeOver and decodeSize return to their start values only inside this branch,
                // after completed() has run.
                if (onCompleteListener!=null){
                    onCompleteListener.completed();
                    codeOver=false;
                    decodeSize=0;
                }
                LogUtils.showLogE("decodeSize:"+decodeSize);
            }
        }).start();
    }

    /**
     * 将原始音频格式转为PCM
     */
    public void srcAudioFormatToPCM(FileOutputStream fos) {
        // Queues at most inputBuffers.length - 1 samples per call. With 4 codec input buffers,
        // that is 3 samples before the output is drained.
        for (int i=0;i<inputBuffers.length-1;i++) {
            // A timeout of -1 blocks until an input buffer is free. A negative index still ends
            // decoding, and this call then returns without draining output.
            int inputIndex = mediaCodec.dequeueInputBuffer(-1);
            if (inputIndex < 0) {
                codeOver=true;
                return;
            }
            ByteBuffer inputBuffer = inputBuffers[inputIndex];
            inputBuffer.clear();
            // 读取一帧音频数据，将其放进inputBuffer中
            int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
            if (sampleSize < 0) {
                codeOver=true;
                // The end of the stream is queued, so the codec hands back the frames it still holds.
                mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            } else {
                // Every sample is queued with presentation time 0 and no flags.
                mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, 0, 0);
                // 移动到下一帧数据
                mediaExtractor.advance();
                // Counts compressed bytes, so progress is measured against the MP3 data rather
                // than the PCM written.
                decodeSize+=sampleSize;
            }
        }
        // 设置超时时间为5ms
        // At the end of the stream the output is drained up to the buffer flagged end of stream.
        int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 5000);
        // Before the end of input, the first negative index ends this call's draining, and the
        // next call picks up the remaining output. A negative index means no buffer was ready
        // within the timeout, or the format or buffers changed.
        while (outputIndex >= 0 || codeOver) {
            if (outputIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputIndex];
                // The chunk is sized from bufferInfo.size and copied from the buffer's current
                // position.
                byte[] chunkPCM = new byte[bufferInfo.size];
                outputBuffer.get(chunkPCM);
                outputBuffer.clear();
                savePCMData(fos, chunkPCM);
                // Releasing hands the buffer back to the codec; false means nothing is rendered to
                // a surface.
                mediaCodec.releaseOutputBuffer(outputIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
            outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 5000);
        }
    }

    /**
     * 保存PCM数据
     */
    private void savePCMData(FileOutputStream fos, byte[] bytes) {
        try {
            // Write errors are only logged, so decoding carries on and that chunk is absent from
            // the file.
            fos.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "savePCMData:" + e.getMessage());
        }
    }

    /**
     * 双声道转单声道
     */
    public static void TranslateToOneChannel(String path) {
        FileInputStream fis;
        FileOutputStream fos = null;
        // The temporary output sits next to the input: song.pcm becomes song_mono.pcm.
        String to = path.substring(0, path.length() - 4) + "_mono.pcm";
        final String TAG = "TranslateToOneChannel";
        try {
            //指定转换后的单声道音频的位置
            File tof = new File(to);
            if (tof.exists()) tof.delete();
            fos = new FileOutputStream(tof);
            fis = new FileInputStream(path);
            int bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            int len;
            // Each read of up to 1024 bytes is converted on its own, with frames taken to start at
            // the read's first byte.
            while ((len = fis.read(buffer)) != -1) {
                //4个字节存放一帧音频，前两个byte是左声道，后两个byte是右声道；只保留左声道
                int tolen = (len / 2);
                if (len % 2 == 1) {
                    tolen = tolen + 1;
                }
                byte[] tobytes = new byte[tolen];
                // For a full read of 1024 bytes, tolen is 512 and i runs from 0 to 255. Bytes 0-1,
                // 4-5, 8-9 and so on are copied to tobytes 0-1, 2-3, 4-5, which halves the data.
                for (int i = 0; i < tolen / 2; i++) {
                    byte b1 = 0, b2 = 0;
                    // These guards keep reads inside the bytes the last read actually returned.
                    if (i * 4 < len) {
                        b1 = buffer[i * 4];
                    }
                    if (i * 4 + 1 < len) {
                        b2 = buffer[i * 4 + 1];
                    }
                    tobytes[i * 2] = b1;
                    tobytes[i * 2 + 1] = b2;
                }
                fos.write(tobytes);
            }
            fis.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        // The rename step runs only when the output stream was opened.
        if (null != fos) {
            try {
                fos.close();
                //改名
                File fromfile = new File(path);
                // The original is deleted and the mono file takes its name, so mp3pcmOutPath now
                // holds one-channel data.
                if (fromfile.exists()) fromfile.delete();
                File tofile = new File(to);
                if (tofile.exists()) tofile.renameTo(fromfile);
                Log.d(TAG, "Translate finished.");
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

}
