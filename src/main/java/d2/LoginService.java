/*
 * Contract each sign-in provider implements; LoginManager calls login with the application context
 * and passes the caller's callback straight through.
 */
package d2;

import android.content.Context;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

/**
 * A third-party sign-in that login.LoginManager runs for its LoginMode.
 */
public interface LoginService {

    void login(Context context, LoginCallback callback);

    void logout();

    interface LoginCallback {
        void onResult(LoginResult result);
    }
}
