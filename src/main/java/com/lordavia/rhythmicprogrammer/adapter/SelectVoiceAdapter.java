/*
 * Shows voices as rows of icon and name taken from two parallel lists. Each icon is resolved from
 * a drawable name at bind time. Taps are forwarded with their position and voice name to the
 * listener given to setListener. The row count comes from imageNames, so voiceNames must be at
 * least as long.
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

public class SelectVoiceAdapter extends RecyclerView.Adapter<SelectVoiceAdapter.SelectVoiceViewHolder> {
    public interface SelectVoiceListener{
        void onItemClick(View view ,int position, String voiceName);
    }
    private Context context;
    /**
     * Index-aligned with voiceNames: the entry at position n is the drawable name for voice n.
     */
    private List<String> imageNames;
    private List<String> voiceNames;
    /**
     * Must be set before the first tap, because onClick calls it with no null check.
     */
    private SelectVoiceListener listener;

    public SelectVoiceAdapter(Context context, List<String> imageNames, List<String> voiceNames) {
        this.context = context;
        this.imageNames = imageNames;
        this.voiceNames = voiceNames;
    }

    @Override
    public SelectVoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_selectvoice, parent, false);
       return new SelectVoiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SelectVoiceViewHolder holder, int position) {
        String voiceName = voiceNames.get(position);
        String imageName = imageNames.get(position);

        holder.nameText.setText(voiceName);
        // getIdentifier looks up a drawable by name in the app's own package and returns 0 when no
        // such drawable exists.
        holder.iconView.setImageResource(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
        // A fresh listener captures the position and name at bind time, replacing the one a
        // recycled holder had.
        holder.frame.setOnClickListener(new ItemClickListener(position, voiceName));
    }



    public void setListener(SelectVoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return imageNames.size();
    }


    /**
     * As an inner class, it reads the adapter's listener field at click time, so a later
     * setListener call still takes effect for rows already bound.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private String voiceName;

        public ItemClickListener(int position, String voiceName) {
            this.position = position;
            this.voiceName = voiceName;
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view,position,voiceName);
        }
    }


    class SelectVoiceViewHolder extends RecyclerView.ViewHolder {

        LinearLayout frame;
        TextView nameText;
        ImageView iconView;


        SelectVoiceViewHolder(View itemView) {
            super(itemView);
            frame = (LinearLayout) itemView.findViewById(R.id.selectFrame);
            nameText = (TextView) itemView.findViewById(R.id.voiceText1);
            iconView = (ImageView) itemView.findViewById(R.id.voiceImage1);

        }

    }

}
