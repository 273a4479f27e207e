/*
 * Drives the VIP purchase screens, the feedback ticket screens and the FAQ list against the local
 * server with a freshly registered, signed-in user. Before each test a new account is registered
 * through ApiRepository using the code the server recorded. After each test the payment switch is
 * cleared. The helper next waits for the next screen the app starts and builds it from that
 * intent. serverDown stops the server inside a try block to test offline handling and restarts it
 * on the same port when the block closes.
 */
package com.lordavia.commonui;

import static com.lordavia.TestServer.await;
import static com.lordavia.TestServer.idleUntil;
import static com.lordavia.TestServer.pullToRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alipay.sdk.app.PayTask;
import com.lordavia.TestMediaStore;
import com.lordavia.TestServer;
import com.lordavia.commonui.feedback.FeedbackDetailActivity;
import com.lordavia.commonui.feedback.MoreQuestionActivity;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.commonui.vip.act.BuyVipFailedActivity;
import com.lordavia.commonui.vip.act.BuyVipSuccessActivity;
import com.lordavia.opensdk.ali.AliPayProcessActivity;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class VipAndFeedbackTest {
    /**
     * This test's Robolectric application; its shadow records every activity the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        // Clears any user left signed in by an earlier test before registering a new one.
        UserAccount.getInstance().logout();
        StubServer server = TestServer.start();
        // The server keeps its accounts across tests, so each run uses a new number: Math.random()
        // giving 0.5 makes the suffix 4000 + 2500 = 6500, and every result falls between 4000 and
        // 8999.
        String phone = "1380000" + (4000 + (int) (Math.random() * 5000));
        // getData of the captcha response is the token that registerUser needs along with the
        // code.
        String token = await(ApiRepository.getInstance().requestCaptcha(phone, 0)).getData();
        // server.lastCode reads the code the server issued for this number, so no message has to
        // be delivered.
        await(ApiRepository.getInstance().registerUser(phone, "secret1", server.lastCode(phone), token));
    }

    @After
    public void unpaid() {
        // The paid switch is static, so it is reset after every test; otherwise a paid test would
        // make later unpaid orders succeed.
        PayTask.setPaidForTests(false);
    }

    /**
     * Stops the server stand-in; closing the result starts it again on the same port.
     */
    private static AutoCloseable serverDown() throws Exception {
        // start also makes sure the server is running, so stop always has a live server to stop.
        StubServer server = TestServer.start();
        // The port comes from the current url, so the restart binds the address the app's
        // preferences already point at.
        int port = new URL(server.url()).getPort();
        server.stop();
        // Used with try-with-resources, so the server comes back even when an assertion inside the
        // block fails.
        return () -> server.start(port);
    }

    private <T extends Activity> T next(Class<T> screen) throws Exception {
        // peekNextStartedActivity does not remove the intent, so the wait leaves it in place for
        // the read below.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent that was started, so it receives the same extras as
        // a real launch.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private BeComeVipActivity payFirstOffer() throws Exception {
        BeComeVipActivity vip = Robolectric.buildActivity(BeComeVipActivity.class).setup().get();
        RecyclerView prices = vip.findViewById(R.id.price_list);
        // Pay is pressed only after the three price offers have loaded from the server.
        idleUntil(() -> prices.getAdapter().getItemCount() == 3);
        vip.findViewById(R.id.pay).performClick();
        // Building the payment screen lets it run, and the result screen that follows depends on
        // the paid switch.
        next(AliPayProcessActivity.class);
        return vip;
    }

    @Test
    public void anUnpaidOrderEndsOnTheFailurePageWithItsReason() throws Exception {
        BeComeVipActivity vip = payFirstOffer();
        // Without setPaidForTests(true) the order is not paid, so the failure screen opens.
        BuyVipFailedActivity failed = next(BuyVipFailedActivity.class);
        // The reason text is put into the pay_error_reason format, so the whole displayed line is
        // compared.
        assertEquals(failed.getString(R.string.pay_error_reason, "The payment was not completed"),
                ((TextView) failed.findViewById(R.id.pay_error_reason_tv)).getText().toString());
        // The VIP screen finishes once a result screen opens, so Back does not lead back to it.
        assertTrue(vip.isFinishing());
        failed.findViewById(R.id.feedback).performClick();
        // The shadow of the failure screen is used here because the feedback click starts the
        // screen from there and does so at once.
        assertEquals(NewFeedBackActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidOrderGrantsVipUntilTheNewExpiry() throws Exception {
        // Reset again by unpaid after the test.
        PayTask.setPaidForTests(true);
        payFirstOffer();
        BuyVipSuccessActivity success = next(BuyVipSuccessActivity.class);
        TextView expiry = success.findViewById(R.id.vip_expire);
        // The exact expiry depends on the current date, so only the fixed start of the label is
        // checked.
        idleUntil(() -> expiry.getText().toString().startsWith("VIP until 20"));
        assertEquals(success.getString(R.string.vip_success), ((TextView) success.findViewById(R.id.vip_success_tip)).getText().toString());
        // Fetching the user again shows that the server, not only the screen, records the VIP
        // state.
        assertTrue(await(com.lordavia.commonapi.ApiManager.getInstance().fetchUser()).getData().isVip());
    }

    @Test
    public void feedbackTicketTakesTextAndAPictureAndCloses() throws Exception {
        NewFeedBackActivity form = Robolectric.buildActivity(NewFeedBackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.content_et)).setText("The metronome is too quiet");
        form.findViewById(R.id.send).performClick();
        // Sending the first message creates the ticket and opens its detail screen.
        FeedbackDetailActivity thread = next(FeedbackDetailActivity.class);
        RecyclerView records = thread.findViewById(R.id.feedback_rv);
        idleUntil(() -> records.getAdapter().getItemCount() == 1);

        EditText input = thread.findViewById(R.id.content_et);
        // A string of 501 null characters replaced with 'a' is one character over the 500 limit,
        // so sending is refused with a toast.
        input.setText(new String(new char[501]).replace('\0', 'a'));
        thread.findViewById(R.id.send).performClick();
        // The toast appears at once, so no waiting is needed here.
        assertEquals(thread.getString(R.string.content_too_long, 500), ShadowToast.getTextOfLatestToast());
        input.setText("Still quiet at 120 BPM");
        thread.findViewById(R.id.send).performClick();
        // Two records are the first message and the one just sent.
        idleUntil(() -> records.getAdapter().getItemCount() == 2);

        // Installed before the insert so the content resolver can create the picture entry and
        // open a stream to it.
        TestMediaStore.install();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "screen.png");
        Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(picture)) {
            // A few bytes are enough here, because the check below only counts image views.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Permissions are granted before the picture button is pressed, so the picker is started
        // at once.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        thread.findViewById(R.id.send_img).performClick();
        // The picker's result is delivered by hand with the inserted picture's URI.
        shadowOf(thread).receiveResult(shadowOf(thread).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        idleUntil(() -> records.getAdapter().getItemCount() == 3);
        // A new holder of view type 0 is bound to position 2, the third and last record, so its
        // views can be checked without scrolling.
        RecyclerView.ViewHolder last = records.getAdapter().createViewHolder(records, 0);
        records.getAdapter().bindViewHolder(last, 2);
        assertEquals(1, ((android.view.ViewGroup) last.itemView.findViewById(R.id.images)).getChildCount());

        // Without the server, a message and a pull to refresh end with a notice and no spinner.
        try (AutoCloseable down = serverDown()) {
            input.setText("Anyone there?");
            thread.findViewById(R.id.send).performClick();
            // The loading view being hidden shows the failed send has finished.
            idleUntil(() -> thread.findViewById(R.id.load).getVisibility() == android.view.View.GONE);
            assertEquals(thread.getString(R.string.request_network_error), ShadowToast.getTextOfLatestToast());
            pullToRefresh(thread);
            SwipeRefreshLayout refresh = thread.findViewById(R.id.swipeRefresh);
            // The spinner must stop even though the refresh failed.
            idleUntil(() -> !refresh.isRefreshing());
        }

        // Runs after the block, when the server has restarted, so closing the ticket reaches it.
        thread.findViewById(R.id.end_feedback).performClick();
        idleUntil(thread::isFinishing);
        // The detail screen returns RESULT_OK when it closes the ticket.
        assertEquals(Activity.RESULT_OK, shadowOf(thread).getResultCode());
    }

    @Test
    public void frequentlyAskedQuestionsAreListed() throws Exception {
        MoreQuestionActivity faq = Robolectric.buildActivity(MoreQuestionActivity.class).setup().get();
        RecyclerView questions = faq.findViewById(R.id.more_questions_rv);
        // The list starts filled with the three questions from the server.
        idleUntil(() -> questions.getAdapter().getItemCount() == 3);
        try (AutoCloseable down = serverDown()) {
            // A refresh while offline must stop the spinner and show request_network_error.
            pullToRefresh(faq);
            SwipeRefreshLayout refresh = faq.findViewById(R.id.swipeRefresh);
            idleUntil(() -> !refresh.isRefreshing());
            assertEquals(faq.getString(R.string.request_network_error), ShadowToast.getTextOfLatestToast());
        }
    }
}
