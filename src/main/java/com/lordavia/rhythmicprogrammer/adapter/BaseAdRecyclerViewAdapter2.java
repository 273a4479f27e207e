/*
 * Generic RecyclerView adapter whose one row list mixes data items, TextItem tip rows and View
 * rows, with optional paging. setItems either copies the data straight in, or, when paging is on
 * and the adapter is neither refreshing nor busy, stages it in pendingItems. It then moves up to
 * pageSize items at a time into the shown list, and binding the last row pulls the next page.
 * getItem returns null for non-data rows. getItemViewType gives TextItem rows a tip layout and
 * every other row a container layout, and subclasses can override both layout ids.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class BaseAdRecyclerViewAdapter2<T> extends RecyclerView.Adapter {

    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * 过滤数据的接口
     * @param <T>
     */
    public interface ItemFilter<T> {
        /**
         * 是否符合
         * @param item 当前选项
         * @return 返回<tt>true</tt>表示符合，返回<tt>false</tt>表示不符合
         */
        boolean matches(T item);
    }

    protected final LayoutInflater inflater;
    /**
     * Ad rows: one every adInterval items, adCount of them so far, shown with the adSetting
     * strategy.
     */
    protected int adInterval;
    protected int adCount;
    protected AdStrategy adSetting;
    protected boolean showAd;

    /**
     * TYPE_TIP is used only for TextItem rows; every other row, data items included, gets
     * TYPE_CONTENT.
     */
    protected static final int TYPE_TIP = 0;
    protected static final int TYPE_CONTENT = 1;

    /**
     * 启用分页
     */
    private boolean pagingEnabled = true;
    /**
     * If either isBusy or isRefreshing is true, setItems skips paging and shows all items at once.
     */
    protected boolean isBusy = false;
    protected boolean isRefreshing = false;
    /**
     * 一页的数量
     */
    protected int pageSize = 12;

    private Context context;

    /*
        当前列表中的数据（数据项、提示项或 View）
     */
    private List<Object> items = new ArrayList<>();

    /*
        延迟集合
     */
    private List<Object> pendingItems = new ArrayList<>();

    /*
        过滤设置
     */
    private ItemFilter itemFilter;
    /**
     * Size of the data set last staged by a paged setItems, and zero until then; appendPending and
     * onBindViewHolder use it to decide whether paging applies.
     */
    private int totalCount = 0;
    private ItemClickListener itemClickListener;

    /**
     * Takes the paging flag from the app-wide MyApp setting.
     */
    protected BaseAdRecyclerViewAdapter2(Context context)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pagingEnabled = MyApp.isPagingEnabled();
    }
    /**
     * Uses the given paging flag, except that paging is always off when ApiClient reports a VIP
     * user.
     */
    protected BaseAdRecyclerViewAdapter2(Context context, boolean _pagingEnabled)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pagingEnabled = _pagingEnabled;
        if(ApiClient.getInstance().isVip()){
            this.pagingEnabled = false;
        }
    }

    /*
        分页时，从 pendingItems 中取出下一页（最多 pageSize 条）并通知列表刷新
     */
    private void appendPending(int pageNow, View adView) {
        // Once a staged set has been fully moved, later calls do nothing; with totalCount zero the
        // method still runs, moves nothing and refreshes the list.
        if (totalCount > 0 && pendingItems.size() == 0) {
             return;
        }

        int countTobeAppend = 0;
        // Page 0 means a fresh set and is announced with a full refresh; any other value is the
        // insert position for a range insert.
        boolean isContinue = !(pageNow == 0);
        List<Object> listTobeAppend = new ArrayList<>();
        // Example: with pageSize 12 and 30 staged items, successive calls move 12, then 12, then
        // the remaining 6; exactly 12 staged items go through the else branch in one call.
        if (pendingItems.size() > pageSize) {
            for(int i = 0; i < pageSize; i ++){
                listTobeAppend.add(pendingItems.remove(0));
                countTobeAppend ++;
            }
        } else {
            countTobeAppend += pendingItems.size();
            listTobeAppend.addAll(pendingItems);
            pendingItems.clear();
        }
        items.addAll(listTobeAppend);
        final int position = pageNow, finalAdding = countTobeAppend;
        final boolean finalIsContinue = isContinue;
        // The notification runs about 3 ms later on a Handler bound to the calling thread's
        // Looper, which puts it after the current call; that call can be onBindViewHolder, through
        // loadMore.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (finalIsContinue) {
                    notifyItemRangeInserted(position, finalAdding);
                } else {
                    notifyDataSetChanged();
                }
            }

        }, 3L);
    }

    private boolean addItem(int position, View child) {
        return insertItem(position, child, false);
    }

    /**
     * At position 0 in a non-empty list, a non-tip View goes to index 1 so row 0 stays first,
     * while a tip View goes to index 0. Any other position must be below items.size(); otherwise
     * nothing is inserted and false is returned.
     */
    private boolean insertItem(int position, View child, boolean isTipView) {
        if (position == 0) {
            if (this.items.size() > 0) {
                if (!isTipView) {
                    position = 1;
                }
                this.items.add(position, child);
            } else {
                this.items.add(child);
            }
            notifyItemInserted(position);
            return true;
        } else if (this.items.size() > position) {
            this.items.add(position, child);
            notifyItemInserted(position);
            return true;
        }
        return false;
    }

    /*
       把一串View插进去，
       @param isOnlyFirst 是否只添加第一个，否则每隔pageSize插入一个
     */
    private void addViews(boolean isOnlyFirst, View... args) {
        // With isOnlyFirst, only args[0] is appended at the end.
        if (isOnlyFirst) {
            items.add(args[0]);
        } else {
            // One View per page: 30 rows with pageSize 12 give 3 pages, so up to three Views go in
            // at indices 1, 14 and 27. Each step is pageSize plus the View just inserted.
            int totalPages = (int)Math.ceil((double)this.items.size() / this.pageSize);
            for (int i = 0, startPosition = 1; i < args.length && i < totalPages; i ++) {
                items.add(startPosition, args[i]);
                startPosition += pageSize + 1;
            }
        }
        notifyDataSetChanged();
    }

    @Nullable
    public T getItem(int position) {
        Object item = items.get(position);
        if (item instanceof View || item instanceof TextItem) {
            return null;
        }
        return (T) item;
    }
    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);

        Object leaguer = items.get(position);
        if(item == null && (leaguer instanceof TextItem)){
            return TYPE_TIP;
        }
        return TYPE_CONTENT;
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored, including RecyclerView.NO_POSITION (-1).
        if (position >= 0 && position < this.items.size()) {
            this.items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setItems(List<T> items) {
        // Old rows get their own notification, so they disappear even when the new list is null or
        // empty.
        if (this.items.size() > 0) {
            this.items.clear();
            notifyDataSetChanged();
        }

        // When this branch is skipped, every item is shown at once, and pendingItems and
        // totalCount keep their previous values.
        if (this.pagingEnabled && this.isRefreshing == false && this.isBusy == false) {
            this.pendingItems.clear();
            // A null list is treated as empty.
            if (items != null) {
                this.pendingItems.addAll(items);
            }
            this.totalCount = this.pendingItems.size();
            appendPending(0, null);
        } else {
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Row that shows a message; getText never returns null.
     */
    public static class TextItem {
        private String text;

        public String getText() {
            return text == null ? "" : text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }



    /**
     * Replaces every shown row with a single tip row, but leaves pendingItems as they are. If more
     * than pageSize items were staged, binding this row can still pull the next staged page in
     * after it.
     */
    public void showMessage(String message) {
        this.items.clear();
        TextItem item = new TextItem();
        item.setText(message);
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void showMessage(@StringRes int resId) {
        showMessage(getContext().getResources().getString(resId));
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {

        TextView tipView;

        TipViewHolder(View itemView) {
            super(itemView);
            tipView = itemView.findViewById(R.id.tvTip);
        }
    }

    private class ContainerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout root;
        ContainerViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        if (viewType == TYPE_TIP)
            return new TipViewHolder(this.inflater.inflate(getNoDataLayoutId(), parent, false));
        return new ContainerViewHolder(this.inflater.inflate(getAdLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int vType = holder.getItemViewType();
        if (vType == TYPE_CONTENT) {
            ContainerViewHolder vh = (ContainerViewHolder)holder;
            // A View can have only one parent, so it is first detached by clearing whatever
            // LinearLayout held it; that clears every child of the old container.
            View group = (View) items.get(position);
            if (group.getParent() instanceof LinearLayout) {
                LinearLayout container = (LinearLayout)(group.getParent());
                container.removeAllViews();
            }
            //先清空了子view再添加
            vh.root.removeAllViews();
            vh.root.addView(group);
        } else if(vType == TYPE_TIP){
            TipViewHolder vh = (TipViewHolder)holder;
            vh.tipView.setText(((TextItem)items.get(position)).getText());
            Log.d("Data", "holder.rootView.getWidth():" + vh.itemView.getWidth());
        }
        // Binding the last row loads the next page at position+1, which equals the current size.
        // Example: with pageSize 12 and 30 staged items, binding row 11 appends rows 12 to 23.
        if (this.pagingEnabled && this.totalCount > pageSize && position == this.items.size()-1) {
            loadMore(position+1);
        }
    }

    protected int getAdLayoutId() {
        return R.layout.express_ad_view_item;
    }

    protected int getNoDataLayoutId() {
        return R.layout.no_data_view_item;
    }

    @Override
    public int getItemCount() {
        if(items == null){
            return 0;
        }
        return this.items.size();
    }

    /**
     * The rows as shown, data items and other rows alike.
     */
    public List<Object> getData() {
        return items;
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }


    private void loadMore(final int nowPage) {
        appendPending(nowPage, null);
    }

    public void update(T item){
        // Items are matched by equals(). A match in the shown list is swapped and reported as
        // changed; a match in pendingItems is swapped silently, since those rows are not shown
        // yet.
        int position = items.indexOf(item);
        if(position != -1){
            items.remove(position);
            items.add(position, item);
            notifyItemChanged(position);
        }else{
            position = pendingItems.indexOf(item);
            if(position != -1){
                pendingItems.remove(position);
                pendingItems.add(position, item);
            }
        }
    }


    protected void dispatchItemClick(T item){
        itemClickListener.onItemClick(item);
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemFilter(ItemFilter itemFilter) {
        this.itemFilter = itemFilter;
    }

    public ItemFilter getItemFilter() {
        return itemFilter;
    }

    public Context getContext() {
        return context;
    }

    protected boolean passesFilter(T item){
        return itemFilter.matches(item);
    }
}
