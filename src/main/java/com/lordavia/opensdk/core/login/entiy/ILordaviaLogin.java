package com.lordavia.opensdk.core.login.entiy;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d2.LoginService;

/**
 * Login facade keyed by LoginMode.Mode; addLoginMode returns the facade so several modes can be
 * added in one chain.
 */
public interface ILordaviaLogin {
    /**
     * 初始化
     *
     * @param application 用于获取applicationContext
     */
    void init(@NonNull Application application);

    /**
     * 添加支持的登录方式
     *
     * @param loginMode 配置登录服务的类
     */
    ILordaviaLogin addLoginMode(@NonNull LoginMode loginMode);

    /**
     * 执行登录
     *
     * @param mode     登录方式
     * @param callback 执行结果回调，必须将结果回调给该接口
     */
    void login(@NonNull LoginMode.Mode mode, @Nullable LoginService.LoginCallback callback);

    void logout(@NonNull LoginMode.Mode mode);

    /**
     * May return null, so callers must check the service before using it.
     */
    @Nullable
    LoginService getLoginService(LoginMode.Mode mode);

}
