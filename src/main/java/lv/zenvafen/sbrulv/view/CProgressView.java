/*
 * Custom view that draws a row of round dots as tall as the view, painting them in full colour up
 * to a point mPercent percent across the width and at half alpha beyond it. Dot count, percent and
 * colour come from XML attributes in the constructor; setProgress and setColor change them later
 * and request a redraw. Width and height come from onSizeChanged and stay zero until the first
 * layout.
 */
package lv.zenvafen.sbrulv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import lv.zenvafen.sbrulv.R;

public class CProgressView extends View {

    private Paint mDotsActivePaint;
    private Paint mDotsInactivePaint;
    private int mColor = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mDots = 0;
    private float mPercent = 0f;

    public CProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute array is recycled in finally so it is released even if a read throws; the
        // defaults are 0 dots, 0 percent and opaque black.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CProgressView, 0, 0);
        try {
            mDots = a.getInt(R.styleable.CProgressView_cpv_dots, 0);
            mPercent = a.getFloat(R.styleable.CProgressView_cpv_percent, 0);
            mColor = a.getColor(R.styleable.CProgressView_cpv_color, 0xff000000);
        } finally {
            a.recycle();
        }
        init();
    }

    public void setProgress(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // X position of the progress edge, e.g. 50 percent of a 400 px wide view gives 200.
        float place = mPercent * mWidth / 100;

        for (int i = 0; i < mDots; i++) {
            final float radius = mHeight / 2.0f;
            // Centres are spaced by the height plus one radius, leaving a one-radius gap between
            // dots; with height 20 the radius is 10 and centres fall at 10, 40, 70.
            final float position = radius + i * (mHeight + radius);
            final float rightEdge = position + radius;
            final float leftEdge = position - radius;

            // A dot lying wholly left of the edge is fully active; one wholly right of it is fully
            // inactive.
            if (rightEdge < place) {
                canvas.drawCircle(position, radius, radius, mDotsActivePaint);
            } else if (leftEdge > place) {
                canvas.drawCircle(position, radius, radius, mDotsInactivePaint);
            } else {
                // the progress edge cuts through this dot: draw it as two arcs
                float angle = (float) Math.toDegrees(Math.acos((place - position) / radius));
                RectF rectF = new RectF(leftEdge, 0, rightEdge, 2 * radius);
                // Angle is where the edge meets the circle, from the positive x axis; with place
                // at the centre acos(0) gives 90, so the active arc sweeps 180 degrees from 90
                // (the left half) and the inactive arc sweeps 180 from 270 (the right half), and
                // since useCenter is false and the paints fill, both chords lie on the line x =
                // place.
                float sweepAngle = 360 - (2 * angle);
                canvas.drawArc(rectF, angle, sweepAngle, false, mDotsActivePaint);

                sweepAngle = 2 * angle;
                canvas.drawArc(rectF, 360 - angle, sweepAngle, false, mDotsInactivePaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw, which uses the height as the dot diameter and the width as the 100
        // percent mark.
        mWidth = w;
        mHeight = h;
    }

    private void init() {
        mDotsActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotsActivePaint.setStyle(Paint.Style.FILL);
        mDotsActivePaint.setColor(mColor);

        mDotsInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotsInactivePaint.setStyle(Paint.Style.FILL);
        mDotsInactivePaint.setColor(mColor);
        // Same colour at half the active alpha, e.g. an opaque 255 gives 127.
        mDotsInactivePaint.setAlpha((int) (0.5 * mDotsActivePaint.getAlpha()));
    }

    public void setColor(int color) {
        mColor = color;
        // Rebuilds both paints so the inactive alpha is derived again from the new colour's alpha.
        init();
        invalidate();
    }
}
