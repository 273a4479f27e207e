/*
 * Builds a native ad view from vlion feed data. One of three templates is chosen by image count
 * and type, then the icon, pictures, logos, texts and button are filled in. Images load through
 * Glide from the feed URLs, and optional views missing from a template are skipped by null checks.
 * The close button clears and hides the inflated root, so a closed ad leaves an empty view set to
 * GONE in its parent.
 */
package com.lordavia.ad.advlion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vlion.ad.moudle.natives.model.NativeFeeds;
import cn.vlion.ad.moudle.natives.model.NativeFeedsData;

import com.bumptech.glide.Glide;
import com.lordavia.ad.AdManager;

import java.util.List;
import java.util.Locale;

public class NativeAdRender {
    public static final String TAG = "NativeAdRender";

    private LayoutInflater inflater;
    private Context context;

    public NativeAdRender(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * @param dataModel 广告数据
     * @param type      模板样式 0 小图 1 大图
     */
    public View createAdView(NativeFeedsData dataModel, int type) {
        // Null is returned for missing data, a missing nativead, an empty image list or a failed
        // inflate. AdvlionNativeRenderAdapter treats null as nothing to show.
        if (dataModel == null)
            return null;
        NativeFeeds advertisement = dataModel.getNativead();
        if (advertisement == null)
            return null;
        List<NativeFeeds.ImgBean> image = advertisement.getImg();
        AdManager.getInstance().getLogger().log(TAG, String.format(Locale.US,"native images :%d", image == null ? 0 : image.size()));
        int layoutId;
        // One image with type 1 gives the large picture layout, and several images with type 1
        // give the group layout. Any other type gives the small layout; for example, three images
        // with type 0 use the small picture layout.
        if (image != null && image.size() > 0) {
            if (image.size() == 1) {
                if (type == 1) {
                    layoutId = R.layout.layout_vlion_native_large_pic;
                } else {
                    layoutId = R.layout.layout_vlion_native_small_pic;
                }
            } else {
                if (type == 1) {
                    layoutId = R.layout.layout_vlion_native_group_pic;
                } else {
                    layoutId = R.layout.layout_vlion_native_small_pic;
                }
            }
        } else {
            return null;
        }

        View convertView = inflater.inflate(layoutId, null);
        if (convertView == null)
            return null;
        // The inflated root is kept for the close listener, which clears and hides this view
        // itself rather than the caller's container.
        final ViewGroup container=(ViewGroup) convertView;

        // 广告资源文件ID
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView desc = (TextView) convertView.findViewById(R.id.desc);
        TextView rating = (TextView) convertView.findViewById(R.id.rating);
        ImageView llBigImage = (ImageView) convertView.findViewById(R.id.ll_big_image);
        ImageView imageOne = (ImageView) convertView.findViewById(R.id.imageOne);
        ImageView imageTwo = (ImageView) convertView.findViewById(R.id.imageTwo);
        ImageView imageThree = (ImageView) convertView.findViewById(R.id.imageThree);
        ImageView close = (ImageView) convertView.findViewById(R.id.close);
        ImageView iv_plat_logo = (ImageView) convertView.findViewById(R.id.iv_plat_logo);
        ImageView iv_adlogo = (ImageView) convertView.findViewById(R.id.iv_adlogo);
        Button btn_click = (Button) convertView.findViewById(R.id.click);

        // 广告图标url地址
        List<NativeFeeds.IconBean> iconBeans = advertisement.getIcon();
        String iconImage = null;
        // Only the first icon URL is used. An empty or missing list leaves iconImage null, which
        // hides the icon view.
        if (iconBeans != null && iconBeans.size() > 0) {
            iconImage = iconBeans.get(0).getUrl();
        }

        if (icon != null) {
            if (!TextUtils.isEmpty(iconImage)) {
                icon.setVisibility(View.VISIBLE);
                Glide.with(context).load(iconImage).into(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        // 广告大图url地址
        if (image.size() == 1) {
            String bigUrl = image.get(0).getUrl();
            if (!TextUtils.isEmpty(bigUrl) && llBigImage != null) {
                Glide.with(context).load(bigUrl).into(llBigImage);
            }
        } else {
            String groupOne = image.get(0).getUrl();
            String groupTwo = null;
            if (image.size() >= 2) {
                groupTwo = image.get(1).getUrl();
            }
            String groupThree = null;
            if (image.size() >= 3) {
                groupThree = image.get(2).getUrl();
            }

            // Type 2 sends only the first group image to the big image view. Other types fill
            // imageOne to imageThree as far as URLs exist, so with two images imageThree stays
            // unset.
            if (type == 2) {
                if (!TextUtils.isEmpty(groupOne) && llBigImage != null) {
                    Glide.with(context).load(groupOne).into(llBigImage);
                }
            } else {
                if (!TextUtils.isEmpty(groupOne) && imageOne != null) {
                    Glide.with(context).load(groupOne).into(imageOne);
                }
                if (!TextUtils.isEmpty(groupTwo) && imageTwo != null) {
                    Glide.with(context).load(groupTwo).into(imageTwo);
                }

                if (!TextUtils.isEmpty(groupThree) && imageThree != null) {
                    Glide.with(context).load(groupThree).into(imageThree);
                }
            }
        }

        // 广告归属平台图标
        if (iv_plat_logo != null) {
            if (!TextUtils.isEmpty(advertisement.getAdPlatformLogoUrl())) {
                iv_plat_logo.setVisibility(View.VISIBLE);
                Glide.with(context).load(advertisement.getAdPlatformLogoUrl()).into(iv_plat_logo);
            } else {
                iv_plat_logo.setVisibility(View.GONE);
            }
        }

        // 广告标签图标
        if (iv_adlogo != null) {
            if (!TextUtils.isEmpty(advertisement.getAdLogoUrl())) {
                iv_adlogo.setVisibility(View.VISIBLE);
                Glide.with(context).load(advertisement.getAdLogoUrl()).into(iv_adlogo);
            } else {
                iv_adlogo.setVisibility(View.GONE);
            }
        }
        // title, desc, rating, click and close are used without null checks, so every template
        // must contain those ids.
        title.setText(advertisement.getTitle());
        desc.setText(advertisement.getDesc());
        // 广告评分
        rating.setText(!TextUtils.isEmpty(advertisement.getRating()) ? advertisement.getRating() + "评分" : "");
        //btn文字
        btn_click.setText(advertisement.getButton() == null ? "查看详情" : advertisement.getButton());
        //关闭
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        });
        return convertView;
    }
}
