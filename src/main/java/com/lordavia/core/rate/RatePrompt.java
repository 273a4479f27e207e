/*
 * Keeps the rating state in a private "rate" SharedPreferences file and decides from it whether to
 * prompt. openRating marks the app as rated, calls AppConfig.openMarket with the package name, and
 * notifies the context if it implements RateCallback. maybeShowCommentDialog shows an AlertDialog
 * only when none of its own is already open and rating is still needed. That open state is tracked
 * by a static flag that the dialog's dismiss listener clears. The class also keeps a capped
 * start-up counter and a helper that shows the bottom exit sheet.
 */
package com.lordavia.core.rate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lordavia.core.R;
import com.lordavia.core.config.AppConfig;
import com.lordavia.core.component.exit.BottomExitDialogFragment;

import java.lang.ref.WeakReference;

/**
 * 引导评论
 */
public class RatePrompt {
    private static final String PREF_NAME = "rate";
    // 是否已经评论过
    private static final String KEY_COMMENTED = "is_commented";
    private static final String KEY_START_UP_TIMES = "start_up_times";
    private static final int PROMPT_INTERVAL = 4;

    private static final int MAX_STARTUP_PROMPTS = 3;

    /**
     * Static, so it is shared by every caller in the process. It is set after show and cleared on
     * dismiss, so a second call while the dialog is up does nothing.
     */
    private static boolean isDialogShowing = false;

    public static void openRating(Context context) {
        // Written with apply: the in-memory preferences change at once, so isCommented in this
        // process sees true right away, while the disk write happens in the background.
        setCommented(context, true);
        AppConfig.getInstance().openMarket(context, context.getPackageName());

        // Only a context that implements RateCallback is told. A plain Context, or an activity
        // that does not implement it, gets no callback.
        if (context instanceof RateCallback) {
            ((RateCallback) context).onRated();
        }
    }

    public interface RateCallback {
        void onRated();
    }

    private static boolean needsComment(Context context) {
        return !isCommented(context);
    }

    public static boolean isCommented(Context context) {
        // With both switches off there is nothing to prompt for, so this reports rated without
        // reading the preferences. If either switch is on, the stored flag decides, and it
        // defaults to false.
        if (!AppConfig.getInstance().isRateEnabled() && !AppConfig.getInstance().isCommentEnabled()) {
            return true;
        }
        return getPrefs(context).getBoolean(KEY_COMMENTED, false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void setCommented(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_COMMENTED, value).apply();
    }

    @Deprecated
    public static void incrementStartUpTimes(Context context) {
        // Counts only up to MAX_STARTUP_PROMPTS. With the limit of 3, a stored 2 becomes 3, and a
        // stored 3 is left unchanged.
        int times = getStartUpTimes(context);
        if (times < MAX_STARTUP_PROMPTS) {
            setStartUpTimes(context, times + 1);
        }
    }

    public static int getStartUpTimes(Context context) {
        return getPrefs(context).getInt(KEY_START_UP_TIMES, 0);
    }

    private static void setStartUpTimes(Context context, int value) {
        getPrefs(context).edit().putInt(KEY_START_UP_TIMES, value).apply();
    }

    public static void maybeShowCommentDialog(WeakReference<Activity> context) {
        // The activity may already have been collected; in that case nothing is shown.
        Activity activity = context.get();
        if (activity == null) {
            return;
        }
        if ((!isDialogShowing && needsComment(activity))) {
            showCommentDialog(context);
        }
    }

    public static void showBottomExitDialog(AppCompatActivity context) {
        FragmentManager fm = context.getSupportFragmentManager();
        DialogFragment f = BottomExitDialogFragment.newInstance();
        // Each call creates and adds a new sheet instance under this tag.
        f.show(fm, "BottomExitDialogFragment");
    }

    private static void showCommentDialog(WeakReference<Activity> context) {
        if (context.get() == null)
            return;

        final View dialoglayout = LayoutInflater.from(context.get()).inflate(
                R.layout.layout_comment_dialog, null);
        // A finishing activity cannot host a new dialog window, so the prompt is skipped then.
        if (context.get().isFinishing()) {
            return;
        }

        new AlertDialog.Builder(context.get())
                .setView(dialoglayout)
                .setPositiveButton(R.string.goto_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The positive button marks the app as rated and opens rating. The
                                // negative button only closes the dialog, so the prompt can appear
                                // again on a later call.
                                openRating(context.get());

                            }
                        })
                .setNegativeButton(R.string.no_thanks,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        }).show();

        // Set after show returns. The dismiss listener resets it whichever button closed the
        // dialog.
        isDialogShowing = true;
    }
}
