/*
 * Reports two capability flags as ints, 1 for yes and 0 for no: whether any camera exists, and
 * whether the codec list has encoders for both H.264 video and AAC audio. Every call queries the
 * system again; nothing is cached.
 */
package com.velsarex.camera.main.device;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * What the device offers for recording: level 1 means supported, 0 not.
 */
public final class DeviceSupport {

    public static int getCameraLevel() {
        return Camera.getNumberOfCameras() > 0 ? 1 : 0;
    }

    /**
     * 1 when the device has an H.264 video encoder and an AAC audio encoder.
     */
    public static int getVideoLevel() {
        return hasEncoder("video/avc") && hasEncoder("audio/mp4a-latm") ? 1 : 0;
    }

    /**
     * Only encoders count, and MIME types are compared ignoring case, so a device with just a
     * decoder for the type gives false.
     */
    private static boolean hasEncoder(String type) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String supported : info.getSupportedTypes()) {
                    if (supported.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
