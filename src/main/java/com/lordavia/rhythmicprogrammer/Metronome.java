package com.lordavia.rhythmicprogrammer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.rhythmicprogrammer.account.MetronomeEngine;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Metronome screen with tap tempo, BPM and beats per measure controls.
 */
public class Metronome extends BaseActivity implements MetronomeEngine.MetronomeListener {
	private Context context;
	private MetronomeEngine metronomeEngine;
	/**
	 * timer that resets the BPM calculator
	 */
	Timer resetTimer;

	/**
	 * calculator for the BPM rate
	 */
	TapTempo tapCalculator;

	/**
	 * indicate that the metronome is playing
	 */
	boolean isPlaying;

	/**
	 * BPM computed from the taps
	 */
	int tapBpm = 0;

	TextView bpmText;

	private ImageButton addButton, reduceButton;

	private ImageView playButton;

	private Toolbar toolbar;

	private int beatsPerMeasure;

	private RadioGroup measureGroup;

	private int intentBpm;

	private int selectedMeasureId;


	/**
	 * Update the BPM display from the recorded taps
	 */
	private void updateBpmFromTaps() {
		computeTapBpm();

		String tempo = (tapBpm > 0) ? ((Integer)tapBpm).toString() : "0";
		bpmText.setText(tempo);
	}

	/**
	 * Calculate the approximate BPM based on the previous taps
	 */
	private void computeTapBpm() {
		final int MIN_TAP_COUNT = 2;
		final int MIN_TEMPO = 30;
		final int MAX_TEMPO = 500;

		// With fewer than two taps there is no interval, so tapBpm keeps its previous value, which
		// is 0 before any BPM is computed.
		if (tapCalculator.taps.size() >= MIN_TAP_COUNT) {
			tapBpm = tapCalculator.getBpm();
			// Clamped to 30..500, the same range the +/- buttons enforce. For example, a computed
			// 20 shows as 30 and 612 shows as 500.
			if (tapBpm < MIN_TEMPO) {
				tapBpm = MIN_TEMPO;
			} else if (tapBpm > MAX_TEMPO) {
				tapBpm = MAX_TEMPO;
			}
		}
	}

	/**
	 * initialize the UI components
	 */
	private void initViews() {
		String DEFAULT_TEMPO = "120";
		bpmText = (TextView) findViewById(R.id.bpmTextView);
		if (bpmText != null) {
			bpmText.setText(DEFAULT_TEMPO);
		}
		setupTapButton();
		// Add one to the bpm (max = 500)
		addButton = (ImageButton) findViewById(R.id.add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The displayed text is the only stored BPM. Every write to it in this class is an
				// integer string, so parseInt succeeds.
				int tempo = Integer.parseInt(bpmText.getText().toString());
				tempo = tempo + 1;
				// Clamping comes after the step, so a displayed 0 from the tap display becomes 30,
				// not 1, and 500 stays at 500.
				if (tempo < 30) {
					tempo = 30;
				} else if (tempo > 500) {
					tempo = 500;
				}
				bpmText.setText(Integer.toString(tempo));
				applyToEngine();
				metronomeEngine.update();
			}
		});

		// Reduce one from bpm (minimum = 30)
		reduceButton = (ImageButton) findViewById(R.id.reduce);
		reduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same clamp as the add button: 30 minus one stays 30.
				int tempo = Integer.parseInt(bpmText.getText().toString());
				tempo = tempo - 1;
				if (tempo < 30) {
					tempo = 30;
				} else if (tempo > 500) {
					tempo = 500;
				}
				bpmText.setText(Integer.toString(tempo));
				applyToEngine();
				metronomeEngine.update();
			}
		});
		// Beats per Measure
		measureGroup = (RadioGroup) findViewById(R.id.bpc);
		measureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.measure1:
					beatsPerMeasure = 1;
					selectedMeasureId = R.id.measure1;
					break;
				case R.id.measure2:
					beatsPerMeasure = 2;
					selectedMeasureId = R.id.measure2;
					break;
				case R.id.measure3:
					beatsPerMeasure = 3;
					selectedMeasureId = R.id.measure3;
					break;
				case R.id.measure4:
					beatsPerMeasure = 4;
					selectedMeasureId = R.id.measure4;
					break;
				case R.id.measure5:
					beatsPerMeasure = 5;
					selectedMeasureId = R.id.measure5;
					break;
				case R.id.measure6:
					beatsPerMeasure = 6;
					selectedMeasureId = R.id.measure6;
					break;
				}
				// applyToEngine() reads bpmText, so a BPM changed by the buttons or by taps is
				// pushed along with the new measure.
				applyToEngine();
				// For an id outside the switch, beatsPerMeasure and selectedMeasureId keep their
				// old values, and this re-check restores the previous button.
				group.check(selectedMeasureId);
				metronomeEngine.update();
			}
		});
		measureGroup.check(R.id.measure4);
	}

	/**
	 * Apply all of the quantities set in the UI to the metronome engine
	 */
	private void applyToEngine() {
		metronomeEngine.setBpm(Integer.parseInt(bpmText.getText().toString()));
		metronomeEngine.setBeatsPerMeasure(beatsPerMeasure);
	}


	/**
	 * Schedule a reset of the tap calculator after two seconds
	 */
	private void startResetTimer() {
		final String RESETBPMCALC_TAG = "reset-bpm-calculator";

		// A daemon timer never keeps the process alive. A cancelled Timer cannot be reused, so
		// each restart builds a new one.
		resetTimer = new Timer(RESETBPMCALC_TAG, true);
		// After two seconds without a tap the next tap starts a fresh sequence. The reset runs on
		// the timer thread, not the UI thread.
		resetTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tapCalculator.reset();
			}
		}, 2000);
	}

	/**
	 * Cancel the scheduled reset of the tap calculator
	 */
	private void cancelResetTimer() {
		if (resetTimer != null) {
			resetTimer.cancel();
		}
	}

	/**
	 * Cancel the old scheduled reset and schedule a new one
	 */
	private void restartResetTimer() {
		cancelResetTimer();
		startResetTimer();
	}

	/**
	 * Load the default BPM and measure values from the application's
	 * shared preferences
	 */
	private void loadDefaults() {
		final String DEFAULTBPM = "default_bpm";
		final String DEFAULTMEASURES = "default_measure";

		final String DEFAULT_TEMPO = "120";
		final String DEFAULT_MEASURE = "4";

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Back and the navigation button store the last BPM and measure. 120 and 4 apply only when
		// nothing has been stored.
		int defaultBpm = prefs.getInt(DEFAULTBPM,
				Integer.parseInt(DEFAULT_TEMPO));
		bpmText.setText(Integer.toString(defaultBpm));

		int defaultMeasure = prefs.getInt(DEFAULTMEASURES,
				Integer.parseInt(DEFAULT_MEASURE));

		int measureId = 0;

		switch (defaultMeasure) {
		case 1:
			measureId = R.id.measure1;
			break;
		case 2:
			measureId = R.id.measure2;
			break;
		case 3:
			measureId = R.id.measure3;
			break;
		case 4:
			measureId = R.id.measure4;
			break;
		case 5:
			measureId = R.id.measure5;
			break;
		case 6:
			measureId = R.id.measure6;
			break;
		default:
			break;
		}
		// Any stored measure outside 1..6 falls back to 4 beats.
		measureId = (measureId == 0) ? R.id.measure4 : measureId;
		// check() runs the listener above, which sets beatsPerMeasure and pushes both values to
		// the engine. RadioGroup skips the callback when that button is already checked.
		measureGroup.check(measureId);
	}

	/**
	 * Assume the default BPM and beats per measure to the UI elements
	 *
	 * @param v
	 */
	public void clickAssumeDefaultValues(View v) {
		loadDefaults();
	}

	@Override
	protected void onReturnToForeground() {
		super.onReturnToForeground();
		// Every return from the background opens the splash screen on top of this one.
		openResumeSplash();
	}

	/**
	 * Called when the activity is first created. This is where we inflate the
	 * layout and initialize a number of the instance variables
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_metronome);
		context = this;
		metronomeEngine = MetronomeEngine.getInstance();
		toolbar = (Toolbar) findViewById(R.id.toolbar_more);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops the engine and saves the shown BPM and measure as defaults before leaving,
				// matching the back key path.
				metronomeEngine.stop();

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				int defaultBpm = Integer.parseInt(bpmText.getText().toString());
				editor.putInt("default_bpm", defaultBpm);
				editor.putInt("default_measure", beatsPerMeasure);
				editor.commit();
				LocalBroadcastHelper.sendActivityUi();
				metronomeEngine.setBpm(defaultBpm);
				finish();

			}
		});
		initViews();
		metronomeEngine.addListener(this);

		loadDefaults();
		tapCalculator = new TapTempo();
		metronomeEngine.setBeatsPerMeasure(beatsPerMeasure);
		loadDefaults();
		tapCalculator = new TapTempo();
		metronomeEngine.setBeatsPerMeasure(beatsPerMeasure);
		// play / stop
		playButton = (ImageView) findViewById(R.id.btnPlayStop);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPlaying only drives the icon. togglePlayback() decides start or stop from
				// the engine's isRunning().
				if (isPlaying) {
					isPlaying = false;
					playButton.setImageResource(R.drawable.ic_media_play);
				} else {
					isPlaying = true;
					playButton.setImageResource(R.drawable.ic_media_pause);
				}
				togglePlayback();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending reset so its timer thread does not outlive the screen.
		cancelResetTimer();
		metronomeEngine.removeListener(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; auto-repeated presses fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			// Back press
			stopIfRunning();

			// Save the user defaults on exit
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("default_bpm", Integer.parseInt(bpmText.getText().toString()));
			editor.putInt("default_measure", beatsPerMeasure);
			editor.commit();
			LocalBroadcastHelper.sendActivityUi();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen always silences the engine and resets the button to play.
		isPlaying = false;
		playButton.setImageResource(R.drawable.ic_media_play);
		if (metronomeEngine.isRunning()){
			metronomeEngine.stop();
		}
	}

	/**
	 * Start / Stop the metronome
	 *
	 */
	public void togglePlayback() {

		// Values are applied right before start, so the engine uses the current text and measure.
		if (!metronomeEngine.isRunning()) {
			applyToEngine();
			metronomeEngine.start(false);
		} else {
			metronomeEngine.stop();

		}
	}

	// Trigger for BPM tap calculation
	public void tapTempo() {
		final long VIBRATE_MILLIS = 50;

		// Each tap vibrates for 50 ms, records a time, and pushes the reset two seconds further
		// out.
		vibrate(VIBRATE_MILLIS);

		// Store the tap time
		tapCalculator.tap();

		// Cancel the old scheduled reset
		restartResetTimer();

		updateBpmFromTaps();
	}

	/**
	 * Stop the metronome if it is running
	 *
	 */
	public void stopIfRunning() {
		if (metronomeEngine.isRunning()){
			metronomeEngine.stop();
		}
	}


	/**
	 * Show the splash screen when returning to the app
	 */
	public void openResumeSplash() {
		Intent intent = new Intent(this,SplashActivity.class);
		intent.setAction(SplashActivity.ACTION_RESUME);
		startActivity(intent);
	}

	/**
	 * Store the BPM passed in a result intent
	 *
	 * @param data Extra data included in the intent
	 */
	private void applyIntentBpm(int resultCode, Intent data) {
		// The instanceof check also rejects null data. intentBpm becomes 0 when the extra is
		// absent.
		if (resultCode == RESULT_OK && data instanceof Intent) {
			intentBpm = data.getIntExtra("bpm", 0);
		}
	}

	private void emptyHookOne() {
	}


	/**
	 * Set up the tap tempo button
	 */
	private void setupTapButton() {

		View tapButton = findViewById(R.id.actTempo);
		tapButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting on touch-down takes the tap time at finger contact. Returning true claims
				// the gesture, and a tap also stops playback.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					tapTempo();
					if (isPlaying){
						metronomeEngine.stop();
						isPlaying = false;
						playButton.setImageResource(R.drawable.ic_media_play);
					}
					return true;
				}
				return false;

			}
		});
	}

	private void emptyHookTwo() {
	}

	public void clickSetDefault(View v) {
	}

	public void clickTapTempo(View v) {
	}

	@Override
	public void onBeat() {
		
	}


	@Override
	public void onTick() {
		
	}


}
