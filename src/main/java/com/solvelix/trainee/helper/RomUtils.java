/*
 * Reports MIUI when any of three MIUI keys appears in build.prop under the system root directory.
 * The file is read into Properties on each call, and a read failure yields false.
 */
package com.solvelix.trainee.helper;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 主要用来判断rom类型，如miui
 */
public final class RomUtils {

    /**
     * 判断是不是MIUI rom
     *
     * @return build.prop中存在任一MIUI属性时返回true
     */
    public static boolean isMiui() {
        return hasAnyProperty("ro.miui.ui.version.code", "ro.miui.ui.version.name", "ro.miui.internal.storage");
    }

    private static boolean hasAnyProperty(String... keys) {

        // An empty key list returns false without reading the file.
        if (keys == null || keys.length == 0) {
            return false;
        }

        try {
            // The file is parsed again on every call. Nothing is cached between calls.
            final BuildProp buildProp = BuildProp.load();
            for (final String key : keys)
                if (buildProp.getProperty(key) != null) return true;
        }
        catch (final IOException e) {
        }
        return false;
    }

    private static final class BuildProp {

        private final Properties buildProps;

        private BuildProp() throws IOException {
            this.buildProps = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                buildProps.load(in);
            } finally {
                // Closed in finally, so the stream is released even when load throws. That
                // IOException then reaches hasAnyProperty, which returns false.
                in.close();
            }
        }

        public String getProperty(final String key) {
            return buildProps.getProperty(key);
        }

        public static BuildProp load() throws IOException {
            return new BuildProp();
        }

    }

}
