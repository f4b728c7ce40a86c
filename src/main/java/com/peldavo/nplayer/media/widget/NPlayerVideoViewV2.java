/*
 * A video view that turns touch input into player commands. One- and two-finger drags change
 * brightness, volume, seek position or playback rate, or pan a zoomed picture; taps and long
 * presses run configurable actions; pinches zoom the video. onTouchEvent is the hub. ACTION_DOWN
 * records the start point and the playback position, the first MOVE past MIN_CONTROL_DISTANCE
 * fixes the drag axis and screen side, later MOVEs go to onUpDownDragGesture or
 * onLeftRightDragGesture, and UP calls the matching end method. Action codes come from
 * SettingManager, once in init for drags and on every event for taps. One shared overlay,
 * mGestureDisplayLayout, shows feedback and is removed by mHandler 500 ms after its last update.
 */
package com.peldavo.nplayer.media.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.TwoFingerGestureDetector;
import com.peldavo.nplayer.utils.Util;
import com.peldavo.nplayer.widget.setting.DecoderSettingView;
import com.peldavo.nplayer.widget.setting.DrillModeSettingView;
import com.peldavo.nplayer.widget.setting.PlaySettingView;
import com.peldavo.nplayer.widget.setting.PlayerSettingView;
import com.peldavo.nplayer.widget.setting.RateSettingView;
import com.peldavo.nplayer.widget.setting.RepeatSettingView;
import com.peldavo.nplayer.widget.setting.ScreenSettingView;
import com.peldavo.nplayer.widget.setting.SubtitleSettingView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses the inherited fields mVideoLayout, mSurfaceView and mMediaPlayerControl for layout and
 * player volume. It assumes the video layout's params are FrameLayout.LayoutParams, because
 * getPos, setPos and applyScale cast them without checking.
 */
public class NPlayerVideoViewV2 extends VideoViewV2 {
    /**
     * Action codes for drags, stored in the gestureDrag* fields and dispatched by
     * onUpDownDragGesture and onLeftRightDragGesture. Each method handles only some of the codes
     * and ignores the rest. The value 0 is also written to mMode to stop the rest of a touch from
     * being processed.
     */
    public static final int GESTURE_MODE_NONE = 0;
    public static final int GESTURE_MODE_DRAG_BRIGHT = 1;
    public static final int GESTURE_MODE_DRAG_VOLUME = 2;
    public static final int GESTURE_MODE_DRAG_SEEK = 3;
    public static final int GESTURE_MODE_REVERSE_SEEK = 4;
    public static final int GESTURE_MODE_FORWARD_BACKWARD = 5;
    public static final int GESTURE_MODE_REVERSE_FORWARD_BACKWARD = 6;
    public static final int GESTURE_MODE_NEXT_TRACK = 7;
    public static final int GESTURE_MODE_PREV_TRACK = 8;
    public static final int GESTURE_MODE_VIDEO_PAN = 9;
    public static final int GESTURE_MODE_PLAYBACK_RATE = 10;
    public static final int GESTURE_MODE_DEFAULT_PLAYBACK_RATE = 11;

    public static final int REPEAT_MODE_OPEN = 1;
    public static final int REPEAT_MODE_CLOSE = 2;

    /**
     * Action codes for taps and long presses, dispatched by on_gesture. Codes with no case there,
     * such as TAP_MODE_NONE and TAP_MODE_POPUP_PLAY, do nothing unless the gesture listener
     * handles them. onDoubleTap gives TAP_MODE_POPUP_PLAY its own meaning: it resets the zoom when
     * the video is zoomed.
     */
    public static final int TAP_MODE_NONE = 0;
    public static final int TAP_MODE_SHOW_HIDE_MENU = 1;
    public static final int TAP_MODE_PLAY_PAUSE = 2;
    public static final int TAP_MODE_VIDEO_SCACLE = 3;
    public static final int TAP_MODE_SCREEN_LOCK = 4;
    public static final int TAP_MODE_POPUP_PLAY = 5;
    public static final int TAP_MODE_FAST_FORWARD_BACKWARD = 6;
    public static final int TAP_MODE_TRACK = 7;
    public static final int TAP_MODE_DEFAULT_PLAYBACK_RATE = 8;

    public final String TAG = "NPlayerVideoViewV2";

    /**
     * Any message removes the overlay and nulls the field, so the next show* call builds a fresh
     * one. Each show* method removes pending message 0 and posts a new one 500 ms ahead, so the
     * overlay stays up while updates keep arriving. The handler is also used to post brightness
     * steps and the deferred applyScale onto the thread that created the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mGestureDisplayLayout != null) {
                removeView(mGestureDisplayLayout);
                mGestureDisplayLayout = null;
            }
        }
    };


    /**
     * A seek drag across the full view width, or the full height for vertical seeks, covers at
     * most this many seconds; shorter media maps the width to its own length. MIN_CONTROL_DISTANCE
     * is how many pixels the first move must travel before the drag is classified; until then
     * every MOVE returns early and the check repeats.
     */
    private final double SECOND_WIDTH_UNIT = 180;
    private final double MIN_CONTROL_DISTANCE = 50;

    private AudioManager mAudioManager;
    /**
     * Reflected AudioManager methods. They stay null until initRemoteControlRegisterationMethods
     * fills them, and registerRemoteControl and unregisterRemoteControl return without doing
     * anything while they are null.
     */
    private Method mUnregisterMediaButtonEventReceiver;
    private Method mRegisterMediaButtonEventReceiver;
    private ComponentName mRemoteControlResponder;
    /**
     * Highest STREAM_MUSIC index, or 1 when the device volume is fixed. With fixed volume, the
     * volume code works on the player's own 0..1 volume instead of the system stream index.
     */
    private int mMaxVolume;
    /**
     * Colour given to each setting popup when it is built. setThemeColor stores a darkened
     * version, and it affects only popups created after the call.
     */
    private int mThemeColor;

    /**
     * Non-null while a beginBrightness repeat is running. It keeps a second timer from starting
     * until endBrightness cancels this one.
     */
    private Timer mBrightnessTimer;
    /**
     * Brightness values from Util are treated as 0..255 and divided by this to get a 0..1
     * fraction.
     */
    private final float MAX_BRIGHTNESS = 255.0f;

    /**
     * Per-touch state. The two side flags are set on the first classified MOVE of every drag:
     * volume when the start point is right of centre, brightness otherwise. mIsLeftRightDrag marks
     * a horizontal drag. Any of the three makes the pinch listener ignore scaling. mIsPaused
     * records that a seek drag paused playback, so UP resumes it.
     */
    private boolean mIsVolumeControl = false;
    private boolean mIsBrightControl = false;
    private boolean mIsLeftRightDrag = false;
    private boolean mIsFirstMoveEvent = false;
    private boolean mIsPaused = false;
    private boolean mIsStartSeek = false;

    /**
     * Anchor of the current drag. It is set on DOWN, or to the two-finger midpoint on
     * POINTER_DOWN, and nulled by the end handlers. Pan cases move it to each new point so they
     * apply only the latest delta. The start* snapshots are taken at DOWN or at the first
     * classified move, so drags compute absolute values from the start instead of adding up small
     * steps.
     */
    private PointF mStartPos = null;
    private double mStartPosition;
    private double mStartVolume;
    private double mPrevVolume;
    private double mStartPlaybackRate;
    private int mStartBrightness;

    //for zoomInOut
    private int mVideoWidth;
    /**
     * Unscaled video size (width and height) from setResizeVideo. applyScale multiplies both by
     * mScaleFactor.
     */
    private int mVideoHeight;


    /**
     * mScaleFactor is the current zoom. ScaleListener clamps it to 0.1..3.0, and toggleScreen and
     * the popup-mode double tap reset it to 1.
     */
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1;
    // touch state: 0 none, 1 one finger, 2 two fingers, 3 scaling
    private int mMode = 0;

    /**
     * While mSeekingTimer is non-null, a repeating seek runs every 200 ms. mSeekingHandler moves
     * each step from the timer thread onto the thread that called beginSeek.
     */
    private Timer mSeekingTimer;
    private Handler mSeekingHandler;

    /**
     * Each field holds the currently open popup of its kind. The show* methods close any old one
     * first, and most set a dismiss listener that nulls the field, so there is never more than one
     * popup per kind.
     */
    private PlayerSettingView mPlayerSettingView;
    private DecoderSettingView mDecoderSettingView;
    private PlaySettingView mPlaySettingView;
    private SubtitleSettingView mSubtitleSettingView;
    private RepeatSettingView mRepeatSettingView;
    private ScreenSettingView mScreenSettingView;
    private BookmarkListView mBookmarkListView;
    private RateSettingView mRateSettingView;
    private DrillModeSettingView mDrillModeSettingView;
    /**
     * mCenter takes the two-finger midpoint at POINTER_DOWN. mIsZoomInOut decides whether pinches
     * reach mScaleDetector; it is loaded from and saved to SettingManager. mDisplayTextColor is
     * applied to the overlay only when the overlay is created.
     */
    private PointF mCenter = null;
    private boolean mIsZoomInOut = true;
    private int mDisplayTextColor;

    private GestureDisplayLayout mGestureDisplayLayout;
    /**
     * Gets the first chance at each tap command, but only while a controller exists and its UI is
     * unlocked; a true return skips the built-in action.
     */
    private NPlayerVideoView.OnGestureCommandListener mOnGestureCommandListener;

    /**
     * Icons passed to the overlay on every update, so a setter takes effect at the next update.
     */
    private int mGestureVolumeResourceId = R.drawable.gesture_speaker;
    private int mGestureBrightnessResourceId = R.drawable.gesture_bright;
    private int mGestureForwardResourceId = R.drawable.gesture_right;
    private int mGestureBackwardRecsourdId = R.drawable.gesture_left;

    /**
     * Defaults only: init replaces all six with values from SettingManager.
     */
    private int gestureDragLeftUpDownMode = GESTURE_MODE_DRAG_BRIGHT;
    private int gestureDragRightUpDownMode = GESTURE_MODE_DRAG_VOLUME;
    private int gestureDragLeftRight = GESTURE_MODE_DRAG_SEEK;
    private int twoFingerGestureDragLeftUpDownMode = GESTURE_MODE_VIDEO_PAN;
    private int twoFingerGestureDragRightUpDownMode = GESTURE_MODE_VIDEO_PAN;
    private int twoFingerGestureDragLeftRight = GESTURE_MODE_VIDEO_PAN;

    /**
     * Reread from SettingManager on each tap or long press, so these starting values are
     * overwritten at the first event.
     */
    private int singleTapMode = TAP_MODE_SHOW_HIDE_MENU;
    private int doubleTapMode = TAP_MODE_VIDEO_SCACLE;
    private int longPressMode = TAP_MODE_SCREEN_LOCK;

    //two finger gesture
    private TwoFingerGestureDetector mTwoFingerGestureDetector;

    /**
     * Both constructors call init after super, so the inherited state that init uses, such as the
     * subtitle view, already exists.
     */
    public NPlayerVideoViewV2(Context context) {
        super(context);
        init();
    }

    public NPlayerVideoViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shows the volume as a stream index out of totalVolume. On first use it creates the overlay,
     * gives it the current text colour and adds it as a child. It then cancels the pending hide
     * and schedules a new one 500 ms later, so the overlay disappears half a second after the last
     * update.
     */
    public void showVolumeText(int curVolume, int totalVolume) {
        if (mGestureDisplayLayout == null) {
            mGestureDisplayLayout = new GestureDisplayLayout(getContext());
            mGestureDisplayLayout.setTextColor(mDisplayTextColor);
            this.addView(mGestureDisplayLayout);
        }

        mHandler.removeMessages(0);
        mGestureDisplayLayout.setVolumeDisplay(curVolume, totalVolume, mGestureVolumeResourceId);
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Shows the volume as a percentage. It is used when the device volume is fixed, with values
     * such as percent * 100 from the drag gestures or a rounded 0..100 from doVolumeUp and
     * doVolumeDown.
     */
    public void showVolumeText(double volume) {
        if (mGestureDisplayLayout == null) {
            mGestureDisplayLayout = new GestureDisplayLayout(getContext());
            mGestureDisplayLayout.setTextColor(mDisplayTextColor);
            this.addView(mGestureDisplayLayout);
        }

        mHandler.removeMessages(0);
        mGestureDisplayLayout.setVolumeDisplay(volume, mGestureVolumeResourceId);
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Starts a repeating doForward or doBackward every 200 ms, with the first step at delay 0. It
     * returns without starting if a seek timer is already running, the media is not seekable, or
     * the controller is missing or disabled. Each step runs through mSeekingHandler, then posts
     * the onUpdateHideUITime notification. The repeat continues until endSeek.
     */
    private void beginSeek(final boolean isForward) {
        if (mSeekingTimer != null) {
            return;
        }

        if (!isSeekable()) {
            return;
        }

        if (getMediaController() == null || !getMediaController().isEnabled()) {
            return;
        }

        // Handler() binds to the looper of the thread running beginSeek, so seek and UI calls run
        // there and not on the Timer's background thread.
        mSeekingTimer = new Timer();
        mSeekingHandler = new Handler();
        mSeekingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSeekingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isForward) {
                            doForward();
                        } else {
                            doBackward();
                        }
                        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                    }
                });
            }
        }, 0, 200);
    }

    /**
     * The close* helpers share one pattern: close the popup if one is held, then drop the
     * reference so the matching show* can build a new one. They do nothing when the field is
     * already null.
     */
    private void closeBookmarkListView() {
        if (mBookmarkListView != null) {
            mBookmarkListView.close();
            mBookmarkListView = null;
        }
    }

    private void closeDecoderSettingView() {
        if (mDecoderSettingView != null) {
            mDecoderSettingView.close();
            mDecoderSettingView = null;
        }
    }

    private void closeDrillModeSettingView() {
        if (mDrillModeSettingView != null) {
            mDrillModeSettingView.close();
            mDrillModeSettingView = null;
        }
    }

    private void closePlaySettingView() {
        if (mPlaySettingView != null) {
            mPlaySettingView.close();
            mPlaySettingView = null;
        }
    }

    private void closePlayerSettingView() {
        if (mPlayerSettingView != null) {
            mPlayerSettingView.close();
            mPlayerSettingView = null;
        }
    }

    private void closeRepeatSettingView() {
        if (mRepeatSettingView != null) {
            mRepeatSettingView.close();
            mRepeatSettingView = null;
        }
    }

    private void closeScreenSettingView() {
        if (mScreenSettingView != null) {
            mScreenSettingView.close();
            mScreenSettingView = null;
        }
    }

    /**
     * Cancels the timer and clears queued runnables from the handler, so a step already posted but
     * not yet run does not seek after the gesture ends. It is safe to call when no seek is
     * running.
     */
    private void endSeek() {
        if (mSeekingTimer != null) {
            mSeekingTimer.purge();
            mSeekingTimer.cancel();
            mSeekingTimer = null;
        }

        if (mSeekingHandler != null) {
            mSeekingHandler.removeCallbacksAndMessages(null);
            mSeekingHandler = null;
        }
    }

    /**
     * Returns the video layout's current top-left offset, read from its FrameLayout margins; the
     * cast throws if the params are another type.
     */
    private Point getPos() {
        final FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) (mVideoLayout).getLayoutParams();
        return new Point(layout.leftMargin, layout.topMargin);
    }

    /**
     * Loads the zoom flag and the six drag mappings from SettingManager and builds the pinch and
     * two-finger detectors. It also reads the maximum volume and sets the subtitle text size. Tap
     * modes are not read here, because the tap handlers reread them on every event.
     */
    private void init() {
        mThemeColor = ResourcesCompat.getColor(getResources(), R.color.default_theme_color, null);
        mIsZoomInOut = (SettingManager.getVideoScalable(getContext()) == 1);

        gestureDragLeftRight = SettingManager.getScreenHorizontalDragMode(getContext());
        gestureDragLeftUpDownMode = SettingManager.getScreenLeftVerticalDrag(getContext());
        gestureDragRightUpDownMode = SettingManager.getScreenRightVerticalDrag(getContext());

        twoFingerGestureDragLeftRight = SettingManager.getTwoFingerScreenHorizontalDragMode(getContext());
        twoFingerGestureDragLeftUpDownMode = SettingManager.getTwoFingerScreenLeftVerticalDrag(getContext());
        twoFingerGestureDragRightUpDownMode = SettingManager.getTwoFingerScreenRightVerticalDrag(getContext());

        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Names the receiver class nested in NPlayerVideoView, not the RemoteControlReceiver
        // declared in this class. It is the component that the reflected register and unregister
        // calls pass to AudioManager.
        mRemoteControlResponder = new ComponentName(getContext().getPackageName(),
                NPlayerVideoView.RemoteControlReceiver.class.getName());

        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With fixed volume, mMaxVolume = 1 makes the clamps in doVolumeUp and the percent maths
        // treat the player volume as a 0..1 value.
        if (isVolumeFixed()) {
            mMaxVolume = 1;
        }


        mDisplayTextColor = getContext().getResources().getColor(R.color.menu_text_color);

        getSubtitleView().setTextSize(SettingManager.getSubtitleFontSize(getContext()));
        getSubtitleView().setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {
            @Override
            public void onLongPress(MotionEvent e) {

            }
        });

        mSubtitleSettingView = null;

        // Two-finger taps read their action code from SettingManager each time and go through
        // on_gesture, so the listener and lock rules there apply to them too.
        mTwoFingerGestureDetector = new TwoFingerGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int mode = SettingManager.getTwoFingerDoubleTapMode(getContext());
                on_gesture(mode, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                NLog.i(TAG, "onSingleTapConfirmed");
                int mode = SettingManager.getTwoFingerSingleTapMode(getContext());
                on_gesture(mode, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Looks up each AudioManager method by reflection, once, only while the field is null. If a
     * method is missing, NoSuchMethodException leaves its field null and the register call for it
     * does nothing.
     */
    private void initRemoteControlRegisterationMethods() {
        try {
            if (mRegisterMediaButtonEventReceiver == null) {
                mRegisterMediaButtonEventReceiver = AudioManager.class.getMethod(
                        "registerMediaButtonEventReceiver",
                        new Class[] {ComponentName.class});
            }
            if (mUnregisterMediaButtonEventReceiver == null) {
                mUnregisterMediaButtonEventReceiver = AudioManager.class.getMethod(
                        "unregisterMediaButtonEventReceiver",
                        new Class[] {ComponentName.class});
            }
        } catch (NoSuchMethodException nsme) {
          /* method not available on this platform */
        }
    }

    /**
     * Reports AudioManager.isVolumeFixed. When it is true, volume changes go to the player through
     * setVolume instead of the music stream.
     */
    private boolean isVolumeFixed() {
        if (mAudioManager.isVolumeFixed()) {
            return true;
        }
        return false;
    }

    /**
     * Runs one tap action. A registered listener gets the command first, but only when a
     * controller exists and the UI is unlocked; a true return ends the call. Otherwise the switch
     * performs the built-in action. x and y matter only for the modes that split the screen into
     * zones.
     */
    private void on_gesture(int gesture, float x, float y) {
        if (mOnGestureCommandListener != null) {
            if (getMediaController() != null && !getMediaController().isLockUI()) {
                if (mOnGestureCommandListener.onGestureCommand(gesture)) {
                    return;
                }
            }
        }

        switch (gesture) {
            // Locks the UI if it is not already locked, then calls showUI in either case.
            case TAP_MODE_SCREEN_LOCK:
                if (getMediaController() != null) {
                    if (!getMediaController().isLockUI()) {
                        getMediaController().lockUI();
                    }

                    showUI();
                }
                break;
            case TAP_MODE_SHOW_HIDE_MENU:
                if (getMediaController() != null) {
                    if (getMediaController().getVisibility() == View.VISIBLE) {
                        hideUI();
                    } else {
                        showUI();
                    }
                }
                break;
            case TAP_MODE_PLAY_PAUSE:
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                break;
            case TAP_MODE_DEFAULT_PLAYBACK_RATE:
                setPlaybackRate(1.0);
                break;
            // Ignored while locked. toggleScreen also resets the zoom to 1.
            case TAP_MODE_VIDEO_SCACLE:
                if (getMediaController() != null && !getMediaController().isLockUI()) {
                    toggleScreen();
                }
                break;
            case TAP_MODE_FAST_FORWARD_BACKWARD:
                // Splits the width into thirds using integer division first. For width 1000,
                // 1000/3 = 333 and 333*2 = 666: x > 666 seeks forward, x < 333 seeks back, and a
                // tap in between toggles play and pause.
                if (x > getWidth()/3 * 2) {
                    doForward();
                } else if(x < getWidth()/3) {
                    doBackward();
                } else {
                    //center
                    if (isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                }
                break;
            case TAP_MODE_TRACK:
                // The right half of the view plays the next file and the left half plays the
                // previous one; x equal to half the width counts as left.
                if (x > getWidth()/2) {
                    playNextFile();
                } else {

                    playPrevFile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Calls the reflected register method. If the call itself throws, the RuntimeException or
     * Error behind the InvocationTargetException is rethrown unchanged, and any other cause is
     * wrapped in RuntimeException. IllegalAccessException is only printed.
     */
    private void registerRemoteControl() {
        try {
            if (mRegisterMediaButtonEventReceiver == null) {
                return;
            }

            mRegisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
        } catch (InvocationTargetException ite) {
          /* unpack original exception when possible */
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
          /* unexpected checked exception; wrap and re-throw */
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Moves the video layout to (x, y) and clamps each axis. If the video is larger than the view,
     * a positive offset snaps to 0. If the video is smaller, it is centred. If the offset runs
     * past the far edge, it is clamped there. Example for a 1000 px view and a 1500 px video: x =
     * 100 gives 0, x = -700 gives -500, and x = -200 stays.
     */
    private void setPos(final int x,final int y) {
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) (mVideoLayout).getLayoutParams();

        layout.leftMargin = x;
        layout.topMargin = y;
        if (x > 0 && getWidth() < layout.width) {
            layout.leftMargin = 0;
        } else if (getWidth() > layout.width) {
            layout.leftMargin = (getWidth() - layout.width) / 2;
        } else if (layout.leftMargin < getWidth() - layout.width) {
            layout.leftMargin = getWidth() - layout.width;
        }

        if (layout.topMargin > 0 && getHeight() < layout.height) {
            layout.topMargin = 0;
        } else if (getHeight() > layout.height) {
            layout.topMargin = (getHeight() - layout.height) / 2;
        } else if (layout.topMargin < getHeight() - layout.height) {
            layout.topMargin = getHeight() - layout.height;
        }

        // The right and bottom margins take up the rest of the view. For the example above, 1000 -
        // (1500 + -200) = -300.
        layout.rightMargin = getWidth() - (layout.width + layout.leftMargin);
        layout.bottomMargin = getHeight() - (layout.height + layout.topMargin);

        // Keeps the surface the same size as the layout, so the rendered picture follows the
        // zoomed layout.
        if (mSurfaceView != null) {
            mSurfaceView.getLayoutParams().width = layout.width;
            mSurfaceView.getLayoutParams().height = layout.height;
            mSurfaceView.requestLayout();
        }
        mVideoLayout.requestLayout();
    }

    /**
     * percentage is 0..100 here, because callers multiply the 0..1 fraction by 100.
     */
    private void showBrigntnessText(float percentage) {
        if (mGestureDisplayLayout == null) {
            mGestureDisplayLayout = new GestureDisplayLayout(getContext());
            mGestureDisplayLayout.setTextColor(mDisplayTextColor);
            this.addView(mGestureDisplayLayout);
        }

        mHandler.removeMessages(0);
        mGestureDisplayLayout.setBrightnessDisplay(percentage, mGestureBrightnessResourceId);
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * The overlay receives the raw factor, for example 1.5 for a 150 % zoom.
     */
    private void showScaleText(float scale) {
        if (mGestureDisplayLayout == null) {
            mGestureDisplayLayout = new GestureDisplayLayout(getContext());
            mGestureDisplayLayout.setTextColor(mDisplayTextColor);
            this.addView(mGestureDisplayLayout);
        }

        mHandler.removeMessages(0);
        mGestureDisplayLayout.setScaleText(scale);
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * isRewind tells the overlay which of the backward and forward icons to use.
     */
    private void showSeekingText(String text, boolean isRewind) {
        if (mGestureDisplayLayout == null) {
            mGestureDisplayLayout = new GestureDisplayLayout(getContext());
            mGestureDisplayLayout.setTextColor(mDisplayTextColor);
            this.addView(mGestureDisplayLayout);
        }

        mHandler.removeMessages(0);
        mGestureDisplayLayout.setSeekingDisplay(text, isRewind, mGestureBackwardRecsourdId, mGestureForwardResourceId);
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Same unwrapping as registerRemoteControl, except that IllegalAccessException is written to
     * standard error.
     */
    private void unregisterRemoteControl() {
        try {
            if (mUnregisterMediaButtonEventReceiver == null) {
                return;
            }
            mUnregisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
        } catch (InvocationTargetException ite) {
        /* unpack original exception when possible */
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
        /* unexpected checked exception; wrap and re-throw */
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            System.err.println("unexpected " + ie);
        }
    }

    /**
     * Resizes the video layout to the stored video size times scaleFactor and keeps the zoom
     * centred on the point that was centred before. It returns early when the layout already has
     * that size. At factor 1 it skips the margin maths and lets recalcLayout lay the video out
     * again. Example: view 1000 wide, video 1000 at margin 0, factor 1.5 gives width 1500, centre
     * 500, leftMargin 500 - 750 = -250, which lies within [-500, 0] and stays.
     */
    public void applyScale(float scaleFactor) {
        mScaleFactor = scaleFactor;

        NLog.i(TAG, "applyScale : " + mScaleFactor);

        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) (mVideoLayout).getLayoutParams();

        // Compares using the same truncating int casts as the resize below, so a repeated call
        // with the same factor does nothing.
        if (layout.height == (int)(mVideoHeight * mScaleFactor)
                && layout.width == (int)(mVideoWidth * mScaleFactor)) {
            return;
        }


        // The centre is taken before the resize, because the margins below are derived from it.
        int centerX = layout.leftMargin + layout.width/2;
        int centerY = layout.topMargin + layout.height/2;

        layout.height =(int)(mVideoHeight * mScaleFactor);
        layout.width = (int)(mVideoWidth * mScaleFactor);

        // At factor 1 the surface is resized here and recalcLayout sets the final placement, so
        // the centre computed above is not used.
        if (scaleFactor == 1) {
            if (mSurfaceView != null) {
                mSurfaceView.getLayoutParams().width = layout.width;
                mSurfaceView.getLayoutParams().height = layout.height;
                mSurfaceView.requestLayout();
            }
            mVideoLayout.requestLayout();
            recalcLayout(false);

            NLog.e(TAG, "applyScale");
            return;
        }

        // A video wider than the view keeps the old centre, clamped to [view - video, 0] so no gap
        // opens on either side. A narrower video is centred. An equal width is clamped to the far
        // edge.
        if (getWidth() < layout.width) {
            layout.leftMargin = centerX - layout.width/2;
            if (layout.leftMargin < getWidth() - layout.width) {
                layout.leftMargin = getWidth() - layout.width;
            } else if (layout.leftMargin > 0) {
                layout.leftMargin = 0;
            }
        } else if (getWidth() > layout.width) {
            layout.leftMargin = (getWidth() - layout.width) / 2;
        } else if (layout.leftMargin < getWidth() - layout.width) {
            layout.leftMargin = getWidth() - layout.width;
        }

        // The vertical axis follows the same three rules as the horizontal one.
        if (getHeight() < layout.height) {
            layout.topMargin = centerY - layout.height/2;
            if (layout.topMargin < getHeight() - layout.height) {
                layout.topMargin = getHeight() - layout.height;
            } else if (layout.topMargin > 0) {
                layout.topMargin = 0;
            }

        } else if (getHeight() > layout.height) {
            layout.topMargin = (getHeight() - layout.height) / 2;
        } else if (layout.topMargin < getHeight() - layout.height) {
            layout.topMargin = getHeight() - layout.height;
        }

        if (mSurfaceView != null) {
            mSurfaceView.getLayoutParams().width = layout.width;
            mSurfaceView.getLayoutParams().height = layout.height;
            mSurfaceView.requestLayout();
        }
        mVideoLayout.requestLayout();

        NLog.i(TAG, String.format("applyScale size : %d %d %d %d", getWidth(), getHeight(), layout.width, layout.height));
        NLog.i(TAG, String.format("applyScale margin : %d %d %d %d", layout.leftMargin, layout.topMargin, layout.rightMargin, layout.bottomMargin));
    }

    /**
     * beginBackward and beginForward each start a repeating seek that must be stopped with
     * endBackward or endForward; both pairs share one seek timer.
     */
    public void beginBackward() {
        beginSeek(false);
    }

    /**
     * Every 200 ms, starting at once, moves the system brightness 10 % up or down from its current
     * value, clamped to 0..1, and saves the new value in DataManager and the overlay. It returns
     * without starting if a timer is already running or the view is disabled. Example going up
     * from 128: 128/255 = 0.502, plus 0.1 = 0.602, times 255 = 153.5, stored as 153.
     */
    public void beginBrightness(final boolean bUp) {
        if (mBrightnessTimer != null) {
            return;
        }

        if (!isEnabled()) {
            return;
        }

        mBrightnessTimer = new Timer();
        mBrightnessTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            float changeValue = 0.1f;
                            float percentage = Util.getScreenBrightness(getContext()) / MAX_BRIGHTNESS;
                            if (bUp) {
                                percentage += changeValue;
                                if (percentage > 1.0f) {
                                    percentage = 1.0f;
                                }

                                int new_value = (int) (MAX_BRIGHTNESS * percentage);

                                Util.setScreenBrightness(getContext(), new_value);
                                DataManager.getInstance(getContext()).setScreenBrightnessValue(new_value);
                                showBrigntnessText(percentage * 100);
                            } else {
                                percentage -= changeValue;
                                if (percentage < 0.0f) {
                                    percentage = 0.0f;
                                }

                                float new_value = MAX_BRIGHTNESS * percentage;
                                // Going down, a zero result is stored as 1, so this path never
                                // writes brightness 0; the overlay still shows 0 %.
                                if (new_value == 0) {
                                    new_value = 1;
                                }

                                Util.setScreenBrightness(getContext(), (int) (new_value));
                                DataManager.getInstance(getContext()).setScreenBrightnessValue((int) (new_value));
                                showBrigntnessText(percentage * 100);
                            }
                        }
                    });
                }
            }
        }, 0, 200);
    }

    public void beginForward() {
        beginSeek(true);
    }

    /**
     * Seeks back by the DataManager step, given in seconds and turned into ms, with 0 as the
     * floor. The controller's time is updated, and on TV devices the overlay shows the change and
     * the new time. Example: at 3000 ms with a 10 s step, 3000 - 10000 = -7000, which becomes 0.
     */
    @Override
    public void doBackward() {
        if (!isSeekable()) {
            return;
        }

        double fast_back_ms = DataManager.getInstance(getContext()).getFastBackFoward() * 1000;
        double curret_pos_ms = getCurrentPosition();
        double new_pos = curret_pos_ms - fast_back_ms;
        if (new_pos < 0) {
            new_pos = 0;
        }

        seekTo((int) (new_pos));

        if(Util.is_gtv_device_type_tv(getContext())) {
            showSeekingText(String.format("%s\n[%s]", Util.timeToString(new_pos - curret_pos_ms), Util.timeToString(new_pos)), true);
        }

        if (getMediaController() != null) {
            getMediaController().setCurrentTime((int) (new_pos));
        }
    }

    /**
     * Seeks forward by the DataManager step. If that passes the end, the target becomes 5 s before
     * the end. Example: duration 60000, position 55000, step 10 s gives 65000 > 60000, so the
     * target becomes 55000.
     */
    @Override
    public void doForward() {
        if (!isSeekable()) {
            return;
        }

        double fastForwardMs = DataManager.getInstance(getContext()).getFastFoward() * 1000;
        double currentPositionMs = getCurrentPosition();
        double newPositionMs = currentPositionMs + fastForwardMs;
        if (newPositionMs > getDuration()) {
            newPositionMs = getDuration() - 5000;
        }

        seekTo((int) newPositionMs);

        if(Util.is_gtv_device_type_tv(getContext())) {
            showSeekingText(String.format("%s\n[%s]", Util.timeToString(newPositionMs - currentPositionMs), Util.timeToString(newPositionMs)), false);
        }

        if (getMediaController() != null) {
            getMediaController().setCurrentTime((int) newPositionMs);
        }
    }

    /**
     * Lowers the volume one step. Normally the step is one stream index, with ratio = max/100 so
     * that percent = index/max. Example with max 15: index 8 becomes 7, and 7 / 0.15 / 100 =
     * 0.467. On fixed-volume devices it lowers the player's 0..1 volume by 0.05; ratio 0.01 makes
     * percent equal to that value, and setVolume applies it. setStreamVolume receives the clamped
     * fraction in both modes.
     */
    @Override
    public void doVolumeDown() {
        double currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        double ratio = mMaxVolume / 100.0f;
        int mode = 0;
        if (isVolumeFixed()) {
            currentVolume = mMediaPlayerControl.getVolume();
            mode = 1;
            ratio = 0.01;
        }

        if(mode == 0) {
            currentVolume -= 1.0;
        } else {
            currentVolume -= 0.05f;
        }

        if (currentVolume < 0) {
            currentVolume = 0;
        }


        double percent = currentVolume / ratio / 100;
        if (percent < 0) {
            percent = 0;
        }

        if(percent > 1.0) {
            percent = 1.0;
        }

        setStreamVolume(percent);

        if(mode == 0) {
            // FLAG_SHOW_UI is passed only when Bluetooth A2DP or a wired headset is on; otherwise
            // the change is silent apart from this view's own overlay.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume),
                    mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ?
                            AudioManager.FLAG_SHOW_UI : 0);
            showVolumeText((int) (currentVolume), mMaxVolume);
        } else {
            setVolume(percent);
            showVolumeText((int) (Math.round(100 * percent)));
       }
    }

    /**
     * Mirror of doVolumeDown: one index up, or 0.05 up in fixed mode, capped at mMaxVolume. In
     * fixed mode mMaxVolume is 1, so the cap keeps the player volume at or below 1. Example with
     * max 15: index 14 becomes 15, percent 1.0, and the overlay shows 15/15.
     */
    @Override
    public void doVolumeUp() {
        double currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        double ratio = mMaxVolume / 100.0f;
        int mode = 0;
        if (isVolumeFixed()) {
            currentVolume = mMediaPlayerControl.getVolume();
            mode = 1;
            ratio = 0.01;
        }

        if(mode == 0) {
            currentVolume += 1;
        } else {
            currentVolume += 0.05f;
        }

        if (currentVolume > mMaxVolume) {
            currentVolume = mMaxVolume;
        }


        double percent = currentVolume / ratio / 100;
        if (percent < 0) {
            percent = 0;
        }

        if(percent > 1.0) {
            percent = 1.0;
        }

        setStreamVolume(percent);


        if(mode == 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume),
                    mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ?
                            AudioManager.FLAG_SHOW_UI : 0);
            showVolumeText((int) (currentVolume), mMaxVolume);
        } else {
            setVolume(percent);
            showVolumeText((int) (Math.round(100 * percent)));
        }
    }

    public void endBackward() {
        endSeek();
    }

    /**
     * Purges and cancels the repeat started by beginBrightness and clears the field so a new
     * repeat can start. It does nothing when none is running.
     */
    public void endBrightness() {
        if (mBrightnessTimer != null) {
            mBrightnessTimer.purge();
            mBrightnessTimer.cancel();
            mBrightnessTimer = null;
        }
    }

    public void endForward() {
        endSeek();
    }

    /**
     * Straight-line distance between two points; (0,0) and (3,4) give 5.
     */
    public double getDistance(PointF p1, PointF p2) {
        return Math.sqrt(Math.pow(Math.abs(p2.x - p1.x), 2) + Math.pow(Math.abs(p2.y - p1.y), 2));
    }

    /**
     * Closes six popup kinds. onInfo calls it when playback reports it has stopped.
     */
    public void hideAllSettingView() {
        closePlayerSettingView();
        closeDecoderSettingView();
        closePlaySettingView();
        closeRepeatSettingView();
        closeScreenSettingView();
        closeBookmarkListView();
    }

    /**
     * True from the first classified move of a drag that started right of centre until UP or
     * CANCEL clears it.
     */
    public boolean isVolumeControl() {
        return mIsVolumeControl;
    }

    /**
     * Does nothing while the controller is missing or locked, but still consumes the event. The
     * mode is reread each time. In popup-play mode a zoomed video is only reset to 1; otherwise
     * the mode goes to on_gesture, where popup-play has no built-in case.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        super.onDoubleTap(e);
        if (getMediaController() != null && !getMediaController().isLockUI()) {
            doubleTapMode = SettingManager.getDoubleTapMode(getContext());
            if (doubleTapMode == TAP_MODE_POPUP_PLAY && mScaleFactor != 1) {
                mScaleFactor = 1;
                showScaleText(mScaleFactor);
                applyScale(mScaleFactor);

                return true;
            }
            on_gesture(doubleTapMode, e.getX(), e.getY());
        }

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    /**
     * On MEDIA_INFO_PLAYSTATE_STOPPED, closes the open setting popups after the inherited handling
     * has run.
     */
    @Override
    public void onInfo(MediaPlayer mp, int what, int extra) {
        super.onInfo(mp, what, extra);
        if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED) {
            hideAllSettingView();
        }
    }

    /**
     * Handles a horizontal drag, one- or two-finger, using mapping codes read from settings.
     * Brightness, volume and seek work on absolute values from the DOWN snapshot. Pan moves
     * mStartPos each time so it applies only the latest delta. The forward/backward and track
     * modes act once and then set mMode to 0, so onTouchEvent ignores further moves until the next
     * DOWN.
     */
    void onLeftRightDragGesture(PointF e, boolean isTwoFingerGesture) {
        int gestureMode = gestureDragLeftRight;
        if (isTwoFingerGesture) {
            gestureMode = twoFingerGestureDragLeftRight;
        }

        switch (gestureMode) {
            case GESTURE_MODE_VIDEO_PAN:
                Point oldPos = getPos();
                float newPosX = 0;
                float newPosY = 0;

                float x = e.x - mStartPos.x;
                float y = e.y - mStartPos.y;

                // A layout narrower than the view is kept centred; a wider one moves by the finger
                // delta and is clamped to [view - video, 0] so no edge pulls inside the view.
                if (mVideoLayout.getWidth() < getWidth()) {
                    newPosX = (getWidth() - mVideoLayout.getWidth()) / 2.0f;
                } else {
                    newPosX = oldPos.x + x;
                    if (newPosX > 0) {
                        newPosX = 0;
                    }

                    if (newPosX < getWidth() - mVideoLayout.getWidth()) {
                        newPosX = getWidth() - mVideoLayout.getWidth();
                    }
                }

                if (mVideoLayout.getHeight() < getHeight()) {
                    newPosY = (getHeight() - mVideoLayout.getHeight()) / 2.0f;
                } else {
                    newPosY = oldPos.y + y;
                    if (newPosY > 0) {
                        newPosY = 0;
                    }

                    if (newPosY < getHeight() - mVideoLayout.getHeight()) {
                        newPosY = getHeight() - mVideoLayout.getHeight();
                    }
                }

                setPos((int) newPosX, (int) newPosY);
                mStartPos = e;
                break;
            case GESTURE_MODE_DRAG_BRIGHT:
                // Dragging right brightens. The full width covers the whole range, added to the
                // starting brightness. Example: width 1000, start 127.5 (0.5), drag +200 gives
                // 0.7, and 0.7 * 255 = 178.5, stored as 178.
                float percentage = ((e.x - mStartPos.x) / (float) getWidth()) + mStartBrightness / MAX_BRIGHTNESS;
                if (percentage > 1.0f) {
                    percentage = 1.0f;
                }
                if (percentage < 0.0f) {
                    percentage = 0.0f;
                }

                float new_value = percentage * MAX_BRIGHTNESS;
                if (new_value == 0) {
                    new_value = 1;
                }

                Util.setScreenBrightness(getContext(), (int) (new_value));
                DataManager.getInstance(getContext()).setScreenBrightnessValue((int) (new_value));
                showBrigntnessText(percentage * 100);
                break;
            case GESTURE_MODE_DRAG_VOLUME:
                // The sign is reversed here, so dragging left raises the volume. Example: max 15,
                // start 6, width 1000, drag 200 px left: 0.2 + 0.4 = 0.6, giving index 9.
                double percent = ((mStartPos.x - e.x) / getWidth()) + mStartVolume / mMaxVolume;
                if (percent < 0) {
                    percent = 0;
                }

                if (percent > 1) {
                    percent = 1;
                }

                int newVolume = (int) (mMaxVolume * percent);

                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
                        mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ?
                                AudioManager.FLAG_SHOW_UI : 0);

                setStreamVolume(percent);

                if (isVolumeFixed()) {
                    showVolumeText(percent * 100);
                } else {
                    showVolumeText(newVolume, mMaxVolume);
                }
                break;
            case GESTURE_MODE_DRAG_SEEK:
            case GESTURE_MODE_REVERSE_SEEK:
                // Seek drags need a known positive duration and seekable media. Playback is paused
                // with suspendPause and flagged for resume on UP, and the first move opens the
                // controller preview.
                if (getDuration() <= 0) {
                    return;
                }

                if (!isSeekable()) {
                    return;
                }

                if (isPlaying()) {
                    suspendPause();
                    mIsPaused = true;
                }

                if (!mIsStartSeek) {
                    NLog.i(TAG, "isCellular : " + Util.isCellular(getContext()));
                    NLog.i(TAG, "isWifi : " + Util.isWifi(getContext()));

                    if (getMediaController() != null) {
                        getMediaController().beginPreview();
                        mIsStartSeek = true;
                    }
                }

                // unit is pixels per second. Example: width 1800 and a 10 min video give min(180,
                // 600) = 180, so 10 px/s; a 300 px drag means 30 s, and newPos = start + 30000.
                // REVERSE flips the sign.
                double unit = (float) getWidth() / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000);
                double position = (gestureMode == GESTURE_MODE_DRAG_SEEK ?
                        (e.x - mStartPos.x) : (mStartPos.x - e.x)) / unit;

                double newPos = mStartPosition + position * 1000;
                if (newPos > getDuration()) {
                    newPos = getDuration();
                }

                if (newPos < 0) {
                    newPos = 0;
                }

                // This case calls no seekTo; it moves only the controller's time display and the
                // overlay. The overlay shows the signed change and the target, and picks the
                // rewind icon when the target is before the start.
                showSeekingText(String.format("%s (%s)", Util.timeToString(newPos - mStartPosition), Util.timeToString(newPos)), newPos - mStartPosition < 0);

                if (getMediaController() != null) {
                    getMediaController().setCurrentTime((int) (newPos));
                }
                break;
            case GESTURE_MODE_FORWARD_BACKWARD:
            case GESTURE_MODE_REVERSE_FORWARD_BACKWARD:
                if (!isSeekable()) {
                    return;
                }

                // Uses the same pixels-per-second unit. The jump fires only once the drag is worth
                // at least 10 s, and then it is one fixed fast-forward or fast-back step in the
                // drag direction, or the opposite direction for the REVERSE mode.
                unit = (float) getWidth() / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000);
                position = (e.x - mStartPos.x) / unit;

                if (Math.abs(position) < 10) {
                    return;
                }

                double fastForward = DataManager.getInstance(getContext()).getFastFoward() * 1000;
                double fastBackward = DataManager.getInstance(getContext()).getFastBackFoward() * 1000;

                double seekPos = 0;
                if (gestureMode == GESTURE_MODE_FORWARD_BACKWARD) {
                    if (position > 0) {
                        seekPos = getCurrentPosition() + fastForward;
                    } else {
                        seekPos = getCurrentPosition() - fastBackward;
                    }
                } else {
                    if (position > 0) {
                        seekPos = getCurrentPosition() - fastBackward;
                    } else {
                        seekPos = getCurrentPosition() + fastForward;
                    }
                }

                if (seekPos > getDuration()) {
                    seekPos = getDuration();
                }

                if (seekPos < 0) {
                    seekPos = 0;
                }

                if (getMediaController() != null) {
                    getMediaController().setCurrentTime((int) (seekPos));
                }

                // The key positions passed to seekTo come from a trace of the cases. When the
                // navigation setting is 0: a forward jump gives (0, MAX), a backward jump gives
                // (MAX, 0), and no change gives (MAX, MAX). Any other setting leaves both at 0.
                double startKeyPos = 0;
                double endKeyPos = 0;
                if (SettingManager.getNavigationValue(getContext()) == 0) {
                    endKeyPos = Double.MAX_VALUE;
                    if (!(seekPos - mStartPosition > 0)) {
                        startKeyPos = Double.MAX_VALUE;
                        if (seekPos - mStartPosition < 0) {
                            endKeyPos = 0;
                        }
                    }
                }

                seekTo(seekPos, startKeyPos, endKeyPos);
                // Stops further MOVE handling for this touch, so one drag makes exactly one jump.
                mMode = GESTURE_MODE_NONE;
                break;
            case GESTURE_MODE_NEXT_TRACK:
                // Dragging right plays the next file and dragging left plays the previous one;
                // PREV_TRACK below inverts this. Both fire on the first classified move and then
                // reset mMode.
                if ((mStartPos.x - e.x) < 0) {
                    playNextFile();
                } else {
                    playPrevFile();
                }
                mMode = GESTURE_MODE_NONE;
                break;
            case GESTURE_MODE_PREV_TRACK:
                if ((mStartPos.x - e.x) > 0) {
                    playNextFile();
                } else {
                    playPrevFile();
                }
                mMode = GESTURE_MODE_NONE;
                break;
            default:
                break;
        }
    }

    /**
     * Finishes a horizontal drag. For the seek modes it closes the controller preview and clears
     * the overlay text, but returns first when the duration is not positive. Otherwise it drops
     * the drag anchor.
     */
    void onLeftRightEndGesture(PointF e, boolean isTwoFingerGesture) {
        int gestureMode = gestureDragLeftRight;
        if (isTwoFingerGesture) {
            gestureMode = twoFingerGestureDragLeftRight;
        }

        if (gestureMode == GESTURE_MODE_DRAG_SEEK || gestureMode == GESTURE_MODE_REVERSE_SEEK) {
            if (getDuration() <= 0) {
                return;
            }

            if (getMediaController() != null) {
                getMediaController().endPreview();
            }

            mIsStartSeek = false;
            clearText();
        }

        mStartPos = null;

        mIsStartSeek = false;
    }

    /**
     * Handles only single-pointer presses. When long-touch-press and drill mode are both on and
     * the drill-mode subtitle is not shown, it returns and leaves the press to other handling.
     * Otherwise the long-press mode is reread from settings and run through on_gesture.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        if (e.getPointerCount() == 1) {
            isLongTouchPress();
            isDrillMode();
            isShowDrillModeSubtitle();
            if (isLongTouchPress() && isDrillMode() && !isShowDrillModeSubtitle()) {
                return;
            }

            longPressMode = SettingManager.getLongPressMode(getContext());
            on_gesture(longPressMode, e.getX(), e.getY());
        }
    }

    /**
     * onPause and onResume unregister and register the media button receiver after the inherited
     * handling; both do nothing while the reflected methods are null.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterRemoteControl();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerRemoteControl();
    }

    /**
     * Unlike onDoubleTap, this does not check the lock itself. on_gesture skips the listener while
     * locked, but the show/hide and play/pause actions still run.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        NLog.i(TAG, "onSingleTapConfirmed");

        singleTapMode = SettingManager.getSingleTapMode(getContext());
        on_gesture(singleTapMode, e.getX(), e.getY());


        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The inherited handler and the two-finger detector see every event, even while locked, so
        // taps keep working. Only the drag and pinch handling below is blocked by the lock.
        super.onTouchEvent(event);
        if (mTwoFingerGestureDetector != null) {
            mTwoFingerGestureDetector.onTouchEvent(event);
        }

        if (getMediaController() != null && getMediaController().isLockUI()) {
            return true;
        }

        // Pinch zoom is enabled only for video media and only while zooming is switched on.
        if (mIsZoomInOut) {
            if (getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO) {
                mScaleDetector.onTouchEvent(event);
            }
        }

        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // With status bar mode 0, touches that start inside the status bar's height are
                // ignored, and mMode stays as it was.
                if (getStatusBarMode() == 0
                        && event.getY(0) < VideoView.getStatusBarHeight(getContext())) {
                    return true;
                }

                // mMode 1 allows single-pointer MOVE handling; the snapshots here are what all
                // absolute drag values are measured from.
                mMode = 1;

                mStartPos = new PointF(event.getX(), event.getY());
                mStartPosition = getCurrentPosition();
                mIsFirstMoveEvent = true;
                mIsLeftRightDrag = false;
                mIsVolumeControl = false;
                mIsBrightControl = false;
                mIsPaused = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to two-finger mode only if the first finger's drag has
                // not been classified yet. The anchor becomes the midpoint of the two pointers.
                if (!mIsVolumeControl && !mIsBrightControl && !mIsLeftRightDrag) {
                    mMode = 2;

                    if (event.getPointerCount() == 1) {

                    } else if (event.getPointerCount() == 2) {
                        mStartPos = new PointF(event.getX(0), event.getY(0));
                        float x = (event.getX(0) + event.getX(1)) / 2;
                        float y = (event.getY(0) + event.getY(1)) / 2;
                        mStartPos = new PointF(x, y);
                        mCenter = mStartPos;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float x = (event.getX(0) + event.getX(1)) / 2;
                    float y = (event.getY(0) + event.getY(1)) / 2;
                    //two pointer


                    if (mStartPos == null) {
                        return true;
                    }

                    PointF midPos = new PointF(x, y);
                    // Classifies the drag on the midpoint, as the single-finger branch does.
                    // Example: start (500,300) moving to (530,340): |dx| 30 < |dy| 40, so the move
                    // is vertical, but 40 < 50, so it waits. At (530,360), 60 ≥ 50, so it is
                    // vertical, and with width 1080, 500 < 540 selects brightness.
                    if (mMode == 2) {
                        if (mIsFirstMoveEvent) {
                            if (Math.abs(mStartPos.x - midPos.x) < Math.abs(mStartPos.y - midPos.y)) {
                                if (Math.abs(mStartPos.y - midPos.y) < MIN_CONTROL_DISTANCE) {
                                    return true;
                                }
                            } else {
                                if (Math.abs(mStartPos.x - midPos.x) < MIN_CONTROL_DISTANCE) {
                                    return true;
                                }

                                mIsLeftRightDrag = true;
                            }

                            mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            mStartPlaybackRate = getPlaybackRate();
                            mStartBrightness = Util.getScreenBrightness(getContext());
                            NLog.i(TAG, "StartBrightness " + mStartBrightness);

                            if (mStartPos.x > getWidth() / 2) {
                                mIsVolumeControl = true;
                                mIsBrightControl = false;
                            } else {
                                mIsVolumeControl = false;
                                mIsBrightControl = true;
                            }

                            mIsFirstMoveEvent = false;
                        }

                        if (!mIsLeftRightDrag) {
                            if (mIsVolumeControl) {
                                onUpDownDragGesture(false, midPos, true);
                            } else {
                                onUpDownDragGesture(true, midPos, true);
                            }
                        } else {
                            onLeftRightDragGesture(midPos, true);
                        }
                    }
                } else {
                    // Single-pointer moves count only in mMode 1, so nothing happens after a pinch
                    // (mode 3), a two-finger start, or a one-shot gesture that reset mMode to 0.
                    if (mStartPos != null && mMode == 1) {
                        if (mIsFirstMoveEvent) {
                            if (Math.abs(mStartPos.x - event.getX()) < Math.abs(mStartPos.y - event.getY())) {
                                if (Math.abs(mStartPos.y - event.getY()) < MIN_CONTROL_DISTANCE) {
                                    return true;
                                }
                            } else {
                                if (Math.abs(mStartPos.x - event.getX()) < MIN_CONTROL_DISTANCE) {
                                    return true;
                                }

                                mIsLeftRightDrag = true;
                            }

                            // mPrevVolume is snapshotted only in the single-finger branch.
                            mStartVolume = mPrevVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            mStartPlaybackRate = getPlaybackRate();
                            mStartBrightness = Util.getScreenBrightness(getContext());
                            NLog.i(TAG, "StartBrightness " + mStartBrightness);


                            if (mStartPos.x > getWidth() / 2) {
                                mIsVolumeControl = true;
                                mIsBrightControl = false;
                            } else {
                                mIsVolumeControl = false;
                                mIsBrightControl = true;
                            }

                            mIsFirstMoveEvent = false;
                        }

                        if (!mIsLeftRightDrag) {

                            if (mIsVolumeControl) {
                                onUpDownDragGesture(false, new PointF(event.getX(), event.getY()), false);
                            } else {
                                onUpDownDragGesture(true, new PointF(event.getX(), event.getY()), false);
                            }
                        } else {

                            onLeftRightDragGesture(new PointF(event.getX(), event.getY()), false);

                        }
                    }
                }
                break;
            // CANCEL clears only the side flags; mMode and mStartPos keep their values until the
            // next DOWN.
            case MotionEvent.ACTION_CANCEL:
                mIsVolumeControl = false;
                mIsBrightControl = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the pointer count is still 2, so a two-finger
                // gesture ends at their midpoint. A single finger ends at its own point, and only
                // if an anchor exists. Playback paused by a seek drag resumes in both cases.
                if (event.getPointerCount() == 2) {
                    if (mMode == 2) {
                        float x = (event.getX(0) + event.getX(1)) / 2;
                        float y = (event.getY(0) + event.getY(1)) / 2;

                        PointF midPos = new PointF(x, y);
                        if (mIsLeftRightDrag) {
                            onLeftRightEndGesture(midPos, true);
                        } else {
                            if (mIsBrightControl) {
                                onUpDownEndGesture(true, midPos);
                            } else if (mIsVolumeControl) {
                                onUpDownEndGesture(false, midPos);
                            }
                        }

                        if (mIsPaused) {
                            suspendResume();
                        }
                    }
                } else {
                    if (mStartPos == null) {
                        return true;
                    }
                    if (mIsLeftRightDrag) {
                        onLeftRightEndGesture(new PointF(event.getX(), event.getY()), false);
                    } else {
                        if (mIsBrightControl) {
                            onUpDownEndGesture(true, new PointF(event.getX(), event.getY()));
                        } else if (mIsVolumeControl) {
                            onUpDownEndGesture(false, new PointF(event.getX(), event.getY()));
                        }
                    }

                    if (mIsPaused) {
                        suspendResume();
                    }
                }

                // Resets mMode and the side flags so the next touch starts unclassified.
                mMode = GESTURE_MODE_NONE;
                mIsVolumeControl = false;
                mIsBrightControl = false;
                break;
            default:
                break;
        }

        return true;
    }

    void onTwoFingerLeftRightEndGesture(MotionEvent e) {

    }

    /**
     * Handles a vertical drag. The screen side picks the one-finger mapping, and the two-finger
     * mapping replaces it when isTwoFingerGesture is set. As with horizontal drags, values are
     * measured from the start snapshot, except pan, which moves the anchor each step.
     */
    void onUpDownDragGesture(boolean isLeft, PointF e, boolean isTwoFingerGesture) {
        int gestureMode = 0;

        if (isLeft) {
            gestureMode = gestureDragLeftUpDownMode;
        } else {
            gestureMode = gestureDragRightUpDownMode;
        }

        if (isTwoFingerGesture) {
            if (isLeft) {
                gestureMode = twoFingerGestureDragLeftUpDownMode;
            } else {
                gestureMode = twoFingerGestureDragRightUpDownMode;
            }
        }

        float percentage = 0.0f;
        switch (gestureMode) {
            case GESTURE_MODE_DRAG_BRIGHT:
                // Dragging up brightens, and the full height covers the whole range. Example:
                // height 1000, start 51 (0.2), drag 300 px up gives 0.5, and 127.5 is stored as
                // 127; a result of 0 is stored as 1.
                percentage = ((mStartPos.y - e.y)/(float) getHeight()) + mStartBrightness/MAX_BRIGHTNESS;
                if (percentage > 1.0f) {
                    percentage = 1.0f;
                }
                if (percentage < 0.0f) {
                    percentage = 0.0f;
                }

                float new_value = percentage * MAX_BRIGHTNESS;
                if (new_value == 0) {
                    new_value = 1;
                }

                Util.setScreenBrightness(getContext(), (int) (new_value));
                DataManager.getInstance(getContext()).setScreenBrightnessValue((int) (new_value));
                showBrigntnessText(percentage * 100);
                break;
            case GESTURE_MODE_DRAG_VOLUME:
                // Dragging up raises the volume. Example: max 15, start 3, height 800, drag 400 px
                // up: 0.5 + 0.2 = 0.7, and 15 * 0.7 = 10.5, set as index 10.
                double volumePercent = ((double)(mStartPos.y - e.y)/getHeight()) + mStartVolume/(double)mMaxVolume;
                if (volumePercent < 0) {
                    volumePercent = 0;
                }

                if (volumePercent > 1) {
                    volumePercent = 1;
                }

                int newVolume = (int) (mMaxVolume * volumePercent);


                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
                        mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ?
                                AudioManager.FLAG_SHOW_UI : 0);

                NLog.i(TAG, "volumePercent : " + volumePercent + " " + (volumePercent * 100));
                setStreamVolume(volumePercent);

                if (isVolumeFixed()) {
                    showVolumeText(volumePercent * 100);
                } else {
                    showVolumeText(newVolume, mMaxVolume);
                }

                break;
            case GESTURE_MODE_DRAG_SEEK:
            case GESTURE_MODE_REVERSE_SEEK:
                if (getDuration() <= 0) {
                    return;
                }

                if (!isSeekable()) {
                    return;
                }

                // Pauses only once per drag, because mIsPaused stays set until the next DOWN.
                if (isPlaying() && !mIsPaused) {
                    suspendPause();
                    mIsPaused = true;
                }

                if (!mIsStartSeek) {
                    mIsStartSeek = true;
                }

                // Same pixels-per-second rule as the horizontal seek, but on height, and dragging
                // down moves forward. Example: height 900 and a 2 h video give 5 px/s, so 100 px
                // down adds 20 s. Unlike the horizontal case, this seeks on every move.
                double unit = (float) getHeight() / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000);
                double position = (e.y - mStartPos.y)/unit;
                double newPos = mStartPosition + position * 1000;
                if (newPos > getDuration()) {
                    newPos = getDuration();
                }

                if (newPos < 0) {
                    newPos = 0;
                }

                seekTo(newPos);

                showSeekingText(String.format("%s\n[%s]", Util.timeToString(newPos - mStartPosition), Util.timeToString(newPos)), newPos - mStartPosition < 0);

                if (getMediaController() != null) {
                    getMediaController().setCurrentTime((int) (newPos));
                }


                break;
            case GESTURE_MODE_PLAYBACK_RATE:
                // The full height spans a rate range of 4 on top of the starting rate, clamped to
                // 0.1..4. Example: start 1.0, height 1000, drag 250 px up: 0.25 + 0.25 = 0.5,
                // times 4 = 2.0.
                double playbackRateFactor = ((mStartPos.y - e.y) / (float) getHeight()) + mStartPlaybackRate / 4.0;
                double playbackRate = playbackRateFactor * 4.0;
                double MIN_PLAYBACK_RATE = 0.1f;
                double MAX_PLAYBACK_RATE = 4;
                if (playbackRate < MIN_PLAYBACK_RATE) {
                    playbackRate = MIN_PLAYBACK_RATE;
                }

                if (playbackRate > MAX_PLAYBACK_RATE) {
                    playbackRate = MAX_PLAYBACK_RATE;
                }

                // Rounds the rate to one decimal. The US symbols make the formatted text use a
                // dot, which Float.valueOf can parse whatever the device locale.
                DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

                playbackRate = Float.valueOf(df.format(playbackRate));
                setPlaybackRate((float) playbackRate);
                break;
            case GESTURE_MODE_DEFAULT_PLAYBACK_RATE:
                setPlaybackRate(1.0);
                // Resets the rate once and then stops further moves for this touch.
                mMode = GESTURE_MODE_NONE;
                break;
            case GESTURE_MODE_VIDEO_PAN:
                Point oldPos = getPos();
                float newPosX = 0;
                float newPosY = 0;

                float x = e.x - mStartPos.x;
                float y = e.y - mStartPos.y;

                if (mVideoLayout.getWidth() < getWidth()) {
                    newPosX = (getWidth() - mVideoLayout.getWidth()) / 2.0f;
                } else {
                    newPosX = oldPos.x + x;
                    if (newPosX > 0) {
                        newPosX = 0;
                    }

                    if (newPosX < getWidth() - mVideoLayout.getWidth()) {
                        newPosX = getWidth() - mVideoLayout.getWidth();
                    }
                }

                if (mVideoLayout.getHeight() < getHeight()) {
                    newPosY = (getHeight() - mVideoLayout.getHeight()) / 2.0f;
                } else {
                    newPosY = oldPos.y + y;
                    if (newPosY > 0) {
                        newPosY = 0;
                    }

                    if (newPosY < getHeight() - mVideoLayout.getHeight()) {
                        newPosY = getHeight() - mVideoLayout.getHeight();
                    }
                }

                setPos((int) newPosX, (int) newPosY);
                mStartPos = e;
                break;
            default:
                break;
        }
    }

    /**
     * Clears the drag anchor and the seek flag so a later MOVE without a new DOWN does nothing.
     */
    void onUpDownEndGesture(boolean isLeft, PointF e) {
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());

        mStartPos = null;
        mIsStartSeek = false;
    }

    /**
     * The colour is applied when the overlay is created, so an overlay already on screen keeps its
     * old colour until it is rebuilt.
     */
    public void setDisplayTextColor(int textColor) {
        mDisplayTextColor = textColor;
    }

    /**
     * The icon setters take effect at the next overlay update, because each update passes the
     * current ids.
     */
    public void setGestureBackwardRecsoureId(int id) {
        mGestureBackwardRecsourdId = id;
    }

    public void setGestureBrightnessResourceId(int id) {
        mGestureBrightnessResourceId = id;
    }

    public void setGestureForwardResourceId(int id) {
        mGestureForwardResourceId = id;
    }

    public void setGestureVolumeResourceId(int id) {
        mGestureVolumeResourceId = id;
    }

    /**
     * controller must be non-null, because the lock listener is set on it directly. Locking
     * disables the subtitle view and, where a navigation bar exists, switches to immersive full
     * screen, laying the video out again if the UI is hidden. Unlocking re-enables subtitles and
     * shows the UI.
     */
    @Override
    public void setMediaController(IMediaController controller) {
        super.setMediaController(controller);

        controller.setOnLockListener(new IMediaController.OnLockListener() {
            @Override
            public void onLock(boolean isLock) {
                if(isLock) {
                    getSubtitleView().setEnabled(false);
                    if (isAvailableNavigationBar()) {
                        setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        if (!isShowUI()) {
                            recalcLayout(false);
                        }
                    }

                } else {
                    getSubtitleView().setEnabled(true);
                    showUI();
                }
            }
        });
    }

    public void setOnGestureCommandListener(NPlayerVideoView.OnGestureCommandListener onGestureCommandListener) {
        mOnGestureCommandListener = onGestureCommandListener;
    }

    /**
     * Pinch-zoom handler that updates the outer mScaleFactor and applies it through applyScale. It
     * is active only when no drag has been classified, so drags and zoom exclude each other during
     * a touch.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mCurScaleFactor;
        private float mAccumulatedScale = 1;
        private int mPrevPercent;
        private float startScaleFactor;

        /**
         * Until the pinch changes the size by more than 10 % in total, frames are only
         * accumulated. Example: 1.05 * 1.04 = 1.092 is still inside the dead zone; another 1.02
         * gives 1.114, which switches mMode to 3, and zooming starts from that frame. mMode 3 also
         * stops onTouchEvent's MOVE handling.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mIsLeftRightDrag || mIsVolumeControl || mIsBrightControl) {
                return true;
            }

            if (mMode == 4) {
                return true;
            }

            if (mMode != 3) {
                mAccumulatedScale *= detector.getScaleFactor();
                if (Math.abs(1 - mAccumulatedScale) > 0.1f) {
                    mMode = 3;
                } else {
                    return true;
                }
            }

            NLog.i(TAG, "onScale start : " + (Math.abs(mScaleFactor - mCurScaleFactor) < 0.01f));

            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 3.0f));

            applyScale(mScaleFactor);

            showScaleText(mScaleFactor);
            return true;
        }

        /**
         * Resets the dead-zone accumulator for each new pinch and snapshots the current zoom as
         * the starting point for mScaleRunnable.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mAccumulatedScale = 1;
            mCurScaleFactor = mScaleFactor;

            mPrevPercent = (int) (100 * mScaleFactor);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        /**
         * Moves mCurScaleFactor toward mScaleFactor in 0.01 steps, applying and showing each step
         * and reposting itself. Once the two are within 0.01 it snaps to the target. Example:
         * current 1.00 and target 1.05 give steps at 1.01, 1.02, 1.03, then 1.04 ends it at 1.05.
         */
        private Runnable mScaleRunnable = new Runnable() {
            @Override
            public void run() {
                NLog.i(TAG, "onScale - " + mCurScaleFactor + " / " + mScaleFactor + " " + Math.abs(mScaleFactor - mCurScaleFactor));
                if (mCurScaleFactor > mScaleFactor) {
                    mCurScaleFactor -= 0.01f;
                } else {
                    mCurScaleFactor += 0.01f;
                }

                if (Math.abs(mScaleFactor - mCurScaleFactor) > 0.01f) {
                    applyScale(mCurScaleFactor);
                    NLog.i(TAG, "onScale :" + mCurScaleFactor + " / " + mScaleFactor);
                    showScaleText(mCurScaleFactor);
                    post(mScaleRunnable);
                } else {
                    mCurScaleFactor = mScaleFactor;
                }
            }
        };
    }

    public interface OnSeekChangeListener {
        public void onSeekEndTouch(NPlayerVideoView view);
        public void onSeekStartTouch(NPlayerVideoView view);
    }

    /**
     * Stores the unscaled video size and then reapplies the current zoom. The applyScale call is
     * posted, so it runs after this call returns and after the inherited resize has set the
     * layout.
     */
    @Override
    protected void setResizeVideo(int width, int height, boolean mediaControlshown) {
        super.setResizeVideo(width, height, mediaControlshown);

        mVideoHeight = height;
        mVideoWidth = width;

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyScale(mScaleFactor);
                }
            });
        }
    }

    /**
     * Darkens the colour by scaling its HSL lightness by 0.8, so lightness 0.5 becomes 0.4. Only
     * popups built after this call use the new colour.
     */
    public void setThemeColor(int color) {
        float hsl[] = {0,0,0};
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = hsl[2] * 0.8f;

        mThemeColor = ColorUtils.HSLToColor(hsl);
    }

    /**
     * Also saves the choice, so init in a later view restores it.
     */
    public void setZoomInOutEnable(boolean isEnable) {
        mIsZoomInOut = isEnable;
        SettingManager.setVideoScalable(getContext(), isEnable ? 1 : 0);
    }

    /**
     * Replaces any open bookmark list. No dismiss listener is set, so the field is cleared only by
     * closeBookmarkListView.
     */
    public void showBookmarkListView() {
        closeBookmarkListView();

        mBookmarkListView = new BookmarkListView(getContext(), this, this, mDisplayTextColor);
        mBookmarkListView.show(this, -1, -1);
    }

    /**
     * The show* popup methods share one pattern: close the current popup of that kind, build a new
     * one with the theme colour, and null the field when it is dismissed.
     */
    public void showDecoderSettingView(DecoderSettingView.OnDecoderChangedListener onDecoderChangedListener) {
        closeDecoderSettingView();

        mDecoderSettingView = new DecoderSettingView(getContext(), this, onDecoderChangedListener, mThemeColor);
        mDecoderSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mDecoderSettingView = null;
            }
        });

        mDecoderSettingView.show(this);
    }

    public void showDrillModeSettingView(DrillModeSettingView.OnDrillModeChangedListener listener) {
        closeDrillModeSettingView();

        mDrillModeSettingView = new DrillModeSettingView(getContext(), this, listener, mThemeColor);
        mDrillModeSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mDrillModeSettingView = null;
            }
        });

        mDrillModeSettingView.show(this);
    }

    public void showPlaySettingView() {
        closePlaySettingView();

        mPlaySettingView = new PlaySettingView(getContext(), this, this, mThemeColor);
        mPlaySettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPlaySettingView = null;
            }
        });

        mPlaySettingView.show(this);
    }

    /**
     * Same overlay lifecycle as the other show* methods; the value is passed to the overlay
     * unchanged.
     */
    public void showPlaybackRateText(double percentage) {
        if (mGestureDisplayLayout == null) {
            mGestureDisplayLayout = new GestureDisplayLayout(getContext());
            mGestureDisplayLayout.setTextColor(mDisplayTextColor);
            this.addView(mGestureDisplayLayout);
        }

        mHandler.removeMessages(0);
        mGestureDisplayLayout.setPlaybackRate(percentage);
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    public void showRepeatSettingView() {
        closeRepeatSettingView();

        mRepeatSettingView = new RepeatSettingView(getContext(), this, mThemeColor);
        mRepeatSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mRepeatSettingView = null;
            }
        });

        mRepeatSettingView.show(this);
    }

    public void showScreenSettingView() {
        closeScreenSettingView();

        mScreenSettingView = new ScreenSettingView(getContext(), this, mThemeColor);
        mScreenSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mScreenSettingView = null;
            }
        });

        mScreenSettingView.show(this);
    }

    /**
     * Builds the player settings popup with the application context rather than the view's
     * context, and hands it the subtitle callback and list before showing it.
     */
    public void showSettingView(final PlayerSettingView.OnWillSubtitleListener onWillSubtitleListener, ArrayList<SubtitleInfo> subtitleInfos) {
        closePlaySettingView();

        mPlayerSettingView = new PlayerSettingView(getContext().getApplicationContext(), this, this, this, mThemeColor);
        mPlayerSettingView.setOnWillAddSubtitleListener(onWillSubtitleListener);
        mPlayerSettingView.setSubtitleInfos(subtitleInfos);
        mPlayerSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPlayerSettingView = null;
            }
        });

        mPlayerSettingView.show(this);
    }

    /**
     * Closes the player settings popup and the bookmark list before playback stops.
     */
    @Override
    public void stopPlayback() {
        closePlayerSettingView();
        closeBookmarkListView();

        super.stopPlayback();
    }

    /**
     * Resets the zoom to 1 before the inherited toggle, so the new screen mode starts from an
     * unzoomed layout.
     */
    @Override
    public void toggleScreen() {
        mScaleFactor = 1;
        applyScale(mScaleFactor);
        super.toggleScreen();
    }

    /**
     * Only logs the received action, including media button intents.
     */
    public class RemoteControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NLog.i(TAG, "RemoteControlReceiver : " + intent.getAction());
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                NLog.i(TAG, "Intent.ACTION_MEDIA_BUTTON");
            }
        }
    }

    /**
     * Moves a view's edges from their current values to the given targets over 10 ms, writing the
     * interpolated values into its FrameLayout margins. The start edges and size are captured in
     * the constructor. Example: fromLeft 0 and toLeft 100 at t = 0.5 give a left margin of 50.
     */
    public class ResizeMoveAnimation extends Animation {
        private final String TAG = "ResizeMoveAnimation";

        View view;
        int toLeft;
        int toTop;
        int toRight;
        int toBottom;
        int fromLeft;
        int fromRight;
        int fromTop;
        int fromBottom;

        int width;
        int height;

        public ResizeMoveAnimation(View v, int toleft, int totop, int toright, int tobottom) {
            view = v;
            toLeft = toleft;
            toTop = totop;
            toRight = toright;
            toBottom = tobottom;

            fromLeft = view.getLeft();
            fromTop = view.getTop();
            fromRight = view.getRight();
            fromBottom = view.getBottom();

            width = view.getWidth();
            height = view.getHeight();

            setDuration(10);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float newLeft = fromLeft + (toLeft - fromLeft) * interpolatedTime;
            float newTop = fromTop + (toTop - fromTop) * interpolatedTime;
            float newRight = fromRight + (toRight - fromRight) * interpolatedTime;
            float newBottom = fromBottom + (toBottom - fromBottom) * interpolatedTime;

            final FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) (view).getLayoutParams();
            layout.leftMargin = (int) newLeft;
            layout.topMargin = (int) newTop;
            layout.rightMargin = (int) newRight;
            layout.bottomMargin = (int) newBottom;

            // Width and height are the captured size plus the interpolated left/right and
            // top/bottom values.
            layout.width = (int) (width + newLeft + newRight);
            layout.height = (int) (height + newTop + newBottom);

            NLog.i(TAG, "applyTransformation : " + newLeft + " " + newRight + " " + interpolatedTime);

            view.requestLayout();
            if (mSurfaceView != null) {
                mSurfaceView.requestLayout();
            }
        }
    }

    NPlayerVideoView.ResizeMoveAnimation anim;

    /**
     * Return true to take over the command code and skip the built-in action; on_gesture applies
     * this rule to its listener.
     */
    public interface OnGestureCommandListener {
        public boolean onGestureCommand(int command);
    }
}
