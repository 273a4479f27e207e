/*
 * Loads point records page by page through IntegralUtils.loadIntegralList and shows them in a
 * RecyclerView through IntegralListAdapter, with a text view taking the list's place when the
 * first page is empty. page, pageSize and loadedCount are shared by the refresh listener, the
 * scroll listener and the result callback: pulling down resets them and reloads page 1, while
 * reaching the bottom asks for the next page only if the last response filled a whole page.
 * initViews must run first, since it sets pageSize, finds the views and sends the first load
 * before addEventListeners attaches the listeners. Reloads replace the shown list and later pages
 * are appended to it.
 */
package com.lordavia.rhythmicprogrammer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.adapter.IntegralListAdapter;
import com.lordavia.rhythmicprogrammer.model.IntegralList;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;
import com.lordavia.rhythmicprogrammer.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class IntegralListActivity extends BaseActivity implements View.OnClickListener{

    //rv、srl
    private VpSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView noDataView;
    private IntegralListAdapter adapter;
    /**
     * Backing list for appended pages. A reload swaps in the response's own list, so later pages
     * are added to that list and the adapter gets the whole of it again.
     */
    private List<IntegralList> integralList;

    /**
     * One-based page number sent with each request. Refresh sets it back to 1, and the scroll
     * listener raises it only when the last load filled a page.
     */
    private int page = 1;
    /**
     * Boxed and null until initViews sets it to 50. It is passed to the loader and compared
     * against loadedCount.
     */
    private Integer pageSize = null;
    /**
     * Also gates paging. It is zeroed when a request goes out and set again only by a successful
     * response, so the bottom check fails while a page is pending.
     */
    private int loadedCount = 0;//最近一次加载到的积分记录条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_list);
        initViews();
        addEventListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(IntegralListActivity.this);
    }

    /**
     * 设置下拉刷新和上拉加载的监听
     */
    private void addEventListeners(){

        //下拉更新，新加载
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both counters are reset before the reload, so the next bottom-of-list check
                // compares against the fresh page 1 result.
                loadedCount = 0;
                page = 1;
                loadData(true);
            }
        });

        //上拉获取更多数据
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)) {//下滑到底部时
                    // pageSize is unboxed here. initViews sets it before the listeners are
                    // attached. With pageSize 50, a last page of 50 requests page+1, while 12
                    // stops paging. loadedCount is cleared until that page arrives, so further
                    // stops at the bottom ask for nothing meanwhile.
                    if(loadedCount >= pageSize) {
                        loadedCount = 0;
                        page++;
                        loadData(false);
                    } else {
                        Logger.debug("已没有需要加载的积分记录");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initViews(){
        // Sets pageSize only while it is still null, so any value already present is kept.
        if (pageSize == null) {
            pageSize = 50;
        }
        integralList = new ArrayList<>();
        findViewById(R.id.back).setOnClickListener(IntegralListActivity.this);
        noDataView = (TextView) findViewById(R.id.noDataTv);

        recyclerView = (RecyclerView) findViewById(R.id.integralListView);
        WrapContentLinearLayoutManager layoutManager =new WrapContentLinearLayoutManager(IntegralListActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);//设置LayoutManager
        adapter = new IntegralListAdapter(IntegralListActivity.this);
        recyclerView.setAdapter(adapter);

        // Found before the first loadData because both the result and error callbacks call
        // setRefreshing on it.
        swipeRefresh = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        //初次进入列表，加载数据
        loadData(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                IntegralListActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * isReload picks between replacing the shown records and appending to them. page and pageSize
     * are read as they stand at call time.
     */
    private void loadData(boolean isReload) {
        IntegralUtils.loadIntegralList(isReload, page, pageSize, new IntegralUtils.IntegralListCallback() {
            @Override
            public void onListResult(ResponseResult<List<IntegralList>> responseResult) {
                Logger.debug("listIntegral loadData onNext.");
                swipeRefresh.setRefreshing(false);
                // Only code 0 changes the list. Any other code just stops the spinner and leaves
                // loadedCount alone, so a failed page 2 leaves it at 0 and paging stays off until
                // a refresh.
                if (responseResult.getCode() == 0) {
                    List<IntegralList> Datas = responseResult.getData();
                    // Set from every successful response. For example, 50 records re-arm paging
                    // for page+1, while 12 end it.
                    loadedCount = Datas.size();
                    if (isReload) {
                        if (Datas.size() > 0) {
                            integralList = Datas;
                            noDataView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setItems(responseResult.getData());//给item赋值
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty later page adds nothing. Because loadedCount is now 0, no
                        // further page is requested.
                        if (responseResult.getData().size() > 0) {
                            integralList.addAll(responseResult.getData());
                            adapter.setItems(integralList);
                        } else {
                            Logger.debug("积分记录全部加载完毕");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                swipeRefresh.setRefreshing(false);
                // A missing logged-in user shows user_error and closes the screen. Otherwise only
                // the work_no toast appears and the screen stays.
                if(UserAccount.getInstance().getUser() == null) {
                    ToastUtils.showToast(IntegralListActivity.this, R.string.user_error);
                    IntegralListActivity.this.finish();
                } else {
                    ToastUtils.showToast(IntegralListActivity.this, R.string.work_no);
                }
            }
        });

    }
}
