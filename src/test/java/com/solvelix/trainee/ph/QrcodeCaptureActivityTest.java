/*
 * Drives the QR scanner from the main screen's button for a signed-in trainee and feeds it a
 * made-up camera frame. A shadow gives SurfaceView a live surface so the scanner's preview can
 * start. scan() then fires the surface callbacks and pushes one NV21 frame holding a generated QR
 * code through the camera's preview callback. The tests cover a sign code, a link to the app's own
 * site versus other text, a refused camera permission and a camera that cannot open. Each test
 * starts a fresh process and service, signs in and gives the main screen time to load before the
 * button is pressed.
 */
package com.solvelix.trainee.ph;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solvelix.trainee.ph.class1s.Class1JobsTest;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.StubServer;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrcodeCaptureActivityTest.ShadowLiveSurfaceView.class)
public class QrcodeCaptureActivityTest {

    /** A SurfaceView whose surface exists, as on a device (Robolectric's has none, so the preview never starts). */
    @Implements(SurfaceView.class)
    public static class ShadowLiveSurfaceView extends ShadowSurfaceView {
        /**
         * There is one holder per shadow, so the callbacks the scanner adds stay on the same
         * holder that scan() reads back.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                // A new Surface is returned on each call so that the holder reports a surface,
                // where Robolectric's own holder has none.
                return new Surface();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** A camera that another app holds: it cannot be opened. */
    @Implements(Camera.class)
    public static class ShadowHeldCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Only the test that lists this shadow in its own config sees this failure; the other
            // tests keep the usual camera shadow.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
        signIn("13800000003", "qwe12345");
        main = launch(MainActivity.class, null);
        // 500 ms lets the main screen's lists load before any test starts another activity from
        // it.
        run(500);
    }

    /** What the QR button started, launched once the main screen's lists have loaded. */
    private Activity afterQrButton() throws Exception {
        click(main, R.id.main_activity_qrcode);
        // Settling first keeps next() from waiting forever on a refresh header that is still
        // scrolling back.
        settle(main.getWindow().getDecorView());
        return next(main);
    }

    /** Waits for the pull-to-refresh frames to rest (a launch idles the looper, which a moving frame never lets go). */
    private static void settle(View view) throws Exception {
        // The method recurses through the whole view tree because the pull frames sit at different
        // depths in the pages.
        if (view instanceof PtrFrameLayout)
            Class1JobsTest.settle(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            settle(((ViewGroup) view).getChildAt(i));
    }

    private QrcodeCaptureActivity openScanner() throws Exception {
        // With the permission granted first, the button opens the scanner directly rather than a
        // permission request, so the cast holds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return (QrcodeCaptureActivity) afterQrButton();
    }

    /**
     * The camera shows a QR code of the text: the surface comes up, the preview starts and one
     * 640x480 NV21 frame arrives, the code upright on the portrait screen, in the middle.
     */
    private static void scan(QrcodeCaptureActivity scanner, String text) throws Exception {
        // The preview SurfaceView is read as the first child of the preview container.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.qrcode_capture_activity_preview)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // Every registered callback is called, as the system would once the surface exists;
        // 1080x1920 is a portrait screen size.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, ImageFormat.NV21, 1080, 1920);
        }
        int width = 640, height = 480, size = 200;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 is a full luma plane of width*height bytes followed by interleaved chroma at a
        // quarter size each, so 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 0xFF is white and chroma 0x80 is neutral, so the frame starts all white, and the
        // code's dark modules are then written as luma 0.
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // the sensor is turned 90 degrees from the screen: screen (column c, row r) is frame (r, height-1-c)
        int left = (height - size) / 2, top = (width - size) / 2;
        for (int r = 0; r < size; r++)
            for (int c = 0; c < size; c++)
                if (code.get(c, r))
                    frame[top + r + (height - 1 - left - c) * width] = 0;
        // The field is read reflectively so that the frame reaches the Camera instance the scanner
        // set its preview callback on.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void signCodeSignsInForTheClass() throws Exception {
        QrcodeCaptureActivity scanner = openScanner();
        scan(scanner, StubServer.signUrl("4"));
        // The sign request goes to the server asynchronously, so the test waits for the success
        // toast rather than checking at once.
        until(() -> main.getString(R.string.kb_sign_success_label).equals(lastToast()));
        assertTrue(scanner.isFinishing());
        // The stub server keeps each sign request body; the first must name trainee 3, the
        // signed-in account, and class 4, from the scanned code.
        String sign = StubServer.records("signs").get(0);
        assertTrue(sign, sign.contains("\"trainee_id\":\"3\"") && sign.contains("\"class1_id\":\"4\""));
    }

    @Test
    public void ownPagesOpenInTheAppOtherTextIsShown() throws Exception {
        QrcodeCaptureActivity scanner = openScanner();
        // A link to the app's own site opens in WebActivity with the URL unchanged, and the
        // scanner finishes.
        scan(scanner, "https://news.trainee-service.example/notice?Id=7");
        until(scanner::isFinishing);
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.trainee-service.example/notice?Id=7", page.getStringExtra("url"));

        scanner = openScanner();
        // Any other text keeps the scanner open, and it starts a result screen that shows the raw
        // text and a prompt naming the app.
        scan(scanner, "https://www.example.org/x");
        // An effectively final copy is needed for the lambda because scanner is assigned twice.
        QrcodeCaptureActivity stays = scanner;
        until(() -> shadowOf(stays).peekNextStartedActivity() != null);
        assertFalse(scanner.isFinishing());
        Activity result = next(scanner);
        assertEquals("https://www.example.org/x", ((TextView) result.findViewById(R.id.qrcode_result_activity_text)).getText().toString());
        assertEquals(result.getString(R.string.qrcode_result_activity_prompt_label, result.getString(R.string.app_name)),
                ((TextView) result.findViewById(R.id.qrcode_result_activity_info)).getText().toString());
    }

    @Test
    public void refusedCameraShowsItsToast() throws Exception {
        // No permission is granted here, so the button leads to an activity that asks for the
        // camera.
        Activity ask = afterQrButton();
        assertEquals(Manifest.permission.CAMERA, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 1 and must end in the need-camera
        // toast.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.kb_need_camera_permission_label), lastToast());
    }

    @Test
    @Config(shadows = ShadowHeldCamera.class)
    public void aCameraThatCannotOpenClosesTheScannerWithItsToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.main_activity_qrcode);
        // a device neither resumes nor shows an activity that finishes while it starts
        QrcodeCaptureActivity scanner = Robolectric.buildActivity(QrcodeCaptureActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().get();
        assertTrue(scanner.isFinishing());
        // A camera that fails to open reports the same toast as a refused permission.
        assertEquals(main.getString(R.string.kb_need_camera_permission_label), lastToast());
    }
}
