/*
 * Plays an audio Uri in a dialog and offers to set it as the phone ringtone, share it or delete
 * it. The constructor registers the dialog as the activity's permission callback, builds the views
 * and wires up a DefaultMediaPlayer. The player's state and progress listeners keep the play icon,
 * seek bar and time labels current. The seek bar uses a 0–1000 scale that is mapped to and from
 * milliseconds. Ringtone and delete outcomes go to PlayerListener, and onStop detaches the
 * progress listener and releases the player.
 */
package com.lordavia.common.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.beatlooper.cn.R;
import com.lordavia.common.ShareHelper;
import com.lordavia.common.TimeFormatter;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.player.event.ExternalProgressListener;
import com.lordavia.rhythmicprogrammer.player.impl.DefaultMediaPlayer;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;
import com.lordavia.rhythmicprogrammer.utils.MediaPlayerApi;

/**
 * 音频播放Dialog：播放、设为铃声、分享、删除
 */
public class RingtonePlayerDialog extends Dialog implements View.OnClickListener, BaseActivity.PermissionCallback {
	public static final int MODE_PREVIEW = 1;		//预览
	public static final int MODE_SAVED = 2;			//已保存

	/**
	 * MODE_SAVED hides the save-success label; any other value shows it and also forces the play
	 * layout visible.
	 */
	private int mode = MODE_PREVIEW;				//显示的mode

	private BaseActivity activity;
	private Uri uri;
	private final String title;
	private PlayerListener listener;

	private View playLayout;
	private TextView saveSucceedView;
	private TextView durationView;
	private TextView fileNameView;
	private TextView elapsedView;
	private ImageButton playButton;
	private Button ringtoneButton;
	private Button shareButton;
	private Button deleteButton;
	private Button actionButton;

	private SeekBar progressBar;

	/**
	 * Cached track length in milliseconds; -1 means it has not been read yet, and the first
	 * progress callback fills it in.
	 */
	private int durationMs = -1;

	private MediaPlayerApi player;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibPlay) {		//play or stop
			if (player.isPlaying()) {
				player.pause();
				playButton.setImageResource(android.R.drawable.ic_media_play);

			} else {
				player.start();
				playButton.setImageResource(android.R.drawable.ic_media_pause);

			}
		} else if (v.getId() == R.id.btnSetPhoneRinging) {		//设为手机铃声
			// From Android 6.0 on, changing the system ringtone needs the WRITE_SETTINGS grant,
			// which is given only from a settings screen. Without it the user is sent there while
			// the dialog stays open, so the button has to be pressed again afterwards.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.System.canWrite(getContext())) {
					dismiss();
					setAsRingtone(uri);
					if (listener != null) {
						listener.onRingtoneSet();
					}
				} else {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// The package: Uri opens the write-settings page for this app instead of the
					// general list.
					intent.setData(Uri.parse("package:" + activity.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			} else {
				dismiss();
				setAsRingtone(uri);
				if (listener != null) {
					listener.onRingtoneSet();
				}
			}
		} else if (v.getId() == R.id.btnShare) {			//分享
			// Sends the audio stream together with text built from the share_content string and
			// the share URL; the title is also used as the chooser heading.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("audio/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			Resources resources = getContext().getResources();
			shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(com.lordavia.core.R.string.share_content, ShareHelper.getShareUrl()));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(Intent.createChooser(shareIntent, title));
		} else if (v.getId() == R.id.btnDelete) {
			// The dialog is dismissed before the listener runs, so its onStop releases the player
			// before onDelete is handled.
			dismiss();
			if (listener != null) {
				listener.onDelete(uri, title);
			}
		}
	}

	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 30 is always reported as handled. The ringtone is set only when a result
		// exists and the first one is a granted WRITE_SETTINGS.
		if (requestCode == 30) {
			if (permissions.length > 0 && grantResults.length > 0) {
				if (permissions[0].equals(Manifest.permission.WRITE_SETTINGS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(uri);
					if (listener != null) {
						listener.onRingtoneSet();
					}
					dismiss();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The progress listener is cleared before release, so no further progress updates reach
		// this dialog's views.
		player.setProgressListener(null);
		player.release();
	}

	public interface PlayerListener {
		public void onClose();
		public void onDelete(Uri uri, String title);
		public void onRingtoneSet();
	}

	public RingtonePlayerDialog(BaseActivity activity, int themeResId, final int mode, Uri uri, final String title, PlayerListener listener) {
		super(activity, themeResId);
		this.activity = activity;
		this.activity.setPermissionCallback(this);

		this.mode = mode;
		this.uri = uri;
		this.title = title;
		this.listener = listener;

		initViews();

		// rewardIntegral is called with 1 each time a dialog is built while a user is logged in.
		if (UserAccount.getInstance().getUser() != null) {
			IntegralUtils.rewardIntegral(1, activity, false, null);
		}
	}

	public RingtonePlayerDialog(BaseActivity activity, int mode, Uri uri, String title, PlayerListener listener) {
		// Uses the default_dialog theme for the delegated constructor.
		this(activity, R.style.default_dialog, mode, uri, title, listener);
		this.activity = activity;
		this.activity.setPermissionCallback(this);
	}

	private void initViews() {
		setContentView(R.layout.dialog_player_layout);
		playLayout = findViewById(R.id.playLL);
		saveSucceedView = (TextView) findViewById(R.id.tvSaveSucceed);
		fileNameView = (TextView) findViewById(R.id.tvFileName);
		durationView = (TextView) findViewById(R.id.tvAudioTime);
		elapsedView = (TextView)findViewById(R.id.tvCurrentTime);
		playButton = (ImageButton) findViewById(R.id.ibPlay);
		ringtoneButton = (Button) findViewById(R.id.btnSetPhoneRinging);
		shareButton = (Button) findViewById(R.id.btnShare);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		progressBar = (SeekBar) findViewById(R.id.sbProgress);

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps the 0–1000 bar position back to milliseconds: a 200000 ms track with
				// progress 250 seeks to 200000 * 250 / 1000 = 50000 ms.
				int p = (int) (player.getDuration() * seekBar.getProgress() / 1000L);
				player.seekToPosition(p);
			}
		});

		playButton.setOnClickListener(this);
		ringtoneButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		//播放器
		player = new DefaultMediaPlayer();
		player.setStateListener(new MediaPlayerApi.StateListener() {
			@Override
			public void onStateChanged(ExternalProgressListener event) {
				// Every state other than playing shows the play icon, including prepared and
				// completed.
				if (event.getState() == ExternalProgressListener.STATE_PLAYING) {
					playButton.setImageResource(android.R.drawable.ic_media_pause);

				} else {
					playButton.setImageResource(android.R.drawable.ic_media_play);

				}


				if (event.getState() == ExternalProgressListener.STATE_PREPARED) {
					// Once prepared, the remaining-time label shows a minus sign before the full
					// length and elapsed time starts at zero.
					durationView.setText("-" + TimeFormatter.formatClock(player.getDuration()));
					elapsedView.setText("00:00");
				}

				if (event.getState() == ExternalProgressListener.STATE_COMPLETED) {
					// On completion the bar is forced to its 1000 end, elapsed shows the cached
					// length and remaining shows zero.
					progressBar.setProgress(1000);
					elapsedView.setText(TimeFormatter.formatClock(durationMs));
					durationView.setText("-00:00");
				}
			}
		});
		player.setProgressListener(new MediaPlayerApi.OnProgressListener() {
			@Override
			public void onProgress(int currentPosition) {
				if (durationMs == -1) {
					durationMs = player.getDuration();
				}

				// Scales the position to 0–1000: at 30000 ms of a 120000 ms track the bar goes to
				// 250 and the remaining label shows 90000 ms formatted as a clock.
				progressBar.setProgress((int) (currentPosition/(float)durationMs * 1000));
				elapsedView.setText(TimeFormatter.formatClock(currentPosition));
				durationView.setText("-" + TimeFormatter.formatClock(durationMs - currentPosition));
			}
		});
		// Both listeners are attached before the data Uri is set.
		player.setDataUri(uri);


		if (mode == MODE_SAVED) {
			saveSucceedView.setVisibility(View.GONE);
			fileNameView.setText(title);
		} else {
			saveSucceedView.setVisibility(View.VISIBLE);
			playLayout.setVisibility(View.VISIBLE);
			fileNameView.setText(title);
		}
	}

	/**
	 * 设为手机默认铃声
	 */
	public void setAsRingtone(Uri ringUri) {
		// Sets the Uri as the device-wide default ringtone, then confirms it with a toast.
		RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, ringUri);
		Toast.makeText(getContext(), R.string.set_phone_ringing_succeed, Toast.LENGTH_SHORT).show();
	}

}
