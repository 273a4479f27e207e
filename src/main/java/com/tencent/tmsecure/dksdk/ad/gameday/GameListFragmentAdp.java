/*
 * Binds a list of StyleAdEntityList rows into an inflated row layout, one row per item, showing
 * each item's icon and titles plus a reward amount, unit and time that are fixed for the whole
 * adapter. Row views are recycled through a ViewHolder kept in the row's tag. Each row's button
 * carries its position as a tag, so a click reports that index to the listener given via
 * setOnItemOnClickListenter. The listener has to be set before any row button is clicked.
 */
package com.tencent.tmsecure.dksdk.ad.gameday;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.GlideLoadUtils;

import java.util.ArrayList;

public class GameListFragmentAdp extends ArrayAdapter<StyleAdEntityList> {
    private ArrayList<StyleAdEntityList> data;
    private int layout;
    /**
     * Stays null until setOnItemOnClickListenter is called; the button click handler calls it
     * without checking.
     */
    private OnItemOnClickListenter onItemOnClickListenter;//声明接口的引用
    /**
     * Shown as given on every row; the exact string "0.0" hides the gold label instead.
     */
    private String mCoinNum;
    /**
     * When non-empty it is appended straight after the amount and the separate unit label is
     * emptied.
     */
    private String mCoinName;
    /**
     * Shared by all rows and shown with a 秒 suffix.
     */
    private int mTime;
    /**
     * Only shown when mCoinName is empty.
     */
    private String unit;

    public GameListFragmentAdp(Context context, int layout, ArrayList<StyleAdEntityList> data, String mCoinNum, String mCoinName, int mTime, String unit) {
        super(context, layout, data);
        this.layout = layout;
        this.mTime = mTime;
        this.mCoinNum = mCoinNum;
        this.mCoinName = mCoinName;
        this.data = data;
        this.unit = unit;
    }


    @Override
    public int getCount() {
        // The row count comes from the list passed in, which is also the ArrayAdapter's own
        // storage, so getItem reads the same rows.
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        StyleAdEntityList aqiBean = data.get(position);
        // The layout is inflated with attachToRoot false so the list view attaches the row itself,
        // and view lookups run once per new row, not on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.game_list_gold = (TextView) convertView.findViewById(R.id.game_list_gold);
            holder.game_weatherImage = (ImageView) convertView.findViewById(R.id.img);
            holder.game_weatherName = (TextView) convertView.findViewById(R.id.game_list_tx1);
            holder.game_list_time = (TextView) convertView.findViewById(R.id.game_list_time);
            holder.game_list_message = (TextView) convertView.findViewById(R.id.game_list_message);
            holder.game_list_unit = (TextView) convertView.findViewById(R.id.game_list_unit);
            holder.mBtn = (TextView) convertView.findViewById(R.id.game_btn);
            convertView.setTag(holder);
        } else {
            // A reused row already holds the ViewHolder stored by setTag when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // recycled rows must carry the current position
        holder.mBtn.setTag(position);
        // The icon is reloaded on every bind, so a recycled row never keeps the previous item's
        // image.
        GlideLoadUtils.getInstance().glideLoad(getContext(), aqiBean.getmIconUrl(), holder.game_weatherImage);
        holder.game_weatherName.setText(aqiBean.getmSubTitle());
        holder.game_list_message.setText(aqiBean.getmMainTitle());
        // The coin fields are the same for every row, so all rows take the same branch. For
        // example, "5" with name "金币" shows "5金币" with an empty unit label. "5" with an empty name
        // shows "5" and puts unit in the unit label. "0.0" makes the label INVISIBLE, which keeps
        // its layout space.
        if (mCoinNum.equals("0.0")) {
            holder.game_list_gold.setVisibility(View.INVISIBLE);
        } else {
            holder.game_list_gold.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mCoinName)) {
                holder.game_list_gold.setText(mCoinNum + mCoinName);
                holder.game_list_unit.setText("");
            } else {
                holder.game_list_gold.setText(mCoinNum);
                holder.game_list_unit.setText("" + unit);
            }
        }
        // For example, mTime 30 shows "30秒".
        holder.game_list_time.setText(mTime + "秒");
        // A fresh click listener is set on every bind and replaces the one left on a recycled
        // button.
        holder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag set during the latest bind, so the index matches the item now
                // shown in this row.
                int position = (int) v.getTag();
                onItemOnClickListenter.OnClickListenters(position);
            }
        });
        return convertView;
    }


    /**
     * Caches the row's child views so binding skips repeated findViewById calls.
     */
    class ViewHolder {
        ImageView game_weatherImage;
        TextView game_list_gold, game_weatherName, game_list_message, mBtn, game_list_time, game_list_unit;
    }

    /**
     * Receives the adapter position of the row whose button was tapped.
     */
    public interface OnItemOnClickListenter {
        void OnClickListenters(int position);
    }

    public void setOnItemOnClickListenter(OnItemOnClickListenter onItemOnClickListenter) {
        this.onItemOnClickListenter = onItemOnClickListenter;
    }
}
