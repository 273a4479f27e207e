/*
 * Cancel callback for the example progress dialog, holding the click listener;
 * ExampleClickListener also makes that dialog non-cancelable.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final ExampleClickListener listener;

	ProgressCancelListener(ExampleClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
