/*
 * Drives a drum-pad screen whose sequencer state lives in volumeGrid and whose sounds play through
 * the PadPlayer singleton. onCreate clears the grid, reads the saved pack and tempo, and builds
 * the pad pages and the step grid. It then starts a sound pack load on a separate thread with a
 * progress dialog. Playback is a self-rescheduling Runnable on the main-looper handler that walks
 * the 48 steps and plays every cell with a positive volume. Patterns are saved and loaded as Gson
 * JSON of tempo, pack and volumes. Other screens return packs, patterns, tempo and rate settings
 * through onActivityResult.
 */
package com.lordavia.rhythmicprogrammer;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MediaFileHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.widget.AdProgressTwoDialog;
import com.lordavia.common.widget.NewTextFileDialog;
import com.lordavia.common.widget.RingtonePlayerDialog;
import com.lordavia.common.widget.SoundSelectDialog;
import com.lordavia.core.rate.RatePrompt;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.adapter.PadsPageAdapter;
import com.lordavia.rhythmicprogrammer.db.SoundPackageDao;
import com.lordavia.rhythmicprogrammer.dialog.RandomMusicDialog;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.rhythmicprogrammer.recorder.AudioRecorder;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.recorder.PadElement;
import com.lordavia.rhythmicprogrammer.recorder.PadPlayer;
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The beat-pad screen: twelve pads, a step sequencer of twelve tracks with a volume per cell, and
 * the entries to the app's other screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, VolumeDialog.VolumeListener {

    /**
     * PAD_NAMES is indexed by track, 0..11, while PadPlayer numbers pads from 1, so track t is
     * always pad t + 1 in this class.
     */
    static final String[] PAD_NAMES = {"Tom 1", "Tom 2", "Tom 3", "Hi-Hat", "Snare", "Kick", "Ride", "Crash", "Open", "Cabas", "Cowbell", "Clap"};
    /**
     * Must equal PAD_NAMES.length, since setupPads and buildGrid index the names by track.
     */
    static final int TRACKS = 12;
    /**
     * Steps of a pattern; a row holds 16, 12 or 8 of them depending on the zoom level.
     */
    static final int STEPS = 48;
    /**
     * The volume a tap gives a cell it switches on, and the starting volume of every pad.
     */
    static final int DEFAULT_CELL_VOLUME = 100;

    Context context;
    /**
     * True from startPlayback until stopPlayback; onClick reads it to make the play button a
     * toggle.
     */
    boolean playing;
    /**
     * Pads ignore a tap while their entry is true; none is blocked here.
     */
    final boolean[] concurrent = new boolean[TRACKS];
    /**
     * The volume of each pad, 0..100, given to each pack's pads as it loads.
     */
    final int[] padVolumes = new int[TRACKS];
    /**
     * Default shared preferences: "type" holds the pack id and "default_bpm" the tempo. Both are
     * read in onCreate, and the tempo is read again on each broadcast.
     */
    private SharedPreferences preferences;
    /**
     * When set, advanceStep wraps from step 47 back to 0 instead of stopping.
     */
    boolean repeatMode;
    /**
     * Id of the current pack in SoundPackageDao; pack 1 is loaded instead when the stored id finds
     * nothing.
     */
    int packageType = 1;
    /**
     * Tempo in beats per minute. Each step lasts a quarter beat, so 120 gives 60000 / 120 / 4 =
     * 125 ms per step.
     */
    int bpm = 120;
    /**
     * Takes the values 0, 1 or 2, cycled by the zoom button. These give 16, 12 or 8 columns, which
     * divide STEPS into 3, 4 or 6 rows.
     */
    int zoomLevel;

    /**
     * volumeGrid[track][step]; a negative value is an empty cell.
     */
    int[][] volumeGrid = new int[TRACKS][STEPS];
    /**
     * The cells, indexed as (TRACKS * columns) * row + columns * track + column.
     */
    TextView[] beatViews;
    /**
     * One indicator per step, lit at the step being played.
     */
    View[] beatIndicators;

    /**
     * Mirrors the record button's selected state; toggleRecording flips it before choosing whether
     * to start or stop.
     */
    boolean recording;
    /**
     * The rate setting of each track, as the pitch screen edits it.
     */
    HashMap<Integer, Integer> seekbarMap = new HashMap<>();
    /**
     * On every broadcast it receives, it re-reads the default tempo and refreshes the title. The
     * current bpm is kept if the key is absent.
     */
    private final BroadcastReceiver defaultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bpm = preferences.getInt("default_bpm", bpm);
            updateTitleArea();
        }
    };

    private TextView packNameText, tempoText, repeatButton, playButton, recordButton;
    /**
     * Index of the lit step, or -1 before the first step and after a reset; advanceStep always
     * moves to currentStep + 1.
     */
    private int currentStep = -1;
    /**
     * A single Runnable instance is kept so that removeCallbacks in stopPlayback and onDestroy can
     * cancel the posted step.
     */
    private final Runnable stepRunnable = this::advanceStep;
    private LinearLayout gridLayout;

    /**
     * Runs on the main looper, so both the step timer and the messages from the loading work touch
     * views on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes 6 and 10 take no progress; 7 resets the dialog's bar and message, 8 sets the
            // bar from arg1, and 9 loads a pattern from the file path in obj.
            switch (msg.what) {
                case 6:
                    ToastUtils.show(MainActivity.this, R.string.package_load_failed);
                    break;
                case 7: {
                    AdProgressTwoDialog dialog = (AdProgressTwoDialog) msg.obj;
                    dialog.getProgressBar().setProgress(0);
                    dialog.setMessage(R.string.package_loading);
                    break;
                }
                case 8:
                    ((AdProgressTwoDialog) msg.obj).getProgressBar().setProgress(msg.arg1);
                    break;
                case 9:
                    // An unreadable file is logged inside readFileText and returns null, leaving
                    // the grid untouched.
                    String text = readFileText((String) msg.obj);
                    if (text != null) {
                        loadJsonPlayer(text);
                    }
                    break;
                case 10:
                    ((AdProgressTwoDialog) msg.obj).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);
        packNameText = findViewById(R.id.pack_name);
        tempoText = findViewById(R.id.tempo_text);
        repeatButton = findViewById(R.id.repeat);
        playButton = findViewById(R.id.play);
        recordButton = findViewById(R.id.record);
        gridLayout = findViewById(R.id.grid);
        for (int id : new int[]{R.id.play, R.id.repeat, R.id.record, R.id.save, R.id.zoom, R.id.sound,
                R.id.example, R.id.patterns, R.id.recordings, R.id.metronome, R.id.pitch, R.id.music,
                R.id.help, R.id.user, R.id.points}) {
            findViewById(id).setOnClickListener(this);
        }
        // Cells start at -1, the empty value that toggleCell and applyVolume write. A 0 would also
        // act as empty, since only positive volumes play and light up.
        for (int[] track : volumeGrid) {
            Arrays.fill(track, -1);
        }
        Arrays.fill(padVolumes, DEFAULT_CELL_VOLUME);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored pack id and tempo carry over between launches; the tempo falls back to 120
        // when unset.
        packageType = preferences.getInt("type", 1);
        bpm = preferences.getInt("default_bpm", bpm);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastHelper.registerActivityUi(defaultsReceiver);
        setupPads();
        // buildGrid must run before refreshCells or advanceStep, because both index the beatViews
        // and beatIndicators arrays it fills.
        buildGrid();
        updateTitleArea();
        // Falls back to pack 1 when the stored id has no entry.
        SoundPackage soundPackage = SoundPackageDao.getInstance().findSoundPackageById(packageType);
        loadPackage(soundPackage != null ? soundPackage : SoundPackageDao.getInstance().findSoundPackageById(1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paused in onPause and resumed here, so pad sounds follow the activity's foreground
        // state.
        PadPlayer.getInstance().resumeAll();
        User user = UserAccount.getInstance().getUser();
        // While isFirst_login stays true, the points prompt is shown on every resume.
        if (user != null && user.isFirst_login()) {
            IntegralUtils.showAppIntegral(this);
        }
    }

    /**
     * Back opens the exit sheet, with its rate prompt until the app is rated.
     */
    @Override
    public void onBackPressed() {
        RatePrompt.showBottomExitDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PadPlayer.getInstance().pauseAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending step so the timer stops posting to a destroyed activity.
        handler.removeCallbacks(stepRunnable);
        LocalBroadcastHelper.unregisterReceiver(defaultsReceiver);
    }

    /**
     * Unpacks and loads a sound pack into the pads, showing its progress.
     */
    void loadPackage(SoundPackage soundPackage) {
        AdProgressTwoDialog dialog = new AdProgressTwoDialog(this);
        dialog.setShowAd(false);
        // The dialog cannot be dismissed with back while the pack unpacks.
        dialog.setCancelable(false);
        dialog.setMessage(R.string.package_unzipping);
        dialog.show();
        // PackageLoadThread receives this activity, the pack, the dialog with its bar and a
        // preferences editor, and runs as its own thread.
        new PackageLoadThread(this, soundPackage, dialog.getProgressBar(), dialog, preferences.edit()).start();
    }

    private void setupPads() {
        LayoutInflater inflater = getLayoutInflater();
        List<View> pages = new ArrayList<>();
        pages.add(inflater.inflate(R.layout.page_pads1, null));
        pages.add(inflater.inflate(R.layout.page_pads2, null));
        for (int pad = 1; pad <= TRACKS; pad++) {
            // Pads 1..6 go on the first page and 7..12 on the second; for pad 7, (7 - 1) / 6 = 1.
            View page = pages.get((pad - 1) / 6);
            // Each page layout must hold views with the ids pad1..pad12 for its pads;
            // getIdentifier resolves the id by name at run time.
            TextView padView = page.findViewById(getResources().getIdentifier("pad" + pad, "id", getPackageName()));
            padView.setText(PAD_NAMES[pad - 1]);
            final int number = pad;
            padView.setOnTouchListener((v, event) -> {
                // Plays on ACTION_DOWN, before any click is recognized; returning false lets the
                // view still detect the long press below.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    playPad(number);
                }
                return false;
            });
            padView.setOnLongClickListener(v -> {
                showPadVolume(number);
                return true;
            });
        }
        ViewPager pager = findViewById(R.id.pad_pager);
        pager.setAdapter(new PadsPageAdapter(pages));
    }

    /**
     * A pad that is not loaded yet returns null and the tap is ignored. A tap plays at the pad's
     * own volume, not at a cell volume.
     */
    void playPad(int pad) {
        PadElement element = PadPlayer.getInstance().getPad(pad);
        if (element != null) {
            PadPlayer.getInstance().playPad(pad, element.getVolume(), concurrent);
        }
    }

    private void showPadVolume(final int pad) {
        final Dialog dialog = new Dialog(this, R.style.default_dialog);
        dialog.setContentView(R.layout.dialog_set_volume_layout);
        SeekBar seekBar = dialog.findViewById(R.id.sbVolume);
        // pad is 1-based while padVolumes is 0-based, hence pad - 1.
        seekBar.setProgress(padVolumes[pad - 1]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the released position is applied. padVolumes keeps it so updateTitleArea
                // can apply it again after a new pack loads.
                padVolumes[pad - 1] = seekBar.getProgress();
                PadPlayer.getInstance().setPadVolume(pad, seekBar.getProgress());
            }
        });
        dialog.show();
    }

    /**
     * Builds the step grid for the zoom level: rows of 16 - 4 * zoomLevel columns, each row a
     * line of step indicators and one line of cells per track.
     */
    void buildGrid() {
        // Every view is rebuilt from volumeGrid, which is untouched, so a zoom change keeps the
        // pattern.
        gridLayout.removeAllViews();
        // Zoom levels 0, 1 and 2 give 16, 12 and 8 columns, and 48 / columns gives 3, 4 and 6
        // rows.
        int columns = 16 - zoomLevel * 4;
        int rowCount = STEPS / columns;
        float density = getResources().getDisplayMetrics().density;
        // Sized for all 12 * 48 = 576 cells at every zoom level, since rows * columns always
        // equals STEPS.
        beatViews = new TextView[TRACKS * STEPS];
        beatIndicators = new View[STEPS];
        for (int row = 0; row < rowCount; row++) {
            LinearLayout indicatorLine = newLine((int) (6 * density));
            // A blank spacer as wide as the 48 dp track labels keeps the indicators above their
            // cell columns.
            indicatorLine.addView(new View(this), new LinearLayout.LayoutParams((int) (48 * density), 1));
            for (int column = 0; column < columns; column++) {
                View indicator = new View(this);
                indicatorLine.addView(indicator, cellParams(density));
                // Indicators are stored by step, row * columns + column, so advanceStep can light
                // one by step index alone.
                beatIndicators[row * columns + column] = indicator;
            }
            gridLayout.addView(indicatorLine);
            for (int track = 0; track < TRACKS; track++) {
                LinearLayout line = newLine((int) (20 * density));
                TextView label = new TextView(this);
                label.setText(PAD_NAMES[track]);
                label.setTextSize(10);
                label.setTextColor(getResources().getColor(R.color.text_secondary));
                final int trackIndex = track;
                label.setOnLongClickListener(v -> {
                    // Opens VolumeDialog with the track index, row count and zoom level. It also
                    // gets the shared grid and cell arrays, which it can change in place.
                    new VolumeDialog(this, this, volumeGrid, trackIndex, rowCount, zoomLevel, beatViews).show();
                    return true;
                });
                line.addView(label, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
                for (int column = 0; column < columns; column++) {
                    // The global step index; with 12 columns, row 2 column 5 is step 2 * 12 + 5 =
                    // 29.
                    final int step = row * columns + column;
                    TextView cell = new TextView(this);
                    cell.setBackgroundResource(cellBackground(step, volumeGrid[track][step]));
                    cell.setOnClickListener(v -> toggleCell(trackIndex, step, (TextView) v));
                    cell.setOnLongClickListener(v -> {
                        // A long press on a cell opens VolumeDialog for this one step, with this
                        // activity as its VolumeListener.
                        new VolumeDialog(this, this, v, trackIndex, step, volumeGrid).show();
                        return true;
                    });
                    line.addView(cell, cellParams(density));
                    // Cells are stored row by row, then track, then column. With 16 columns, track
                    // 2 at step 20 (row 1, column 4) sits at 192 * 1 + 16 * 2 + 4 = 228.
                    // refreshCells uses the same formula.
                    beatViews[(TRACKS * columns) * row + columns * track + column] = cell;
                }
                gridLayout.addView(line);
            }
        }
    }

    private LinearLayout newLine(int height) {
        LinearLayout line = new LinearLayout(this);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return line;
    }

    private static LinearLayout.LayoutParams cellParams(float density) {
        // Width 0 with weight 1 splits each line evenly between the columns.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // A margin of (int) density pixels, about 1 dp, on each side draws the gaps between cells.
        params.setMargins((int) density, (int) density, (int) density, (int) density);
        return params;
    }

    /**
     * The background VolumeDialog gives a cell: steps alternate in groups of four between two
     * sets, and the volume picks the level.
     */
    static int cellBackground(int step, int volume) {
        // Steps 0-3 use the first set, 4-7 the second, 8-11 the first again, and so on; step 5
        // gives 5 / 4 % 2 = 1, the second set.
        boolean firstSet = step / 4 % 2 == 0;
        // Volumes of 0 or less count as empty. The ranges 1-30, 31-60 and above 60 each have their
        // own drawable, so a default cell of 100 uses the top level.
        if (volume <= 0) {
            return firstSet ? R.drawable.drum_bg1 : R.drawable.drum_bg2;
        } else if (volume <= 30) {
            return firstSet ? R.drawable.drum_click_bg1 : R.drawable.drum_click_1;
        } else if (volume <= 60) {
            return firstSet ? R.drawable.drum_click_bg2 : R.drawable.drum_click_2;
        }
        return firstSet ? R.drawable.drum_click_bg3 : R.drawable.drum_click_3;
    }

    void toggleCell(int track, int step, TextView cell) {
        // A tap clears any active cell whatever its volume and turns an empty one on at 100; it
        // never brings back an earlier custom volume.
        volumeGrid[track][step] = volumeGrid[track][step] > 0 ? -1 : DEFAULT_CELL_VOLUME;
        cell.setBackgroundResource(cellBackground(step, volumeGrid[track][step]));
    }

    @Override
    public void applyVolume(int volume, int trackIndex, int stepIndex) {
        // Zero or a negative volume from the dialog is stored as -1, so the grid keeps a single
        // empty value.
        volumeGrid[trackIndex][stepIndex] = volume > 0 ? volume : -1;
    }

    void refreshCells() {
        int columns = 16 - zoomLevel * 4;
        for (int track = 0; track < TRACKS; track++) {
            for (int step = 0; step < STEPS; step++) {
                // Same index as buildGrid; with 8 columns, track 0 at step 9 is 96 * 1 + 8 * 0 + 1
                // = 97.
                int index = (TRACKS * columns) * (step / columns) + columns * track + step % columns;
                beatViews[index].setBackgroundResource(cellBackground(step, volumeGrid[track][step]));
            }
        }
    }

    /**
     * Plays the pattern from its first step, one step per sixteenth note at the tempo.
     */
    void startPlayback() {
        playing = true;
        // Starting at -1 makes the first advanceStep land on step 0.
        currentStep = -1;
        playButton.setText(R.string.stop);
        // The first step plays at once; later steps come from the handler.
        advanceStep();
    }

    /**
     * Moves to the next step, lights it and plays its cells; after the last step the pattern
     * starts over in repeat mode and stops otherwise.
     */
    private void advanceStep() {
        int next = currentStep + 1;
        // After step 47, playback either stops and clears the lights or wraps to 0 in repeat mode.
        if (next >= STEPS) {
            if (!repeatMode) {
                stopPlayback();
                resetBeatIndicators();
                return;
            }
            next = 0;
        }
        // Only the previous step's light is cleared; this is skipped on the first step, when
        // currentStep is -1.
        if (currentStep >= 0) {
            beatIndicators[currentStep].setBackgroundColor(0);
        }
        currentStep = next;
        beatIndicators[currentStep].setBackgroundColor(getResources().getColor(R.color.step_on));
        for (int track = 0; track < TRACKS; track++) {
            int volume = volumeGrid[track][currentStep];
            // Tracks whose pad is not loaded are skipped, so they stay silent while a pack is
            // still loading.
            if (volume > 0 && PadPlayer.getInstance().getPad(track + 1) != null) {
                PadPlayer.getInstance().playPad(track + 1, volume, concurrent);
            }
        }
        // The delay uses integer division and is computed at every step, so a tempo change applies
        // from the next step. At 90 bpm it is 60000 / 90 = 666, then / 4 = 166 ms.
        handler.postDelayed(stepRunnable, 60000L / bpm / 4);
    }

    void stopPlayback() {
        playing = false;
        // Removing the pending Runnable ends the loop. Lights stay on until resetBeatIndicators,
        // which onClick calls right after.
        handler.removeCallbacks(stepRunnable);
        playButton.setText(R.string.play);
        for (int pad = 1; pad <= TRACKS; pad++) {
            if (PadPlayer.getInstance().getPad(pad) != null) {
                PadPlayer.getInstance().stopPad(pad);
            }
        }
    }

    void resetBeatIndicators() {
        currentStep = -1;
        for (View indicator : beatIndicators) {
            indicator.setBackgroundColor(0);
        }
    }

    /**
     * Saves the pattern as text under the name given, in the pattern format loadJsonPlayer reads.
     */
    private void savePattern() {
        NewTextFileDialog dialog = new NewTextFileDialog(this, getResources());
        dialog.setListener(new NewTextFileDialog.NewTextFileListener() {
            @Override
            public void onSave(String name) {
                // Gson writes the fields bpm, pack and volumes, the same names loadJsonPlayer
                // reads back.
                Pattern pattern = new Pattern();
                pattern.bpm = bpm;
                pattern.pack = packageType;
                pattern.volumes = volumeGrid;
                // The typed name is used as the file name inside CacheDirs.playerDir, and an
                // existing file with that name is overwritten.
                try (OutputStream out = new FileOutputStream(new File(CacheDirs.playerDir(MainActivity.this), name))) {
                    // Encoded as UTF-8 to match the decoding in readText.
                    out.write(new Gson().toJson(pattern).getBytes("UTF-8"));
                    ToastUtils.show(MainActivity.this, R.string.pattern_saved);
                } catch (IOException e) {
                    Logger.error("savePattern error.", e);
                    ToastUtils.show(MainActivity.this, R.string.save_failed);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Starts recording what the pads play, or stops it and asks how to save it.
     */
    void toggleRecording() {
        // The flag flips first, so the button and the branch below both see the new state.
        recording = !recording;
        recordButton.setSelected(recording);
        if (recording) {
            PadPlayer.getInstance().startRecording(this::showRecording);
            return;
        }
        // Stopping has two stages: stopRecording ends capture, then the naming dialog either
        // finishes the file or ends the recording.
        PadPlayer.getInstance().stopRecording(new AudioRecorder.RecordStateListener() {
            @Override
            public void onFinished() {
                askRecordingName();
            }

            @Override
            public void onError() {
                ToastUtils.show(MainActivity.this, R.string.save_failed);
            }
        });
    }

    /**
     * Names the stopped recording and picks its format and fade; cancel drops it.
     */
    private void askRecordingName() {
        final Dialog dialog = new Dialog(this, R.style.default_dialog);
        dialog.setContentView(R.layout.dialog_save_recording);
        dialog.setCancelable(false);
        final EditText nameEdit = dialog.findViewById(R.id.filename);
        // The default name is the app name plus a timestamp; Locale.US keeps the digits ASCII
        // whatever the device language.
        nameEdit.setText(getString(R.string.app_name_common) + "_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()));
        final CheckBox fade = dialog.findViewById(R.id.fade);
        final RadioButton wav = dialog.findViewById(R.id.format_wav);
        dialog.findViewById(R.id.save).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            // An empty name keeps the dialog open. The dialog cannot be cancelled, so one of its
            // two buttons must close it.
            if (name.isEmpty()) {
                ToastUtils.show(this, R.string.file_not_empty);
                return;
            }
            dialog.dismiss();
            // The extension follows the format choice: .wav when that button is checked, otherwise
            // .mp3. The fade box is passed as a flag.
            PadPlayer.getInstance().finishRecording(name + (wav.isChecked() ? ".wav" : ".mp3"), fade.isChecked());
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
            PadPlayer.getInstance().endRecording();
        });
        dialog.show();
    }

    /**
     * Plays back a saved recording; a null Uri means the save failed.
     */
    private void showRecording(Uri uri, String name) {
        if (uri == null) {
            ToastUtils.show(this, R.string.save_failed);
            return;
        }
        // In the preview dialog, delete removes the file through MediaFileHelper, while close and
        // ringtone-set do nothing here.
        new RingtonePlayerDialog(this, RingtonePlayerDialog.MODE_PREVIEW, uri, name, new RingtonePlayerDialog.PlayerListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onDelete(Uri uri, String title) {
                MediaFileHelper.delete(uri, MainActivity.this);
            }

            @Override
            public void onRingtoneSet() {
            }
        }).show();
    }

    void toggleRepeatMode() {
        repeatMode = !repeatMode;
        repeatButton.setSelected(repeatMode);
    }

    /**
     * Shows the current pack's name and the tempo in the title area, and gives the loaded pads
     * their volumes.
     */
    void updateTitleArea() {
        SoundPackage soundPackage = SoundPackageDao.getInstance().findSoundPackageById(packageType);
        if (soundPackage != null) {
            String lang = DeviceInfo.getLanguage();
            // The languages "cn" and "tw" pick the localized names; any other value uses the
            // default name.
            packNameText.setText(lang.equals("cn") ? soundPackage.getName_cn() : lang.equals("tw") ? soundPackage.getName_tw() : soundPackage.getName());
        }
        tempoText.setText(getString(R.string.tempo_format, bpm));
        // Applying padVolumes again on every title refresh carries each pad's volume over pack
        // loads and tempo changes.
        for (int pad = 1; pad <= TRACKS; pad++) {
            PadPlayer.getInstance().setPadVolume(pad, padVolumes[pad - 1]);
        }
    }

    String readAssetText(String assetName) {
        // Returns null after logging when the asset cannot be opened or read.
        try (InputStream in = getAssets().open(assetName)) {
            return readText(in);
        } catch (IOException e) {
            Logger.error("readAssetText error.", e);
            return null;
        }
    }

    private String readFileText(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            return readText(in);
        } catch (IOException e) {
            Logger.error("readFileText error.", e);
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Loops until read signals end of stream with -1. Decoding once at the end avoids
        // splitting a multi-byte UTF-8 character across buffers.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * A saved pattern: its tempo, its sound pack and the volume of every cell.
     */
    static class Pattern {
        /**
         * The field names are the JSON keys in saved pattern files, so renaming them stops
         * existing files from loading.
         */
        int bpm;
        int pack;
        int[][] volumes;
    }

    /**
     * Loads a pattern into the grid: tempo and cells.
     */
    void loadJsonPlayer(String json) {
        Pattern pattern;
        try {
            // Malformed JSON makes Gson throw a RuntimeException, which is logged and treated like
            // a missing pattern.
            pattern = new Gson().fromJson(json, Pattern.class);
        } catch (RuntimeException e) {
            Logger.error("loadJsonPlayer error.", e);
            pattern = null;
        }
        // A pattern without volumes leaves the grid, tempo and pack untouched.
        if (pattern == null || pattern.volumes == null) {
            return;
        }
        // Every track is cleared first, so short or missing rows leave empty cells rather than the
        // old pattern. Tracks or steps beyond 12 x 48 are ignored.
        for (int track = 0; track < TRACKS; track++) {
            Arrays.fill(volumeGrid[track], -1);
            if (track < pattern.volumes.length) {
                for (int step = 0; step < STEPS && step < pattern.volumes[track].length; step++) {
                    volumeGrid[track][step] = pattern.volumes[track][step];
                }
            }
        }
        // A missing or non-positive tempo keeps the current bpm, which keeps the step delay's
        // divisor positive.
        if (pattern.bpm > 0) {
            bpm = pattern.bpm;
        }
        refreshCells();
        updateTitleArea();
        SoundPackage soundPackage = SoundPackageDao.getInstance().findSoundPackageById(pattern.pack);
        // The saved pack is loaded only if it differs from the current one, exists, and is either
        // unlocked or costs no points. Otherwise the cells play with the current pack.
        if (pattern.pack != packageType && soundPackage != null
                && (soundPackage.getIsUnlock() == 1 || soundPackage.getIntegral() == 0)) {
            loadPackage(soundPackage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 brings a SoundPackage under "position" and result code 4 brings pattern
        // JSON under "player", whatever the request code. Request codes 6 and 3 also need
        // RESULT_OK.
        if (resultCode == 5 && data != null) {
            loadPackage((SoundPackage) data.getSerializableExtra("position"));
        } else if (resultCode == 4 && data != null) {
            loadJsonPlayer(data.getStringExtra("player"));
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
            com.lordavia.rhythmicprogrammer.entry.Audio audio = data.getParcelableExtra(AudioActivity.HOT_AUDIO);
            ToastUtils.showToast(this, getString(R.string.picked_music, audio.getTitle()));
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            // Takes back the rate map and tempo that the launch for request code 3 sent out; bpm
            // keeps its value if the extra is missing.
            seekbarMap = (HashMap<Integer, Integer>) data.getSerializableExtra("seekbarMap");
            bpm = data.getIntExtra("bpm", bpm);
            updateTitleArea();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            if (playing) {
                stopPlayback();
                resetBeatIndicators();
            } else {
                startPlayback();
            }
        } else if (id == R.id.repeat) {
            toggleRepeatMode();
        } else if (id == R.id.record) {
            toggleRecording();
        } else if (id == R.id.recordings) {
            startActivity(new Intent(this, AudioListActivity.class));
        } else if (id == R.id.metronome) {
            startActivity(new Intent(this, Metronome.class));
        } else if (id == R.id.pitch) {
            // Request code 3 ties this launch to the branch in onActivityResult that reads back
            // seekbarMap and bpm.
            startActivityForResult(new Intent(this, PitchActivity.class).putExtra("seekbarMap", seekbarMap).putExtra("bpm", bpm), 3);
        } else if (id == R.id.music) {
            // Request code 6 comes back with an Audio under AudioActivity.HOT_AUDIO, whose title
            // is shown in a toast.
            startActivityForResult(new Intent(this, AudioActivity.class), 6);
        } else if (id == R.id.help) {
            startActivity(new Intent(this, InstructionActivity.class));
        } else if (id == R.id.save) {
            savePattern();
        } else if (id == R.id.example) {
            new RandomMusicDialog(this, new ExampleClickListener(this)).show();
        } else if (id == R.id.patterns) {
            // onActivityResult matches this screen's answer by its result code 4, not by this
            // request code.
            startActivityForResult(new Intent(this, PlayerListActivity.class), 4);
        } else if (id == R.id.sound) {
            SoundSelectDialog dialog = new SoundSelectDialog(this, 0, 0, null);
            // A chosen pack goes through the same loadPackage path as the pack loaded at startup.
            dialog.setSelectListener(this::loadPackage);
            dialog.show();
        } else if (id == R.id.points) {
            startActivity(new Intent(this, IntegralActivity.class));
        } else if (id == R.id.user) {
            if (UserAccount.getInstance().getUser() != null) {
                startActivity(new Intent(this, UserActivity.class));
            } else {
                UserAccount.getInstance().startLogin(this);
            }
        } else if (id == R.id.zoom) {
            // Cycles 0, 1, 2 and back to 0, giving 16, 12 and 8 columns.
            zoomLevel = (zoomLevel + 1) % 3;
            buildGrid();
            // buildGrid creates new indicators, so the playing step's light is set again. Playback
            // keeps running because advanceStep reads beatIndicators afresh at each step.
            if (playing && currentStep >= 0) {
                beatIndicators[currentStep].setBackgroundColor(getResources().getColor(R.color.step_on));
            }
        }
    }
}
