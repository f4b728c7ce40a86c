/*
 * A list row that inflates the bookmark item layout into itself and shows a bookmark's title
 * beside its position, which Util.timeToString formats as time text.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.utils.Util;

class BookmarkItemView extends LinearLayout {

    private int mThemeColor;
    private TextView mTextTitle;
    private TextView mTextPosition;

    public BookmarkItemView(Context context) {
        super(context);
        init();
    }

    public BookmarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The theme colour starts from the menu text colour resource, and setThemeColor replaces
        // it afterwards.
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.menu_text_color, null);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this layout, which
        // lets the findViewById calls below find them.
        inflater.inflate(R.layout.bookmark_item_view, this);

        mTextTitle = findViewById(R.id.bookmark_title);
        mTextPosition = findViewById(R.id.bookmark_position);
    }

    public void setThemeColor(int color) {
        if (mThemeColor != color) {
            mThemeColor = color;
        }
    }

    public void setTitle(String title, double position) {
        mTextTitle.setText(title);
        mTextPosition.setText(Util.timeToString(position));
    }
}
