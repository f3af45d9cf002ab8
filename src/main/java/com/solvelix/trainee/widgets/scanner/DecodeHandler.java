/*
 * Decodes camera frames sent as message 100 (obj the bytes, arg1 width, arg2 height) on this
 * handler's Looper thread. The luminance plane is turned a quarter turn clockwise into a reused
 * buffer, ZBarDecoder reads the crop rect from it, and the result goes out as message 200 carrying
 * the text, or as empty message 300.
 */
package com.solvelix.trainee.widgets.scanner;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dtr.zbar.build.ZBarDecoder;

public class DecodeHandler extends Handler {

    private Handler resultHandler = null;
    private Rect rect = new Rect();
    private byte[] yuvBuffer = null;
    /**
     * Creates the handler on the provided Looper.
     *
     * @param looper The looper.
     */
    public DecodeHandler(Looper looper) {
        super(looper);
    }

    /**
     * Binds to the calling thread's Looper.
     */
    public DecodeHandler() {
    }

    public void setResultHandler(Handler handler) {
        resultHandler = handler;
    }

    public void setRect(Rect rect) {
        // Copies the values, so later changes to the caller's Rect have no effect.
        this.rect.set(rect);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
    }

    private void decodeFrame(final byte[] data, final int width, final int height) {
        // Reused across frames and reallocated only when the frame size changes.
        if (yuvBuffer == null || yuvBuffer.length != data.length) {
            yuvBuffer = new byte[data.length];
        }

        //rotate yuv
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y of a height-wide image: for width
                // 4 and height 3, (0, 0) lands at index 2. Only the first width*height bytes are
                // written.
                yuvBuffer[x*height + height - y - 1] = data[x + y*width];
            }
        }

        final ZBarDecoder decoder = new ZBarDecoder();
        // Width and height are swapped to match the rotated image, so the crop rect is read in
        // rotated coordinates.
        String barcode = decoder.decodeCrop(yuvBuffer, height, width, rect.left, rect.top, rect.width(), rect.height());

        if(resultHandler==null)
            return;

        if (barcode != null) {
            Message message = new Message();
            message.what = 200;
            message.obj = barcode;
            resultHandler.sendMessage(message);
        } else {
            resultHandler.sendEmptyMessage(300);
        }
    }
}
