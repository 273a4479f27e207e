/*
 * Handles a tap on a file row by showing a list dialog of the adapter's menuItems. The file is
 * looked up at click time from the holder's current adapter position, and it is handed to
 * OptionClickListener together with this listener.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

class FileOptionsListener implements View.OnClickListener {

    final FileListAdapter adapter;
    final FileListAdapter.FileViewHolder holder;

    FileOptionsListener(FileListAdapter adapter, FileListAdapter.FileViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is read at click time, so the file matches the row's current place
        // even after earlier removals or renames.
        File data = adapter.getItem(holder.getAdapterPosition());
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setItems(adapter.menuItems, new OptionClickListener(this, data));
        builder.show();
    }
}
