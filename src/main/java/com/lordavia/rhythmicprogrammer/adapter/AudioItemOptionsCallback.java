/*
 * Acts on the choice made in an audio row's options dialog. Rename opens a RenameDialog that
 * cannot be dismissed by back or outside touch. Delete registers a DeleteCallback on the list
 * activity and then asks it to delete the file by URI.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import com.lordavia.common.entry.Audio;
import com.lordavia.common.widget.AudioOptionsDialog;
import com.lordavia.common.widget.RenameDialog;

class AudioItemOptionsCallback implements AudioOptionsDialog.OnOptionClickListener {

    final AudioItemClickListener clickListener;

    AudioItemOptionsCallback(AudioItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRename(Audio data) {
        RenameDialog renameDialog = new RenameDialog(clickListener.adapter.getContext(), data);
        renameDialog.setCancelable(false);
        renameDialog.setCanceledOnTouchOutside(false);
        renameDialog.setOnRenameListener(new RenameCallback(this));
        renameDialog.show();
    }

    @Override
    public void onDelete(Audio data) {
        // The listener is set first, so the outcome of deleteAudio is reported to a callback that
        // holds this row's Audio.
        clickListener.adapter.listActivity.setOnDeleteListener(new DeleteCallback(this, data));
        clickListener.adapter.listActivity.deleteAudio(data.getUri());

    }

}
