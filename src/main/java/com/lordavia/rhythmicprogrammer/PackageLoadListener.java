/*
 * Finishes a sound package load on the main activity. On completion it saves the package id under
 * 'type', mirrors it into packageType, closes the dialog and refreshes the title. Progress is
 * posted as handler code 8.
 */
package com.lordavia.rhythmicprogrammer;

import android.os.Message;

import com.lordavia.rhythmicprogrammer.recorder.PadPlayer;

class PackageLoadListener implements PadPlayer.PadPlayerListener {
	private final PackageLoadThread thread;

	PackageLoadListener(PackageLoadThread thread) {
		this.thread = thread;
	}

	@Override
	public void onComplete() {
		thread.editor.putInt("type", thread.soundPackage.getId());
		thread.activity.packageType = thread.soundPackage.getId();
		thread.editor.commit();
		thread.dialog.dismiss();
		thread.activity.updateTitleArea();
	}

	@Override
	public void onProgress(int progress) {
		Message message = Message.obtain();
		message.obj = thread.dialog;
		message.arg1 = progress;
		message.what = 8;
		thread.activity.handler.sendMessage(message);
	}
}
