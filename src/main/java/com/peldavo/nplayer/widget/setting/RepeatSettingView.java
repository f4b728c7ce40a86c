/*
 * A draggable popup that lets the user choose one of three repeat modes for the player's playlist.
 * Each constructor stores the media control and a theme color before calling init(), which reads
 * both. init() inflates the layout, tints the three checkboxes and wires three buttons. Each
 * button writes its mode to the playlist, checks only its own box and closes the popup after a
 * short delay. Finally, init() checks the box that matches the playlist's current mode.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.widget.IMediaController;

public class RepeatSettingView extends DragPopupView
{
    private CheckBox mCheckOffRepeat, mCheckAllRepeat, mCheckOneRepeat;
    private IMediaController.MediaPlayerControl mMediaPlayerControl;
    private Handler mHandler;
    private int mThemeColor;

    /**
     * The fields must be assigned before init() runs, because init() dereferences
     * mMediaPlayerControl and tints with mThemeColor.
     */
    public RepeatSettingView(Context context, IMediaController.MediaPlayerControl mediaPlayerControl)
    {
        super(context);
        mMediaPlayerControl = mediaPlayerControl;
        // Without an explicit color, the tint comes from the video setting title color resource.
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);
        init();
    }

    public RepeatSettingView(Context context, IMediaController.MediaPlayerControl mediaPlayerControl, int themeColor) {
        super(context);
        this.mMediaPlayerControl = mediaPlayerControl;
        this.mThemeColor = themeColor;
        init();
    }

    @Override
    protected void init() {
        super.init();

        // The no-argument Handler binds to the Looper of the thread running init(), so the delayed
        // close() calls run on that thread.
        mHandler = new Handler();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.repeat_setting_view, this);

        ((TextView) findViewById(R.id.text_title)).setTextColor(mThemeColor);
        mCheckOffRepeat = (CheckBox) findViewById(R.id.check_off_repeat);
        mCheckAllRepeat = (CheckBox) findViewById(R.id.check_all_repeat);
        mCheckOneRepeat = (CheckBox) findViewById(R.id.check_one_repeat);
        Drawable offDrawable, allDrawable, oneDrawable;
        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        // Each checkbox gets the drawable from its own getDrawable call, so the three boxes are
        // tinted independently rather than through one shared object.
        offDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        // MULTIPLY scales each pixel by the theme color. White areas take the theme color, and
        // transparent areas stay transparent.
        offDrawable.setColorFilter(mThemeColor, mode);
        allDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        allDrawable.setColorFilter(mThemeColor, mode);
        oneDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        oneDrawable.setColorFilter(mThemeColor, mode);
        mCheckOffRepeat.setButtonDrawable(offDrawable);
        mCheckAllRepeat.setButtonDrawable(allDrawable);
        mCheckOneRepeat.setButtonDrawable(oneDrawable);

        // The three boxes are not in a group, so each handler sets all three by hand to keep
        // exactly one checked.
        findViewById(R.id.btn_off_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mCheckOffRepeat.setChecked(true);
                mCheckAllRepeat.setChecked(false);
                mCheckOneRepeat.setChecked(false);
                mMediaPlayerControl.getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE);
                // The 300 ms delay keeps the new check mark visible before close(). Every tap
                // posts its own runnable, so two quick taps queue two close() calls.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        close();
                    }
                }, 300);
            }
        });
        findViewById(R.id.btn_all_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mCheckOffRepeat.setChecked(false);
                mCheckAllRepeat.setChecked(true);
                mCheckOneRepeat.setChecked(false);
                mMediaPlayerControl.getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        close();
                    }
                }, 300);
            }
        });
        findViewById(R.id.btn_one_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Here the mode is written before the boxes are updated, unlike the other two
                // handlers. Both steps run synchronously in the click, so the result is the same.
                mMediaPlayerControl.getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE);
                mCheckOffRepeat.setChecked(false);
                mCheckAllRepeat.setChecked(false);
                mCheckOneRepeat.setChecked(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        close();
                    }
                }, 300);
            }
        });

        // This syncs the checkboxes with the playlist's current mode when the popup is built. If
        // the mode matches none of the three values, no box is touched and the layout's defaults
        // remain.
        MediaPlayerPlayList.REPEAT_MODE repeatMode;
        repeatMode = mMediaPlayerControl.getMediaPlayerPlayList().getRepeatMode();
        if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE)
        {
            mCheckOffRepeat.setChecked(true);
            mCheckAllRepeat.setChecked(false);
            mCheckOneRepeat.setChecked(false);
        }
        else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL)
        {
            mCheckOffRepeat.setChecked(false);
            mCheckAllRepeat.setChecked(true);
            mCheckOneRepeat.setChecked(false);
        }
        else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE)
        {
            mCheckOffRepeat.setChecked(false);
            mCheckAllRepeat.setChecked(false);
            mCheckOneRepeat.setChecked(true);
        }
    }
}
