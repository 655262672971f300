package com.pririzo.gamespeedbooster.free.best.gamebooster.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small store over the default SharedPreferences. A string list is saved as one string joined
 * with ",", which never occurs in a package name.
 */
public class TinyDB {

    private static final String SEPARATOR = ",";
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns a new list each call; an unset key gives an empty list.
     */
    public ArrayList<String> getListString(String key) {
        String joined = preferences.getString(key, "");
        if (joined.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(TextUtils.split(joined, SEPARATOR)));
    }

    public void putListString(String key, ArrayList<String> stringList) {
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, stringList)).apply();
    }
}
