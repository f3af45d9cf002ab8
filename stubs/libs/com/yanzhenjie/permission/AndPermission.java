// Stand-in for AndPermission (com.yanzhenjie.permission): asks runtime permissions and reports to annotated callback methods.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@code with(activity).requestCode(code).permission(...).callback(target).start()}: when every
 * permission is already granted, the target's {@link PermissionYes} method for the code is called
 * at once with the permissions; otherwise {@link PermissionActivity} asks the user, and the
 * {@link PermissionYes} method (all granted) or the {@link PermissionNo} method (with the refused
 * ones) is called. The methods may be private and take a {@code List<String>}.
 */
public class AndPermission {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private Object callback;

    /** The request waiting for the user's answer in PermissionActivity. */
    private static AndPermission pending;

    private AndPermission(Activity activity) { this.activity = activity; }

    public static AndPermission with(Activity activity) { return new AndPermission(activity); }

    public AndPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission callback(Object callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Below Android 6 the library calls the PermissionYes method without checking. Here a
        // permission missing from the manifest is reported as denied by checkSelfPermission, so it
        // leads to the PermissionNo method.
        if (denied.isEmpty() || Build.VERSION.SDK_INT < 23) {
            // Before Android 6 a permission is granted at install or never.
            report(denied.isEmpty(), denied.isEmpty() ? Arrays.asList(permissions) : denied);
            return;
        }
        synchronized (AndPermission.class) {
            pending = this;
        }
        activity.startActivity(new Intent(activity, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, denied.toArray(new String[0])));
    }

    /** Called by PermissionActivity with the user's answer for the given permissions. */
    static void onResult(String[] asked, int[] grantResults) {
        AndPermission request;
        synchronized (AndPermission.class) {
            request = pending;
            pending = null;
        }
        if (request == null) {
            return;
        }
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(asked[i]);
            }
        }
        request.report(refused.isEmpty(), refused.isEmpty() ? Arrays.asList(request.permissions) : refused);
    }

    private void report(boolean granted, List<String> list) {
        if (callback == null) {
            return;
        }
        Class<? extends Annotation> type = granted ? PermissionYes.class : PermissionNo.class;
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                int code = annotation instanceof PermissionYes ? ((PermissionYes) annotation).value()
                        : annotation instanceof PermissionNo ? ((PermissionNo) annotation).value() : -1;
                if (annotation != null && code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(callback, list);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }
}
