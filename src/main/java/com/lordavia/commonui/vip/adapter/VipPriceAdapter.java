/*
 * Binds a list of membership price plans to a RecyclerView and tracks one selected plan. setPrices
 * replaces the list and picks a default selection. Each bound row shows the plan's name, its
 * price, its original price struck through when discounted, and a flash-sale badge. Tapping a row
 * moves the selection, redraws every row and notifies the PriceSelectListener. Row layout and size
 * depend on UIKitConfig's VIP style and on the screen size captured in the constructor.
 */
package com.lordavia.commonui.vip.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonui.R;
import com.lordavia.commonui.UIKitConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格列表的适配器
 */
public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.ViewHolder> {
    private Context context;

    private List<VipPrice> priceList = new ArrayList<>();

    private VipPrice selectedPrice;

    private PriceSelectListener selectListener;

    private int screenWidth;
    private int screenHeight;

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final VipPrice item = priceList.get(position);
        // Selection is compared by reference, so a row counts as selected only if its item is the
        // very object held in selectedPrice. This holds after setPrices because the selection is
        // taken from the same list.
        if (selectedPrice == item) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        holder.timeTv.setText(item.getName());
        // Recycled rows drop the strike-through of their earlier price.
        holder.originPriceTv.setPaintFlags(holder.originPriceTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // When the item has a preformatted show price, its strings are used as given; otherwise
        // the raw prices are treated as hundredths and divided by 100.
        if (!TextUtils.isEmpty(item.getShowPrice())) {
            holder.unitTv.setText(item.getShowUnit());
            holder.priceTv.setText(item.getShowPrice());
            holder.originPriceTv.setText(context.getString(R.string.price_org, item.getShowOriginalPrice()));
            // The original price is struck through only when it differs from the current price, so
            // a full-price plan shows it plainly.
            if (item.getOriginal_price() != item.getPrice()) {
                holder.originPriceTv.setPaintFlags(holder.originPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            holder.unitTv.setText(context.getString(R.string.currency_unit));
            // For example, a price of 1990 shows as "19.9", while the original price is formatted
            // to two decimals, so 2990 shows as "29.90".
            holder.priceTv.setText(String.valueOf(item.getPrice() / 100.0f));
            holder.originPriceTv.setText(context.getString(R.string.price_org, String.format("%.2f", item
                    .getOriginal_price() / 100.0f)));
            if (item.getOriginal_price() != item.getPrice()) {
                holder.originPriceTv.setPaintFlags(holder.originPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        if (!item.isIs_promotion()) {
            holder.discountTv.setVisibility(View.GONE);
        } else {
            holder.discountTv.setVisibility(View.VISIBLE);
            holder.discountTv.setText(R.string.flash_sales);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows can move after binding. A
                // negative value means the holder is no longer bound to an item, and the click is
                // ignored.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                selectedPrice = priceList.get(position);
                // A full refresh is needed so the previously selected row also clears its selected
                // state.
                notifyDataSetChanged();
                if (selectListener != null)
                    selectListener.onPriceSelected(selectedPrice);
            }
        });

        // The two comparison styles set only the width, so row height comes from the inflated
        // layout. Other styles also fix the height at 26% of screen height. On a 1080-pixel-wide
        // screen, the two-row style gives 464 px per row and the other styles give 248 px.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

        if (UIKitConfig.getInstance().getVipStyle() == UIKitConfig.VIPStyle.STYLE_COMPARISON_TWO_ROW){ //价格两行展示
            layoutParams.width = (int) (screenWidth * 0.43f);
        } else if(UIKitConfig.getInstance().getVipStyle() == UIKitConfig.VIPStyle.STYLE_COMPARISON_ONE_ROW) {
            layoutParams.width = (int) (screenWidth * 0.23f);
        }else{
            layoutParams.height = (int) (screenHeight * 0.26f);
            layoutParams.width = (int) (screenWidth * 0.23f);
        }

        holder.itemView.setLayoutParams(layoutParams);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both comparison styles inflate the two-row item layout, and every other style uses the
        // default item layout.
        if (UIKitConfig.getInstance().getVipStyle() == UIKitConfig.VIPStyle.STYLE_COMPARISON_TWO_ROW){//价格两行展示
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item_two_row, parent, false));
        } else if(UIKitConfig.getInstance().getVipStyle() == UIKitConfig.VIPStyle.STYLE_COMPARISON_ONE_ROW) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item_two_row, parent, false));
        }else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item, parent, false));
        }
    }

    public VipPriceAdapter(Context context) {
        this.context = context;
        // Screen size is read once here, so rows keep these dimensions even if the display size
        // changes after the adapter is built.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public void setPrices(List<VipPrice> newPrices){
        priceList.clear();
        priceList.addAll(newPrices);
        // The old selection is cleared first, so no object from the previous list survives as
        // selected.
        selectedPrice = null;
        // The first promotional item becomes selected. If there is none, the first item is used,
        // which requires a non-empty list.
        for (VipPrice p : priceList) {
            if (p.isIs_promotion()) {
                selectedPrice = p;
                break;
            }
        }
        if (selectedPrice == null) {
            selectedPrice = priceList.get(0);//默认选第一个
        }
        notifyDataSetChanged();
    }

    public VipPrice getSelectedPrice() {
        return selectedPrice;
    }

    @Override
    public int getItemCount() {
        return priceList.size();
    }

    public void setSelectListener(PriceSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        TextView unitTv;
        TextView priceTv;
        TextView originPriceTv;
        TextView discountTv;

        View itemView;

        /**
         * Each text view is looked up once per inflated row. Both item layouts need these ids, or
         * the matching fields stay null.
         */
        ViewHolder(View view) {
            super(view);
            timeTv = view.findViewById(R.id.vip_time_tv);
            unitTv = view.findViewById(R.id.vip_price_unit);
            priceTv = view.findViewById(R.id.price_tv);
            originPriceTv = view.findViewById(R.id.origin_price);
            discountTv = view.findViewById(R.id.discount_tv);
            itemView = view;
        }
    }

    /**
     * Called after a tap changes the selection and the list has been asked to redraw.
     */
    public interface PriceSelectListener {
        /**
         * 选择了某个价格
         */
        void onPriceSelected(VipPrice price);
    }
}
