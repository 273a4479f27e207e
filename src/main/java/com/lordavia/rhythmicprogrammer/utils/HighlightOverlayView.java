/*
 * Draws a translucent mask over its whole area with transparent holes over highlight areas, and
 * places one inflated hint layout per highlight on top. The constructor inflates a child for each
 * GuideConfig.HighlightItem in list order. When a layout pass reports a change, drawOverlay
 * rebuilds a full-size ARGB bitmap: the mask colour first, then each shape cleared and optionally
 * outlined. layoutChildren then reapplies each item's margins to the child at the same index.
 * onDraw only blits that cached bitmap, so the colour, blur, stroke, corner and dash setters take
 * effect at the next rebuild, not immediately.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/****
 * 遮罩View 用来负责遮罩的绘制
 */
class HighlightOverlayView extends FrameLayout {

    private Bitmap overlayBitmap;
    private boolean blurEnabled = false;//模糊效果
    private boolean strokeEnabled = true;//描边效果
    /**
     * ARGB with alpha 0x99 over black; the constructor replaces it with its mask argument.
     */
    private int maskColor = Color.parseColor("#99000000");//背景遮罩颜色
    private Context context;
    private Paint paint;
    private static final int DEFAULT_BLUR_RADIUS = 15;
    private static final int DEFAULT_CORNER_RADIUS = 6;
    /**
     * SRC_OUT with a fully transparent source leaves zero alpha wherever a shape is drawn, which
     * erases the mask there.
     */
    private static final PorterDuffXfermode CLEAR_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private int blurRadius = DEFAULT_BLUR_RADIUS;
    private int cornerRadius = DEFAULT_CORNER_RADIUS;
    /**
     * Takes maskColor's field default before the constructor assigns mask, so it keeps that value
     * until setBorderColor is called.
     */
    private int borderColor = maskColor;
    private GuideConfig.BorderStyle borderStyle = GuideConfig.BorderStyle.DASH_LINE;
    private float borderWidth = 3.0f;
    /**
     * Entry i corresponds to child view i, because addHighlightViews adds children in list order.
     */
    private List<GuideConfig.HighlightItem> highlights;
    /**
     * Offset into the dash pattern, passed to DashPathEffect.
     */
    private int dashPhase = 1;
    /**
     * Held in pixels; initPaint sets the default and setDashIntervals converts its dp input.
     */
    private float[] dashIntervals;
    private GuideConfig guideConfig;
    private LayoutInflater inflater;

    public HighlightOverlayView(@NonNull Context context, @NonNull GuideConfig config, int mask, @NonNull List<GuideConfig.HighlightItem> highlightItems) {
        super(context);
        this.context = context;
        this.guideConfig = config;
        inflater = LayoutInflater.from(context);
        this.highlights = highlightItems;
        this.maskColor = mask;
        // FrameLayout skips onDraw by default; this enables it so the mask bitmap is painted.
        setWillNotDraw(false);
        // initPaint also inflates and adds every highlight child, so highlights and inflater must
        // be assigned before this call.
        initPaint();
    }


    /********
     * 设置高亮区域模糊处理
     *
     * @param blurEnabled true表示对遮罩进行模糊处理
     */
    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
    }

    /*******
     * 是否对边框进行描边处理
     *
     * @param strokeEnabled true 表示对高亮区域进行描边
     */
    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
    }

    /*****
     * 设置遮罩背景颜色
     */
    public void setMaskColor(int color) {
        this.maskColor = color;
    }

    /******
     * 设置矩形圆角的半径
     */
    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    /**
     * overlayBitmap is created by drawOverlay from onLayout, so drawing relies on a layout pass
     * with changed true having run first; children are drawn on top of the mask afterwards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //绘制遮罩的bitmap
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // setLayoutParams in layoutChildren requests another layout, which is how updated margins
        // reach the children.
        super.onLayout(changed, left, top, right, bottom);
        //布局发生变化时，重新绘制遮罩bitmap并对子View进行布局
        if (changed) {
            drawOverlay();
            layoutChildren();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so the view fills the space offered; children are
        // measured against that full size as an exact constraint.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /*******
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // FILL is what makes each shape in drawOverlay clear a solid area; the stroke width has no
        // effect on fills.
        paint.setStrokeWidth(5f);
//        初始化的时候添加所有的布局
        addHighlightViews();
        // Default dash is 4 dp on and 4 dp off; at density 2.0 each becomes (int)(4 * 2 + 0.5) = 8
        // px.
        dashIntervals = new float[]{
                dpToPx(4),
                dpToPx(4)
        };
    }

    /*******
     * 对高亮的View进行布局
     */
    private void layoutChildren() {
        FrameLayout.LayoutParams params = null;
        View v = null;
        int count = getChildCount();
        // Relies on the child count matching the size of highlights; a null from applyMargins
        // means the margins already match, and the params are left alone.
        for (int i = 0; i < count; i++) {
            v = getChildAt(i);
            params = applyMargins(v, highlights.get(i));
            if (params != null) {
                v.setLayoutParams(params);
            }
        }

    }

    public void setBlurRadius(int radius) {
        this.blurRadius = radius;
        // The filter is installed here only when blur is already enabled; drawOverlay installs it
        // again on each rebuild if enabled.
        if (blurEnabled) {
            BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(filter);
        }
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    /****
     * 绘制遮罩的bitmap的核心方法
     */
    private void drawOverlay() {
        // A new bitmap the size of the measured view is allocated on every layout change.
        overlayBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
//        绘制背景遮罩颜色在画布上
        canvas.drawColor(maskColor);
        // With a transparent colour and SRC_OUT, each shape below makes its area of the mask fully
        // transparent.
        paint.setXfermode(CLEAR_XFERMODE);
        paint.setColor(Color.parseColor("#00000000"));
        if (blurEnabled) {
            BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(filter);
        }
//        根据不同的状态对进行不同的形状填充
        guideConfig.prepare();
        for (GuideConfig.HighlightItem mHighlight : highlights) {
            // A null shape is treated as RECTANGULAR.
            switch (mHighlight.shape == null ? GuideConfig.HighlightShape.RECTANGULAR : mHighlight.shape) {
//                如果是圆形，取圆心的位置，然后获取最大的半径进行填充
                case CIRCULAR:
//                    使用对角线的一半作为填充的半径
                    double r = Math.sqrt(Math.pow(mHighlight.bounds.width() / 2, 2) + Math.pow(mHighlight.bounds.height() / 2, 2));
                    // The radius is half the diagonal of the bounds, so the circle reaches the
                    // rectangle's corners: bounds of 60 x 80 give r = sqrt(30² + 40²) = 50,
                    // centred at (right - 30, bottom - 40).
                    float x = mHighlight.bounds.right - mHighlight.bounds.width() / 2;
                    float y = mHighlight.bounds.bottom - mHighlight.bounds.height() / 2;
                    // The radius is truncated to int; the border gets the half width and half
                    // height so it uses the same centre.
                    canvas.drawCircle(x, y, (int) r, paint);
                    if (strokeEnabled) {
                        drawCircleBorder(canvas, mHighlight, mHighlight.bounds.width() / 2, mHighlight.bounds.height() / 2, (int) r);
                    }
                    break;
                case RECTANGULAR:
                    // Both corner radii are cornerRadius pixels.
                    canvas.drawRoundRect(mHighlight.bounds, cornerRadius, cornerRadius, paint);
                    if (strokeEnabled) {
                        drawRectBorder(canvas, mHighlight);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    public void setBorderStyle(GuideConfig.BorderStyle style) {
        this.borderStyle = style;
    }

    public void setDashIntervals(@NonNull float[] dashIntervals) {
        // Accepts only an even count of at least 2, because DashPathEffect pairs on and off
        // lengths; values are converted from dp, so {2, 6} at density 3.0 become {6, 18}.
        int count = dashIntervals != null ? dashIntervals.length : 0;
//        元素的个数必须大于2并且是偶数
        if (count < 2 || count % 2 != 0)
            throw new IllegalArgumentException("元素的个数必须大于2并且是偶数");
        this.dashIntervals = new float[count];
        for (int i = 0; i < count; i++) {
            this.dashIntervals[i] = dpToPx(dashIntervals[i]);
        }
    }

    /******
     * 添加提示View对于CustomView的Layout
     */
    private void addHighlightViews() {

        View child = null;
        FrameLayout.LayoutParams params = null;
        for (GuideConfig.HighlightItem mHighlight : highlights) {
            // Inflating with this as parent but not attached gives the child
            // FrameLayout.LayoutParams, which applyMargins casts to.
            child = inflater.inflate(mHighlight.layoutId, this, false);

            params = applyMargins(child, mHighlight);
            // applyMargins returns null when the margins already match, so the existing params are
            // used; margins and gravity are then set again either way.
            if (params == null)
                params = (FrameLayout.LayoutParams) child.getLayoutParams();
            //设置高亮区域布局面板的位置
            params.leftMargin = (int) mHighlight.margins.left;
            params.topMargin = (int) mHighlight.margins.top;
            params.rightMargin = (int) mHighlight.margins.right;
            params.bottomMargin = (int) mHighlight.margins.bottom;
            //设置gravity当有一个值为0时
            if (params.rightMargin != 0) {
                params.gravity = Gravity.END;
            } else {
                params.gravity = Gravity.START;
            }
            if (params.bottomMargin != 0) {
                params.gravity |= Gravity.BOTTOM;
            } else {
                params.gravity |= Gravity.TOP;
            }
            //添加嵌套布局到父布局中
            addView(child, params);
        }
    }

    private void drawCircleBorder(Canvas canvas, GuideConfig.HighlightItem mHighlight, float width, float height, int pathRadius) {
        Paint borderPaint = new Paint();
        borderPaint.reset();
        PathEffect dashEffect;
        // Only DASH_LINE gets a path effect; any other style draws a solid outline.
        if (borderStyle == GuideConfig.BorderStyle.DASH_LINE) {
            dashEffect = new DashPathEffect(dashIntervals, dashPhase);
            borderPaint.setPathEffect(dashEffect);
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        // borderWidth is treated as dp: the default 3.0 at density 2.0 becomes 6 px.
        borderPaint.setStrokeWidth(dpToPx(borderWidth));
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        Path path = new Path();
        // Same centre as the hole: right minus half the width, bottom minus half the height.
        path.addCircle(mHighlight.bounds.right - width, mHighlight.bounds.bottom - height,
                pathRadius, Path.Direction.CW);
        canvas.drawPath(path, borderPaint);
    }

    private void drawRectBorder(Canvas canvas, GuideConfig.HighlightItem mHighlight) {
        Paint borderPaint = new Paint();
        borderPaint.reset();
        PathEffect dashEffect;
        if (borderStyle == GuideConfig.BorderStyle.DASH_LINE) {
            dashEffect = new DashPathEffect(dashIntervals, dashPhase);
            borderPaint.setPathEffect(dashEffect);
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(borderWidth));
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        Path path = new Path();
        // Outlines the exact bounds rectangle.
        path.addRect(mHighlight.bounds, Path.Direction.CW);
        canvas.drawPath(path, borderPaint);
    }

    /*****
     * dp转化为像素
     */
    public int dpToPx(float px) {
        // Rounds half up by adding 0.5 before the int cast: 1.5 at density 3.0 gives 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }

    /******
     * 获取高亮布局目标控件的尺寸大小从而确定布局的排版位置
     */
    @Nullable
    private FrameLayout.LayoutParams applyMargins(View child, GuideConfig.HighlightItem target) {
        // Margins are compared after truncating the float margins to int, so fractional
        // differences count as equal.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        //        不需要重新设置参数
        if (lp.leftMargin == (int) target.margins.left && lp.topMargin == (int) target.margins.top
                && lp.rightMargin == (int) target.margins.right && lp.bottomMargin == (int) target.margins.bottom) {
            // Null signals no change, letting layoutChildren skip setLayoutParams.
            return null;
        }

        // The child's existing params object is changed in place and then returned.
        lp.leftMargin = (int) target.margins.left;
        lp.topMargin = (int) target.margins.top;
        lp.rightMargin = (int) target.margins.right;
        lp.bottomMargin = (int) target.margins.bottom;
        //设置gravity当有一个值为0时
        if (lp.rightMargin != 0) {
            lp.gravity = Gravity.END;
        } else {
            lp.gravity = Gravity.START;
        }
        if (lp.bottomMargin != 0) {
            lp.gravity |= Gravity.BOTTOM;
        } else {
            lp.gravity |= Gravity.TOP;
        }
        return lp;
    }
}
