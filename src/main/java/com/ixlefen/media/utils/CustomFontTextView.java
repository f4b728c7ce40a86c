/*
 * Adds nothing to AppCompatTextView: the three constructors pass their arguments on unchanged, so
 * the view behaves and styles like its parent, and the two-argument one lets layouts inflate it
 * with XML attributes.
 */
package com.ixlefen.media.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The TextView of the AquaN controller's labels (e.g. the quality label). It draws with the
 * view's own font; no font file of its own ships with the app.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
