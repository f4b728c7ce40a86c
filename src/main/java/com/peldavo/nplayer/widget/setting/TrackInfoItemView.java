/*
 * Row view showing one media track as a name line, an info line and a check box, inflated from
 * track_info_item_view2. The check box uses the same tinted selector as the setting rows.
 * setTrackInfo fills all three parts at once, and getCheckBox lets the owner store a tag and a
 * click listener on the check box. Both constructors run init, so the children exist before
 * setTrackInfo can be called.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;

public class TrackInfoItemView extends LinearLayout {

    private TextView mTextTrackName;
    private TextView mTextTrackInfo;
    private CheckBox mCheckEnabled;
	private View mBtnEnabled;

	public TrackInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrackInfoItemView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.track_info_item_view2, this);
        
        mTextTrackName = (TextView) findViewById(R.id.text_track_name);
        mTextTrackInfo = (TextView) findViewById(R.id.text_track_info);
        mCheckEnabled = (CheckBox) findViewById(R.id.check_track_enabled);
        
        // MULTIPLY tints the white parts of the selector with the menu text colour.
        PorterDuff.Mode filterMode = PorterDuff.Mode.MULTIPLY;
        int color = getContext().getResources().getColor(R.color.menu_text_color);
        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        drawable.setColorFilter(color, filterMode);
        mCheckEnabled.setButtonDrawable(drawable);

        Log.i("", "");
    }
    
    public CheckBox getCheckBox() {
    	return mCheckEnabled;
    }
    
    /**
     * setChecked does not fire the check box's OnClickListener, so refreshing rows from code does
     * not re-trigger track selection.
     */
    public void setTrackInfo(String trackName, String trackInfo, boolean isEnabled) {
    	mTextTrackName.setText(trackName);
    	mTextTrackInfo.setText(trackInfo);
    	mCheckEnabled.setChecked(isEnabled);
    }
}
