/*
 * Builds a guide overlay that covers the activity window and highlights chosen views with tip
 * layouts. Callers chain setters and addTarget calls, which collect target views and tips in
 * matching order, then pick a show method. Showing measures each target's window position into a
 * highlight box, hands these and the tips to the GuideView, and adds that view over the whole
 * decor view. Positions are read at show time, so the on-layout variants wait for a global layout
 * pass before showing.
 */
package com.lordavia.rhythmicprogrammer.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.guideview.GuideShape;
import com.guideview.GuideView;
import com.guideview.LayoutStyle;
import com.guideview.ViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {
    private Context context;
    private int padding;
    /**
     * Added to every highlight's position after padding is applied.
     */
    private int offsetX = 0, offsetY = 0;
    private GuideShape shape = GuideShape.Rectangle;
    private ViewGroup decorView;
    private GuideView guideView;
    /**
     * Filled only at show time, one entry per target, index-aligned with tips.
     */
    private List<ViewInfo> highlightInfos;
    /**
     * targetViews and tips are parallel lists: entry i of each belongs to the same step.
     */
    private List<View> targetViews;
    private List<LayoutStyle> tips;
    /**
     * Zero means no blur; any other value is copied onto every tip at show time.
     */
    private int blurRadius;

    /**
     * 构造方法
     *
     * @param activity 当前Activity
     */
    public GuideBuilder(Activity activity) {
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        context = activity;
        guideView = new GuideView(context);
        highlightInfos = new ArrayList<>();
        targetViews = new ArrayList<>();
        tips = new ArrayList<>();
    }

    public GuideBuilder(Activity activity, int offsetX, int offsetY) {
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        context = activity;
        guideView = new GuideView(context);
        highlightInfos = new ArrayList<>();
        targetViews = new ArrayList<>();
        tips = new ArrayList<>();

        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 设置GuideView背景颜色的透明度
     *
     * @param alpha 透明度
     */
    public GuideBuilder setAlpha(int alpha) {
        guideView.setAlpha(alpha);
        return this;
    }

    /**
     * 设置高亮区域Padding
     *
     * @param padding padding值
     */
    public GuideBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * 布局完成后显示引导层，没有渐显动画
     */
    public void dismiss() {
        // Runs once on the next global layout: the listener removes itself first, using the
        // pre-API-16 method name on older systems, then shows the overlay with no fade.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                showNow();
            }
        });
    }

    /**
     * 布局完成后显示引导层，有渐显动画
     */
    public void showOnLayout() {
        // Same one-shot wait for layout as dismiss, but then shows with fade-in.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                showAnimated();
            }
        });
    }

    public void showNow() {
        showGuide(false);
    }

    /**
     * 显示引导层，有渐显动画
     */
    public void showAnimated() {
        showGuide(true);
    }

    /**
     * 为引导层添加目标View
     *
     * @param targetView 目标View
     * @param tip        GuideView需要显示的内容
     */
    public GuideBuilder addTarget(View targetView, LayoutStyle tip) {
        targetViews.add(targetView);
        tips.add(tip);
        return this;
    }

    public GuideBuilder enableAutoNext() {
        // The GuideView becomes its own click listener and is told to advance automatically; what
        // a click does is up to GuideView.
        guideView.setOnClickListener(guideView);
        guideView.setAutoNext(true);
        return this;
    }

    public void showAnimatedOnLayout() {
        // Only starts the GuideView's animation; it neither measures targets nor attaches the
        // overlay.
        guideView.startAnimation();
    }

    /**
     * 为引导层添加目标View
     *
     * @param targetViewID 目标View ID
     * @param tip          GuideView需要显示的内容
     */
    public GuideBuilder addTarget(int targetViewID, LayoutStyle tip) {
        // The id must resolve within the window's decor view, because the found view is measured
        // when the guide is shown.
        targetViews.add(decorView.findViewById(targetViewID));
        tips.add(tip);
        return this;
    }

    /**
     * 设置高亮的形状
     *
     * @param shape GuideShape
     */
    public GuideBuilder setShape(GuideShape shape) {
        this.shape = shape;
        // Kept here too because it decides how createHighlightInfo sizes each highlight.
        guideView.setShape(shape);
        return this;
    }

    /**
     * 设置GuideView显示/消失时的Listener
     *
     * @param listener listener
     */
    public GuideBuilder setOnDismissListener(GuideView.OnDismissListener listener) {
        guideView.setOnDismissListener(listener);
        return this;
    }

    /**
     * 设置毛玻璃效果
     *
     * @param radius 毛玻璃模糊半径
     */
    public GuideBuilder setBlur(int radius) {
        blurRadius = radius;
        guideView.setBlur(radius);
        return this;
    }

    /**
     * 开启默认值10的毛玻璃模糊效果
     */
    public GuideBuilder enableBlur() {
        blurRadius = 10;
        guideView.setBlur(10);
        return this;
    }

    /**
     * 根据targetView、padding 和偏移量创建高亮区域。
     *
     * @param targetView 目标View
     * @return ViewInfo
     */
    private ViewInfo createHighlightInfo(View targetView) {
        int[] location = new int[2];
        // Window coordinates are used because the overlay is added to, and fills, the window's
        // decor view.
        targetView.getLocationInWindow(location);
        ViewInfo highlightInfo = new ViewInfo();
        switch (shape) {
            case Circle:
                // A circle gets a square box whose side is the larger padded side. The box is
                // moved up so its vertical middle meets the view's: a 100x40 view with padding 10
                // gives side 120, x at left-10, and y at top-10-(60-20-10) = top-40, whose middle,
                // top+20, is the view's middle.
                int width = Math.max(targetView.getWidth() + 2 * padding, targetView.getHeight() + 2 * padding);
                int x = location[0] - padding;
                int y = location[1] - padding - (width / 2 - targetView.getHeight() / 2 - padding);
                highlightInfo.x = x + offsetX;
                highlightInfo.y = y + offsetY;
                highlightInfo.width = width;
                highlightInfo.height = width;
                break;
            case Oval:
            // Oval shares the rectangle bounds, padded equally on every side.
            case Rectangle:
                highlightInfo.x = location[0] - padding + offsetX;
                highlightInfo.y = location[1] - padding + offsetY;
                highlightInfo.width = targetView.getWidth() + 2 * padding;
                highlightInfo.height = targetView.getHeight() + 2 * padding;
                break;
            // Any other shape leaves the ViewInfo as constructed.
            default:
                break;
        }
        return highlightInfo;
    }

    /**
     * 显示引导层
     *
     * @param enable 是否开启渐显动画
     */
    private void showGuide(boolean enable) {
        for (View targetView : targetViews) {
            // Each target is measured here, so its size and position must already be laid out.
            highlightInfos.add(createHighlightInfo(targetView));
        }
        guideView.setViewInfos(highlightInfos);
        if (blurRadius != 0) {
            for (LayoutStyle tip : tips) {
                tip.setBlur(blurRadius);
            }

        }
        // With fade-in, every tip is placed against its own highlight at once. Without it, only
        // the first tip is shown and the full list goes to the GuideView, so that path needs at
        // least one added target.
        if (enable) {
            guideView.enableFadeIn();
            for (int i = 0; i < tips.size(); i++) {
                tips.get(i).showIn(highlightInfos.get(i), guideView);
            }
        } else {
            tips.get(0).showIn(highlightInfos.get(0), guideView);
            guideView.setLayoutStyles(tips);
        }
        // Added last with match-parent size, so the overlay sits above all window content.
        decorView.addView(guideView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


}
