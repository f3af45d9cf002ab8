/*
 * Sits between a caller and the system content picker. open starts it with options, onCreate
 * launches ACTION_GET_CONTENT once, and onActivityResult collects the returned Uris. It optionally
 * crops each one into a cache JPEG, then finishes with the list that getSelectedMedia unpacks. The
 * options field is read in onCreate and used by every later step, so the activity must be started
 * through open.
 */
package com.solvelix.trainee.mediapicker.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.solvelix.trainee.mediapicker.MediaPickerItem;
import com.solvelix.trainee.mediapicker.MediaPickerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：交给系统的文件选择器（ACTION_GET_CONTENT），需要时按 aspectX:aspectY 居中裁剪并保存为 jpg，
 * 以 RESULT_OK 返回选中的文件；什么都没选中时返回 RESULT_CANCELED
 */
public class MediaPickerActivity extends Activity {
    private static final String EXTRA_OPTIONS = "media_picker_options";
    private static final String EXTRA_SELECTED = "media_picker_selected";
    private static final int REQUEST_PICK = 1;
    private static final int MAX_SIDE = 2048;// 解码时的最大边长

    private MediaPickerOptions options = null;

    public static void open(Activity activity, int requestCode, MediaPickerOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<MediaPickerItem> getSelectedMedia(Intent data) {
        // Returns null when the result carries no list, as on RESULT_CANCELED; data itself may be
        // null then.
        return data.getParcelableArrayListExtra(EXTRA_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (MediaPickerOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);

        // A recreated activity skips the launch, since the picker started earlier is still open
        // and its result comes to this new instance.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(options.getMimeType());
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.isMultiSelect());
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                // With no picker app, the activity finishes without setResult, so the caller sees
                // RESULT_CANCELED.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<MediaPickerItem> items = new ArrayList<>();
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // ClipData is used only for a multi-select request. Otherwise the single Uri from
            // getData is taken, and a multi-select result without ClipData also falls back to it.
            if (clipData != null && options.isMultiSelect()) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    addItem(items, clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addItem(items, data.getData());
            }
        }

        // An empty list means no setResult, so a cancel, an empty pick or every crop failing all
        // reach the caller as RESULT_CANCELED.
        if (!items.isEmpty()) {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(EXTRA_SELECTED, items);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void addItem(List<MediaPickerItem> items, Uri uri) {
        // All four checks must pass before cropping, so cropped alone without fixAspectRatio keeps
        // the picked Uri untouched. A crop that returns null drops the item.
        if (options.isCropped() && options.isFixAspectRatio() && options.getAspectX() > 0 && options.getAspectY() > 0) {
            uri = crop(uri);
        }
        if (uri != null) {
            items.add(new MediaPickerItem(uri));
        }
    }

    /**
     * 居中裁剪成 aspectX:aspectY 保存到缓存目录，返回文件地址；不是图片或保存失败返回 null
     */
    private Uri crop(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight and allocates no pixels. For a stream
            // that is not an image they stay -1, so the loop below does not run and the real
            // decode returns null.
            decode(uri, bounds);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            // Doubles the sample size until both sides fit MAX_SIDE; for example, 5000x3000 goes
            // 1, 2, 4 and decodes at 1250x750.
            while (bounds.outWidth / decodeOptions.inSampleSize > MAX_SIDE
                    || bounds.outHeight / decodeOptions.inSampleSize > MAX_SIDE) {
                decodeOptions.inSampleSize *= 2;
            }
            Bitmap source = decode(uri, decodeOptions);
            if (source == null) {
                return null;
            }

            int width = source.getWidth();
            int height = source.getHeight();
            // The comparison below cross-multiplies in long, so the ratios are compared without
            // division rounding. For example, 1250x750 at 1:1 gives cropWidth 750 and a left
            // offset of 250. A 1000x1000 image at 4:3 gives cropHeight 750 and a top offset of
            // 125.
            int cropWidth = width;
            int cropHeight = height;
            // 太宽时裁掉左右，太高时裁掉上下
            if ((long) width * options.getAspectY() > (long) height * options.getAspectX()) {
                // Math.max keeps the size at least 1 when integer division rounds to 0, since
                // createBitmap rejects a zero width or height.
                cropWidth = Math.max(1, height * options.getAspectX() / options.getAspectY());
            } else {
                cropHeight = Math.max(1, width * options.getAspectY() / options.getAspectX());
            }
            Bitmap bitmap = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

            File file = File.createTempFile("crop_", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // A file Uri makes MediaPickerItem.getPath return this path directly instead of
            // copying it again.
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options decodeOptions) throws IOException {
        // Each decode opens a fresh stream because the bounds pass has consumed the first one. An
        // unopenable Uri throws an IOException here, so crop returns null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        }
    }
}
