/*
 * Runs on the app executor to fetch one example file into its cache directory. If the file is
 * already cached, it posts code 9 with the path straight away. Otherwise it posts code 10 with the
 * dialog and downloads, leaving progress and success to DownloadProgressListener. Any exception
 * removes the partial file, closes the dialog and shows a toast on the UI thread.
 */
package com.lordavia.rhythmicprogrammer;

import android.os.Message;

import com.lordavia.common.MediaFileHelper;
import com.lordavia.common.widget.AdProgressTwoDialog;
import com.lordavia.rhythmicprogrammer.model.MusicExample;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ZipUtils;

import java.io.File;

class ExampleDownloadTask implements Runnable {

	final AdProgressTwoDialog dialog;
	final MusicExample example;
	final ExampleClickListener listener;

	ExampleDownloadTask(ExampleClickListener listener, MusicExample example, AdProgressTwoDialog dialog) {
		this.listener = listener;
		this.example = example;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		String fileName = null, savePath = null;
		try {
			String exampleDir = CacheDirs.exampleResDir(example.getFile_link()).getAbsolutePath();
			savePath = exampleDir;
			// Keeps the leading separator, so link 'a/b/song.json' gives '/song.json' and plain
			// concatenation with the directory yields a full path. A link with no separator makes
			// substring(-1) throw into the catch.
			fileName = example.getFile_link().substring(example.getFile_link().lastIndexOf(File.separator));
			String saveFileName = savePath + fileName;

			File saveFile = new File(saveFileName);
			if (!saveFile.exists()) {
				Message message = Message.obtain();
				message.obj = dialog;
				message.what = 10;
				listener.activity.handler.sendMessage(message);
				Logger.debug("开始下载：:" + saveFile.toString());
				ZipUtils.downloadFile(example.getFile_link(), savePath, fileName, new DownloadProgressListener(this, saveFileName));
			} else {
				Message message = Message.obtain();
				message.obj = saveFileName;
				message.what = 9;
				listener.activity.handler.sendMessage(message);
			}
		} catch (Exception e) {
			File dirFile = new File(savePath + fileName);
			MediaFileHelper.deleteRecursive(dirFile);
			dialog.dismiss();
			listener.activity.runOnUiThread(new NoExampleToastTask(this));
			e.printStackTrace();
		}
	}
}
