/*
 * Shows a ticket's messages as rows. setData copies the records in and redraws the list, and each
 * bind sets alignment, date, text and a freshly built strip of images. A tap on an image goes to
 * the listener with that image's full URL.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonui.R;
import com.lordavia.commonui.util.DateUtils;
import com.lordavia.rhythmicprogrammer.account.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticket's messages: the user's on the right, support's on the left, each with its time, text
 * and images.
 */
public class FeedbackDetailItemAdapter extends RecyclerView.Adapter<FeedbackDetailItemAdapter.ViewHolder> {
    public interface OnItemActionListener {
        void onImageClick(View view, String url);
    }

    private final Context context;
    private final OnItemActionListener listener;
    /**
     * The adapter's own copy of the messages, replaced wholesale by setData.
     */
    private final List<RepairDetail.Record> records = new ArrayList<>();

    public FeedbackDetailItemAdapter(Context context, OnItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears, refills and redraws every row; list must not be null, because addAll would throw.
     */
    public void setData(RepairDetail detail, List<RepairDetail.Record> list) {
        records.clear();
        records.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions index into the copied list, so they follow the order the caller supplied.
        RepairDetail.Record record = records.get(position);
        ((LinearLayout) holder.itemView).setGravity(record.isFrom_support() ? Gravity.START : Gravity.END);
        // Shows only the local day of the UTC time; a missing time shows as empty.
        holder.time.setText(DateUtils.formatDate(record.getCreated_at()));
        holder.content.setText(record.getContent());
        // The text view is hidden when the content is null or empty, so image-only messages leave
        // no blank line.
        holder.content.setVisibility(record.getContent() == null || record.getContent().isEmpty() ? View.GONE : View.VISIBLE);
        // Rows are recycled, so the old images are removed first; otherwise a reused row would
        // keep the previous message's images as well.
        holder.images.removeAllViews();
        if (record.getImages() != null) {
            for (String name : record.getImages()) {
                // Joins the IMAGE_HOST setting, the /feedback/ path and the stored name, so the
                // name a.png ends up as that host followed by /feedback/a.png.
                String url = ApiClient.setting("IMAGE_HOST", "http://media.example") + "/feedback/" + name;
                ImageView image = new ImageView(context);
                // 160 by 160 in pixels, because LayoutParams takes raw pixel sizes.
                image.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
                Glide.with(context).load(url).into(image);
                // Each click passes that image's own URL, which each pass of the loop captures
                // separately.
                image.setOnClickListener(v -> listener.onImageClick(v, url));
                holder.images.addView(image);
            }
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time, content;
        final LinearLayout images;

        ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.time);
            content = view.findViewById(R.id.content);
            images = view.findViewById(R.id.images);
        }
    }
}
