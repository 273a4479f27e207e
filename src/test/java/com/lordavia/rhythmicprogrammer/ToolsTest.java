/*
 * Covers the tools reached from the pad screen: metronome, tap tempo, pitch screen and help. open
 * clicks an entry, checks that the started intent targets the expected activity and builds that
 * activity from it. MetronomeEngine is a singleton whose private player and soundPool are read by
 * reflection; leaving the metronome stores its tempo and measure in default shared preferences,
 * which the pad screen shows as its tempo label. Tap tempo and the engine tests use real sleeps
 * because they measure elapsed time.
 */
package com.lordavia.rhythmicprogrammer;

import static com.lordavia.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.act.SplashActivity;
import com.lordavia.rhythmicprogrammer.account.MetronomeEngine;
import com.lordavia.rhythmicprogrammer.recorder.PadPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static <T extends Activity> T open(MainActivity main, int entry, Class<T> screen) {
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Sends a single ACTION_DOWN at the current uptime to the tempo view; each down counts as one
     * tap.
     */
    private static void tap(Metronome metronome) {
        long now = SystemClock.uptimeMillis();
        metronome.findViewById(R.id.actTempo).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void metronomeClicksAccentedBeatsAndItsDefaultsReachThePadScreen() throws Exception {
        MainActivity main = PadsTest.startMain();
        Metronome metronome = open(main, R.id.metronome, Metronome.class);
        TextView bpm = metronome.findViewById(R.id.bpmTextView);
        assertEquals("120", bpm.getText().toString());
        // The metronome opens at 120 bpm with 4 beats per measure checked.
        assertEquals(R.id.measure4, ((RadioGroup) metronome.findViewById(R.id.bpc)).getCheckedRadioButtonId());

        ((RadioGroup) metronome.findViewById(R.id.bpc)).check(R.id.measure3);
        metronome.findViewById(R.id.btnPlayStop).performClick();
        assertTrue(MetronomeEngine.getInstance().isRunning());
        // Each add raises the tempo by 1, so the engine's player goes from 120 to 122.
        metronome.findViewById(R.id.add).performClick();
        metronome.findViewById(R.id.add).performClick();
        Field player = MetronomeEngine.class.getDeclaredField("player");
        player.setAccessible(true);
        assertEquals(122, ((BeatPlayer) player.get(MetronomeEngine.getInstance())).getBpm());
        Field field = MetronomeEngine.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(MetronomeEngine.getInstance()));
        // With 3 beats per measure, both the accented and the normal click sound.
        idleUntil(() -> pool.wasResourcePlayed(R.raw.metronome_accent) && pool.wasResourcePlayed(R.raw.metronome_click));

        // Back stops the engine and stores 122 and 3 as defaults, which the pad screen then shows
        // as "122 BPM".
        metronome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MetronomeEngine.getInstance().isRunning());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals(122, prefs.getInt("default_bpm", 0));
        assertEquals(3, prefs.getInt("default_measure", 0));
        idleUntil(() -> "122 BPM".contentEquals(((TextView) main.findViewById(R.id.tempo_text)).getText()));
    }

    @Test
    public void untouchedMetronomeSavesFourBeatsAndMutedEngineStaysSilent() throws Exception {
        MainActivity main = PadsTest.startMain();
        Metronome metronome = open(main, R.id.metronome, Metronome.class);
        // Leaving without changes stores 4 beats per measure.
        metronome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(main).getInt("default_measure", 0));

        MetronomeEngine engine = MetronomeEngine.getInstance();
        // At 500 bpm a beat lasts 120 ms, so a 300 ms run spans several beats.
        engine.setBpm(500);
        engine.start(true);
        engine.stop();
        Field field = MetronomeEngine.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        // The sleep lets the first run's late work finish before the log is cleared, so any accent
        // logged after this came from the second start(true) run.
        Thread.sleep(300);
        shadowOf((SoundPool) field.get(engine)).clearPlayed();
        engine.start(true);
        Thread.sleep(300);
        engine.stop();
        assertFalse(shadowOf((SoundPool) field.get(engine)).wasResourcePlayed(R.raw.metronome_accent));
    }

    @Test
    public void tapTempoSetsTheBpmFromTheTapsAndStartsOverAfterTwoSeconds() throws Exception {
        MainActivity main = PadsTest.startMain();
        Metronome metronome = open(main, R.id.metronome, Metronome.class);
        TextView bpm = metronome.findViewById(R.id.bpmTextView);
        // Two taps about 500 ms apart give 60000 / 500 = 120 bpm; the real gap is a little longer,
        // hence the range above 100 up to 120.
        tap(metronome);
        Thread.sleep(500);
        tap(metronome);
        assertTrue(bpm.getText().toString(), Integer.parseInt(bpm.getText().toString()) > 100);
        assertTrue(bpm.getText().toString(), Integer.parseInt(bpm.getText().toString()) <= 120);
        // A gap over two seconds starts the taps over, so the next pair 250 ms apart gives about
        // 240 rather than an average with the old taps.
        Thread.sleep(2200);
        tap(metronome);
        Thread.sleep(250);
        tap(metronome);
        assertTrue(bpm.getText().toString(), Integer.parseInt(bpm.getText().toString()) > 200);
    }

    @Test
    public void pitchScreenSetsTrackRatesAndTempoForThePadScreen() throws Exception {
        MainActivity main = PadsTest.startMain();
        PitchActivity pitch = open(main, R.id.pitch, PitchActivity.class);
        assertEquals("120", ((TextView) pitch.findViewById(R.id.bpm_value)).getText().toString());
        RecyclerView rows = pitch.findViewById(R.id.pitch_list);
        // Measure and layout create the holders; row 5 is the track that pad 6 plays.
        rows.measure(0, 0);
        rows.layout(0, 0, 2000, 600);
        SeekBar kick = rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.volABSeekBar);
        // Progress 90 on that row makes the next pad 6 playback run at rate 2.0.
        kick.setProgress(90);
        main.playPad(6);
        Field field = PadPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(PadPlayer.getInstance()));
        String path = PadPlayer.getInstance().getPad(6).getResPath();
        idleUntil(() -> pool.wasPathPlayed(path));
        assertEquals(2f, pool.getPathPlaybacks(path).get(0).rate, 0.001f);

        pitch.findViewById(R.id.back).performClick();
        // Going back without changes returns bpm 120.
        assertEquals(120, shadowOf(pitch).getResultIntent().getIntExtra("bpm", 0));

        main.findViewById(R.id.pitch).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        pitch = Robolectric.buildActivity(PitchActivity.class, request).setup().get();
        // page2 and then bpm_add raise the tempo to 121; the result delivered to the pad screen
        // updates its tempo label, and seekbarMap keeps 90 for track 5.
        pitch.findViewById(R.id.page2).performClick();
        pitch.findViewById(R.id.bpm_add).performClick();
        pitch.findViewById(R.id.back).performClick();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(pitch).getResultIntent());
        assertEquals("121 BPM", ((TextView) main.findViewById(R.id.tempo_text)).getText().toString());
        assertEquals(90, (int) main.seekbarMap.get(5));
    }

    @Test
    public void helpOpensTheInstructionsWhoseResumeAdIsTheSplash() throws Exception {
        MainActivity main = PadsTest.startMain();
        InstructionActivity help = open(main, R.id.help, InstructionActivity.class);
        // showAd starts the splash screen with the resume action.
        help.showAd();
        Intent resume = shadowOf(help).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("MVT_ACTION_RESUME_SPLASH_SHOW", resume.getAction());
        help.findViewById(R.id.back).performClick();
        // The back button finishes the help screen.
        assertTrue(help.isFinishing());
    }
}
