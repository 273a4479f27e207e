/*
 * Handles a click on one audio row: it looks up that row's Audio through the adapter and opens an
 * options dialog whose choices go to an AudioItemOptionsCallback that keeps a link back to this
 * listener.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.view.View;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.entry.Audio;
import com.lordavia.common.widget.AudioOptionsDialog;

class AudioItemClickListener implements View.OnClickListener {

    final AudioListAdapter adapter;
    final AudioListAdapter.AudioViewHolder viewHolder;

    AudioItemClickListener(AudioListAdapter adapter, AudioListAdapter.AudioViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so the row's current place in the adapter is used.
        Audio audio = adapter.getItem(viewHolder.getAdapterPosition());
        new AudioOptionsDialog((BaseActivity)adapter.activity, 2, audio, new AudioItemOptionsCallback(this)).show();
    }



}
