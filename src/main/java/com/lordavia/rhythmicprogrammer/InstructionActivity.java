/*
 * Shows the instructions layout with a floating ad, reports itself to ScreenTracker on each
 * resume, and closes on its back button or the hardware back key. When showAd runs, it opens the
 * splash screen in resume mode if the stored flag enables it; otherwise it shows an interstitial
 * from the windowed or the plain placement.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lordavia.ad.AdManager;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.rhythmicprogrammer.utils.ScreenTracker;

import config.StoragePaths;

public class InstructionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        loadFloatAd();
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void showAd() {
        super.showAd();
        // The flags are checked in order, so an enabled splash resume wins over the windowed
        // interstitial, and the plain placement is the fallback.
        if (StoragePaths.getInstance().isSplashResumeEnabled()) {
            openSplashResume();
        }else if(StoragePaths.getInstance().isInterstitialWindowEnabled()){
            AdManager.getInstance().showInterstitial(this, "interstitial_window", null);
        }else{
            AdManager.getInstance().showInterstitial(this, "interstitial", null);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; repeats sent while the key is held go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }


    /**
     * 以恢复模式打开启动页
     */
    @Override
    public void openSplashResume() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(SplashActivity.ACTION_RESUME);
        startActivity(intent);
    }

}
