/*
 * Loads a sound package off the UI thread. It extracts the package into its cache directory when
 * needed and posts code 7 with the dialog. It then switches the pad player to the new package,
 * with PackageLoadListener handling progress and completion. Extraction progress arrives through
 * UnzipProgressListener.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.SharedPreferences;
import android.os.Message;
import android.widget.ProgressBar;

import com.lordavia.common.MediaFileHelper;
import com.lordavia.common.widget.AdProgressTwoDialog;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.recorder.PadPlayer;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ZipUtils;

import java.io.File;

class PackageLoadThread extends Thread {
	final SoundPackage soundPackage;
	final SharedPreferences.Editor editor;
	final AdProgressTwoDialog dialog;
	private final ProgressBar progressBar;
	final MainActivity activity;

	PackageLoadThread(MainActivity activity, SoundPackage packetInfo, ProgressBar brightnessProgress, AdProgressTwoDialog progressTwoDialog, SharedPreferences.Editor editor) {
		super();
		this.activity = activity;
		this.soundPackage = packetInfo;
		this.progressBar = brightnessProgress;
		this.dialog = progressTwoDialog;
		this.editor = editor;
	}

	@Override
	public void run() {
		String destDir = null;
		try {
			destDir = CacheDirs.musicResDir(soundPackage.getMusic_url()).getAbsolutePath();
			File dirFile = new File(destDir);
			//目录中最多一个文件时重新解压
			if (dirFile.listFiles().length <= 1) {
				// Wipes the leftover entry and recreates the empty directory, so extraction starts
				// clean.
				MediaFileHelper.deleteRecursive(dirFile);
				dirFile.mkdir();
				progressBar.setMax(100);
				Logger.debug("开始解压：:" + destDir);
				ZipUtils.unzipFromSource(soundPackage.getMusic_url(), destDir, new UnzipProgressListener(PackageLoadThread.this));
			}
			Message message = Message.obtain();
			message.obj = dialog;
			message.what = 7;
			activity.handler.sendMessage(message);
			// Reset here so the pad loading phase starts its bar from zero.
			progressBar.setProgress(0);
			soundPackage.loadPacketInfo();
			// The previous package's sounds are released before init loads the new one.
			PadPlayer.getInstance().releaseAll();
			PadPlayer.getInstance().init(soundPackage, new PackageLoadListener(PackageLoadThread.this));
		} catch (Exception e) {
			// Clearing and recreating the directory leaves it empty, so the next attempt passes
			// the at-most-one-file check and extracts again. destDir stays null if musicResDir
			// itself threw.
			if (destDir != null) {
				File dirFile = new File(destDir);
				MediaFileHelper.deleteRecursive(dirFile);
				dirFile.mkdir();
			}
			dialog.dismiss();
			activity.handler.sendEmptyMessageDelayed(6, 0);
			Logger.error("LoadSoudPacket error.", e);
		}
		super.run();
	}
}
