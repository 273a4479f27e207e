package com.lordavia.rhythmicprogrammer;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.ad.ShortPlayManager;

public class ShortPlayActivity extends AppCompatActivity {
    FragmentTransaction transaction;
    private Fragment shortPlayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_play);

        setupBackButton();
        showFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the destroy to the shared manager that created the fragment.
        ShortPlayManager.getInstance().onDestroy();
    }

    private void setupBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(this::closePage);
    }

    private void closePage(View v) {
        finish();
    }


    /**
     * The fragment is created once and only shown on later calls; one restored with the activity's
     * saved state is taken up again. If the manager returns null, a toast appears and the
     * transaction is left uncommitted. commitAllowingStateLoss avoids an exception when state has
     * already been saved.
     */
    private void showFragment() {
        //开启fragment事务
        transaction = getSupportFragmentManager().beginTransaction();
        if (shortPlayFragment == null) {
            shortPlayFragment = getSupportFragmentManager().findFragmentByTag("fragment_short_play");
        }

        if (shortPlayFragment == null) {
            shortPlayFragment = ShortPlayManager.getInstance().createFragment();
            if (shortPlayFragment == null) {
                Toast.makeText(this, "短剧初始化失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            transaction.add(R.id.main_frame, shortPlayFragment, "fragment_short_play");
        } else {
            transaction.show(shortPlayFragment);
        }
        // 提交事务
        transaction.commitAllowingStateLoss();
    }
}
