/*
 * A LinearLayout that inflates a layout holding start and end buttons and an add button, then
 * hides the add button. It tints the selected-state image of the start and end backgrounds with a
 * theme color, which comes from the caller or from a color resource. That color must be stored
 * before init runs. The getters hand the three buttons to the caller.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;

import java.lang.reflect.Method;

public class RepeatBtnLayout extends LinearLayout {
    private int mThemeColor;
    private Button mBtnStart;
    private Button mBtnEnd;
    private ImageButton mBtnAdd;

    public RepeatBtnLayout(Context context, int themeColor) {
        super(context);
        mThemeColor = themeColor;
        init();
    }

    public RepeatBtnLayout(Context context) {
        super(context);
        // Without an explicit color, the menu text color resource is read from this view's own
        // resources.
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.menu_text_color, null);
        init();
    }

    /**
     * Both constructors assign mThemeColor before calling this, because the tint step reads it.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.repeat_btn_layout, this);
        mBtnStart = (Button)findViewById(R.id.btn_ab_repeat_start);
        mBtnEnd = (Button)findViewById(R.id.btn_ab_repeat_end);
        mBtnAdd = (ImageButton)findViewById(R.id.btn_add_repeat);
        // The add button starts hidden; a caller can reveal it through getBtnAdd.
        mBtnAdd.setVisibility(View.GONE);

        setThemeColor(mBtnStart, mThemeColor);
        setThemeColor(mBtnEnd, mThemeColor);
    }

    private void setThemeColor(Button button, int color) {
        // This cast sits outside the try, so each button background must be a StateListDrawable or
        // construction throws. Only the reflective lookup and the tint are guarded.
        StateListDrawable background = (StateListDrawable)button.getBackground();
        try {
            // StateListDrawable's per-state lookup methods are hidden, so they are reached by reflection
            int[] states = new int[] {android.R.attr.state_selected};
            Method getStateDrawableIndex = StateListDrawable.class.
                    getMethod("getStateDrawableIndex", new Class[] {int[].class});
            Method getStateDrawable = StateListDrawable.class.
                    getMethod("getStateDrawable", new Class[] {int.class});
            int index = (int)getStateDrawableIndex.invoke(background, states);
            Drawable drawable = (Drawable)getStateDrawable.invoke(background, index);
            // SRC_IN keeps the drawable's alpha shape but replaces its colors with the theme
            // color. Only the image for the selected state changes, and any exception in the
            // lookup leaves the background as it was inflated.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {

        }
    }

    public ImageButton getBtnAdd() {
        return mBtnAdd;
    }

    public Button getBtnEnd() {
        return mBtnEnd;
    }

    public Button getBtnStart() {
        return mBtnStart;
    }
}
