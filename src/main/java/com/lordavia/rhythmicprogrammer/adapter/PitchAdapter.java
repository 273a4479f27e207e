/*
 * Shows a fixed grid of 12 drum pads, each with an image, a name and a vertical seek bar. The seek
 * bar values are kept in a position-keyed map shared with the caller. Moving a bar records the new
 * value and maps it into one of six bands, and each band sets a playback rate for that pad's track
 * on the shared PadPlayer instance.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.recorder.PadPlayer;
import com.lordavia.rhythmicprogrammer.utils.VerticalSeekBar;

import java.util.HashMap;

public class PitchAdapter extends RecyclerView.Adapter<PitchAdapter.PitchViewHolder> {


    private String[] instrumentNames;
    private Context context;
    /**
     * Keys 0 to 11 match the pad positions, and values are seek bar progress. Missing keys are
     * filled with 50 when their row is bound.
     */
    private HashMap<Integer, Integer> volumes;

    public PitchAdapter(Context context, HashMap<Integer, Integer> volumes) {
        // Twelve names, one per position, matching the fixed item count of 12.
        this.instrumentNames = new String[]{"Tom 1", "Tom 2", "Tom 3", "Hi-Hat", "Snare", "Kick", "Ride", "Crash", "Open", "Cabas", "Cowbell", "Clap"};
        this.context = context;
        this.volumes = volumes;
    }


    @Override
    public void onBindViewHolder(final PitchViewHolder holder, final int position) {
        // Holders are never recycled, so each bar keeps its own listener, and the captured
        // position belongs to only one row.
        holder.setIsRecyclable(false);
        if (volumes.get(position) == null) {
            volumes.put(position, 50);
            holder.volumeSeekBar.setProgress(50);
        }
        // The drawables are found by name, pitch_img1 through pitch_img12, for positions 0 to 11.
        // getIdentifier returns 0 when no drawable has that name.
        String imgName = "pitch_img" + (position + 1);
        int resId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        holder.pitchImage.setImageDrawable(ContextCompat.getDrawable(context, resId));
        holder.nameText.setText(instrumentNames[position]);
        // The stored value is applied before the listener is attached below.
        holder.volumeSeekBar.setProgress(volumes.get(position));

        holder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumes.put(position, progress);

                // The bands are 0–16 → 0.5, 17–32 → 1, 33–48 → 1.25, 49–64 → 1.5, 65–80 → 1.75 and
                // 81–100 → 2. For example, the default 50 falls in 49–64 and gives a rate of 1.5.
                // The bands do not overlap, so exactly one rate is set for any progress from 0 to
                // 100.
                if (80 < progress && progress <= 100)
                    PadPlayer.getInstance().setTrackRate(position, 2f);
                if (64 < progress && progress <= 80)
                    PadPlayer.getInstance().setTrackRate(position, 1.75f);
                if (48 < progress && progress <= 64)
                    PadPlayer.getInstance().setTrackRate(position, 1.5f);
                if (32 < progress && progress <= 48)
                    PadPlayer.getInstance().setTrackRate(position, 1.25f);
                if (16 < progress && progress <= 32)
                    PadPlayer.getInstance().setTrackRate(position, 1f);
                if (0 <= progress && progress <= 16)
                    PadPlayer.getInstance().setTrackRate(position, .5f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public PitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PitchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pitch, parent, false));
    }

    @Override
    public int getItemCount() {
        // Fixed at 12 to match instrumentNames and the twelve pitch_img drawables.
        return 12;
    }

    class PitchViewHolder extends RecyclerView.ViewHolder {
        private VerticalSeekBar volumeSeekBar;
        private TextView nameText;
        private ImageView pitchImage;

        public PitchViewHolder(View itemView) {
            super(itemView);
            volumeSeekBar = (VerticalSeekBar) itemView.findViewById(R.id.volABSeekBar);
            nameText = itemView.findViewById(R.id.instrument_name);
            pitchImage = itemView.findViewById(R.id.pitch_img);
        }
    }

    /**
     * Callback shape for handing over the whole position-to-volume map at once.
     */
    public interface VolumeListener {
        void onVolumesUpdated(HashMap<Integer, Integer> volumes);
    }
}
