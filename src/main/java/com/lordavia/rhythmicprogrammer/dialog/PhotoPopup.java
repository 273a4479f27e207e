package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.rhythmicprogrammer.R;

/**
 * Asks where a new avatar comes from, the camera or the gallery, from the bottom of the screen,
 * dimming the screen behind.
 */
public class PhotoPopup extends PopupWindow {

    public interface OnPhotoSelectedListener {
        void onCameraSelected();

        void onAlbumSelected();
    }

    private final Activity activity;

    public PhotoPopup(Activity activity, final OnPhotoSelectedListener listener) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_options, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        TextView camera = getContentView().findViewById(R.id.option1);
        camera.setText(R.string.take_photo);
        camera.setOnClickListener(v -> {
            dismiss();
            listener.onCameraSelected();
        });
        TextView album = getContentView().findViewById(R.id.option2);
        album.setText(R.string.choose_photo);
        album.setOnClickListener(v -> {
            dismiss();
            listener.onAlbumSelected();
        });
        getContentView().findViewById(R.id.option3).setVisibility(View.GONE);
        getContentView().findViewById(R.id.option_cancel).setOnClickListener(v -> dismiss());
    }

    public void showWithDim() {
        setDim(0.5f);
        setOnDismissListener(() -> setDim(1f));
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void setDim(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
