// Stand-in for AndPermission (com.yanzhenjie.permission): the permission groups callers ask for.
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {
    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    private Permission() { }
}
