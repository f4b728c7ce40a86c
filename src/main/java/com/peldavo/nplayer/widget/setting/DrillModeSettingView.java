/*
 * Builds a draggable popup for drill mode: a switch turns it on or off, and while it is on, a
 * repeat-count row and a show-subtitle switch are visible. State lives in a MediaPlayerControl.
 * updateControllers() reads that state to set visibility and the repeat-count text, and, when not
 * called from a switch listener, the switch positions. init() inflates and tints the views, syncs
 * them once and only then attaches listeners, so that first sync fires no callback. Changes are
 * reported to an optional OnDrillModeChangedListener after the control has been updated.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.widget.IMediaController;

public class DrillModeSettingView extends DragPopupView {

    private View                    mBtnDrillModeRepeat;
    private TextView                mTextDrillModeRepeatCount;

    private View                    mShowSubtitleLayout;

    private Switch                  mSwitchDrillMode;
    private Switch                mSwitchShowSubtitle;

    private IMediaController.MediaPlayerControl mMediaPlayerControl;

    /**
     * Each callback fires after the matching UI action: the repeat count after a dialog pick, and
     * subtitle and enabled after their switches flip.
     */
    public interface OnDrillModeChangedListener {
        void onDrillModeRepeatCount(int count);
        void onDrillModeShowSubtitle(boolean showSubtitle);
        void onDrillModeEnabled(boolean enabled);
    }

    private OnDrillModeChangedListener mOnDrillModeChangedListener;
    private int                                 mThemeColor;

    /**
     * Holds the repeat-count dialog last returned by builder.show().
     */
    private AlertDialog                         mDialog;
    public DrillModeSettingView(Context context, IMediaController.MediaPlayerControl mediaPlayerControl, OnDrillModeChangedListener onDrillModeChangedListener) {
        super(context);
        mMediaPlayerControl = mediaPlayerControl;
        mOnDrillModeChangedListener = onDrillModeChangedListener;

        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);

        init();
    }

    public DrillModeSettingView(Context context, IMediaController.MediaPlayerControl mediaPlayerControl, OnDrillModeChangedListener onDrillModeChangedListener, int themeColor) {
        super(context);
        mMediaPlayerControl = mediaPlayerControl;
        mOnDrillModeChangedListener = onDrillModeChangedListener;

        mThemeColor = themeColor;

        init();
    }

    /**
     * Offers 21 choices, "1" to "20" at indexes 0 to 19 and "100" at index 20, and preselects the
     * one equal to current. For current 5 the loop sets selected to 4, and for current 100 it
     * becomes 20. For a value outside the list, such as 50, selected stays -1 and no item is
     * checked.
     */
    private void showSelectDrillModeRepeatCount(int current)
    {
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.checked_text_view);

        int selected = -1;
        for(int i = 0;i < 20; ++i) {
            arrayAdapter.add(String.valueOf(i+1));

            if(i+1 == current)
                selected = i;
        }


        arrayAdapter.add(String.valueOf(100));
        if(current == 100)
            selected = 20;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.drill_mode_repeat));

        builder.setSingleChoiceItems(arrayAdapter, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Parses the chosen label back to an int, so the value written to the control is
                // the number shown; index 20, for example, gives 100.
                int value = Integer.valueOf(arrayAdapter.getItem(which));
                mMediaPlayerControl.setMaxDrillCount(value);
                if(mOnDrillModeChangedListener != null)
                    mOnDrillModeChangedListener.onDrillModeRepeatCount(value);

                // Passing false re-syncs the view from the control, which refreshes the
                // repeat-count text. The isChecked guards keep this from firing the switch
                // listeners when their state already matches.
                updateControllers(false);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mDialog = builder.show();
    }

    // When called from a switch listener, the switch states are left as they are.
    private void updateControllers(boolean initiatedByUser) {
        // With drill mode off, the repeat row and the subtitle row turn INVISIBLE and keep their
        // layout space. The drill switch is unchecked only if it was checked, so no redundant
        // setChecked triggers onCheckedChanged.
        if(mMediaPlayerControl.isDrillMode()) {
            mBtnDrillModeRepeat.setVisibility(VISIBLE);
            mShowSubtitleLayout.setVisibility(VISIBLE);

            if(!initiatedByUser) {
                if(mSwitchDrillMode.isChecked() == false)
                    mSwitchDrillMode.setChecked(true);
            }

            // String concatenation turns the int count into text, so 3 becomes "3".
            mTextDrillModeRepeatCount.setText("" + mMediaPlayerControl.getMaxDrillCount());

            if(mMediaPlayerControl.isShowDrillModeSubtitle()) {
                if(!initiatedByUser) {
                    if (mSwitchShowSubtitle.isChecked() == false)
                        mSwitchShowSubtitle.setChecked(true);
                }
            } else {
                if(!initiatedByUser) {
                    if (mSwitchShowSubtitle.isChecked() == true)
                        mSwitchShowSubtitle.setChecked(false);
                }
            }
        } else {

            mBtnDrillModeRepeat.setVisibility(INVISIBLE);
            mShowSubtitleLayout.setVisibility(INVISIBLE);
            if(!initiatedByUser) {
                if(mSwitchDrillMode.isChecked() == true)
                    mSwitchDrillMode.setChecked(false);
            }
        }
    }

    @Override
    protected void init() {
        super.init();

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drill_mode_setting_view, this);

        TextView titleTextView = (TextView)findViewById(R.id.text_title);
        titleTextView.setTextColor(mThemeColor);

        mSwitchDrillMode = (Switch)findViewById(R.id.switch_drill_mode);
        mBtnDrillModeRepeat = findViewById(R.id.btn_drill_mode_repeat);
        mTextDrillModeRepeatCount = (TextView)findViewById(R.id.text_drill_mode_count);
        mShowSubtitleLayout = findViewById(R.id.show_subtitle_layout);
        mSwitchShowSubtitle = (Switch)findViewById(R.id.switch_show_subtitle);

        // SRC_IN replaces the thumb and track colors with the theme color while keeping each
        // drawable's alpha shape.
        mSwitchDrillMode.getThumbDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        mSwitchDrillMode.getTrackDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);

        mSwitchShowSubtitle.getThumbDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        mSwitchShowSubtitle.getTrackDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);


        // Runs before any listener is attached, so setChecked here only moves the switches to the
        // control's state without calling the control or the outer listener.
        updateControllers(false);

        mSwitchDrillMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The control is updated before updateControllers(true) so that the visibility
                // computed from isDrillMode() reflects the new switch position.
                mMediaPlayerControl.setDrillMode(isChecked);
                updateControllers(true);
                if(mOnDrillModeChangedListener != null)
                    mOnDrillModeChangedListener.onDrillModeEnabled(isChecked);
            }
        });

        mSwitchShowSubtitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener does not write to mMediaPlayerControl. The subtitle choice reaches
                // the player side only through onDrillModeShowSubtitle.
                updateControllers(true);
                if(mOnDrillModeChangedListener != null)
                    mOnDrillModeChangedListener.onDrillModeShowSubtitle(isChecked);
            }
        });

        mBtnDrillModeRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current count so the dialog can preselect it.
                showSelectDrillModeRepeatCount(mMediaPlayerControl.getMaxDrillCount());
            }
        });
    }
}
