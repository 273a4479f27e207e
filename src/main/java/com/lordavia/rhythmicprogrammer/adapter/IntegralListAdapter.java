/*
 * Shows a list of points records, one row per IntegralList entry, using the shared ad-capable base
 * adapter. Rows with a non-null item get the integral view type and layout, and the base class
 * types, creates and binds any other position. Each record row shows its type text, the day it was
 * updated, and a signed, coloured points amount.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.model.IntegralList;

import java.text.SimpleDateFormat;

/**
 * 积分领取记录适配器
 */

public class IntegralListAdapter extends BaseAdRecyclerViewAdapter2<IntegralList> {
    private static final int TYPE_INTEGRAL = 2;
    private Context context;

    public IntegralListAdapter(Context context) {
        super(context,false);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // super.onBindViewHolder is called only inside this branch, so holders of any other type
        // get no binding from this method.
        if(holder.getItemViewType() == TYPE_INTEGRAL) {
            IntegralViewHolder integralViewHolder = (IntegralViewHolder) holder;
            IntegralList poiItem = getItem(position);
            integralViewHolder.typeText.setText(poiItem.getI_type(context));
            // Only the day is shown, with no time of day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            integralViewHolder.timeText.setText(format.format(poiItem.getUpdated_at()));
            // Positive amounts are green with an explicit plus, so 5 shows "+5". Zero and negative
            // amounts are red and use the number's own text, so -3 shows "-3" and 0 shows "0".
            if(poiItem.getNum()>0){
                integralViewHolder.numText.setTextColor(context.getResources().getColor(R.color.green));
                integralViewHolder.numText.setText("+"+poiItem.getNum());
            }else{
                integralViewHolder.numText.setTextColor(context.getResources().getColor(R.color.red));
                integralViewHolder.numText.setText(""+poiItem.getNum());
            }
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_INTEGRAL) {
            return new IntegralViewHolder(inflater.inflate(R.layout.integral_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null item marks a record row, and any other position falls through to the base
        // class's type.
        if (getItem(position) != null)
            return TYPE_INTEGRAL;
        else
            return super.getItemViewType(position);
    }

    private static class IntegralViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView timeText;
        TextView numText;
        IntegralViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.type);
            timeText = (TextView) itemView.findViewById(R.id.time);
            numText = (TextView) itemView.findViewById(R.id.num);
        }

    }
}
