/*
 * Wraps one picked media Uri so that a list of them can travel back in a result Intent as
 * Parcelables, and turns that Uri into a local file path on request. A file Uri, such as a cropped
 * image from MediaPickerActivity, maps straight to its path. Any other Uri is first copied into
 * the app cache.
 */
package com.solvelix.trainee.mediapicker;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选中的一个媒体文件（裁剪后的文件，或选择器返回的地址）
 */
public class MediaPickerItem implements Parcelable {

    private Uri uri = null;

    public MediaPickerItem(Uri uri) {
        this.uri = uri;
    }

    /**
     * 本地文件路径。file 地址直接返回；content 地址先复制到缓存目录，复制失败返回 null
     */
    public String getPath(Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // Each call makes a new temp file, so calling getPath twice copies the content twice;
            // nothing here deletes these copies.
            File file = File.createTempFile("media_", null, context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Uri is the only field, so reading it back in createFromParcel is the whole unparcel
        // step.
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<MediaPickerItem> CREATOR = new Creator<MediaPickerItem>() {
        @Override
        public MediaPickerItem createFromParcel(Parcel source) {
            return new MediaPickerItem((Uri) source.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public MediaPickerItem[] newArray(int size) {
            return new MediaPickerItem[size];
        }
    };
}
