package com.tbruyelle.rxpermissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

/**
 * Stand-in for RxPermissions (not served): asks the system for the permissions through the
 * activity's result registry and emits whether all of them are granted.
 */
public class RxPermissions {
    private static int requests;
    private final ComponentActivity activity;

    private RxPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static RxPermissions getInstance(ComponentActivity activity) {
        // Gives a new instance on each call, where the library's getInstance hands back one shared
        // instance.
        return new RxPermissions(activity);
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // With no permissions given this emits true, where the library fails with
                // IllegalArgumentException.
                boolean granted = true;
                for (String permission : permissions) {
                    granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }
                final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
                ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register("RxPermissions" + requests++,
                        new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                            launcher[0].unregister();
                            subscriber.onNext(!result.isEmpty() && !result.containsValue(false));
                            subscriber.onCompleted();
                        });
                launcher[0] = request;
                request.launch(permissions);
            }
        });
    }
}
