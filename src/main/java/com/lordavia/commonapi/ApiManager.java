package com.lordavia.commonapi;

import android.content.Context;

import com.lordavia.common.MyApp;

/**
 * The new-stack facade of the app's services.
 */
public class ApiManager {
    private static ApiManager instance;

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public Context getContext() {
        return MyApp.getContext();
    }
}
