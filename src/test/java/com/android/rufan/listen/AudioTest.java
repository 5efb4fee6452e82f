/*
 * Checks the app's audio pieces (recording, playback, mixing, WAV writing and MP3 decoding) on the
 * host, both directly and through the lab screen's buttons. Tests build raw little-endian 16-bit
 * PCM files with write, capture what reaches the speaker with hear, and read results back with
 * samplesOf, which skips a 44-byte WAV header unless told otherwise. SingHost gives the storage
 * root and the decodable media, and openHandles looks in /proc/self/fd so a test can require that
 * playback closed its files. Timing rests on waitUntil and on short sleeps that let worker threads
 * finish and let clicks clear xUtils' 300 ms click window.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.rufan.listen.activity.TestActivity;
import com.android.rufan.listen.decoder.AudioPlayer;
import com.android.rufan.listen.decoder.AudioRecorder;
import com.android.rufan.listen.decoder.MusicDecoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * The audio rules the singing screens rest on, and the audio lab screen that tries them.
 */
public class AudioTest extends SingTestBase {

    @Test
    public void labRecordsDecodesReplaysAndMixesUnderItsButtons() throws Exception {
        TestActivity lab = open(TestActivity.class);
        // Every file the lab touches below (test.mp3, test.pcm, test1.pcm, test_new.wav) is looked
        // for directly under this root, so the folder must be set before any button is tapped.
        File root = SingHost.root();
        // the phone's /sdcard/ as the host gives it
        lab.folder = root.getPath() + "/";
        // no accompaniment yet: nothing to decode, and the button can be tapped again
        click(lab, R.id.btnDecode);
        // With no test.mp3 present the decode reports failure at once and leaves its button
        // enabled, which is what lets the second tap below start a real decode.
        assertEquals("decoding failed.", text(lab, R.id.text1));
        assertTrue(lab.findViewById(R.id.btnDecode).isEnabled());
        Files.copy(new File(MEDIA, "music1.mp3").toPath(), new File(root, "test.mp3").toPath());
        // Copying is not enough on its own: the file is also handed to SingHost.addDecodable, and
        // the check below expects exactly SingHost.DECODED_BYTES of decoder output from it.
        SingHost.addDecodable(new File(root, "test.mp3"));

        click(lab, R.id.btnDecode);
        waitUntil(() -> text(lab, R.id.text1).equals("decoding finished."));
        // Half the decoded bytes end up in the file because one channel of two is kept; the
        // decoding test below finds DECODED_BYTES / 4 shorts, that is DECODED_BYTES / 2 bytes.
        assertEquals(SingHost.DECODED_BYTES / 2, new File(root, "test.pcm").length());

        // singing along ends with the accompaniment, and so does its recording
        File take = new File(root, "test1.pcm");
        click(lab, R.id.btnSing);
        waitUntil(() -> text(lab, R.id.btnSing).equals("带伴奏演唱"));
        // The label returning means the accompaniment ended; the take's length, read now and again
        // 200 ms later, must not grow.
        long sung = take.length();
        Thread.sleep(200);
        assertEquals(sung, take.length());

        click(lab, R.id.btnOne);
        assertEquals("停止", text(lab, R.id.btnOne));
        Thread.sleep(1000);
        click(lab, R.id.btnOne);
        assertEquals("清唱", text(lab, R.id.btnOne));
        // Read right after the stop click; the equal length 200 ms later shows the stop returns
        // only once the take is fully written.
        long recorded = take.length();
        assertTrue(recorded > 0);
        // the take is whole once the stop returns
        Thread.sleep(200);
        assertEquals(recorded, take.length());

        click(lab, R.id.btnReplay);
        waitUntil(() -> text(lab, R.id.text1).equals("Play finished."));
        // SingHost.played counts bytes handed to the speaker, so a whole replay adds at least the
        // take's length.
        assertTrue(SingHost.played.get() >= recorded);

        // The running total is kept so that only the mix's own playback is measured against the
        // take.
        long before = SingHost.played.get();
        click(lab, R.id.btnMix);
        assertEquals("停止", text(lab, R.id.btnMix));
        waitUntil(() -> text(lab, R.id.btnMix).equals("混音"));
        assertTrue(SingHost.played.get() - before >= recorded);

        clickButton(lab, "保存混音");
        // as long as the recording, which is shorter than the accompaniment
        long voice = new File(root, "test1.pcm").length();
        // The saved mix is the 44-byte header plus as many bytes as the voice, since a mix runs
        // only as long as the voice (in the mix test, 8 voice samples over 12 accompaniment
        // samples give 8).
        assertEquals(44 + voice, new File(root, "test_new.wav").length());

        // an emptied delay field is reported, and nothing starts
        ((EditText) lab.findViewById(R.id.editText)).setText("");
        clickButton(lab, "保存混音");
        // The save reports the bad field instead of writing; the mix button then keeps its idle
        // label, so no playback began.
        assertEquals("Delay and decay must be numbers.", text(lab, R.id.text1));
        click(lab, R.id.btnMix);
        assertEquals("混音", text(lab, R.id.btnMix));
    }

    @Test
    public void labPlaysLoudTakesClampedAndToTheirLastByte() throws Exception {
        TestActivity lab = open(TestActivity.class);
        File root = SingHost.root();
        lab.folder = root.getPath() + "/";
        // a loud take that does not fill the speaker's last buffer, and a loud accompaniment
        File take = write(new File(root, "test1.pcm"), SingHost.samples(4411, (short) 30000));
        File music = write(new File(root, "test.pcm"), SingHost.samples(8820, (short) 30000));
        ByteArrayOutputStream heard = hear();

        click(lab, R.id.btnReplay);
        waitUntil(() -> text(lab, R.id.btnReplay).equals("清唱回放"));
        // Every byte of the take, the short last buffer included, reached the speaker, and lowest
        // staying above zero shows no sample overflowed.
        assertEquals(take.length(), heard.size());
        assertTrue(lowest(heard) > 0);

        // The capture is cleared so the mix is measured alone; it too stops at the take's length
        // although the accompaniment is twice as long.
        heard.reset();
        click(lab, R.id.btnMix);
        waitUntil(() -> text(lab, R.id.btnMix).equals("混音"));
        assertEquals(take.length(), heard.size());
        assertTrue(lowest(heard) > 0);
        // Zero handles means both replay and mix closed the take and the accompaniment once they
        // ended.
        assertEquals(0, openHandles(take) + openHandles(music));
    }

    @Test
    public void playerResumesAfterAPauseWhereItStopped() throws Exception {
        // 22050 mono 16-bit samples are 44100 bytes, half a second at 44100 Hz, long enough to be
        // paused partway.
        File take = write(new File(SingHost.root(), "take.pcm"), SingHost.samples(22050, (short) 1000));
        ByteArrayOutputStream heard = hear();
        AudioPlayer player = AudioPlayer.getInstance();
        CountDownLatch done = new CountDownLatch(1);
        player.setOnCompleteListener(done::countDown);
        player.createPlayer(take.getPath(), AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioPlayer.PLAY_MODE.MODE_PCM);
        // from the start
        player.play(-1);
        Thread.sleep(100);
        player.pause();
        Thread.sleep(100);
        player.continuePlay();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Byte-for-byte equality shows the resume neither replays nor skips data around the pause.
        assertArrayEquals(Files.readAllBytes(take.toPath()), heard.toByteArray());
        assertEquals(0, openHandles(take));
    }

    @Test
    public void mixAddsTheEchoOfTheLastChunkAndHalvesVoiceAndAccompaniment() throws Exception {
        File root = SingHost.root();
        File voice = write(new File(root, "voice.pcm"), SingHost.samples(8, (short) 1000));
        File music = write(new File(root, "music.pcm"), SingHost.samples(12, (short) 2000));
        File mix = new File(root, "mix.wav");
        // chunks of 4 samples (8 bytes), echo at 50 %
        AudioRecorder.saveMixedFile(voice.getPath(), music.getPath(), mix.getPath(), false, 44100, 8, 50);
        short[] out = samplesOf(mix);
        // the first chunk has no echo: 1000/2 + 2000/2; the second adds half of it to the voice
        assertArrayEquals(new short[]{1500, 1500, 1500, 1500, 1875, 1875, 1875, 1875}, out);
        // Passing false for the delete flag keeps the voice file.
        assertTrue(voice.exists());

        // a loud take that ends inside a chunk: its echo is clamped, and nothing follows its end
        File loud = write(new File(root, "loud.pcm"), new short[]{30000, -30000, 30000, -30000, 30000, -30000});
        AudioRecorder.saveMixedFile(loud.getPath(), write(new File(root, "backing.pcm"),
                new short[]{30000, -30000, 30000, -30000, 30000, -30000, 30000, -30000}).getPath(), mix.getPath(), false, 44100, 8, 50);
        // Traced: the first chunk gives 30000 / 2 + 30000 / 2 = 30000; in the second, 30000 +
        // 15000 echo clamps to 32767, halved to 16383, plus 15000 gives 31383, and -45000 clamps
        // to -32768, halved to -16384, minus 15000 gives -31384.
        assertArrayEquals(new short[]{30000, -30000, 30000, -30000, 31383, -31384}, samplesOf(mix));

        // a mix that finds no accompaniment keeps the take it was asked to delete
        AudioRecorder.saveMixedFile(voice.getPath(), new File(root, "none.pcm").getPath(), mix.getPath(), true, 44100, 8, 50);
        // Even with true for delete, the voice survives a mix whose accompaniment file does not
        // exist.
        assertTrue(voice.exists());

        // the lab's delay bar at 0: the mix ends
        Thread mixing = new Thread(() -> AudioRecorder.saveMixedFile(voice.getPath(), music.getPath(), mix.getPath(), false, 44100, 0, 50));
        // A daemon thread keeps a mix that never ends from holding the test JVM open; the join
        // gives it five seconds.
        mixing.setDaemon(true);
        mixing.start();
        mixing.join(5000);
        assertFalse(mixing.isAlive());
    }

    @Test
    public void wavHeaderDescribesTheSamplesThatFollow() throws Exception {
        File root = SingHost.root();
        File pcm = write(new File(root, "take.pcm"), SingHost.samples(50, (short) -7));
        File wav = new File(root, "take.wav");
        AudioRecorder.makePCMFileToWAVFile(pcm.getPath(), wav.getPath(), true, 22050, 0);
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 50 samples of two bytes each make 100 data bytes after the 44-byte header.
        assertEquals(44 + 100, b.limit());
        assertEquals("RIFF", ascii(b, 0));
        // The RIFF size counts everything after its own eight bytes: 36 header bytes plus 100 data
        // bytes.
        assertEquals(36 + 100, b.getInt(4));
        assertEquals("WAVE", ascii(b, 8));
        assertEquals("fmt ", ascii(b, 12));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(22050, b.getInt(24));
        // The byte rate is 22050 samples a second times one channel times two bytes, 44100, and
        // the block align below is those two bytes.
        assertEquals(44100, b.getInt(28));
        assertEquals(2, b.getShort(32));
        assertEquals(16, b.getShort(34));
        assertEquals("data", ascii(b, 36));
        assertEquals(100, b.getInt(40));
        assertEquals(-7, b.getShort(44));
        // The true third argument to makePCMFileToWAVFile deletes the source PCM once the WAV is
        // written.
        assertFalse(pcm.exists());
    }

    @Test
    public void decodingWritesTheLeftChannelOfEveryFrameAndReportsItsEnd() throws Exception {
        File mp3 = new File(SingHost.root(), "song.mp3");
        Files.copy(new File(MEDIA, "music2.mp3").toPath(), mp3.toPath());
        SingHost.addDecodable(mp3);
        MusicDecoder decoder = MusicDecoder.getInstance();
        AtomicInteger updates = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(1);
        decoder.setOnUpdateStateListener(updates::incrementAndGet);
        decoder.setOnCompleteListener(done::countDown);
        decoder.initDecoder(mp3.getPath());
        // The sample rate is known straight after initDecoder, before any decoding starts.
        assertEquals(44100, decoder.getSampleRate());
        decoder.startDecode();
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // More than one update means progress was reported during the decode and not only at its
        // end.
        assertTrue(updates.get() > 1);
        short[] mono = samplesOf(new File(SingHost.root(), "song.pcm"), 0);
        // One 16-bit sample per four decoded bytes, each equal to SingHost.LEFT, shows one channel
        // kept from each frame.
        assertEquals(SingHost.DECODED_BYTES / 4, mono.length);
        for (short s : mono) {
            assertEquals(SingHost.LEFT, s);
        }
        // The decoder's size counter reads zero once decoding has completed.
        assertEquals(0, decoder.getDecodeSize());
    }

    /** Taps the button that shows the text, as the lab's buttons without an id are found. */
    private static void clickButton(TestActivity lab, String label) throws InterruptedException {
        // Buttons without an id are searched among the children of btnMix's parent, so a label
        // must sit in that same row.
        ViewGroup buttons = (ViewGroup) lab.findViewById(R.id.btnMix).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View v = buttons.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                // The wait clears xUtils' 300 ms click window left by a click just before.
                Thread.sleep(350);
                assertTrue(v.performClick());
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** What the speaker plays from now on. */
    private static ByteArrayOutputStream hear() {
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // The listener runs on whatever thread writes to the AudioTrack, hence the lock on the
        // buffer the test reads.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        });
        return heard;
    }

    private static int lowest(ByteArrayOutputStream heard) {
        ByteBuffer b = ByteBuffer.wrap(heard.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // Starting from Short.MAX_VALUE, an empty capture yields 32767; a trailing odd byte is
        // ignored by the remaining check.
        int lowest = Short.MAX_VALUE;
        while (b.remaining() > 1) {
            lowest = Math.min(lowest, b.getShort());
        }
        return lowest;
    }

    /** How many of the process's open files are this file. */
    private static long openHandles(File file) throws IOException {
        // The real path is compared because each descriptor link resolves to a real path; a
        // descriptor that closes mid-listing just counts as no match.
        Path real = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private static File write(File file, short[] samples) throws Exception {
        // Little-endian order matches how lowest and samplesOf read the samples back.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.asShortBuffer().put(samples);
        Files.write(file.toPath(), b.array());
        return file;
    }

    private static short[] samplesOf(File wav) throws Exception {
        return samplesOf(wav, 44);
    }

    private static short[] samplesOf(File file, int skip) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // An odd byte left after the skip is dropped by the division.
        short[] out = new short[(bytes.length - skip) / 2];
        ByteBuffer.wrap(bytes, skip, bytes.length - skip).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    private static String ascii(ByteBuffer b, int at) {
        return new String(new byte[]{b.get(at), b.get(at + 1), b.get(at + 2), b.get(at + 3)});
    }
}
