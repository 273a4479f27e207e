/*
 * Robolectric test that boots the app through its launcher intent, follows each activity the
 * previous one starts, then clicks every visible labelled view on the last one. Each screen or
 * dialog reached is rendered to a numbered PNG under target/screens with its visible texts
 * printed. The test server and media store provider start first, and the shadow application's
 * queue of started activities decides which screen comes next.
 */
package com.lordavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does (MyApp from the manifest, then the MAIN/LAUNCHER activity and
 * the activities it starts), then opens each entry of the main screen, with the server stand-in
 * running in this process. Every screen reached is
 * written to target/screens as a PNG and its visible texts are printed.
 * Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launch {
    private final File dir = new File("target/screens");
    /**
     * Shared counter giving every capture its order prefix across the run.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        dir.mkdirs();
        TestServer.start();
        TestMediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // The user grants the permissions the screens ask for.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Found as the system finds it: the MAIN/LAUNCHER intent resolved within the app's
        // package, taking the first match.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity main = null;
        // Each built activity may start another, which getNextStartedActivity returns; the loop
        // ends when nothing new is started, leaving main as the last screen.
        while (intent != null) {
            main = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // On the main screen the sample loading is completed and the test idles until the pad
            // player is ready, so the capture shows loaded pads.
            if (main instanceof com.lordavia.rhythmicprogrammer.MainActivity) {
                // The device's audio system reports the pack's samples loaded.
                com.lordavia.rhythmicprogrammer.PadsTest.finishLoading("");
                TestServer.idleUntil(() -> com.lordavia.rhythmicprogrammer.recorder.PadPlayer.getInstance().isReady());
            }
            ShadowLooper.idleMainLooper();
            capture(main.getWindow().getDecorView(), main.getClass().getSimpleName());
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Entries are gathered once, before any click, from the last activity's views.
        for (View entry : clickables(main.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            entry.performClick();
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the intent from the queue, so each click sees only
            // what it started itself.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents naming a component are built and captured; anything else falls through
            // to the dialog check.
            if (next != null && next.getComponent() != null) {
                start(next);
            } else {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A showing dialog is captured and dismissed so it cannot cover the next click;
                // one already dismissed fails isShowing and is skipped.
                if (dialog != null && dialog.isShowing()) {
                    capture(dialog.getWindow().getDecorView(), "dialog-" + nameOf(entry));
                    dialog.dismiss();
                }
            }
        }
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        capture(activity.getWindow().getDecorView(), type.getSimpleName());
        return activity;
    }

    /**
     * Depth-first, parent before children: collects shown TextViews with an id, non-empty text and
     * a click listener, and never descends into hidden groups.
     */
    private java.util.List<View> clickables(View view, java.util.List<View> found) {
        if (view instanceof TextView && view.getId() != View.NO_ID && ((TextView) view).getText().length() > 0
                && view.hasOnClickListeners() && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup && view.isShown()) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clickables(group.getChildAt(i), found);
            }
        }
        return found;
    }

    private String nameOf(View view) {
        // Names dialog captures after the clicked view's resource entry name, or view when it has
        // no id.
        return view.getId() == View.NO_ID ? "view" : view.getResources().getResourceEntryName(view.getId());
    }

    private void capture(View root, String name) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // A root not yet laid out, such as a fresh dialog window, is measured at most screen size
        // and laid out at that size.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Each side is at least 1 pixel, as createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The third capture of MainActivity becomes 03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + file + "\n" + texts);
    }

    private void collectTexts(View view, StringBuilder texts) {
        // Views not shown, or with no on-screen area, are skipped along with their subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
