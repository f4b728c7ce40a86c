/*
 * A centred text view that turns a screen mode into its coach-mark hint. The constructor fixes the
 * look and starts on the walkthrough text, and setMode swaps in the string resource for a known
 * mode. Any value that matches none of the cases falls back to the walkthrough text.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.ds.mimacstudy.smartnplayer.CoachMarkActivity;
import com.ds.mimacstudy.smartnplayer.R;

/**
 * The coach-mark overlay: shows the hint of one screen (CoachMarkActivity's MODE_* values) in
 * light text over the activity's dimmed background. An unknown mode shows the walkthrough.
 */
public class CoachMarkView extends AppCompatTextView {

    public CoachMarkView(Context context) {
        this(context, null);
    }

    public CoachMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // 32 dp in pixels at the screen's density, the same on all four sides: at density 2.0 this
        // is 64 px.
        int padding = Math.round(32 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // No extra spacing; lines are 1.3 times their normal height.
        setLineSpacing(0, 1.3f);
        // Starts with the walkthrough text, so the view is never empty before setMode is called.
        setMode(CoachMarkActivity.MODE_WALKTHROUGHS);
    }

    public void setMode(int mode) {
        // Each call replaces the whole text.
        switch (mode) {
            case CoachMarkActivity.MODE_LCTR:
                setText(R.string.coach_mark_lctr);
                break;
            case CoachMarkActivity.MODE_FAVORITES:
                setText(R.string.coach_mark_favorites);
                break;
            case CoachMarkActivity.MODE_FOCUS:
                setText(R.string.coach_mark_focus);
                break;
            case CoachMarkActivity.MODE_STUDY_INFO:
                setText(R.string.coach_mark_study_info);
                break;
            case CoachMarkActivity.MODE_TIMELINE:
                setText(R.string.coach_mark_timeline);
                break;
            case CoachMarkActivity.MODE_PUSH:
                setText(R.string.coach_mark_push);
                break;
            default:
                setText(R.string.coach_mark_walkthroughs);
                break;
        }
    }
}
