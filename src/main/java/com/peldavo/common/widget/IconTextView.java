/*
 * TextView that draws its text in the icomoon.ttf asset font, with an optional typeface XML
 * attribute naming another asset font. Every constructor applies the default font first. The two
 * XML constructors then try the font named by the attribute, which replaces the default only if it
 * loads.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;

public class IconTextView extends TextView {

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
		String customFont = a.getString(R.styleable.IconTextView_typeface);
		setCustomFont(context, customFont);
		a.recycle();
	}
	
	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setCustomFont(context, attrs);
	}
	
	/**
	 * Returns false and leaves the current typeface in place when the asset cannot be loaded.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
	    Typeface tf = null;
	    try {
	        tf = Typeface.createFromAsset(ctx.getAssets(), asset);
	    } catch (Exception e) {
	        Log.e("", "Could not get typeface: "+e.getMessage());
	        return false;
	    }

	    setTypeface(tf);
	    return true;
	}

	public IconTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "icomoon.ttf");
		if(tf != null) {
			setTypeface(tf);
		}
	}
}
