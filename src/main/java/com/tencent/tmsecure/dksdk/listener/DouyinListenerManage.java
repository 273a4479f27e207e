/*
 * A single shared instance holds one DouyinStateListener. Each notify method posts a Runnable to
 * the main looper, so the listener runs on the UI thread whichever thread calls in. The listener
 * field is read when the Runnable runs, not when it is posted, so a listener swapped or cleared in
 * between decides whether the event is delivered. Exceptions from the listener are caught and
 * printed instead of reaching the main thread's loop.
 */
package com.tencent.tmsecure.dksdk.listener;

import android.os.Handler;
import android.os.Looper;

//监听管理类，用于管理广告状态监听接口。
public class DouyinListenerManage {
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static DouyinListenerManage manager = new DouyinListenerManage();

    private DouyinListenerManage() {
    }

    /**
     * Public, so it can also be assigned without the setter; while it is null, events are dropped.
     */
    public DouyinStateListener mListener;

    public static DouyinListenerManage getInstance() {
        return manager;
    }

    public void setDouyinStateListener(DouyinStateListener listener) {
        mListener = listener;
    }

    /**
     * 广告点击
     */
    public void onAdClick() {
        // Each call builds a new Handler bound to the main looper, so the call is safe from a
        // thread without its own looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mListener != null) {
                        mListener.onAdClick();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 成功唤醒三方应用
     */
    public void onAwakened(final String activityName) {
        // activityName is captured as final for the Runnable and passed to the listener's
        // onAwakened, whose parameter is named packageName.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mListener != null) {
                        mListener.onAwakened(activityName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载失败
     *
     * @param message 错误描述
     */
    public void onLoadFail(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mListener != null) {
                        mListener.onLoadFail(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
