/*
 * Lazily created singleton giving string access to the PRE_DEFAULT preferences file that
 * IntegralUtils also uses.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.common.MyApp;

/**
 * Preference工具类
 */
public class PreferenceHelper {
    private static PreferenceHelper instance = null;
    private SharedPreferences prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE) ;

    private PreferenceHelper(){}

    public synchronized static PreferenceHelper getInstance(){
        if(instance == null){
            instance = new PreferenceHelper() ;
        }
        return instance ;
    }

    public String getString(String key){
        // Missing keys read as the empty string, not null.
        return prefs.getString(key, "") ;
    }

    public void putString(String key, String value){
        // apply writes to disk asynchronously; the in-memory value is visible to getString at
        // once.
        prefs.edit().putString(key, value).apply() ;

    }


}
