/*
 * Draws four semi-transparent circles that slide back and forth across the view as a loading
 * animation. The first size change computes the radius and centre, then posts startAnimation. The
 * animator writes the moving coordinates into fields and calls invalidate, and onDraw paints from
 * those fields. Attach and detach start and cancel the animator.
 */
package sellalia.sdk.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class HTLoadingView extends View {

    /**
     * Keys that link each PropertyValuesHolder to the value read back in the update listener. The
     * names only need to match between the two places.
     */
    private static final String XTAG0 = "X0";
    private static final String YTAG1 = "Y1";
    private static final String XTAG2 = "X2";
    private static final String YTAG3 = "Y3";

    private int animationTime = 800;
    private boolean isAnimation;
    private ValueAnimator va;

    private Paint mPaint;

    // 宽高
    private int width, height, min;
    private int centreX, centreY;
    private int circleSize;
    /**
     * ARGB colours, one per circle in drawing order. None is fully opaque, so overlapping circles
     * stay visible.
     */
    private final int[] colors = new int[]{0xAAF00000, 0xAA00FFFF, 0xCCFFAAFF, 0xAAFBBF00};
    private int circleX0, circleY0,
            circleX1, circleY1,
            circleX2, circleY2,
            circleX3, circleY3;


    public HTLoadingView(Context context) {
        super(context);
        isAnimation = false;
        init(null);
    }

    public HTLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isAnimation = false;
        init(attrs);
    }

    public HTLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isAnimation = false;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // DARKEN keeps the darker of the source and the existing pixel for each channel, so where
        // circles overlap the shared area takes on a darker mix.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(colors[0]);
        canvas.drawCircle(circleX0, circleY0, circleSize, mPaint);

        mPaint.setColor(colors[1]);
        canvas.drawCircle(circleX1, circleY1, circleSize, mPaint);

        mPaint.setColor(colors[2]);
        canvas.drawCircle(circleX2, circleY2, circleSize, mPaint);

        mPaint.setColor(colors[3]);
        canvas.drawCircle(circleX3, circleY3, circleSize, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        min = Math.min(w, h);
        // The radius is a sixth of the shorter side. For a 300×200 view, min is 200, the radius is
        // 33 and the centre is (150, 100).
        circleSize = min / 6;

        centreX = width / 2;
        centreY = height / 2;

        // Only the first size change starts the animation. Later size changes update the size
        // fields, but the running animator keeps the ranges it was built with.
        if (!isAnimation) {
            // Starting is posted to the looper of the current thread rather than run inline, so it
            // runs after the current size-change pass returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            });
            isAnimation = true;
        }
    }

    /**
     * Circles 0 and 2 move horizontally along the centre row, and circles 1 and 3 move vertically
     * along the centre column. Each pair moves in opposite directions and stays a radius inside
     * the edges. For 300×200 with radius 33, X0 goes from 33 to 267, X2 from 267 to 33, Y1 from
     * 167 to 33, and Y3 from 33 to 167.
     */
    private void startAnimation() {
        circleX1 = circleX3 = centreX;

        circleY0 = circleY2 = centreY;

        PropertyValuesHolder animation0 = PropertyValuesHolder.ofInt(XTAG0, 0 + circleSize, width - circleSize);
        PropertyValuesHolder animation1 = PropertyValuesHolder.ofInt(XTAG2, width - circleSize, 0 + circleSize);

        PropertyValuesHolder animation2 = PropertyValuesHolder.ofInt(YTAG1, height - circleSize, 0 + circleSize);
        PropertyValuesHolder animation3 = PropertyValuesHolder.ofInt(YTAG3, 0 + circleSize, height - circleSize);
        va = ValueAnimator.ofPropertyValuesHolder(animation0, animation1, animation2, animation3).setDuration(animationTime);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleX0 = (int) animation.getAnimatedValue(XTAG0);
                circleX2 = (int) animation.getAnimatedValue(XTAG2);
                circleY1 = (int) animation.getAnimatedValue(YTAG1);
                circleY3 = (int) animation.getAnimatedValue(YTAG3);
                invalidate();
            }
        });
        // REVERSE with INFINITE repeat makes the circles bounce between the ends every 800 ms. The
        // linear interpolator keeps their speed constant.
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setInterpolator(new LinearInterpolator());
        va.start();
    }

    // The endless animation stops while the view is off the window (its dialog dismissed) and runs again when it
    // comes back.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (va != null)
            va.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (va != null)
            va.cancel();
        super.onDetachedFromWindow();
    }
}
