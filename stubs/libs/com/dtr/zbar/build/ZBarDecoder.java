// Stand-in for ZBar (com.dtr.zbar.build): decodes a crop of a grayscale frame with zxing core instead of the native library.
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZBarDecoder {

    /**
     * Decodes the barcode in the rectangle (x, y, cropWidth, cropHeight) of a Y800 image
     * {@code width} pixels wide and {@code height} tall held in the first width*height bytes of
     * {@code data}. The crop is clamped to the image. Returns the text, or null when nothing is found.
     */
    public String decodeCrop(byte[] data, int width, int height, int x, int y, int cropWidth, int cropHeight) {
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(width, x + cropWidth);
        int bottom = Math.min(height, y + cropHeight);
        if (data == null || right <= left || bottom <= top || data.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top,
                right - left, bottom - top, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
