/*
 * Static helpers for the soft keyboard. They can hide it for the focused view or for a list of
 * views, and can wire an EditText so that touching it forces the keyboard open and its editor
 * action moves focus to a following field. They can also stop fields from raising the keyboard on
 * focus. Each method fetches InputMethodManager from the passed context or activity per call and
 * holds no state. bindEditTextFocus also changes the next field and, below API 21, the whole
 * window's soft input mode, so its effect reaches past the one field passed in.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

public class KeyboardUtils {
    /**
     * Does nothing when no view in the activity has focus, since the window token comes from the
     * focused view; HIDE_NOT_ALWAYS leaves up a keyboard shown with SHOW_FORCED, as the touch
     * listener in bindEditTextFocus does.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A null list is a no-op; the manager is fetched once and each view's window token is passed
     * in turn, with the same HIDE_NOT_ALWAYS limit as hideKeyboard.
     */
    public static void hideKeyboards(Context context, List<View> views ) {
        if (views == null) {
            return;
        }
        InputMethodManager im = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
        for (View view : views) {
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public static void bindEditTextFocus(EditText editText, final Activity activity, final EditText nextEdit) {
        if (nextEdit != null) {
            //隐藏软键盘
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21 the setter is called directly, so nextEdit will not raise the
                // keyboard when it later gains focus.
                nextEdit.setShowSoftInputOnFocus(false);
            } else {
                // Below 21 the whole window is set to keep the keyboard hidden, then the same
                // setter is tried by reflection; a lookup or call failure is only printed, leaving
                // the window mode as the remaining effect.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                try {
                    Class<EditText> cls = EditText.class;
                    Method setShowSoftInputOnFocus;
                    setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                    setShowSoftInputOnFocus.setAccessible(true);
                    setShowSoftInputOnFocus.invoke(nextEdit, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Runs for every motion event of a touch, not only the press; returning true
                // consumes it, so the field's own touch handling such as cursor placement does not
                // run.
                v.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                return true;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (nextEdit != null) {
                    nextEdit.requestFocus();
                }
                // After focus moves on, the keyboard is hidden to match nextEdit's
                // no-keyboard-on-focus setting; returning false lets the default action handling
                // proceed as well.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    public static void disableSoftInput(EditText editText , final Activity activity) {
        // On API 10 and below, TYPE_NULL alone stops the keyboard; above that the window's soft
        // input mode is set and the field no longer shows the keyboard when focused.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // Same window-mode plus reflective setter pair that bindEditTextFocus uses below API
            // 21, applied here on every level above 10.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
