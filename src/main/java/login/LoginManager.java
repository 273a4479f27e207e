/*
 * Singleton registry of sign-in modes: addLoginMode stores a LoginMode under its mode, and login
 * looks up that mode's service and runs it with the application saved by init. init must come
 * before login and the mode must be registered; otherwise the callback gets an immediate failure
 * and no service runs.
 */
package login;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordavia.opensdk.core.login.entiy.ILordaviaLogin;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;

import java.util.HashMap;
import java.util.Map;

import d2.LoginService;

/**
 * Holds one LoginMode per mode and runs its service with the application's context.
 */
public class LoginManager implements ILordaviaLogin {
    private static final LoginManager INSTANCE = new LoginManager();
    /**
     * One entry per mode; registering the same mode again replaces the earlier one.
     */
    private final Map<LoginMode.Mode, LoginMode> loginModes = new HashMap<>();
    private Application application;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(@NonNull Application application) {
        this.application = application;
    }

    @Override
    public ILordaviaLogin addLoginMode(@NonNull LoginMode loginMode) {
        loginModes.put(loginMode.getMode(), loginMode);
        // Returns the manager so registrations can be chained.
        return this;
    }

    @Override
    public void login(@NonNull LoginMode.Mode mode, @Nullable LoginService.LoginCallback callback) {
        LoginService loginService = getLoginService(mode);
        // A missing application or service fails through the callback with CODE_NOT_INIT; with a
        // null callback the call just returns.
        if (application == null || loginService == null) {
            if (callback != null) {
                callback.onResult(new LoginResult(LoginResult.Result.FAIL, LoginResult.CODE_NOT_INIT, "no " + mode + " login set up"));
            }
            return;
        }
        loginService.login(application, callback);
    }

    @Override
    public void logout(@NonNull LoginMode.Mode mode) {
        LoginService loginService = getLoginService(mode);
        // Logging out of an unregistered mode does nothing.
        if (loginService != null) {
            loginService.logout();
        }
    }

    @Nullable
    @Override
    public LoginService getLoginService(LoginMode.Mode mode) {
        LoginMode loginMode = loginModes.get(mode);
        return loginMode == null ? null : loginMode.getLoginService();
    }
}
