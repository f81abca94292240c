package com.jalrorix.hfx.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file, 16 kHz mono 16-bit. The caller reads what was heard on
 * its own timer (read), which also gives the loudness of that stretch.
 */
public class WavRecorder {
    public static final int RATE = 16000;
    private AudioRecord record;
    private RandomAccessFile out;
    private long bytes;

    public void start(File file) throws IOException {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        file.getParentFile().mkdirs();
        out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.write(new byte[44]);
        bytes = 0;
        record.startRecording();
    }

    /** Reads ms of sound into the file; returns its loudness (0 to 32767). */
    public int read(int ms) throws IOException {
        short[] samples = new short[RATE * ms / 1000];
        int n = record.read(samples, 0, samples.length);
        byte[] data = new byte[Math.max(n, 0) * 2];
        int level = 0;
        for (int i = 0; i < n; i++) {
            data[i * 2] = (byte) samples[i];
            data[i * 2 + 1] = (byte) (samples[i] >> 8);
            level = Math.max(level, Math.abs((int) samples[i]));
        }
        out.write(data);
        bytes += data.length;
        return Math.min(level, 32767);
    }

    /** The length recorded so far, in ms. */
    public long getDuration() {
        return bytes * 1000 / (RATE * 2);
    }

    /** The length of a recorded WAV file, in ms. */
    public static long length(File wav) {
        return (wav.length() - 44) * 1000 / (RATE * 2);
    }

    public void stop() throws IOException {
        record.stop();
        record.release();
        out.seek(0);
        out.write(header(bytes));
        out.close();
    }

    private static byte[] header(long data) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + data)).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) data);
        return b.array();
    }
}
