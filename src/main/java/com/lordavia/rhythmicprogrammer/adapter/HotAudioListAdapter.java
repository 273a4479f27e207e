/*
 * Lists AudioStyle names and tracks one selected row, marked by selectedMark, reporting each pick
 * to an OnStyleSelectedListener. setStyles replaces the list and redraws it. The first time row 0
 * is bound it is selected and reported automatically, so a listener set after that bind misses
 * that report. A click stores the row's position, redraws every row so that only the selected row
 * shows its mark, then reports the position and style name.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.rhythmicprogrammer.AudioActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.entry.AudioStyle;

import java.util.List;

public class HotAudioListAdapter extends RecyclerView.Adapter<HotAudioListAdapter.ViewHolder>
{
    /**
     * Cleared the first time row 0 is bound, and setStyles does not reset it, so a later list gets
     * no automatic pick.
     */
    private boolean autoSelectFirst = true;
    //上次选中的position
    private int selectedPosition = -1;
    private List<AudioStyle> styles;
    private OnStyleSelectedListener styleListener;
    private AudioActivity activity;
    public HotAudioListAdapter(AudioActivity activity) {
        this.activity = activity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView     iconView;
        TextView      nameView;
        TextView      albumView;
        TextView      artistView;
        ImageView     lockView;
        View          selectedMark; //选中标识


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            lockView = itemView.findViewById(R.id.music_lock);
            nameView = itemView.findViewById(R.id.fileName);
            albumView = itemView.findViewById(R.id.albumOrSinger);
            artistView = itemView.findViewById(R.id.artist);
            selectedMark = itemView.findViewById(R.id.album_v);
        }
    }

    public void setStyles(List<AudioStyle> styles) {
        this.styles = styles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_hotlist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return styles==null?0:styles.size();
    }

    //判断是否选中，进而显示选中标识
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        int pos = holder.getBindingAdapterPosition();
        if(styles!=null) {
            holder.nameView.setText(styles.get(position).getStyle());
            if(pos != selectedPosition){
                holder.selectedMark.setVisibility(View.INVISIBLE);

            }else{
                holder.selectedMark.setVisibility(View.VISIBLE);
            }

            // Runs only once, and row 0 keeps the mark until another row is picked.
            if(holder.getBindingAdapterPosition() == 0 && autoSelectFirst){
                selectedPosition = 0;
                holder.selectedMark.setVisibility(View.VISIBLE);
                if(styleListener != null){
                    styleListener.onStyleSelected(0, styles.get(0).getStyle());
                }
                autoSelectFirst = false;
            }
        }

        // The lambda keeps the positions from this bind; selectItem's notifyDataSetChanged rebinds
        // every row, so the captured values are refreshed after each pick.
        holder.itemView.setOnClickListener(view -> selectItem(pos, holder, position, view));
    }

    private void selectItem(int pos, @NonNull ViewHolder holder, int position, View view) {
        // Example: clicking row 3 while row 0 is selected sets this to 3; the rebind hides row 0's
        // mark and shows row 3's, then the listener gets 3 and row 3's style.
        selectedPosition = pos;
        notifyDataSetChanged();
        if(styleListener != null){
            styleListener.onStyleSelected(pos,styles.get(position).getStyle());
        }
    }

    /**
     * pos is the selected row's index and style is its AudioStyle.getStyle() text.
     */
    public interface OnStyleSelectedListener{
        void onStyleSelected(int pos, String style);
    }

    public void setOnStyleSelectedListener(OnStyleSelectedListener styleSelectedListener){
        styleListener = styleSelectedListener;
    }
}
