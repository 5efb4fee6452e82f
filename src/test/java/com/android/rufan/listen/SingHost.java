package com.android.rufan.listen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.widget.ImageView;

import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The phone's audio as the host gives it to the app under Robolectric: a microphone that hears a
 * steady voice in real time, a speaker that takes the samples in real time, an MP3 decoder, a
 * visualizer, a media player that know every file the app plays, and pictures shown from files.
 */
final class SingHost {

    /** The voice the microphone hears: every sample has this value. */
    static final short VOICE = 1000;
    /** The accompaniment's left channel as decoded; its right channel is the negative. */
    static final short LEFT = 2000;
    /** A 3-second stereo track, 16 bits, 44100 Hz, as the decoder gives it. */
    static final int DECODED_BYTES = 44100 * 4 * 3;

    /** Bytes the speaker has taken since setUp. */
    static final AtomicLong played = new AtomicLong();
    /** The last media player the app made. */
    static volatile MediaPlayer lastPlayer;

    /** Like a device's decoder it hands back decoded samples before it tells their format. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            return index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ? super.native_dequeueOutputBuffer(info, timeoutUs) : index;
        }
    }

    /** The capture sizes and rate of a device's visualizer. */
    @Implements(Visualizer.class)
    public static class Waveform extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /** Shows a picture file as a device's image view does. */
    @Implements(ImageView.class)
    public static class Picture extends ShadowView {
        @RealObject
        private ImageView view;

        @Implementation
        protected Drawable getDrawableFromUri(Uri uri) {
            try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
                return Drawable.createFromStream(in, uri.toString());
            } catch (IOException e) {
                return null;
            }
        }
    }

    private SingHost() {
    }

    static void setUp() {
        played.set(0);
        lastPlayer = null;
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> {
            played.addAndGet(data.length);
            sleepFor(data.length);
        });
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                ByteBuffer.wrap(buf, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                        .put(samples(size / 2, VOICE));
                sleepFor(size);
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
    }

    /** Mono 16-bit samples at 44100 Hz take this long to play or to record. */
    private static void sleepFor(int bytes) {
        try {
            Thread.sleep(bytes * 1000L / 88200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static short[] samples(int count, short value) {
        short[] out = new short[count];
        java.util.Arrays.fill(out, value);
        return out;
    }

    /** The folder where the app keeps its tracks and takes. */
    static File root() {
        File root = new File(FileUtils.getRootPath());
        root.mkdirs();
        return root;
    }

    /**
     * An accompaniment of the server's as the catalogue leaves it after its "use" button: the MP3
     * downloaded to the app's folder, and the track named in tmp_listen and ListenData.
     */
    static File useTrack(Context context, int musicId, String name) throws IOException {
        File mp3 = new File(root(), musicId + ".mp3");
        Files.copy(new File("stubs/server/media/music" + musicId + ".mp3").toPath(), mp3.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        addDecodable(mp3);
        context.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE).edit()
                .putString("cur_file_name", "" + musicId).putInt("cur_total_time", 3)
                .putString("cur_file_path", mp3.getPath()).putString("cur_music_name", name)
                .putString("cur_img_url", "http://media.example/media/cover1.png").commit();
        DatasUtil.setMusicId(context, "" + musicId);
        DatasUtil.setMusicName(context, name);
        DatasUtil.setMusicTotalTime(context, 3);
        return mp3;
    }

    /** Lets the decoder read an MP3: it decodes to the stereo samples LEFT / -LEFT. */
    static void addDecodable(File mp3) {
        ByteBuffer pcm = ByteBuffer.allocate(DECODED_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) {
            pcm.putShort(LEFT).putShort((short) -LEFT);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2), pcm.array());
    }
}
