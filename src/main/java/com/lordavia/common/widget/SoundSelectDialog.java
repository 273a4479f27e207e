/*
 * Shows a grid of sound packages fetched asynchronously from UserAccount, so the grid stays empty
 * until a list arrives and populateGrid builds the adapter. The title shows the tone name at the
 * given index, or is hidden while keeping its space when no pattern map is passed. Picking a
 * package forwards it to the listener from setSelectListener and closes the dialog. The adapter's
 * more action closes the dialog and opens MusicPackageActivity with request code 5. Its unlock
 * action closes the dialog and starts the login flow.
 */
package com.lordavia.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observer;

import com.lordavia.beatlooper.cn.R;
import com.lordavia.rhythmicprogrammer.MusicPackageActivity;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.adapter.SoundPackageListAdapter;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.util.List;
import java.util.Map;

/**
 * MewSelectVoidDialog 对话框类
 */

public class SoundSelectDialog extends Dialog{

	private Activity activity;

	private GridView gridView;
	private DisplayMetrics metrics;
	private int columns = 4;
	private int startIndex = 0;
	private TextView title;

	/**
	 * Indexed by the constructor's tone argument, so tone has to lie in 0–11 whenever a pattern
	 * map is passed.
	 */
	private String[] toneNames = new String[]{"Tom 1", "Tom 2", "Tom 3", "Hi-Hat", "Snare", "Kick", "Ride", "Crash", "Open", "Cabas", "Cowbell", "Clap"};

	private SoundPackageListAdapter adapter;
	private SoundPackageListAdapter.PackageClickListener selectListener;
	private List<SoundPackage> packages;


	public SoundSelectDialog(Activity activity,int viewDuration, int tone, Map<Integer, Integer> tonePatternHash) {
		super(activity, R.style.default_dialog);
		setContentView(R.layout.dialog_new_selectvoice);
		this.activity = activity;
		gridView = findViewById(R.id.xmly_gridview);
		title = findViewById(R.id.selectTitle);
		if (tonePatternHash == null) {
			title.setVisibility(View.INVISIBLE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(toneNames[tone]);
		}

		loadSoundPackages();
	}

	private void populateGrid(){
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		adapter = new SoundPackageListAdapter(activity, packages, packageSelectListener, new SoundPackageListAdapter.PackageActionListener() {
			@Override
			public void onMoreClick() {
				SoundSelectDialog.this.dismiss(); // 隐藏对话框
				Intent goMusicPackage = new Intent(activity, MusicPackageActivity.class);
				activity.startActivityForResult(goMusicPackage, 5);
			}

			@Override
			public void onUnlockRequired() {
				SoundSelectDialog.this.dismiss(); // 隐藏对话框
				UserAccount.getInstance().startLogin(activity);
			}

		});

		// Half the package count, rounded up: 7 packages give 7 / 2 + 1 = 4 and 8 give 4. Used as
		// the column count, this lays the items out in two rows.
		int size = adapter.getCount();
		int mrow;
		if (size % 2 == 0) {
			mrow = size / 2;
		} else {
			mrow = size / 2 + 1;
		}

		gridView.setAdapter(adapter);
		// The grid is fixed at 390 sp wide with 97 sp columns that do not stretch, so four columns
		// (388 sp) fit across.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spToPx(390, activity), LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(lp);
		int itemWidth = spToPx(97, activity); // item宽度
		gridView.setColumnWidth(itemWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// Three or fewer packages sit in one row, with one column each.
		if(size <= 3) {
			gridView.setNumColumns(size);
		} else {
			gridView.setNumColumns(mrow);
		}
	}

	private void loadSoundPackages() {
		// Requests packages with arguments 1, 8 and false. Each emitted list replaces the stored
		// one and rebuilds the grid, while an error is only logged and leaves the grid as it was.
		UserAccount.getInstance().loadSoundPackages(1, 8, false)
				.subscribe(new Observer<List<SoundPackage>>() {
					@Override
					public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
						Logger.debug("MewSelectVoidDialog onSubscribe onSubscribe.");
					}

					@Override
					public void onNext(List<SoundPackage> objects) {
						packages = objects;
						populateGrid();
					}

					@Override
					public void onError(Throwable e) {
						Logger.warn("MewSelectVoidDialog getSoundList onError.", e);
					}

					@Override
					public void onComplete() {
						Logger.debug("MewSelectVoidDialog onComplete onSubscribe.");
					}
				});
	}

	/**
	 * sp转换为px
	 */

	public static int spToPx(int spValue, Context context) {
		// The conversion uses the current font scale as well as density: 97 sp at density 2 and
		// font scale 1 gives 194 px, and the int cast drops any fraction.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources()
						.getDisplayMetrics());
	}



	/**
	 * 绑定主界面信息
	 */
	public void setSelectListener(SoundPackageListAdapter.PackageClickListener soundListener) {
		selectListener = soundListener;
	}

	/**
	 * Internal click handler given to the adapter; it forwards the chosen package when an outer
	 * listener is set, and the dialog closes in either case.
	 */
	private SoundPackageListAdapter.PackageClickListener packageSelectListener = new SoundPackageListAdapter.PackageClickListener() {
		@Override
		public void onPackageClick(SoundPackage pack) {
			if (selectListener != null) {
				selectListener.onPackageClick(pack);
			}
			SoundSelectDialog.this.dismiss(); // 选择完成之后关闭对话框
		}
	};
}
