/*
 * Closes the given activity when a dialog is cancelled, when a dialog button is clicked, or when
 * run as a task, as InactivityTimer does; all three paths end in finish().
 */
package com.solvelix.trainee.widgets.scanner;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {
    private final Activity activity;

    public FinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public void run() {
        activity.finish();
    }
}
