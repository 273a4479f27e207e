/*
 * Image view that repeats a callback while it is held down. A long click starts a background
 * thread that polls isPressed, and every fifth poll it posts a message to a Handler built when the
 * view was constructed. The Handler calls the RepeatListener on that Handler's thread, so with
 * interval 100 the callback fires roughly every 100 ms until release.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

public class LongClickImageView extends AppCompatImageView {
    private RepeatHandler handler;
    private RepeatListener listener;
    /**
     * Stays 0 until setRepeatListener runs. setLongClickRepeatListener passes 100.
     */
    private long repeatInterval;

    public LongClickImageView(Context context) {
        super(context);
        init();
    }

    public LongClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new RepeatHandler(this);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long click starts a new polling thread. Returning true marks the long click
                // handled, so releasing does not also perform a normal click.
                new Thread(new RepeatRunnable()).start();
                return true;
            }
        });
    }

    public void setLongClickRepeatListener(RepeatListener rl) {
        setRepeatListener(rl, 100);
    }

    public void setRepeatListener(RepeatListener rl, long interval) {
        listener = rl;
        repeatInterval = interval;
    }

    public interface RepeatListener {
        void onRepeat();
    }

    /**
     * 通过弱引用持有视图，在主线程回调重复监听
     */
    private static class RepeatHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a released view in memory.
         */
        private WeakReference<LongClickImageView> viewRef;

        RepeatHandler(LongClickImageView mClickImageView) {
            super();
            viewRef = new WeakReference<LongClickImageView>(mClickImageView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LongClickImageView mClickImageView = viewRef.get();
            // Messages that arrive after the view is collected, or while no listener is set, are
            // dropped.
            if (mClickImageView != null && mClickImageView.listener != null) {
                mClickImageView.listener.onRepeat();
            }
        }
    }

    private class RepeatRunnable implements Runnable {
        private int pressCount;

        @Override
        public void run() {
            while (isPressed()) {
                pressCount++;
                // With interval 100, each loop sleeps 20 ms and every fifth count sends a message.
                // The first repeat comes after four sleeps, about 80 ms in, and then about every
                // 100 ms.
                if (pressCount % 5 == 0) {
                    handler.sendEmptyMessage(1);
                }
                SystemClock.sleep(repeatInterval / 5);
            }
        }
    }
}
