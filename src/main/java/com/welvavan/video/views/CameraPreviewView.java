/*
 * The view registers as its own SurfaceHolder callback, so the camera lives exactly as long as the
 * surface. surfaceCreated opens camera 0, sets NV21, rotates the display for the current
 * orientation, starts the preview, reports ready and asks for one autofocus. surfaceDestroyed
 * closes the camera and reports closed. getCamera and the preview-size getters are only meaningful
 * between those two calls. setAspectRatio drives onMeasure, which derives the height from the
 * width.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welvavan.logger.Logger;

/**
 * Shows the first camera's preview. The camera is opened in NV21 when the surface is created and
 * released when it is destroyed; the listener hears of both, of errors and of focusing.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraListener {
        void onAutoFocus(boolean success);

        void onCameraReady();

        void onCameraClosed();

        void onCameraError();
    }

    private static final String TAG = "CameraPreviewView";

    /**
     * Id 0 is always opened, and getCameraId lets callers ask about this same camera.
     */
    private final int cameraId = 0;
    private Camera camera;
    private CameraListener listener;
    /**
     * 0 means no ratio, and onMeasure then keeps the given height spec.
     */
    private float aspectRatio;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Width / height of the view; its height follows its width.
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    /**
     * The screen stays on while recording.
     */
    public void setRecording(boolean recording) {
        setKeepScreenOn(recording);
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Needs an open camera: camera is null before surfaceCreated succeeds and after the surface is
     * destroyed.
     */
    public int getPreviewWidth() {
        return camera.getParameters().getPreviewSize().width;
    }

    public int getPreviewHeight() {
        return camera.getParameters().getPreviewSize().height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 720 with ratio 0.75 gives an exact height of 960; the cast drops
            // any fraction.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // 0 degrees in landscape, 90 in portrait.
            camera.setDisplayOrientation(isLandscape() ? 0 : 90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Logger.e(TAG, "open camera failed " + e);
            // Releases whatever was opened and leaves camera null, so surfaceDestroyed later sends
            // no onCameraClosed for this failure.
            closeCamera();
            if (listener != null) {
                listener.onCameraError();
            }
            return;
        }
        if (listener != null) {
            listener.onCameraReady();
        }
        // Focus is requested once per surface creation, after onCameraReady.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                if (listener != null) {
                    listener.onAutoFocus(success);
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // onCameraClosed is sent only when a camera was actually open.
        if (camera != null) {
            closeCamera();
            if (listener != null) {
                listener.onCameraClosed();
            }
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clears any frame callback a caller set through getCamera before the preview stops
            // and the camera is released.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
