/*
 * Drives the account screens against the local server: phone and email registration and login,
 * sign-in through apps that are not installed, the Alipay SDK sign-in path, email binding, profile
 * edits with avatar upload and restore, and account deletion. Every test starts signed out.
 * registerFromUserEntry is package-visible so other tests can reach a registered user from
 * MainActivity. The next helper here reads the started intent at once, so it must be called only
 * after an action that starts the screen before returning.
 */
package com.lordavia.rhythmicprogrammer;

import static com.lordavia.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordavia.TestServer;
import com.lordavia.opensdk.ali.AliOpenSdkProcessActivity;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void signedOut() {
        // UserAccount is a singleton that outlives a test, so the signed-in user is cleared first.
        UserAccount.getInstance().logout();
    }

    /**
     * It takes the intent from the given screen's shadow and does not wait; if nothing was
     * started, intent is null and getComponent throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void toast(int text) throws Exception {
        // Waits until the latest toast matches the resource text; a wrong or missing toast ends in
        // the 20-second timeout, which reports the toast that was shown.
        idleUntil(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Registers a phone account through the chooser and the register screen, as the pad screen's
     * user entry reaches them; the user, who has no e-mail, is then asked to bind one.
     */
    static User registerFromUserEntry(MainActivity main, StubServer server, String phone) throws Exception {
        // With no user signed in, the user entry opens the sign-in chooser.
        main.findViewById(R.id.user).performClick();
        ThirdpartyLoginActivity chooser = next(main, ThirdpartyLoginActivity.class);
        chooser.findViewById(R.id.reg).performClick();
        RegisterActivity register = next(chooser, RegisterActivity.class);
        type(register, R.id.phone_input, phone);
        register.findViewById(R.id.get_code).performClick();
        // The code button's label starting with "(" shows the request went through, so the server
        // now holds a code for this phone.
        idleUntil(() -> ((TextView) register.findViewById(R.id.get_code)).getText().toString().startsWith("("));
        type(register, R.id.code_input, server.lastCode(phone));
        type(register, R.id.password_input, "secret1");
        type(register, R.id.password_input_two, "secret1");
        register.findViewById(R.id.register_tv).performClick();
        // Back is pressed while registration is running, and the screen must stay open until
        // registration finishes.
        register.onBackPressed();
        assertFalse(register.isFinishing());
        idleUntil(register::isFinishing);
        // A new phone account has no e-mail, so the register screen goes on to EmailActivity.
        assertEquals(EmailActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Returns the user UserAccount holds after registration, which is the one now signed in.
        return UserAccount.getInstance().getUser();
    }

    @Test
    public void phoneRegisterThenLoginAndAWrongPasswordIsRefused() throws Exception {
        StubServer server = TestServer.start();
        MainActivity main = PadsTest.startMain();
        User user = registerFromUserEntry(main, server, "13800000021");
        assertEquals("13800000021", user.getAccount());
        // Signs out so the same account can then be used to log in.
        UserAccount.getInstance().logout();

        main.findViewById(R.id.user).performClick();
        ThirdpartyLoginActivity chooser = next(main, ThirdpartyLoginActivity.class);
        chooser.findViewById(R.id.phone_login).performClick();
        LoginActivity login = next(chooser, LoginActivity.class);
        type(login, R.id.phone_input, "13800000021");
        type(login, R.id.password_input, "wrong1");
        login.findViewById(R.id.login_tv).performClick();
        // The wrong password gives the login_no toast and leaves the screen open.
        toast(R.string.login_no);
        // The eye button switches the password field to visible text.
        login.findViewById(R.id.eye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.password_input)).getInputType());
        type(login, R.id.password_input, "secret1");
        login.findViewById(R.id.login_tv).performClick();
        // Both parts are checked because a screen that finished without a stored user would mean
        // the login failed.
        idleUntil(() -> UserAccount.getInstance().getUser() != null && login.isFinishing());
    }

    @Test
    public void emailRegisterThenEmailLoginAndForgottenPassword() throws Exception {
        StubServer server = TestServer.start();
        EmailRegisterActivity register = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
        type(register, R.id.email_input, "beat@example.org");
        register.findViewById(R.id.get_code).performClick();
        idleUntil(() -> ((TextView) register.findViewById(R.id.get_code)).getText().toString().startsWith("("));
        type(register, R.id.code_input, server.lastCode("beat@example.org"));
        type(register, R.id.password_input, "secret1");
        type(register, R.id.password_input_two, "secret1");
        register.findViewById(R.id.register_tv).performClick();
        // Email registration signs the user in straight away.
        idleUntil(() -> UserAccount.getInstance().getUser() != null);
        assertEquals("beat@example.org", UserAccount.getInstance().getUser().getEmail());
        UserAccount.getInstance().logout();

        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.email_input, "beat@example.org");
        type(login, R.id.password_input, "secret1");
        login.findViewById(R.id.login_tv).performClick();
        idleUntil(() -> UserAccount.getInstance().getUser() != null);

        // The reset link is reached from the login screen, so next reads the intent from that
        // screen.
        login.findViewById(R.id.forget).performClick();
        ForgetActivity forget = next(login, ForgetActivity.class);
        type(forget, R.id.email_input, "beat@example.org");
        forget.findViewById(R.id.send).performClick();
        idleUntil(forget::isFinishing);
        // The reset screen returns the address as the "email" extra when it finishes.
        assertEquals("beat@example.org", shadowOf(forget).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void thirdPartySignInsReportTheirAppsMissing() throws Exception {
        TestServer.start();
        ThirdpartyLoginActivity chooser = Robolectric.buildActivity(ThirdpartyLoginActivity.class).setup().get();
        // No other apps are installed in the test package manager, so each sign-in button only
        // shows its missing-app toast.
        chooser.findViewById(R.id.wechat).performClick();
        toast(R.string.no_wechat);
        chooser.findViewById(R.id.alipay).performClick();
        toast(R.string.no_zfb);
    }

    @Test
    public void alipaySignInRunsThroughOpensdkAndEndsWithoutAnAccountOnTheStandIn() throws Exception {
        TestServer.start();
        // Registering an activity for the alipays URI makes the Alipay app look installed, so the
        // button goes through the SDK screen and does not show the missing-app toast.
        ResolveInfo alipayApp = new ResolveInfo();
        alipayApp.activityInfo = new ActivityInfo();
        alipayApp.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipayApp.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipayApp);
        ThirdpartyLoginActivity chooser = Robolectric.buildActivity(ThirdpartyLoginActivity.class).setup().get();
        chooser.findViewById(R.id.alipay).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AliOpenSdkProcessActivity.class.getName(), started.getComponent().getClassName());
        AliOpenSdkProcessActivity process = Robolectric.buildActivity(AliOpenSdkProcessActivity.class, started).setup().get();
        // The SDK screen finishes during setup, and no user is signed in afterwards.
        assertTrue(process.isFinishing());
        assertNull(UserAccount.getInstance().getUser());
    }

    @Test
    public void bindEmailAfterRegisterWaitsForVerification() throws Exception {
        StubServer server = TestServer.start();
        MainActivity main = PadsTest.startMain();
        registerFromUserEntry(main, server, "13800000022");
        // Built without an intent, so the form starts empty.
        EmailActivity bind = Robolectric.buildActivity(EmailActivity.class).setup().get();
        type(bind, R.id.email_input, "pads@example.org");
        bind.findViewById(R.id.email_tv).performClick();
        idleUntil(bind::isFinishing);
        // These checks read the locally stored user, so the bind response must update UserAccount.
        assertEquals("pads@example.org", UserAccount.getInstance().getUser().getEmail());
        assertEquals("token", UserAccount.getInstance().getUser().getActivate());

        EmailActivity prefilled = Robolectric.buildActivity(EmailActivity.class,
                new Intent().putExtra("email", "pads@example.org")).setup().get();
        // With an email extra, the suggestion list starts empty.
        assertEquals(0, ((android.widget.AutoCompleteTextView) prefilled.findViewById(R.id.email_input)).getAdapter().getCount());
        type(prefilled, R.id.email_input, "pads");
        // Typing text without an @ fills the suggestion list.
        assertTrue(((android.widget.AutoCompleteTextView) prefilled.findViewById(R.id.email_input)).getAdapter().getCount() > 0);
    }

    @Test
    public void profileEditsSexBirthdayNameAndAvatarThenLogsOutAndSignsInAgainToTheStoredAvatar() throws Exception {
        StubServer server = TestServer.start();
        MainActivity main = PadsTest.startMain();
        User user = registerFromUserEntry(main, server, "13800000023");
        main.findViewById(R.id.user).performClick();
        UserActivity profile = next(main, UserActivity.class);
        assertEquals(profile.getString(R.string.no_email), ((TextView) profile.findViewById(R.id.is_email)).getText().toString());

        profile.findViewById(R.id.ll_sex).performClick();
        // option2 of the sex popup is the choice that shows ll_woman; it is stored as sex 1, which
        // the check below confirms.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option2).performClick();
        idleUntil(() -> profile.findViewById(R.id.ll_woman).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 is March and the date is stored as
        // "1990-3-7", with no zero padding.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "1990-3-7".equals(UserAccount.getInstance().getUser().getE_birthday()));

        profile.findViewById(R.id.ll_name).performClick();
        EditUserActivity name = next(profile, EditUserActivity.class);
        type(name, R.id.input, "Drummer");
        name.findViewById(R.id.ok).performClick();
        idleUntil(name::isFinishing);
        assertEquals("Drummer", UserAccount.getInstance().getUser().getE_name());
        assertEquals(1, UserAccount.getInstance().getUser().getE_sex());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File photo = new File(profile.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 600 by 600 PNG in the cache directory serves as the picked photo.
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.ll_user_img).performClick();
        // option2 of the avatar popup starts a picker; its result is given below as the photo
        // file's URI.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option2).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the picked photo makes the profile start the crop screen, whose intent is read
        // here.
        Intent cropIntent = shadowOf(profile).getNextStartedActivity();
        CropUserActivity crop = Robolectric.buildActivity(CropUserActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.buttonYes).performClick();
        // The crop result is returned to the profile by hand, which then saves and uploads the
        // avatar.
        shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        File portrait = com.lordavia.rhythmicprogrammer.utils.HeadImageUtils.getHeadPortraitFile(profile, user);
        // The local portrait file appears only after the crop result has been handled.
        idleUntil(portrait::exists);
        // Opening the stream throws if the server has no avatar for this user id under /media, so
        // this checks the upload.
        new URL(server.url() + "/media/avatar/" + user.getId() + ".jpeg").openStream().close();

        // Logging out clears the user, closes the profile and deletes the local portrait.
        profile.findViewById(R.id.out_tv).performClick();
        assertNull(UserAccount.getInstance().getUser());
        assertTrue(profile.isFinishing());
        assertFalse(portrait.exists());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_input, "13800000023");
        type(login, R.id.password_input, "secret1");
        login.findViewById(R.id.login_tv).performClick();
        Uri saved = Uri.fromFile(portrait);
        // Waits for a broadcast whose data is the portrait file's URI, which shows the avatar was
        // saved again after sign-in.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> saved.equals(i.getData())));
        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        // A BitmapDrawable means the profile loaded the restored picture rather than a default
        // resource.
        assertTrue(((ImageView) again.findViewById(R.id.user_img)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void deletingTheAccountLogsOutAndTheAccountIsGone() throws Exception {
        StubServer server = TestServer.start();
        MainActivity main = PadsTest.startMain();
        registerFromUserEntry(main, server, "13800000024");
        main.findViewById(R.id.user).performClick();
        UserActivity profile = next(main, UserActivity.class);
        profile.findViewById(R.id.write_off).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(profile::isFinishing);
        assertNull(UserAccount.getInstance().getUser());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_input, "13800000024");
        type(login, R.id.password_input, "secret1");
        login.findViewById(R.id.login_tv).performClick();
        // Logging in with the deleted account gives the same login_no toast as a wrong password.
        toast(R.string.login_no);
    }
}
