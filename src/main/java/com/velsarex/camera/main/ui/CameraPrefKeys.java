/*
 * Supplies the fixed preference key strings under which rear and front camera photo resolutions
 * and video sizes are stored, one static method per key.
 */
package com.velsarex.camera.main.ui;

public final class CameraPrefKeys {
    public static String rearCameraResolutionKey() {
        return "rear_camera_resolution";
    }

    public static String frontCameraResolutionKey() {
        return "front_camera_resolution";
    }

    public static String rearCameraVideoSizeKey() {
        return "rear_camera_video_size";
    }

    public static String frontCameraVideoSizeKey() {
        return "front_camera_video_size";
    }


}
