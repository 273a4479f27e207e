/*
 * Handles picking an example: stops any current playback, then either loads a bundled asset at
 * once or hands a remote link to a background download task along with a fresh progress dialog.
 * Repeat mode is forced off afterwards in both cases.
 */
package com.lordavia.rhythmicprogrammer;

import com.lordavia.common.MyApp;
import com.lordavia.common.widget.AdProgressTwoDialog;
import com.lordavia.rhythmicprogrammer.db.SoundPackageDao;
import com.lordavia.rhythmicprogrammer.dialog.RandomMusicDialog;
import com.lordavia.rhythmicprogrammer.model.MusicExample;

/**
 * 点击示例的事件
 */
class ExampleClickListener implements RandomMusicDialog.OnMusicSelectedListener {

	final MainActivity activity;

	ExampleClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMusicSelected(MusicExample e) {
		AdProgressTwoDialog progressTwoDialog = new AdProgressTwoDialog(activity.context);
		progressTwoDialog.setShowAd(false);
		progressTwoDialog.setCanceledOnTouchOutside(false);
		progressTwoDialog.setCancelable(false);
		progressTwoDialog.setOnCancelListener(new ProgressCancelListener(this));
		progressTwoDialog.setMessage(R.string.loading);
		progressTwoDialog.getProgressBar().setProgress(0);

		if(activity.playing){
			activity.stopPlayback();
			activity.resetBeatIndicators();
		}

		String uri = e.getFile_link();
		// Bundled examples skip the download; the prefix is stripped, so '.../demo/a.json' under
		// it becomes the asset name 'demo/a.json'.
		if (uri.startsWith("file:///android_asset/")) {
			String assetName = uri.replace("file:///android_asset/", "");
			SoundPackageDao.getInstance().saveMusicExample(e);
			String json = activity.readAssetText(assetName);
			activity.loadJsonPlayer(json);
		} else {
			MyApp.getExecutor().execute(new ExampleDownloadTask(this, e, progressTwoDialog));
		}
		// Set to false right before toggleRepeatMode(), so the toggle always starts from false
		// whatever the previous mode was.
		activity.repeatMode = false;
		activity.toggleRepeatMode();
	}
}
