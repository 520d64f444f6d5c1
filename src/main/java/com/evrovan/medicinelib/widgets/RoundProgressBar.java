/*
 * A View that draws a circular progress ring: a grey full circle, and over it a green arc
 * clockwise from 12 o'clock sized by progress/max. The setters clamp their input, keep progress
 * within 0..max, and ask for a redraw through postInvalidate, which may be called from any thread.
 */
package com.evrovan.medicinelib.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：一圈底色圆环，上面从12点方向顺时针画出 progress/max 的弧。
 * max为0时只画底环。
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = Color.parseColor("#DDDDDD");
    private static final int PROGRESS_COLOR = Color.parseColor("#4CAF50");
    private static final float RING_WIDTH_DP = 2f;

    private Paint paint;
    private RectF oval;
    private float ringWidth;
    private int max;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // For example, at density 2 the 2dp ring is 4 pixels wide.
        ringWidth = RING_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        oval = new RectF();
        max = 100;
        progress = 0;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 负数按0处理；当前进度超过新的max时截到max。
     */
    public synchronized void setMax(int max) {
        // Lowering max also lowers progress, so 0 <= progress <= max holds after every setter.
        if (max < 0) {
            max = 0;
        }
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 进度限制在 0..max 之间。
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 圆心在内容区中央，半径取内容区较短边的一半，再减去半个线宽，圆环不被裁掉
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the path, so subtracting half its width keeps the ring inside
        // the view. For example, 100x100 content with a 4px stroke gives radius 48 and an outer
        // edge at 50.
        float radius = Math.min(contentWidth, contentHeight) / 2f - ringWidth / 2;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setColor(RING_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);

        if (max > 0 && progress > 0) {
            paint.setColor(PROGRESS_COLOR);
            // -90 degrees is 12 o'clock because 0 points right. The float math keeps the product
            // from overflowing; for example, 25 of 100 sweeps 90 degrees.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
