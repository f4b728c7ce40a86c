/*
 * Drag popup panel for subtitle settings that turns widget input into calls on a media player
 * control and a video view control. The constructors store those collaborators and the subtitle
 * file list, then init() inflates the layout, tints and binds every widget, loads the current
 * values and registers for "onSubtitleFileDownloadComplete" notifications. close() removes that
 * registration. The track rows are rebuilt from the player's subtitle tracks, and the file rows
 * from the stored file list. Track checkbox clicks and TTS changes are also posted through
 * NotificationCenter. The subtitle delay is changed by the plus and minus buttons, by tapping or
 * holding them, or typed into a dialog.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.utils.LocaleHelper;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class SubtitleSettingView extends DragPopupView implements Observer {
    /**
     * Called with the URL of a subtitle file after its delete button has removed it from the
     * player and from the file list.
     */
    public interface OnRemoveSubtitleListerner {
        void onRemoveSubtitle(String url);
    }

    /**
     * Posted with the zero-based track position and the checkbox's new checked state after a track
     * checkbox is clicked.
     */
    public static final String ON_SUBTITLE_TRACK_CHANGED_NOTIFICATION = "onSubtitleTrackChanged";
    /**
     * Posted with the new boolean only when the TTS switch changes the player's TTS setting.
     */
    public static final String ON_SUBTITLE_TTS_ENABLE_CHANGED_NOTIFICATION = "onSubtitleTTSEnableChanged";

    public final String TAG = "SubtitleSettingView";
    private View mParent;
    private TextView mTextDelay;
    private TextView mTextScale;
    private ImageButton mBtnMinus;
    private ImageButton mBtnPlus;
    private ViewGroup mSubtitleScaleLayout;
    private SeekBar mSeekBarkScale;
    IMediaController.MediaPlayerControl mMediaPlayerControl;
    private IVideoViewControl mVideoViewControl;
    private ViewGroup mSubtitleDelayLayout;
    private ViewGroup mSubtitleLayout;
    private ViewGroup mSubtitleTrackInfoLayout;
    private ViewGroup mSubtitleURLLayout;
    /**
     * Files listed in the file section. It is never null after construction. A list passed in is
     * kept by reference, so the deletes and additions made here also change the caller's list.
     */
    private ArrayList<SubtitleInfo> mSubtitleInfos;
    private View mBtnAddSubtitle;
    private String mAddSubtitleOpenPath;
    private SeekBar mSeekBarBottomMargin;
    private TextView mTextBottomMargin;
    private ViewGroup mSubtitleBottomMarginLayout;
    private OnRemoveSubtitleListerner mOnRemoveSubtitleListerner;
    private ViewGroup mSubtitleTTSLayout;

    /**
     * Shared by every track checkbox. The checked state after the click decides whether the track
     * is selected or deselected. updateTrackInfo() then rereads the player's tracks so that all
     * rows match.
     */
    private View.OnClickListener mSubtitleCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the zero-based position that refreshTrack() gave this row.
            Integer index = (Integer)v.getTag();
            String tag = String.valueOf(index);
            CheckBox cb = (CheckBox)v;
            Log.i(TAG, "subtitleCheckClick : " + tag+ " " + cb.isChecked());

            if(cb.isChecked() == false) {
                mMediaPlayerControl.selectSubtitleTrack(index, false);

                NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_TRACK_CHANGED_NOTIFICATION, index, false);
            }else{
                mMediaPlayerControl.selectSubtitleTrack(index, true);

                NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_TRACK_CHANGED_NOTIFICATION, index, true);
            }
            updateTrackInfo();
        }
    };

    private final int MAX_DELAY = 600;
    /**
     * Kept so that close() can dismiss the delay dialog if it is still showing.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * Tint for the delay text and buttons, the seek bars, the switches and each track checkbox.
     */
    private int mThemeColor;

    /**
     * Takes the theme color from the video_setting_title_color resource. A null file list becomes
     * an empty one.
     */
    public SubtitleSettingView(Context context,
                               View parent,
                               IMediaController.MediaPlayerControl mediaPlayerControl,
                               IVideoViewControl videoViewControl,
                               ArrayList<SubtitleInfo> subtitleInfos, OnRemoveSubtitleListerner onRemoveSubtitle) {
        super(context);
        this.mParent = parent;
        this.mMediaPlayerControl = mediaPlayerControl;
        this.mVideoViewControl = videoViewControl;
        this.mSubtitleInfos = subtitleInfos;
        if(mSubtitleInfos == null)
            mSubtitleInfos = new ArrayList<>();
        this.mOnRemoveSubtitleListerner = onRemoveSubtitle;
        // Read before init(), because init() applies the color to the widgets.
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);

        init();
    }

    /**
     * Same as the other constructor, but with an explicit theme color in place of the resource
     * color.
     */
    public SubtitleSettingView(Context context,
                               View parent,
                               IMediaController.MediaPlayerControl mediaPlayerControl,
                               IVideoViewControl videoViewControl,
                               ArrayList<SubtitleInfo> subtitleInfos, OnRemoveSubtitleListerner onRemoveSubtitle,
                               int themeColor) {
        super(context);
        this.mParent = parent;
        this.mMediaPlayerControl = mediaPlayerControl;
        this.mVideoViewControl = videoViewControl;
        this.mSubtitleInfos = subtitleInfos;
        if(mSubtitleInfos == null)
            mSubtitleInfos = new ArrayList<>();
        this.mOnRemoveSubtitleListerner = onRemoveSubtitle;
        this.mThemeColor = themeColor;

        init();
    }


    /**
     * Both button getters are compared by identity in the delay listeners to tell minus from plus.
     */
    final  View getBtnMinus() {
        return mBtnMinus;
    }
    private View getBtnPlus() {
        return mBtnPlus;
    }

    /**
     * Rebuilds one row per stored file. Each delete button carries its SubtitleInfo as its tag, so
     * the click handler removes exactly that source. With an empty list no rows are added, but the
     * add button is still shown.
     */
    private void refreshSubtitleFileList() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSubtitleURLLayout.removeAllViews();

        if(mSubtitleInfos != null && mSubtitleInfos.size() > 0) {

            for(SubtitleInfo subtitleInfo : mSubtitleInfos) {
                final View itemView = inflater.inflate(R.layout.subtitle_file_item_view, null);

                TextView text = (TextView) itemView.findViewById(R.id.subtitle_file_name);
                View btnDelete = itemView.findViewById(R.id.btn_delete);

                text.setText(subtitleInfo.getName());
                btnDelete.setTag(subtitleInfo);

                // The order matters: the source is removed from the player first, so
                // refreshTrack() rebuilds from the track list without it, and only then is the
                // listener told.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubtitleInfo subtitleInfo = (SubtitleInfo)v.getTag();

                        mMediaPlayerControl.removeTimedTextSource(subtitleInfo.getUrl());
                        mSubtitleURLLayout.removeView(itemView);
                        mSubtitleInfos.remove(subtitleInfo);
                        refreshTrack();

                        if(mOnRemoveSubtitleListerner != null)
                            mOnRemoveSubtitleListerner.onRemoveSubtitle(subtitleInfo.getUrl());
                    }
                });

                mSubtitleURLLayout.addView(itemView);
            }


        }

        mBtnAddSubtitle.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the track rows from the player's track list, keeping only subtitle-type entries.
     * For example, two subtitle tracks give rows "#1" and "#2" whose checkbox tags are 0 and 1.
     */
    private void refreshTrack() {

        ArrayList<TrackInfo> tracks = mMediaPlayerControl.getSubtitleTrackInfos();

        mBtnAddSubtitle.setVisibility(View.VISIBLE);

        mSubtitleTrackInfoLayout.removeAllViews();

        if(tracks != null) {
            int i = 1;
            for (TrackInfo iter : tracks) {
                if (iter.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    // Only the part before the first hyphen of the language is converted and
                    // turned into a Locale for the display name.
                    String languageCode = LocaleHelper.isoBCodeToTCode(iter.getLanguage().split("-")[0]);
                    // Each subtitle track needs a non-null name, language and dataType value,
                    // because each one is dereferenced here.
                    String trackInfoString = String.format("%s / %s / %s",
                            iter.getName().toUpperCase(), iter.getMediaFormat().get("dataType").toUpperCase(), new Locale(languageCode).getDisplayLanguage());

                    boolean isEnabled = iter.isEnabled();
                    Log.i(TAG, trackInfoString + " " + languageCode);

                    TrackInfoItemView trackInfoItemView = new TrackInfoItemView(getContext());
                    trackInfoItemView.setTrackInfo(String.format("%s #%d", getContext().getString(R.string.track), i), trackInfoString, isEnabled);
                    trackInfoItemView.setTag(iter);

                    // Zero-based position among the subtitle rows. Both the checkbox listener and
                    // updateTrackInfo() read it back.
                    trackInfoItemView.getCheckBox().setTag(i - 1);
                    PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;

                    Drawable checkboxButtonDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                    // The checkbox drawable is multiplied by the theme color before it is set as
                    // the button.
                    checkboxButtonDrawable.setColorFilter(mThemeColor, mode);
                    trackInfoItemView.getCheckBox().setButtonDrawable(checkboxButtonDrawable);
                    mSubtitleTrackInfoLayout.addView(trackInfoItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    i++;

                    trackInfoItemView.getCheckBox().setOnClickListener(mSubtitleCheckClickListener);
                }
            }
        }

        // The delay controls are shown only when at least one subtitle track row exists.
        if(mSubtitleTrackInfoLayout.getChildCount() > 0) {
            mSubtitleDelayLayout.setVisibility(View.VISIBLE);
        }else{
            mSubtitleDelayLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the delay in seconds with two decimals, using the default locale, so 0.05 shows as
     * "0.05 s". The player is set only when its value differs, so repeating the current value does
     * not reach it.
     */
    final void setDelay(double delay) {
        mTextDelay.setText(String.format("%.2f s", delay));

        if(mMediaPlayerControl.getSubtitleDelay() != delay)
            mMediaPlayerControl.setSubtitleDelay(delay);
    }

    /**
     * The rate is a fraction of the screen position. For example, 0.1 becomes progress 10 and the
     * text "10%". The seek bar's maximum of 50 caps the range at 0.50.
     */
    private void setSubtitlePosition(float rate) {
        setSubtitlePositionText(rate);
        mSeekBarBottomMargin.setProgress((int)(rate * 100));
    }

    private void setSubtitlePositionText(float rate) {
        mTextBottomMargin.setText(String.format("%d%%", (int)(rate * 100)));
    }

    /**
     * Layout type 0 uses the font size as the progress directly. Other types store hundredths, so
     * 0.05 shows as text 5 and progress 4, matching the listener's progress + 1 mapping.
     */
    private void setSubtitleScale(double scale) {
        if(mVideoViewControl.getSubtitleLayoutType() == 0) {
            setSubtitleScaleText((int)scale);
            mSeekBarkScale.setProgress((int)scale);
        }else{
            setSubtitleScaleText((int)(scale / .01f));
            mSeekBarkScale.setProgress((int)(scale / .01f) - 1);
        }
    }

    private void setSubtitleScaleText(int scale) {
        mTextScale.setText(String.format("%d", scale));
    }

    /**
     * Shows or hides every section together. When shown, the delay section still depends on there
     * being track rows.
     */
    private void showSubtitleUI(boolean isShow) {
        if(isShow) {
            mSubtitleLayout.setVisibility(View.VISIBLE);
            mSubtitleTrackInfoLayout.setVisibility(View.VISIBLE);
            mSubtitleURLLayout.setVisibility(View.VISIBLE);
            mSubtitleBottomMarginLayout.setVisibility(View.VISIBLE);
            mSubtitleScaleLayout.setVisibility(View.VISIBLE);
            mSubtitleTTSLayout.setVisibility(View.VISIBLE);

            if(mSubtitleTrackInfoLayout.getChildCount() > 0) {
                mSubtitleDelayLayout.setVisibility(View.VISIBLE);
            }else{
                mSubtitleDelayLayout.setVisibility(View.GONE);
            }
        }else{
            mSubtitleBottomMarginLayout.setVisibility(View.GONE);
            mSubtitleScaleLayout.setVisibility(View.GONE);
            mSubtitleDelayLayout.setVisibility(View.GONE);
            mSubtitleLayout.setVisibility(View.GONE);
            mSubtitleTrackInfoLayout.setVisibility(View.GONE);
            mSubtitleURLLayout.setVisibility(View.GONE);
            mSubtitleTTSLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs each enabled subtitle track, then relabels every row from a fresh track list so that
     * the checkbox states follow the player's selection. It relies on rows built by
     * refreshTrack(), whose checkbox tags it uses as indexes.
     */
    private void updateTrackInfo() {
        ArrayList<TrackInfo> tracks = mMediaPlayerControl.getSubtitleTrackInfos();
        final int count = tracks.size();

        for(int index = 0; index < count; index++) {
            TrackInfo iter = tracks.get(index);

            boolean isEnabled = iter.isEnabled();

            if(iter.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE && isEnabled) {
                Log.i(TAG, "selectTrackIndex : " + iter.getName() + " " + index);
            }
        }

        int childCount = mSubtitleTrackInfoLayout.getChildCount();
        for(int i = 0; i < childCount; ++i) {
            TrackInfoItemView trackInfoItemView = (TrackInfoItemView) mSubtitleTrackInfoLayout.getChildAt(i);
            // The checkbox tag indexes the freshly fetched list. The row's tag is replaced so that
            // later reads see the current TrackInfo.
            trackInfoItemView.setTag(tracks.get((int)trackInfoItemView.getCheckBox().getTag()));

            TrackInfo trackInfo = (TrackInfo)trackInfoItemView.getTag();

            String trackInfoString = String.format("%s / %s / %s",
                    trackInfo.getName().toUpperCase(), trackInfo.getMediaFormat().get("dataType").toUpperCase(), new Locale(trackInfo.getLanguage().split("-")[0]).getDisplayLanguage());
            trackInfoItemView.setTrackInfo(String.format("%s #%d", getContext().getString(R.string.track), i+1), trackInfoString, trackInfo.isEnabled());
        }
    }

    /**
     * Undoes the registration made at the end of init() and closes any open delay dialog before
     * the base close runs.
     */
    @Override
    public void close() {
        NotificationCenter.defaultCenter().removeObserver("onSubtitleFileDownloadComplete", this);

        if(mAlertDialog != null) {
            if(mAlertDialog.isShowing())
                mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        super.close();
    }

    /**
     * Set by the hold timer and cleared on each ACTION_DOWN. The click listener checks it so that
     * releasing after a hold does not add one more step.
     */
    boolean mIsLongPress = false;

    @Override
    protected void init() {
        super.init();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.subtitle_setting_view, this);

        mTextDelay = (TextView) findViewById(R.id.text_subtitle_delay);
        mBtnPlus = (ImageButton) findViewById(R.id.btn_subtitle_sync_plus);
        mBtnMinus = (ImageButton) findViewById(R.id.btn_subtitle_sync_minus);
        mBtnAddSubtitle = findViewById(R.id.btn_add_subtitle);

        mSubtitleDelayLayout = (ViewGroup) findViewById(R.id.subtitle_delay_layout);
        mSubtitleLayout = (ViewGroup) findViewById(R.id.subtitle_layout);
        mSubtitleTrackInfoLayout = (ViewGroup) findViewById(R.id.subtitle_track_info_layout);
        mSubtitleURLLayout = (ViewGroup) findViewById(R.id.subtitle_url_layout);

        mSubtitleScaleLayout = (ViewGroup) findViewById(R.id.subtitle_scale_layout);
        mSeekBarkScale = (SeekBar) findViewById(R.id.seekbar_subtitle_scale);
        mTextScale = (TextView) findViewById(R.id.text_subtitle_scale);

        mSubtitleBottomMarginLayout = (ViewGroup) findViewById(R.id.subtitle_bottom_margin_layout);
        mSeekBarBottomMargin = (SeekBar) findViewById(R.id.seekbar_bottom_margin);
        mTextBottomMargin = (TextView) findViewById(R.id.text_bottom_margin);

        mTextDelay.setTextColor(mThemeColor);
        mBtnMinus.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        mBtnPlus.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);

        // With a maximum of 50, each step of 1 is 0.01 of position, which gives a range of 0.00 to
        // 0.50.
        mSeekBarBottomMargin.setMax(50);
        mSeekBarBottomMargin.setKeyProgressIncrement(1);
        mSeekBarBottomMargin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls come through with fromUser false, so loading the
                // initial value does not write it back.
                if(fromUser) {
                    // For example, progress 25 gives rate 0.25 and the text "25%".
                    float rate = (float)progress / 100.0f;
                    mVideoViewControl.setSubtitleFontPosition(rate);
                    setSubtitlePositionText(rate);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Both branches set the same values: a maximum of 29 for layout type 0, giving progress 0
        // to 29, and 19 otherwise, giving font sizes 0.01 to 0.20.
        if(Util.is_gtv_device_type_tv(getContext())) {
            if (mVideoViewControl.getSubtitleLayoutType() == 0)
                mSeekBarkScale.setMax(29);
            else
                mSeekBarkScale.setMax(19);
        }else{
            if(mVideoViewControl.getSubtitleLayoutType() == 0)
                mSeekBarkScale.setMax(29);
            else
                mSeekBarkScale.setMax(19);
        }
        mSeekBarkScale.setKeyProgressIncrement(1);
        mSeekBarkScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    // For type 0 the font size is the progress itself, 0 to 29. Otherwise it is
                    // (progress + 1) / 100, so 0.01 to 0.20, while the text shows progress + 1.
                    if(mVideoViewControl.getSubtitleLayoutType() == 0) {
                        mVideoViewControl.setSubtitleFontSize(progress);
                        setSubtitleScaleText(progress + 1);
                    }else{
                        mVideoViewControl.setSubtitleFontSize((progress + 1) / 100.0f);
                        setSubtitleScaleText((progress + 1));
                        NLog.i("SubtitleSettingView", "setSubtitleFontSize " + progress + " " + ((progress + 1) / 100.0f));
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBarBottomMargin.getProgressDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        mSeekBarBottomMargin.getThumb().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);

        mSeekBarkScale.getProgressDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        mSeekBarkScale.getThumb().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);

        // Initial values come from the video view control.
        setSubtitlePosition(mVideoViewControl.getSubtitleFontPosition());
        setSubtitleScale(mVideoViewControl.getSubtitleFontSize());

        // Opens a dialog to type an exact delay in seconds.
        mTextDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mParent.getContext());

                builder.setTitle(getContext().getString(R.string.subtitle_rate_setting));
                builder.setCancelable(true);

                final EditText input = new EditText(mParent.getContext());
                // Signed decimal number input
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // Formatted with Locale.US so the decimal separator is a dot, which Float.valueOf
                // can parse back.
                input.setText(String.format(Locale.US, "%.2f", mMediaPlayerControl.getSubtitleDelay()));
                input.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(!hasFocus) {
                            Util.hideKeyboard(getContext(), view);
                            Log.i(TAG, "onFocusChane hideKeyboard");
                        }
                    }
                });
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                builder.setView(input);
                builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input resets the delay to 0. Text that does not parse is logged
                        // and leaves the delay unchanged. For example, "-1.5" sets -1.5 s.
                        String value = input.getText().toString();
                        try {
                            if(value.length() > 0)
                                setDelay(Float.valueOf(value));
                            else
                                setDelay(0);
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "invalid delay input : " + value);
                        }
                    }
                });
                builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // Stored in the field so that close() can dismiss the dialog.
                mAlertDialog = builder.create();
                mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Hides the keyboard on every dismiss path, whether OK, Cancel or a back
                        // press.
                        Util.hideKeyboard(getContext(), input);
                        Log.i(TAG, "onDismisshideKeyboard");
                    }
                });
                mAlertDialog.show();
            }
        });

        final Switch switchShowSubtitle = (Switch)findViewById(R.id.switch_show_subtitle);

        switchShowSubtitle.getThumbDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        switchShowSubtitle.getTrackDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);

        switchShowSubtitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The video view control is called only on a real change. The sections below
                // follow the switch either way.
                if(mVideoViewControl.isShowSubtitle() != isChecked)
                    mVideoViewControl.setShowSubtitle(isChecked, true);

                showSubtitleUI(isChecked);
            }
        });

        mSubtitleTTSLayout = (ViewGroup)findViewById(R.id.tts_layout);

        Switch switchUseTTS = (Switch)findViewById(R.id.switch_use_tts);
        switchUseTTS.getThumbDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        switchUseTTS.getTrackDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        switchUseTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Skipped when there is no player control or the value is already set, so
                // initializing the switch posts nothing.
                if(mMediaPlayerControl != null && mMediaPlayerControl.getTTSEnabled() != b) {
                    mMediaPlayerControl.setTTSEnabled(b);

                    NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_TTS_ENABLE_CHANGED_NOTIFICATION, b);
                }
            }
        });

        // Must run before showSubtitleUI() below, because that method reads the track row count to
        // decide whether the delay section is visible.
        refreshTrack();


        // Keeps stepping the delay while a sync button is held down
        View.OnTouchListener onTouchListener = new OnTouchListener() {
            private Timer mTimer;
            Handler mHandler = new Handler();
            double mDelay;

            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    mIsLongPress = false;

                    if(mTimer != null) {
                        mTimer.purge();
                        mTimer.cancel();
                        mTimer = null;
                    }

                    // Steps build on this snapshot rather than on the player's value, so each tick
                    // adds to the previous one.
                    mDelay = mMediaPlayerControl.getSubtitleDelay();

                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIsLongPress = true;

                                    if(view == getBtnMinus()) {
                                        mDelay -= 0.05f;
                                        setDelay(mDelay);
                                    }else{
                                        mDelay += 0.05f;
                                        setDelay(mDelay);
                                    }
                                }
                            });
                        }
                    }, 500, 200);

                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(mTimer != null) {
                        mTimer.purge();
                        mTimer.cancel();
                        mTimer = null;
                    }

                    // After a short tap the snapshot is unchanged, so setDelay() does not touch
                    // the player and the click listener makes the single step.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setDelay(mDelay);
                        }
                    });

                }

                return false;
            }
        };

        // A tap makes one step of 0.05 s from the player's current delay. It is skipped when the
        // press turned into a hold.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mIsLongPress) return;

                double delay = 0;

                delay = mMediaPlayerControl.getSubtitleDelay();

                if(view == getBtnMinus()) {
                    delay -= 0.05f;
                }else {
                    delay += 0.05f;
                }

                setDelay(delay);
            }
        };

        getBtnPlus().setOnClickListener(onClickListener);
        getBtnPlus().setOnTouchListener(onTouchListener);
        getBtnMinus().setOnClickListener(onClickListener);
        getBtnMinus().setOnTouchListener(onTouchListener);

        // Brings the widgets in line with the current player and view state once every listener is
        // in place.
        setDelay(mMediaPlayerControl.getSubtitleDelay());
        switchShowSubtitle.setChecked(mVideoViewControl.isShowSubtitle());
        // Called directly because setChecked() does not notify the listener when the switch
        // already has that state.
        showSubtitleUI(mVideoViewControl.isShowSubtitle());
        // The TTS listener's equality guard keeps this from setting the player again or posting a
        // notification.
        switchUseTTS.setChecked(mMediaPlayerControl.getTTSEnabled());
        refreshSubtitleFileList();

        // Registered last, so a notification cannot arrive before the layout is ready. close()
        // removes it.
        NotificationCenter.defaultCenter().addObserver("onSubtitleFileDownloadComplete", this);
    }

    /**
     * Expects a HashMap with "notificationName" and "userInfo" keys. When a subtitle download
     * completes, the track rows are rebuilt. The file is then added to the list unless the current
     * playlist item already has a subtitle with the same URL, in which case the method returns
     * early without adding it.
     */
    @Override
    public void update(Observable o, Object arg) {
        HashMap<String, Object> map = (HashMap<String, Object>)arg;
        String notificationName = (String)map.get("notificationName");

        if(notificationName.equalsIgnoreCase("onSubtitleFileDownloadComplete")) {
            SubtitleInfo subtitleInfo = (SubtitleInfo)map.get("userInfo");

            refreshTrack();

            if(mMediaPlayerControl.getMediaPlayerPlayList() != null) {
                MediaPlayerItem playerItem = mMediaPlayerControl.getMediaPlayerPlayList().getCurrentItem();

                if(playerItem != null) {
                    ArrayList<SubtitleInfo> subtitleInfos = playerItem.getSubtitles();

                    if(subtitleInfos != null) {
                        for(SubtitleInfo item : subtitleInfos) {
                            if(item.getUrl().equals(subtitleInfo.getUrl()))
                                return;
                        }
                    }
                }
            }

            mSubtitleInfos.add(subtitleInfo);
            refreshSubtitleFileList();
        }
    }
}
