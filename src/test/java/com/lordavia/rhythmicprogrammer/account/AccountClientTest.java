/*
 * Talks to the stub HTTP server from TestServer.start through the ApiRepository, UserAccount,
 * AppTokenLoader and BosDownloader singletons. await blocks for an async result and, as the upload
 * check shows, reports a failure as an AssertionError whose cause is the original error. Tests
 * cover captcha, registration, login, profile update, logout, and the BOS token with object
 * downloads.
 */
package com.lordavia.rhythmicprogrammer.account;

import static com.lordavia.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordavia.TestServer;
import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.http.BaiduToken;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.PreferenceHelper;
import com.lordavia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountClientTest {

    @Test
    public void registersLogsInReadsAndUpdatesThenRefusesWrongPassword() throws Exception {
        StubServer server = TestServer.start();
        String phone = "13800000001";
        // Requesting a captcha also stores an app token, checked just below.
        ResponseResult<String> sent = await(ApiRepository.getInstance().requestCaptcha(phone, 0));
        assertEquals(0, sent.getCode());
        assertTrue(AppTokenLoader.getInstance().getStoredToken().length() > 0);

        ResponseResult<UserAndVipTime> registered = await(ApiRepository.getInstance()
                .registerUser(phone, "secret1", server.lastCode(phone), sent.getData()));
        assertEquals(0, registered.getCode());
        // Registering signs the user in, so the account's user id matches the new user.
        assertEquals(registered.getData().getUser().getId(), UserAccount.getInstance().getUserId());

        assertEquals(0, await(ApiRepository.getInstance().loginByPhone(phone, "secret1")).getCode());
        assertEquals(phone, await(UserAccount.getInstance().refreshUser()).getData().getAccount());
        // The update returns the new user and also refreshes the cached one.
        User updated = await(UserAccount.getInstance().updateUserInfo(null, "Beat Maker", null, 1, "2000-1-2")).getData();
        assertEquals("Beat Maker", updated.getE_name());
        assertEquals("Beat Maker", UserAccount.getInstance().getUser().getE_name());

        Throwable uploadError = null;
        try {
            // A missing local file must fail the upload; the AssertionError from await is
            // unwrapped to check a cause exists.
            await(ApiRepository.getInstance().uploadImageToBos("/no/such/avatar.jpeg"));
        } catch (AssertionError e) {
            uploadError = e.getCause();
        }
        assertNotNull(uploadError);

        ResponseResult<UserAndVipTime> refused = await(ApiRepository.getInstance().loginByPhone(phone, "wrong-password"));
        // A wrong password yields code 1111 and the stub's message.
        assertEquals(1111, refused.getCode());
        assertEquals("wrong account or password", refused.getMsg());
    }

    @Test
    public void emailLoginErrorsReachTheScreenAndLogoutClearsTheToken() throws Exception {
        TestServer.start();
        ResponseResult<UserAndVipTime> unknown = await(ApiRepository.getInstance().login("nobody@example.org", "secret1"));
        // An unknown email yields code 1010.
        assertEquals(1010, unknown.getCode());

        String phone = "13800000002";
        ResponseResult<String> sent = await(ApiRepository.getInstance().requestCaptcha(phone, 0));
        ResponseResult<String> again = await(ApiRepository.getInstance().requestCaptcha(phone, 0));
        assertEquals(0, again.getCode());
        // "000000x" is not the issued code, so registration fails with 1111 and no user is signed
        // in.
        ResponseResult<UserAndVipTime> expired = await(ApiRepository.getInstance()
                .registerUser(phone, "secret1", "000000x", again.getData()));
        assertEquals(1111, expired.getCode());
        assertNull(UserAccount.getInstance().getUser());
        assertNotNull(sent.getData());

        UserAccount.getInstance().logout();
        // Logout empties the stored user token.
        assertEquals("", PreferenceHelper.getInstance().getString("KEY_USER_TOKEN"));
    }

    @Test
    public void bosTokenWithoutStoredAppTokenAndObjectsThroughTheSdk() throws Exception {
        StubServer server = TestServer.start();
        // The token is fetched without a stored app token, since this test has requested no
        // captcha.
        BaiduToken token = await(ApiRepository.getInstance().fetchBaiduToken());
        assertNotNull(token.getSessionToken());

        // The stub serves objects from stubs/server/data, so the downloaded content must equal
        // that file.
        byte[] expected = java.nio.file.Files.readAllBytes(new java.io.File("stubs/server/data/examples/night_drive.json").toPath());
        java.io.InputStream in = BosDownloader.getInstance().getDownloadBosObject("examples/night_drive.json").getObjectContent();
        // The "\\A" delimiter makes the scanner read the whole stream as one token.
        assertEquals(new String(expected, "UTF-8"), new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());

        // A one-element array holds the flag because the anonymous listener can only capture an
        // effectively final variable.
        final boolean[] failed = new boolean[1];
        java.io.File target = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "missing.zip");
        BosDownloader.getInstance().downloadAsync("packs/missing.zip", target, new BosDownloader.DownloadListener() {
            public void onProgress(int percent) {
            }

            public void onComplete() {
            }

            public void onError() {
                failed[0] = true;
            }
        });
        // A missing object must end in onError; idleUntil waits until the flag is set.
        TestServer.idleUntil(() -> failed[0]);
        assertTrue(server.url().startsWith("http://"));
    }
}
