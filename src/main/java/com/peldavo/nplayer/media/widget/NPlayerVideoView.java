/*
 * Turns raw touch input on a video view into player commands: taps, drags, two-finger drags and
 * pinches become seek, volume, brightness, playback-rate, pan, zoom, lock or track actions, chosen
 * by modes read from SettingManager. onTouchEvent is the hub: it feeds both tap detectors and the
 * scale detector, then classifies each drag on its first long enough move and sends every later
 * move to onLeftRightDragGesture or onUpDownDragGesture, and the release to the matching end
 * method. Zoom and pan work by rewriting the margins and size of mVideoLayout's FrameLayout params
 * and copying the size onto mSurfaceView. Each action draws a shared GestureDisplayLayout overlay,
 * which mHandler removes 500 ms after its last update. The view also requests audio focus in
 * onResume, gives it up in onPause, and opens and closes the setting popups.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.utils.TwoFingerGestureDetector;
import com.peldavo.nplayer.utils.Util;
import com.peldavo.nplayer.widget.setting.DecoderSettingView;
import com.peldavo.nplayer.widget.setting.PlaySettingView;
import com.peldavo.nplayer.widget.setting.PlayerSettingView;
import com.peldavo.nplayer.widget.setting.RateSettingView;
import com.peldavo.nplayer.widget.setting.RepeatSettingView;
import com.peldavo.nplayer.widget.setting.ScreenSettingView;
import com.peldavo.nplayer.widget.setting.SubtitleSettingView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;


@SuppressLint("NewApi")
public class NPlayerVideoView extends VideoView {
	/**
	 * on_gesture offers each tap, double-tap and long-press command id to this listener first;
	 * returning true skips the built-in handling, but the listener is asked only while a
	 * controller is set and not locked.
	 */
	public interface OnGestureCommandListener {
		boolean onGestureCommand(int cmd);
	}
	
	public interface OnSeekChangeListener {
		void onSeekStartTouch(NPlayerVideoView videoView);
		void onSeekEndTouch(NPlayerVideoView videoView);
	}

	public final String TAG = "NPlayerVideoView";
	public static final int REPEAT_MODE_OPEN = 1;
	public static final int REPEAT_MODE_CLOSE = 2;
	/**
	 * Caps how many seconds a full-width drag spans. Example: for a 600 s video on a 1800 px wide
	 * view, 1800 / min(180, 600) gives 10 px per second; for a 60 s clip it is 30 px per second,
	 * so one full width covers the whole clip.
	 */
	private final double SECOND_WIDTH_UNIT = 180.0;
	/**
	 * Distance in pixels that the first move must travel along its main axis before a drag is
	 * classified; shorter moves are ignored and classification waits for the next move.
	 */
	private final double MIN_CONTROL_DISTANCE = 50;
	/**
	 * Screen brightness scale: gesture percentages are multiplied by this value before
	 * Util.setScreenBrightness, and the start brightness is divided by it.
	 */
	private final float MAX_BRIGHTNESS = 255;

	ResizeMoveAnimation anim;
	private OnGestureCommandListener mOnGestureCommandListener;
	private OnSeekChangeListener mOnSeekChangeListener;

	/**
	 * Set on the first qualifying move from which half the touch began in (right half gives
	 * volume, left half gives brightness); ACTION_POINTER_DOWN and onScale refuse to start while
	 * this, mIsBrightControl or mIsLeftRightDrag is set.
	 */
	private boolean mIsVolumeControl = false;
	/**
	 * Anchor point of the current drag, in view coordinates; null when no drag is active. For
	 * two-finger drags it is the midpoint of the fingers, and pan gestures move it to the latest
	 * point so each move applies only its own offset.
	 */
	private PointF mStartPos = null;
	/**
	 * Playback position in milliseconds taken at ACTION_DOWN; seek drags add their offset to this
	 * fixed base rather than to the live position.
	 */
	private double mStartPosition;
	/**
	 * Brightness on the 0–255 scale read on the first classified move, so brightness drags work
	 * relative to it.
	 */
	private int mStartBrightness;
	/**
	 * True once the first move is classified as horizontal; it is cleared only at ACTION_DOWN, so
	 * it also decides which end method runs on release.
	 */
	private boolean mIsLeftRightDrag = false;
	private PlayerSettingView mPlayerSettingView;
	private DecoderSettingView mDecoderSettingView;
	private boolean mIsBrightControl = false;

	/**
	 * Set at ACTION_DOWN and cleared once a move passes MIN_CONTROL_DISTANCE, so classification
	 * and the capture of start volume, rate and brightness happen once per touch.
	 */
	private boolean mIsFirstMoveEvent = false;
	/**
	 * Records that a seek drag suspended playback, so the release path calls suspendResume; reset
	 * at each ACTION_DOWN.
	 */
	private boolean mIsPaused = false;


	/**
	 * Current zoom relative to the fitted video size; onScale keeps it within 0.1 to 3.0, and
	 * double tap and toggleScreen set it back to 1.
	 */
	private float mScaleFactor = 1.f;
	private ScaleGestureDetector mScaleDetector;
	// touch state: 0 none, 1 single-finger drag, 2 two-finger gesture, 3 pinch scaling
	private int mMode = 0;
	private PointF mCenter = null;
	/**
	 * Loaded from SettingManager as 1 means enabled; when false, neither pinch scaling nor
	 * two-finger drags can start.
	 */
	private boolean mIsZoomInOut = true;

	/**
	 * Video size last passed to setResizeVideo; applyScale multiplies these by the zoom factor to
	 * size the layout.
	 */
	private int mVideoWidth;
	private int mVideoHeight;

	private AudioManager mAudioManager;
	private int mMaxVolume;
	/**
	 * Stream volume at the start of a drag; volume drags add their offset to start / mMaxVolume.
	 */
	private double mStartVolume;
	private double mPrevVolume;

	private AudioManager.OnAudioFocusChangeListener afChangeListener;
	private ComponentName mRemoteControlResponder;
	/**
	 * Resolved by reflection in initRemoteControlRegisterationMethods; while null,
	 * registerRemoteControl and unregisterRemoteControl return without doing anything.
	 */
	private Method mRegisterMediaButtonEventReceiver;

	private Method mUnregisterMediaButtonEventReceiver;

	/**
	 * Uses the looper of the thread that builds the view. Any message removes the gesture overlay;
	 * the show methods cancel message 0 and post it again with a 500 ms delay, so the overlay
	 * stays up until 500 ms after its last update.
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

	private GestureDisplayLayout mGestureDisplayLayout;
	private SubtitleSettingView mSubtitleSettingView;
	private PlaySettingView mPlaySettingView;
	private RateSettingView mRateSettingView;
	private RepeatSettingView mRepeatSettingView;
	private ScreenSettingView mScreenSettingView;
	private TwoFingerGestureDetector mTwoFingerGestureDetector;

	private TextView mTextPlayTime;
	private GestureDetector mGestureDetector;
	private double mStartPlaybackRate;
	private boolean mIsStartSeek = false;
	private int mDisplayTextColor;


	/**
	 * Drag gesture ids that the drag fields hold and the drag methods switch on; GESTURE_MODE_NONE
	 * (0) is also assigned to mMode to end the current drag state.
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

	/**
	 * Tap command ids handled by on_gesture; they are read from SettingManager for single tap,
	 * double tap and long press.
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

	private int mGestureVolumeResourceId = R.drawable.gesture_speaker;
	private int mGestureBrightnessResourceId = R.drawable.gesture_bright;
	private int mGestureForwardResourceId = R.drawable.gesture_right;
	private int mGestureBackwardRecsourdId = R.drawable.gesture_left;

	/**
	 * Single-finger drag modes for left-half vertical, right-half vertical and horizontal drags;
	 * init overwrites these defaults from SettingManager, and nothing shown reassigns them later.
	 */
	private int gestureDragLeftUpDownMode = GESTURE_MODE_DRAG_BRIGHT;
	private int gestureDragRightUpDownMode = GESTURE_MODE_DRAG_VOLUME;
	private int gestureDragLeftRight = GESTURE_MODE_DRAG_SEEK;

	/**
	 * Two-finger counterparts of the drag modes above, used when the drag methods get
	 * isTwoFingerGesture set.
	 */
	private int twoFingerGestureDragLeftUpDownMode = GESTURE_MODE_VIDEO_PAN;
	private int twoFingerGestureDragRightUpDownMode = GESTURE_MODE_VIDEO_PAN;
	private int twoFingerGestureDragLeftRight = GESTURE_MODE_VIDEO_PAN;

	/**
	 * The tap listeners in init overwrite these with SettingManager values on every tap, so tap
	 * settings apply at once, unlike the drag modes.
	 */
	private int singleTapMode = TAP_MODE_SHOW_HIDE_MENU;
	private int doubleTapMode = TAP_MODE_VIDEO_SCACLE;
	private int longPressMode = TAP_MODE_SCREEN_LOCK;

	/**
	 * Every constructor calls init after the superclass constructor, because init uses
	 * getSubtitleView and mAudioManager-dependent state it builds itself.
	 */
	public NPlayerVideoView(Context context, AttributeSet attr) {
		super(context, attr);

		init();
	}

	public NPlayerVideoView(Context context) {
		super(context);
		init();
	}
	
	public NPlayerVideoView(Context context, boolean bAuthenticated) {
		super(context, bAuthenticated);
		init();
	}

	/**
	 * Opens the player settings popup with an empty subtitle list.
	 */
	public void showSettingView(PlayerSettingView.OnWillSubtitleListener onWillSubtitleListener) {
		showSettingView(onWillSubtitleListener, new ArrayList<SubtitleInfo>());
	}

	public void showSettingView(PlayerSettingView.OnWillSubtitleListener onWillSubtitleListener, ArrayList<SubtitleInfo> subtitleInfos) {
		// Closes any open settings popup first, so at most one instance exists.
		if (mPlayerSettingView != null) {
			mPlayerSettingView.close();
			mPlayerSettingView = null;
		}
		
		// With no media player nothing opens, and mPlayerSettingView stays null.
		if (getMediaPlayer() == null)
			return;
		
		mPlayerSettingView = new PlayerSettingView(getContext().getApplicationContext(), this, this, this);
		mPlayerSettingView.setOnWillAddSubtitleListener(onWillSubtitleListener);
		mPlayerSettingView.setSubtitleInfos(subtitleInfos);
		// Clearing the field on dismiss keeps later calls from closing a popup that is already
		// gone.
		mPlayerSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mPlayerSettingView = null;
			}
		});
		mPlayerSettingView.show(this);
	}
	
	/**
	 * Shows the volume as a level out of a maximum; it builds the overlay the first time it is
	 * needed.
	 */
	public void showVolumeText(int currentVolumeLevel, int maxVolumeLevel) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		
		// Cancels the pending removal so the 500 ms timer restarts from this update.
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setVolumeDisplay(currentVolumeLevel, maxVolumeLevel, mGestureVolumeResourceId);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Percentage form of the volume overlay, used when the device reports a fixed volume.
	 */
	private void showVolumeText(double volume) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setVolumeDisplay(volume, mGestureVolumeResourceId);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Resizes mVideoLayout to the video size times the factor and keeps the zoom centred on the
	 * layout's current centre. Along each axis, a layout larger than the view is clamped so no gap
	 * shows at either edge, and a smaller one is centred. Example: for a 1280x720 video at 1.5 in
	 * a 1080x1920 view, the size becomes 1920x1080; with a previous left margin of -100 and width
	 * 1280, the centre x is 540, so leftMargin = 540 - 960 = -420, inside [-840, 0]; topMargin =
	 * (1920 - 1080) / 2 = 420.
	 */
	private void applyScale(float scaleFacotr) {
		Log.i(TAG, "applyScale : " + scaleFacotr);

		FrameLayout.LayoutParams mVideoViewLayoutParams = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
		int prevHeight = mVideoViewLayoutParams.height;
		int prevWidth = mVideoViewLayoutParams.width;
		int newHeight = (int) (mVideoHeight * scaleFacotr);
		int newWidth = (int) (mVideoWidth * scaleFacotr);
		
		// Returns early when the size would not change, which also skips the margin recalculation.
		if (prevHeight == newHeight && prevWidth == newWidth)
			return;
		
		// Centre of the layout before resizing, used as the fixed point of the zoom.
		int centerXPoint = mVideoViewLayoutParams.leftMargin + mVideoViewLayoutParams.width / 2;
		int centerYPoint = mVideoViewLayoutParams.topMargin + mVideoViewLayoutParams.height / 2;

		mVideoViewLayoutParams.height = (int) (mVideoHeight * scaleFacotr);
		mVideoViewLayoutParams.width = (int) (mVideoWidth * scaleFacotr);
		
		// At factor 1 margins are not computed here; recalcLayout(false) lays the video out again
		// in its normal fitted position.
		if (scaleFacotr == 1.f) {
			if (mSurfaceView != null) {
				mSurfaceView.getLayoutParams().width = mVideoViewLayoutParams.width;
				mSurfaceView.getLayoutParams().height = mVideoViewLayoutParams.height;
				mSurfaceView.requestLayout();
			}
			
			mVideoLayout.requestLayout();
			recalcLayout(false);
			
			Log.e(TAG, "applyScale");
			return;
		}

		// Wider than the view: keep the old centre, then clamp leftMargin into [getWidth() -
		// width, 0] so the video still covers the view horizontally.
		if (getWidth() < mVideoViewLayoutParams.width) {
			mVideoViewLayoutParams.leftMargin = centerXPoint - mVideoViewLayoutParams.width / 2;
			if (mVideoViewLayoutParams.leftMargin < getWidth() - mVideoViewLayoutParams.width) {
				mVideoViewLayoutParams.leftMargin = getWidth() - mVideoViewLayoutParams.width;
			} else if (mVideoViewLayoutParams.leftMargin > 0) {
				mVideoViewLayoutParams.leftMargin = 0;
			}
		} else {
			// Narrower than the view: centre horizontally; when the widths are equal, only the
			// lower bound applies.
			if (getWidth() > mVideoViewLayoutParams.width) {
				mVideoViewLayoutParams.leftMargin = (getWidth() - mVideoViewLayoutParams.width) / 2;
			} else if (mVideoViewLayoutParams.leftMargin < getWidth() - mVideoViewLayoutParams.width) {
				mVideoViewLayoutParams.leftMargin = getWidth() - mVideoViewLayoutParams.width;
			}
		}

		// The same clamping and centring for the vertical axis.
		if (getHeight() < mVideoViewLayoutParams.height) {
			mVideoViewLayoutParams.topMargin = centerYPoint - mVideoViewLayoutParams.height / 2;
			if (mVideoViewLayoutParams.topMargin < getHeight() - mVideoViewLayoutParams.height) {
				mVideoViewLayoutParams.topMargin = getHeight() - mVideoViewLayoutParams.height;
			} else if (mVideoViewLayoutParams.topMargin > 0) {
				mVideoViewLayoutParams.topMargin = 0;
			}
		} else {
			if (getHeight() > mVideoViewLayoutParams.height) {
				mVideoViewLayoutParams.topMargin = (getHeight() - mVideoViewLayoutParams.height) / 2;
			} else if (mVideoViewLayoutParams.topMargin < getHeight() - mVideoViewLayoutParams.height) {
				mVideoViewLayoutParams.topMargin = getHeight() - mVideoViewLayoutParams.height;
			}
		}

		// The surface view gets the same size as its layout so the rendered frame scales with it.
		if (mSurfaceView != null) {
			mSurfaceView.getLayoutParams().width = mVideoViewLayoutParams.width;
			mSurfaceView.getLayoutParams().height = mVideoViewLayoutParams.height;
			mSurfaceView.requestLayout();
		}


		mVideoLayout.requestLayout();

		Log.i(TAG, String.format("applyScale size : %d %d %d %d", getWidth(), getHeight(), mVideoViewLayoutParams.width,
				mVideoViewLayoutParams.height));
		Log.i(TAG, String.format("applyScale margin : %d %d %d %d", mVideoViewLayoutParams.leftMargin, mVideoViewLayoutParams.topMargin, mVideoViewLayoutParams.rightMargin, mVideoViewLayoutParams.bottomMargin));
	}

	/**
	 * Current top-left of mVideoLayout, taken from its left and top margins.
	 */
	private Point getPos() {
		FrameLayout.LayoutParams mVideoViewLayoutParams = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
		return new Point(mVideoViewLayoutParams.leftMargin, mVideoViewLayoutParams.topMargin);
	}
	
	/**
	 * Animation that moves each edge linearly from the view's position at construction to the
	 * target values, writing the results into the view's margins and setting the size to the
	 * captured width or height plus the two margins.
	 */
	public class ResizeMoveAnimation extends Animation {
		private final String TAG = "ResizeMoveAnimation";

		View view;
		int fromRight;
		int fromBottom;
		int fromLeft;
		int fromTop;
		int toLeft;
		int toTop;
		int width;
		int height;
		int toRight;
		int toBottom;

		public ResizeMoveAnimation(View view, int toLeft, int toTop, int toRight, int toBottom) {

			this.view = view;
			this.toLeft = toLeft;
			this.toTop = toTop;
			this.toRight = toRight;
			this.toBottom = toBottom;
			fromLeft = view.getLeft();
			fromTop = view.getTop();
			fromRight = view.getRight();
			fromBottom = view.getBottom();
			width = view.getWidth();
			height = view.getHeight();

			// A 10 ms duration makes the change almost instant.
			setDuration(10);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear interpolation: at interpolatedTime 0.5, left is halfway between fromLeft and
			// toLeft.
			float left = fromLeft + ((toLeft - fromLeft) * interpolatedTime);
			float top = fromTop + ((toTop - fromTop) * interpolatedTime);
			float right = fromRight + ((toRight - fromRight) * interpolatedTime);
			float bottom = fromBottom + ((toBottom - fromBottom) * interpolatedTime);

			FrameLayout.LayoutParams mVideoViewLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			mVideoViewLayoutParams.leftMargin = (int) left;
			mVideoViewLayoutParams.topMargin = (int) top;
			mVideoViewLayoutParams.rightMargin = (int) right;
			mVideoViewLayoutParams.bottomMargin = (int) bottom;
			mVideoViewLayoutParams.width = (int) (width + left + right);
			mVideoViewLayoutParams.height = (int) (height + top + bottom);

			Log.i(TAG, "applyTransformation : " + left + " " + right + " " + interpolatedTime);

			view.requestLayout();

			if (mSurfaceView != null) {
				mSurfaceView.requestLayout();
			}
		}
	}
	
	/**
	 * Reads the drag modes and the zoom flag from SettingManager once, then builds the scale,
	 * two-finger and single-finger detectors that onTouchEvent feeds.
	 */
	private void init() {
		mIsZoomInOut = SettingManager.getVideoScalable(getContext()) == 1;
		gestureDragLeftRight = SettingManager.getScreenHorizontalDragMode(getContext());
		gestureDragLeftUpDownMode = SettingManager.getScreenLeftVerticalDrag(getContext());
		gestureDragRightUpDownMode = SettingManager.getScreenRightVerticalDrag(getContext());
		
		twoFingerGestureDragLeftRight = SettingManager.getTwoFingerScreenHorizontalDragMode(getContext());
		twoFingerGestureDragLeftUpDownMode = SettingManager.getTwoFingerScreenLeftVerticalDrag(getContext());
		twoFingerGestureDragRightUpDownMode = SettingManager.getTwoFingerScreenRightVerticalDrag(getContext());
		
		// Scale events go to ScaleListener, which changes mScaleFactor and calls applyScale.
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		mRemoteControlResponder = new ComponentName(getContext().getPackageName(), RemoteControlReceiver.class.getName());
		
		// Max level of the music stream, the denominator for every volume percentage in this
		// class.
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		mDisplayTextColor = getContext().getResources().getColor(R.color.menu_text_color);

		// Applies the saved subtitle font size; the long-press listener below does nothing.
		getSubtitleView().setTextSize(SettingManager.getSubtitleFontSize(getContext()));

		getSubtitleView().setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {
			
			@Override
			public void onLongPress(final MotionEvent e) {
			}
		});
		
		mSubtitleSettingView = null;
		// Two-finger taps run their configured command at the midpoint of the two pointers; onDown
		// returns true so the detector keeps getting the rest of the gesture.
		mTwoFingerGestureDetector = new TwoFingerGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.i(TAG, "onSingleTapConfirmed");
				int singleTapMode = SettingManager.getTwoFingerSingleTapMode(getContext());
				// The command only runs when the confirmed event still carries two pointers.
				if (e.getPointerCount() == 2) {
					float centerX = (e.getX(0) + e.getX(1)) / 2;
					float centerY = (e.getY(0) + e.getY(1)) / 2;
					on_gesture(singleTapMode, centerX, centerY);
				}

				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (e.getPointerCount() < 2)
					return true;
				
				int doubleTapMode = SettingManager.getTwoFingerDoubleTapMode(getContext());
				float centerX = (e.getX(0) + e.getX(1)) / 2;
				float centerY = (e.getY(0) + e.getY(1)) / 2;
				on_gesture(doubleTapMode, centerX, centerY);

				return true;
			}
			
		});
		
		// Single-finger taps; onDown returns true so later tap and long-press callbacks arrive.
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.i(TAG, "onSingleTapConfirmed");
				singleTapMode = SettingManager.getSingleTapMode(getContext());
				on_gesture(singleTapMode, e.getX(), e.getY());
				
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// A long press only counts with a single pointer down.
				if (e.getPointerCount() == 1) {
					longPressMode = SettingManager.getLongPressMode(getContext());
					on_gesture(longPressMode, e.getX(), e.getY());
				}
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// While zoomed and unlocked, a double tap first resets the zoom to 1 instead of
				// running the configured double-tap command.
				if (getMediaController() != null && !getMediaController().isLockUI() && mScaleFactor != 1.f) {
					mScaleFactor = 1.f;
					showScaleText(mScaleFactor);
					applyScale(mScaleFactor);
					return true;
				}
				
				doubleTapMode = SettingManager.getDoubleTapMode(getContext());
				on_gesture(doubleTapMode, e.getX(), e.getY());
				return true;
			}
		});
		
		mTextPlayTime = new TextView(getContext());
	}
	
	/**
	 * Wraps AudioManager.isVolumeFixed; when it is true, volume feedback is shown as a percentage
	 * rather than a level.
	 */
	private boolean isVolumeFixed() {
		if (mAudioManager.isVolumeFixed()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Looks up the media-button registration methods by reflection; if they don't exist, the
	 * fields stay null and the register calls do nothing.
	 */
	private void initRemoteControlRegisterationMethods() {
		try {
			if (mRegisterMediaButtonEventReceiver == null) {
				mRegisterMediaButtonEventReceiver
						= AudioManager.class.getMethod(
						"registerMediaButtonEventReceiver", new Class[] { ComponentName.class });
			}
			if (mUnregisterMediaButtonEventReceiver == null) {
				mUnregisterMediaButtonEventReceiver
						= AudioManager.class.getMethod(
						"unregisterMediaButtonEventReceiver", new Class[] { ComponentName.class });
			}
		} catch (NoSuchMethodException nsme) {
		}
	}
	
	/**
	 * Runs a tap command id at point (x, y). The external listener gets the first chance, but only
	 * when a controller exists and the UI is unlocked. Commands that split by side compare x with
	 * half the view width.
	 */
	private void on_gesture(int gesture, float x, float y) {
		if (mOnGestureCommandListener != null 
				&& getMediaController() != null
				&& !getMediaController().isLockUI()
				&& mOnGestureCommandListener.onGestureCommand(gesture)) {
			return;
		}
		
		switch (gesture) {
		case TAP_MODE_FAST_FORWARD_BACKWARD:
			// Right half seeks forward by the configured amount, left half backward.
			if (x > getWidth() / 2) {
				doForward();
			} else {
				doBackward();
			}
			
			break;
			
		// Locks the controller if it isn't already, then shows the UI, which includes the unlock
		// control.
		case TAP_MODE_SCREEN_LOCK:
			if (getMediaController() != null) {
				if (!getMediaController().isLockUI())
					getMediaController().lockUI();
				showUI();
			}
			break;
			
		case TAP_MODE_NONE:
			break;
			
		case TAP_MODE_PLAY_PAUSE:
			if (isPlaying()) {
				pause();
			} else {
				start();
			}
			break;
			
		case TAP_MODE_SHOW_HIDE_MENU:
			if (getMediaController() != null) {
				if (getMediaController().getVisibility() == View.VISIBLE)
					hideUI();
				else
					showUI();
			}
			
			break;
			
		// Ignored while the UI is locked.
		case TAP_MODE_VIDEO_SCACLE:
			if (getMediaController() != null && !getMediaController().isLockUI())
				toggleScreen();
			break;
		case TAP_MODE_DEFAULT_PLAYBACK_RATE:
			setPlaybackRate(1.0);
			break;
			
		// Right half plays the next file, left half the previous one.
		case TAP_MODE_TRACK:
			if (x > getWidth() / 2)
				playNextFile();
			else
				playPrevFile();
			break;
		}
		
	}
	
	/**
	 * Moves mVideoLayout to (left, top) within the same bounds as applyScale: a layout larger than
	 * the view may not leave a gap on either side, and a smaller one is centred. Right and bottom
	 * margins are then set so margins plus size equal the view size. Example: view width 1080,
	 * layout width 1620, left 100 gives leftMargin 0 and rightMargin 1080 - 1620 = -540.
	 */
	private void setPos(int left, int top) {
		FrameLayout.LayoutParams mVideoViewLayoutParams = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
		mVideoViewLayoutParams.leftMargin = left;
		mVideoViewLayoutParams.topMargin = top;

		// A positive left margin on an oversized layout would show a gap on the left, so it is
		// clamped to 0.
		if (mVideoViewLayoutParams.leftMargin > 0 && getWidth() < mVideoViewLayoutParams.width) {
			mVideoViewLayoutParams.leftMargin = 0;
		} else if (getWidth() > mVideoViewLayoutParams.width) {
			mVideoViewLayoutParams.leftMargin = (getWidth() - mVideoViewLayoutParams.width) / 2;
		} else if (mVideoViewLayoutParams.leftMargin < getWidth() - mVideoViewLayoutParams.width) {
			mVideoViewLayoutParams.leftMargin = getWidth() - mVideoViewLayoutParams.width;
		}

		if (mVideoViewLayoutParams.topMargin > 0 && getHeight() < mVideoViewLayoutParams.height) {
			mVideoViewLayoutParams.topMargin = 0;
		} else if (getHeight() > mVideoViewLayoutParams.height) {
			mVideoViewLayoutParams.topMargin = (getHeight() - mVideoViewLayoutParams.height) / 2;
		} else if (mVideoViewLayoutParams.topMargin < getHeight() - mVideoViewLayoutParams.height) {
			mVideoViewLayoutParams.topMargin = getHeight() - mVideoViewLayoutParams.height;
		}

		// Right and bottom margins fill the rest of the view so the margins stay consistent with
		// the new position.
		mVideoViewLayoutParams.rightMargin = getWidth() - (mVideoViewLayoutParams.width + mVideoViewLayoutParams.leftMargin);
		mVideoViewLayoutParams.bottomMargin = getHeight() - (mVideoViewLayoutParams.height + mVideoViewLayoutParams.topMargin);
		
		if (mSurfaceView != null) {
			mSurfaceView.getLayoutParams().width = mVideoViewLayoutParams.width;
			mSurfaceView.getLayoutParams().height = mVideoViewLayoutParams.height;
			mSurfaceView.requestLayout();
		}


		mVideoLayout.requestLayout();
	}
	
	/**
	 * Shows brightness as a percentage; this and the show methods below share the overlay and its
	 * 500 ms removal timer.
	 */
	private void showBrigntnessText(float brightness) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setBrightnessDisplay(brightness, mGestureBrightnessResourceId);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	private void showScaleText(float scale) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setScaleText(scale);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Shows the seek offset and target text with the backward and forward icons.
	 */
	private void showSeekingText(String strText, boolean isForward) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setSeekingDisplay(strText, isForward, mGestureBackwardRecsourdId, mGestureForwardResourceId);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Registers mRemoteControlResponder through the reflected method; does nothing when the lookup
	 * found no method.
	 */
	private void registerRemoteControl() {
		try {
			if (mRegisterMediaButtonEventReceiver == null)
				return;
			mRegisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
		} catch (InvocationTargetException ite) {
			// Unwraps the reflected call's failure: a runtime exception or Error from the target
			// is rethrown as is, and any other cause is wrapped in a RuntimeException.
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			ie.printStackTrace();
		}
	}
	
	/**
	 * Mirror of registerRemoteControl, called from onPause.
	 */
	private void unregisterRemoteControl() {
		try {
			if (mUnregisterMediaButtonEventReceiver == null)
				return;
			mUnregisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			System.err.println("unexpected " + ie);
		}
	}

	/**
	 * Receiver for media-button broadcasts; it only logs the action.
	 */
	public class RemoteControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "RemoteControlReceiver : " + intent.getAction());
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				Log.i(TAG, "Intent.ACTION_MEDIA_BUTTON");
			}
		}

	}

	/**
	 * Stores the new video size and reapplies the current zoom, so a zoom level survives a size
	 * change.
	 */
	@Override
	protected void setResizeVideo(int videoWidth, int videoHeight, boolean isResize) {
		super.setResizeVideo(videoWidth, videoHeight, isResize);
		mVideoHeight = videoHeight;
		mVideoWidth = videoWidth;
		// Posted to mHandler, so applyScale runs after this call returns rather than inside it.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				applyScale(mScaleFactor);
			}
		});
		
	}
	
	/**
	 * Handles each move of a horizontal drag with the mode set for one or two fingers. Drag-seek
	 * only previews the target time here and seeks on release, forward/backward and track modes
	 * act once per touch, and pan moves the video by the offset since the previous move.
	 */
	void onLeftRightDragGesture(PointF point, boolean isTwoFingerGesture) {
		int gestureMode = gestureDragLeftRight;
		if (isTwoFingerGesture)
			gestureMode = twoFingerGestureDragLeftRight;
		
		switch(gestureMode) {
		case GESTURE_MODE_DRAG_BRIGHT:
			// Brightness moves by the horizontal offset as a share of the width. Example: start
			// 128 gives 0.502; dragging a quarter of the width right gives 0.752, level 191. The
			// result is clamped to [0.1, 1].
			float brightnessPercent = (point.x - mStartPos.x) / (float) getWidth() + mStartBrightness / MAX_BRIGHTNESS;
			
			if (brightnessPercent > 1.f)
				brightnessPercent = 1.f;
			
			if (brightnessPercent < 0.1f)
				brightnessPercent = 0.1f;

			float mScreenBrightnessLevel = MAX_BRIGHTNESS * brightnessPercent;
			Util.setScreenBrightness(getContext(), (int) mScreenBrightnessLevel);
			DataManager.getInstance(getContext()).setScreenBrightnessValue((int) mScreenBrightnessLevel);
			
			showBrigntnessText(brightnessPercent * 100);
			break;
			
		case GESTURE_MODE_DRAG_VOLUME:
			// The offset is start minus current, so dragging left raises the volume. Example: max
			// 15, start 6 (0.4), a drag of a fifth of the width to the left gives 0.6, level 9.
			double volumePercent = (mStartPos.x - point.x) / (float) getWidth() + mStartVolume / mMaxVolume;
			
			if (volumePercent < 0)
				volumePercent = 0;
			
			if (volumePercent > 1)
				volumePercent = 1;
			
			double volume = mMaxVolume * volumePercent;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_SHOW_UI);
			volumePercent *= 100;
			if (isVolumeFixed())
				showVolumeText(volumePercent);
			else
				showVolumeText((int) volume, mMaxVolume);
			break;
			
		case GESTURE_MODE_FORWARD_BACKWARD:
		case GESTURE_MODE_REVERSE_FORWARD_BACKWARD:

			if (!isSeekable())
				return;

			// Pixels per second as in SECOND_WIDTH_UNIT; distance is the drag in those second
			// units.
			double widthUnit = getWidth() / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000.0);
			double distance = (point.x - mStartPos.x) / widthUnit;
			// The step fires only after the drag covers 10 seconds' worth of width, such as 100 px
			// at 10 px per second.
			if (Math.abs(distance) < 10)
				return;
			float forward = DataManager.getInstance(getContext()).getFastFoward() * 1000;
			float backward = DataManager.getInstance(getContext()).getFastBackFoward() * 1000;
			
			double seek;
			// The reverse mode swaps directions: a rightward drag steps back and a leftward drag
			// steps forward.
			if (gestureMode == GESTURE_MODE_REVERSE_FORWARD_BACKWARD) {
				if (distance > 0) {
					seek = getCurrentPosition() - backward;
				} else {
					seek = getCurrentPosition() + forward;
				}
			} else {
				if (distance > 0) {
					seek = getCurrentPosition() + forward;
				} else {
					seek = getCurrentPosition() - backward;
				}
			}
			
			if (seek > getDuration())
				seek = getDuration();
			
			if (seek < 0)
				seek = 0;
			
			if (getMediaController() != null)
				getMediaController().setCurrentTime((int) seek);
			double mPreviewPosition;
			double mPrevPosition;
			
			// With navigation value 0 the two extra seekTo values depend on the direction: forward
			// gives (0, MAX_VALUE), backward (MAX_VALUE, 0), no change (MAX_VALUE, MAX_VALUE); any
			// other setting passes (0, 0).
			if (SettingManager.getNavigationValue(getContext()) == 0) {
				double seekDiff = seek - mStartPosition;
				mPrevPosition = Double.MAX_VALUE;
				if (seekDiff > 0) {
					mPreviewPosition = 0;
				} else if (seekDiff < 0) {
					mPreviewPosition = Double.MAX_VALUE;
					mPrevPosition = 0;
				} else {
					mPreviewPosition = Double.MAX_VALUE;
				}
			} else {
				mPreviewPosition = 0;
				mPrevPosition = 0;
			}
			
			seekTo(seek, mPreviewPosition, mPrevPosition);

			// Clearing mMode makes onTouchEvent ignore the rest of the moves in this touch, so one
			// drag performs one step.
			mMode = GESTURE_MODE_NONE;
			break;
			
		// For this mode a rightward drag plays the next file; GESTURE_MODE_PREV_TRACK below swaps
		// the directions. Both act once per touch.
		case GESTURE_MODE_NEXT_TRACK:
			if (mStartPos.x - point.x < 0) {
				playNextFile();
			} else { 
				playPrevFile();
			}
			mMode = GESTURE_MODE_NONE;
			break;

		case GESTURE_MODE_PREV_TRACK:
			if (mStartPos.x - point.x > 0) {
				playNextFile();
			} else {
				playPrevFile();
			}
			mMode = GESTURE_MODE_NONE;
			break;
			
		case GESTURE_MODE_DRAG_SEEK:
		case GESTURE_MODE_REVERSE_SEEK:
			if (getDuration() <= 0)
				return;

			if (!isSeekable())
				return;
			
			// Playback is suspended during the drag and mIsPaused makes the release path resume
			// it.
			if (isPlaying()) {
				suspendPause();
				mIsPaused = true;
			}
			
			if (!mIsStartSeek) {
				Log.i(TAG, "isCellular : " + Util.isCellular(getContext()));
				Log.i(TAG, "isWifi : " + Util.isWifi(getContext()));
				if (getMediaController() != null && (mVideoPath.startsWith("file://") || !Util.isCellular(getContext()))) {
					getMediaController().beginPreview();
				}
				mIsStartSeek = true;
			}
			
			// Example: at 10 px per second, a 250 px drag to the right gives 25000 ms added to
			// mStartPosition; the reverse mode negates it.
			double widthUnitPerSecond =  (getWidth()) / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000.0);
			
			double seconds;
			if (gestureMode == GESTURE_MODE_REVERSE_SEEK)
				seconds = (mStartPos.x - point.x) / widthUnitPerSecond * 1000;
			else
				seconds = (point.x - mStartPos.x) / widthUnitPerSecond * 1000;
			double seekPosition = mStartPosition + seconds;
			
			if (seekPosition > getDuration())
				seekPosition = getDuration();
			
			if (seekPosition < 0)
				seekPosition = 0;
			

			// Overlay text: the signed offset, then the target time in brackets, both from
			// Util.timeToString.
			String mSeekText = String.format("%s\r\n[%s]", Util.timeToString(seekPosition - mStartPosition), Util.timeToString(seekPosition));
			
			if (seekPosition - mStartPosition < 0)
				showSeekingText(mSeekText, true);
			else
				showSeekingText(mSeekText, false);
			
			// Only the controller's time display moves here; the actual seek happens in
			// onLeftRightEndGesture.
			if (getMediaController() != null) {
				getMediaController().setCurrentTime((int) seekPosition);
			}
			

			break;
		case GESTURE_MODE_VIDEO_PAN:
			PointF mNewStartPos;
			float xOffset;
			float yOffset;
			
			mNewStartPos= new PointF(point.x, point.y);



			// Offset since the previous move, because mStartPos is moved to the new point at the
			// end of this case.
			xOffset = point.x - mStartPos.x;
			yOffset = point.y - mStartPos.y;

			Point mVideoPosition = getPos();

			float newLeftPos = 0;
			float newTopPos = 0;

			// Video narrower than the view stays centred; a wider one is kept within [getWidth() -
			// width, 0] so no gap shows. Example: view 1080, layout 1620, position -200 and offset
			// +300 give 100, clamped to 0.
			if (mVideoLayout.getWidth() < getWidth()) {
				newLeftPos = (getWidth() - mVideoLayout.getWidth()) / 2;
			} else {
				newLeftPos = mVideoPosition.x + xOffset;
				if (newLeftPos > 0.0f) {
					newLeftPos = 0.0f;
				}
				if (newLeftPos < getWidth() - mVideoLayout.getWidth()) {
					newLeftPos = getWidth() - mVideoLayout.getWidth();
				}
			}

			if (mVideoLayout.getHeight() < getHeight()) {
				newTopPos = (getHeight() - mVideoLayout.getHeight()) / 2;
			} else {
				newTopPos = mVideoPosition.y + yOffset;
				if (newTopPos > 0.0f) {
					newTopPos = 0.0f;
				}
				if (newTopPos < getHeight() - mVideoLayout.getHeight()) {
					newTopPos = getHeight() - mVideoLayout.getHeight();
				}
			}

			setPos((int) newLeftPos, (int) newTopPos);
			
			mStartPos = mNewStartPos;
			break;
		default:
			break;
		}
	}
	
	void onTwoFingerLeftRightEndGesture(MotionEvent event) {
		
	}
	
	/**
	 * Ends a horizontal drag: for the seek modes it ends the preview, works out the final target
	 * from the whole drag and seeks there. It then clears mStartPos and mIsStartSeek whatever the
	 * mode.
	 */
	void onLeftRightEndGesture(PointF point, boolean isTwoFingerGesture) {
		int gestureMode = gestureDragLeftRight;
		if (isTwoFingerGesture)
			gestureMode = twoFingerGestureDragLeftRight;
		
		switch (gestureMode) {
		case GESTURE_MODE_DRAG_SEEK:
		case GESTURE_MODE_REVERSE_SEEK:
			double seconds;
			if (getDuration() <= 0)
				return;
			
			if (getMediaController() != null) {
				getMediaController().endPreview();
			}
			
			double widthUnitPerSecond =  (getWidth()) / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000.0);
			
			if (gestureMode == GESTURE_MODE_REVERSE_SEEK)
				seconds = (mStartPos.x - point.x) / widthUnitPerSecond * 1000;
			else
				seconds = (point.x - mStartPos.x) / widthUnitPerSecond * 1000;
			double seekPosition = mStartPosition + seconds;
			
			// A target past the end lands 5 s before the end. Example: duration 60000 ms and
			// target 70000 give 55000.
			if (seekPosition > getDuration())
				seekPosition = (int) (getDuration() - 5000);
			
			if (seekPosition < 0)
				seekPosition = 0;
			
			seekTo(seekPosition);
			

			
			String mSeekText = String.format("%s\r\n[%s]", Util.timeToString(seekPosition - mStartPosition), Util.timeToString(seekPosition));
			
			if (seekPosition - mStartPosition < 0)
				showSeekingText(mSeekText, true);
			else
				showSeekingText(mSeekText, false);
			
			clearText();
			break;
		default:
			break;
		}
		
		mStartPos = null;
		mIsStartSeek = false;
		
	}
	
	/**
	 * Straight-line distance between two points in pixels.
	 */
	public double getDistance(PointF start, PointF end) {
		return Math.sqrt(Math.pow(Math.abs(end.x - start.x), 2) + Math.pow(Math.abs(end.y - start.y), 2));
	}
	
	/**
	 * Handles each move of a vertical drag; bLeft picks the left or right half mode, and the
	 * two-finger fields replace them when isTwoFingerGesture is set. Upward movement (start y
	 * minus current y) increases brightness, rate and volume.
	 */
	void onUpDownDragGesture(boolean bLeft, PointF point, boolean isTwoFingerGesture) {
		float brightnessPercent;
		double volumePercent;
		
		int gestureMode = 0;
		if (bLeft)
			gestureMode = gestureDragLeftUpDownMode;
		else
			gestureMode = gestureDragRightUpDownMode;
		
		if (isTwoFingerGesture) {
			if (bLeft)
				gestureMode = twoFingerGestureDragLeftUpDownMode;
			else
				gestureMode = twoFingerGestureDragRightUpDownMode;
		}
		
		switch(gestureMode) {
		case 0:
			break;
			
		case GESTURE_MODE_DRAG_BRIGHT:
			// Example: start 128 (0.502) and a drag up by a quarter of the height give 0.752,
			// level 191; clamped to [0.1, 1].
			brightnessPercent = (mStartPos.y - point.y) / (float) getHeight() + mStartBrightness / MAX_BRIGHTNESS;
			
			if (brightnessPercent > 1.f)
				brightnessPercent = 1.f;
			
			if (brightnessPercent < 0.1f)
				brightnessPercent = 0.1f;

			float mScreenBrightnessLevel = MAX_BRIGHTNESS * brightnessPercent;
			Util.setScreenBrightness(getContext(), (int) mScreenBrightnessLevel);
			DataManager.getInstance(getContext()).setScreenBrightnessValue((int) mScreenBrightnessLevel);
			
			showBrigntnessText(brightnessPercent * 100);
			
			break;
		case GESTURE_MODE_PLAYBACK_RATE:
			// The rate maps to half its value, gets the vertical share added, then is doubled, so
			// a full-height drag adds 2.0. Example: start 1.0, a quarter height up gives (0.25 +
			// 0.5) * 2 = 1.5; clamped to [0.5, 2].
			double mPlaybackRate = (mStartPos.y - point.y) / (float) getHeight() + mStartPlaybackRate / 2;
			mPlaybackRate *= 2;
			
			if (mPlaybackRate < 0.5)
				mPlaybackRate = 0.5;
			
			if (mPlaybackRate > 2)
				mPlaybackRate = 2;
			
			setPlaybackRate(mPlaybackRate);
			
			break;
			
		case GESTURE_MODE_DEFAULT_PLAYBACK_RATE:
			setPlaybackRate(1.0);
			// Resetting mMode makes the rest of the touch's moves ignored, so the rate is reset
			// once.
			mMode = GESTURE_MODE_NONE;
			break;
			
		case GESTURE_MODE_DRAG_VOLUME:
			
			// Same shape as brightness on the 0..1 volume scale. Example: max 15, start 6 and a
			// fifth of the height up give 0.6, level 9.
			volumePercent = (mStartPos.y - point.y) / (float) getHeight() + mStartVolume / mMaxVolume;
			
			if (volumePercent < 0)
				volumePercent = 0;
			
			if (volumePercent > 1)
				volumePercent = 1;
			
			double volume = mMaxVolume * volumePercent;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, AudioManager.FLAG_SHOW_UI);
			volumePercent *= 100;
			if (isVolumeFixed())
				showVolumeText(volumePercent);
			else
				showVolumeText((int)volume, mMaxVolume);
			
			break;
		case GESTURE_MODE_DRAG_SEEK:
			if (getDuration() <= 0)
				return;
			
			if (!isSeekable())
				return;
			
			// The mIsPaused check suspends playback only once per drag, even though this runs on
			// every move.
			if (isPlaying() && !mIsPaused) {
				suspendPause();
				mIsPaused = true;
			}

			if (!mIsStartSeek)
				mIsStartSeek = true;
			
			// Same seconds-per-pixel scale as the horizontal seek but along the height; a downward
			// drag moves forward.
			double heightUnitPerSecond =  (getHeight()) / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000.0);
			
			double seekingSecond = (point.y - mStartPos.y) / heightUnitPerSecond * 1000;
			double mSeekPosition = mStartPosition + seekingSecond;
			
			if (mSeekPosition > getDuration())
				mSeekPosition = getDuration();
			
			if (mSeekPosition < 0)
				mSeekPosition = 0;
			
			// Unlike the horizontal seek, this one seeks on every move.
			seekTo(mSeekPosition);
			
			String mSeekText = String.format("%s\r\n[%s]", Util.timeToString(mSeekPosition - mStartPosition), Util.timeToString(mSeekPosition));
			
			if (mSeekPosition - mStartPosition < 0)
				showSeekingText(mSeekText, true);
			else
				showSeekingText(mSeekText, false);
			
			if (getMediaController() != null) {
				getMediaController().setCurrentTime((int) mSeekPosition);
			}
			
			break;
		// Same incremental, clamped pan as in onLeftRightDragGesture.
		case GESTURE_MODE_VIDEO_PAN:
			PointF mNewStartPos;
			float xOffset;
			float yOffset;
			
			mNewStartPos= new PointF(point.x, point.y);

			xOffset = point.x - mStartPos.x;
			yOffset = point.y - mStartPos.y;

			Point mVideoPosition = getPos();

			float newLeftPos = 0;
			float newTopPos = 0;

			if (mVideoLayout.getWidth() < getWidth()) {
				newLeftPos = (getWidth() - mVideoLayout.getWidth()) / 2;
			} else {
				newLeftPos = mVideoPosition.x + xOffset;
				if (newLeftPos > 0.0f) {
					newLeftPos = 0.0f;
				}
				if (newLeftPos < getWidth() - mVideoLayout.getWidth()) {
					newLeftPos = getWidth() - mVideoLayout.getWidth();
				}
			}

			if (mVideoLayout.getHeight() < getHeight()) {
				newTopPos = (getHeight() - mVideoLayout.getHeight()) / 2;
			} else {
				newTopPos = mVideoPosition.y + yOffset;
				if (newTopPos > 0.0f) {
					newTopPos = 0.0f;
				}
				if (newTopPos < getHeight() - mVideoLayout.getHeight()) {
					newTopPos = getHeight() - mVideoLayout.getHeight();
				}
			}

			setPos((int) newLeftPos, (int) newTopPos);

			
			mStartPos = mNewStartPos;
			break;
		default:
			break;
		}
	}

	/**
	 * Ends a vertical drag by clearing the drag anchor and the seek-start flag.
	 */
	void onUpDownEndGesture(boolean bLeft, PointF point) {
		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		mStartPos = null;
		
		mIsStartSeek = false;
	}
	
	/**
	 * Shows the rate overlay when the player reports a rate update that differs from
	 * mPlaybackRate, then lets the superclass handle the event.
	 */
	@Override
	protected void onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE
				&& mPlaybackRate != mp.getPlaybackRate()) {
			showPlaybackRateText(mp.getPlaybackRate());
		}
			
		super.onInfo(mp, what, extra);
	}
	
	/**
	 * Public form of the overlay update for the playback rate; same 500 ms removal timer.
	 */
	public void showPlaybackRateText(double rate) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setPlaybackRate(rate);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Closes each of these popups that is open and drops its reference.
	 */
	public void hideAllSettingView() {
		if (mPlayerSettingView != null) {
			mPlayerSettingView.close();
			mPlayerSettingView = null;
		}
		if (mDecoderSettingView != null) {
			mDecoderSettingView.close();
			mDecoderSettingView = null;
		}
		if (mPlaySettingView != null) {
			mPlaySettingView.close();
			mPlaySettingView = null;
		}
		if (mRepeatSettingView != null) {
			mRepeatSettingView.close();
			mRepeatSettingView = null;
		}
		if (mScreenSettingView != null) {
			mScreenSettingView.close();
			mScreenSettingView = null;
		}
	}
	
	/**
	 * Always consumes the event. Both tap detectors see every event before the lock check, so taps
	 * and long presses still work while locked, while scaling and drags stop. The superclass also
	 * gets every event first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		super.onTouchEvent(event);
		
		mGestureDetector.onTouchEvent(event);
		mTwoFingerGestureDetector.onTouchEvent(event);
		
		if (getMediaController() != null && getMediaController().isLockUI())
			return true;

		// Pinch scaling only runs for video media with zoom enabled.
		if (mIsZoomInOut && getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO) {
			mScaleDetector.onTouchEvent(event);
		}
		
		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		// A second finger starts two-finger mode unless zoom is off or a single-finger control is
		// already chosen. It relies on mIsFirstMoveEvent still being set from ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_DOWN:

			
			if (!mIsZoomInOut || mIsBrightControl || mIsVolumeControl || mIsLeftRightDrag)
				break;
			
			mMode = 2;
			if (event.getPointerCount() == 2) {
				mStartPos = new PointF(event.getX(0), event.getY(0));
				float centerXTemp = (event.getX(0) + event.getX(1)) / 2;
				float centerYTemp = (event.getY(0) + event.getY(1)) / 2;
				// The anchor becomes the midpoint of the two fingers; the first-pointer value
				// assigned just before is replaced at once.
				mStartPos = mCenter = new PointF(centerXTemp, centerYTemp);
			}
			
			break;
		// Lifting a finger or the last finger ends the drag; with two pointers the end point is
		// their midpoint.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			
			if (event.getPointerCount() == 2) {
				if (mMode == 2) {
					float centerXTemp = (event.getX(0) + event.getX(1)) / 2;
					float centerYTemp = (event.getY(0) + event.getY(1)) / 2;
					PointF mEndPos = new PointF(centerXTemp, centerYTemp);
					
					// The horizontal check comes first because the volume and brightness flags are
					// also set for horizontal drags.
					if (mIsLeftRightDrag)
						onLeftRightEndGesture(mEndPos, true);
					else if (mIsBrightControl)
						onUpDownEndGesture(true, mEndPos);
					else if (mIsVolumeControl)
						onUpDownEndGesture(false, mEndPos);
					
					if (mIsPaused) {
						suspendResume();
					}
				}
			} else {
				// Without an anchor no drag was in progress, so there is nothing to end.
				if (mStartPos == null)
					return true;

				if (mIsLeftRightDrag)
					onLeftRightEndGesture(new PointF(event.getX(), event.getY()), false);
				else if (mIsBrightControl)
					onUpDownEndGesture(true, new PointF(event.getX(), event.getY()));
				else if (mIsVolumeControl)
					onUpDownEndGesture(false, new PointF(event.getX(), event.getY()));
				
				if (mIsPaused) {
					suspendResume();
				}
			}
			// mIsLeftRightDrag is left alone here; ACTION_DOWN clears it for the next touch.
			mIsVolumeControl = false;
			mIsBrightControl = false;
			mMode = GESTURE_MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Two-finger moves use the same classify-then-dispatch steps as single-finger moves,
			// measured at the midpoint, and always return here.
			if (event.getPointerCount() == 2) {
				if (mMode == 2) {
					float centerXTemp = (event.getX(0) + event.getX(1)) / 2;
					float centerYTemp = (event.getY(0) + event.getY(1)) / 2;
					PointF mNewPosition = new PointF(centerXTemp, centerYTemp);
					double xDistance = Math.abs(mStartPos.x - mNewPosition.x);
					double yDistance = Math.abs(mStartPos.y - mNewPosition.y);
					
					if (mIsFirstMoveEvent) {
						if (xDistance < yDistance) {
							if (yDistance < MIN_CONTROL_DISTANCE)
								return true;
						} else {
							if (xDistance < MIN_CONTROL_DISTANCE)
								return true;
							
							mIsLeftRightDrag = true;
						}
						
						// Start values are captured once, at classification, so later moves work
						// relative to them.
						mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						mStartPlaybackRate = getPlaybackRate();
						mStartBrightness = Util.getScreenBrightness(getContext());
						Log.i(TAG, "StartBrightness " + mStartBrightness);
						if (mStartPos.x > getWidth() / 2) {
							mIsVolumeControl = true;
							mIsBrightControl = false;
						} else {
							mIsVolumeControl = false;
							mIsBrightControl = true;
						}
						
						mIsFirstMoveEvent = false;
					}
					
					if (mIsLeftRightDrag) {
						onLeftRightDragGesture(mNewPosition, true);
					} else {
						if (mIsVolumeControl)
							onUpDownDragGesture(false, mNewPosition, true);
						else
							onUpDownDragGesture(true, mNewPosition, true);
					}
				}
				
				return true;
			}
			
			// Single-finger moves count only in drag state 1, so any action that set mMode to 0
			// ends the rest of the touch.
			if (mStartPos == null || mMode != 1)
				return true;

			double xDistance = Math.abs(mStartPos.x - event.getX());
			double yDistance = Math.abs(mStartPos.y - event.getY());
			
			// Example: a first move of 30 px in x and 60 px in y is vertical, and since 60 >= 50
			// it is classified; 30 and 40 would wait for a later move.
			if (mIsFirstMoveEvent) {
				if (xDistance < yDistance) {
					if (yDistance < MIN_CONTROL_DISTANCE)
						break;
				} else {
					if (xDistance < MIN_CONTROL_DISTANCE)
						break;
					
					mIsLeftRightDrag = true;
				}
				
				mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mPrevVolume = mStartVolume;
				mStartPlaybackRate = getPlaybackRate();
				mStartBrightness = Util.getScreenBrightness(getContext());
				Log.i(TAG, "StartBrightness " + mStartBrightness);
				// The half the touch started in picks volume (right) or brightness (left), even
				// for horizontal drags.
				if (mStartPos.x > getWidth() / 2) {
					mIsVolumeControl = true;
					mIsBrightControl = false;
				} else {
					mIsVolumeControl = false;
					mIsBrightControl = true;
				}
				
				mIsFirstMoveEvent = false;
			}
			
			if (mIsLeftRightDrag) {
				onLeftRightDragGesture(new PointF(event.getX(), event.getY()), false);
			} else {
				if (mIsVolumeControl)
					onUpDownDragGesture(false, new PointF(event.getX(), event.getY()), false);
				else
					onUpDownDragGesture(true, new PointF(event.getX(), event.getY()), false);
			}
			
			return true;
		case MotionEvent.ACTION_DOWN:

			// With status bar mode 0, touches that start within the status bar height are ignored.
			if (getStatusBarMode() == 0 && event.getY(0) < NPlayerVideoView.getStatusBarHeight(getContext())) {
				return true;
			}
			
			mMode = 1;
			// Start point, start playback position and every drag flag are reset for the new
			// touch.
			mStartPos = new PointF(event.getX(), event.getY());
			mStartPosition = getCurrentPosition();
			mIsFirstMoveEvent = true;
			mIsLeftRightDrag = false;
			
			mIsVolumeControl = false;
			mIsBrightControl = false;
			mIsPaused = false;
			
			break;
		// A cancel resets the control flags and state without running any end handler.
		case MotionEvent.ACTION_CANCEL:
			mIsVolumeControl = false;
			mIsBrightControl = false;
			mMode = GESTURE_MODE_NONE;
			break;
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Counterpart of onResume: gives up audio focus with the same listener and unregisters the
	 * media-button receiver.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (afChangeListener != null)
			mAudioManager.abandonAudioFocus(afChangeListener);

		unregisterRemoteControl();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new focus listener is made on each resume, and onPause abandons focus with it. A
		// transient loss pauses playback; a permanent loss pauses and abandons focus.
		afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				Log.i(TAG, "onAudioFocusChange " + focusChange);

				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
					pause();
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					pause();
					mAudioManager.abandonAudioFocus(afChangeListener);
				}
			}
		};

		// Requests long-lived focus for the music stream, then registers the media-button
		// receiver.
		mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		registerRemoteControl();

	}
	
	/**
	 * Pinch listener that changes mScaleFactor once the accumulated pinch leaves the dead zone,
	 * then applies and shows the new scale.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private float startScaleFactor;
		private float mAccumulatedScale = 1.0f;
		private float mCurScaleFactor;
		private int mPrevPercent;
		/**
		 * Moves mCurScaleFactor toward mScaleFactor in 0.01 steps, reapplying the scale and
		 * reposting itself each step until they are within 0.01, then snaps it to the target.
		 */
		private Runnable mScaleRunnable = new Runnable() {
			
			@Override
			public void run() {
				Log.i(TAG, "onScale - " + mCurScaleFactor + " / " + mScaleFactor + " " + Math.abs(mScaleFactor - mCurScaleFactor));
				
				if (mCurScaleFactor > mScaleFactor)
					mCurScaleFactor -= .01f;
				else
					mCurScaleFactor += .01f;
				
				if (Math.abs(mScaleFactor - mCurScaleFactor) > 0.01f) {
					applyScale(mCurScaleFactor);
					Log.i(TAG, "onScale :" + mCurScaleFactor + " / " + mScaleFactor);
					showScaleText(mCurScaleFactor);
					
					
					post(this);
				} else {
					mCurScaleFactor = mScaleFactor;
				}
			}
		};

		/**
		 * Each pinch restarts the dead-zone product at 1 and starts the stepper from the current
		 * zoom.
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mAccumulatedScale = 1.0f;
			mCurScaleFactor = mScaleFactor;
			mPrevPercent = (int) (mScaleFactor * 100);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// No scaling while a single-finger control is active.
			if (mIsLeftRightDrag || mIsVolumeControl || mIsBrightControl)
				return true;
			
			if (mMode == 4)
				return true;
			
			// scaling starts once the accumulated pinch leaves a 10% dead zone
			if (mMode != 3) {
				// mAccumulatedScale is the product of the per-event factors since onScaleBegin. Example: 0.95 *
				// 0.94 = 0.893 is more than 0.1 away from 1.
				mAccumulatedScale *= detector.getScaleFactor();

				if (Math.abs(1 - mAccumulatedScale) > 0.1f) {
					mMode = 3;
				} else {
					return true;
				}
			}
			
			Log.i(TAG, "onScale start : " + (Math.abs(mScaleFactor - mCurScaleFactor) < 0.01f));
			
			// The factor multiplies the current zoom, so it builds up over a pinch. Example: 1.2
			// then 1.1 gives 1.32.
			mScaleFactor *= detector.getScaleFactor();
			
			// Clamped to [0.1, 3.0] before it is applied.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 3.0f));
			applyScale(mScaleFactor);
			
			showScaleText(mScaleFactor);
			
			return true;
		}
	}
	
	public void setOnGestureCommandListener(OnGestureCommandListener listener) {
		mOnGestureCommandListener = listener;
	}
	
	public void setOnSeekChangeListener(OnSeekChangeListener listener) {
		mOnSeekChangeListener = listener;
	}

	/**
	 * Resets zoom to 1 before the superclass toggles the screen mode, so the new layout starts
	 * from the fitted size.
	 */
	@Override
	public void toggleScreen() {
		mScaleFactor = 1.f;
		applyScale(mScaleFactor);
		super.toggleScreen();
	}
	
	/**
	 * Stores the flag as 1 or 0, matching the == 1 check in init.
	 */
	public void setZoomInOutEnable(boolean isEnable) {
		mIsZoomInOut = isEnable;
		SettingManager.setVideoScalable(getContext(), isEnable ? 1 : 0);
	}
	
	/**
	 * Same replace-then-show pattern as showSettingView; the dismiss listener clears the field.
	 */
	public void showPlaySettingView() {
		if (mPlaySettingView != null) {
			mPlaySettingView.close();
			mPlaySettingView = null;
		}
		mPlaySettingView = new PlaySettingView(getContext(), this, this);
		mPlaySettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mPlaySettingView = null;
			}
		});
		mPlaySettingView.show(this);
	}
	
	public void showDecoderSettingView() {
		if (mDecoderSettingView != null) {
			mDecoderSettingView.close();
			mDecoderSettingView = null;
		}
		mDecoderSettingView = new DecoderSettingView(getContext(), this);
		mDecoderSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mDecoderSettingView = null;
			}
		});
		mDecoderSettingView.show(this);
	}
	
	/**
	 * No dismiss listener is set here, so the field keeps its popup until the next call closes it.
	 */
	public void showRateSettingView() {
		if (mRateSettingView != null) {
			mRateSettingView.close();
			mRateSettingView = null;
		}
		mRateSettingView = new RateSettingView(getContext(), this);
		mRateSettingView.show(this);
	}
	
	public void showRepeatSettingView() {
		if (mRepeatSettingView != null) {
			mRepeatSettingView.close();
			mRepeatSettingView = null;
		}
		mRepeatSettingView = new RepeatSettingView(getContext(), this);
		mRepeatSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mRepeatSettingView = null;
			}
		});
		mRepeatSettingView.show(this);
	}
	
	public void showScreenSettingView() {
		if (mScreenSettingView != null) {
			mScreenSettingView.close();
			mScreenSettingView = null;
		}
		mScreenSettingView = new ScreenSettingView(getContext(), this);
		mScreenSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mScreenSettingView = null;
			}
		});
		mScreenSettingView.show(this);
	}
	
	
	/**
	 * Raises the volume by a tenth of the range. The current level becomes a 0..1 share (level /
	 * (max / 100) / 100 is level / max). Example: max 15, level 9 gives 0.6 + 0.1 = 0.7, so 10.5
	 * is truncated to 10.
	 */
	@Override
	public void doVolumeUp() {
		double push = .1f;
		boolean isVolumeFixed = isVolumeFixed();
		double currentVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		currentVolumeLevel = currentVolumeLevel / (mMaxVolume / 100.0f) / 100;
		
		currentVolumeLevel += push;
		
		double volumePercent = currentVolumeLevel;
		
		if (volumePercent < 0)
			volumePercent = 0;
		
		if (volumePercent > 1)
			volumePercent = 1;
		
		double volume = mMaxVolume * volumePercent;
		double percent = volumePercent * 100;
		
		// With fixed device volume, the player volume is set and a rounded percentage is shown
		// instead.
		if (isVolumeFixed) {
			setVolume(volumePercent);
			showVolumeText((int) (Math.round(percent)));
			
		} else {
			// Passes flag 1 (AudioManager.FLAG_SHOW_UI) only when Bluetooth A2DP or a wired
			// headset is on, and 0 otherwise.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ? 1 : 0);
			
			showVolumeText((int)volume, mMaxVolume);
		}
		
	}
	
	/**
	 * Lowers the volume by a tenth of the range. Example: max 15, level 9 gives 0.6 - 0.1 = 0.5,
	 * level 7 after truncation; the share is clamped to [0, 1].
	 */
	@Override
	public void doVolumeDown() {
		double push = .1f;
		boolean isVolumeFixed = isVolumeFixed();
		double currentVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		currentVolumeLevel = currentVolumeLevel / (mMaxVolume / 100.0f) / 100;
		currentVolumeLevel -= push;
		
		double volumePercent = currentVolumeLevel;
		
		if (volumePercent < 0)
			volumePercent = 0;
		
		if (volumePercent > 1)
			volumePercent = 1;
		
		double volume = mMaxVolume * volumePercent;
		
		double percent = volumePercent * 100;
		
		// setStreamVolume from the superclass gets the share before either branch below runs.
		setStreamVolume(volumePercent);
		if (isVolumeFixed) {
			setVolume(volumePercent);
			showVolumeText((int) (Math.round(percent)));
		} else {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ? 1 : 0);
			showVolumeText((int)volume, mMaxVolume);
		}
		
	}
	
	/**
	 * Seeks forward by the configured fast-forward seconds. A target past the end is set to 5 s
	 * before the end. Example: duration 100000, position 92000, step 10 s gives 102000, replaced
	 * by 95000.
	 */
	@Override
	public void doForward() {
		double forwardSec = DataManager.getInstance(getContext()).getFastFoward() * 1000;
		double currentValue = getCurrentPosition();
		double seekValue = currentValue + forwardSec;
		
		if (seekValue > getDuration())
			seekValue = getDuration() - 5000;
		
		// seek to whole milliseconds
		seekTo((double) (int) seekValue);
		showSeekingText(String.format("%s\r\n[%s]", Util.timeToString(seekValue - currentValue), Util.timeToString(seekValue)), false);
		if (getMediaController() != null)
			getMediaController().setCurrentTime((int) seekValue);
		
	}
	
	/**
	 * Seeks back by the configured seconds, stopping at 0, and shows the offset and target in the
	 * overlay and on the controller.
	 */
	@Override
	public void doBackward() {
		double backwardSec = DataManager.getInstance(getContext()).getFastBackFoward() * 1000;
		double currentValue = getCurrentPosition();
		double seekValue = currentValue - backwardSec;
		
		if (seekValue < 0)
			seekValue = 0;
		
		// seek to whole milliseconds
		seekTo((double) (int) seekValue);
		showSeekingText(String.format("%s\r\n[%s]", Util.timeToString(seekValue - currentValue), Util.timeToString(seekValue)), true);
		if (getMediaController() != null)
			getMediaController().setCurrentTime((int) seekValue);
		
	}
	
	public void setGestureVolumeResourceId(int resourceId) {
		mGestureVolumeResourceId = resourceId;
	}
	
	public void setGestureForwardResourceId(int resourceId) {
		mGestureForwardResourceId = resourceId;
	}
	
	public void setGestureBackwardRecsoureId(int resourceId) {
		mGestureBackwardRecsourdId = resourceId;
	}
	
	public void setGestureBrightnessResourceId(int resourceId) {
		mGestureBrightnessResourceId = resourceId;
	}
	
	public void setDisplayTextColor(int color) {
		mDisplayTextColor = color;
	}
	
	/**
	 * Adds unlock and lock handling to the controller passed in.
	 */
	@Override
	public void setMediaController(final IMediaController controller) {
		super.setMediaController(controller);
		
		// The unlock button unlocks and shows the UI again.
		if (controller.getBtnUnlock() != null) {
			controller.getBtnUnlock().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getMediaController().unlockUI();
					showUI();
				}
			});
		}
		
		controller.setOnLockListener(new IMediaController.OnLockListener() {
			
			@Override
			public void onLock(boolean bLock) {
				// Locking disables the subtitle view; where a navigation bar is available it also
				// hides the system bars in immersive mode and lays out again if the UI is hidden.
				// Unlocking turns the subtitle view back on and shows the UI.
				if (bLock) {
					getSubtitleView().setEnabled(false);
					
					if (isAvailableNavigationBar()) {
						setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
						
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
	
	/**
	 * Closes the player settings popup before the superclass stops playback.
	 */
	@Override
	public void stopPlayback() {
		if (mPlayerSettingView != null) {
			mPlayerSettingView.close();
			mPlayerSettingView = null;
		}
		
		super.stopPlayback();
	}


}
