/*
 * Tests the pad screen, MainActivity, together with PadPlayer loading and playing samples, the
 * pack list and its adapter, downloading and unzipping packs, and the packet.db upgrade. startMain
 * and finishLoading are also used by the other test classes. startMain starts the stub server,
 * builds MainActivity, reports each pad sample of the "knight" pack loaded, then waits until
 * PadPlayer is ready. PadPlayer is a singleton whose private soundPool is read by reflection, so
 * its Robolectric shadow can fire load events and record playbacks. finishLoading has to be called
 * after every pack switch, or the new pack never finishes loading.
 */
package com.lordavia.rhythmicprogrammer;

import static com.lordavia.TestServer.await;
import static com.lordavia.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.TestServer;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.db.SoundPackageDao;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.recorder.PadElement;
import com.lordavia.rhythmicprogrammer.recorder.PadPlayer;
import com.lordavia.rhythmicprogrammer.recorder.StreamRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PadsTest {

    /**
     * Stands in for the device's audio system: waits until the pack's twelve samples are handed to
     * SoundPool, then reports each of them loaded.
     */
    public static ShadowSoundPool finishLoading(String packDir) throws Exception {
        // Checking pad 1's path as well as the count keeps a wait after a pack switch from passing
        // on the previous pack's twelve pads.
        idleUntil(() -> PadPlayer.getInstance().getPads().size() == 12
                && PadPlayer.getInstance().getPad(1).getResPath().contains(packDir));
        Field field = PadPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(PadPlayer.getInstance()));
        for (PadElement pad : PadPlayer.getInstance().getPads()) {
            // notifyPathLoaded fires the pool's load-complete callback for that path, and these
            // callbacks are what move PadPlayer's progress and completion.
            pool.notifyPathLoaded(pad.getResPath(), true);
        }
        return pool;
    }

    static MainActivity startMain() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishLoading("knight");
        idleUntil(() -> PadPlayer.getInstance().isReady());
        return main;
    }

    @Test
    public void tapOnAPadPlaysItsSampleAtThePadVolume() throws Exception {
        MainActivity main = startMain();
        // The pack loaded at start is shown by its name, "Jazz".
        assertEquals("Jazz", ((TextView) main.findViewById(R.id.pack_name)).getText().toString());
        Field field = PadPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(PadPlayer.getInstance()));
        // Pad 6 of the start pack holds the kick sample.
        String kick = PadPlayer.getInstance().getPad(6).getResPath();
        assertTrue(kick.endsWith("kick.wav"));

        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN at (1, 1) is sent with no UP, so the pad has to sound on touch down
        // rather than on a click.
        main.findViewById(R.id.pad6).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleUntil(() -> pool.wasPathPlayed(kick));
        // leftVolume 1f is the volume expected for a pad that was never adjusted.
        assertEquals(1f, pool.getPathPlaybacks(kick).get(0).leftVolume, 0.001f);
    }

    @Test
    public void aPackLoadedOnTheLivePoolCountsItsOwnSamples() throws Exception {
        startMain();
        SoundPackage again = SoundPackageDao.getInstance().findSoundPackageById(1);
        again.loadPacketInfo();
        final int[] progress = {0, 0};
        // Loading the same pack again on the pool that already holds it must report progress up to
        // 100 and complete exactly once, counting only this load's twelve samples.
        PadPlayer.getInstance().init(again, new PadPlayer.PadPlayerListener() {
            public void onProgress(int percent) {
                // The arrays let the anonymous listener write results, since it can only capture
                // effectively final locals. Index 0 keeps the highest percent seen and index 1
                // counts completions.
                progress[0] = Math.max(progress[0], percent);
            }

            public void onComplete() {
                progress[1]++;
            }
        });
        finishLoading("knight");
        assertEquals(100, progress[0]);
        assertEquals(1, progress[1]);
    }

    @Test
    public void morePacksTileOpensThePackListWhosePickLoadsThePack() throws Exception {
        MainActivity main = startMain();
        // The sound button opens a dialog whose grid holds eight tiles, the last being More.
        main.findViewById(R.id.sound).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.xmly_gridview);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8 && grid.getChildCount() == 8);
        // The fourth column, with the More tile, is whole once the grid is scrolled to its end.
        ((View) grid.getParent().getParent()).scrollTo(grid.getWidth(), 0);
        // Child 7 is the eighth tile, which is the More tile.
        View moreTile = grid.getChildAt(7);
        Rect shown = new Rect();
        assertTrue(moreTile.getGlobalVisibleRect(shown));
        // Equal widths show the tile is not clipped after the scroll.
        assertEquals(moreTile.getWidth(), shown.width());
        // The More tile starts MusicPackageActivity for a result.
        moreTile.findViewById(R.id.rl).performClick();
        Intent more = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MusicPackageActivity.class.getName(), more.getComponent().getClassName());

        MusicPackageActivity list = Robolectric.buildActivity(MusicPackageActivity.class, more).setup().get();
        RecyclerView packs = list.findViewById(R.id.listView);
        idleUntil(() -> packs.getAdapter().getItemCount() == 10);
        packs.measure(0, 0);
        packs.layout(0, 0, 1000, 2000);
        // Tapping the third pack starts ThirdpartyLoginActivity instead of returning a pack.
        packs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl).performClick();
        assertEquals(ThirdpartyLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl).performClick();
        // The first pack is returned with result code 5 and the whole SoundPackage serialized
        // under the "position" extra.
        assertEquals(5, shadowOf(list).getResultCode());
        SoundPackage picked = (SoundPackage) shadowOf(list).getResultIntent().getSerializableExtra("position");
        assertEquals(1, picked.getId());
    }

    @Test
    public void packPagesProgressAndTipRows() throws Exception {
        TestServer.start();
        // Pages count from 1. Page 2 with size 4 starts at (2 - 1) * 4 + 1 = 5 and ends at 8.
        java.util.List<SoundPackage> second = SoundPackageDao.getInstance().querySoundPackagesByPage(2, 4);
        assertEquals(5, second.get(0).getId());
        assertEquals(8, second.get(3).getId());

        final int[] last = new int[1];
        java.io.File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
        com.lordavia.rhythmicprogrammer.utils.ZipUtils.downloadFile("packs/trap.zip", dir.getPath(), "/trap.zip",
                new com.lordavia.rhythmicprogrammer.utils.ResultCallback() {
                    public void onProgress(int progress) {
                        last[0] = progress;
                    }

                    public void onSuccess() {
                    }

                    public void onFailure(String errCode) {
                    }
                });
        // The last progress is 100 right after downloadFile returns, so the check needs no wait.
        assertEquals(100, last[0]);

        // An archive may list files in folders without entries for the folders themselves.
        java.io.File local = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "rhythmucprogrammermusic/nested.zip");
        local.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(local))) {
            // The archive holds only the file entry, with no entry for the kit folder.
            zip.putNextEntry(new java.util.zip.ZipEntry("kit/kick.wav"));
            zip.write(new byte[]{1, 2, 3});
        }
        com.lordavia.rhythmicprogrammer.utils.ZipUtils.unzipFromSource("locality:///nested.zip", dir.getPath() + "/nested", null);
        // The unzip created the kit folder itself and wrote all three bytes.
        assertEquals(3, new java.io.File(dir, "nested/kit/kick.wav").length());

        com.lordavia.rhythmicprogrammer.adapter.SoundPackageAdapter adapter =
                new com.lordavia.rhythmicprogrammer.adapter.SoundPackageAdapter(Robolectric.buildActivity(MusicPackageActivity.class).get(), false);
        // showMessage makes row 0 a tip row, so getItemViewType(0) picks the tip layout for
        // createViewHolder.
        adapter.showMessage("no packs");
        RecyclerView parent = new RecyclerView(org.robolectric.RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(parent.getContext()));
        RecyclerView.ViewHolder tip = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(tip, 0);
        assertEquals("no packs", ((TextView) tip.itemView.findViewById(R.id.tvTip)).getText().toString());
    }

    @Test
    public void aDatabaseThatHasTheExampleTableIsUpgradedToThePackFiles() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Starting with no file means PacketDB finds exactly the version-3 database built here.
        app.deleteDatabase("packet.db");
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("packet.db"), null);
        // The version-3 schema has sound_package with no music file filled in for pack 1, plus the
        // music_example table.
        old.execSQL("CREATE TABLE sound_package(id INTEGER PRIMARY KEY, user_id INTEGER, sound_package_name TEXT, sound_package_name_cn TEXT,"
                + " sound_package_name_tw TEXT, sound_package_image TEXT, sound_package_music_file TEXT, integral INTEGER)");
        old.execSQL("INSERT INTO sound_package(id, sound_package_name) VALUES (1, 'Jazz')");
        old.execSQL("CREATE TABLE music_example(id INTEGER PRIMARY KEY, example_name TEXT, example_name_cn TEXT, example_name_tw TEXT, example_file TEXT)");
        old.execSQL("INSERT INTO music_example(id, example_name) VALUES (1, 'Machine Core')");
        // Version 3 makes PacketDB run its upgrade when it next opens this file.
        old.setVersion(3);
        old.close();
        // Opening through PacketDB upgrades the file, after which pack 1's music file points at
        // the bundled knight.zip asset.
        try (android.database.Cursor c = new com.lordavia.rhythmicprogrammer.db.PacketDB(app).getReadableDatabase()
                .rawQuery("SELECT sound_package_music_file FROM sound_package WHERE id = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("file:///android_asset/knight.zip", c.getString(0));
        }
    }

    /**
     * The file the recorder decodes the current pack's kick into.
     */
    private static String decodedKick(MainActivity main) {
        // The StreamRecord is only used to ask CacheDirs where pad 6's sample would be decoded, so
        // the path can be compared across packs.
        return CacheDirs.decodedAudioPath(new StreamRecord(PadPlayer.getInstance().getPad(6).getResPath(), 0, 0, false, 100), main);
    }

    @Test
    public void serverPackDownloadsThroughBosAndAFailedPackKeepsTheCurrentOne() throws Exception {
        MainActivity main = startMain();
        String knightKick = decodedKick(main);
        // Fetches the server's pack list into the DAO, page 1 of up to 100, so that pack 9 exists
        // locally.
        await(UserAccount.getInstance().loadSoundPackages(1, 100, false));
        main.loadPackage(SoundPackageDao.getInstance().findSoundPackageById(9));
        finishLoading("trap");
        // The decoded kick path depends on the pack, so decoded audio of "knight" is not reused
        // for "trap".
        assertNotEquals(knightKick, decodedKick(main));
        idleUntil(() -> "Trap".contentEquals(((TextView) main.findViewById(R.id.pack_name)).getText()));

        // A pack whose archive is missing on the server fails to load.
        main.loadPackage(new SoundPackage(99, "", "Gone", "Gone", "Gone", 1, "packs/missing.zip"));
        idleUntil(() -> main.getString(R.string.package_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After that failure the toast is shown and packageType still names pack 9, the last pack
        // that loaded.
        assertEquals(9, main.packageType);
    }
}
