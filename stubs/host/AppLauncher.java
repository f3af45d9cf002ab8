import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solvelix.trainee.TestSupport;
import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.MainService;
import com.solvelix.trainee.ph.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device that hosts the app: the start command. It runs the replacement server, then
 * launches the app in Robolectric as Android would (the Application from the manifest, the launcher activity, the
 * service the Application starts, the splash handing over to MainActivity) and saves a screenshot under target/.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppLauncher.Host.class)
public class AppLauncher {

    /** NATIVE graphics draw real pixels; their library is missing on Linux Arm, where the start goes on without it. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(chooseGraphics(testClass));
        }

        private static Class<?> chooseGraphics(Class<?> testClass) {
            if (nativeGraphics()) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return testClass;
        }
    }

    static boolean nativeGraphics() {
        String arch = System.getProperty("os.arch");
        return !(System.getProperty("os.name").toLowerCase().contains("linux")
                && (arch.contains("aarch64") || arch.contains("arm")));
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());

        // Robolectric records startService without creating the service: do what the device would.
        MainService service = TestSupport.startService();
        System.out.println("[start] service " + service.getClass().getName() + " created");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        System.out.println("[start] launcher " + splash.getClass().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("the splash did not hand over to MainActivity: " + next);
        }
        // Robolectric only records an activity start, as it does for services. So MainActivity is
        // built here from the intent the splash sent, which a device would launch by itself.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Robolectric's main looper runs only when told, unlike a device's. This runs it 100 times
        // with 20 ms of real sleep between, about two seconds in which tasks posted from other
        // threads still get handled.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("[start] " + main.getClass().getName() + " shows \"" + main.getTitle()
                + "\", splash finished: " + splash.isFinishing());

        if (nativeGraphics()) {
            View decor = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/screenshot-main-activity.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot " + file.getAbsolutePath());
        } else {
            System.out.println("[start] no screenshot: Robolectric's NATIVE graphics have no library for Linux Arm");
        }
        StubServer.stop();
    }
}
