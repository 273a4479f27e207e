/*
 * Shows the no-example toast on the task's activity; ExampleDownloadTask posts it through
 * runOnUiThread after a failure.
 */
package com.lordavia.rhythmicprogrammer;

import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

class NoExampleToastTask implements Runnable {

	final ExampleDownloadTask task;

	NoExampleToastTask(ExampleDownloadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		ToastUtils.show(task.listener.activity,R.string.example_no);
	}
}
