/*
 * A HandlerThread named "QrcodeDecodeThread" whose Looper can run a DecodeHandler.
 */
package com.solvelix.trainee.widgets.scanner;

import android.os.HandlerThread;

public class DecodeThread extends HandlerThread {

    public DecodeThread() {
        super("QrcodeDecodeThread");
    }

}
