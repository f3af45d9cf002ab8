package stubserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts and reaches the replacement for the app's backend ({@link Backend}): HTTP on port 80 at the address of
 * app.exampleco.example, the push socket on port 7070 at push.exampleco.example, both as the JVM's hosts file
 * (-Djdk.net.hosts.file, default stubs/hosts) resolves them.
 * One server per JVM: every copy of this class (Robolectric's sandbox loads its own) hands each call to the copy of
 * the system class loader, which owns the server. Calls are idempotent starts, then the server's own Java calls.
 */
public final class StubServer {

    private static final Logger LOG = Logger.getLogger("okhttp3.mockwebserver.MockWebServer");
    private static Backend backend;

    private StubServer() {}

    /** Starts the server once per JVM; later calls do nothing. */
    public static void start() {
        call(null);
    }

    /** Stops the server (the launcher's end). */
    public static void stop() {
        call("stop");
    }

    /** Creates a notice for the trainee and pushes it (type 7) to the trainee's signed-in sockets; returns its id. */
    public static String createNotice(String traineeId, String name, String content) {
        return (String) call("createNotice", traineeId, name, content);
    }

    /** The SMS code last issued for the phone by smscode, as the phone's owner reads it; null when none. */
    public static String lastSmsCode(String phone) {
        return (String) call("lastSmsCode", phone);
    }

    /** The text of the sign-in QR code of a class (a URL under the mobile base + "sign"). */
    public static String signUrl(String class1Id) {
        return (String) call("signUrl", class1Id);
    }

    /** JSON of the records stored for "logs", "feedbacks", "recommends" or "signs", newest first. */
    @SuppressWarnings("unchecked")
    public static List<String> records(String kind) {
        return (List<String>) call("records", kind);
    }

    /** Number of push sockets signed in for the trainee. */
    public static int socketCount(String traineeId) {
        return (Integer) call("socketCount", traineeId);
    }

    /** Closes every push socket from the server side (1001 going away), so the app sees it dead. */
    public static void dropSockets() {
        call("dropSockets");
    }

    /** In the system class loader's copy: the running backend, started on first use (or stopped). */
    private static synchronized Object home(boolean stop) throws Exception {
        if (stop) {
            if (backend != null)
                backend.shutdown();
            backend = null;
        } else if (backend == null) {
            LOG.setLevel(Level.WARNING);
            Backend started = new Backend();
            started.listen(InetAddress.getByName(Backend.HOST), InetAddress.getByName(Backend.PUSH_HOST));
            backend = started;
        }
        return backend;
    }

    private static Object call(String name, Object... args) {
        try {
            Class<?> owner;
            try {
                owner = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                owner = StubServer.class;
            }
            Method home = owner.getDeclaredMethod("home", boolean.class);
            home.setAccessible(true);
            Object server = home.invoke(null, "stop".equals(name));
            if (name != null && server != null)
                for (Method m : server.getClass().getMethods())
                    if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                        return m.invoke(server, args);
            return null;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException("stub server: " + cause, cause);
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }
}
