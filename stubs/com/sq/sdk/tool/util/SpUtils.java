// Stand-in for the maker's tool library (com.sq.sdk.tool): SharedPreferences by file name.
package com.sq.sdk.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static final SpUtils INSTANCE = new SpUtils();

    public static SpUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp(String file) {
        return SQContextWrapper.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(String file, String key) {
        return getString(file, key, null);
    }

    public String getString(String file, String key, String def) {
        return sp(file).getString(key, def);
    }

    public void putString(String file, String key, String value) {
        sp(file).edit().putString(key, value).apply();
    }
}
