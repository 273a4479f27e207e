/*
 * Shows a full-width exit sheet anchored to the bottom of the screen, with two buttons whose roles
 * depend on RatePrompt.isCommented. While rating is still wanted, the first button opens rating
 * and the second closes the sheet and finishes the host activity. Once rated, the buttons are
 * relabelled to confirm exit and cancel, the rating section is hidden, and an ad for the
 * "exit_menu" strategy is loaded into the ad container. The ad object created by loadAd is kept in
 * a field so the pause, resume and destroy callbacks can forward to it, and each of them skips it
 * while it is null.
 */
package com.lordavia.core.component.exit;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.R;
import com.lordavia.core.rate.RatePrompt;

public class BottomExitDialogFragment extends DialogFragment {
    /**
     * Bound in onViewCreated before loadAd can run, so loadAd can rely on it being set.
     */
    protected ViewGroup adContainer;
    /**
     * Stays null unless loadAd found a strategy that allows showing, so it is also null in the
     * branch where rating is still wanted.
     */
    private AdBanner adDisplay;

    public static DialogFragment newInstance() {
        BottomExitDialogFragment f = new BottomExitDialogFragment();
        return f;
    }

    /**
     * A missing strategy, or one whose isShow is false, hides the container so no empty space is
     * left. Otherwise the container is made visible before the ad is created and shown into it.
     */
    private void loadAd() {
        final AdStrategy strategy = AdManager.getInstance().getStrategy("exit_menu");
        if (strategy == null || !strategy.isShow()) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        adContainer.setVisibility(View.VISIBLE);
        adDisplay = AdFactory.create(strategy);
        adDisplay.show(adContainer);
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window.requestFeature only takes effect before any content is added to the window, so
        // the title bar is removed here on the newly created dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's context instead of the supplied inflater. attachToRoot is
        // false because the returned view is attached by the fragment itself.
        LayoutInflater inf = LayoutInflater.from(getActivity());
        return inf.inflate(R.layout.dialog_bottom_exit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adDisplay != null) {
            adDisplay.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adDisplay != null) {
            adDisplay.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adDisplay != null) {
            adDisplay.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //Get Dialog Fragment, set gravity for bottom and full width
        Dialog d = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and the window may be null
        // too, so both are checked before sizing.
        if (d != null) {
            Window window = d.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                // The width matches the parent and the height follows the content, so with bottom
                // gravity the sheet spans the bottom edge.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        Button btnRate = view.findViewById(R.id.btn_sure);
        Button btnExit = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);
        // isCommented is also true when both the rate and comment switches in AppConfig are off,
        // so that case takes the exit-plus-ad branch as well.
        if (!RatePrompt.isCommented(getActivity())) {
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatePrompt.openRating(getActivity());
                    BottomExitDialogFragment.this.dismiss();
                }
            });

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomExitDialogFragment.this.dismiss();
                    // Dismisses the sheet first, then finishes the host activity.
                    getActivity().finish();
                }
            });
        } else {
            // 已经评论了之后
            btnRate.setText(R.string.sure_exit_app);
            btnExit.setText(android.R.string.cancel);

            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomExitDialogFragment.this.dismiss();
                    getActivity().finish();
                }
            });

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomExitDialogFragment.this.dismiss();
                }
            });

            // The rating section is hidden and the ad is loaded only in this branch.
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
            loadAd();
        }
    }
}
