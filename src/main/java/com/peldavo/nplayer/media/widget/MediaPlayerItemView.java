/*
 * Renders one playlist row: it inflates a layout that holds a title text and a now-playing
 * indicator image, tints the indicator with a color, and shows the indicator only for the row
 * marked as current.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;

class MediaPlayerItemView extends LinearLayout {

    private TextView mTextTitle;
    private ImageView mImageCurPlay;

    private int mThemeColor;

    public MediaPlayerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPlayerItemView(Context context) {

        super(context);
        init();
    }

    /**
     * Inflating into this view attaches the layout's children here, which is why the findViewById
     * lookups after it can find them; the indicator starts tinted with the menu text color
     * resource.
     */
    private void init() {
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.menu_text_color, null);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.media_player_item_view, this);

        mTextTitle = (TextView) findViewById(R.id.media_title);
        mImageCurPlay = (ImageView) findViewById(R.id.image_cur_play);
        mImageCurPlay.setColorFilter(mThemeColor);
    }

    public void setThemeColor(int themeColorId) {
        // Skipping an unchanged color avoids resetting the color filter each time a recycled row
        // is bound again.
        if(mThemeColor != themeColorId) {
            mThemeColor = themeColorId;
            mImageCurPlay.setColorFilter(mThemeColor);
        }
    }

    public void setTitle(String title, boolean isCurrentItem) {
        mTextTitle.setText(title);
        if(isCurrentItem) {
            mImageCurPlay.setVisibility(View.VISIBLE);
        } else {
            mImageCurPlay.setVisibility(View.GONE);
        }
    }
}
