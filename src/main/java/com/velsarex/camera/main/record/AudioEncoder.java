/*
 * Captures microphone audio and feeds it to an AAC encoder on its own thread. prepare builds the
 * codec and the AudioRecord, then tells the listener. run is started by MediaEncoder.start and
 * loops while capturing: it reads PCM chunks, queues them into the codec unless paused, and drains
 * the encoded output into the shared FrameSource. After stop it queues an end-of-stream buffer,
 * drains the rest and frees both the recorder and the codec.
 */
package com.velsarex.camera.main.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone (44.1 kHz mono) and encodes it as AAC.
 */
public final class AudioEncoder extends MediaEncoder {
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord audioRecord;

    public AudioEncoder(FrameSource source, Listener listener) {
        super(source, listener);
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 64,000 bit/s for one AAC channel.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // getMinBufferSize returns a negative error code for unsupported settings; taking the
        // maximum keeps the buffer at 4096 bytes or more either way.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void run() {
        // 2048 bytes is 1024 16-bit mono samples, about 23 ms at 44,100 Hz.
        byte[] samples = new byte[2048];
        try {
            audioRecord.startRecording();
            while (capturing) {
                int read = audioRecord.read(samples, 0, samples.length);
                // Reads go on during a pause so the recorder does not build a backlog, but those
                // samples are never queued.
                if (read > 0 && !paused) {
                    queue(samples, read, 0);
                }
                // Draining after every read frees output buffers, so the codec keeps accepting
                // input.
                drain();
            }
            // An empty buffer carrying only the end-of-stream flag closes the input.
            queue(samples, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // With endOfStream set, drain keeps polling for the remaining output instead of
            // returning at the first empty poll.
            endOfStream = true;
            drain();
        } catch (Exception ignored) {
        } finally {
            // Runs on every exit path, so the recorder and then the codec (via release) are freed
            // even after an exception.
            audioRecord.release();
            release();
        }
    }

    private void queue(byte[] samples, int length, int flags) {
        // Waits up to 10 ms for a free input buffer; when none frees in time, this chunk is not
        // queued.
        int index = codec.dequeueInputBuffer(10000L);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(samples, 0, length);
            // The timestamp is taken at queue time, with paused time removed by
            // presentationTimeUs.
            codec.queueInputBuffer(index, 0, length, presentationTimeUs(), flags);
        }
    }
}
