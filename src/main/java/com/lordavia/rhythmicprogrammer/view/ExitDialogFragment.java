/*
 * Shows a bottom sheet when the user leaves the app, its content set by whether RatePrompt reports
 * the user has already rated. If not, the confirm button opens rating and cancel closes the
 * activity. If so, the buttons become exit and cancel, the rating section is hidden, and a banner
 * ad may load for users without a valid VIP status. A banner, once created, follows the fragment's
 * pause, resume and destroy callbacks.
 */
package com.lordavia.rhythmicprogrammer.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.rate.RatePrompt;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;

public class ExitDialogFragment extends DialogFragment {
    /**
     * Stays null unless loadAd creates a banner, which only happens in the already-rated branch,
     * so the lifecycle overrides check it before use.
     */
    private AdBanner adHelper;
    protected ViewGroup adContainer;

    public static DialogFragment newInstance() {
        return new ExitDialogFragment();
    }

    private void loadAd() {
        // The placement is looked up by the key "exit_menu"; with no strategy, or one that says
        // not to show, the container is set to GONE so it takes no layout space.
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
        if (adStrategy != null && adStrategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            adHelper = AdFactory.create(adStrategy);
            adHelper.show(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature is requested here, before the fragment's view becomes the dialog
        // content, because Window features must be requested before content is set.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bottom_exit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so it is placed here: at the bottom, centered, full width
        // and as tall as its content.
        final Dialog dialog = getDialog();

        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        Button sure = view.findViewById(R.id.btn_sure);
        Button cancel = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);
        // The two branches swap what the buttons mean: before rating, cancel exits the activity;
        // after rating, the confirm button exits and cancel only closes the sheet.
        boolean isCommented = RatePrompt.isCommented(getActivity());
        if (!isCommented) {
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatePrompt.openRating(getActivity());
                    ExitDialogFragment.this.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitDialogFragment.this.dismiss();
                    ExitDialogFragment.this.getActivity().finish();
                }
            });
        } else {
            sure.setText(R.string.sure_exit_app);
            cancel.setText(android.R.string.cancel);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitDialogFragment.this.dismiss();
                    ExitDialogFragment.this.getActivity().finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitDialogFragment.this.dismiss();
                }
            });
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

            // Users with a valid VIP status see no ad; loadAd relies on adContainer, which is
            // found above.
            if (IntegralUtils.getVipStatus() != IntegralUtils.VipStatus.VIP_VALID) {//广告
                loadAd();
            }
        }
    }

    @Override
    public int getTheme() {
        // 重写getTheme()函数，使Fragment中也设置自己特有的主题：
        return R.style.ActionSheetDialogStyle;
    }
}
