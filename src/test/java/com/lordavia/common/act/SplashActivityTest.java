/*
 * Launches the app the way the home screen does and checks the splash screen hands over to
 * MainActivity and finishes. It then starts SplashActivity with ACTION_RESUME and checks that it
 * finishes without starting any screen. The launcher activity is found from the manifest at run
 * time, not named in the test.
 */
package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;


import com.lordavia.rhythmicprogrammer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherReachesMainActivityAndResumeReturnsToCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity matching the launcher intent; if none is declared, get(0)
        // throws IndexOutOfBoundsException.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // An explicit component makes the intent the splash screen receives match a real launcher
        // start.
        launcher.setClassName(app, info.activityInfo.name);
        ActivityController<?> splash = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class), launcher).setup();
        // The hand-over to MainActivity may be posted to the main looper, so the looper is drained
        // before the started intent is read.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so the later null check only sees
        // screens started after this point.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The intent the splash screen started is passed on, so MainActivity gets any extras the
        // splash screen set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(com.lordavia.rhythmicprogrammer.R.id.grid).isShown());

        Intent resume = new Intent(main, SplashActivity.class).setAction(SplashActivity.ACTION_RESUME);
        SplashActivity resumed = Robolectric.buildActivity(SplashActivity.class, resume).setup().get();
        ShadowLooper.idleMainLooper();
        // Null here means neither MainActivity's setup nor the resume launch started another
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(resumed.isFinishing());
    }
}
