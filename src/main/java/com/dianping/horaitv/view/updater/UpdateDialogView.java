/*
 * Custom view that draws a download icon riding along a progress bar. setProcess stores the
 * percentage and the bar width, and onDraw turns them into an x offset clamped near both ends of
 * the bar. A handler loop that starts at construction steps a frame index and redraws every 80 ms
 * until cancelFootTimer removes it; onDraw also calls cancelFootTimer at 100%. The view's height
 * is the icon's height.
 */
package com.dianping.horaitv.view.updater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.horaitv.R;

public class UpdateDialogView extends View {

    private static final double angle = 30;
    /**
     * The icon width divided by this gives the margin used to clamp the icon's position.
     */
    private static final int radioPersion = 7;
    private static final int Bottom_MARGIN = 1;

    private Bitmap person;
    private Bitmap leftFoot;

    private Bitmap rightFoot;
    private int mProgress;

    private int mCurrentWidth;
    private int mProgressBarWidth;
    private int mPersonWidth;

    private Paint mBitmapPaint;   // 画图声明

    private int mPersonHeight;
    private int radius;
    private int personPos;
    /**
     * Frame index that the runnable steps through 0, 1 and 2.
     */
    private int currentIndex = 0;
    private Handler handler;
    private Runnable runnable;


    public UpdateDialogView(Context context) {
        super(context);
        init(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Example: progress 40 on a 500 px bar gives 40*500/100 = 200 px. Multiplying first keeps
        // integer division from rounding the result down to zero.
        mCurrentWidth = mProgress * mProgressBarWidth / 100;

        // With a 70 px icon the margin is 70/7 = 10 px. On a 500 px bar, widths under 10 pin the
        // icon at 0 and widths over 490 pin it at 490.
        if (mCurrentWidth < mPersonWidth / radioPersion) {
            personPos = 0;
        } else if (mCurrentWidth > mProgressBarWidth - mPersonWidth / radioPersion) {
            personPos = mProgressBarWidth - mPersonWidth / radioPersion;
        } else {
            personPos = mCurrentWidth;
        }

        // Reaching 100% stops the frame loop from inside the draw pass.
        if (mProgress == 100) {
            cancelFootTimer();
        }
        canvas.drawBitmap(person, personPos, 0, mBitmapPaint);
    }

    public UpdateDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        try {
            // In the layout editor no bitmap, paint or loop is set up.
            if (isInEditMode()) {
                return;
            }
            radius = dp2px(context, 6);
            initBitmap();
            initPaint();
            handler = new Handler();

            // Each run advances the frame, asks for a redraw and posts itself again, so it keeps
            // running until its callbacks are removed.
            runnable = new Runnable() {
                @Override
                public void run() {
                    currentIndex++;
                    if (currentIndex >= 3) {
                        currentIndex = 0;
                    }
                    postInvalidate();
                    handler.postDelayed(this, 80);
                }
            };
            // The first tick comes 200 ms after construction. A no-argument Handler binds to the
            // Looper of the thread that built the view.
            handler.postDelayed(runnable, 200);
        } catch (Exception e) {
            // A failure here is printed and swallowed, and the remaining setup steps are skipped.
            e.printStackTrace();
        }

    }

    private void initPaint() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setFilterBitmap(true);
    }

    private void initBitmap() {
        // The cast expects ic_download to be a BitmapDrawable; its height fixes the view's height
        // in onMeasure.
        person = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_download)).getBitmap();
        mPersonWidth = person.getWidth();
        mPersonHeight = person.getHeight();
    }


    /**
     * progress is a percentage. A width of 0, as from a bar that is not yet laid out, draws the
     * icon at 0.
     */
    public void setProcess(final int progress, final int progressBarWidth) {
        this.mProgress = progress;
        this.mProgressBarWidth = progressBarWidth;

        postInvalidate();
    }

    /**
     * Precomputes three points on a circle of the given radius: one at angle 3π/2 and one each
     * side of it, offset by angle radians.
     */
    class FootTrack {
        private double[] angleRange = new double[3];
        private double centerAngle = Math.PI * 3 / 2;
        private int[] xPos = new int[3];
        private int[] yPos = new int[3];
        private int radius;

        public FootTrack(double angle, int radius) {
            this.radius = radius;
            // Example: with radius 10, the centre angle 3π/2 gives x 0 and y -10.
            angleRange[0] = centerAngle - angle;
            angleRange[1] = centerAngle;
            angleRange[2] = centerAngle + angle;

            setX();
            setY();
        }

        /**
         * currentIndex must be 0, 1 or 2.
         */
        public int getX(final int currentIndex) {
            return xPos[currentIndex];
        }

        public int getY(final int currentIndex) {
            return yPos[currentIndex];
        }

        private void setX() {
            xPos[0] = getX(angleRange[0]);
            xPos[1] = getX(angleRange[1]);
            xPos[2] = getX(angleRange[2]);
        }

        private void setY() {
            yPos[0] = getY(angleRange[0]);
            yPos[1] = getY(angleRange[1]);
            yPos[2] = getY(angleRange[2]);
        }

        private int getX(final double angle) {
            return (int) (radius * Math.cos(angle));
        }

        private int getY(final double angle) {
            return (int) (radius * Math.sin(angle));
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Height ignores heightMeasureSpec and is always the icon's height; width follows the
        // parent's spec.
        int measureHeight = mPersonHeight;
        int measureWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        setMeasuredDimension(measureWidth, measureHeight);
    }


    public void cancelFootTimer() {
        // Clearing runnable turns a second call into a no-op. In edit mode runnable is null, so
        // the null handler is never touched.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

    public static int dp2px(final Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds: 6 dp at density 1.75 gives 10.5 + 0.5 =
        // 11 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int dp2px(final float scale, float dp) {
        return (int) (dp * scale + 0.5f);
    }
}
