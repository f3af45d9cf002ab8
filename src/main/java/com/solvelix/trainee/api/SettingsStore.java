/*
 * Reads and writes user settings in the private SharedPreferences file named setting, fetching the
 * preferences object again on each call. Font size defaults to 100 and the prompt mode to 0 while
 * unset.
 */
package com.solvelix.trainee.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvelix.trainee.config.StoragePaths;

/**
 * 存储至 SharedPreferences 中的数据操作类
 */
public class SettingsStore {
    private static SettingsStore instance = null;

    private SettingsStore() { }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /** 获取设置使用的 SharedPreferences 对象 */
    public SharedPreferences getPrefs() {
        return StoragePaths.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** 设置、获取文本内容的大小 */
    public void setBodyFontSize(int level) {
        // commit writes synchronously and blocks the caller until storage is updated; its success
        // result is discarded.
        getPrefs().edit().putInt("body_font_size", level).commit();
    }

    public int getBodyFontSize() {
        return getPrefs().getInt("body_font_size", 100);
    }

    /** 提醒课程的模式 */
    public void setPromptGodMode(int mode) { getPrefs().edit().putInt("prompt_god_mode", mode).commit(); }
    /**
     * The setter on the line above also uses commit, so it blocks in the same way.
     */
    public int getPromptGodMode() { return getPrefs().getInt("prompt_god_mode", 0); }

}// end class
