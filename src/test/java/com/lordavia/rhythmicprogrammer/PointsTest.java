/*
 * Tests the points features: the points screen IntegralActivity, the daily sign-in, the
 * first-login reward, paging of the points history, turning points into ad removal, and unlocking
 * sound packs. Before each test the account is signed out and ScoreUtils's static instance is
 * nulled, so rules and totals fetched in one test are never seen in the next. Accounts are
 * registered through ApiRepository against the stub server, using the code the server last issued
 * for the phone. pointsWith110 builds the common starting point: a new account takes the 100
 * first-login reward on the pad screen, then signs in for 10.
 */
package com.lordavia.rhythmicprogrammer;

import static com.lordavia.TestServer.await;
import static com.lordavia.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.TestServer;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.db.SoundPackageDao;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.dialog.IntegralChangeDialog;
import com.lordavia.rhythmicprogrammer.dialog.RecordTipsDialog;
import com.lordavia.rhythmicprogrammer.dialog.SampleDialog;
import com.lordavia.rhythmicprogrammer.dialog.SoundPackageIntegralDialog;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;
import com.lordavia.rhythmicprogrammer.utils.ScoreUtils;
import com.lordavia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @Before
    public void signedOutWithFreshScores() throws Exception {
        UserAccount.getInstance().logout();
        // Nulling the singleton field keeps ScoreUtils's rules and totals from an earlier test out
        // of this one.
        Field instance = ScoreUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * requestCaptcha's data is a token that registerUser needs with the code. Registering leaves
     * the new user signed in, as the later tests rely on.
     */
    private static void signUp(StubServer server, String phone) throws Exception {
        String token = await(ApiRepository.getInstance().requestCaptcha(phone, 0)).getData();
        await(ApiRepository.getInstance().registerUser(phone, "secret1", server.lastCode(phone), token));
    }

    /**
     * The points tile starts IntegralActivity, built here from that intent. When nobody is signed
     * in the screen finishes at once.
     */
    private static IntegralActivity openPoints(MainActivity main) {
        main.findViewById(R.id.points).performClick();
        return Robolectric.buildActivity(IntegralActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void awaitDialog(Class<? extends Dialog> type) throws Exception {
        // Requiring isShowing keeps a dialog of the right type that was already dismissed from
        // passing.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pointsScreenNeedsLoginShowsTheBalanceAndSignsInOnceADay() throws Exception {
        StubServer server = TestServer.start();
        MainActivity main = PadsTest.startMain();
        assertTrue(openPoints(main).isFinishing());

        signUp(server, "13800000031");
        IntegralActivity points = openPoints(main);
        // Sign-in needs the RULE_SIGN_IN rule and the score totals, so the test waits for both as
        // well as the starting balance of 0.
        idleUntil(() -> "0".equals(text(points, R.id.my_integral)) && ScoreUtils.getInstance().findRule("RULE_SIGN_IN") != null
                && ScoreUtils.getInstance().getScoreAll() != null);
        points.findViewById(R.id.sigin_in).performClick();
        awaitDialog(IntegralChangeDialog.class);
        // The sign-in rule is worth 10, so the dialog shows +10, the balance becomes 10 and the
        // button reads complete.
        assertEquals("+10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.integral_num)).getText().toString());
        idleUntil(() -> "10".equals(text(points, R.id.my_integral)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.complete), text(points, R.id.tv_sign));

        points.findViewById(R.id.watchAd).performClick();
        // The ad cannot load here, so the toast appears and the balance stays 10.
        idleUntil(() -> points.getString(R.string.ad_load_faild).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", text(points, R.id.my_integral));

        points.findViewById(R.id.transcribe).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecordTipsDialog);
        points.findViewById(R.id.unlock_sample).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SampleDialog);
    }

    @Test
    public void firstLoginRewardShowsOnThePadScreenOnceAndRecordingShowsItsOwnAmount() throws Exception {
        StubServer server = TestServer.start();
        signUp(server, "13800000032");
        // A new account starts with isFirst_login set.
        assertTrue(UserAccount.getInstance().getUser().isFirst_login());
        MainActivity main = PadsTest.startMain();
        // Opening the pad screen shows the +100 first-login reward and clears the flag, so the
        // reward shows only once.
        awaitDialog(IntegralChangeDialog.class);
        assertEquals("+100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.integral_num)).getText().toString());
        assertFalse(UserAccount.getInstance().getUser().isFirst_login());

        // Reward type 1 shows its own amount, +20, not the 10 of sign-in.
        IntegralUtils.rewardIntegral(1, main, false, null);
        idleUntil(() -> "+20".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.integral_num)).getText()));
    }

    @Test
    public void historyPagesAndRefreshStartsAgainFromTheFirstPage() throws Exception {
        // After 100 + 10, the +20 reward gives this account three history entries.
        IntegralActivity points = pointsWith110("13800000033");
        IntegralUtils.rewardIntegral(1, points, false, null);
        idleUntil(() -> "+20".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.integral_num)).getText()));

        points.findViewById(R.id.integral_list).performClick();
        ActivityController<IntegralListActivity> controller = Robolectric.buildActivity(IntegralListActivity.class, shadowOf(points).getNextStartedActivity());
        // pageSize is set before setup() runs onCreate, so the first request already asks for
        // pages of 2.
        Field pageSize = IntegralListActivity.class.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        pageSize.set(controller.get(), 2);
        IntegralListActivity history = controller.setup().get();
        RecyclerView list = history.findViewById(R.id.integralListView);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        // A second stop at the bottom while the page is on its way asks for nothing more.
        ((List<RecyclerView.OnScrollListener>) listeners.get(list)).get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        ((List<RecyclerView.OnScrollListener>) listeners.get(list)).get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        Field page = IntegralListActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        // page is 2, not 3, so the second stop asked for nothing.
        assertEquals(2, page.get(history));
        // Page two holds the one remaining entry, so 2 + 1 = 3 rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);

        // Refreshing starts again from page 1 and replaces the rows, leaving 2.
        TestServer.pullToRefresh(history);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    private static IntegralActivity pointsWith110(String phone) throws Exception {
        StubServer server = TestServer.start();
        signUp(server, phone);
        MainActivity main = PadsTest.startMain();
        awaitDialog(IntegralChangeDialog.class);
        IntegralActivity points = openPoints(main);
        idleUntil(() -> ScoreUtils.getInstance().findRule("RULE_SIGN_IN") != null && ScoreUtils.getInstance().getScoreAll() != null);
        points.findViewById(R.id.sigin_in).performClick();
        // 100 for the first login plus 10 for signing in makes 110.
        idleUntil(() -> "110".equals(text(points, R.id.my_integral)));
        return points;
    }

    @Test
    public void removeAdsOffersConvertPointsAndOneTheyDoNotCoverIsRefused() throws Exception {
        IntegralActivity points = pointsWith110("13800000034");
        points.findViewById(R.id.remove_ad).performClick();
        Dialog offers = ShadowDialog.getLatestDialog();
        // The third option becomes visible once the offers have loaded.
        idleUntil(() -> offers.findViewById(R.id.select_third_ll).getVisibility() == View.VISIBLE);
        offers.findViewById(R.id.select_second).performClick();
        // With the second offer chosen, the convert button is disabled, as the balance does not
        // cover it.
        assertFalse(offers.findViewById(R.id.integral).isEnabled());
        offers.findViewById(R.id.select_first).performClick();
        // The first offer is converted, which takes the balance from 110 to 10, shows the deadline
        // and makes VIP valid.
        offers.findViewById(R.id.integral).performClick();
        idleUntil(() -> !offers.isShowing());
        idleUntil(() -> "10".equals(text(points, R.id.my_integral)) && points.findViewById(R.id.deadline).getVisibility() == View.VISIBLE);
        assertEquals(IntegralUtils.VipStatus.VIP_VALID, IntegralUtils.getVipStatus());
    }

    @Test
    public void soundPackUnlocksAfterTheServerConfirmsAndACostlierOneIsRefused() throws Exception {
        IntegralActivity points = pointsWith110("13800000035");
        points.findViewById(R.id.unlock_sound).performClick();
        Intent musicPackages = shadowOf(points).getNextStartedActivity();
        // The isIntegral extra opens the pack list for unlocking with points.
        assertTrue(musicPackages.getBooleanExtra("isIntegral", false));
        MusicPackageActivity packs = Robolectric.buildActivity(MusicPackageActivity.class, musicPackages).setup().get();
        RecyclerView grid = packs.findViewById(R.id.listView);
        // The adapter's data can hold rows other than packs, so the count is a lower bound.
        idleUntil(() -> grid.getAdapter().getItemCount() >= 10);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        List<Object> items = ((com.lordavia.rhythmicprogrammer.adapter.SoundPackageAdapter) grid.getAdapter()).getData();
        int trap = -1, dance = -1;
        // Positions are found by pack id because the data mixes SoundPackage items with other
        // objects.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SoundPackage && ((SoundPackage) items.get(i)).getId() == 9) trap = i;
            if (items.get(i) instanceof SoundPackage && ((SoundPackage) items.get(i)).getId() == 2) dance = i;
        }
        grid.findViewHolderForAdapterPosition(trap).itemView.findViewById(R.id.rl).performClick();
        awaitDialog(SoundPackageIntegralDialog.class);
        Dialog expensive = ShadowDialog.getLatestDialog();
        // The balance cannot cover pack 9, so its dialog puts integral_insufficient on the button
        // instead of unlocking.
        idleUntil(() -> points.getString(R.string.integral_insufficient).contentEquals(((TextView) expensive.findViewById(R.id.integral)).getText()));
        expensive.dismiss();

        grid.findViewHolderForAdapterPosition(dance).itemView.findViewById(R.id.rl).performClick();
        awaitDialog(SoundPackageIntegralDialog.class);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals(0, SoundPackageDao.getInstance().findSoundPackageById(2).getIsUnlock());
        unlock.findViewById(R.id.integral).performClick();
        // Pack 2 is marked unlocked in the DAO only after the server confirms. The balance then
        // falls from 110 to 10.
        idleUntil(() -> SoundPackageDao.getInstance().findSoundPackageById(2).getIsUnlock() == 1);
        idleUntil(() -> "10".equals(text(points, R.id.my_integral)));
    }
}
