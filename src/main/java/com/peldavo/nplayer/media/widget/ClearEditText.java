/*
 * An edit field that shows a clear icon at its right end while it has focus and holds text;
 * touching the icon area empties the field and clears any error. It registers itself as its own
 * touch, focus and text listener through the superclass setters. The public setters are overridden
 * only to store outside listeners, which it calls after its own handling, so a caller's listener
 * cannot replace the icon logic.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.utils.NLog;

public class ClearEditText extends AppCompatEditText implements android.text.TextWatcher,
        android.view.View.OnTouchListener, android.view.View.OnFocusChangeListener {

    public static interface OnRefreshListener {
        public void onRefresh();
    }

    private Drawable clearDrawable;

    public final String TAG = ClearEditText.class.getName();
    private android.view.View.OnFocusChangeListener onFocusChangeListener;
    private android.view.View.OnTouchListener onTouchListener;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.clear_edit));
        // The icon is tinted with the hint text colours, so it follows the hint's styling.
        DrawableCompat.setTintList(clearDrawable, getHintTextColors());
        // Bounds must be set here, because setCompoundDrawables draws using the drawable's own
        // bounds rather than its intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable
            .getIntrinsicHeight());

        setClearIconVisible(false);
        // Calling super skips the overrides below, which would only store the listener instead of
        // installing it.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visiable) {
        // The drawable's visible flag is what onTouch tests, so the shown icon and the touch
        // target stay in step.
        clearDrawable.setVisible(visiable, false);
        this.setCompoundDrawables(null, null,
            visiable ? clearDrawable : null, null);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        NLog.i(TAG, "onFocusChange : " + hasFocus);
        if(hasFocus) {
            // On gaining focus the icon appears only when text is present; losing focus always
            // hides it.
            setClearIconVisible(getText().length() > 0);
        }
        else {
            setClearIconVisible(false);
        }

        if(onFocusChangeListener != null)
            onFocusChangeListener.onFocusChange(view, hasFocus);
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int after) {
        // Text changes made while the field is unfocused, such as a setText from code, leave the
        // icon as it is.
        if(isFocused()) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public boolean onTouch(View view, android.view.MotionEvent event) {
        int eventX = (int) event.getX();
        // The hit area is the strip right of width minus right padding minus icon width; for
        // example, with width 600, padding 20 and icon 48, any x above 532 counts. Every event in
        // that strip is consumed, but only ACTION_UP clears the text. Clearing fires onTextChanged
        // with empty text, which hides the icon while focused.
        if(clearDrawable.isVisible() &&
                eventX > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText(null);
            }
            return true;
        }
        // Touches outside the icon area go to the caller's listener; without one they are left
        // unhandled.
        if(onTouchListener != null)
            return onTouchListener.onTouch(view, event);
        return false;
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener focusChangeListener) {
        onFocusChangeListener = focusChangeListener;
    }

    @Override
    public void setOnTouchListener(final OnTouchListener touchListener) {
        onTouchListener = touchListener;
    }
}
