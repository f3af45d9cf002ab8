// Stand-in for AndPermission (com.yanzhenjie.permission): the invisible activity that asks the system and hands back the answer.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onResult(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), grantResults);
        finish();
    }
}
