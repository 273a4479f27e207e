/*
 * Completes a rename started from the file options dialog. It builds the new path in the same
 * directory with a .txt extension, and renames the row's current file only when nothing already
 * exists at that path. On success it swaps the new File into the adapter's data and refreshes that
 * row; either way, a toast reports the outcome.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.widget.Toast;

import com.lordavia.common.widget.RenameDialog;
import com.lordavia.rhythmicprogrammer.R;

import java.io.File;

class RenameCallback implements RenameDialog.RenameListener {
    final OptionClickListener optionListener;

    RenameCallback(OptionClickListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void onRename(Object filePath, String newName) {
        // Paths that are not Strings are ignored and no toast is shown.
        if (filePath instanceof String) {
            String source = (String) filePath;
            // Keeps everything up to and including the last "/", then appends newName and ".txt".
            // For example, "/sdcard/beats/a.txt" with "b" becomes "/sdcard/beats/b.txt". A path
            // with no "/" becomes just "b.txt".
            source = source.substring(0, source.lastIndexOf("/") + 1) + newName + ".txt";
            try {
                File target = new File(source);
                // An existing file is never overwritten. In that case, or when the rename fails,
                // the failure toast is shown instead.
                if (!target.exists() && optionListener.listener.adapter.getItem(optionListener.listener.holder.getAdapterPosition()).renameTo(target)) {
                    // The data list entry is replaced because File objects are fixed to their
                    // path. Without this, the row would keep the old, now missing, path.
                    optionListener.listener.adapter.getData().set(optionListener.listener.holder.getAdapterPosition(), target);
                    optionListener.listener.adapter.notifyItemChanged(optionListener.listener.holder.getAdapterPosition(), "null");
                    Toast.makeText(optionListener.listener.adapter.getContext(), R.string.rename_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(optionListener.listener.adapter.getContext(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCancel() {
    }
}
