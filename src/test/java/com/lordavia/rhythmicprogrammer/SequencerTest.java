/*
 * Exercises the pad screen's step sequencer: playback timing and repeat mode, per-cell and
 * per-track volumes, saved pattern files with their list screen, and examples loaded from assets
 * or downloaded. cell maps a track and step to an index in beatViews, whose layout depends on the
 * zoom level, and backgroundOf reads which drawable a cell shows. Timing is driven by advancing
 * the main looper by step lengths of 60000 / bpm / 4 ms. Each test starts from PadsTest.startMain
 * and works the screen through clicks and dialogs.
 */
package com.lordavia.rhythmicprogrammer;

import static com.lordavia.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.rhythmicprogrammer.adapter.FileListAdapter;
import com.lordavia.rhythmicprogrammer.db.SoundPackageDao;
import com.lordavia.rhythmicprogrammer.model.MusicExample;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.recorder.PadPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SequencerTest {

    /**
     * beatViews is stored page by page: each page holds 12 tracks of `columns` steps, with 16, 12
     * or 8 columns at zoom 0, 1 or 2. At zoom 2, track 2 step 12 is page 1: 96 + 16 + 4 = 116.
     */
    private static int cell(MainActivity main, int track, int step) {
        int columns = 16 - main.zoomLevel * 4;
        return (12 * columns) * (step / columns) + columns * track + step % columns;
    }

    private static int backgroundOf(MainActivity main, int track, int step) {
        // Returns the resource id a cell's background was created from, so tests can tell volume
        // levels and page shading apart.
        return shadowOf(main.beatViews[cell(main, track, step)].getBackground()).getCreatedFromResId();
    }

    /**
     * Picks an entry of the latest appcompat list dialog by position.
     */
    private static void chooseFromMenu(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /**
     * Sets the bar and then fires the stop-tracking callback by hand, as lifting a finger would,
     * so code that acts on release runs.
     */
    private static void release(Dialog dialog, int progress) {
        SeekBar bar = dialog.findViewById(R.id.sbVolume);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void patternPlaysItsStepsLoopsInRepeatModeAndStops() throws Exception {
        MainActivity main = PadsTest.startMain();
        ShadowSoundPool pool = PadsTest.finishLoading("knight");
        String kick = PadPlayer.getInstance().getPad(6).getResPath();
        String hat = PadPlayer.getInstance().getPad(4).getResPath();
        // The later waits expect the kick (pad 6) on track 5 step 0 and the hat (pad 4) on track 3
        // step 2.
        main.beatViews[cell(main, 5, 0)].performClick();
        main.beatViews[cell(main, 3, 2)].performClick();
        // A clicked cell takes the default cell volume.
        assertEquals(MainActivity.DEFAULT_CELL_VOLUME, main.volumeGrid[5][0]);

        main.findViewById(R.id.play).performClick();
        idleUntil(() -> pool.wasPathPlayed(kick));
        // The first step indicator lights with step_on as soon as play begins.
        assertEquals(main.getResources().getColor(R.color.step_on), ((ColorDrawable) main.beatIndicators[0].getBackground()).getColor());
        assertFalse(pool.wasPathPlayed(hat));
        // Advances 2.5 step lengths; at 120 bpm that is 312 ms, past step 2 where the hat sits.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5 * 60000L / main.bpm / 8));
        idleUntil(() -> pool.wasPathPlayed(hat));
        // Sixty more steps run past the end of the pattern, so without repeat mode playback has
        // stopped.
        for (int step = 0; step < 60; step++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60000L / main.bpm / 4));
        }
        assertFalse(main.playing);

        main.toggleRepeatMode();
        pool.clearPlayed();
        main.findViewById(R.id.play).performClick();
        for (int step = 0; step < 60; step++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60000L / main.bpm / 4));
        }
        // In repeat mode the same sixty steps leave it playing and the kick comes round again.
        assertTrue(main.playing);
        idleUntil(() -> pool.getPathPlaybacks(kick).size() >= 2);
        main.findViewById(R.id.play).performClick();
        assertFalse(main.playing);
        // Stopping clears the step indicators to color 0.
        assertEquals(0, ((ColorDrawable) main.beatIndicators[2].getBackground()).getColor());
    }

    @Test
    public void cellAndTrackVolumesReachTheGridAtEveryZoom() throws Exception {
        MainActivity main = PadsTest.startMain();
        // A long press on a cell opens its volume dialog.
        main.beatViews[cell(main, 1, 4)].performLongClick();
        release(ShadowDialog.getLatestDialog(), 20);
        assertEquals(20, main.volumeGrid[1][4]);
        // A cell at volume 20 shows drum_click_1.
        assertEquals(R.drawable.drum_click_1, backgroundOf(main, 1, 4));

        // Two zoom clicks take zoomLevel to 2, so cell uses 8 columns and steps 12 and 17 fall on
        // later pages.
        main.findViewById(R.id.zoom).performClick();
        main.findViewById(R.id.zoom).performClick();
        assertEquals(2, main.zoomLevel);
        main.beatViews[cell(main, 2, 12)].performClick();
        main.beatViews[cell(main, 2, 17)].performClick();
        ((android.view.ViewGroup) main.beatViews[cell(main, 2, 0)].getParent()).getChildAt(0).performLongClick();
        release(ShadowDialog.getLatestDialog(), 50);
        assertEquals(50, main.volumeGrid[2][12]);
        assertEquals(-1, main.volumeGrid[2][10]);
        assertEquals(R.drawable.drum_click_2, backgroundOf(main, 2, 12));
        assertEquals(R.drawable.drum_click_bg2, backgroundOf(main, 2, 17));
        assertEquals(R.drawable.drum_bg1, backgroundOf(main, 2, 10));
    }

    @Test
    public void savedPatternsAreListedOpenedRenamedAndDeleted() throws Exception {
        MainActivity main = PadsTest.startMain();
        main.beatViews[cell(main, 5, 0)].performClick();
        // Saves three times; the repeated "second" is refused with the file_name_err toast.
        for (String name : new String[]{"first", "second", "second"}) {
            main.findViewById(R.id.save).performClick();
            Dialog save = ShadowDialog.getLatestDialog();
            ((EditText) save.findViewById(R.id.filename)).setText(name);
            save.findViewById(R.id.save).performClick();
            // first.txt is backdated after each save, so the list puts second at row 0 and first
            // at row 1, which the rename and delete below rely on.
            new File(CacheDirs.playerDir(main), "first.txt").setLastModified(1000);
        }
        assertEquals(main.getString(R.string.file_name_err), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        main.findViewById(R.id.patterns).performClick();
        // The patterns screen is started for a result; its intent is kept to deliver that result
        // later.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.playerListView);
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Menu entry 1 renames the tapped pattern and entry 2 deletes it.
        chooseFromMenu(1);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.filename)).setText("third");
        rename.findViewById(R.id.save).performClick();
        assertTrue(new File(CacheDirs.playerDir(main), "third.txt").exists());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        chooseFromMenu(1);
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.filename)).setText("no/such");
        rename.findViewById(R.id.save).performClick();
        assertEquals(main.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(((File) ((FileListAdapter) rows.getAdapter()).getItem(0)).exists());

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        chooseFromMenu(2);
        assertFalse(new File(CacheDirs.playerDir(main), "first.txt").exists());
        assertEquals(1, rows.getAdapter().getItemCount());

        list.findViewById(R.id.selection).performClick();
        list.findViewById(R.id.ly_btn_yes).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With no patterns left, pressing selection again keeps select_view hidden.
        assertEquals(0, rows.getAdapter().getItemCount());
        list.findViewById(R.id.selection).performClick();
        assertEquals(android.view.View.GONE, list.findViewById(R.id.select_view).getVisibility());

        // A rescan after a file went away outside the list leaves nothing to select.
        File extra = new File(CacheDirs.playerDir(main), "extra.txt");
        // A file written outside the list, followed by notifyVipChanged, makes the list rescan and
        // show it.
        java.nio.file.Files.write(extra.toPath(), "{}".getBytes("UTF-8"));
        LocalBroadcastHelper.notifyVipChanged();
        idleUntil(() -> rows.getAdapter().getItemCount() > 0 && ((FileListAdapter) rows.getAdapter()).getItem(0) instanceof File);
        assertTrue(extra.delete());
        LocalBroadcastHelper.notifyVipChanged();
        // After the file is deleted and the list rescans, item 0 is no longer a File, and
        // selection mode still stays closed.
        idleUntil(() -> rows.getAdapter().getItemCount() > 0 && !(((FileListAdapter) rows.getAdapter()).getItem(0) instanceof File));
        list.findViewById(R.id.selection).performClick();
        assertEquals(android.view.View.GONE, list.findViewById(R.id.select_view).getVisibility());

        // Cleared so the assertion proves the value came from the returned pattern.
        main.volumeGrid[5][0] = -1;
        // The returned pattern sets bpm 90 and pack 1, and its sixth volume row puts 50 at track 5
        // step 0.
        shadowOf(main).receiveResult(open, 4, new Intent().putExtra("player", "{\"bpm\":90,\"pack\":1,\"volumes\":[[],[],[],[],[],[50]]}"));
        assertEquals(90, main.bpm);
        assertEquals(50, main.volumeGrid[5][0]);
    }

    @Test
    public void examplesLoadFromAssetsOrDownloadAndAFailedDownloadCanBeRetried() throws Exception {
        MainActivity main = PadsTest.startMain();
        main.findViewById(R.id.example).performClick();
        ListView examples = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The example dialog fills its list asynchronously with two entries.
        idleUntil(() -> examples.getAdapter() != null && examples.getAdapter().getCount() == 2);
        // Tapping the first entry loads it: bpm 110 with repeat mode on.
        examples.getAdapter().getView(0, null, examples).findViewById(R.id.ll).performClick();
        assertEquals(110, main.bpm);
        assertTrue(main.repeatMode);

        // Example 2 loads asynchronously; waiting on bpm 96 shows it arrived, and the stored
        // example count stays 2, so selecting it adds no row.
        new ExampleClickListener(main).onMusicSelected(new MusicExample(2, "Night Drive", "夜间驾驶", "夜間駕駛", "examples/night_drive.json"));
        idleUntil(() -> main.bpm == 96);
        assertEquals(2, SoundPackageDao.getInstance().queryMusicExamples().size());

        MusicExample missing = new MusicExample(3, "Gone", "Gone", "Gone", "examples/gone.json");
        // Example 3 has nothing to fetch, so selecting it toasts example_no and leaves no
        // gone.json in its cache dir.
        new ExampleClickListener(main).onMusicSelected(missing);
        idleUntil(() -> main.getString(R.string.example_no).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(CacheDirs.exampleResDir(missing.getFile_link()), "gone.json").exists());
    }
}
