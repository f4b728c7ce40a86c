/*
 * Implements the on-screen player controls. It inflates a layout, binds its buttons, seek bars and
 * side panels, and turns touches, clicks and the back key into calls on the media player control
 * held by the parent class. Player state comes back through onInfo, which resets, enables or
 * disables the controls and starts or stops a 100 ms timer that refreshes the seek bar, time
 * labels and play button on the view's Handler. Press-and-hold actions (seek, playback rate) run
 * on java.util.Timer threads and post each step to that Handler. A NotificationCenter observer
 * keeps the A-B repeat and rotation widgets in sync; init registers it and close unregisters it.
 */
package com.peldavo.nplayer.media.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.peldavo.nplayer.core.BuildConfig;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.net.GooglecastDevice;
import com.peldavo.nplayer.net.GooglecastManager;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.net.UPnPDevice;
import com.peldavo.nplayer.net.UPnPScanner;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotchHelper;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;
import com.peldavo.nplayer.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MediaControllerV2 extends IMediaController {
    public final String TAG = "MediaControllerV2";


    /**
     * Keeps mDeviceList in step with Cast discovery. Devices are appended as reported and removed
     * by matching getId(), and after each change the device button and list are re-measured or
     * hidden. The list only feeds the device panel while no UPnP control is set.
     */
    private GooglecastManager.OnCastManagerListener mOnCastScannerListener = new GooglecastManager.OnCastManagerListener() {
        @Override
        public void onAddDevice(GooglecastDevice casting) {
            mDeviceList.add(casting);
            updateUPnPButton();
        }

        @Override
        public void onRemoveDevice(GooglecastDevice casting) {
            int count = mDeviceList.size();
            for (int ii = 0; ii < count; ii++) {
                // Only the first entry with an equal id is removed. The break also stops the loop
                // from indexing up to the stale count after the removal has shrunk the list.
                if (mDeviceList.get(ii).getId().equals(casting.getId())) {
                    mDeviceList.remove(ii);
                    break;
                }
            }
            updateUPnPButton();
        }

        // Route changes and route selections are ignored here; only the device list is tracked.
        @Override
        public void onRouteChanged(GooglecastDevice casting) {

        }

        @Override
        public void onRouteSelected(GooglecastDevice casting) {

        }
    };

    /**
     * Same bookkeeping as the Cast listener above, for UPnP renderers. Both kinds share
     * mDeviceList as IDevice entries, so ids are compared across both kinds.
     */
    private UPnPScanner.OnUPnPScannerListener mOnUPnPScannerListener = new UPnPScanner.OnUPnPScannerListener() {

        @Override
        public void onAddDevice(UPnPDevice device) {
            // DMP 기기가 추가된 경우 호출 된다.
            NLog.i(TAG, "Added - " + device.getFriendlyName());
            NLog.i(TAG, "udn - " + device.getUdn() + " upc - " + device.getUpc());

            mDeviceList.add(device);
            updateUPnPButton();
        }

        @Override
        public void onRemoveDevice(UPnPDevice device) {
            // DMP 기기가 삭제된 경우 호출 된다.
            NLog.i(TAG, "Removed - " + device.getId() + " " + device.hashCode());

            int count = mDeviceList.size();
            for (int ii = 0; ii < count; ii++) {
                // As with Cast devices, only the first entry with the same id is removed, and the
                // break ends the loop before it can index past the shortened list.
                if (mDeviceList.get(ii).getId().equals(device.getId())) {
                    mDeviceList.remove(ii);
                    break;
                }
            }
            updateUPnPButton();
        }
    };
    private double mLastUpdatedPlayheadTime;


    /**
     * Devices reported by the two scanner listeners. The adapter and updateUPnPButton read it only
     * while getUPnPControl() returns null; otherwise the control's own device list is shown
     * instead.
     */
    private List<IDevice> mDeviceList = new ArrayList<IDevice>();

    private MCObserver mObserver;
    /**
     * Layout resource inflated into this view; the constructors assign it before init runs.
     */
    private int mLayoutId = -1;
    /**
     * Handler bound to the thread that constructs the view. Every Timer task in this class posts
     * its work here, so widget and player calls run on that thread rather than on the Timer's
     * background thread.
     */
    private Handler mTimerHandler = new Handler();
    protected View mBtnRotate;
    protected View mBtnScreenLock;
    protected View mBtnPrevFile;

    protected View mBtnBackward;
    protected View mBtnPlay;
    protected View mBtnForward;
    protected View mBtnNextFile;
    protected View mBtnChangeScaleMode;
    protected View mBtnSetting;
    protected View mBtnABRepeat;


    private TextView mTextCurTime;
    private TextView mTextTitle;
    private TextView mTextDuration;
    private TextView mTextMenuRepeat;


    private View mMenuLayout;
    private View mMenuUnderLayout;

    private Switch mSwitchLyrics;
    private CompoundButton mSwitchRandomPlay;
    private View mBtnMenuRandomPlay;

    private View mBtnClose;


    private TextView mTextDecoderTypeStatus;
    private TextView mTextDrillModeStatus;

    private View mBtnMenu;
    private View mBtnMenuLyricsLayout;
    private View mBtnMenuDecoderType;
    private View mBtnMenuRepeat;
    private View mBtnMenuPlayList;
    private View mBtnMenuBookmarkList;
    private View mBtnMenuDrillMode;
    private View mBtnMenuPopupPlay;

    private View mBtnUPnP;
    private ViewGroup mUPnPListLayout;
    private ListView mUPnPListView;


    private View mLockModeLayout;
    private View mUnlockModeLayout;

    private View mBtnUnlock;
    private SeekBar mLockModeSeekBar;
    private SeekBar mSeekBar;

    private View mBtnMenuClose;

    private View mBtnCloseLayout = null;
    private View mBtnMenuLayout = null;
    private View mLeftSettingLayout;
    private View mPlaybackRateLayout;


    /**
     * Non-null exactly while a press-and-hold seek is running. beginSeek checks it so a second
     * timer is never started, and endSeek resets it to null. mPlaybackRateTimer follows the same
     * rule for beginPlaybackRate and endPlaybackRate.
     */
    private Timer mSeekingTimer;
    private Timer mPlaybackRateTimer;
    /**
     * Periodic refresh timer owned by startTimer and stopTimer; it exists only while playback is
     * reported as playing.
     */
    private Timer mTimer;
    private TextView mTextPlaybackRate;
    private View mBtnPlaybackRateMinus;
    private View mBtnPlaybackRatePlus;
    /**
     * Whether playback was running when a seek bar preview began, so endPreview knows whether to
     * resume it.
     */
    private boolean mIsPlaying;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While set, setCurrentTime leaves
     * the bars and labels alone so timer updates do not fight the user's finger, and
     * isPossibleHideUI keeps the controls on screen.
     */
    private boolean mIsSeekBarTracking = false;
    private OnUPnPListener mOnUPnPListener;
    private int mThemeColor;
    /**
     * Last descendant that gained focus, recorded by the focus listener installed at the end of
     * init and given focus again by show().
     */
    private View mLastFocusChildView = null;

    /**
     * Adapter for the device list. Its row 0 is always the local device, so device rows are offset
     * by one from device indices.
     */
    private UPnPAdpater mAdapter; //UPnPAdpater is ArrayAdapter

    /**
     * Runs on mTimerHandler every 100 ms while the refresh timer is active. It first syncs the
     * play button and rate label, then moves the seek bars and time labels to the player's current
     * position.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            updateControlls();
            setCurrentTime(getMediaPlayerControl().getCurrentPosition());
        }
    };
    /**
     * Play list panel opened from the menu; the back key and hideChildeView close it before any
     * other panel.
     */
    private MediaPlayerListView mPlayListView;
    private ImageButton mBtnABRepeatAdd;
    private Button mBtnABRepeatStart;
    private Button mBtnABRepeatEnd;
    /**
     * Built once in init and attached to each new set of A-B buttons that showABRepeatUI creates,
     * because those buttons are replaced every time the repeat UI is shown.
     */
    private View.OnClickListener mOnABRepeatStartClickListener;
    private View.OnClickListener mOnABRepeatEndClickListener;
    private View.OnClickListener mOnABRepeatAddClickListener;
    /**
     * Container for the RepeatBtnLayout built by showABRepeatUI; hideABRepeatUI empties it and
     * hides it.
     */
    private LinearLayout mABRepeatBtnLayout;
    private View mBtnHeadphoneX;
    private View mImageDTS;

    
    /**
     * Inflates the given layout into this view before init runs. init dereferences many looked-up
     * views without null checks, for example the lock mode seek bar, the DTS views and most menu
     * items, so a replacement layout must provide those ids.
     */
    public MediaControllerV2(Context context, int btnSetLayout) {
        super(context);

        mLayoutId = btnSetLayout;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayoutId, this);

        init();
    }

    /**
     * Same as the other constructor, with media_controller_v2 as the layout.
     */
    public MediaControllerV2(Context context) {
        super(context);

        mLayoutId = R.layout.media_controller_v2;


        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayoutId, this);

        init();
    }

    // Keeps the seek target at least 5 seconds before the end of the media.
    private void seek(double position) {
        double seekPosition = getMediaPlayerControl().getDuration() > 5.0
                ? Math.min(position, getMediaPlayerControl().getDuration() - 5.0) : position;
        getMediaPlayerControl().seekTo(seekPosition);
    }

    private void seek(double position, double seekParam1, double seekParam2) {
        double seekPosition = getMediaPlayerControl().getDuration() > 5.0
                ? Math.min(position, getMediaPlayerControl().getDuration() - 5.0) : position;
        getMediaPlayerControl().seekTo(seekPosition, seekParam1, seekParam2);
    }

    /**
     * Starts a repeating doForward or doBackward. The TimerTask fires at once and then every 200
     * ms, and each tick is posted to mTimerHandler so the player is called on the view's thread.
     * Nothing starts if a seek timer already exists, the duration is not positive, or the
     * controller is disabled. Each step also posts onUpdateHideUITime. endSeek must be called to
     * stop the repetition.
     */
    private void beginSeek(final boolean isForward) {
        if (mSeekingTimer != null) {
            return;
        }

        if (getMediaPlayerControl().getDuration() > 0.0 && isEnabled()) {
            mSeekingTimer = new Timer();
            mSeekingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isForward) {
                                getMediaPlayerControl().doForward();
                            } else {
                                getMediaPlayerControl().doBackward();
                            }
                            NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                        }
                    });
                }
            }, 0, 200);
        }
    }

    /**
     * purge drops cancelled tasks and cancel ends the Timer thread; a step already posted to the
     * Handler may still run once. Clearing the field lets the next beginSeek start again. Calling
     * it with no timer running does nothing.
     */
    private void endSeek() {
        if (mSeekingTimer != null) {
            mSeekingTimer.purge();
            mSeekingTimer.cancel();
            mSeekingTimer = null;
        }
    }

    /**
     * Tears down the A-B repeat buttons. The release callback goes out only when the layout was
     * not already GONE, so repeated calls notify the listener once. removeAllViews discards the
     * RepeatBtnLayout that showABRepeatUI added, the button references lose their selected state,
     * and the secondary progress that marked the B point is cleared to 0.
     */
    private void hideABRepeatUI() {
        if (mABRepeatBtnLayout != null) {
            if (mABRepeatBtnLayout.getVisibility() != View.GONE) {
                if (mOnRepeatListener != null) {
                    mOnRepeatListener.onRepeatModeRelease();
                }
            }

            mABRepeatBtnLayout.setVisibility(View.GONE);
            mABRepeatBtnLayout.removeAllViews();
        }

        if (mBtnABRepeatStart != null) {
            mBtnABRepeatStart.setSelected(false);
        }

        if (mBtnABRepeatEnd != null) {
            mBtnABRepeatEnd.setSelected(false);
        }

        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(0);
        }
    }

    /**
     * Returns early when already hidden so the fade-out is not replayed. The menu button's down
     * focus is pointed back at the playback rate plus button, undoing the redirect into the menu
     * that opening it sets, and on TV devices focus returns to the menu button.
     */
    private void hideMenuLayout() {
        if (mMenuLayout.getVisibility() == GONE) {
            return;
        }

        mMenuLayout.setVisibility(GONE);

        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        mMenuLayout.startAnimation(anim);

        mMenuUnderLayout.setVisibility(GONE);

        mBtnMenu.setNextFocusDownId(R.id.btn_playback_rate_plus);

        if (Util.is_gtv_device_type_tv(getContext())== true) {
            mBtnMenu.requestFocus();
        }
    }

    /**
     * Unlike the menu and device list, the play list is hidden without a fade and without touching
     * the shared underlay.
     */
    private void hidePlayList() {
        mPlayListView.setVisibility(View.GONE);
        if (Util.is_gtv_device_type_tv(getContext())== true) {
            mBtnMenu.requestFocus();
        }
    }

    /**
     * Fades the device list out and hides the shared underlay that catches outside taps. Like
     * hideMenuLayout it does nothing when the list is already GONE, so it is harmless to call from
     * several places.
     */
    private void hideUPnPListLayout() {
        if (mUPnPListLayout.getVisibility() == GONE) {
            return;
        }

        mUPnPListLayout.setVisibility(GONE);

        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        mUPnPListLayout.startAnimation(anim);

        mMenuUnderLayout.setVisibility(GONE);
    }

    /**
     * Resets the position displays to their empty state: both bars to 0 and both labels to
     * placeholders, and hides the DTS logo. Used when new media starts opening, when a player
     * without open media is attached, and when a title is set.
     */
    private void initController() {
        if (mImageDTS != null) {
            mImageDTS.setVisibility(GONE);
        }

        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }

        if (mLockModeSeekBar != null) {
            mLockModeSeekBar.setProgress(0);
        }

        if (mTextCurTime != null) {
            mTextCurTime.setText("--:--");
        }

        if (mTextDuration != null) {
            mTextDuration.setText("--:--");
        }
    }

    /**
     * A missing player control counts as seekable here; setEnabled checks for the player
     * separately before relying on this.
     */
    private boolean isCurrentMediaSeekable() {
        if (getMediaPlayerControl() != null) {
            return getMediaPlayerControl().isCurrentMediaSeekable();
        }

        return true;
    }

    /**
     * Steps the rate down by 0.1 and truncates to one decimal, adding 0.05 first so floating error
     * cannot drop an extra step: 1.0 gives 1.0 - 0.1 + 0.05 = 0.95, truncated to 0.9; a stored
     * 0.8999999 gives 0.8499999, truncated to 0.8. The result is clamped at 0.1, applied, and
     * returned so the hold-to-repeat handlers can remember it.
     */
    private double playbackRateDown() {
        double rate = getMediaPlayerControl().getPlaybackRate();
        rate = rate - 0.1 + 0.05; //보정값
        rate = (int)(rate * 10) / 10.0; //소숫점 첫째자릴만 남김
        if (rate < 0.1f) {
            rate = 0.1f;
        }
        getMediaPlayerControl().setPlaybackRate(rate);

        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
        return rate;
    }

    /**
     * Mirror of playbackRateDown. 1.0 + 0.1 + 0.05 = 1.15 truncates to 1.1, and a stored 1.0999999
     * gives 1.2499999, truncated to 1.2. The cap is 4.0: 4.0 gives 4.15, truncated to 4.1 and
     * clamped back to 4.0.
     */
    private double playbackRateUp() {
        double rate = getMediaPlayerControl().getPlaybackRate();
        rate = rate + 0.1 + 0.05; //보정값
        rate = (int)(rate * 10) / 10.0; //소숫점 첫째자릴만 남김
        if (rate > 4.0) {
            rate = 4.0;
        }
        getMediaPlayerControl().setPlaybackRate(rate);

        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
        return rate;
    }

    /**
     * Stores the B point, marks it on the main seek bar as secondary progress scaled to the bar's
     * 0..1000 range, and notifies the repeat listener. With a 120000 duration, a B point of 60000
     * maps to 500.
     */
    private void setEndABRepeatPosition(double position) {
        if (getABRepeatControl() != null) {
            getABRepeatControl().setABRepeatEndPostion(position);
        }

        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress((int) ((position / getMediaPlayerControl().getDuration()) * mSeekBar.getMax()));
        }

        if (mOnRepeatListener != null) {
            mOnRepeatListener.onSetRepeatEnd();
        }
    }

    /**
     * Installs the listener on every descendant, including the ViewGroups themselves, by recursing
     * into each group. Views added later, such as the A-B repeat buttons, are not covered.
     */
    private void setOnFocusListener(ViewGroup container, View.OnFocusChangeListener onFocusChangeListener) {
        int childCount = container.getChildCount();

        for (int ii = 0; ii < childCount; ii++) {
            View view = container.getChildAt(ii);
            if (view instanceof ViewGroup) {
                view.setOnFocusChangeListener(onFocusChangeListener);
                setOnFocusListener((ViewGroup) view, onFocusChangeListener); //recursive
            } else {
                view.setOnFocusChangeListener(onFocusChangeListener);
            }
        }
    }

    /**
     * Builds a fresh set of A-B buttons each time, because hideABRepeatUI discards the previous
     * ones, and binds the click listeners prepared in init. The start button is shown selected
     * when a non-zero A point exists and the end button when the B point differs from the full
     * duration, the same rules the observer applies to later changes.
     */
    private void showABRepeatUI() {
        if (mABRepeatBtnLayout != null) {
            mABRepeatBtnLayout.setVisibility(View.VISIBLE);
        }

        // Built with mThemeColor so the new buttons match the color last set through
        // setThemeColor.
        RepeatBtnLayout repeatBtnLayout = new RepeatBtnLayout(getContext(), mThemeColor);
        mBtnABRepeatStart = repeatBtnLayout.getBtnStart();
        mBtnABRepeatEnd = repeatBtnLayout.getBtnEnd();
        mBtnABRepeatAdd = repeatBtnLayout.getBtnAdd();

        mABRepeatBtnLayout.addView(repeatBtnLayout);

        mBtnABRepeatStart.setOnClickListener(mOnABRepeatStartClickListener);
        mBtnABRepeatEnd.setOnClickListener(mOnABRepeatEndClickListener);
        mBtnABRepeatAdd.setOnClickListener(mOnABRepeatAddClickListener);

        if (mOnRepeatListener != null) {
            mOnRepeatListener.onRepeatModeInit();
        }

        if (getABRepeatControl() != null) {
            // Button captions use Util.timeToString, not the private timeToString used for the
            // position labels.
            String startTimeString = Util.timeToString(getABRepeatControl().getABRepeatStartPosition());
            String endTimeString = Util.timeToString(getABRepeatControl().getABRepeatEndPosition());

            if (mBtnABRepeatStart != null && mBtnABRepeatStart instanceof Button) {
                mBtnABRepeatStart.setText(startTimeString);
                if (getABRepeatControl().getABRepeatStartPosition() == 0) {
                    mBtnABRepeatStart.setSelected(false);
                } else {
                    mBtnABRepeatStart.setSelected(true);
                }
            }

            if (mBtnABRepeatEnd != null && mBtnABRepeatEnd instanceof Button) {
                mBtnABRepeatEnd.setText(endTimeString);
                if (getABRepeatControl().getABRepeatEndPosition() == getMediaPlayerControl().getDuration()) {
                    mBtnABRepeatEnd.setSelected(false);
                } else {
                    mBtnABRepeatEnd.setSelected(true);

                    mSeekBar.setSecondaryProgress((int) ((getABRepeatControl().getABRepeatEndPosition() / getMediaPlayerControl().getDuration()) * mSeekBar.getMax()));
                }
            }
        }

        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax());
        }
    }

    /**
     * Fades the menu in, moves focus to the menu button and shows the underlay whose click
     * listener closes both the menu and the device list.
     */
    private void showMenuLayout() {
        mMenuLayout.setVisibility(VISIBLE);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        mMenuLayout.startAnimation(anim);

        mBtnMenu.requestFocus();

        mMenuUnderLayout.setVisibility(VISIBLE);
    }

    /**
     * Shows the device list with the same fade and underlay as the menu. The device button's
     * handler calls updateUPnPButton first, so the list is measured before it appears.
     */
    private void showUPnPListLayout() {
        mUPnPListLayout.setVisibility(VISIBLE);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        mUPnPListLayout.startAnimation(anim);

        mMenuUnderLayout.setVisibility(VISIBLE);
    }

    /**
     * Stores the A point and notifies the repeat listener; the caller has already written the time
     * onto the button.
     */
    private void startABRepeatMode(double position) {
        if (getABRepeatControl() != null) {
            getABRepeatControl().setABRepeatStartPosition(position);
        }

        if (mOnRepeatListener != null) {
            mOnRepeatListener.onSetRepeatStart();
        }
    }

    /**
     * Formats a millisecond value as MM:SS, or HH:MM:SS from one hour up, with a leading minus for
     * negative input. Fractions of a second are truncated: -3723000 gives 3723 s, 62 min, 1 h, so
     * "-01:02:03"; 65500 gives "01:05".
     */
    private String timeToString(double milliSecond) {
        String timeString = "";

        double second = Math.abs(milliSecond) / 1000;
        int min = (int) (second / 60);
        int hour = min / 60;
        min = min % 60;
        second = second % 60;

        if (hour > 0) {
            timeString = String.format("%s%02d:%02d:%02d", (milliSecond < 0.0)?"-":"", hour, min, (int)second);
        } else {
            timeString = String.format("%s%02d:%02d", (milliSecond < 0.0)?"-":"", min, (int)second);
        }

        return timeString;
    }

    /**
     * Refreshes the two time labels for a playhead in milliseconds, but only once media is open
     * and has a positive duration. While scrubbing, the player is also moved to that time so the
     * preview follows. A playhead past the end shows placeholders. Otherwise the left label shows
     * elapsed time and the right one the negative remainder; at a rate other than 1.0 each gets a
     * second line divided by the rate. With duration 90000, playhead 30000 and rate 2.0 the labels
     * read 00:30 over 00:15 and -01:00 over -00:30.
     */
    private void updateTimeText(double playheadTime) {
        mLastUpdatedPlayheadTime = playheadTime;

        if (getMediaPlayerControl().isScrubbing()) {
            getMediaPlayerControl().scrubToTime(playheadTime);
        }

        if (getMediaPlayerControl().getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
            double playbackRate = getMediaPlayerControl().getPlaybackRate();
            double duration = getMediaPlayerControl().getDuration();
            if (duration > 0.0) {
                double timeLeft = duration - playheadTime;
                if (timeLeft < 0.0) {
                    if (mTextCurTime != null) {
                        mTextCurTime.setText("--:--");
                    }

                    if (mTextDuration != null) {
                        mTextDuration.setText("--:--");
                    }
                } else {
                    if (mTextCurTime != null) {
                        if (playbackRate != 1.0) {
                            mTextCurTime.setText(timeToString(playheadTime) + "\n" + timeToString(playheadTime / playbackRate));
                        } else {
                            mTextCurTime.setText(timeToString(playheadTime));
                        }
                    }

                    if (mTextDuration != null) {
                        timeLeft = playheadTime - getMediaPlayerControl().getDuration();
                        if (playbackRate != 1.0) {
                            mTextDuration.setText(timeToString(timeLeft) + "\n" + timeToString(timeLeft / playbackRate));
                        } else {
                            mTextDuration.setText(timeToString(timeLeft));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the device button and sizes the device list to its content. The devices come
     * from the UPnP control when one is set, otherwise from mDeviceList, and an empty source hides
     * both button and list. Each adapter row, including the local device row, is measured
     * unconstrained; the list width is 1.2 times the widest row but never below the view's minimum
     * width, and its height is the sum of the first five rows, so longer lists scroll. Seven rows
     * of 200 by 40 px give a 240 by 200 list.
     */
    private void updateUPnPButton() {
        NLog.i(TAG, "updateUPnPButton START");
        if (getUPnPControl() != null) {
            NLog.i(TAG, "updateUPnPButton : " + getUPnPControl().getDeviceList().size());
            if (getUPnPControl().getDeviceList().size() == 0) {
                hideUPnPListLayout();
                if (mBtnUPnP != null) {
                    mBtnUPnP.setVisibility(View.GONE);
                }
            } else {
                int itemCount = mAdapter.getCount();

                int maxWidth = 0;
                int maxHeight = 0;
                for (int ii = 0; ii < itemCount; ii++) {
                    View view = mAdapter.getView(ii, null, mUPnPListLayout);
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int width = view.getMeasuredWidth();
                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                    int height = view.getMeasuredHeight();
                    // Rows 0 to 4 set the height; later rows only affect the width.
                    if (ii < 5) {
                        maxHeight += height;
                    }
                }

                // Width is scaled from the widest row and then raised to the ListView's minimum
                // width when that is larger.
                mUPnPListView.getLayoutParams().width = (int) (maxWidth * 1.2);
                if (mUPnPListView.getMinimumWidth() > mUPnPListView.getLayoutParams().width) {
                    mUPnPListView.getLayoutParams().width = mUPnPListView.getMinimumWidth();
                }
                mUPnPListView.getLayoutParams().height = maxHeight;
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();

                if (mBtnUPnP != null) {
                    mBtnUPnP.setVisibility(View.VISIBLE);
                }

                if (mUPnPListView != null) {
                    mUPnPListView.setVisibility(View.VISIBLE);
                }

                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (mDeviceList.size() == 0) {
                if (mBtnUPnP != null) {
                    mBtnUPnP.setVisibility(View.GONE);
                }

                hideUPnPListLayout();
            } else {
                // Rows are built through getView, which asks the player control for its decoder
                // name, so measuring waits until a player is attached.
                if (getMediaPlayerControl() == null) {
                    return;
                }

                int itemCount = mAdapter.getCount();

                int maxWidth = 0;
                int maxHeight = 0;
                for (int ii = 0; ii < itemCount; ii++) {
                    View view = mAdapter.getView(ii, null, mUPnPListLayout);
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int width = view.getMeasuredWidth();
                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                    int height = view.getMeasuredHeight();
                    if (ii < 5) {
                        maxHeight += height;
                    }
                }

                mUPnPListView.getLayoutParams().width = (int) (maxWidth * 1.2);
                if (mUPnPListView.getMinimumWidth() > mUPnPListView.getLayoutParams().width) {
                    mUPnPListView.getLayoutParams().width = mUPnPListView.getMinimumWidth();
                }
                mUPnPListView.getLayoutParams().height = maxHeight;
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();

                if (mBtnUPnP != null) {
                    mBtnUPnP.setVisibility(View.VISIBLE);
                }

                if (mUPnPListView != null) {
                    mUPnPListView.setVisibility(View.VISIBLE);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
        NLog.i(TAG, "updateUPnPButton END");
    }

    /**
     * Begin and end wrappers let callers outside the view drive the same repeating seek as holding
     * the forward and backward buttons.
     */
    public void beginBackward() {
        beginSeek(false);
    }

    public void beginForward() {
        beginSeek(true);
    }

    /**
     * Hold-to-repeat rate change for outside callers: runs playbackRateUp or playbackRateDown at
     * once and every 200 ms on mTimerHandler until endPlaybackRate, under the same guards as
     * beginSeek (no timer running yet, positive duration, enabled).
     */
    public void beginPlaybackRate(final boolean isUp) {
        if (mPlaybackRateTimer != null) {
            return;
        }

        if (getMediaPlayerControl().getDuration() > 0.0 && isEnabled()) {
            mPlaybackRateTimer = new Timer();
            mPlaybackRateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isUp) {
                                playbackRateUp();
                            } else {
                                playbackRateDown();
                            }
                        }
                    });
                }
            }, 0, 200);
        }
    }

    /**
     * Called when the user starts dragging the seek bar. It records whether playback was running,
     * pauses it through suspendPause if so, and then puts the player into preview mode; endPreview
     * resumes playback only in the case where this paused it.
     */
    @Override
    public void beginPreview() {
        mIsPlaying = getMediaPlayerControl().isPlaying();

        if (mIsPlaying) {
            getMediaPlayerControl().suspendPause();
        }

        getMediaPlayerControl().beginPreview();
    }

    /**
     * Unregisters the observer from each of the six notifications init subscribed it to, then
     * stops the refresh timer. Any notification added to init must also be removed here.
     */
    @Override
    public void close() {
        NotificationCenter.defaultCenter().removeObserver("onABRepeatModeChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onABRepeatStartPositionChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onABRepeatEndPositionChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onShuffleChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onRepeatChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onScreenRotationChanged", mObserver);

        stopTimer();
    }

    /**
     * Back closes the uppermost open panel, checked in the order play list, menu, device list,
     * returns focus to the menu button and consumes the event. With no panel open, every key goes
     * to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        NLog.i(TAG, "dispatchKeyEvent " + event.getKeyCode());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mPlayListView != null && mPlayListView.getVisibility() == View.VISIBLE) {
                hidePlayList();
                if (mBtnMenu != null) {
                    mBtnMenu.requestFocus();
                }
                return true;
            }

            if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) {
                hideMenuLayout();
                if (mBtnMenu != null) {
                    mBtnMenu.requestFocus();
                }
                return true;
            }

            if (mUPnPListLayout != null && mUPnPListLayout.getVisibility() == View.VISIBLE) {
                hideUPnPListLayout();
                if (mBtnMenu != null) {
                    mBtnMenu.requestFocus();
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void endBackward() {
        endSeek();
    }

    public void endForward() {
        endSeek();
    }

    /**
     * Stops the timer started by beginPlaybackRate. Unlike the rate buttons' own touch handlers,
     * it does not re-apply a rate on release.
     */
    public void endPlaybackRate() {
        if (mPlaybackRateTimer != null) {
            mPlaybackRateTimer.purge();
            mPlaybackRateTimer.cancel();
            mPlaybackRateTimer = null;
        }
    }

    /**
     * Resumes playback only if beginPreview paused it, then clears the flag so a second call
     * cannot resume again, and finally leaves preview mode.
     */
    @Override
    public void endPreview() {
        if (mIsPlaying) {
            getMediaPlayerControl().suspendResume();
            mIsPlaying = false;
        }

        getMediaPlayerControl().endPreview();
    }

    @Override
    protected void finalize() {
        NLog.i(TAG, "finalize");
    }

    @Override
    public View getBtnUnlock() {
        return mBtnUnlock;
    }

    public View getLastFocusChildView() {
        return mLastFocusChildView;
    }

    /**
     * Closes only the first open panel, in the same order as the back key, so each call removes
     * one layer.
     */
    @Override
    public void hideChildeView() {
        NLog.i(TAG, "hideChildeview");
        if (mPlayListView != null && mPlayListView.getVisibility() == View.VISIBLE) {
            hidePlayList();
        } else if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) {
            hideMenuLayout();
        } else if (mUPnPListLayout != null && mUPnPListLayout.getVisibility() == View.VISIBLE) {
            hideUPnPListLayout();
        }
    }

    public void hideDTSLogo() {
        if (mImageDTS != null) {
            mImageDTS.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every child view, applies icon tints, then wires all listeners and observers. The
     * forward and backward step sizes come from DataManager, multiplied by 1000. The controller
     * starts disabled and onInfo enables it once media opens. Focus is requested up front so key
     * events reach this view.
     */
    protected void init() {
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.media_controller_icon_color, null);

        long startTime = System.currentTimeMillis();
        // The elapsed-time logs through init mark how long each stage takes since startTime.
        NLog.i(TAG, "init - 1 : " + (System.currentTimeMillis()-startTime));
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        UNIT_FORWARD_SECOND = DataManager.getInstance(getContext()).getFastFoward() * 1000.f;
        UNIT_BACKWARD_SECOND = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.f;

        mLockModeLayout = findViewById(R.id.lock_ui_layout);
        mUnlockModeLayout = findViewById(R.id.unlock_ui_layout);
        mLockModeSeekBar = (SeekBar) findViewById(R.id.lock_mode_seek_bar);
        // The lock mode bar only displays progress; it is disabled so it never takes input.
        mLockModeSeekBar.setEnabled(false);
        NLog.i(TAG, "init - 2 : " + (System.currentTimeMillis()-startTime));

        mBtnClose = findViewById(R.id.btn_close);
        mBtnCloseLayout = findViewById(R.id.btn_close_layout);
        mBtnMenu = findViewById(R.id.btn_menu);
        mBtnMenuLayout = findViewById(R.id.btn_menu_layout);
        mSeekBar = (SeekBar)findViewById(R.id.seek_bar);
        mTextCurTime = (TextView)findViewById(R.id.text_cur_time);
        mTextDuration = (TextView)findViewById(R.id.text_duration);
        mTextTitle = (TextView)findViewById(R.id.text_title);
        mLeftSettingLayout = findViewById(R.id.left_setting_layout);
        mPlaybackRateLayout = findViewById(R.id.playback_layout);
        mTextPlaybackRate = (TextView)findViewById(R.id.text_playback_rate);
        mBtnPlaybackRatePlus = findViewById(R.id.btn_playback_rate_plus);
        mBtnPlaybackRateMinus = findViewById(R.id.btn_playback_rate_minus);
        mBtnRotate = findViewById(R.id.btn_rotate);
        mBtnABRepeat = findViewById(R.id.btn_ab_repeat);
        mBtnSetting = findViewById(R.id.btn_setting);

        mABRepeatBtnLayout = (LinearLayout)findViewById(R.id.ab_repeat_btn_layout);
        mBtnScreenLock = findViewById(R.id.btn_screen_lock);

        mBtnPrevFile = findViewById(R.id.btn_prev_file);
        mBtnBackward = findViewById(R.id.btn_backward);
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnForward = findViewById(R.id.btn_forward);
        mBtnNextFile = findViewById(R.id.btn_next_file);
        mBtnChangeScaleMode = findViewById(R.id.btn_change_scale_mode);



        mBtnUnlock = findViewById(R.id.btn_unlock);

        mMenuLayout = findViewById(R.id.v2_menu_layout);
        mMenuUnderLayout = findViewById(R.id.v2_menu_underground);
        mBtnMenuClose = findViewById(R.id.btn_menu_close);
        mBtnMenuDecoderType = findViewById(R.id.btn_menu_decoder_type);
        mTextDecoderTypeStatus = (TextView)findViewById(R.id.text_menu_decoder_type_status);
        mBtnMenuRepeat = findViewById(R.id.btn_menu_repeat);
        mTextMenuRepeat = (TextView)findViewById(R.id.text_menu_repeat);
        mBtnMenuPlayList = findViewById(R.id.btn_menu_play_list);
        mBtnMenuBookmarkList = findViewById(R.id.btn_menu_bookmark);
        mPlayListView = (MediaPlayerListView)findViewById(R.id.media_play_list_view);
        mBtnUPnP = findViewById(R.id.btn_upnp);
        mUPnPListLayout = (ViewGroup)findViewById(R.id.upnp_list_layout);
        mUPnPListView = (ListView) findViewById(R.id.upnp_list_view);
        mBtnMenuLyricsLayout = findViewById(R.id.btn_menu_lyrics);
        mSwitchLyrics = (Switch)findViewById(R.id.switch_lyrics);
        mBtnMenuRandomPlay = findViewById(R.id.btn_menu_random_play);
        mSwitchRandomPlay = (CompoundButton)findViewById(R.id.switch_random_play);
        mBtnMenuDrillMode = findViewById(R.id.btn_menu_drill_mode);
        mTextDrillModeStatus = (TextView) findViewById(R.id.text_menu_drill_mode_status);

        mBtnHeadphoneX = findViewById(R.id.btn_dts_headphone_x);
        mBtnHeadphoneX.setVisibility(View.GONE);

        mImageDTS = findViewById(R.id.image_dts);
        mImageDTS.setVisibility(View.GONE);
        NLog.i(TAG, "init - 3 : " + (System.currentTimeMillis()-startTime));

        // Dims the secondary icons with an alpha-178 black color filter; views in the layout that
        // are not ImageButtons keep their own look.
        if (mBtnPlaybackRatePlus != null && mBtnPlaybackRatePlus instanceof ImageButton) {
            ((ImageButton)mBtnPlaybackRatePlus).setColorFilter(Color.argb(178, 0, 0, 0));
        }

        if (mBtnPlaybackRateMinus != null && mBtnPlaybackRateMinus instanceof ImageButton) {
            ((ImageButton)mBtnPlaybackRateMinus).setColorFilter(Color.argb(178, 0, 0, 0));
        }

        if (mBtnRotate != null && mBtnRotate instanceof ImageButton) {
            ((ImageButton)mBtnRotate).setColorFilter(Color.argb(178, 0, 0, 0));
        }

        if (mBtnABRepeat != null && mBtnABRepeat instanceof ImageButton) {
            ((ImageButton)mBtnABRepeat).setColorFilter(Color.argb(178, 0, 0, 0));
        }

        if (mBtnSetting != null && mBtnSetting instanceof  ImageButton) {
            ((ImageButton)mBtnSetting).setColorFilter(Color.argb(178, 0, 0, 0));
        }

        NLog.i(TAG, "init - 4 : " + (System.currentTimeMillis()-startTime));
        // A tap anywhere on the underlay closes whichever of the two panels is open; both hide
        // calls do nothing when their panel is already hidden.
        mMenuUnderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuLayout();
                hideUPnPListLayout();
            }
        });

        // Toggles the device list, re-measuring it before showing so devices found since the last
        // update are sized in.
        mBtnUPnP.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUPnPListLayout.getVisibility() == View.GONE) {
                    updateUPnPButton();
                    showUPnPListLayout();
                } else {
                    hideUPnPListLayout();
                }

                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        });

        // Row 0 selects the local device, reported to the listener as null; any other row maps to
        // device index position - 1.
        mUPnPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mUPnPListLayout != null) {
                    hideUPnPListLayout();
                }

                if (position == 0) { //This Phone
                    if (null != mOnUPnPListener) {
                        mOnUPnPListener.onSelectDevice(null);
                    }
                } else {
                    IDevice casting = mAdapter.getItem(position-1);
                    if (null != mOnUPnPListener) {
                        mOnUPnPListener.onSelectDevice(casting);
                    }
                }
            }
        });

        // Both close buttons forward to the same close listener and do nothing when none is set.
        mBtnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnCloseListener) {
                    mOnCloseListener.onClose();
                }
            }
        });

        mBtnMenuClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnCloseListener) {
                    mOnCloseListener.onClose();
                }
            }
        });

        // Opening the menu first decides which items apply: the decoder item is hidden for decoder
        // type 0, popup play is offered for video and audio except on TV devices, the lyrics item
        // appears only for audio with lyrics, and play list and random play only when the play
        // list has more than one item. Drill mode appears only while mVideoViewV2 is set. Focus
        // down from the menu button is then redirected into the menu, which hideMenuLayout
        // reverts.
        mBtnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuLayout.getVisibility() == View.VISIBLE) {
                    if (mBtnMenu != null) {
                        mBtnMenu.requestFocus();
                    }

                    hideMenuLayout();
                } else {
                    if (getHardwareDecoderControl().isHardwareVideoDecodingAvailable() == false) {
                        mBtnMenuDecoderType.setVisibility(View.VISIBLE);
                    } else {
                        mBtnMenuDecoderType.setVisibility(View.VISIBLE);
                    }
                    if (getMediaPlayerControl().getDecoderType() == 0) {
                        mBtnMenuDecoderType.setVisibility(View.GONE);
                    }

                    if (getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO) {
                        if (Util.is_gtv_device_type_tv(getContext()) != true) {
                            mBtnMenuPopupPlay.setVisibility(View.VISIBLE);
                        } else {
                            mBtnMenuPopupPlay.setVisibility(View.GONE);
                        }

                        mBtnMenuLyricsLayout.setVisibility(View.GONE);
                    } else if (getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO) {
                        if (Util.is_gtv_device_type_tv(getContext()) != true) {
                            mBtnMenuPopupPlay.setVisibility(View.VISIBLE);
                        } else {
                            mBtnMenuPopupPlay.setVisibility(View.GONE);
                        }

                        if (getMediaPlayerControl().isAvaiableLyrics()) {
                            mBtnMenuLyricsLayout.setVisibility(View.VISIBLE);

                            mSwitchLyrics.setChecked(getMediaPlayerControl().isShowLyrics());
                        } else {
                            mBtnMenuLyricsLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mBtnMenuPopupPlay.setVisibility(View.GONE);
                    }

                    String decoderText = getHardwareDecoderControl().isHardwareVideoDecodingEnabled() == false ? getContext().getString(R.string.software_decoder) : getContext().getString(R.string.hardware_decoder);
                    // The repeat and decoder status texts are written only in this branch, so with
                    // a single item they keep whatever they showed before.
                    if (getMediaPlayerControl().getMediaPlayerPlayList().getCount() > 1) {
                        MediaPlayerPlayList.REPEAT_MODE repeatMode = getMediaPlayerControl().getMediaPlayerPlayList().getRepeatMode();
                        if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL) {
                            mTextMenuRepeat.setText(getContext().getString(R.string.all_repeat));
                        } else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE) {
                            mTextMenuRepeat.setText(getContext().getString(R.string.one_repeat));
                        } else {
                            mTextMenuRepeat.setText(getContext().getString(R.string.off_repeat));
                        }
                        mTextDecoderTypeStatus.setText(decoderText);

                        mBtnMenuPlayList.setVisibility(View.VISIBLE);
                        mBtnMenuRandomPlay.setVisibility(View.VISIBLE);
                    } else {
                        mBtnMenuPlayList.setVisibility(View.GONE);
                        mBtnMenuRandomPlay.setVisibility(View.GONE);
                    }

                    // The drill mode status text follows the player's current flag each time the
                    // menu opens.
                    if (mVideoViewV2 != null) {
                        mBtnMenuDrillMode.setVisibility(View.VISIBLE);
                        if (getMediaPlayerControl().isDrillMode()) {
                            mTextDrillModeStatus.setText(getContext().getString(R.string.on));
                        } else {
                            mTextDrillModeStatus.setText(getContext().getString(R.string.off));
                        }
                    } else {
                        mBtnMenuDrillMode.setVisibility(View.GONE);
                    }

                    mBtnMenu.setNextFocusDownId(R.id.btn_menu_decoder_type);
                    mBtnMenuDecoderType.setNextFocusUpId(R.id.btn_menu);
                    showMenuLayout();
                }
            }
        });

        // This handler does not flip its own selected state; that follows the stored rotation
        // through the onScreenRotationChanged observer and the check near the end of init.
        mBtnRotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not selected, locks to the sensor-driven variant of the current orientation
                // and stores 1 for landscape or 2 for portrait; when selected, returns to free
                // sensor rotation and stores 0.
                if (mBtnRotate.isSelected() == false) {
                    switch (Util.getScreenOrientation(getContext())) {
                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            DataManager.getInstance(getContext()).setScreenRotation(1);
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            DataManager.getInstance(getContext()).setScreenRotation(2);
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            DataManager.getInstance(getContext()).setScreenRotation(1);
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            DataManager.getInstance(getContext()).setScreenRotation(2);
                            break;
                    }
                } else {
                    ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    DataManager.getInstance(getContext()).setScreenRotation(0);
                }

                // Second pass from the current configuration: a selected button again frees
                // rotation and stores 0; otherwise a stored mode of 3 requests the opposite
                // orientation, and any other mode locks to the current one and stores 1 or 2 as
                // above.
                if (mBtnRotate.isSelected()) {
                    DataManager.getInstance(getContext()).setScreenRotation(0);
                    ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    int mode = DataManager.getInstance(getContext()).getScreenRotation();
                    int currentOrientation = ((Activity)getContext()).getResources().getConfiguration().orientation;

                    if (mode == 3) {
                        switch(currentOrientation) {
                            case Configuration.ORIENTATION_PORTRAIT:
                            {
                                Log.i(TAG, "Configuration.ORIENTATION_PORTRAIT");
                                ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                break;
                            }
                            case Configuration.ORIENTATION_LANDSCAPE:
                            {
                                Log.i(TAG, "Configuration.ORIENTATION_LANDSCAPE");
                                ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                break;
                            }
                        }
                    } else {
                        switch(currentOrientation) {
                            case Configuration.ORIENTATION_PORTRAIT:
                            {
                                DataManager.getInstance(getContext()).setScreenRotation(2);
                                ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                break;
                            }
                            case Configuration.ORIENTATION_LANDSCAPE:
                            {
                                DataManager.getInstance(getContext()).setScreenRotation(1);
                                ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                break;
                            }
                        }
                    }
                }

                NLog.i(TAG, "rotate : " + mBtnRotate.isSelected());
            }
        });

        // Only forwards the user's choice; onInfo sets the checked state from the play list when
        // media opens.
        mSwitchRandomPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getMediaPlayerControl().setShuffle(isChecked);
           }
        });
        NLog.i(TAG, "init - 5 : " + (System.currentTimeMillis()-startTime));

        // The rotate button is shown selected for any stored rotation except 0 and 3, the same
        // rule the observer applies.
        int rotation = DataManager.getInstance(getContext()).getScreenRotation();

        if (rotation != 0 && rotation != 3) {
            mBtnRotate.setSelected(true);
        } else {
            mBtnRotate.setSelected(false);
        }

        NLog.i(TAG, "init - 6 : " + (System.currentTimeMillis()-startTime));
        // The thumb is replaced with a transparent drawable so the bars draw as plain progress
        // strips. Both bars use a 0..1000 range, which every position-to-progress conversion in
        // this class scales against.
        mSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        mSeekBar.setProgress(0);
        mSeekBar.setMax(1000);
        mLockModeSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        mLockModeSeekBar.setMax(1000);

        final int paddingLeft = 0;
        final int paddingRight = 0;
        mSeekBar.setPadding(paddingLeft, 0, paddingRight, 0);

        mLockModeSeekBar.setPadding(paddingLeft, 0, paddingRight, 0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean mIsPlaying = false;
            // Converts progress back to milliseconds for the labels: 250 of 1000 with a 120000
            // duration gives 30000. This also runs for programmatic setProgress calls, not only
            // for user drags.
            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                if (getMediaPlayerControl().getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                    double duration = getMediaPlayerControl().getDuration();
                    double max = mSeekBar.getMax();
                    int playheadTime = (int) ((newProgress * getMediaPlayerControl().getDuration()) / mSeekBar.getMax());
                    updateTimeText(playheadTime);
                }

                // On TV devices each user-driven change seeks immediately, except for decoder
                // types 2 and 3. Elsewhere, dragging relies on the preview started in
                // onStartTrackingTouch and on scrubToTime in updateTimeText.
                if (fromUser == true && Util.is_gtv_device_type_tv(getContext()) == true) {
                    if (getMediaPlayerControl().getDecoderType() != 2
                            && getMediaPlayerControl().getDecoderType() != 3) {
                        getMediaPlayerControl().seekTo((int) ((newProgress * getMediaPlayerControl().getDuration()) / mSeekBar.getMax()));
                    }
                }

                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(seekBar, newProgress, fromUser);
                }

                Log.i(TAG, "onProgressChanged : " + newProgress + " fromUser : " + fromUser);
            }

            // Sets the tracking flag before preview begins so timer refreshes stop moving the bar,
            // then tells the outer listener and starts the preview.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsSeekBarTracking = true;
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
                beginPreview();
                Log.i(TAG, "onStartTrackingTouch");
            }

            // Preview ends first, resuming playback if it was paused, and only then is the
            // tracking flag cleared so timer updates take over again.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                endPreview();
                mIsSeekBarTracking = false;
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        // Holding the button repeats forward steps through beginForward until the finger lifts or
        // the gesture is cancelled; returning true consumes those touch events.
        mBtnForward.setOnTouchListener(new OnTouchListener() {
            private Timer mTimer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginForward();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endForward();
                    return true;
                }

                return false;
            }
        });

        // Same press-and-hold pattern as the forward button, stepping backward.
        mBtnBackward.setOnTouchListener(new OnTouchListener() {
            private Timer mTimer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginBackward();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endBackward();
                    return true;
                }

                return false;
            }
        });

        mBtnPlaybackRatePlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackRateUp();
            }
        });

        mBtnPlaybackRateMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackRateDown();
            }
        });

        // Press-and-hold rate increase. The current rate is captured on down, each 200 ms step
        // stores the value playbackRateUp returns, and on release or cancel the timer is stopped
        // and the last stored rate is applied once more before onUpdateHideUITime is posted.
        mBtnPlaybackRatePlus.setOnTouchListener(new OnTouchListener() {
            private Timer mTimer;
            private double mRate;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRate = getMediaPlayerControl().getPlaybackRate();

                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTimerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRate = playbackRateUp();
                                }
                            });
                        }
                    }, 0, 200);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mTimer != null) {
                        mTimer.purge();
                        mTimer.cancel();
                        mTimer = null;
                    }

                    // Re-applies the last stepped value, or the rate captured on down if no step
                    // has run yet.
                    getMediaPlayerControl().setPlaybackRate(mRate);
                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                    return true;
                }

                return false;
            }
        });

        // Same pattern as the plus button, stepping down through playbackRateDown.
        mBtnPlaybackRateMinus.setOnTouchListener(new OnTouchListener() {
            private Timer mTimer;
            private double mRate;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRate = getMediaPlayerControl().getPlaybackRate();

                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTimerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRate = playbackRateDown();
                                }
                            });
                        }
                    }, 0, 200);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mTimer != null) {
                        mTimer.purge();
                        mTimer.cancel();
                        mTimer = null;
                    }
                    getMediaPlayerControl().setPlaybackRate(mRate);
                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                    return true;
                }

                return false;
            }
        });

        // Tapping the rate label resets playback to rate 1.0.
        mTextPlaybackRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediaPlayerControl().setPlaybackRate(1.0);
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        });

        // Only switches the repeat control's mode; the buttons themselves are shown or hidden by
        // the observer's onABRepeatModeChanged handling.
        if (mBtnABRepeat != null) {
            mBtnABRepeat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mABRepeatBtnLayout.getVisibility() == View.GONE) {
                        getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_OPEN);
                    } else {
                        getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                    }

                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                }
            });
        }

        // Hides itself and disables both point buttons while the repeat control is switched to the
        // add mode.
        mOnABRepeatAddClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnABRepeatAdd.setVisibility(View.GONE);

                mBtnABRepeatStart.setEnabled(false);
                mBtnABRepeatEnd.setEnabled(false);


                getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_ADD);
            }
        };

        // An unselected start button sets the A point at the current playhead; a selected one
        // clears it back to 0, which the observer then shows as unselected.
        mOnABRepeatStartClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                double playheadTime = 0;
                if (v.isSelected() == false) {
                    playheadTime = getMediaPlayerControl().getCurrentPosition();
                }

                ((Button)v).setText(Util.timeToString(playheadTime));
                startABRepeatMode(playheadTime);
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        if (mBtnABRepeatStart != null) {
            mBtnABRepeatStart.setOnClickListener(mOnABRepeatStartClickListener);
        }

        // An unselected end button sets the B point at the current playhead and, in debug builds,
        // shows the add button. A selected one moves B back to the full duration and hides the add
        // button. setEndABRepeatPosition also redraws the marker on the seek bar.
        mOnABRepeatEndClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                double playheadTime = getMediaPlayerControl().getCurrentPosition();
                if (v.isSelected() == false) {
                    if (BuildConfig.DEBUG && mBtnABRepeatAdd != null) {
                        mBtnABRepeatAdd.setVisibility(View.VISIBLE);
                    }
                } else {
                    playheadTime = getMediaPlayerControl().getDuration();

                    if (mBtnABRepeatAdd != null) {
                        mBtnABRepeatAdd.setVisibility(View.GONE);
                    }
                }

                ((Button)v).setText(Util.timeToString(playheadTime));
                setEndABRepeatPosition(playheadTime);
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        if (mBtnABRepeatEnd != null) {
            mBtnABRepeatEnd.setOnClickListener(mOnABRepeatEndClickListener);
        }

        if (mPlayListView != null) {
            mPlayListView.setOnCloseListener(new MediaPlayerListView.OnCloseListener() {
                @Override
                public void onClose() {
                    hidePlayList();
                }
            });

            // Picking another play list item leaves A-B repeat before the new item starts playing.
            mPlayListView.setOnMediaItemChangeListener(new MediaPlayerListView.OnMediaItemChangeListener() {
                @Override
                public void onItemChange(MediaPlayerItem mediaPlayerItem) {
                    getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                    getMediaPlayerControl().playMediaPlayItem(mediaPlayerItem);
                }
            });
        }

        mPlaybackRateLayout.setVisibility(VISIBLE);

        // Registers for six notifications; close removes the same six, so the two lists must stay
        // in step.
        mObserver = new MCObserver();
        NotificationCenter.defaultCenter().addObserver("onABRepeatModeChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onABRepeatStartPositionChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onABRepeatEndPositionChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onShuffleChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onRepeatChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onScreenRotationChanged", mObserver);


        // Shared handler for menu items. With no menu listener set it returns before the menu is
        // closed. The listed ids are passed through to the listener; the play list item toggles
        // the play list panel, loading the player's current play list when it opens. Every other
        // path ends by closing the menu.
        OnClickListener menuClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMenuClickListener == null) {
                    return;
                }

                if (v.getId() == R.id.btn_setting ||
                        v.getId() == R.id.btn_menu_decoder_type ||
                        v.getId() == R.id.btn_menu_repeat ||
                        v.getId() == R.id.btn_dts_headphone_x ||
                        v.getId() == R.id.btn_menu_popup_play ||
                        v.getId() == R.id.btn_menu_drill_mode ||
                        v.getId() == R.id.btn_menu_bookmark) {
                    mOnMenuClickListener.onClick(v);

                } else if (v.getId() == R.id.btn_menu_play_list) {
                    if (null != mPlayListView) {
                        if (mPlayListView.getVisibility() == View.GONE) {
                            mPlayListView.setVisibility(View.VISIBLE);
                            mPlayListView.setMediaPlayerPlayList(getMediaPlayerControl().getMediaPlayerPlayList());
                            NLog.i(TAG, "playListView visible");
                        } else {
                            hidePlayList();
                            NLog.i(TAG, "playListView gone");
                        }
                    } else {
                        NLog.i(TAG, "playListView is null");
                    }
                }

                hideMenuLayout();
            }
        };

        // Forwards the lyrics choice; the switch itself is set from the player when the menu opens
        // and when media opens.
        mSwitchLyrics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean showLyrics) {
                getMediaPlayerControl().setShowLyrics(showLyrics);
            }
        });

        // The popup play item is looked up here, later than the other views; the menu click
        // handler and the TV check below both dereference it.
        mBtnMenuPopupPlay = findViewById(R.id.btn_menu_popup_play);
        if (mBtnMenuPopupPlay != null) {
            mBtnMenuPopupPlay.setOnClickListener(menuClick);
        }


        if (mBtnSetting != null) {
            mBtnSetting.setOnClickListener(menuClick);
        }
        if (mBtnMenuBookmarkList != null) {
            mBtnMenuBookmarkList.setOnClickListener(menuClick);
        }

        mBtnMenuDecoderType.setOnClickListener(menuClick);
        mBtnMenuRepeat.setOnClickListener(menuClick);
        mBtnMenuPlayList.setOnClickListener(menuClick);

        mBtnHeadphoneX.setOnClickListener(menuClick);
        mBtnMenuDrillMode.setOnClickListener(menuClick);


        // Shared handler for the transport buttons. Each branch calls the player or toggles lock
        // mode, and every click ends by posting onUpdateHideUITime.
        OnClickListener controlClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_screen_lock) {
                    if (isLockUI() == true) {
                        unlockUI();
                    } else {
                        lockUI();
                    }
                } else if (v.getId() == R.id.btn_prev_file) {
                    NLog.i(TAG, "btn_prev_file : " + getMediaPlayerControl().getCurrentPosition());
                    // Within the first 5000 ms the previous file plays; later, the current file
                    // restarts at 0 and the bars are moved at once rather than on the next timer
                    // tick.
                    if (getMediaPlayerControl().getCurrentPosition() < 5 * 1000.0) {
                        getMediaPlayerControl().playPrevFile();
                    } else {
                        getMediaPlayerControl().seekTo(0.0);
                        setCurrentTime(0);
                    }
                } else if (v.getId() == R.id.btn_backward) {
                    getMediaPlayerControl().doBackward();
                } else if (v.getId() == R.id.btn_play) {
                    // Play toggles by the player's current state; the button's selected look is
                    // updated later by onInfo and the refresh runnable.
                    if (getMediaPlayerControl().isPlaying() == false) {
                        getMediaPlayerControl().start();
                    } else {
                        getMediaPlayerControl().pause();
                    }
                } else if (v.getId() == R.id.btn_forward) {
                    getMediaPlayerControl().doForward();
                } else if (v.getId() == R.id.btn_next_file) {
                    getMediaPlayerControl().playNextFile();
                } else if (v.getId() == R.id.btn_change_scale_mode) {
                    getMediaPlayerControl().toggleScreen();
                } else if (v.getId() == R.id.btn_unlock) {
                    unlockUI();
                } else if (v.getId() == R.id.btn_playback_rate_minus) {
                    playbackRateDown();
                } else if (v.getId() == R.id.btn_playback_rate_plus) {
                    playbackRateUp();
                }

                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        if (mBtnScreenLock != null) {
            mBtnScreenLock.setOnClickListener(controlClick);
        }

        mBtnPrevFile.setOnClickListener(controlClick);
        mBtnPlay.setOnClickListener(controlClick);
        mBtnBackward.setOnClickListener(controlClick);
        mBtnForward.setOnClickListener(controlClick);
        mBtnPlaybackRateMinus.setOnClickListener(controlClick);
        mBtnPlaybackRatePlus.setOnClickListener(controlClick);
        mBtnNextFile.setOnClickListener(controlClick);
        mBtnChangeScaleMode.setOnClickListener(controlClick);
        mBtnUnlock.setOnClickListener(controlClick);

        // The adapter is created after the listeners; updateUPnPButton and the device list click
        // handler both depend on it.
        mAdapter = new UPnPAdpater(getContext());
        mUPnPListView.setAdapter(mAdapter);

        // Controls start disabled; onInfo enables them when media opens, is authorized or plays.
        setEnabled(false);

        // On TV devices focus starts on the play button, and popup play is never offered.
        if (Util.is_gtv_device_type_tv(getContext())) {
            mBtnPlay.requestFocus();

            mBtnMenuPopupPlay.setVisibility(View.GONE);
        }

        // Records whichever descendant gains focus so show() can restore it.
        setOnFocusListener(this, new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLastFocusChildView = v;
                }
            }
        });

        // On screens with a cutout the side panels are pushed inward by notchSize[1];
        // onSizeChanged recomputes this for each size and removes the margins in portrait. Both
        // panels must sit in a RelativeLayout for these casts.
        if (NotchHelper.hasNotchInScreen(getContext())) {
            int[] notchSize = NotchHelper.getNotchSize(getContext());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLeftSettingLayout.getLayoutParams();
            params.leftMargin = notchSize[1];
            mLeftSettingLayout.requestLayout();

            params = (RelativeLayout.LayoutParams)mPlaybackRateLayout.getLayoutParams();
            params.rightMargin = notchSize[1];
            mPlaybackRateLayout.requestLayout();

            NLog.i(TAG, "notchSize : " + notchSize);
        }
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * Lock state is read from the lock layout's visibility rather than stored separately; lockUI
     * and unlockUI are the only methods here that change it.
     */
    @Override
    public boolean isLockUI() {
        return mLockModeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Counts the menu as open while INVISIBLE too, whereas isShowChildeView requires VISIBLE.
     */
    public boolean isMenuOpened() {
        return mMenuLayout.getVisibility() != GONE;
    }

    /**
     * The controls may auto-hide only when no panel is open and the seek bar is not being dragged.
     */
    @Override
    public boolean isPossibleHideUI() {
        if (mPlayListView != null && mPlayListView.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (mUPnPListLayout != null && mUPnPListLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (mIsSeekBarTracking) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isShowChildeView() {
        if (mPlayListView != null && mPlayListView.getVisibility() == View.VISIBLE) {
            return true;
        } else if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else if (mUPnPListLayout != null && mUPnPListLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Swaps to the lock layout, marks the lock button, tells the lock listener, and on TV devices
     * moves focus to the unlock button so the remote can leave lock mode.
     */
    @Override
    public void lockUI() {
        mBtnScreenLock.setSelected(true);
        mUnlockModeLayout.setVisibility(View.GONE);
        mLockModeLayout.setVisibility(View.VISIBLE);

        if (null != mOnLockListener) {
            mOnLockListener.onLock(true);
        }

        if (Util.is_gtv_device_type_tv(getContext()) == true) {
            mBtnUnlock.requestFocus();
        }
    }

    /**
     * Maps player events onto the controls. Opening resets and disables; opened moves to 0,
     * prepares the lyrics item and random play switch and enables; authorizing disables and
     * authorized enables; playing enables and starts the refresh timer; paused and stopped stop
     * it, stopped also closing the menu; a rate update rewrites the rate label with one decimal,
     * so 1.5 shows "1.5x".
     */
    @Override
    public void onInfo(MediaPlayerControl mediaPlayerControl, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
                initController();
                setEnabled(false);
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
                setCurrentTime(0);

                if (getHardwareDecoderControl().isHardwareVideoDecodingAvailable() == false) {
                    mBtnMenuDecoderType.setVisibility(View.VISIBLE);
                } else {
                    mBtnMenuDecoderType.setVisibility(View.VISIBLE);
                }

                if (getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO) {
                    mBtnMenuLyricsLayout.setVisibility(View.GONE);
                } else if (getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO) {
                    if (getMediaPlayerControl().isAvaiableLyrics()) {
                        mBtnMenuLyricsLayout.setVisibility(View.VISIBLE);
                        mSwitchLyrics.setChecked(getMediaPlayerControl().isShowLyrics());
                    } else {
                        mBtnMenuLyricsLayout.setVisibility(View.GONE);
                    }
                }

                // The switch mirrors the play list's shuffle flag, and a missing play list counts
                // as off. When the value changes, setChecked fires the change listener, which
                // writes the same value back to the player.
                MediaPlayerPlayList mediaPlayerPlayList = getMediaPlayerControl().getMediaPlayerPlayList();
                if (mediaPlayerPlayList != null && mediaPlayerPlayList.isShuffle()) {
                    mSwitchRandomPlay.setChecked(true);
                } else {
                    mSwitchRandomPlay.setChecked(false);
                }
                setEnabled(true);
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
                setEnabled(false);
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                setEnabled(true);
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
                setEnabled(true);
                startTimer();

                if (mBtnPlay != null) {
                    mBtnPlay.setSelected(true);
                }
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
                stopTimer();

                if (mBtnPlay != null) {
                    mBtnPlay.setSelected(false);
                }
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
                stopTimer();

                if (mMenuLayout != null) {
                    hideMenuLayout();
                }
                break;
            case MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE:
                if (mTextPlaybackRate != null) {
                    mTextPlaybackRate.setText(String.format("%.1fx", mediaPlayerControl.getPlaybackRate()));
                }
                break;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Shows the icon for the current scaling mode; other modes and non-ImageButton views leave the
     * icon as it is.
     */
    @Override
    public void onScalingModeChanged(int scalingMode) {
        if (mBtnChangeScaleMode == null) {
            return;
        }

        if (scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) { //실제크기
            if (mBtnChangeScaleMode instanceof ImageButton) {
                ((ImageButton)mBtnChangeScaleMode).setImageResource(R.drawable.selector_resize_ratio);
            }
        } else if (scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT) { //전체화면
            if (mBtnChangeScaleMode instanceof ImageButton) {
                ((ImageButton)mBtnChangeScaleMode).setImageResource(R.drawable.selector_resize_full);
            }
        } else if (scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL) { //비율 유지 + full
            if (mBtnChangeScaleMode instanceof ImageButton) {
                ((ImageButton)mBtnChangeScaleMode).setImageResource(R.drawable.selector_resize_ratio_full);
            }
        }
    }

    /**
     * The margin changes are posted to run later on the main looper rather than inside
     * onSizeChanged. Landscape (w > h) insets the left settings and right rate panels by
     * notchSize[1] and the device list by that plus 5 dp; portrait removes the inset, leaving the
     * list's 5 dp.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        NLog.i(TAG, "onSizeChanged : " + w + " " + h + " " + NotchHelper.hasNotchInScreen(getContext()));

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (NotchHelper.hasNotchInScreen(getContext())) {
                    int[] notchSize = NotchHelper.getNotchSize(getContext());

                    NLog.i(TAG, "onSizeChanged notchSize : " + notchSize[0] + " " + notchSize[1]);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLeftSettingLayout.getLayoutParams();
                    if (w > h) {
                        params.leftMargin = notchSize[1];
                        NLog.i(TAG, "onSizeChanged notchSize set");
                    } else {
                        params.leftMargin = 0;
                        NLog.i(TAG, "onSizeChanged notchSize disable");
                    }
                    mLeftSettingLayout.setLayoutParams(params);
                    mLeftSettingLayout.requestLayout();

                    params = (RelativeLayout.LayoutParams) mPlaybackRateLayout.getLayoutParams();
                    if (w > h) {
                        params.rightMargin = notchSize[1];
                    } else {
                        params.rightMargin = 0;
                    }
                    mPlaybackRateLayout.setLayoutParams(params);
                    mPlaybackRateLayout.requestLayout();

                    params = (RelativeLayout.LayoutParams) ((View) mUPnPListLayout).getLayoutParams();
                    if (w > h) {
                        params.leftMargin = notchSize[1] + Util.dpToPixel(getContext(), 5);
                    } else {
                        params.leftMargin = Util.dpToPixel(getContext(), 5);
                    }
                    mUPnPListLayout.setLayoutParams(params);
                    mUPnPListLayout.requestLayout();

                    requestLayout();
                }
            }
        });
    }

    /**
     * If the new control is already in A-B repeat mode, the repeat buttons are built at once so
     * the UI matches it.
     */
    @Override
    public void setABRepeatControl(ABRepeatControl aBRepeatControl) {
        super.setABRepeatControl(aBRepeatControl);

        if (aBRepeatControl != null) {
            if (aBRepeatControl.isABRepeatMode() == true) {
                showABRepeatUI();
            }
        }
    }

    /**
     * Moves both bars and the labels to a time in milliseconds. It is skipped when the duration is
     * not positive, which also avoids dividing by zero, and while the user drags the bar. Progress
     * is time over duration times 1000: 30000 of 120000 gives 250.
     */
    @Override
    public void setCurrentTime(double currentTime) {
        if (getMediaPlayerControl().getDuration() <= 0) {
            return;
        }

        if (mIsSeekBarTracking) {
            return;
        }

        if (mSeekBar != null) {
            int progress = (int) (currentTime / getMediaPlayerControl().getDuration() * mSeekBar.getMax());
            mSeekBar.setProgress(progress);
        }

        if (mLockModeSeekBar != null) {
            int progress = (int) (currentTime / getMediaPlayerControl().getDuration() * mLockModeSeekBar.getMax());
            mLockModeSeekBar.setProgress(progress);
        }

        updateTimeText(currentTime);
    }

    /**
     * Enables or disables the view and each control with it. The seek bar, forward and backward
     * additionally need a player, a positive duration and seekable media. Previous and next file
     * stay enabled in every state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        NLog.i(TAG, "setEnabled : " + enabled);
        super.setEnabled(enabled);

        boolean isSeekable = getMediaPlayerControl() != null && getMediaPlayerControl().getDuration() > 0.0 && isCurrentMediaSeekable();

        if (mBtnMenu != null) {
            mBtnMenu.setEnabled(enabled);
        }

        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled && isSeekable);
        }

        if (mTextPlaybackRate != null) {
            mTextPlaybackRate.setEnabled(enabled);
        }

        if (mBtnPlaybackRatePlus != null) {
            mBtnPlaybackRatePlus.setEnabled(enabled);
        }

        if (mBtnPlaybackRateMinus != null) {
            mBtnPlaybackRateMinus.setEnabled(enabled);
        }

        if (mBtnABRepeat != null) {
            mBtnABRepeat.setEnabled(enabled);
        }

        if (mBtnSetting != null) {
            mBtnSetting.setEnabled(enabled);
        }

        if (mBtnNextFile != null) {
            mBtnNextFile.setEnabled(true);
        }

        if (mBtnBackward != null) {
            mBtnBackward.setEnabled(enabled && isSeekable);
        }

        if (mBtnPlay != null) {
            mBtnPlay.setEnabled(enabled);
        }

        if (mBtnForward != null) {
            mBtnForward.setEnabled(enabled && isSeekable);
        }

        if (mBtnPrevFile != null) {
            mBtnPrevFile.setEnabled(true);
        }

        if (mBtnChangeScaleMode != null) {
            mBtnChangeScaleMode.setEnabled(enabled);
        }

        if (mBtnUPnP != null) {
            mBtnUPnP.setEnabled(enabled);
        }
    }

    /**
     * The decoder menu item is offered unless the new control reports hardware decoding
     * unavailable; a null control leaves it visible.
     */
    @Override
    public void setHardwareDecoderControl(HardwareDecoderControl hardwareDecoderControl) {
        super.setHardwareDecoderControl(hardwareDecoderControl);
        if (hardwareDecoderControl != null && hardwareDecoderControl.isHardwareVideoDecodingAvailable() == false) {
            mBtnMenuDecoderType.setVisibility(View.GONE);
        } else {
            mBtnMenuDecoderType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the button's selected state changes; visibility is handled by showHeadphoneXButton.
     */
    public void setHeadphoneXButtonEnabled(boolean enable) {
        if (mBtnHeadphoneX != null) {
            mBtnHeadphoneX.setSelected(enable);
        }
    }

    /**
     * If the player already has media open, the OPENED branch of onInfo is replayed to sync the
     * controls; otherwise the display is reset and disabled until onInfo reports progress. A null
     * player changes nothing here.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);

        if (player != null) {
            if (player.getOpenState() != MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                initController();
                setEnabled(false);
            } else {
                onInfo(player, player.getOpenState(), 0);
            }
        }
    }

    public void setOnUPnPListener(OnUPnPListener onUPnPListener) {
        mOnUPnPListener = onUPnPListener;
    }

    @Override
    public void setStatusBarMode(int mode) {
    }

    /**
     * Applies a theme color: panels and status text get it at alpha 204, the switches are tinted,
     * and both seek bars get derived shades. Shades come from HSL, where index 2 is lightness: the
     * progress layer uses the color's lightness times 0.8 at alpha 0xCC, the secondary layer 0.4
     * of that at alpha 0xE6, and the track 0.7 of it at alpha 0x44. A lightness of 0.5 gives 0.4,
     * 0.16 and 0.28. The lock mode bar repeats this from the secondary shade darkened by 0.8.
     */
    public void setThemeColor(int color) {
        mThemeColor = color;

        mBtnMenuLayout.setBackgroundColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));
        mBtnCloseLayout.setBackgroundColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));

        mTextDecoderTypeStatus.setTextColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));

        mTextDrillModeStatus.setTextColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));

        mPlayListView.setThemeColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));

        // mSwitchRandomPlay may be a Switch or a CheckBox depending on the layout, and each kind
        // is tinted its own way.
        if (mSwitchRandomPlay instanceof Switch) {
            ((Switch)mSwitchRandomPlay).getTrackDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
            ((Switch)mSwitchRandomPlay).getThumbDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        } else if (mSwitchRandomPlay instanceof CheckBox) {
            PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
            Drawable d = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
            d.setColorFilter(mThemeColor, mode);
            ((CheckBox)mSwitchRandomPlay).setButtonDrawable(d);
        }

        mSwitchLyrics.getTrackDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);
        mSwitchLyrics.getThumbDrawable().setColorFilter(mThemeColor, PorterDuff.Mode.SRC_IN);

        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        float[] hsv = {0.0f, 0.0f, 0.0f};

        {
            color = mThemeColor;

            ColorUtils.colorToHSL(color, hsv);
            hsv[2] = hsv[2] * 0.8f;
            int backgroundColor = ColorUtils.HSLToColor(hsv);
            backgroundColor = Color.argb(0xCC, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));

            // Requires each seek bar's progress drawable to be a LayerDrawable whose progress and
            // secondary layers are ClipDrawables; the casts throw otherwise.
            LayerDrawable progressDrawable = (LayerDrawable) mSeekBar.getProgressDrawable();
            Drawable progress = (ClipDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable secondProgress = (ClipDrawable) progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);


            float[] hsv2 = {0.0f, 0.0f, 0.0f};
            ColorUtils.colorToHSL(backgroundColor, hsv2);
            hsv2[2] = hsv2[2] * 0.7f;

            float[] hsv3 = {0.0f, 0.0f, 0.0f};
            ColorUtils.colorToHSL(backgroundColor, hsv3);
            hsv3[2] = (float) (hsv3[2] * 0.4);
            int color2 = ColorUtils.HSLToColor(hsv2);
            color2 = Color.argb(0x44, Color.red(color2), Color.green(color2), Color.blue(color2));
            int color3 = ColorUtils.HSLToColor(hsv3);
            color3 = Color.argb(0xE6, Color.red(color3), Color.green(color3), Color.blue(color3));
            // A new PaintDrawable replaces the track background layer entirely, filled with the
            // derived color.
            Drawable backgroundDrawable = new PaintDrawable(color2);

            progress.setColorFilter(backgroundColor, mode);
            secondProgress.setColorFilter(color3, mode);
            backgroundDrawable.setColorFilter(color2, mode);


            progressDrawable.setDrawableByLayerId(android.R.id.progress, progress);
            progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondProgress);
            progressDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);

            float[] hsv4 = {0.0f, 0.0f, 0.0f};
            ColorUtils.colorToHSL(color3, hsv4);
            hsv4[2] = hsv4[2] * 0.8f;
            int backgroundColor2 = ColorUtils.HSLToColor(hsv4);

            backgroundColor2 = Color.argb(0xCC, Color.red(backgroundColor2), Color.green(backgroundColor2), Color.blue(backgroundColor2));

            progressDrawable = (LayerDrawable) mLockModeSeekBar.getProgressDrawable();
            progress = (ClipDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress);
            secondProgress = (ClipDrawable) progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);


            float[] hsv5 = {0.0f, 0.0f, 0.0f};
            ColorUtils.colorToHSL(backgroundColor2, hsv5);
            hsv5[2] = hsv5[2] * 0.7f;

            float[] hsv6 = {0.0f, 0.0f, 0.0f};
            ColorUtils.colorToHSL(backgroundColor2, hsv6);
            hsv6[2] = (float) (hsv6[2] * 0.4);
            color2 = ColorUtils.HSLToColor(hsv5);
            color2 = Color.argb(0x44, Color.red(color2), Color.green(color2), Color.blue(color2));
            int color4 = ColorUtils.HSLToColor(hsv6);
            color4 = Color.argb(0xE6, Color.red(color4), Color.green(color4), Color.blue(color4));
            backgroundDrawable = new PaintDrawable(color2);

            progress.setColorFilter(backgroundColor2, mode);
            secondProgress.setColorFilter(color4, mode);
            backgroundDrawable.setColorFilter(color2, mode);

            progressDrawable.setDrawableByLayerId(android.R.id.progress, progress);
            progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondProgress);
            progressDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
        }
    }

    /**
     * Setting a title also clears the position and duration display, as when new media starts
     * opening.
     */
    @Override
    public void setTitle(String title) {
        initController();

        mTextTitle.setText(title);
    }

    /**
     * With a control set, the device list is measured from its devices; with null, the list and
     * the device button are hidden.
     */
    @Override
    public void setUPnPControl(UPnPControl uPnPControl) {
        super.setUPnPControl(uPnPControl);

        if (uPnPControl != null) {
            updateUPnPButton();
        } else {
            hideUPnPListLayout();
            if (mBtnUPnP != null) {
                mBtnUPnP.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After the base show, focus returns to the last child that had it, so a remote user resumes
     * where they left off.
     */
    @Override
    public void show() {
        super.show();

        if (mLastFocusChildView != null) {
            mLastFocusChildView.requestFocus();
            NLog.i(TAG, "lastFocusChildView requestFocus : " + mLastFocusChildView.getId());
        }
    }

    public void showDTSLogo() {
        if (mImageDTS != null) {
            mImageDTS.setVisibility(View.VISIBLE);
        }
    }

    public void showHeadphoneXButton(boolean show) {
        if (mBtnHeadphoneX != null) {
            if (show) {
                mBtnHeadphoneX.setVisibility(View.VISIBLE);
            } else {
                mBtnHeadphoneX.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restarts the 100 ms refresh. Each tick removes any queued refresh before posting a new one,
     * so at most one mTimerRunnable waits in the Handler's queue even when that thread is busy.
     */
    protected void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.removeCallbacks(mTimerRunnable);
                mTimerHandler.post(mTimerRunnable);
            }
        }, 0, 100);
    }

    /**
     * Cancels the timer and drops any queued refresh; calling it with no timer running does
     * nothing.
     */
    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
            mTimerHandler.removeCallbacks(mTimerRunnable);
        }
    }

    /**
     * Reverse of lockUI; on TV devices focus goes to the screen lock button.
     */
    @Override
    public void unlockUI() {
        mBtnScreenLock.setSelected(false);
        mUnlockModeLayout.setVisibility(View.VISIBLE);

        mLockModeLayout.setVisibility(View.GONE);

        if (null != mOnLockListener) {
            mOnLockListener.onLock(false);
        }

        if (Util.is_gtv_device_type_tv(getContext()) == true) {
            mBtnScreenLock.requestFocus();
        }
    }

    /**
     * Called from the refresh runnable. With media open, the play button's selected state follows
     * isPlaying and the rate label shows the rate with one decimal; before media opens the label
     * reads 1.0x. The drill mode item is shown only while mVideoViewV2 is set.
     */
    @Override
    public void updateControlls() {
        if (getMediaPlayerControl().getDecoderType() == 1) {
            if (mPlaybackRateLayout != null) {
                mPlaybackRateLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mPlaybackRateLayout != null) {
                mPlaybackRateLayout.setVisibility(View.VISIBLE);
            }
        }

        if (getMediaPlayerControl() != null) {
            if (getMediaPlayerControl().getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                if (getMediaPlayerControl().isPlaying()) {
                    if (mBtnPlay != null) {
                        mBtnPlay.setSelected(true);
                    }
                } else {
                    if (mBtnPlay != null) {
                        mBtnPlay.setSelected(false);
                    }
                }

                if (mTextPlaybackRate != null) {
                    mTextPlaybackRate.setText(String.format("%.1fx", getMediaPlayerControl().getPlaybackRate()));
                }
            } else {
                if (mTextPlaybackRate != null) {
                    mTextPlaybackRate.setText(String.format("1.0x"));
                }
            }
        }

        if (mVideoViewV2 != null) {
            mBtnMenuDrillMode.setVisibility(View.VISIBLE);
            getMediaPlayerControl().isDrillMode();
        } else {
            mBtnMenuDrillMode.setVisibility(View.GONE);
        }
    }


    /**
     * Receives NotificationCenter posts as a HashMap whose notificationName entry selects the
     * branch and whose userInfo entry carries the payload; names are compared ignoring case.
     */
    private class MCObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            NLog.i(TAG, "update");
            HashMap map = (HashMap)data;
            String type = (String)map.get("notificationName");
            NLog.i(TAG, "update : " + type);

            if (type.equalsIgnoreCase("onShuffleChanged")) {
                NLog.e(TAG, "update : " + type);

                if (getMediaPlayerControl() != null && getMediaPlayerControl().getMediaPlayerPlayList() != null) {
                    Boolean isShuffle = (Boolean) map.get("userInfo");
                }
            } else if (type.equalsIgnoreCase("onRepeatChanged")) {
                NLog.e(TAG, "update : " + type);

                if (getMediaPlayerControl() != null && getMediaPlayerControl().getMediaPlayerPlayList() != null) {
                    Boolean isRepeat = (Boolean) map.get("userInfo");
                }
            } else if (type.equalsIgnoreCase("onABRepeatModeChanged")) {
                NLog.e(TAG, "update : " + type);
                // userInfo is an Integer mode: 2 hides the buttons and turns player looping off, 1
                // shows them and turns looping on, and 3 rebuilds them without touching looping.
                Integer mode = (Integer) map.get("userInfo");

                if (mode.intValue() == 2) {
                    hideABRepeatUI();

                    mABRepeatBtnLayout.setVisibility(View.GONE);
                    if (getMediaPlayerControl() != null) {
                        getMediaPlayerControl().setLooping(false);
                    }

                } else if (mode.intValue() == 1) {
                    showABRepeatUI();

                    mABRepeatBtnLayout.setVisibility(View.VISIBLE);
                    if (getMediaPlayerControl() != null) {
                        getMediaPlayerControl().setLooping(true);
                    }
                } else if (mode.intValue() == 3) {
                    showABRepeatUI();
                }
            } else if (type.equalsIgnoreCase("onABRepeatStartPositionChanged")) {
                // A start of 0 is shown as unselected and any other value as selected, with the
                // time written on the button.
                if (getABRepeatControl().getABRepeatStartPosition() == 0.0) {
                    mBtnABRepeatStart.setSelected(false);
                } else {
                    mBtnABRepeatStart.setSelected(true);
                }

                mBtnABRepeatStart.setText(Util.timeToString(getABRepeatControl().getABRepeatStartPosition()));

                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            } else if (type.equalsIgnoreCase("onABRepeatEndPositionChanged")) {
                // An end equal to the full duration is shown as unselected.
                if (getABRepeatControl().getABRepeatEndPosition() == getMediaPlayerControl().getDuration()) {
                    mBtnABRepeatEnd.setSelected(false);
                } else {
                    mBtnABRepeatEnd.setSelected(true);
                }

                mBtnABRepeatEnd.setText(Util.timeToString(getABRepeatControl().getABRepeatEndPosition()));

                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            } else if (type.equalsIgnoreCase("onScreenRotationChanged")) {
                if (mBtnRotate != null) {
                    // Same selected rule as in init: any stored rotation other than 0 and 3.
                    if (DataManager.getInstance(getContext()).getScreenRotation() != 0 &&
                            DataManager.getInstance(getContext()).getScreenRotation() != 3) {
                        mBtnRotate.setSelected(true);
                    } else {
                        mBtnRotate.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Serves the device list from getUPnPControl()'s list when one is set, otherwise from
     * mDeviceList, plus an extra row 0 for the local device. The base ArrayAdapter's own storage
     * is never filled; getItem and getCount are overridden so every read goes to the current
     * source.
     */
    private class UPnPAdpater extends ArrayAdapter<IDevice> {

        public UPnPAdpater(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        /**
         * Takes a device index, not a row index; callers pass the row minus one.
         */
        @Override
        public IDevice getItem(int position) {
            if (getUPnPControl() != null) {
                return getUPnPControl().getDeviceList().get(position);
            }

            return mDeviceList.get(position);
        }

        /**
         * One more than the device count for the local device row, so the count is never below 1.
         */
        @Override
        public int getCount() {
            int deviceCount = 0;
            if (getUPnPControl() != null) {
                deviceCount = getUPnPControl().getDeviceList().size();
            } else {
                deviceCount = mDeviceList.size();
            }

            return deviceCount + 1;
        }

        /**
         * Rows are plain padded TextViews, reused when the list supplies one. A row is drawn in
         * the theme color when its name matches the player's decoder name: the local row compares
         * Build.MODEL exactly, device rows compare friendly names ignoring case, and every other
         * row is dark gray.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView txtView;
            if (null != convertView) {
                txtView = (TextView)convertView;
            } else {
                txtView = new TextView(getContext());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                txtView.setLayoutParams(layoutParams);
            }

            int paddingHeight = Util.dpToPixel(getContext(), 7);
            int paddingWidth = Util.dpToPixel(getContext(), 7);

            txtView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);

            if (position == 0) { //This Phone
                String deviceModel = Build.MODEL;
                txtView.setText(deviceModel);
                String decoderName = getMediaPlayerControl().getDecoderName();
                if (decoderName != null && decoderName.equals(deviceModel)) {
                    txtView.setTextColor(mThemeColor);
                } else {
                    txtView.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
                }
            } else {
                IDevice data = getItem(position-1);

                String id = data.getFriendlyName();
                String selectedId = getMediaPlayerControl().getDecoderName();

                txtView.setText(data.getFriendlyName());

                if (null != selectedId && selectedId.equalsIgnoreCase(id)) {
                    txtView.setTextColor(mThemeColor);
                } else {
                    txtView.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
                }
            }

            return txtView;
        }
    }

    /**
     * onSelectDevice receives null when the local device row is picked.
     */
    public interface OnUPnPListener {
        public void onDisconnect();
        public void onSelectDevice(IDevice casting);
    }
}
