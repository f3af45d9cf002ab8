/*
 * Carries the picker settings as a Serializable so they fit in an Intent extra; the nested builder
 * mutates one options object and hands it out from build. The defaults are any MIME type, single
 * select, no crop and a 1:1 aspect. MediaPickerActivity crops only when cropped and fixAspectRatio
 * are both set and both aspect values are above 0.
 */
package com.solvelix.trainee.mediapicker;

import java.io.Serializable;

/**
 * 选择媒体文件的选项，由 MediaPickerOptionsBuilder 构建
 */
public class MediaPickerOptions implements Serializable {

    private String mimeType = "*/*";// 可选的文件类型
    private boolean cropped = false;// 是否裁剪
    private boolean multiSelect = false;// 是否多选
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixAspectRatio = false;// 是否按 aspectX:aspectY 裁剪

    public String getMimeType() {
        return mimeType;
    }

    public boolean isCropped() {
        return cropped;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public static class MediaPickerOptionsBuilder {
        /**
         * build returns this same object, so setters called after build still change options
         * already handed out, and two build calls return one shared instance.
         */
        private MediaPickerOptions options = new MediaPickerOptions();

        /** 只选择图片 */
        public MediaPickerOptionsBuilder selectPhoto() {
            options.mimeType = "image/*";
            return this;
        }

        public MediaPickerOptionsBuilder setCropped(boolean cropped) {
            options.cropped = cropped;
            return this;
        }

        public MediaPickerOptionsBuilder setMultiSelect(boolean multiSelect) {
            options.multiSelect = multiSelect;
            return this;
        }

        public MediaPickerOptionsBuilder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public MediaPickerOptionsBuilder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public MediaPickerOptionsBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public MediaPickerOptions build() {
            return options;
        }
    }
}
