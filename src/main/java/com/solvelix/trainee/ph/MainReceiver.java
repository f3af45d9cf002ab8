/*
 * Turns two broadcasts into MainService calls with a numeric key, the heartbeat alarm giving 20
 * and a connectivity change 10; any other action is ignored.
 */
package com.solvelix.trainee.ph;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Receives the heartbeat alarm armed by MainService and network changes, and hands both to
 * MainService: 20 pings or revives the notice socket, 10 reconnects it.
 */
public class MainReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Matched exactly against this action string, so the alarm intent must carry the same one.
        if ("com.solvelix.teacher.ph.action.heartbeat.alarm".equals(action)) {
            MainService.startWithKey(20);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            MainService.startWithKey(10);
        }
    }

}
