package com.lordavia.rhythmicprogrammer.utils;


import com.lordavia.common.MyApp;
import com.lordavia.thirdparty.qq.TencentSdk;

/**
 * 腾讯SDK持有类
 */
public class TencentSdkHolder {
    private static TencentSdk instance ;

    /**
     * 获取腾讯SDK实例
     * @return
     */
    public static TencentSdk getInstance(){
        // Created on the first call with MyApp.getAppContext(); every later call returns that same instance.
        if(instance == null){
            instance = new TencentSdk("YOUR_TENCENT_APP_ID", MyApp.getAppContext()) ;
        }
        return instance ;
    }
}
