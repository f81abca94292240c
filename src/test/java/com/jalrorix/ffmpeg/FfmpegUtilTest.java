/*
 * Runs FfmpegUtil on a WAV file that the test writes itself. A successful conversion returns 0,
 * writes a FLAC file and reports positions through the callback, ending at 1000. A missing input
 * returns non-zero.
 */
package com.jalrorix.ffmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FfmpegUtilTest {

    @Test
    public void convertsAWavFileToFlacReportingProgress() throws Exception {
        // One second of a tone, 8 kHz mono 8-bit.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        // The header is a 44-byte canonical WAV header. The RIFF size is 36 plus the data size,
        // then a 16-byte fmt chunk: PCM (1), 1 channel, 8000 Hz, byte rate 8000 (8000 × 1 × 1),
        // block align 1, 8 bits, then 8000 data bytes.
        wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000);
        for (int i = 0; i < 8000; i++) {
            // 8-bit WAV samples are unsigned around 128; an amplitude of 100 keeps every sample
            // between 28 and 228.
            wav.put((byte) (128 + 100 * Math.sin(i / 5.0)));
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File in = new File(dir, "tone.wav"), out = new File(dir, "tone.flac");
        Files.write(in.toPath(), wav.array());

        FfmpegUtil ffmpeg = new FfmpegUtil();
        List<Integer> positions = new ArrayList<>();
        ffmpeg.setCallback(positions::add);
        ffmpeg.setDebug(false);
        // The arguments are argv-style, with the program name first.
        assertEquals(0, ffmpeg.ffmpegRun(new String[]{"ffmpeg", "-i", in.getPath(), out.getPath()}));
        // FLAC streams begin with the marker "fLaC", so the first four bytes show the output is
        // FLAC.
        assertEquals("fLaC", new String(Files.readAllBytes(out.toPath()), 0, 4, "US-ASCII"));
        // The last reported position equals the tone's one second in milliseconds.
        assertEquals(1000, (int) positions.get(positions.size() - 1));

        // The same FfmpegUtil instance is reused for a second run, on an input that does not
        // exist.
        assertNotEquals(0, ffmpeg.ffmpegRun(new String[]{"ffmpeg", "-i", new File(dir, "none.wav").getPath(), out.getPath()}));
        assertTrue(ffmpeg.getFFmpegConfig().startsWith("--prefix="));
    }
}
