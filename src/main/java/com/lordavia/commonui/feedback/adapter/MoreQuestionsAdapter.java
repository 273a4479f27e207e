/*
 * Shows the frequently asked questions as rows of question and answer text. setData copies the
 * list in and redraws everything, and each bind fills both texts from the row's position.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The frequently asked questions, each with its answer.
 */
public class MoreQuestionsAdapter extends RecyclerView.Adapter<MoreQuestionsAdapter.ViewHolder> {
    private final Context context;
    /**
     * The adapter's own copy, so later changes to the caller's list do not reach the rows until
     * setData runs again.
     */
    private final List<QuestionBean> questions = new ArrayList<>();

    public MoreQuestionsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears, refills and redraws every row; list must not be null, because addAll would throw.
     */
    public void setData(List<QuestionBean> list) {
        questions.clear();
        questions.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both texts are set on every bind, so a recycled row never keeps an earlier question's
        // answer.
        holder.question.setText(questions.get(position).getQuestion());
        holder.answer.setText(questions.get(position).getAnswer());
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Looks up the two text views once per row view, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView question, answer;

        ViewHolder(View view) {
            super(view);
            question = view.findViewById(R.id.question);
            answer = view.findViewById(R.id.answer);
        }
    }
}
