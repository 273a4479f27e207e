/*
 * Extends RecyclerView so that it and a separate empty-state view swap visibility by the adapter's
 * item count. updateEmptyState does the swap and runs when an adapter is set, when the empty view
 * is set, and when the registered observer hears of a full change, an insert or a removal. It acts
 * only once both an adapter and an empty view exist, so the two setters can be called in either
 * order.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 数据为空时显示空view的RecyclerView
 */
public class EmptyRecyclerView extends RecyclerView {

    private static final String TAG = "EmptyRecyclerView";

    // 空view
    private View emptyView;

    // 构造函数
    public EmptyRecyclerView(Context context) {
        super(context);
    }
    // 构造函数
    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // 构造函数
    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 观察者
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        //当Rcyclerview数据完全变化，会调用.
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        //当Rcyclerview数据插入时，itemCount为插入的数量。
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Log.i(TAG, "onItemRangeInserted" +itemCount);
            updateEmptyState();
        }


        //当Rcyclerview数据删除时，itemCount为删除的数量.
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    /**
     * 更换adapter时重新注册观察者并刷新空界面
     * @param adapter
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so changes in an adapter no
        // longer shown cannot flip the views.
        Adapter oldAdapter = getAdapter();
        if(oldAdapter != null){
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if(adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    /**
     * 如果数据为空，显示emptyview，并将自己设置为不可见
     */
    private void updateEmptyState() {
        if(emptyView != null && getAdapter() != null) {
            // With 0 items the empty view becomes VISIBLE and this list GONE; inserting 3 items
            // then fires onItemRangeInserted, the count becomes 3, and the list shows while the
            // empty view hides.
            boolean emptyVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyVisible ? VISIBLE : GONE);
            setVisibility(emptyVisible ? GONE : VISIBLE);
        }
    }
}
