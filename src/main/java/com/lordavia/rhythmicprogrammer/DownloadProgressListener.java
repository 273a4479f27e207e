/*
 * Relays download progress and completion for one example to the main activity's handler, so the
 * UI updates through messages rather than from the download thread. Progress goes out as code 8
 * with the dialog and the progress value; success records the example first, then sends code 9
 * with the file path.
 */
package com.lordavia.rhythmicprogrammer;

import android.os.Message;

import com.lordavia.rhythmicprogrammer.db.SoundPackageDao;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ResultCallback;

class DownloadProgressListener implements ResultCallback {

	private final ExampleDownloadTask task;
	/**
	 * Full path of the downloaded file, not just its directory.
	 */
	private final String savePath;

	DownloadProgressListener(ExampleDownloadTask task, String savePath) {
		this.task = task;
		this.savePath = savePath;
	}

	@Override
	public void onProgress(int progress) {
		Message message = Message.obtain();
		message.obj = task.dialog;
		message.arg1 = progress;
		message.what = 8;
		task.listener.activity.handler.sendMessage(message);
		Logger.debug("progress:" + progress);
	}

	@Override
	public void onSuccess() {
		SoundPackageDao.getInstance().saveMusicExample(task.example);
		Message message = Message.obtain();
		message.obj = savePath;
		message.what = 9;
		task.listener.activity.handler.sendMessage(message);
		task.dialog.dismiss();
	}

	@Override
	public void onFailure(String errCode) {

	}
}
