/*
 * A RecyclerView subclass that adds nothing to its base; layouts can name it wherever a
 * RecyclerView fits.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The exam explanation list: a RecyclerView that the layout names by this class. The screen shows
 * and hides its empty text itself from the filtered count.
 */
public class EmptyRecyclerView extends RecyclerView {

    /**
     * Each constructor hands its arguments unchanged to RecyclerView, so inflation and styling
     * behave as for the base class.
     */
    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
