/*
 * Contract for a media player. It covers position and duration queries, playback control from
 * start through release, seeking, volume and audio stream type. The source can be set three ways:
 * a path, a path with start, end and total-duration values, or a Uri. Progress reaches an
 * OnProgressListener as an int position, or a ProgressListenerHost is handed an
 * ExternalProgressListener. State changes go to a StateListener.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.net.Uri;

import com.lordavia.rhythmicprogrammer.player.event.ExternalProgressListener;

/**
 * 媒体播放控制器
 */
public interface MediaPlayerApi {
    /**
     * 播放进度回调
     */
    interface OnProgressListener {
        /**
         * 当前进度回调监听
         *
         * @param pos 当前播放到的位置
         */
        void onProgress(int pos);
    }

    /**
     * 播放状态回调
     */
    interface StateListener {
        /**
         * The event passed in is itself an ExternalProgressListener, the same type a
         * ProgressListenerHost receives.
         */
        void onStateChanged(ExternalProgressListener event);
    }

    /**
     * 提供方法，在外部调用以允许外部设置播放进度回调
     */
    interface ProgressListenerHost {
        /**
         * 设置播放进度监听回调
         */
        void setProgressListener(ExternalProgressListener listener);
    }

    /**
     * 获取当前播放位置
     */
    int getCurrentPosition();

    /**
     * 获取总的时间
     */
    int getDuration();

    /**
     * 判断是否正在播放
     */
    boolean isPlaying();

    /**
     * 播放
     */
    void start();

    /**
     * 暂停
     */
    void pause();

    /**
     * 停止
     */
    void stop();

    /**
     * 释放资源
     */
    void release();

    /**
     * 设置播放进度
     */
    void seekToPosition(int msec);

    /**
     * 设置数据源
     */
    void setDataSource(String path);

    /**
     * 设置数据源和播放的范围
     */
    void setDataSourceWithRange(String path, int startTime, int endTime, int totalDuration);

    /**
     * 设置声音
     */
    void setVolume(float left, float right);

    /**
     * 设置声音类型
     */
    void setAudioStreamType(int streamMusic);

    /**
     * 自定义函数：设置播放源
     */
    void setDataUri(Uri uri);

    /**
     * 设置监听进度的目标处理器
     */
    void setListenerHost(ProgressListenerHost host);

    /**
     * 自定义函数：设置进度监听
     */
    void setProgressListener(OnProgressListener listener);

    /**
     * 设置播放状态监听
     */
    void setStateListener(StateListener listener);
}
