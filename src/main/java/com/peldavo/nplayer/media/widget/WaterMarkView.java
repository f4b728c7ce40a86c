/*
 * Draws a text watermark over video that blinks on a Handler-driven cycle. mTimerDurationRunnable
 * picks a fresh position and shows the text for mDuration seconds; then mTimerIntervalRunnable
 * hides it for mInterval seconds and posts the show step again. The position comes from the effect
 * code: either a fixed or random spot in the whole view (getDrawPartRect), or one inside a cell of
 * a 3x2 grid (getDrawRegionRect). Both size the text through getDrawSize, whose font scales with
 * view height over the video height from setVideoSize. resume, attach and size changes restart the
 * cycle, pause and detach stop it, and onDraw paints only while unpaused and shown.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;
import java.util.Timer;

public class WaterMarkView extends View
{
    /**
     * Pixel width and height of measured text bounds, as built by getDrawSize.
     */
    private class Size
    {
        public int height;
        public int width;

        public Size(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }
    }

    /**
     * Effect codes: 0 picks one of codes 1 to 5 at random, 5 centres the text, 20 to 25 are the
     * six grid cells row by row from the top left, and 26 picks one of those cells at random.
     */
    public class WMOptions
    {
        public static final int WMOptionsCenter = 5;
        public static final int WMOptionsPartLeftBottom = 3;
        public static final int WMOptionsPartLeftTop = 1;
        public static final int WMOptionsPartRandom = 0;
        public static final int WMOptionsPartRightBottomm = 4;
        public static final int WMOptionsPartRightTop = 2;
        public static final int WMOptionsRegion1 = 20;
        public static final int WMOptionsRegion2 = 21;
        public static final int WMOptionsRegion3 = 22;
        public static final int WMOptionsRegion4 = 23;
        public static final int WMOptionsRegion5 = 24;
        public static final int WMOptionsRegion6 = 25;
        public static final int WMOptionsRegionRandom = 26;

        public WMOptions() {
        }
    }


    /**
     * Multiplied by 100 before scaling, so 0.2 gives 20 pixels when the view is as tall as the
     * video.
     */
    private double mFontSize;
    /**
     * Zero until setVideoSize is called; while it is zero, getDrawSize returns null and no
     * position is computed.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mDuration;
    /**
     * Seconds the watermark stays hidden between shows; mDuration is the seconds it stays shown.
     */
    private int mInterval;
    private int mEffect;
    private String mText;
    /**
     * Left is the text's x and top is its baseline y, both passed to drawText; null means onDraw
     * paints nothing.
     */
    private RectF mCurDrawRect;

    private Paint mPaint;
    private Random mRandom;

    public final String TAG = "WaterMarkView";
    private Timer mTimer;
    /**
     * Created on the constructing thread, so all timer steps run on that thread's looper.
     */
    private Handler mTimerHandler;
    /**
     * mIsPaused starts true, so nothing shows until setText or resume clears it; mIsShow toggles
     * with the blink cycle.
     */
    private boolean mIsPaused, mIsShow;

    public WaterMarkView(Context context) {
        super(context);
        mTimerHandler = new Handler();
        mIsPaused = true;
        mIsShow = false;
        init();
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTimerHandler = new Handler();
        mIsPaused = true;
        mIsShow = false;
        init();
    }

    public WaterMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTimerHandler = new Handler();
        mIsPaused = true;
        mIsShow = false;
        init();
    }

    private float dpToPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    private void drawText(Canvas canvas, String text, RectF rect) {
        float fontSize = getDrawFontSize();
        // The size is set again here because getDrawSize also writes it and setProperty may swap
        // in a fresh Paint.
        mPaint.setTextSize(fontSize);
        canvas.drawText(text, rect.left, rect.top, mPaint);
    }

    // Font size scaled from the video height to the view height
    private float getDrawFontSize() {
        // Example: mFontSize 0.3 on a 540-pixel-high view of 1080-pixel-high video gives 30 × 0.5
        // = 15 pixels.
        float size = 100.0F * (float) mFontSize;
        double scaled = size * (getHeight() / (float) mVideoHeight);
        return (float) scaled;
    }

    /**
     * Places the text inside bounds at one of the spots for codes 1 to 5 and returns a rect whose
     * top is the baseline. Any other code lands at the top-left corner of bounds with y 0, and the
     * method returns null whenever getDrawSize does.
     */
    private RectF getDrawPartRect(int option, String text, RectF bounds) {
        float margin = dpToPixel(getContext(), 10.0F);
        float x;
        float y;
        Size size = getDrawSize(text);
        if (size == null) {
            return null;
        }
        // Top spots add the text height so the baseline sits one margin plus one line below the
        // top edge. With a 1080×600 view, density 2 (a 20-pixel margin) and 200×40 text, right-top
        // gives x 860 and y 60.
        if (option == WMOptions.WMOptionsPartRightTop) {
            x = bounds.width() - margin - size.getWidth();
            y = margin + size.getHeight();
        }
        else if (option == WMOptions.WMOptionsPartLeftTop) {
            x = margin;
            y = margin + size.getHeight();
        }
        else if (option == WMOptions.WMOptionsPartRightBottomm) {
            // Bottom spots put the baseline one margin above the bottom edge.
            x = bounds.width() - margin - size.getWidth();
            y = bounds.height() - margin;
        }
        else if (option == WMOptions.WMOptionsPartLeftBottom) {
            x = margin;
            y = bounds.height() - margin;
        }
        else if (option == WMOptions.WMOptionsCenter) {
            // Centres the measured box in bounds: 1080×600 with 200×40 text gives x 440 and y 280.
            x = (bounds.width() - size.getWidth()) / 2.0F;
            y = (bounds.height() - size.getHeight()) / 2.0F;
        }
        else {
            x = 0.0F;
            y = 0.0F;
        }

        // Offsets by the origin of bounds so that grid cells map back to view coordinates.
        return new RectF(bounds.left + x, bounds.top + y, bounds.left + x + size.getWidth(),
                bounds.top + y + size.getHeight());
    }

    // Splits the view into a 3x2 grid and places the text at a random spot inside the chosen cell
    private RectF getDrawRegionRect(int option, String text, RectF bounds) {
        Size size = getDrawSize(text);
        if (size == null) {
            return null;
        }
        // On a 1080×600 view each cell is 360×300, so region 24 spans x 360 to 720 and y 300 to
        // 600.
        float cellWidth = bounds.width() / 3.0F;
        float cellHeight = bounds.height() / 2.0F;

        if (option == WMOptions.WMOptionsRegion1) {
            bounds = new RectF(0.0F, 0.0F, 0.0F + cellWidth, 0.0F + cellHeight);
            // nextInt(5)+1 yields 1 to 5, which is one of the four corners or the centre within
            // the cell.
            return getDrawPartRect(mRandom.nextInt(5) + 1, text, bounds);
        }
        else if (option == WMOptions.WMOptionsRegion2) {
            bounds = new RectF(0.0F + (1.0F * cellWidth), 0.0F, 0.0F + (1.0F * cellWidth) + cellWidth, 0.0F + (1.0F * cellHeight));
            return getDrawPartRect(mRandom.nextInt(5) + 1, text, bounds);
        }
        else if (option == WMOptions.WMOptionsRegion3) {
            bounds = new RectF(0.0F + (2.0F * cellWidth), 0.0F, 0.0F + (2.0F * cellWidth) + cellWidth, 0.0F + (1.0F * cellHeight));
            return getDrawPartRect(mRandom.nextInt(5) + 1, text, bounds);
        }
        else if (option == WMOptions.WMOptionsRegion4) {
            bounds = new RectF(0.0F + (0.0F * cellWidth), 0.0F + (1.0F * cellHeight), 0.0F + (0.0F * cellWidth) + cellWidth, 0.0F + (1.0F * cellHeight)
                    + cellHeight);

            return getDrawPartRect(mRandom.nextInt(5) + 1, text, bounds);
        }
        else if (option == WMOptions.WMOptionsRegion5) {
            bounds = new RectF(0.0F + (1.0F * cellWidth), 0.0F + (1.0F * cellHeight), 0.0F + (1.0F * cellWidth) + cellWidth, 0.0F + (1.0F * cellHeight)
                    + cellHeight);

            return getDrawPartRect(mRandom.nextInt(5) + 1, text, bounds);
        }
        else if (option == WMOptions.WMOptionsRegion6) {
            bounds = new RectF(0.0F + (2.0F * cellWidth), 0.0F + (1.0F * cellHeight), 0.0F + (2.0F * cellWidth) + cellWidth, 0.0F + (1.0F * cellHeight)
                    + cellHeight);

            return getDrawPartRect(mRandom.nextInt(5) + 1, text, bounds);
        }
        else {
            // Codes outside 20 to 25, such as 5 for centre, fall back to placement in the whole
            // view.
            return getDrawPartRect(option, text, bounds);
        }
    }

    private Size getDrawSize(String text) {
        Rect textBounds = new Rect();
        // Returns null for empty text or before a video height is known, which also keeps
        // getDrawFontSize from dividing by a zero height.
        if ((mVideoHeight == 0) || (text.length() == 0)) {
            return null;
        }
        float fontSize = getDrawFontSize();
        Log.i(TAG, "watermark getDrawSize : " + fontSize);
        mPaint.setTextSize(fontSize);
        // Measures the text at the scaled size, so the returned width and height track what
        // drawText will paint.
        mPaint.getTextBounds(text, 0, text.length(), textBounds);
        return new Size(textBounds.width(), textBounds.height());
    }


    /**
     * Defaults: half-transparent white paint, random-region effect, empty text and unknown video
     * size, so nothing is placed until text and video size are set.
     */
    private void init() {
        mRandom = new Random();
        mPaint = new Paint();
        mPaint.setColor(Color.argb(127, 255, 255, 255));
        mPaint.setTextSize(spToPixel(getContext(), 20.0F));
        mText = "";
        mEffect = WMOptions.WMOptionsRegionRandom;
        mVideoHeight = 0;
        mVideoWidth = 0;
    }

    private float spToPixel(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    // Shows the watermark at a new position, then hides it after mDuration seconds
    private Runnable mTimerDurationRunnable = new Runnable() {
        @Override
        public void run()
        {
            mIsShow = true;
            int option;
            int effect;
            effect = mEffect;
            // A zero-sized view keeps the previous rect but still shows and reschedules, so the
            // cycle keeps running until layout gives the view a size.
            if (getWidth() > 0 && getHeight() > 0) {
                RectF rectF = new RectF(0, 0, getWidth(), getHeight());

                // Codes 0 to 4 go through getDrawPartRect on the whole view; every other code,
                // including 5 and 26, goes through getDrawRegionRect.
                if (effect >= WMOptions.WMOptionsPartRandom && effect <= WMOptions.WMOptionsPartRightBottomm) {
                    option = effect;
                    if (effect == WMOptions.WMOptionsPartRandom) {
                        option = mRandom.nextInt(5) + 1;
                    }
                    mCurDrawRect = getDrawPartRect(option, mText, rectF);
                } else {
                    option = effect;
                    if (effect == WMOptions.WMOptionsRegionRandom) {
                        // nextInt(6)+20 gives a cell code from 20 to 25.
                        option = mRandom.nextInt(6) + 20;
                    }
                    mCurDrawRect = getDrawRegionRect(option, mText, rectF);
                }
            }
            invalidate();
            // Schedules the hide after mDuration seconds; a zero duration hides on the next turn
            // of the handler.
            mTimerHandler.postDelayed(mTimerIntervalRunnable, mDuration * 1000);
        }
    };
    // Hides the watermark, then shows it again after mInterval seconds
    private Runnable mTimerIntervalRunnable = new Runnable() {
        @Override
        public void run() {
            mIsShow = false;
            invalidate();
            // Re-arms the show after mInterval seconds, closing the loop that stopTimer breaks.
            mTimerHandler.postDelayed(mTimerDurationRunnable, mInterval * 1000);
        }
    };
    /**
     * Uses the same placement as the show step but neither sets mIsShow nor schedules anything, so
     * it only moves the text and redraws.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            int option;
            int effect;
            effect = mEffect;
            if (getWidth() > 0 && getHeight() > 0) {
                RectF rectF = new RectF(0, 0, getWidth(), getHeight());

                if (effect >= WMOptions.WMOptionsPartRandom && effect <= WMOptions.WMOptionsPartRightBottomm) {
                    option = effect;
                    if (effect == WMOptions.WMOptionsPartRandom) {
                        option = mRandom.nextInt(5) + 1;
                    }
                    mCurDrawRect = getDrawPartRect(option, mText, rectF);
                } else {
                    option = effect;
                    if (effect == WMOptions.WMOptionsRegionRandom) {
                        option = mRandom.nextInt(6) + 20;
                    }
                    mCurDrawRect = getDrawRegionRect(option, mText, rectF);
                }

                invalidate();
            }
        }
    };


    private void startTimer() {
        // Clearing pending steps first keeps repeated starts from running two interleaved blink
        // cycles.
        stopTimer();
        mTimerHandler.post(mTimerDurationRunnable);
    }

    private void stopTimer() {
        mIsShow = false;
        invalidate();
        // Both steps are removed because either one may be pending, depending on the phase of the
        // cycle.
        mTimerHandler.removeCallbacks(mTimerDurationRunnable);
        mTimerHandler.removeCallbacks(mTimerIntervalRunnable);
    }

    @Override
    public void finalize() {
        stopTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mIsPaused) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ((getWidth() == 0) || (getHeight() == 0)) {
            return;
        }


        if (mCurDrawRect == null) {
            return;
        }
        if ((mIsPaused) || (!mIsShow)) {
            return;
        }
        if ((mText != null) && (mText.length() > 0) && (mCurDrawRect != null)) {
            canvas.save();
            drawText(canvas, mText, mCurDrawRect);
            canvas.restore();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Restarting makes the next show step compute the position for the new size.
        if ((w != oldw) || (h != oldh)) {
            if (!mIsPaused) {
                startTimer();
            }
        }
    }

    public void pause() {
        stopTimer();
        mIsPaused = true;
        invalidate();
    }

    public void resume() {
        mIsPaused = false;
        startTimer();
    }

    /**
     * Replaces the paint with the parsed colour and scales alpha from 0–1 to 0–255, so 0.5 gives
     * 127. Text, effect and timings are stored before Color.parseColor, which throws
     * IllegalArgumentException for an unrecognised string. New values take effect at the next show
     * step.
     */
    public void setProperty(int effect, String text, String color, double alpha, double fontSize, int interval, int duration) {
        String str = text;
        if (text == null) {
            str = "demo watermark";
        }

        mText = str;
        mEffect = effect;
        mInterval = interval;
        mDuration = duration;
        mFontSize = fontSize;
        int parsedColor = Color.parseColor(color);
        int red = Color.red(parsedColor);
        int green = Color.green(parsedColor);
        int blue = Color.blue(parsedColor);
        mPaint = new Paint();
        mPaint.setColor(Color.argb((int) (255.0D * alpha), red, green, blue));
    }

    public void setText(String text) {
        String str = text;
        if (text == null) {
            str = "demo watermark";
        }

        mText = str;
        // Unpauses without starting the cycle; it begins on the next resume, attach or size
        // change.
        mIsPaused = false;
    }

    /**
     * Takes height first, then width; the height scales the font and enables text sizing.
     */
    public void setVideoSize(int height, int width) {
        mVideoHeight = height;
        mVideoWidth = width;
    }
}
