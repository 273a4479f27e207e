/*
 * Shows the frequently asked questions list. Questions are fetched from the question service on
 * create and again on each pull-to-refresh. Only a successful, non-empty result replaces the
 * adapter data. The back button closes the screen.
 */
package com.lordavia.commonui.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 更多问题
 */
public class MoreQuestionActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the request callbacks can stop the indicator that onRefresh starts.
     */
    private SwipeRefreshLayout refreshLayout;
    private MoreQuestionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_question);
        initViews();
        loadQuestions();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        setTitleText(R.string.frequently_asked_questions);
        refreshLayout = findViewById(R.id.swipeRefresh);
        // The indicator is cleared in loadQuestions' onComplete or onError.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuestions();
                refreshLayout.setRefreshing(true);
            }
        });

        RecyclerView rec = findViewById(R.id.more_questions_rv);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rec.setLayoutManager(linearLayoutManager);
        adapter = new MoreQuestionsAdapter(this);
        rec.setAdapter(adapter);
    }

    /**
     * 加载更多问题
     */
    private void loadQuestions() {
        // Code 0 with a non-empty list replaces the adapter data. A null or empty list, or a
        // non-zero code, keeps the items already shown.
        ApiManager.getQuestionService().getQuestions(0).subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.info("RegisterActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<List<QuestionBean>> result) {
                if (result.getCode() == 0) {
                    List<QuestionBean> list = result.getData();
                    if (list != null && list.size() > 0) {
                        adapter.setData(list);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error the indicator stops and a toast is shown; the existing list stays.
                refreshLayout.setRefreshing(false);
                Toast.makeText(MoreQuestionActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                LogUtil.info("RegisterActivity onSubscribe.");
                // onError stops the indicator too.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back view is the only one given this listener, so it is the only id checked.
        if (v.getId() == R.id.back){
            finish();
        }
    }
}
