/*
 * Base for the video and audio encoders of one recording. A subclass builds codec in prepare;
 * start sets capturing and runs the subclass's run on a new thread, which calls drain repeatedly.
 * After stop clears capturing, the subclass signals end of stream, sets endOfStream, drains once
 * more and calls release. drain registers the track when the codec reports its format, then waits
 * until FrameSource has started the muxer. pause and resume add up paused time so
 * presentationTimeUs leaves it out.
 */
package com.velsarex.camera.main.record;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One encoder of a recording. Its thread drains the codec's output into the FrameSource until the
 * end of stream; a pause skips the samples and moves later timestamps back by its length.
 */
public abstract class MediaEncoder implements Runnable {
    protected final FrameSource source;
    protected final Listener listener;
    protected MediaCodec codec;
    /**
     * True from start() until stop(); the subclasses' run loops poll it.
     */
    protected volatile boolean capturing;
    protected volatile boolean endOfStream;
    protected volatile boolean paused;
    private long pauseStartNanos;
    /**
     * The total length of all finished pauses, in nanoseconds.
     */
    private long pausedNanos;
    /**
     * Stays -1 until the codec reports its output format.
     */
    private int trackIndex = -1;
    private boolean muxerStarted;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    MediaEncoder(FrameSource source, Listener listener) {
        this.source = source;
        this.listener = listener;
        // Registering here counts this encoder in FrameSource before any encoder thread can call
        // startTrack.
        source.addEncoder(this);
    }

    /**
     * Sets up the codec; listener.onPrepared follows.
     */
    public abstract void prepare() throws IOException;

    public void start() {
        capturing = true;
        new Thread(this, getClass().getSimpleName()).start();
    }

    public void pause() {
        // A repeated pause keeps the first start time.
        if (!paused) {
            pauseStartNanos = System.nanoTime();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            // Example: a pause from 5 s to 7 s adds 2,000,000,000 ns, so every later timestamp
            // comes out 2 s earlier and the gap disappears from the file.
            pausedNanos += System.nanoTime() - pauseStartNanos;
            paused = false;
        }
    }

    public void stop() {
        capturing = false;
    }

    /**
     * Presentation time in microseconds with the paused time taken out.
     */
    protected long presentationTimeUs() {
        // Both encoders use this clock and offset, so audio and video timestamps line up; the
        // values are not based at zero.
        return (System.nanoTime() - pausedNanos) / 1000L;
    }

    /**
     * Moves the encoded output to the muxer; returns when the codec has nothing more for now.
     */
    protected void drain() {
        // Counts empty polls after end of stream; 50 polls of 10 ms give the codec about half a
        // second to hand out its last output.
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 10000L);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // After the end of input the codec gets a short while to hand out the rest.
                if (!endOfStream || ++idle > 50) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                // The codec reports its output format before its first data buffer, so the track
                // exists before any sample is written.
                trackIndex = source.addTrack(format);
                muxerStarted = source.startTrack();
                synchronized (source) {
                    // Waits until every encoder has its track, re-checking every 100 ms, and stops
                    // waiting once capturing is cleared.
                    while (!source.recording && capturing) {
                        try {
                            source.wait(100L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // Read again because the wait may have ended through stop() rather than through
                // the muxer starting.
                muxerStarted = source.recording;
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is given size 0 so it is not written as a sample.
                    bufferInfo.size = 0;
                }
                // Output produced during a pause, or before the muxer runs, is dropped.
                if (bufferInfo.size != 0 && muxerStarted && !paused && data != null) {
                    // position and limit narrow the buffer to the bytes this sample uses.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    source.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Each dequeued buffer is handed back to the codec whether or not it was written.
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Stops and frees the codec and tells the muxer and the listener.
     */
    protected void release() {
        // Exceptions here are ignored so the muxer count and the listener are still handled.
        try {
            codec.stop();
            codec.release();
        } catch (Exception ignored) {
        }
        // Only an encoder counted by startTrack counts down, which keeps startedCount balanced.
        if (muxerStarted) {
            source.stopTrack();
        }
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    public interface Listener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }
}
