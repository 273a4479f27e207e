/*
 * Supplies the fetch for the track list's end-of-list listener. Outside search mode it asks for
 * the page after the one recorded for the current tag, and it does nothing for an unrecorded tag.
 */
package com.lordavia.rhythmicprogrammer;

import com.lordavia.common.widget.WrapContentLinearLayoutManager;

class AudioScrollListener extends AudioActivity.EndLessOnScrollListener {
    final AudioActivity activity;
    AudioScrollListener(AudioActivity activity,WrapContentLinearLayoutManager linearLayoutManager) {
        activity.super(linearLayoutManager);
        this.activity = activity;
    }
    @Override
    public void onLoadMore(int page) {
        //加载更多数据（分页累积）
        if (!activity.searchMode) {
            // 执行加载新数据的操作
            String tag = activity.currentTag;
            if (!activity.pageByTag.containsKey(tag)) {
                return;
            } else {
                int preLoadedPage = activity.pageByTag.get(tag);
                // Example: stored index 1 gives page 3, which is index 2.
                activity.loadMusicPage(preLoadedPage + 2, tag);
            }
        }
    }
}
