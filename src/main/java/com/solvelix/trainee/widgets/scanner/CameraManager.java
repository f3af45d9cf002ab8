/*
 * Holds at most one camera at a time. openDriver must succeed before getCamera, the torch or
 * getScreenResolution give anything, and closeDriver gives the camera back. Every public method is
 * synchronized on the instance, so opening, closing and torch changes never overlap between
 * threads. A second openDriver while open does nothing.
 */
package com.solvelix.trainee.widgets.scanner;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for scanning, sets it up for NV21 preview frames with auto focus, and
 * switches the torch.
 */
public class CameraManager {

    private Camera camera = null;
    private Point screenResolution = null;

    public CameraManager(Context context) {
    }

    /**
     * Opens the back camera. Throws when the device has none or it cannot be opened.
     */
    public synchronized void openDriver() throws IOException {
        // Already open: keeps the current camera and its settings.
        if (camera != null) {
            return;
        }
        Camera theCamera;
        try {
            // Camera.open with no argument opens the first back-facing camera and gives null when
            // there is none; failures to connect arrive as RuntimeException.
            theCamera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("Camera cannot be opened", e);
        }
        if (theCamera == null) {
            throw new IOException("No back-facing camera");
        }

        Camera.Parameters parameters = theCamera.getParameters();
        // DecodeHandler reads the luma plane of NV21 frames
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is set only when the device lists it; otherwise the camera keeps its default
        // mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        theCamera.setParameters(parameters);

        // Read back after setParameters, so the size is the one the camera actually uses.
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        screenResolution = new Point(size.width, size.height);
        // Stored last, so any throw above leaves camera null and the manager closed.
        camera = theCamera;
    }

    /**
     * The open camera, or null when openDriver has not succeeded.
     */
    public synchronized Camera getCamera() {
        return camera;
    }

    /**
     * Stops the preview and releases the camera. Safe to call when nothing is open.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            // The frame callback is cleared before stopping, so no frames reach the decoder after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void closeLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        // Does nothing while no camera is open.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * The size of the preview frames in the camera's own (landscape) orientation: x is the frame
     * width, y its height. The scan window is mapped into these frames.
     */
    public synchronized Point getScreenResolution() {
        return screenResolution;
    }
}
