package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the CircleSeekbar library (JitPack only): a ring whose arc shows the progress,
 * 0..android:max, dragged round from the top clockwise. Setting the progress, by code or by touch,
 * tells the listener.
 */
public class CircleSeekBar extends View {

    /**
     * The library's progress listener.
     */
    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekBar, int curValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final int max;
    private int progress;
    private OnSeekBarChangeListener listener;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library takes its maximum from its own wheel_max_process attribute; this stub reads
        // android:max instead, with 100 when it is absent.
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCurProcess(int value) {
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onChanged(this, progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.rgb(0xFF, 0x70, 0x43));
        canvas.drawArc(ring, -90, 360f * progress / max, false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        setCurProcess((int) Math.round((angle < 0 ? angle + 360 : angle) / 360 * max));
        return true;
    }
}
