/*
 * Encodes the camera preview as H.264 through a surface input. prepare configures and starts the
 * codec, then starts the drawing thread at the same size. frameAvailable queues a draw on the
 * encoder's clock and counts it for run. run drains output as frames arrive and, once capture
 * stops, ends the stream and releases both the controller and the encoder.
 */
package com.velsarex.camera.main.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.velsarex.camera.main.util.ScreenUtils;

import java.io.IOException;

/**
 * The H.264 video encoder. The renderer draws each finished preview frame onto its input surface
 * through the controller (frameAvailable). The video has the screen's shape, at most 720 pixels
 * wide.
 */
public final class RenderFrame extends MediaEncoder {
    public final FilterController controller = new FilterController();
    public Surface surface;
    final boolean mirrored;
    private final Object frameLock = new Object();
    private int pendingFrames;

    public RenderFrame(FrameSource source, Listener listener, boolean mirrored) {
        super(source, listener);
        this.mirrored = mirrored;
    }

    @Override
    public void prepare() throws IOException {
        int shortSide = ScreenUtils.getShortSide();
        int longSide = ScreenUtils.getLongSide();
        // Width is capped at 720, and both sides follow the screen's shape, rounded down to
        // multiples of 16: a 1080×2340 screen gives width 720 and height 1560 / 16 * 16 = 1552.
        int width = Math.min(shortSide, 720) / 16 * 16;
        int height = Math.round(width * (float) longSide / shortSide) / 16 * 16;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // About 4 bits per pixel per second: 720 × 1552 × 4 gives 4 469 760 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType("video/avc");
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec only allows the input surface to be created between configure and start.
        surface = codec.createInputSurface();
        codec.start();
        controller.start(width, height);
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    /**
     * A new preview frame is ready in the renderer's texture.
     */
    public void frameAvailable() {
        if (!capturing || paused) {
            return;
        }
        // Microseconds times 1000 give the nanoseconds eglPresentationTimeANDROID takes; while
        // paused or not capturing, nothing is drawn or counted.
        controller.draw(presentationTimeUs() * 1000L);
        synchronized (frameLock) {
            pendingFrames++;
            frameLock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (capturing) {
            synchronized (frameLock) {
                if (pendingFrames == 0) {
                    try {
                        // The 100 ms timeout lets the loop drain and notice the end of capture
                        // even when no frames arrive.
                        frameLock.wait(100L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                pendingFrames = 0;
            }
            drain();
        }
        try {
            // A failure here is ignored so that the final drain and both releases still run.
            codec.signalEndOfInputStream();
        } catch (Exception ignored) {
        }
        endOfStream = true;
        drain();
        controller.release();
        release();
    }
}
