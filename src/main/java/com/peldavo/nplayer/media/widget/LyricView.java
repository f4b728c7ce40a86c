/*
 * Scrollable lyric panel: inflates a layout holding one TextView and lets a two-finger pinch scale
 * its font. The font size is stored as a fraction of the view width and converted to pixels on
 * each change. The pinch logic runs twice, in the text view's touch listener and in
 * dispatchTouchEvent, and both share isMultiTouch, mOldDistance and mOldFontSize. Only the
 * listener clears mOldDistance when a finger lands, which is what starts a new pinch baseline.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;

public class LyricView extends ScrollView {

    public final String TAG = "LyricView";
    private TextView mTextLyric;

    private boolean isMultiTouch = false;
    private double mOldDistance = 0;
    /**
     * Fraction of the view width, not pixels. For example, 0.035 on a 1080 px wide view gives
     * (int) 37.8 = 37 px.
     */
    private double mFontSize = 0.035;
    private double mOldFontSize;

    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt( Math.pow(Math.abs(x2-x1), 2) + Math.pow(Math.abs(y2-y1), 2 ));
    }

    public LyricView(Context context) {
        super(context);
        init();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lyric_view, this);

        mFontSize = 0.035;

        mTextLyric = (TextView)findViewById(R.id.text_lyric);
        mTextLyric.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mTextLyric.setTextColor(Color.WHITE);
        mTextLyric.setBackgroundColor(Color.argb(120, 0, 0, 0));
        mTextLyric.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "onTouch");
                // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger caused them.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                int eventCount = event.getPointerCount();
                switch (action){
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:
                        // Every down starts in single-touch mode. Exactly two fingers enable
                        // pinching, and a third finger (count 3) disables it until another down
                        // brings the count back to two.
                        isMultiTouch = false;
                        if ( eventCount == 2) {
                            // Clearing the baseline makes the next two-finger move record fresh
                            // distance and size values, so a new pinch scales from the current
                            // size.
                            mOldDistance = 0;
                            isMultiTouch = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ( event.getPointerCount() == 2 && isMultiTouch ) {
                            reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        isMultiTouch = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isMultiTouch = false;
                        break;
                }
                // Returning true consumes every event that reaches the text view.
                return true;
            }
        });
    }

    /**
     * Scales the font size captured at the pinch start by the ratio of the current finger distance
     * to the starting distance. The result is clamped to [0.02, 1]. For example, a baseline of 200
     * px at 0.035 with fingers moved to 300 px gives 0.035 * 1.5 = 0.0525. Because each move is
     * measured against the baseline, handling the same move twice gives the same size.
     */
    private void reiszeSubtitle(float x1, float y1, float x2, float y2) {
        double distance = distance(x1, y1, x2, y2);
        // A distance of 0 marks that no baseline exists yet.
        if ( mOldDistance == 0 ) {
            mOldDistance = distance;
            mOldFontSize = mFontSize;
        }

        double scaleFactor = distance / mOldDistance;
        double newFontSize = mOldFontSize * scaleFactor;

        if (newFontSize > 1)
            newFontSize = 1;
        else if ( newFontSize < 0.02)
            newFontSize = 0.02;

        setTextSize(newFontSize);
    }

    private void setTextSize(double size) {
        // Sizes above 1 fall back to the default. Values coming from the pinch are already
        // clamped, so this only matters for other callers.
        if ( size > 1 ) {
            size = 0.035;
        }

        mFontSize = size;
        // Depends on the current width, so before layout getWidth() is 0 and the text size becomes
        // 0 px. The pixel value is truncated to an int.
        int pixel = (int)(mFontSize * getWidth());
        mTextLyric.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.i(TAG, "dispatchTouchEvent");

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int eventCount = event.getPointerCount();
        switch (action){
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                isMultiTouch = false;
                if ( eventCount == 2) {
                    isMultiTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if ( event.getPointerCount() == 2 && isMultiTouch ) {
                    reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isMultiTouch = false;
                break;
            case MotionEvent.ACTION_UP:
                isMultiTouch = false;
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Only logs; interception stays as ScrollView decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.i(TAG, "onInterceptTouchEvent");
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Replaces the text but keeps the current font size.
     */
    public void setText(String text) {
        mTextLyric.setText(text);
    }
}
