/*
 * A plain AppCompatSpinner subclass with no behaviour of its own.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The push settings' time spinner: an AppCompatSpinner that the layout names by this class.
 */
public class CustomSpinner extends AppCompatSpinner {

    /**
     * All three constructors pass straight to AppCompatSpinner, so the view inflates from a layout
     * like the base spinner.
     */
    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
