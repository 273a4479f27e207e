/*
 * Feeds a grid with one tile per SoundPackage, with each tile's content chosen by its position.
 * The first tile offers ad-free time: it shows the remaining no-ad period from IntegralUtils while
 * that expiry is still ahead, and opens IntegralVipDialog when tapped while online. Every other
 * tile is a sound package entry that opens MusicPackageActivity in points mode. Each tile also
 * gets a rounded background in a random opaque colour, built by createRoundedBackground.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordavia.rhythmicprogrammer.MusicPackageActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.dialog.IntegralVipDialog;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.utils.DensityUtils;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;
import com.lordavia.rhythmicprogrammer.utils.NetworkUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PackageGridAdapter extends BaseAdapter {
    private List<SoundPackage> packages;
    private Activity activity;

    public PackageGridAdapter(Activity activity, List<SoundPackage> packages) {
        this.packages = packages;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SoundPackage music = packages.get(position);
        // A new tile is inflated on every call and convertView is not used, so each getView call
        // also picks a new random colour.
        View view = LayoutInflater.from(activity).inflate(R.layout.music_grid_item, null);
                TextView name = (TextView) view.findViewById(R.id.name);
                 TextView month = (TextView)view.findViewById(R.id.sound_package_text);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.rr_grid);
                //图片
                ImageView img = (ImageView) view.findViewById(R.id.icon);
                ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.constraint_layout);

                //圆角
                int radius = DensityUtils.dp2px(activity, 10.0F);
                // One radius per corner, 10dp converted to pixels. createRoundedBackground expands
                // these four values into the eight that GradientDrawable takes.
                float[] radii = new float[]{radius, radius,radius,radius};


                // Each colour channel is drawn from 0 to 255 and alpha is fixed at 255, so the
                // colour is opaque but changes every time the tile is rebuilt.
                Random random = new Random();
                GradientDrawable background = createRoundedBackground(Color.argb(255, random.nextInt(256),
                        random.nextInt(256), random.nextInt(256)), radii);
                linearLayout.setBackground(background);
                if (position == 0) {
                    img.setVisibility(View.GONE);
                    constraintLayout.setBackgroundResource(R.drawable.integral_item3);
                    String advertisingText = IntegralUtils.getVipExpireText();
                    // The expiry text is shown in small red type only when it is non-null, parses,
                    // and is not yet past. A null, unparsable or expired value falls back to
                    // no_advertising_text.
                    if (advertisingText != null && isAdvertisingValid(advertisingText)) {
                       month.setText(advertisingText);
                       month.setTextColor(activity.getResources().getColor(R.color.red));
                       month.setTextSize(10.0F);
                    } else {
                        month.setText(R.string.no_advertising_text);
                    }
                    name.setText(R.string.no_advertising);
                    // 无广告
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the device is offline, showNoNetworkIfOffline returns true and
                            // the dialog is not opened.
                            if (NetworkUtils.showNoNetworkIfOffline(activity)) return;
                            // 弹出积分购买窗口
                            new IntegralVipDialog(activity).show();
                        }
                    });
                } else {
                    name.setText(R.string.sound_package);
                    constraintLayout.setBackgroundResource(R.drawable.integral_item4);
                   view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MusicPackageActivity.class);
                                // isIntegral set to true is the only extra passed to
                                // MusicPackageActivity.
                                intent.putExtra("isIntegral", true);
                                activity.startActivity(intent);
                        }
                    });
                }
        return view;
    }



    /**
     * 无广告时间已过期,就显示获取广告
     * 无广告时间 还没有过期,就显示 获取的广告所剩的时间
     */
    private boolean isAdvertisingValid(String date) {
        // Both times go through the same minute-precision pattern, so the current time is
        // truncated to the minute before comparing. An expiry that falls within the current minute
        // still counts as valid.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateNowStr = format.format(new Date());
        boolean value=false;
        // Text that does not parse as yyyy-MM-dd HH:mm throws ParseException, which is printed,
        // and the method returns false.
        try {
            if(format.parse(dateNowStr).getTime()<=format.parse(date).getTime()){
                if(format.parse(dateNowStr).getTime()<=format.parse(date).getTime()){
                  return  true;
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  value;
    }


    /**
     * 创建带baseColor的圆角shape背景
     *
     * @param baseColor    背景颜色
     * @param cornerRadius 自定义各个角的大小
     */

    public static GradientDrawable createRoundedBackground(@ColorInt int baseColor, float[] cornerRadius) {
        try{
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(baseColor);
            // The four inputs are corners in GradientDrawable's order: top-left, top-right,
            // bottom-right, bottom-left. Each value is repeated as the x and y radius of its
            // corner. A null array or any other length leaves the corners square.
            if (cornerRadius != null && cornerRadius.length == 4)
                drawable.setCornerRadii(new float[]{
                        cornerRadius[0], cornerRadius[0],
                        cornerRadius[1], cornerRadius[1],
                        cornerRadius[2], cornerRadius[2],
                        cornerRadius[3], cornerRadius[3]});
            return drawable;
        }catch (Exception e) {
            GradientDrawable drawable = new GradientDrawable();
            return drawable;
        }

    }




}
