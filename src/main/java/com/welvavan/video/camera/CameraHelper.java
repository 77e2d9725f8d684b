package com.welvavan.video.camera;

import android.hardware.Camera;

/**
 * Facts about the device's cameras.
 */
public class CameraHelper {

    /**
     * Whether the camera with this id faces away from the user.
     */
    public static boolean isFacingBack(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
