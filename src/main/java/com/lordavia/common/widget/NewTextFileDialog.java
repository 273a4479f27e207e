/*
 * Shows a dialog that asks for a new text file name and reports the chosen name to a listener. The
 * name field starts as the app name plus a timestamp. On save, an empty name is refused, and so is
 * a name whose ".txt" form already exists in the player cache directory. Either case shows a toast
 * and keeps the dialog open. Otherwise onSave receives the name with ".txt" appended and the
 * dialog closes. Cancel calls onCancel and closes, so setListener has to run before a button is
 * pressed.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.beatlooper.cn.R;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Save自定义dialog样式
 * R.id.filename 文件名称
 * R.id.save 保存
 * R.id.cancel 取消按钮
 * 
 */
public class NewTextFileDialog extends Dialog {

	public static final int MODE_NEW = 0;
	public static final int MODE_EDIT = 1;

	private EditText nameEdit;
	private NewTextFileListener listener;
	private final Button saveButton;
	

	/**
	 * Callbacks for the two buttons; onSave receives the typed name with ".txt" already appended.
	 */
	public interface NewTextFileListener{
		public void onSave(String  name);
		public void onCancel();
	}
	
	/**
	 * 
	 * @param context  上下文
	 */
	public NewTextFileDialog(Context context, Resources resources) {
		super(context, R.style.default_dialog);
		setContentView(R.layout.text_save);
		// Locale.US keeps the timestamp digits in ASCII, so the default name has the form <app
		// name>_yyyy-MM-dd-HH-mm-ss using only hyphens as separators.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
		String name = MyApp.getContext().getString(R.string.app_name_common) + "_" + dateFormat.format(new Date());
		nameEdit = (EditText) findViewById(R.id.filename);		
		nameEdit.setText(name);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(saveClickListener);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelClickListener);
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String inputText = nameEdit.getText().toString();

			if (TextUtils.isEmpty(inputText)) {
				Toast.makeText(getContext(), R.string.file_not_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			String dir = CacheDirs.playerDir( getContext())+
                    File.separator;
            File file = new File(dir);
            String[] str = file.list();//读取存放files中的所有文件名称
            // Each existing entry is compared, case-sensitively, with the typed text plus ".txt",
            // so typing "song" is refused when song.txt is already present.
            for (String aStr : str) {
                if (aStr.equals(nameEdit.getText() + ".txt")) {
                    Toast.makeText(getContext(), R.string.file_name_err, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

			if (listener != null) {
				// The extension is added here, so the listener always gets a full file name rather
				// than the bare text.
				listener.onSave(inputText + ".txt");
			}
			NewTextFileDialog.this.dismiss();
		}
	};
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onCancel();
			NewTextFileDialog.this.dismiss();
		}
	};
	
	public void setListener(NewTextFileListener listener){
		this.listener = listener;
	}
}
