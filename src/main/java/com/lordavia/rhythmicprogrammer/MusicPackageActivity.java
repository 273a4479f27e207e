/*
 * Shows the user's sound packages in a grid list and reloads them whenever the screen resumes or a
 * show-user-music local broadcast arrives. onCreate reads the 'isIntegral' extra and builds the
 * list with an adapter that receives that flag. It also registers the broadcast receiver, which
 * onDestroy unregisters. Each load subscribes to the account's package observable and hands the
 * emitted list to the adapter.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;

import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.widget.WrapGridLayoutManager;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.adapter.SoundPackageAdapter;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.util.List;

public class MusicPackageActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private List<SoundPackage> soundPackages;
    private SoundPackageAdapter adapter;
    /**
     * From the 'isIntegral' intent extra, false when absent. It is fixed for the activity's life
     * because the adapter gets it once at construction.
     */
    private boolean integralOnly;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver musicReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_package);
        integralOnly = getIntent().getBooleanExtra("isIntegral",false);
        // Views must be looked up first, because setupList() uses toolbar and recyclerView
        // right away.
        findViews();
        setupList();
        LocalBroadcastHelper.registerShowUserMusic(musicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the show-user-music action triggers a reload; any other action reaching
                // this receiver is ignored.
                if (intent.getAction().equals(LocalBroadcastHelper.SHOW_USER_MUSIC_ACTION)){
                    loadPackages();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastHelper.unregisterReceiver(musicReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(this);
        // Reloads on every resume, so on first start the list is requested twice: once from
        // setupList() in onCreate and once here.
        loadPackages();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void setupList() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WrapGridLayoutManager manager = new WrapGridLayoutManager(this,6);
        recyclerView.setLayoutManager(manager);
        adapter = new SoundPackageAdapter(this,integralOnly);
        recyclerView.setAdapter(adapter);
        loadPackages();
    }

    private void findViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar_more);
        recyclerView = (RecyclerView)findViewById(R.id.listView);
    }

    private void loadPackages() {
        final UserAccount userAccount = UserAccount.getInstance();
        // Requests with arguments 1, 100 and false. Each emitted list replaces the soundPackages
        // field and is passed whole to the adapter.
        userAccount.loadSoundPackages(1,100,false).subscribe(new Observer<List<SoundPackage>>() {
            @Override
            public void onComplete() {
                Logger.debug("MewSelectVoidDialog onComplete onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                Logger.debug("MewSelectVoidDialog onSubscribe onSubscribe.");
            }

            @Override
            public void onNext(List<SoundPackage> res) {
                soundPackages = res;
                adapter.setItems(soundPackages);
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged; setItems is not called, so the adapter keeps whatever
                // it was given before.
                Logger.warn("MewSelectVoidDialog getSoundList onError.",e);
            }
        });
    }
}
