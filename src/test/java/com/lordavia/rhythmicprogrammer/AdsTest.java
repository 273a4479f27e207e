/*
 * Checks the ad-related UI without any loaded ad. The exit sheet first asks for a rating and then
 * offers the exit, with its ad slot empty. The skip countdown times out once, and a stop does not
 * count as a timeout. The pattern list's float slot stays empty, and the short-play screen reports
 * that it failed to start.
 */
package com.lordavia.rhythmicprogrammer;

import static com.lordavia.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.lordavia.core.rate.RatePrompt;
import com.lordavia.core.view.SkipCounterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Back shows the exit sheet as a DialogFragment; it is added asynchronously, so the tag is
     * polled until the fragment exists.
     */
    private static DialogFragment exitSheet(MainActivity main) throws Exception {
        main.onBackPressed();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment") != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment");
    }

    @Test
    public void backOffersRatingFirstThenExitWithTheEmptyAdSlot() throws Exception {
        MainActivity main = PadsTest.startMain();
        DialogFragment sheet = exitSheet(main);
        assertTrue(sheet.getDialog().isShowing());
        // On the first sheet, the button opens the store page and marks the app as rated; the app
        // stays open.
        sheet.getDialog().findViewById(R.id.btn_sure).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        assertTrue(RatePrompt.isCommented(main));
        assertFalse(main.isFinishing());

        DialogFragment rated = exitSheet(main);
        // After rating, the sheet offers the exit, and its ad container has no child views.
        assertEquals(0, ((ViewGroup) rated.getDialog().findViewById(R.id.ad_container)).getChildCount());
        Button exit = rated.getDialog().findViewById(R.id.btn_sure);
        assertEquals(main.getString(R.string.sure_exit_app), exit.getText().toString());
        exit.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void skipCountdownTimesOutOnceAndASkipOnlyStops() throws Exception {
        SkipCounterView counter = new SkipCounterView(RuntimeEnvironment.getApplication(), null);
        AtomicInteger timeouts = new AtomicInteger(), stops = new AtomicInteger();
        counter.setOnTimeOutListener(new SkipCounterView.TimeOutListener() {
            public void onTimeOut() {
                timeouts.incrementAndGet();
            }

            public void onStop() {
                stops.incrementAndGet();
            }
        });
        // A 300 ms duration keeps the timeout well within idleUntil's 20-second limit.
        counter.setDuration(300);
        assertFalse(counter.isFinished());
        counter.start();
        // Exactly one timeout is expected; the count is checked again after the second run.
        idleUntil(() -> timeouts.get() == 1);
        assertTrue(counter.isFinished());

        counter.setDuration(5000);
        // The second run lasts 5000 ms and is stopped at once, so the timeout must not fire.
        counter.start();
        counter.stop();
        // The looper is not run during the sleep, so this only shows that no timeout ran on
        // another thread in those 300 ms; the counts show a stop calls onStop once and not
        // onTimeOut.
        Thread.sleep(300);
        assertEquals(1, timeouts.get());
        assertEquals(1, stops.get());
    }

    @Test
    public void floatSlotStaysEmptyAndShortPlayReportsItsFailure() throws Exception {
        PlayerListActivity patterns = Robolectric.buildActivity(PlayerListActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) patterns.findViewById(R.id.floatAd)).getChildCount());

        ShortPlayActivity shortPlay = Robolectric.buildActivity(ShortPlayActivity.class).setup().get();
        // The toast text is compared character for character with the fixed string the screen
        // shows.
        assertEquals("短剧初始化失败！", ShadowToast.getTextOfLatestToast());
        // The short-play screen's frame stays empty after it fails to start.
        assertEquals(0, ((ViewGroup) shortPlay.findViewById(R.id.main_frame)).getChildCount());
    }
}
