/*
 * Keeps the refresh layout from taking over gestures that are mostly sideways, so horizontally
 * scrolling children keep them. The first move past the touch slop that is wider than tall marks
 * the gesture horizontal. Every later move in that gesture is passed through until a new down, up
 * or cancel.
 */
package com.lordavia.rhythmicprogrammer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * System minimum distance, in pixels, before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean horizontalDrag;//是否处于水平滑动状态

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal it stays so, even if later moves turn
                // vertical.
                if (horizontalDrag) {
                    return false;
                }
                float curY = ev.getY();
                float curX = ev.getX();
                // With slop 16, a move of 20 across and 5 down is horizontal; 10 across is under
                // the slop, so it falls to the normal swipe check.
                float diffX = Math.abs(curX - downX);
                float diffY = Math.abs(curY - downY);
                if (diffX > touchSlop && diffX > diffY) {//水平距离超过阈值且大于垂直距离时视为水平滑动，不拦截
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL://收到了退出的消息
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_UP://收到了up的消息
                horizontalDrag = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
