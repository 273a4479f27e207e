/*
 * Shows a bottom-anchored, full-width exit sheet whose buttons depend on whether the user is
 * ad-free. Ad-free users get a rate button and a button that closes the dialog and finishes the
 * host activity. Other users get an exit/cancel pair with the rate prompt hidden, and an ad goes
 * into the ad container when the "exit_menu" strategy says to show one. The ad controller created
 * for that ad is then paused, resumed and destroyed along with the fragment.
 */
package com.lordavia.core.component.fragment;

import android.app.Activity;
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

import com.lordavia.ad.AdController;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.R;
import com.lordavia.core.utils.StoragePaths;

@Deprecated
public class BottomExitDialogFragment extends DialogFragment {

    protected ViewGroup adContainer;
    /**
     * Stays null for ad-free users and when the strategy is missing or hidden, so every lifecycle
     * callback must null-check it.
     */
    private AdController adController;


    /**
     * Needs adContainer already looked up, which onViewCreated does before calling this.
     */
    private void loadAd() {
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
        if(null!=adStrategy && adStrategy.isShow()){
            adContainer.setVisibility(View.VISIBLE);
            adController = AdControllerFactory.create(adStrategy);
            AdController controller = adController;
            controller.attachTo(adContainer);
        }else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Once the fragment is detached from its activity a late click does nothing here, so the
        // click handlers below never dismiss a fragment that has left its host.
        if (isDetached()) return;
        super.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, so it is done
        // here at creation rather than in onStart.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            //Remove Title Dialog
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null!=adController){
            adController.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null!=adController){
            adController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null!=adController){
            adController.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (null != dialog) {
            final Window window = dialog.getWindow();
            if (null != window) {
                // Done in onStart, once the dialog window exists: the sheet hugs the bottom edge
                // and spans the full width, and its height follows the content.
                window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        Button btnSure = view.findViewById(R.id.btn_sure);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);
        // In the ad-free branch the sure button rates the app and the cancel button exits, which
        // is the reverse of the other branch, where the sure button exits.
        if (StoragePaths.isAdFree(getActivity())) {
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoragePaths.rateApp(getActivity());
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    Activity host = getActivity();
                    if (host != null) {
                        host.finish();
                    }
                }
            });
        } else {
            // The layout's labels are replaced so that the buttons read as exit and cancel.
            btnSure.setText(R.string.sure_exit_app);
            btnCancel.setText(android.R.string.cancel);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    Activity host = BottomExitDialogFragment.this.getActivity();
                    if (host != null) {
                        host.finish();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The rate prompt only makes sense in the ad-free branch, so it is hidden before the
            // ad is requested.
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
            loadAd();
        }
    }

    public static DialogFragment newInstance() {
        final DialogFragment fragment = new BottomExitDialogFragment();
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the returned view itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_exit, container, false);
    }
}
