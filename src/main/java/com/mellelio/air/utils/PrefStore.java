/*
 * Wraps one private SharedPreferences file, named by Constants.PREFERENCES, behind a lazily built
 * singleton returned by with(). Each typed setter opens an editor, writes one key and calls
 * apply(), which persists asynchronously. Each getter returns the stored value or the caller's
 * default. A list of Shoutcast objects is kept as Gson JSON under DATA_SNAPSHOT and read back by
 * readObject.
 */
package com.mellelio.air.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellelio.air.pojo.Shoutcast;

import java.lang.reflect.Type;
import java.util.List;

public class PrefStore {

    public static final String JSON_VERSION = "jsonVersion";
    public static final String DATA_SNAPSHOT = "dataSnapshot";


    private static PrefStore instance;
    private SharedPreferences sharedPreferences;

    private PrefStore(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The first call's Context builds the instance and later calls ignore their argument. The
     * check is unsynchronized, so threads racing on the first call may each create one.
     */
    public static PrefStore with(Context context) {
        if (instance == null)
            instance = new PrefStore(context);
        return instance;
    }

    public void setStringData(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStringData(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * The Long value is unboxed, so passing null throws NullPointerException.
     */
    public void setLongData(String key, Long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * The default is unboxed as well, so a null default throws even when the key exists.
     */
    public Long getLongData(String key, Long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void setBooleanData(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanData(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setIntegerData(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getIntegerData(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public List<Shoutcast> readObject() {
        Gson gson = new Gson();
        // With nothing saved, json is null and Gson returns null, so callers receive null rather
        // than an empty list.
        String json = sharedPreferences.getString(DATA_SNAPSHOT, null);
        // The anonymous TypeToken subclass keeps the generic List<Shoutcast> type, so elements
        // deserialize as Shoutcast objects.
        Type type = new TypeToken<List<Shoutcast>>() {
        }.getType();
        return gson.fromJson(json, type);
    }


    public void saveObject(List<Shoutcast> shoutcasts) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Overwrites any earlier snapshot as a whole.
        editor.putString(DATA_SNAPSHOT, gson.toJson(shoutcasts));
        editor.apply();
    }


}
