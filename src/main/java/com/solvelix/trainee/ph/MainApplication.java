/*
 * Stores the application context in StoragePaths before anything reads it, installs CrashHandler
 * for uncaught exceptions, then starts MainService.
 */
package com.solvelix.trainee.ph;

import android.app.Application;
import android.content.Intent;

import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.helper.CrashHandler;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        StoragePaths.setContext(getApplicationContext());

        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(StoragePaths.getContext()));

        Intent it = new Intent(this, MainService.class);
        startService(it);
    }

}
