package com.mivonia.professionalChinese.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's key-value store over one SharedPreferences file. Unset strings read as "", unset
 * numbers as 0 and unset flags as false. Lists and objects are kept as Gson JSON, so getString
 * reads them back as JSON text; lists come back mutable and never null, and an object that is
 * unset or stored as null comes back as an empty instance.
 */
public class StorageUtil {

    private static final String STORAGE = "com.mivonia.professionalChinese.STORAGE";
    private static StorageUtil instance;
    private final Context applicationContext;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private StorageUtil(Context applicationContext) {
        this.applicationContext = applicationContext;
        preferences = applicationContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public static synchronized StorageUtil getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new StorageUtil(applicationContext);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = gson.fromJson(getString(key), new TypeToken<ArrayList<String>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void putListString(String key, List<String> list) {
        setString(key, gson.toJson(list));
    }

    public Object getObject(String key, Class<?> classOfObject) {
        Object object = gson.fromJson(getString(key), classOfObject);
        return object == null ? gson.fromJson("{}", classOfObject) : object;
    }

    public void putObject(String key, Object object) {
        setString(key, gson.toJson(object));
    }
}
