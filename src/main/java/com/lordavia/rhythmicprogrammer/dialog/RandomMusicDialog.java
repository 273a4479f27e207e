/*
 * Fetches music examples from ApiRepository while the dialog is being built and lists their names
 * in a ListView. Tapping a row passes that example to the caller's listener and closes the dialog.
 * The adapter is created only when the list arrives in onNext, so the ListView shows nothing until
 * then; a load error is only logged. The two-argument constructor assigns the listener after the
 * themed constructor has already started the request.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.reactivex.Observer;

import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.model.MusicExample;
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.util.List;

public class RandomMusicDialog extends Dialog {
    private ListView listView;
    private BaseAdapter adapter;
    private List<MusicExample> musicList;
    private OnMusicSelectedListener listener;
    private Context context;

    public RandomMusicDialog(Context context, OnMusicSelectedListener listener) {
        this(context, R.style.sign_dialog);
        this.listener = listener;
    }

    public interface OnMusicSelectedListener {
        void onMusicSelected(MusicExample music);
    }

    private void setupAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Safe to read without a null check only because the adapter is created in onNext
                // right after musicList is assigned.
                return musicList.size();
            }

            @Override
            public Object getItem(int i) {
                // getView reads entries from musicList by position directly and never goes through
                // getItem or getItemId.
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                LayoutInflater inflater = getLayoutInflater();
                final MusicExample music = musicList.get(i);
                View root = view;

                // reuse views
                if (root == null) {
                    // A new row is inflated only when the ListView offers no recycled view; it is
                    // inflated without a parent.
                    root = inflater.inflate(R.layout.item_random_music, null);
                }
                TextView tv = root.findViewById(R.id.tv);
                // The device language picks the label: "cn" and "tw" use their localized names,
                // and every other language uses the default name.
                String language = DeviceInfo.getLanguage();
                if (language.equals("cn")) {
                    tv.setText((music.getExmple_name_cn()));

                } else if (language.equals("tw")) {
                    tv.setText((music.getExmple_name_tw()));
                } else {
                    tv.setText(music.getExmple_name());
                }
                LinearLayout ll = root.findViewById(R.id.ll);
                // The listener is attached again on every bind, so a recycled row always reports
                // the example at its current position.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMusicSelected(music);
                        }
                        // The dialog closes after a tap whether or not a listener was given.
                        RandomMusicDialog.this.dismiss();
                    }
                });


                return root;

            }
        };
        listView.setAdapter(adapter);
    }

    public RandomMusicDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_random_music);
        this.context = context;
        initViews();

        ApiRepository.getInstance().getMusicExamples().subscribe(new Observer<List<MusicExample>>() {
            @Override
            public void onComplete() {
                Logger.debug("listMusicExample onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Logger.debug("listMusicExample onSubscribe.");
            }

            @Override
            public void onNext(List<MusicExample> musicExamples) {
                // Each onNext replaces the list and builds a fresh adapter for the ListView.
                musicList = musicExamples;
                setupAdapter();
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("listMusicExample onError.", e);
            }
        });
    }

    private void initViews() {
        listView = findViewById(R.id.listView);
    }
}
