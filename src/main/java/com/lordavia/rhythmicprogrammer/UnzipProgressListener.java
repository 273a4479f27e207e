/*
 * Forwards extraction progress for a PackageLoadThread to the main activity handler as code 8,
 * with the dialog in obj and the progress value in arg1, matching the message shape the other
 * progress listeners use.
 */
package com.lordavia.rhythmicprogrammer;

import android.os.Message;

import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ResultCallback;

class UnzipProgressListener implements ResultCallback {

	private final PackageLoadThread thread;

	UnzipProgressListener(PackageLoadThread thread) {
		this.thread = thread;
	}

	@Override
	public void onProgress(int progress) {
		Message message = Message.obtain();
		message.obj = thread.dialog;
		message.arg1 = progress;
		message.what = 8;
		thread.activity.handler.sendMessage(message);
		Logger.debug("progress:" + progress);
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure(String errCode) {

	}
}
