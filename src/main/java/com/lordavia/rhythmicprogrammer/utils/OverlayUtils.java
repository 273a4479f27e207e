/*
 * Shows an overlay inflated from a layout on top of an activity and removes it when it is tapped.
 * It also computes where a view sits relative to one of its ancestors. The overlay is added
 * straight to the window's decor view, cast to FrameLayout, and removeOverlay detaches it from
 * that same decor view, so both steps must act on the same activity.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

class OverlayUtils {

    private OverlayUtils() {

    }

    /**
     * 获取根布局
     *
     * @return 返回根布局控件
     */
    private static ViewGroup getDecorView(@NonNull Activity activity) {
        return activity != null ? (ViewGroup) activity.getWindow().getDecorView() : null;
    }

    /**
     * 获取根布局
     *
     * @return 返回根布局控件
     */
    static ViewGroup getRootView(@NonNull Activity activity) {
        // Same lookup as getDecorView, exposed to the package; a null activity yields null rather
        // than an exception, despite the NonNull marker.
        return activity != null ? (ViewGroup) activity.getWindow().getDecorView() : null;
    }

    /**
     * 删除浮层蒙版(布局)
     *
     * @param overView 被删除布局
     */
    private static void removeOverlay(@NonNull Activity activity, @NonNull View overView) {
        ((FrameLayout) getDecorView(activity)).removeView(overView);
    }

    static void showOverlay(@NonNull final Activity activity, @LayoutRes int resource, @NonNull final OnClickCallback callback) {
        // Inflated with no parent, so the layout root's own params are dropped and FrameLayout's
        // defaults apply when it is added to the decor view.
        final View overView = View.inflate(activity, resource, null);
        ((FrameLayout) getDecorView(activity)).addView(overView);
        overView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is detached before the callback runs, so the callback receives a
                // view that is no longer attached.
                removeOverlay(activity, overView);
                callback.onClick(overView);
            }
        });
    }


    interface OnClickCallback {
        void onClick(View overView);
    }

    /**
     * 功能：获取child在parent的相对目标
     */
    static Rect getRelativeRect(View parent, View child) {
        if (child == null || parent == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }

        //需要activity的DecorView，但是如果我们传进来的parent本身就是DecorView的话，那么我们将parent
        //作为我们的DecorView 传递给下面的方法使用，并统一在下面判断parent只可能是DecorView 或者 DecorView的子View
        View decorView = null;
        // The decor view is known only when the child's context is an Activity; otherwise the walk
        // below stops only on reaching parent.
        Context context = child.getContext();
        if (context instanceof Activity) {
            // 如果传入的parent是DecorView 那么我们可以通过context获取
            decorView = ((Activity) context).getWindow().getDecorView();
        }
        //保存最终的矩形
        Rect result = new Rect();
        Rect tmpRect = new Rect();
        View tmp = child;
        //如果child本身就是Parent那么我们返回child本身所在的矩形即可
        if (tmp == parent) {
            // When child is parent, the hit rect returned is in that view's own parent's
            // coordinates.
            tmp.getHitRect(result);
            return result;
        } else {
            // Walks up from child, adding each level's hit-rect offset until parent or the decor
            // view is reached; e.g. a child at left 10 inside a container at left 20 inside parent
            // gives result.left 30.
            while (true) {
                //若果decorView等于tmp，应忽略
                if (tmp == decorView) {
                    break;
                }
                if (tmp == parent) {
                    break;
                }
                tmp.getHitRect(tmpRect);
                // Views of this support-library class are passed through without adding their
                // offset.
                if (!(tmp.getClass().getName().equals("android.support.v4.app.NoSaveStateFrameLayout"))) {
                    result.left += tmpRect.left;
                    result.top += tmpRect.top;
                }

                tmp = (View) tmp.getParent();
            }
        }

        // Width and height come from the measured size, so the result is only meaningful after a
        // measure pass.
        result.right = result.left + child.getMeasuredWidth();
        result.bottom = result.top + child.getMeasuredHeight();
        return result;
    }

}
