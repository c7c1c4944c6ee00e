package com.quarovia.ipsmap.ui.widget.ar;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.quarovia.location.ipsmap.utils.L;

import java.io.IOException;

/**
 * The back camera behind the AR preview. The camera is opened on the first startPreview and kept
 * until releaseCamera; the preview runs while it is wanted and a surface (from CameraSurfaceView)
 * exists.
 */
public class CameraUtils {

    private static final String TAG = "CameraUtils";

    private static Camera camera;
    private static SurfaceHolder holder;
    // Rotation of the preview for the current display, from calculateCameraPreviewOrientation.
    private static int previewOrientation = 90;
    // startPreview was called and no stopPreview since.
    private static boolean previewWanted;

    /**
     * Works out the preview rotation for the activity's display from the back camera's mounting.
     * It only reads the camera info, so it needs no CAMERA permission.
     */
    public static void calculateCameraPreviewOrientation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                int degrees = 0;
                switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }
                previewOrientation = (info.orientation - degrees + 360) % 360;
                return;
            }
        }
    }

    /**
     * Opens the back camera if needed and starts the preview now, or when the surface is created.
     */
    public static void startPreview() {
        previewWanted = true;
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                // In use by another app, or the permission is missing.
                L.e(TAG, e.toString());
            }
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(previewOrientation);
        }
        if (holder != null) {
            startOnHolder();
        }
    }

    /**
     * Stops the preview; safe when the camera was never opened.
     */
    public static void stopPreview() {
        previewWanted = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public static void releaseCamera() {
        previewWanted = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Called by CameraSurfaceView with its holder when the surface is created, and with null when
     * it is destroyed. A wanted preview follows the surface.
     */
    static void setHolder(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera == null) {
            return;
        }
        if (holder == null) {
            camera.stopPreview();
        } else if (previewWanted) {
            startOnHolder();
        }
    }

    private static void startOnHolder() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            L.e(TAG, e.toString());
        }
    }
}
