/*
 * Carries out the option picked in a file row's dialog: play, rename or delete. Playing reads the
 * whole file as text and sends it back to the calling activity as a result before finishing.
 * Renaming opens a RenameDialog whose outcome is handled by RenameCallback. Deleting removes the
 * file, then its row, then tells the list activity to refresh.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lordavia.common.widget.RenameDialog;
import com.lordavia.rhythmicprogrammer.MainActivity;
import com.lordavia.rhythmicprogrammer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class OptionClickListener implements DialogInterface.OnClickListener {

    final FileOptionsListener listener;
    /**
     * The file captured when the dialog opened. Play and delete use this, while rename looks the
     * file up again from the holder.
     */
    final File target;

    OptionClickListener(FileOptionsListener listener, File target) {
        this.listener = listener;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file;
        switch (which) {
            case 0:
                // The file is read in 1024-byte chunks, and each chunk is appended as a String in
                // the platform's default charset. If reading throws, the stack trace is printed
                // and whatever was read so far is still sent.
                StringBuffer stringBuffer = new StringBuffer();
                try {
                    FileInputStream fis = new FileInputStream(target.getPath());
                    byte[] content = new byte[1024];
                    int read;
                    while ((read = fis.read(content)) > 0) {
                        stringBuffer.append(new String(content, 0, read));
                    }
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String content = stringBuffer.toString();
                Intent intent = new Intent(listener.adapter.activity, MainActivity.class);

                intent.putExtra("player", content);
                // The chord flag is forwarded only when the launching intent set it to true. With
                // false, the extra is left out of the result entirely.
                boolean chord = listener.adapter.activity.getIntent().getBooleanExtra("chord", false);
                if (chord) {
                    intent.putExtra("chord", chord);
                }
                // Result code 4 with the text under "player" is what the caller receives, and this
                // list activity then closes.
                listener.adapter.activity.setResult(4, intent);
                listener.adapter.activity.finish();
                break;
            case 1:
                RenameDialog renameDialog = new RenameDialog(listener.adapter.getContext(), listener.adapter.getItem(listener.holder.getAdapterPosition()).getPath());
                // The dialog cannot be dismissed by back or outside touch, so it ends only through
                // its own actions.
                renameDialog.setCancelable(false);
                renameDialog.setCanceledOnTouchOutside(false);
                renameDialog.setListener(new RenameCallback(this));
                renameDialog.show();
                break;
            case 2:
                file = new File(target.getPath());
                boolean b = file.delete();
                // On success the row is removed at the holder's current position and the list
                // activity is told to refresh. If the delete fails, nothing is shown and the list
                // is left as it was.
                if (b) {
                    Toast.makeText(listener.adapter.activity, listener.adapter.activity.getResources().getString(R.string.delete_succeed, file.getName()), Toast.LENGTH_SHORT).show();
                    listener.adapter.removeItem(listener.holder.getAdapterPosition());
                    listener.adapter.listActivity.refreshAfterSingleDelete();
                }
                break;
            default:
                break;
        }
    }


}
