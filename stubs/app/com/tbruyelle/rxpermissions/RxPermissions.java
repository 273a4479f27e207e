package com.tbruyelle.rxpermissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import h.r.b_2;

/**
 * Stand-in for RxPermissions (not served): asks the system for the permissions through the
 * activity's result registry and tells the action whether all of them are granted.
 */
public class RxPermissions {
    private static int requests;
    private final ComponentActivity activity;

    private RxPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static RxPermissions getInstance(ComponentActivity activity) {
        return new RxPermissions(activity);
    }

    public Request request(String... permissions) {
        return new Request(permissions);
    }

    public class Request {
        private final String[] permissions;

        Request(String[] permissions) {
            this.permissions = permissions;
        }

        /**
         * Subscribes the action to the answer.
         */
        public void g(final b_2<Boolean> action) {
            boolean granted = true;
            for (String permission : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                action.b(true);
                return;
            }
            final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register("RxPermissions" + requests++,
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        launcher[0].unregister();
                        action.b(!result.isEmpty() && !result.containsValue(false));
                    });
            launcher[0] = request;
            request.launch(permissions);
        }
    }
}
