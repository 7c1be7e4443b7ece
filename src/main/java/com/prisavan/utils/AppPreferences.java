/*
 * Thin wrapper over one SharedPreferences file. The constructor picks the file, and each getter
 * reads with a caller-given default. edit() returns a chainable PreferencesEditor whose puts are
 * written only when commit() or apply() is called. A null name selects the "app_preferences" file,
 * which CommonParams uses to keep the device identifier.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装；name 为空时使用应用默认文件
 */
public class AppPreferences {
    private final SharedPreferences sp;

    public AppPreferences(Context context, String name, int mode) {
        // mode goes straight to getSharedPreferences; the caller in this document passes 0, the
        // private mode.
        sp = context.getSharedPreferences(name == null ? "app_preferences" : name, mode);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    /**
     * Each call wraps a fresh Editor, so puts on one returned editor are lost unless that same
     * editor is committed or applied.
     */
    public PreferencesEditor edit() {
        return new PreferencesEditor(sp.edit());
    }

    public static class PreferencesEditor {
        private final SharedPreferences.Editor editor;

        PreferencesEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public PreferencesEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public PreferencesEditor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public PreferencesEditor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public PreferencesEditor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        /**
         * commit writes synchronously and returns whether it succeeded, while apply queues the
         * write and returns at once.
         */
        public boolean commit() {
            return editor.commit();
        }

        public void apply() {
            editor.apply();
        }
    }
}
