package com.solvelix.trainee.widgets.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * SurfaceView extension that attempts to auto focus and reports the preview data to be
 * dispatched for scanning.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
        super(context);

        this.camera = camera;
        this.previewCallback = previewCb;
        this.autoFocusCallback = autoFocusCb;

        holder = getHolder();
        holder.addCallback(this);
        // Before API 11 a camera preview surface had to be of push-buffer type. Later releases set
        // this automatically.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.d("DBG", "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * This view never stops or releases the camera it was given.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Called after surfaceCreated and on every size or format change, so the preview restarts each
     * time with the same settings.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        //make sure to stop the preview before resizing or reformatting it.

        if (this.holder.getSurface() == null) {
            //preview surface does not exist
            return;
        }

        //stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            //ignore: tried to stop a non-existent preview
        }

        //start preview with new settings
        try {
            // Rotates only the on-screen preview for portrait. Frames handed to previewCallback
            // keep the sensor orientation, which DecodeHandler rotates itself.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }
}
