/*
 * Scans a QR code from the live camera preview and sends the decoded text on to the right screen.
 * onStart opens the camera, starts a DecodeThread and builds a DecodeHandler on its looper, then
 * attaches a CameraPreview. Each preview frame is posted to the decoder with what 100.
 * resultHandler then gets 300 when no code was found, which re-arms the frame callback, or 200
 * with the decoded string. App URLs are fetched on the WorkerThread, own-host URLs open a web
 * page, and any other text opens the result screen. onStop releases the camera, the thread and the
 * beep player.
 */
package com.solvelix.trainee.ph;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivolia.base.util.StringUtils;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.task.ProfileFetchTask;
import com.solvelix.trainee.task.WorkerThread;
import com.solvelix.trainee.widgets.scanner.CameraManager;
import com.solvelix.trainee.widgets.scanner.CameraPreview;
import com.solvelix.trainee.widgets.scanner.InactivityTimer;
import com.solvelix.trainee.widgets.scanner.DecodeHandler;
import com.solvelix.trainee.widgets.scanner.DecodeThread;

import java.lang.reflect.Field;

public class QrcodeCaptureActivity extends BaseActivity {
    private Context mContext = null;
    private DecodeThread scanThread = null;
    private DecodeHandler decodeHandler = null;
    private Handler focusHandler = new Handler();
    private CameraManager cameraManager = null;
    private Camera camera = null;
    private CameraPreview cameraPreview = null;
    private FrameLayout previewLayout = null;
    private ImageButton lightButton = null;
    private RelativeLayout previewContainer, cropView;
    private ImageView scanLine = null;

    /**
     * Torch state as the button sees it: true means off, so the next click opens the light and
     * shows the icon for turning it off.
     */
    private boolean lightOff = true;
    /**
     * Crop area in camera-frame coordinates. It is null until the first layout or a restore, and
     * it is saved in onSaveInstanceState so it survives recreation.
     */
    private Rect cropRect = null;
    /**
     * Controls whether the frame callback is re-armed and whether the autofocus loop continues.
     * onStop clears it so late messages and focus callbacks leave the released camera alone.
     */
    private boolean previewActive = true;

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private MediaPlayer beepPlayer = null;
    /**
     * Recomputed from the ringer mode in each initBeep call.
     */
    private boolean beepEnabled = true;
    private boolean vibrateEnabled = true;
    /**
     * onActivity is called when the scanner stays open after a result; shutdown is called when it
     * closes itself and again in onDestroy.
     */
    public InactivityTimer inactivityTimer;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in initData.
        outState.putParcelable("rect_capture", cropRect);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_capture_activity);
        initData(savedInstanceState);
        initViews();
    }

    private void initData(Bundle savedInstanceState) {
        mContext = this;
        if(savedInstanceState!=null){
            // Only stored here; decodeHandler does not exist yet, so onStart passes the rect on.
            cropRect = savedInstanceState.getParcelable("rect_capture");
        }
        inactivityTimer = new InactivityTimer(this);
    }

    private void initViews() {
        previewLayout = findViewById(R.id.qrcode_capture_activity_preview);

        lightButton = findViewById(R.id.qrcode_capture_activity_light);
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lightOff) {
                    cameraManager.openLight();
                    lightButton.setBackgroundResource(R.mipmap.icon_light_off);
                } else{
                    cameraManager.closeLight();
                    lightButton.setBackgroundResource(R.mipmap.icon_light_on);
                }
                lightOff = !lightOff;
            }
        });

        previewContainer = findViewById(R.id.qrcode_capture_activity_container);
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the crop rect is computed once.
                // This relies on onStart having created cameraManager and decodeHandler before the
                // first layout pass.
                previewContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateCropRect();
            }

        });
        cropView = findViewById(R.id.qrcode_capture_activity_crop_view);

        // The scan line slides from the top down to 85% of the parent's height in 3 s, then back,
        // forever.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);
        animation.setDuration(3000);
        animation.setRepeatCount(TranslateAnimation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        scanLine = findViewById(R.id.qrcode_capture_activity_scan_line);
        scanLine.startAnimation(animation);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new thread is started on every onStart because onStop quits the previous one.
        scanThread = new DecodeThread();
        scanThread.start();

        decodeHandler = new DecodeHandler(scanThread.getLooper());
        decodeHandler.setResultHandler(resultHandler);
        // Applies a restored rect at once; a freshly measured one arrives later through
        // updateCropRect.
        if (cropRect != null)
            decodeHandler.setRect(cropRect);

        cameraManager = new CameraManager(this);
        try{
            // If the camera can't be opened, a permission toast is shown and the activity
            // finishes; the return skips the setup that needs the camera.
            cameraManager.openDriver();
        } catch (Exception e) {
            ErrorToastHelper.showErrorToast(getString(R.string.kb_need_camera_permission_label));
            finish();
            return;
        }

        camera = cameraManager.getCamera();

        cameraPreview = new CameraPreview(this, camera,  previewCallback, autoFocusCallback);
        previewLayout.addView(cameraPreview);

        // Set again because onStop cleared it.
        previewActive = true;
        initBeep();
    }

    @Override
    protected void onStop() {
        // Cleared first so anything that arrives during teardown does not touch the camera again.
        previewActive = false;
        cameraManager.closeDriver();
        scanThread.quit();
        // A null token removes every pending result message and queued focus retry.
        resultHandler.removeCallbacksAndMessages(null);
        focusHandler.removeCallbacksAndMessages(null);
        // Drops the old preview view; the next onStart adds a new one.
        previewLayout.removeAllViews();

        if (beepPlayer != null) {
            if(beepPlayer.isPlaying())
                beepPlayer.stop();
            beepPlayer.setOnCompletionListener(null);
            beepPlayer.release();
            beepPlayer = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Detaches the frame callback before leaving so no further frame is posted to the decoder.
        camera.setPreviewCallback(null);
        resultHandler.removeCallbacksAndMessages(null);
        focusHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The callback removes itself, so only one frame is decoded at a time; resultHandler
            // re-arms it when it gets what 300.
            QrcodeCaptureActivity.this.camera.setPreviewCallback(null);
            // The message carries the frame width in arg1, the height in arg2 and the raw bytes in
            // obj.
            Camera.Size size = camera.getParameters().getPreviewSize();
            // hand the frame to the decode thread
            decodeHandler.obtainMessage(100, size.width,
                    size.height, data).sendToTarget();
        }
    };

    /**
     * Together with autoFocusCallback this forms a loop: each finished focus schedules another one
     * 1000 ms later, and the loop stops once previewActive is false.
     */
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (previewActive)
                camera.autoFocus(autoFocusCallback);
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusHandler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    /**
     * Maps the crop view from container pixels to camera-frame pixels. The screen resolution's y
     * scales horizontal values and its x scales vertical ones. Example: container 1080x1800,
     * resolution x=1080 y=1800, crop at 180,360 sized 720x720 gives x=180*1800/1080=300,
     * y=360*1080/1800=216, w=1200, h=432, so Rect(300,216,1500,648). Multiplying before dividing
     * keeps integer precision.
     */
    private void updateCropRect()
    {
        int frameWidth = cameraManager.getScreenResolution().y;
        int frameHeight = cameraManager.getScreenResolution().x;

        int[] location = new int[2];
        cropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // Window coordinates include the status bar, so its height is subtracted to measure from
        // below it.
        int cropTop = location[1]-getStatusBarHeight();

        int cropWidth = cropView.getWidth();
        int cropHeight = cropView.getHeight();

        int containerWidth = previewContainer.getWidth();
        int containerHeight = previewContainer.getHeight();

        int x = cropLeft * frameWidth / containerWidth;
        int y = cropTop * frameHeight / containerHeight;

        int w = cropWidth * frameWidth / containerWidth;
        int h = cropHeight * frameHeight / containerHeight;

        cropRect = new Rect(x, y, x+w, y+h);
        decodeHandler.setRect(cropRect);
    }

    /**
     * Looks up the system status-bar dimension id by reflection. It returns 0 if the lookup fails,
     * which leaves cropTop uncorrected.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Handles the decoder's replies on the main thread: 300 means no code was found in the frame,
     * and 200 carries the decoded string in obj.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result;

            switch (msg.what) {
                case 300:
                    // no result yet, request the next preview frame
                    if (previewActive)
                        camera.setPreviewCallback(previewCallback);
                    break;
                case 200:
                    result = (String) msg.obj;
                    // Feedback is given before any routing, so every decoded result beeps and
                    // vibrates.
                    playBeepAndVibrate();
                    // A valid URL that is an app URL or an own-host URL closes the scanner.
                    // Non-URLs and other URLs fall through and open the result screen while the
                    // scanner stays open.
                    if(StringUtils.isValidUrl(result)){
                        if(AppHelper.isAppUrl(result)){
                            // The profile fetch is posted to the shared worker's handler, so the
                            // activity can finish at once.
                            WorkerThread.getInstance().getHandler()
                                    .post(new ProfileFetchTask(result));

                            inactivityTimer.shutdown();
                            finish();
                            break;
                        } else if(AppHelper.isOwnHost(result)){
                            AppHelper.openWebActivity(mContext, result);

                            inactivityTimer.shutdown();
                            finish();
                            break;
                        }
                    }

                    // Resets the inactivity timer, since the scanner stays open behind the result
                    // screen.
                    inactivityTimer.onActivity();
                    AppHelper.openQrcodeResultActivity(mContext, result);
                    break;
            }
        }
    };

    private void initBeep() {
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode; vibration does not depend on this check.
        beepEnabled = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        // The null check avoids a second player. onStop nulls the field, so each onStart prepares
        // a new one.
        if (beepEnabled && beepPlayer == null) {
            // play on the music stream
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                beepPlayer.setVolume(0.5f, 0.5f);
                beepPlayer.prepare();
            } catch (Exception e) {
                // On any setup failure the player is dropped, and playBeepAndVibrate then skips
                // the sound.
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (beepEnabled && beepPlayer != null) {
            // completionListener rewinds after each play, so every start plays the beep from the
            // beginning.
            beepPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }
}
