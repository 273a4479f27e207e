/*
 * Reports whether the app holds a given permission, asking at runtime only on Android 6.0 (API 23)
 * and later.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * 权限相关工具类
 */
public class PermissionUtils {

    public static boolean hasPermission(String permission, Context context ){
        // Below API 23 permissions are granted at install time, so true is returned whatever the
        // check says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                // The log calls check the permission a second time just to print the result code.
                Log.e("checkPermission","PERMISSION_GRANTED"+ ContextCompat.checkSelfPermission(context, permission));
                return true;
            } else {
                Log.e("checkPermission","PERMISSION_DENIED"+ ContextCompat.checkSelfPermission(context, permission));
                return false;
            }
        } else {
            Log.e("checkPermission","M以下"+ ContextCompat.checkSelfPermission(context, permission));
            return true;
        }
    }
}
