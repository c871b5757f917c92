// Stand-in for the NetEase IM SDK's voice recorder: no microphone here, it writes a silent WAV file as long as the recording lasted.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AudioRecorder {
    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SAMPLE = 2;

    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimeReached = this::onMaxTime;
    private File file;
    private long startedAt;
    /** Length of a recording stopped by the time limit, waiting for completeRecord; -1 while none. */
    private long stoppedLength = -1;
    private boolean recording;

    /** maxDuration in seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context.getApplicationContext();
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        File dir = new File(context.getFilesDir(), "nim_audio");
        dir.mkdirs();
        file = new File(dir, "record_" + System.currentTimeMillis() + recordType.getFileSuffix());
        startedAt = SystemClock.elapsedRealtime();
        stoppedLength = -1;
        recording = true;
        final File started = file;
        handler.post(callback::onRecordReady);
        handler.post(() -> callback.onRecordStart(started, recordType));
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
    }

    /** cancel drops the clip; otherwise it is written and reported with its length. */
    public void completeRecord(boolean cancel) {
        long length;
        if (recording) {
            length = SystemClock.elapsedRealtime() - startedAt;
        } else if (stoppedLength >= 0) {
            length = stoppedLength;
        } else {
            return;
        }
        handler.removeCallbacks(maxTimeReached);
        recording = false;
        stoppedLength = -1;
        final File done = file;
        if (cancel) {
            done.delete();
            handler.post(callback::onRecordCancel);
            return;
        }
        try {
            writeSilentWav(done, length);
            handler.post(() -> callback.onRecordSuccess(done, length, recordType));
        } catch (IOException e) {
            done.delete();
            handler.post(callback::onRecordFail);
        }
    }

    private void onMaxTime() {
        if (!recording) {
            return;
        }
        recording = false;
        stoppedLength = maxDuration * 1000L;
        callback.onRecordReachedMaxTime(maxDuration);
    }

    /** 16-bit mono PCM at 8 kHz. */
    private static void writeSilentWav(File target, long millis) throws IOException {
        // The size comes only from the elapsed time, because this recorder captures nothing,
        // unlike the SDK's recorder, which writes what the microphone picked up. For example, 1500
        // ms gives 1500 * 8000 / 1000 = 12000 samples, which at 2 bytes each is 24000 bytes of
        // zeros after the 44-byte header.
        int dataLength = (int) (millis * SAMPLE_RATE / 1000) * BYTES_PER_SAMPLE;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
            out.write("RIFF".getBytes("US-ASCII"));
            writeInt(out, 36 + dataLength);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, SAMPLE_RATE);
            writeInt(out, SAMPLE_RATE * BYTES_PER_SAMPLE);
            writeShort(out, BYTES_PER_SAMPLE);
            writeShort(out, 8 * BYTES_PER_SAMPLE);
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, dataLength);
            byte[] silence = new byte[4096];
            for (int left = dataLength; left > 0; left -= silence.length) {
                out.write(silence, 0, Math.min(left, silence.length));
            }
        }
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        writeShort(out, value & 0xffff);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
