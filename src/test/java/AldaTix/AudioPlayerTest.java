/*
 * Checks that AudioPlayer's single-file and file-list methods send a file's audio bytes, in order,
 * to the sound sink that records into the file named by BIFRA_SOUND_FILE. Each check notes the
 * recording's length first, writes WAV files whose samples are one repeated byte, plays them, and
 * compares everything recorded since then with the expected samples. The first test also checks
 * that no open descriptor of this process still points at a played file.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sound goes to the ALSA stand-in of run-tests.sh (stubs/alsa-file.conf), which appends what is
 * played to $BIFRA_SOUND_FILE.
 */
class AudioPlayerTest
{
    /**
     * Read at class load; without the variable, new File(null) throws and no test in the class
     * runs.
     */
    static final File PLAYED = new File(System.getenv("BIFRA_SOUND_FILE"));

    @TempDir
    File dir;

    /** Half a second of 8 kHz 16-bit mono audio, every byte the given value. */
    File wav(String name, int value) throws Exception
    {
        byte[] audio = new byte[8000];
        Arrays.fill(audio, (byte) value);
        File file = new File(dir, name);
        // 8000 Hz, 16-bit, mono, signed, little-endian: 2 bytes per frame, so the 8000 bytes are
        // 4000 frames, which is half a second.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(audio), format, 4000), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    static byte[] filled(int value)
    {
        byte[] audio = new byte[8000];
        Arrays.fill(audio, (byte) value);
        return audio;
    }

    /** What the stand-in gets from now on, once the given count has come. */
    static byte[] played(long from, int count) throws Exception
    {
        // Waits at most 500 times 10 ms, that is 5 s, for count new bytes, then 100 ms more so any
        // surplus is also read and breaks the comparison.
        for (int i = 0; i < 500 && PLAYED.length() - from < count; i++)
        {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        byte[] all = Files.readAllBytes(PLAYED.toPath());
        return Arrays.copyOfRange(all, (int) from, all.length);
    }

    @Test
    void clip_and_source_data_line_play_the_audio_bytes() throws Exception
    {
        long from = PLAYED.length();
        File a = wav("a.wav", 0x11);
        AudioPlayer.play(a);
        AudioPlayer.play_with_sourcedataline(wav("b.wav", 0x22));
        assertArrayEquals(concat(filled(0x11), filled(0x22)), played(from, 16000));
        // no descriptor of this process is left open on the played file
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd")))
        {
            // Canonical, because the links under /proc/self/fd name the resolved path.
            String played_file = a.getCanonicalPath();
            assertEquals(0, descriptors.filter(fd -> played_file.equals(link(fd))).count());
        }
    }

    static String link(Path descriptor)
    {
        try
        {
            return Files.readSymbolicLink(descriptor).toString();
        }
        catch (Exception E)
        {
            // A descriptor closed between listing and reading, such as the listing's own, counts
            // as pointing nowhere.
            return "";
        }
    }

    @Test
    void several_files_play_in_order_on_their_own_thread() throws Exception
    {
        long from = PLAYED.length();
        AudioPlayer.play_files(new File[] {wav("c.wav", 0x33), wav("d.wav", 0x44)});
        assertArrayEquals(concat(filled(0x33), filled(0x44)), played(from, 16000));
        // Taken only after the previous bytes were fully waited for, so each check sees just its
        // own call's audio.
        from = PLAYED.length();
        AudioPlayer.play_files_with_sourcedataline(new File[] {wav("e.wav", 0x55), wav("f.wav", 0x66)});
        assertArrayEquals(concat(filled(0x55), filled(0x66)), played(from, 16000));
        from = PLAYED.length();
        AudioPlayer.play_file(wav("g.wav", 0x77));
        assertArrayEquals(filled(0x77), played(from, 8000));
        from = PLAYED.length();
        AudioPlayer.play_file_with_source_dataline(wav("h.wav", 0x12));
        assertArrayEquals(filled(0x12), played(from, 8000));
    }

    static byte[] concat(byte[] a, byte[] b)
    {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
