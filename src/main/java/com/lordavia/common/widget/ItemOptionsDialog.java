/*
 * A dialog of four buttons, each of which dismisses it before calling into the listener, so the
 * listener must not be null. Play opens a RingtonePlayerDialog in saved mode for the item's uri
 * and title, and a delete from that player is forwarded as this dialog's own onDelete for the same
 * item.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.net.Uri;

import com.lordavia.beatlooper.cn.R;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.entry.Audio;

/**
 * The options of a saved recording: play it, rename it, delete it.
 */
public class ItemOptionsDialog extends Dialog {

    public interface ItemOptionsListener {
        void onRename(Audio item);

        void onDelete(Audio item);

        void onCancel();
    }

    public ItemOptionsDialog(final BaseActivity activity, int type, final Audio item, final ItemOptionsListener listener) {
        super(activity, R.style.default_dialog);
        setContentView(R.layout.dialog_item_options);
        findViewById(R.id.option_play).setOnClickListener(v -> {
            // This dialog closes before the player opens, so only the player stays on screen.
            dismiss();
            new RingtonePlayerDialog(activity, RingtonePlayerDialog.MODE_SAVED, item.getUri(), item.getTitle(),
                    new RingtonePlayerDialog.PlayerListener() {
                        // Closing the player and setting a ringtone need nothing from this
                        // dialog's listener.
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onDelete(Uri uri, String title) {
                            // The player's uri and title are ignored; the item given to this
                            // dialog is what the listener deletes.
                            listener.onDelete(item);
                        }

                        @Override
                        public void onRingtoneSet() {
                        }
                    }).show();
        });
        findViewById(R.id.option_rename).setOnClickListener(v -> {
            dismiss();
            listener.onRename(item);
        });
        findViewById(R.id.option_delete).setOnClickListener(v -> {
            dismiss();
            listener.onDelete(item);
        });
        findViewById(R.id.option_cancel).setOnClickListener(v -> {
            dismiss();
            // Cancel reports to the listener, unlike a back press, which dismisses the dialog
            // without calling it.
            listener.onCancel();
        });
    }
}
