/*
 * Lists selectable voices, each shown as a label and a drawable whose resource name is the
 * matching entry in imageNames. Tapping a row reports its position and image name to the
 * VoiceSelectListener set by the caller.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.rhythmicprogrammer.R;

import java.util.List;

public class VoiceSelectAdapter extends RecyclerView.Adapter<VoiceSelectAdapter.VoiceViewHolder> {
    private VoiceSelectListener listener;
    private Context context;
    private List<String> imageNames;
    /**
     * Read at the same positions as imageNames, so it must hold at least as many entries as that
     * list.
     */
    private List<String> labels;

    public VoiceSelectAdapter(Context context, List<String> imageNames, List<String> labels) {
        this.context = context;
        this.imageNames = imageNames;
        this.labels = labels;
    }

    @Override
    public int getItemCount() {
        // The row count comes from imageNames alone.
        return imageNames.size();
    }

    /**
     * Must be set before any row is tapped, because the click handler calls it without a check.
     */
    public void setListener(VoiceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_selectvoice, parent, false);
        return new VoiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder holder, final int position) {
        String label = labels.get(position);
        String imgName = imageNames.get(position);
        holder.labelText.setText(label);
        // The drawable is looked up by its name string; getIdentifier returns 0 when no drawable
        // has that name.
        int resId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        holder.voiceImage.setImageResource(resId);
        // A fresh listener captures this bind's position and image name, so a recycled row reports
        // the values of its latest bind.
        holder.selectFrame.setOnClickListener(new ItemClickListener(position, imgName));
    }

    public interface VoiceSelectListener {
        void onItemSelected(View view, int position, String instrumentName);
    }

    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private String imageName;

        public ItemClickListener(int position, String imageName) {
            this.position = position;
            this.imageName = imageName;
        }

        @Override
        public void onClick(View view) {
            // The image name is passed as the instrumentName argument.
            listener.onItemSelected(view, position, imageName);
        }
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder {
        LinearLayout selectFrame;
        TextView labelText;
        ImageView voiceImage;

        VoiceViewHolder(View itemView) {
            super(itemView);
            // selectFrame, the whole row, takes the click.
            selectFrame = (LinearLayout) itemView.findViewById(R.id.selectFrame);
            labelText = (TextView) itemView.findViewById(R.id.voiceText1);
            voiceImage = (ImageView) itemView.findViewById(R.id.voiceImage1);
        }
    }
}
