/*
 * Muxes the encoders' output into one MP4 file. Each encoder registers in its constructor through
 * addEncoder. Once its codec reports an output format, an encoder calls addTrack and then
 * startTrack; the call that brings startedCount up to encoderCount starts the muxer and wakes the
 * encoders waiting on this object's monitor in MediaEncoder.drain. Samples are written only while
 * recording. Each encoder that got a started muxer calls stopTrack on release, and the last one
 * stops and frees the muxer.
 */
package com.velsarex.camera.main.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes one MP4 file from a video and an audio encoder. The muxer starts once every encoder has
 * added its track and stops once every encoder has stopped.
 */
public final class FrameSource {
    public final MediaMuxer muxer;
    public int orientation;
    public MediaEncoder videoEncoder;
    public MediaEncoder audioEncoder;
    /**
     * True while the muxer is started.
     */
    public volatile boolean recording;
    /**
     * Raised only by addEncoder, which runs from the encoder constructors.
     */
    private int encoderCount;
    private int startedCount;

    public FrameSource(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(MediaEncoder encoder) {
        // A RenderFrame becomes the video encoder and any other encoder becomes the audio one;
        // both are counted.
        if (encoder instanceof RenderFrame) {
            videoEncoder = encoder;
        } else {
            audioEncoder = encoder;
        }
        encoderCount++;
    }

    /**
     * Synchronized because both encoder threads add their tracks, and all tracks must be added
     * before muxer.start().
     */
    synchronized int addTrack(MediaFormat format) {
        return muxer.addTrack(format);
    }

    /**
     * Returns whether the muxer runs, that is whether every encoder has its track.
     */
    synchronized boolean startTrack() {
        startedCount++;
        // With video and audio, encoderCount is 2: the first call makes startedCount 1 and returns
        // false; the second makes it 2, starts the muxer and returns true.
        if (startedCount == encoderCount) {
            muxer.start();
            recording = true;
            // Wakes the encoder that got false here and is waiting on this object in drain.
            notifyAll();
        }
        return recording;
    }

    synchronized void stopTrack() {
        startedCount--;
        // The recording check makes sure a muxer that never started is not stopped.
        if (startedCount <= 0 && recording) {
            recording = false;
            muxer.stop();
            muxer.release();
        }
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before the muxer starts or after it stops are dropped.
        if (recording) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /**
     * Ends both encoders; the file is complete once they have drained.
     */
    public void stop() {
        // This only clears the encoders' capturing flags; their threads finish draining, and the
        // last release() closes the file.
        if (videoEncoder != null) {
            videoEncoder.stop();
        }
        if (audioEncoder != null) {
            audioEncoder.stop();
        }
    }
}
