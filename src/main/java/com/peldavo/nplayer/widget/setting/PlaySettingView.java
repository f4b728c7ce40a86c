/*
 * Builds a draggable popup with play-mode toggles for whole-list repeat, shuffle and A-B repeat,
 * each shown as a checkbox inside a clickable row. init() inflates and tints the views, attaches
 * the row click handlers, then sets each checkbox from the current player state. Each handler
 * treats its checkbox as the current value, writes the opposite value to the playlist or the A-B
 * repeat control, and flips the checkbox to match. When there is no playlist, the shuffle and
 * list-repeat rows are hidden.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.MediaPlayer;

public class PlaySettingView extends DragPopupView{
    /**
     * Supplies the playlist. getMediaPlayerPlayList() may return null, which init() checks before
     * reading playlist state.
     */
    private IMediaController.MediaPlayerControl mMediaPlayerControl;
    /**
     * Dereferenced without a guard in init() and in the A-B handler, so it must be non-null.
     */
    private IMediaController.ABRepeatControl    mAbRepeatControl;

    private CheckBox                        mCheckRepeat;
    private CheckBox                        mCheckAllRepeat;
    private CheckBox                        mCheckShuffle;
    private CheckBox                        mCheckABRepeat;

    private int                             mThemeColor;

    public PlaySettingView(Context context, IMediaController.MediaPlayerControl mediaPlayerControl, IMediaController.ABRepeatControl abRepeatControl) {
        super(context);
        mMediaPlayerControl = mediaPlayerControl;
        mAbRepeatControl = abRepeatControl;

        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);

        init();
    }

    public PlaySettingView(Context context, IMediaController.MediaPlayerControl mediaPlayerControl, IMediaController.ABRepeatControl abRepeatControl, int themeColor) {
        super(context);
        mMediaPlayerControl = mediaPlayerControl;
        mAbRepeatControl = abRepeatControl;

        mThemeColor = themeColor;

        init();
    }

    @Override
    protected void init() {
        super.init();

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.play_setting_view, this);

        TextView titleTextView = (TextView)findViewById(R.id.text_title);
        titleTextView.setTextColor(mThemeColor);

        mCheckRepeat = (CheckBox)findViewById(R.id.check_repeat);
        mCheckAllRepeat = (CheckBox)findViewById(R.id.check_all_repeat);
        mCheckShuffle = (CheckBox)findViewById(R.id.check_shuffle);
        mCheckABRepeat = (CheckBox)findViewById(R.id.check_ab_repeat);
        // Tints the A-B checkbox background with the theme color through SRC_IN, keeping the
        // background's alpha.
        mCheckABRepeat.getBackground().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);

        findViewById(R.id.btn_repeat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckRepeat.isChecked();
            }
        });

        findViewById(R.id.btn_all_repeat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox holds the last known state. For example, when it is checked, the
                // click turns list repeat off and unchecks it, so the control and the checkbox
                // stay equal.
                if(mCheckAllRepeat.isChecked()) {
                    mMediaPlayerControl.getMediaPlayerPlayList().setMediaListRepeat(false);
                    mCheckAllRepeat.setChecked(false);
                } else {
                    mMediaPlayerControl.getMediaPlayerPlayList().setMediaListRepeat(true);
                    mCheckAllRepeat.setChecked(true);
                }
            }
        });

        findViewById(R.id.btn_shuffle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCheckShuffle.isChecked()) {
                    // On each toggle, the current item is passed along with the new flag, read
                    // from the same playlist just before the call.
                    mMediaPlayerControl.getMediaPlayerPlayList().setShuffle(false, mMediaPlayerControl.getMediaPlayerPlayList().getCurrentItem());
                    mCheckShuffle.setChecked(false);
                } else {
                    mMediaPlayerControl.getMediaPlayerPlayList().setShuffle(true, mMediaPlayerControl.getMediaPlayerPlayList().getCurrentItem());
                    mCheckShuffle.setChecked(true);
                }
            }
        });

        findViewById(R.id.btn_ab_repeat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCheckABRepeat.isChecked()) {
                    // The MediaPlayer constants REPEAT_MODE_CLOSE and REPEAT_MODE_OPEN are chosen
                    // by the checkbox state, following the same toggle pattern as the other rows.
                    mAbRepeatControl.setABRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                    mCheckABRepeat.setChecked(false);
                } else {
                    mAbRepeatControl.setABRepeatMode(MediaPlayer.REPEAT_MODE_OPEN);
                    mCheckABRepeat.setChecked(true);
                }
            }
        });

        // Initial checkbox states are set after the handlers are attached. The rows react only to
        // clicks, so setChecked here changes nothing in the player.
        if(mMediaPlayerControl.getMediaPlayerPlayList() != null) {
            mCheckShuffle.setChecked(mMediaPlayerControl.getMediaPlayerPlayList().isShuffle());
            mCheckAllRepeat.setChecked(mMediaPlayerControl.getMediaPlayerPlayList().isMediaListRepeat());
        } else {
            // GONE rows take no space and receive no clicks, so the handlers above, which
            // dereference the playlist without a null check, are not reached when it is null.
            findViewById(R.id.btn_shuffle).setVisibility(GONE);
            findViewById(R.id.btn_all_repeat).setVisibility(GONE);
        }

        mCheckABRepeat.setChecked(mAbRepeatControl.isABRepeatMode());
    }
}
