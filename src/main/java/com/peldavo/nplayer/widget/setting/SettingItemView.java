/*
 * Row view holding a text label and a check box, inflated from setting_item_view. The check box
 * gets a tinted selector drawable. Both constructors run init, so the view works from XML or code,
 * and callers fill the row and attach listeners through the two getters.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;

public class SettingItemView extends LinearLayout {

    private TextView mTextName;
    private CheckBox mCheckBox;
    
	public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingItemView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_item_view, this);
        mTextName = (TextView) findViewById(R.id.text_name);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        
        // MULTIPLY multiplies each pixel by the colour, so white areas of the checkbox selector
        // take the menu text colour and darker areas stay darker.
        PorterDuff.Mode filterMode = PorterDuff.Mode.MULTIPLY;
        int color = getContext().getResources().getColor(R.color.menu_text_color);
        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        drawable.setColorFilter(color, filterMode);
        mCheckBox.setButtonDrawable(drawable);
    }
    
	public CheckBox getCheckBox() {
		return mCheckBox;
	}

	public TextView getTextName() {
		return mTextName;
	}
}
