/*
 * Fills the shared option sheet with two rows, take photo and choose photo, hides the third row
 * and reports the chosen source to the listener.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordavia.rhythmicprogrammer.R;

/**
 * Asks where a new avatar comes from, the camera or the gallery, from the bottom of the screen,
 * dimming the screen behind.
 */
public class PhotoPopup extends OptionsPopup {

    public interface OnPhotoSelectedListener {
        void onCameraSelected();

        void onAlbumSelected();
    }

    public PhotoPopup(Activity activity, final OnPhotoSelectedListener listener) {
        super(activity);
        TextView camera = getContentView().findViewById(R.id.option1);
        camera.setText(R.string.take_photo);
        // The popup is dismissed before the listener runs, so the sheet is gone, and any dim set
        // by showWithDim is lifted, before the camera or gallery opens.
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
        // Only two rows are needed here; GONE also removes the third row's space from the sheet.
        getContentView().findViewById(R.id.option3).setVisibility(View.GONE);
    }
}
