/*
 * Draws a round countdown badge: a filled circle, an arc that grows clockwise from the top as time
 * passes, and either the remaining whole seconds or a skip label in the last second. start spawns
 * a background thread running run, which lowers remaining by TICK_MS on each tick and posts a
 * redraw. onDraw reads the volatile remaining and running fields on the UI thread. When the count
 * runs out with running still set, the listener gets onTimeOut on the worker thread. stop clears
 * running, interrupts the thread, zeroes the count and calls onStop on the caller's thread.
 * onMeasure sizes the view, fits each label's text size to two thirds of it, and sets the arc
 * bounds that onDraw uses.
 */
package com.lordavia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lordavia.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳过倒计时View
 */
public class SkipCounterView extends View implements Runnable {

    static final String TAG = "SkipCounterView";

    /**
     * Six seconds. It serves as both the total and the starting remaining value until setDuration
     * changes them.
     */
    private static final long DEFAULT_DURATION = 6 * 1000;
    private Thread thread;
    private long duration = DEFAULT_DURATION;
    /**
     * Written by the worker thread and read by onDraw on the UI thread, so it is volatile.
     */
    private volatile long remaining = DEFAULT_DURATION;
    private volatile boolean running = false;
    private Paint circlePaint;
    private TextPaint textPaint;
    private Paint arcPaint;
    private TimeOutListener timeOutListener;

    /**
     * Index 0 holds the skip text and index 1 the sample digit; onDraw picks one by index.
     */
    private List<TextLabel> labels = null;

    /**
     * Tick in milliseconds
     */
    static final int TICK_MS = 100;
    static final int DEFAULT_WIDTH = 90;
    static final int DEFAULT_HEIGHT = 90;
    static final int STROKE_WIDTH = 4;

    private RectF arcBounds = new RectF();

    public SkipCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(STROKE_WIDTH);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        // SRC_IN keeps the arc's pixels only where the destination already has content, which here
        // is the circle drawn just before the arc.
        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.SANS_SERIF);

        arcPaint.setColor(Color.WHITE);
        circlePaint.setColor(Color.BLACK);

        labels = new ArrayList<TextLabel>();
        labels.add(new TextLabel(getContext().getString(R.string._skip)));
        // "9" is only a sample digit: its measured bounds and fitted size are reused by onDraw for
        // whatever number of seconds is shown.
        labels.add(new TextLabel("9"));

        // In the layout editor remaining is 0, so the preview shows a full 360-degree arc and the
        // skip label.
        if (isInEditMode()) {
            remaining = 0;
        }
    }

    /**
     * The 2-pixel inset on every side keeps half of the 4-pixel stroke, which is centred on the
     * path, inside the view.
     */
    private void setArcBounds(int width, int height) {
        arcBounds.left = 2;
        arcBounds.right = width - 2;
        arcBounds.top = 2;
        arcBounds.bottom = height - 2;
    }

    public void start() {
        // A count that is running and still has time left is not restarted. Otherwise remaining is
        // reset to duration and a new thread is started.
        if (running && remaining > 0) {
            return;
        }

        remaining = duration;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * The loop body runs at most once. running is already false here, so onStop always fires when
     * a listener is set, and the stopped count does not time out.
     */
    public void stop() {
        running = false;

        boolean retry = true;
        while (retry) {
            if (thread == null) {
                break;
            }

            thread.interrupt();
            this.thread = null;

            retry = false;
        }

        remaining = 0;

        postInvalidate();

        if (timeOutListener != null && !running) {
            timeOutListener.onStop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // Progress runs from 0 to 1. For example, duration 6000 and remaining 4500 give 0.25, a
        // 90-degree sweep. 270 degrees is the top in Canvas angles.
        float ratio = (float) (duration - remaining) / duration;
        float sweep = ratio * 360;

        /** Draw black circle **/
        canvas.drawCircle(cx, cy, cx, circlePaint);

        /** Draw arc **/
        canvas.drawArc(arcBounds, 270, sweep, false, arcPaint);

        /** Draw text **/
        int index = remaining < 1000 ? 0 : 1;
        // Below 1000 ms the skip label supplies both the text and the size. Otherwise label 1,
        // measured for "9", supplies the size and bounds for the seconds.
        TextLabel label = labels.get(index);
        textPaint.setTextSize(label.textSize);

        // Prepare label, 小于1秒显示“跳过”
        String label_text;
        if (remaining < 1000) {
            label_text = label.text;
        } else {
            // Integer division truncates: 4500 ms shows "4" and 1000 ms shows "1".
            label_text = Long.toString(remaining / 1000);
        }

        // Subtracting half the measured box and its left and top offsets centres the glyph box on
        // (cx, cy). For seconds this box comes from "9", so other digits are centred
        // approximately.
        canvas.drawText(label_text, cx - label.bounds.width() / 2
                        - label.bounds.left,
                cy - label.bounds.height() / 2 - label.bounds.top, textPaint);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wMeasure = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hMeasure = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // measure width and height
        if (wMode == MeasureSpec.EXACTLY) {
            width = wMeasure;
        } else if (wMode == MeasureSpec.AT_MOST) {
            // AT_MOST takes the smaller of 90 and the given limit. UNSPECIFIED falls through to
            // 90.
            width = Math.min(DEFAULT_WIDTH, wMeasure);
        } else {
            width = DEFAULT_WIDTH;
        }

        if (hMode == MeasureSpec.EXACTLY) {
            height = hMeasure;
        } else if (hMode == MeasureSpec.AT_MOST) {
            height = Math.min(DEFAULT_HEIGHT, hMeasure);
        } else {
            height = DEFAULT_HEIGHT;
        }

        setMeasuredDimension(width, height);

        // Measure text and circe size
        int maxWidth = width / 3 * 2;
        int maxHeight = height / 3 * 2;
        for (TextLabel label : labels) {
            measureLabel(maxWidth, maxHeight, label);
        }

        setArcBounds(width, height);
    }

    @Override
    public void run() {
        try {
            // The loop ends when stop clears running, when remaining reaches zero or below, or
            // when sleep is interrupted. It invalidates before subtracting, so the first frame
            // shows the full value; 6000 ms takes 60 passes.
            while (running && remaining > 0) {
                postInvalidate();
                remaining -= TICK_MS;
                Thread.sleep(TICK_MS);
            }
        } catch (InterruptedException e) {
            // ignore this exception
        }

        // Timeout fires only when the count ran out, with running still set.
        if (timeOutListener != null && running) {
            timeOutListener.onTimeOut();
        }
    }

    /**
     * Set timeout duration
     */
    public void setDuration(long duration) {
        // Also resets remaining. A thread that is already running continues counting down from the
        // new value rather than stopping.
        this.duration = duration;
        remaining = this.duration;
    }

    /**
     * Set listener for the timeout event
     */
    public void setOnTimeOutListener(TimeOutListener listener) {
        this.timeOutListener = listener;
    }

    public boolean isFinished() {
        // True after a timeout or stop. Before start it is true only when the duration is zero or
        // negative.
        return remaining <= 0;
    }

    private void measureLabel(int maxW, int maxH, TextLabel label) {
        // Starts at the full two-thirds height and scales down in proportion if the text is too
        // wide. For example, with a 60 x 60 box and text 120 px wide at size 60, the size becomes
        // 60 * 60 / 120 = 30.
        float textSize = maxH;

        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(label.text, 0, label.text.length(), label.bounds);
        if (label.bounds.width() > maxW) {
            textSize = textSize * maxW / label.bounds.width();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(label.text, 0, label.text.length(),
                    label.bounds);
        }
        label.textSize = textSize;
    }

    /**
     * Bounds and textSize are filled in by measureLabel on every onMeasure and read by onDraw.
     */
    private final class TextLabel {
        String text;
        Rect bounds;
        float textSize;

        TextLabel(String text) {
            this.text = text;
            this.bounds = new Rect();
        }
    }

    /**
     * Callback that will be called when timeout
     */
    public interface TimeOutListener {
        void onTimeOut();
        void onStop();
    }
}
