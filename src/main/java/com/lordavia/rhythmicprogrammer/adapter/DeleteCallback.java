/*
 * Receives the outcome of deleting one row's audio file, reaching the adapter and view holder
 * through the options callback's chain. On success it shows a toast with the audio's artist,
 * removes the row and asks the audio list activity to refresh; on failure it only shows a toast.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.net.Uri;
import android.widget.Toast;

import com.lordavia.common.entry.Audio;
import com.lordavia.rhythmicprogrammer.AudioListActivity;
import com.lordavia.rhythmicprogrammer.R;

class DeleteCallback implements AudioListActivity.OnDeleteListener {
    final Audio audio;
    final AudioItemOptionsCallback optionsCallback;

    DeleteCallback(AudioItemOptionsCallback callback, Audio audio) {
        optionsCallback = callback;
        this.audio = audio;
    }

    @Override
    public void onDeleteSucceeded(Uri uri) {
        Toast.makeText(optionsCallback.clickListener.adapter.activity, optionsCallback.clickListener.adapter.activity.getResources().getString(R.string.delete_succeed, audio.getArtist()), Toast.LENGTH_SHORT).show();
        // The position is read when the result arrives, so the row's current place is used; if it
        // is NO_POSITION, removeItem does nothing.
        optionsCallback.clickListener.adapter.removeItem(optionsCallback.clickListener.viewHolder.getAdapterPosition());
        optionsCallback.clickListener.adapter.audioListActivity.refreshList();
    }

    @Override
    public void onDeleteFailed(Uri uri) {
        Toast.makeText(optionsCallback.clickListener.adapter.activity, optionsCallback.clickListener.adapter.activity.getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();

    }
}
