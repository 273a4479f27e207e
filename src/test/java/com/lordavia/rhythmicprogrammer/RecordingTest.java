/*
 * Drives the recorder end to end under Robolectric: a test starts the pad screen, records pad
 * playback with the record button, fills in the save dialog and reads back the bytes the test
 * media store holds. recordKick and save are static helpers; save needs a stopped recording whose
 * save dialog is open, and it returns only after the player dialog appears. The WAV checks rely on
 * a 44-byte header followed by 16-bit stereo samples at 44100 Hz, so one second is 44100 * 4
 * bytes. The list test then opens the recordings screen and renames, deletes and bulk-deletes rows
 * in the same store.
 */
package com.lordavia.rhythmicprogrammer;

import static com.lordavia.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.SoundPool;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.TestMediaStore;
import com.lordavia.common.widget.RingtonePlayerDialog;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.recorder.PadPlayer;
import com.lordavia.rhythmicprogrammer.recorder.StreamRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Runs before each test: installs the test media store so saves and queries resolve locally,
     * and gives every media player a 2000 ms duration, which is why the player dialog later shows
     * -00:02.
     */
    @Before
    public void mediaStore() {
        TestMediaStore.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Records the kick for a second of real time (the recorder reads the wall clock) from the
     * main screen and saves it under the name, format
     * and fade given in the save dialog; returns the bytes the media store holds.
     */
    static byte[] recordKick(MainActivity main, String name, boolean wav, boolean fade) throws Exception {
        // The pad player's SoundPool is private, so reflection reaches it to read the shadow's
        // playback log.
        Field field = PadPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(PadPlayer.getInstance()));
        String kick = PadPlayer.getInstance().getPad(6).getResPath();
        // Counts earlier kick playbacks so the wait below sees only a new one; in the list test
        // the second recording starts at 1 and waits for 2.
        int played = pool.wasPathPlayed(kick) ? pool.getPathPlaybacks(kick).size() : 0;
        main.findViewById(R.id.record).performClick();
        main.playPad(6);
        // Waits until the kick really sounds after recording began, so the recording opens with
        // the kick.
        idleUntil(() -> pool.wasPathPlayed(kick) && pool.getPathPlaybacks(kick).size() > played);
        // The recorder reads the wall clock, so a real sleep, not looper time, gives about one
        // second of audio; the WAV test needs at least 44100 * 4 data bytes.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The second click on record stops the recording and brings up the save dialog.
        main.findViewById(R.id.record).performClick();
        return save(main, name, wav, fade);
    }

    /**
     * Fills in the save dialog of the stopped recording; returns the bytes the media store holds.
     */
    static byte[] save(MainActivity main, String name, boolean wav, boolean fade) throws Exception {
        // Takes the dialog only once it holds the fade control, so an older dialog on top is not
        // mistaken for the save dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fade) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        // The format chosen here decides the extension appended below and so the display name the
        // media store is queried for.
        dialog.findViewById(wav ? R.id.format_wav : R.id.format_mp3).performClick();
        if (fade) {
            dialog.findViewById(R.id.fade).performClick();
        }
        String file = name + (wav ? ".wav" : ".mp3");
        // The duration is registered in advance under the exact temp path the saver writes, the
        // record temp dir plus name plus extension; a different path would leave the duration
        // unknown.
        ShadowMediaMetadataRetriever.addMetadata(CacheDirs.recordTempDir(main) + File.separator + file,
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        dialog.findViewById(R.id.save).performClick();
        // Saving ends by showing the ringtone player dialog; waiting for it ensures the media
        // store row exists before the query.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RingtonePlayerDialog);
        // Looks the saved file up by display name, e.g. "beat.wav"; moveToFirst fails the test if
        // no row was published.
        try (Cursor c = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_display_name=?", new String[]{file}, null)) {
            assertTrue(c.moveToFirst());
            // The test media store keeps each row's bytes in cache/media-store/<id>, so the id
            // from the cursor locates the content.
            return Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-store/" + c.getLong(0)).toPath());
        }
    }

    @Test
    public void pausesAreLeftOutAndAStopWhilePausedStillSaves() throws Exception {
        MainActivity main = PadsTest.startMain();
        // Tracks live time: from record to the first pause (about 500 ms), plus the near-zero span
        // between the resume and the immediate second pause, while about 2.5 s of wall time pass.
        long start = System.currentTimeMillis();
        main.findViewById(R.id.record).performClick();
        main.playPad(6);
        Thread.sleep(500);
        PadPlayer.getInstance().pauseAll();
        long played = System.currentTimeMillis() - start;
        Thread.sleep(1000);
        long resumed = System.currentTimeMillis();
        PadPlayer.getInstance().resumeAll();
        PadPlayer.getInstance().pauseAll();
        played += System.currentTimeMillis() - resumed;
        Thread.sleep(1000);
        // Stopping while paused must still bring up the save dialog.
        main.findViewById(R.id.record).performClick();
        byte[] wav = save(main, "paused", true, false);
        // Both pauses are left out: what is written spans only the time the pads were live.
        long writtenMs = (wav.length - 44) * 1000L / (44100 * 4);
        // 400 ms allows for a late start of the kick; more than played + 100 would mean a paused
        // span had been written.
        assertTrue(writtenMs + " ms written, " + played + " ms played", writtenMs >= 400 && writtenMs <= played + 100);
    }

    @Test
    public void volumeSegmentsAndDecodedCacheFiles() {
        StreamRecord record = new StreamRecord("/packs/a/kick.wav", 1, 0, false, 80);
        // switchSegment opens a new segment at 30, so any time after the switch reads 30 whatever
        // the starting value.
        record.switchSegment(30);
        assertEquals(30, record.getVolumeAt(System.currentTimeMillis() + 1000));
        // The same sample name in two packs decodes into two cache files.
        assertNotEquals(CacheDirs.decodedAudioPath(record, RuntimeEnvironment.getApplication()),
                CacheDirs.decodedAudioPath(new StreamRecord("/packs/b/kick.wav", 1, 0, false, 80), RuntimeEnvironment.getApplication()));
    }

    /**
     * Reads a dialog's TextView as a plain string for comparison.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void recordedPadIsSavedAsWavPublishedAndPlayedBack() throws Exception {
        MainActivity main = PadsTest.startMain();
        byte[] wav = recordKick(main, "beat", true, true);

        // WAV header fields are little-endian, so the buffer reads them in that order.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // RIFF size is the file length minus the 8 bytes of the RIFF tag and size field.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        // 2 channels at offset 22, 44100 Hz at 24 and 16 bits per sample at 34 make 4 bytes per
        // frame.
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        // The data size field must equal everything after the 44-byte header.
        assertEquals(wav.length - 44, header.getInt(40));
        assertTrue(wav.length - 44 >= 44100 * 4);
        // The kick opens the recording; the fade lowers the first quarter but keeps it.
        int peak = 0;
        // Scans the first quarter of the data, sample by 2-byte sample across both channels; a
        // peak above 1000 shows the fade kept the kick audible.
        for (int i = 44; i < 44 + (wav.length - 44) / 4; i += 2) {
            peak = Math.max(peak, Math.abs(header.getShort(i)));
        }
        assertTrue(peak > 1000);

        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("beat.wav", text(player, R.id.tvFileName));
        // The player shows the remaining time as negative; the 2000 ms from mediaStore gives
        // -00:02.
        assertEquals("-00:02", text(player, R.id.tvAudioTime));
        player.findViewById(R.id.ibPlay).performClick();
        // 1100 ms of looper time moves the shown position to 00:01.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("00:01", text(player, R.id.tvCurrentTime));
    }

    @Test
    public void recordingsListRenamesDeletesAndDeletesTheSelection() throws Exception {
        MainActivity main = PadsTest.startMain();
        recordKick(main, "one", true, false);
        byte[] mp3 = recordKick(main, "two", false, true);
        // 0xFF followed by the top three bits of the next byte set is an MPEG audio frame sync,
        // showing the MP3 path wrote encoded frames rather than PCM.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);

        // The recordings screen reads the media store only with this permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        main.findViewById(R.id.recordings).performClick();
        // The recordings button starts AudioListActivity; its started intent is replayed to build
        // the screen.
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.audioListView);
        // The list loads asynchronously, so the test waits for both recordings.
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        // RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // The test does not fix the row order, so the position of "one.wav" is looked up.
        int one = "one.wav".equals(rowName(rows, 0)) ? 0 : 1;

        // Tapping a row opens its options dialog; rename then opens a name dialog.
        rows.findViewHolderForAdapterPosition(one).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.filename)).setText("groove");
        rename.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        // The extension is kept: typing "groove" yields "groove.wav" in the row and exactly once
        // in the store.
        assertEquals("groove.wav", rowName(rows, one));
        assertEquals(1, count(list, "groove.wav"));

        rows.findViewHolderForAdapterPosition(one).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(0, count(list, "groove.wav"));

        // Enters selection mode, presses ly_btn_yes and confirms the alert, after which the
        // remaining "two.mp3" is gone from the store.
        list.findViewById(R.id.selection).performClick();
        list.findViewById(R.id.ly_btn_yes).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(list, "two.mp3"));
    }

    @Test
    public void refusedStorageShowsThePermissionTip() {
        // Built without the read permission granted.
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // A denied read permission for request code 20 must show the permission tip dialog.
        list.onRequestPermissionsResult(20, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof com.lordavia.common.widget.PermissionTipDialog && tip.isShowing());
    }

    /**
     * Reads the file name shown in the row at this adapter position; the list must be laid out
     * first.
     */
    private static String rowName(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fileName)).getText().toString();
    }

    /**
     * Counts store rows with this display name: 0 means deleted, 1 means present once.
     */
    private static int count(AudioListActivity list, String name) {
        try (Cursor c = list.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_display_name=?", new String[]{name}, null)) {
            return c.getCount();
        }
    }
}
