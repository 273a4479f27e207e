/*
 * Shows a rename dialog for either a file path or an Audio entry, reusing the save-file layout
 * with the current base name pre-filled. The constructor that is used decides which target is
 * stored, and initViews reads that target. On save, an empty name is refused with a toast.
 * Otherwise the stored target and the typed name go to the listener and the dialog closes.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.beatlooper.cn.R;
import com.lordavia.common.entry.Audio;

/**
 * 重命名对话框类
 * 
 */

public class RenameDialog extends Dialog {

	private EditText nameEdit;
	private Button saveButton;
	private String path;
	private Audio audio;

	private RenameListener listener;

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String inputText = nameEdit.getText().toString();
			if (TextUtils.isEmpty(inputText)) {
				Toast.makeText(getContext(), R.string.file_not_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (listener != null) {
				// The Audio object takes priority when present; the new name is passed on exactly
				// as typed, with no extension added.
				if(audio != null){
					listener.onRename(audio, inputText);
				}else{
					listener.onRename(path, inputText);
				}
			}
			RenameDialog.this.dismiss();
		}
	};
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onCancel();
			RenameDialog.this.dismiss();
		}
	};

	public RenameDialog(Context context, String filePath) {
		super(context, R.style.default_dialog);
		path = filePath;
		initViews();
	}
	
	public RenameDialog(Context context, Audio audio) {
		super(context, R.style.default_dialog);
		this.audio = audio;
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.text_save);
		nameEdit = (EditText) findViewById(R.id.filename);
		nameEdit.requestFocus();
		String title = "";
		if(audio == null){
			// Takes the text between the last slash and the last dot: "/music/a/b.mp3" yields "b",
			// and a path with no dot keeps everything after the last slash.
			int dotPos = path.lastIndexOf(".");
			if(dotPos < 0) {
				dotPos = path.length();
			}
			title = path.substring(path.lastIndexOf("/") + 1, dotPos);
		}else{
			int dotPos = audio.getFileName().lastIndexOf(".");
			if(dotPos < 0) {
				dotPos = audio.getFileName().length();
			}
			// Only the part from the last dot on is removed from the Audio file name, so
			// "loop.wav" becomes "loop" and a name with no dot stays whole.
			title = audio.getFileName().substring(0, dotPos);
		}
		nameEdit.setText(title);
		saveButton = (Button) findViewById(R.id.save);
		// The shared layout's save button is relabelled with the rename string.
		saveButton.setText(R.string.rename);
		saveButton.setOnClickListener(saveClickListener);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelClickListener);
	}

	public void setListener(RenameListener listener) {
		this.listener = listener;
	}

	public interface RenameListener {
		/**
		 * filePath is either the String path or the Audio object, depending on which constructor
		 * built the dialog.
		 */
		void onRename(Object filePath, String newName);

		void onCancel();
	}


}
