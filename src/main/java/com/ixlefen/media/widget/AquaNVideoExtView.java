/*
 * Adds touch gestures to a video view: one-finger drags change brightness, volume or playback
 * position, pinch zooms and two fingers pan the video layout, and taps run configurable actions.
 * onTouchEvent passes each event to a GestureDetector for taps and to a ScaleGestureDetector for
 * pinch. It then tracks the raw pointer actions itself, with mMode and the mIs* flags acting as a
 * state machine kept across calls. A horizontal drag previews a seek target while it moves and
 * commits it with seekTo on finger up; vertical drags set volume or brightness from values read at
 * the first move. Zoom and pan rewrite the size and FrameLayout margins of mVideoLayout, and a
 * short-lived overlay child shows the current value until a delayed handler message removes it.
 */
package com.ixlefen.media.widget;

import android.app.Activity;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import player.PlayerUtils;
import settings.SeekSettings;
import gesture.GestureCallback;
import com.ds.mimacstudy.smartnplayer.R;

public class AquaNVideoExtView extends AquaNVideoView
{	
	public static final int SEEK_TIME = 0;								/*! seek divide is time     */
	public static final int SEEK_FRAME = 1;								/*! seek divide is frame    */

	/**
	 * Besides naming drag actions, these values serve as mMode touch states: 0 idle, 1 one finger
	 * down, 2 two fingers down and not yet moved, 4 two-finger pan, 3 pinch zoom engaged.
	 */
	public static final int GESTURE_MODE_NONE = 0;
	public static final int GESTURE_MODE_DRAG_BRIGHT = 1;
	public static final int GESTURE_MODE_DRAG_VOLUME = 2;
	public static final int GESTURE_MODE_DRAG_SEEK = 3;
	public static final int GESTURE_MODE_REVERSE_SEEK = 4;
	public static final int GESTURE_MODE_FORWARD_BACKWARD = 5;
	public static final int GESTURE_MODE_REVERSE_FORWARD_BACKWARD = 6;
	/*! tap mode */
	public static final int GESTURE_MODE_TAP_SCREENLOCK = 4;
	public static final int GESTURE_MODE_TAP_PLAY_PAUSE = 6;
	public static final int GESTURE_MODE_TAP_SHOW_HIDE_UI = 5;
	/*! gesture control  */
	public static final int GESTURE_CONTROL_DRAG_LEFT_UPDOWN = 0;
	public static final int GESTURE_CONTROL_DRAG_RIGHT_UPDOWN = 1;
	public static final int GESTURE_CONTROL_DRAG_LEFTRIGHT = 2;
	public static final int GESTURE_CONTROL_TAP_SINGLETAP = 3;
	public static final int GESTURE_CONTROL_TAP_DOUBLETAP = 4;
	public static final int GESTURE_CONTROL_TAP_LONGCLICK = 5;
	/*! tap mode */
	public static final int TAP_MODE_NONE = 0;
	/**
	 * Values for singleTapMode and longPressMode, read by on_gesture; 0 and any unlisted value do
	 * nothing.
	 */
	public static final int TAP_MODE_MENU_SHOW_HIDE = 1;
	public static final int TAP_MODE_PLAY_PAUSE = 2;
	public static final int TAP_MODE_VIDEO_SCACLE	= 3;
	public static final int TAP_MODE_SCREEN_LOCK	= 4;
	

	public static final int REPEAT_MODE_OPEN = 1;						/*! Open repeat               */
	public static final int REPEAT_MODE_CLOSE = 2;						/*! Close repeat              */

	/**
	 * Position units covered by a drag across the full window width: pixel_unit = winWidth /
	 * 180000, so on a 1080 px window each pixel moves the seek target by about 166.7 units.
	 */
	private final double SECOND_WIDTH_UNIT = 180000;
	/**
	 * Pixel distance a one-finger drag must exceed on its dominant axis before it is classified,
	 * and that the two-finger midpoint must move before a pan starts.
	 */
	private final double MIN_CONTROL_DISTANCE = 50;
	/**
	 * Scale of the value returned by PlayerUtils.getScreenBrightness, used to turn the start
	 * brightness into a 0..1 fraction.
	 */
	private final float MAX_BRIGHTNESS = 255.0f;
	
	public final String TAG = "AquaNVideoExtView";

	/*! internal variable for control brightness and volum */
	private float mStartVolume;
	/**
	 * Volume and brightness are read once, at the first classified move; each vertical drag step
	 * adds the total offset since ACTION_DOWN to these, not to the previous step.
	 */
	private int mStartBrightness;
	private int mRestoreBright = -1;
	/**
	 * True from ACTION_DOWN until a move past MIN_CONTROL_DISTANCE classifies the drag.
	 */
	private boolean mIsFirstMoveEvent;
	/**
	 * Set when that first move is mostly horizontal; selects seek handling on later moves and on
	 * finger up.
	 */
	private boolean mIsLeftRightDrag;
	/**
	 * Set from the half of the window the drag started in, for horizontal drags too; either this
	 * or mIsBrightControl blocks pinch zoom and a second-finger start for the rest of the touch.
	 */
	private boolean mIsVolumeControl;
	private boolean mIsBrightControl;
	/**
	 * Set when a seek drag paused playback so finger up restarts it; cleared on each ACTION_DOWN.
	 */
	private boolean mIsPaused;
	private int mMaxVolume;
	private AudioManager mAudioManager;
	private AudioManager.OnAudioFocusChangeListener afChangeListener;
	
	/**
	 * Playback position captured at ACTION_DOWN; seek targets are this plus the drag offset
	 * converted by SECOND_WIDTH_UNIT.
	 */
	private double mStartPosition;	
	private int mMode;
			
	private GestureDetector mGestureDetector;					/*! use gesture control                        */
	private ScaleGestureDetector mScaleDetector;		/*! use scale gesture control                  */
	/**
	 * Current zoom relative to mVideoWidth x mVideoHeight; pinch keeps it within 0.5 to 3.0.
	 */
	private float mScaleFactor = 1.0f;							/*! check scale value                          */
	/**
	 * Read from SeekSettings in init(); when false the scale detector gets no events and
	 * ACTION_POINTER_DOWN is ignored, so neither zoom nor pan can start.
	 */
	private boolean mIsZoomInOut = true;						/*! check always scale                         */

	/**
	 * Overlay child showing seek, volume, brightness or zoom text; created on demand, removed by
	 * mHandler, null while not shown.
	 */
	private GestureDisplayLayout mGestureDisplayLayout;
	
	private int singleTapMode;
	private int doubleTapMode;
	private int longPressMode;	
	private int gestureDragLeftRight;
	private int gestureDragLeftUpDownMode;
	private int gestureDragRightUpDownMode;
	/**
	 * Last brightness, 0 to 255, applied by a brightness drag.
	 */
	private int ScreenBrightnessValue;
	/**
	 * When non-zero, the end of a seek drag calls the three-argument seekTo instead of
	 * seekTo(wantTime).
	 */
	private int NavigationValue;
	private int FastFoward;
	private int BackFoward;

	OnSeekChangeListener mOnSeekChangeListener;
	
	/*! gesture  */
	private PointF 		mStartPos;
	/**
	 * mStartPos is the first finger at ACTION_DOWN and is replaced by pointer 0 when a second
	 * finger lands; mStartPos2 holds pointer 1.
	 */
	private PointF 		mStartPos2;
	/**
	 * Finger midpoint at the last pan step; each pan step moves the layout by how far the midpoint
	 * has moved since then.
	 */
	private PointF        mCenter;

	private GestureCallback gestureCallback;
	
	/**
	 * Unscaled video layout size recorded by setResizeVideo; applyScale multiplies it by
	 * mScaleFactor.
	 */
	private int 		mVideoHeight;
	private int 		mVideoWidth;
	
	/**
	 * Each constructor applies the same defaults before init(): single tap 1
	 * (TAP_MODE_MENU_SHOW_HIDE), long press 4 (TAP_MODE_SCREEN_LOCK), left vertical drag 1
	 * (brightness), right vertical drag 2 (volume), horizontal drag 3 (GESTURE_MODE_DRAG_SEEK,
	 * forward direction).
	 */
	public AquaNVideoExtView(Context context)
	{
		super(context);
		singleTapMode = 1;
		doubleTapMode = 3;

		longPressMode = 4;
		
		mIsLeftRightDrag = false;
		gestureDragLeftRight = 3;
		gestureDragLeftUpDownMode = 1;
		gestureDragRightUpDownMode = 2;
		mIsPaused = false;
		ScreenBrightnessValue = 0;
		NavigationValue = 0;
		FastFoward=10;
		BackFoward=10;
		init();
		
	}

	/**
	 * Same defaults as the single-argument constructor; only the super call differs.
	 */
	public AquaNVideoExtView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		singleTapMode = 1;
		doubleTapMode = 3;

		longPressMode = 4;
		
		mIsLeftRightDrag = false;
		gestureDragLeftRight = 3;
		gestureDragLeftUpDownMode = 1;
		gestureDragRightUpDownMode = 2;
		mIsPaused = false;
		ScreenBrightnessValue = 0;
		NavigationValue = 0;
		FastFoward=10;
		BackFoward=10;
		init();
	}

	/**
	 * Same defaults as the single-argument constructor; only the super call differs.
	 */
	public AquaNVideoExtView(Context context, boolean isFragmentMode)
	{
		super(context, isFragmentMode);
		singleTapMode = 1;
		doubleTapMode = 3;

		longPressMode = 4;
		
		mIsLeftRightDrag = false;
		gestureDragLeftRight = 3;
		gestureDragLeftUpDownMode = 1;
		gestureDragRightUpDownMode = 2;
		mIsPaused = false;
		ScreenBrightnessValue = 0;
		NavigationValue = 0;
		FastFoward=10;
		BackFoward=10;
		init();
	}

	/**
	 * Same defaults as the single-argument constructor; only the super call differs.
	 */
	public AquaNVideoExtView(Context context, boolean isFragmentMode, boolean isSurfaceView)
	{
		super(context, isFragmentMode, isSurfaceView);
		singleTapMode = 1;
		doubleTapMode = 3;
		longPressMode = 4;
		
		mIsLeftRightDrag = false;
		gestureDragLeftRight = 3;
		gestureDragLeftUpDownMode = 1;
		gestureDragRightUpDownMode = 2;
		mIsPaused = false;
		ScreenBrightnessValue = 0;
		NavigationValue = 0;
		FastFoward=10;
		BackFoward=10;
		init();
	}
	
	/**
	 * Current top-left of the video layout, read from its FrameLayout margins, which pan and zoom
	 * move.
	 */
	private Point getPos() {
		FrameLayout.LayoutParams frameLayout  = (FrameLayout.LayoutParams)mVideoLayout.getLayoutParams();
		
		return new Point(frameLayout.leftMargin, frameLayout.topMargin);
	}

	/**
	 * Builds the detectors and audio handles used by onTouchEvent; the GestureDetector listener
	 * handles only taps and long press, and drags are tracked by onTouchEvent itself.
	 */
	private void init()
	{
	     mIsZoomInOut = SeekSettings.isVideoScalable(getContext());
	     
	     Log.i(TAG, "AquaNVideoExtView mIsZoomInOut=" + mIsZoomInOut);
	     
		/*! init scale detector*/
		mScaleDetector = new ScaleGestureDetector(getContext(), new GestureScaleListener());

		mAudioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		
		// Maximum of the music stream, the denominator for the volume fraction in
		// onUpDownDragGesture.
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		/*! init gesture detector*/

		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
		{

			// GestureDetector calls this only once it has ruled out a double tap, so a double tap
			// never also runs the single tap action; on_gesture runs before the callback and does
			// nothing when the callback overrides.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				Log.i(TAG, "onSingleTapConfirmed");
				
				on_gesture(singleTapMode);
			
				if (gestureCallback != null) {
					gestureCallback.onSingleTabAction();
				}
				
				return  true;
			}
			
			// Returning true makes GestureDetector keep tracking the touch so taps, long press and
			// double tap can be detected.
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}
			
			// Runs the action in longPressMode, by default 4, which toggles screen lock.
			@Override
			public void onLongPress(MotionEvent e) {
				on_gesture(longPressMode);
				if (gestureCallback != null) {
					gestureCallback.onLongPressAction();
				}
			}
							
			// When the callback overrides, only the callback is told; otherwise, unless the UI is
			// locked, a double tap restores zoom 1.0 and shows the scale text.
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if(gestureCallback!=null && gestureCallback.gestureActionOverride()) {
					gestureCallback.onDoubleTabAction();
					
					return true;
				}
					
				if (getMediaController() == null || !getMediaController().isLockUI()) {
					if(mScaleFactor != 1f){
						mScaleFactor  = 1.0f;
						showScaleText(mScaleFactor);
						applyScale();
					}
				}
				return true;
				
			}	
		});

	}

	/**
	 * Any message removes the overlay; the show*Text methods cancel message 0 and post it again
	 * with a 500 ms delay, so the overlay goes away 500 ms after its last update.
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
	 * Runs the tap action whose TAP_MODE_* value is given; it does nothing when the callback
	 * overrides, and nothing for 0 or unknown values.
	 */
	private void on_gesture(int mode)
	{		
		if(gestureCallback!=null && gestureCallback.gestureActionOverride())
			return;
		
		switch (mode)
		{
			// Toggles the controller UI by its current visibility; with no controller nothing
			// happens.
			case TAP_MODE_MENU_SHOW_HIDE:
				if (getMediaController() != null)
				{
					if (getMediaController().getVisibility() == AquaNMediaController.VISIBLE)
					{
						Log.i(TAG, "TAP_MODE_MENU_SHOW_HIDE VISIBLE HIDE go");
						//hide UI
						hideUI();
					}
					else
					{
						Log.i(TAG, "TAP_MODE_MENU_SHOW_HIDE GONE Show go");
						//show UI
						showUI();
					}
				}
				break;
			// Toggles playback whether or not the UI is locked.
			case TAP_MODE_PLAY_PAUSE:
				if (isPlaying())
				{
					pause();
				}
				else
				{
					start();
				}
				break;
			// toggleScreen is skipped while the UI is locked or when no controller is set.
			case TAP_MODE_VIDEO_SCACLE:
				if (getMediaController() != null)
					if (!getMediaController().isLockUI())
					{
						toggleScreen();
					}
				break;
			// Also runs while locked, since onTouchEvent feeds the GestureDetector before its lock
			// check, so a tap can unlock as well as lock; the UI is shown either way.
			case TAP_MODE_SCREEN_LOCK:
				if (getMediaController() != null)
				{
					Log.i(TAG, "==================TAP_MODE_SCREEN_LOCK");
					if (getMediaController().isLockUI())
						getMediaController().unLockWithMessage();
					else
						getMediaController().LockWithMessage();

					//show UI
					showUI();
				}
				break;
			default:
				break;
		}

		
	}
	
	/*!
	 * @class GestureScaleListener
	 * 		   gesture scale listener
	 */
	
	private class GestureScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		/**
		 * Product of scale factors since onScaleBegin, used only to decide when a pinch counts as
		 * a zoom.
		 */
		private float accumulatedScale = 1f;
	
		/**
		 * Ignored while a one-finger drag is classified or a pan runs. Until mMode becomes
		 * GESTURE_MODE_DRAG_SEEK the pinch must change size by more than 10%: factors 1.04, 1.04,
		 * 1.03 give 1.0816 then 1.114, so the third call crosses the threshold and is applied, as
		 * is every call after it.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			Log.i(TAG, "onScale");
			
			if(!mIsLeftRightDrag &&
				!mIsVolumeControl &&
			    !mIsBrightControl &&
				mMode != GESTURE_MODE_REVERSE_SEEK) {
				Log.i(TAG, "onScale : mMode -"+mMode+"  scalefactor="+detector.getScaleFactor() );
			} else {
				return true; 
			}
			
			if(mMode != GESTURE_MODE_DRAG_SEEK) {
				accumulatedScale *= detector.getScaleFactor();
		        if(Math.abs(1.0f - accumulatedScale) > 0.1f) {
		        	mMode = GESTURE_MODE_DRAG_SEEK;
		        }
		        else {
		        	return true;
		        }
			}
		
			// Hides the controller once zooming has started.
			if (getMediaController() != null && getMediaController().getVisibility() == AquaNMediaController.VISIBLE){
				hideUI();
			}
		
			// Example: 2.8 times 1.2 gives 3.36, clamped to 3.0; 0.6 times 0.7 gives 0.42, clamped
			// to 0.5.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 3.0f));
			
			// The callback always hears the new factor, but the layout is resized only when the
			// callback doesn't override.
			if (gestureCallback != null) {
				gestureCallback.onZoomInOutAction(mScaleFactor);
			}
			
			if(gestureCallback==null || (gestureCallback!=null && !gestureCallback.gestureActionOverride())) {
				applyScale();
				showScaleText(mScaleFactor);
			}
			
			return true;
			
			}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Restarts threshold tracking for each new pinch.
			accumulatedScale = 1f;
			return true;
		}
	
		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
		}		
	}
	
	/**
	 * Resizes mVideoLayout to the base size times mScaleFactor and places it by the same margin
	 * rules as setPos. It returns early when the size already matches, so repeated calls with an
	 * unchanged factor leave the layout alone. At 1.0 it only sets the size and posts recalcLayout
	 * from the base view, leaving the margins to that call.
	 */
	@SuppressWarnings("deprecation")
	public void applyScale()
	{
		FrameLayout.LayoutParams frameLayout;
		
		frameLayout = (FrameLayout.LayoutParams)mVideoLayout.getLayoutParams();
		
		if(frameLayout.height == (int)(mVideoHeight * mScaleFactor) && frameLayout.width == (int)(mVideoWidth * mScaleFactor))
			return;
		
		frameLayout.height = (int)(mVideoHeight * mScaleFactor);		
		frameLayout.width = (int)(mVideoWidth * mScaleFactor);
		
		if(mScaleFactor == 1.0f) {
			mVideoLayout.requestLayout();
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					recalcLayout();
				}
			});
			
			Log.i(TAG, "applyScale");
			return;
		}

		// A layout narrower than the view is centered; a wider one is kept covering the view. With
		// view width 1080 and scale 1.5 (1620 wide), a positive left margin becomes 0 and one
		// below -540 becomes -540; at 0.5 (540 wide) it is centered at 270.
		if(frameLayout.leftMargin>0 && getWidth()<frameLayout.width)
			frameLayout.leftMargin = 0;
		else if(getWidth()>frameLayout.width)
			frameLayout.leftMargin = (getWidth()-frameLayout.width)/2;
		else if(frameLayout.leftMargin<(getWidth()-frameLayout.width))
			frameLayout.leftMargin = getWidth()-frameLayout.width;

		// The same rules apply vertically, with the view height.
		if(frameLayout.topMargin>0 && getHeight()<frameLayout.height)
			frameLayout.topMargin = 0;
		else if(getHeight()>frameLayout.height)
			frameLayout.topMargin = (getHeight()-frameLayout.height)/2;
		else if(frameLayout.topMargin<(getHeight()-frameLayout.height))
			frameLayout.topMargin = getHeight()-frameLayout.height;

		// Right and bottom margins take up the rest, so margins and size add up to the view size;
		// they are negative when the layout is larger than the view.
		frameLayout.rightMargin  = getWidth()-(frameLayout.width+frameLayout.leftMargin);
		frameLayout.bottomMargin = getHeight()-(frameLayout.height+frameLayout.topMargin);

		mVideoLayout.setLayoutParams(frameLayout);
		mVideoLayout.requestLayout();
		
		Log.i(TAG, String.format("applyScale size : w[%d]h[%d] w[%d] h[%d]", getWidth(), getHeight(), frameLayout.width, frameLayout.height));			
		Log.i(TAG, String.format("applyScale margin : l[%d] t[%d] r[%d] b[%d]", frameLayout.leftMargin, frameLayout.topMargin, frameLayout.rightMargin, frameLayout.bottomMargin));			
			
	}
		
	/*!
	 * @func	onTouchEvent
	 * 			gesture control
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	
		// The base view handles the event first; a callback can then disable all gestures by
		// returning false here, which on ACTION_DOWN also keeps the rest of that touch from
		// reaching this view.
		super.onTouchEvent(event);
		
		if (gestureCallback!=null && gestureCallback.gestureDisabled())
		{
			return false;
		}

		// Taps are detected before the lock check, so tap actions, the screen lock toggle among
		// them, still run while locked; everything below is skipped while locked.
		mGestureDetector.onTouchEvent(event);
		
		if(getMediaController() != null) {
			if(getMediaController().isLockUI())
				return true;
		}

		Log.i(TAG, "onTouchEvent mIsZoomInOut=" + mIsZoomInOut);

		// Pinch is detected only while zoom is enabled.
		if(mIsZoomInOut) {
			Log.i(TAG, "onTouchEvent ScaleDetector onTouchEvent=" + mIsZoomInOut);
			mScaleDetector.onTouchEvent(event);
		}

		// winWidth is the real display width in full-screen mode and the view width in fragment
		// mode; it decides which half a drag starts in.
		int winWidth = 0;
	
		Display display;
	
		if (getContext() instanceof Activity) {
			Activity contextActivity = (Activity) getContext();
			display = contextActivity.getWindowManager().getDefaultDisplay();		
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
		}
		else {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
				
		}
				
		Point sizeScreen = new Point();
			
		if(!isFragmentMode) {
			display.getRealSize(sizeScreen);
			winWidth =  sizeScreen.x;
	    }
		else {
			winWidth = getWidth();
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		// A new touch starts in state 1 with the playback position captured, and clears every flag
		// left by the previous touch.
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "ACTION_DOWN");
			mMode = GESTURE_MODE_DRAG_BRIGHT;
				
			mStartPos = new PointF(event.getX(), event.getY());
			
			mStartPosition = getCurrentPosition();
		
			mIsFirstMoveEvent = true;
			mIsLeftRightDrag = false;
			mIsVolumeControl = false;
			mIsBrightControl = false;
			mIsPaused = false;
			
			
		
			break;
		
		// When the lift leaves one of two fingers down, nothing ends here; otherwise a seek drag
		// is committed, playback paused by it is restarted, and the state returns to 0.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		
			Log.i(TAG, "ACTION_UP & ACTION_POINTER_UP");
					
			if (event.getPointerCount() == 2)
			{
				Log.i(TAG, "two fingers touch up");
			}
			else
			{
			
				if (mStartPos == null)
				{
					break;
				}
			
				Log.i(TAG, "mIsLeftRightDrag="+mIsLeftRightDrag+"     mIsPaused="+mIsPaused);
				
				if (mIsLeftRightDrag)
				{
					Log.i(TAG, "onLeftRightEndGesture call111");
					onLeftRightEndGesture(event);
				}
				if(mIsPaused == true)
				{
					start();
				}
				mMode = GESTURE_MODE_NONE;
			}
		
			break;
		
		case MotionEvent.ACTION_MOVE:
			{
				Log.i(TAG, "ACTION_MOVE");
				
				// With two fingers, state 2 waits for the midpoint to move and state 4 pans; in
				// states 1 or 3 these moves do nothing.
				if (event.getPointerCount() == 2)
				{
				
				
					Log.i(TAG, "ACTION_MOVE111");
									
					// two fingers down, waiting for the pan distance
					if (mMode == GESTURE_MODE_DRAG_VOLUME)
					{
						PointF center = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					
						float x_move = Math.abs(center.x - mCenter.x);
						float y_move = Math.abs(center.y - mCenter.y);
					
						Log.i(TAG, "MOVE mode : x_move=" + x_move);
						Log.i(TAG, "MOVE mode : y_move=" + y_move);
					
						// Moving more than 50 px on either axis starts a pan, and mCenter is reset
						// so the pan begins without a jump.
						if (x_move > MIN_CONTROL_DISTANCE || y_move > MIN_CONTROL_DISTANCE)
						{
						
							mMode = GESTURE_MODE_REVERSE_SEEK;
							mCenter = new PointF(center.x, center.y);
						
						}
					
						Log.i(TAG, "MOVE mode : " + mMode);
					
					}
					// two finger pan of the video layout
					else if (mMode == GESTURE_MODE_REVERSE_SEEK)
					{
						if (mCenter == null)
						{
							break;
						}
					
						float tmpX, tmpY;
					
						PointF center = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					
						Point pos = getPos();
					
						// Change of the finger midpoint since the previous step, added to the
						// current margins.
						float x = center.x - mCenter.x;
						float y = center.y - mCenter.y;
					
						x = pos.x + x;
					
						// layout x position
						if (mVideoLayout.getWidth() < getWidth())
						{
							tmpX = (getWidth() - mVideoLayout.getWidth()) / 2.0f;
						}
						else
						{
							tmpX = x;
						
							if (x > 0)
								tmpX = 0;
						
							if (tmpX < getWidth() - mVideoLayout.getWidth())
							{
								tmpX = getWidth() - mVideoLayout.getWidth();
							}
						}
					
						// layout y position
						if (mVideoLayout.getHeight() < getHeight())
						{
							tmpY = (getHeight() - mVideoLayout.getHeight()) / 2.0f;
						}
						else
						{
							tmpY = pos.y + y;
						
							if (tmpY > 0)
								tmpY = 0;
							if (tmpY < getHeight() - mVideoLayout.getHeight())
								tmpY = getHeight() - mVideoLayout.getHeight();
						
						}
					
						int w = mVideoLayout.getWidth();
						int h = mVideoLayout.getHeight();
					
						Log.i(TAG, "MOVE : w=" + w + "        h=" + h + " new width=" + (int)tmpX + "   new height=" + (int)tmpY);
						// setPos applies the margins and repeats the clamp.
						setPos((int)tmpX, (int)tmpY);
						Log.i(TAG, "MOVE after : w=" + mVideoLayout.getWidth() + "        h=" + mVideoLayout.getHeight() + " new width=" + (int)tmpX + "   new height=" + (int)tmpY);
					
						// The next step measures from this midpoint.
						mCenter = new PointF(center.x, center.y);
					}
					
					break;
				}
			
				Log.i(TAG, "ACTION_MOVE pointer1");
			
				if (mStartPos == null)
				{
					break;
				}
			
				// One-finger handling runs only in state 1; once a second finger has set another
				// state, the rest of the touch is ignored here even after that finger lifts.
				if (mMode != GESTURE_MODE_DRAG_BRIGHT)
				{
					break;
				}
			
				// Offsets are measured from where the finger went down, not from the previous
				// move.
				double offsetX = Math.abs(mStartPos.x - event.getX());
				
				double offsetY = Math.abs(mStartPos.y - event.getY());
				
				// The first move past 50 px on its dominant axis fixes the drag type for the whole
				// touch: offsets of 30 x and 60 y make it vertical, 70 x and 40 y horizontal.
				// Shorter moves return early and leave the flag set.
				if (mIsFirstMoveEvent)
				{
					if (offsetX < offsetY)
					{
						if (offsetY < MIN_CONTROL_DISTANCE) {
							return true;
						}
					}
					else
					{
						if (offsetX < MIN_CONTROL_DISTANCE) {
							return true;
						}	
						mIsLeftRightDrag = true;
					}
					// Start values for vertical drags are read once, here.
					AquaNVideoExtView.this.mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					mStartBrightness = PlayerUtils.getScreenBrightness(getContext());

					Log.i(TAG, "StartBrightness " + mStartBrightness);
				
					// A drag starting right of the window's middle uses the right-side setting: on
					// a 1080 px window, x 600 is right side and x 500 is left.
					if (mStartPos.x > winWidth / 2)
					{
						mIsVolumeControl = true;
						mIsBrightControl = false;
					}
					else
					{
						mIsVolumeControl = false;
						mIsBrightControl = true;
					}
				
				
					mIsFirstMoveEvent = false;
				}
				// Vertical drags pass isLeft = true for the left half, which selects
				// gestureDragLeftUpDownMode.
				if (mIsLeftRightDrag == false)
				{
					if (mIsVolumeControl)
					{
						Log.i(TAG, "onUpDownDragGesture false");
						onUpDownDragGesture(false, event);
					}
					else
					{
						Log.i(TAG, "onUpDownDragGesture true");
						onUpDownDragGesture(true, event);
					}
				}
				else
				{
					Log.i(TAG, "onLeftRightEndGesture call2222");
					onLeftRightDragGesture(event);
				}
				break;
			}
		
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			Log.i(TAG, "ACTION_OUTSIDE & ACTION_CANCEL");
		
			break;
		
		// A second finger starts state 2 only while zoom is enabled and no one-finger drag has
		// been classified; both fingers and their midpoint become the pan origin.
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.i(TAG, "ACTION_POINTER_DOWN");
			if(!mIsZoomInOut || mIsBrightControl || mIsVolumeControl || mIsLeftRightDrag)
				break;
			
			mMode = GESTURE_MODE_DRAG_VOLUME;
			
			if (event.getPointerCount() == 1)
			{
			}
			else if (event.getPointerCount() == 2)
			{
				mStartPos = new PointF(event.getX(0), event.getY(0));
				mStartPos2 = new PointF(event.getX(1), event.getY(1));
			
				mCenter = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			
				Log.i(TAG, "two fingers touch down");
			}
			break;
		}
		return true;
	}

	/*!
	 * @func	OnLeftRightDragGesture
	 * 			left and right drag gesture
	 * @p		surf_motionevent
	 */

	void onLeftRightDragGesture(MotionEvent surf_motionevent){

		// Called on each move of a horizontal drag to preview the seek: it shows the target time
		// and moves the controller's time display but doesn't seek. Direction setting 3 maps
		// rightward drags to later times and 4 to earlier ones; other values do nothing.
		Log.i(TAG, "GESTURE onLeftRightDragGesture =====================");

		double wantTime = 0;
		double pixel_unit;

		double offsetX = 0;

		int winWidth = 0;

		if(getMediaController() != null && getMediaController().getVisibility() == AquaNMediaController.VISIBLE)
		{
			hideUI();
		}

		Display display;

		if (getContext() instanceof  AppCompatActivity)
		{
			AppCompatActivity contextActivity = (AppCompatActivity) getContext();
			display = contextActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
		}
		else {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
		}
		Point sizeScreen = new Point();
		// Width used for the pixel-to-position scale, chosen as in onTouchEvent.
		if(!isFragmentMode) {
			display.getRealSize(sizeScreen);
			winWidth =  sizeScreen.x;
		}
		else {
			winWidth = getWidth();
		}
		if (gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK || gestureDragLeftRight == GESTURE_MODE_REVERSE_SEEK) {
		{
			Log.i(TAG, "GESTURE onLeftRightDragGesture =====================GESTURE_MODE_DRAG_SEEK or GESTURE_MODE_REVERSE_SEEK");
			// A start position outside [0, duration), zero duration or a stream that isn't
			// seekable cancels the preview on every move.
			if (getDuration() <= mStartPosition || mStartPosition < 0) {
				Log.i(TAG, "XXXXXXXXXX Cancle Gesture");
				return;
			}

			if (getDuration() <= 0) {
				return;
			}

			if (isSeekable() == false) {
				return;
			}

			// Only the first move finds playback running; mIsPaused tells finger up to restart it.
			if (isPlaying() == true) {

				pause();
				mIsPaused = true;
			}

			// The controller timer stays stopped until onLeftRightEndGesture restarts it.
			if (getMediaController() != null) {
				getMediaController().stopTimer();
			}
			// Example: winWidth 1080 gives pixel_unit 0.006, so a 270 px drag is 45000 units, and
			// from a start of 60000 the target is 105000.
			pixel_unit = winWidth / SECOND_WIDTH_UNIT;
			if (gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK) {
				offsetX = surf_motionevent.getX() - mStartPos.x;
			} else {
				offsetX = mStartPos.x - surf_motionevent.getX();
			}

			// The offset is truncated to a whole unit here; the end gesture doesn't truncate it.
			double position_seek = mStartPosition + (int) (offsetX / pixel_unit);

			// The callback gets the start position and the raw x coordinates, before clamping.
			if (gestureCallback != null) {
				gestureCallback.onLeftRightDragging(mStartPosition, mStartPos.x, surf_motionevent.getX());
			}

			// Clamped to the range 0 to duration.
			if (position_seek < 0) {
				wantTime = 0;
			} else if (position_seek > getDuration()) {
				wantTime = getDuration();
			} else {
				wantTime = position_seek;
			}

			Log.i(TAG, "SEEK Gesture wantDisplay=" + wantTime + "    moveDisplay=" + (wantTime - mStartPosition));
			Log.i(TAG, "SEEK Gesture wantDisplay=" + PlayerUtils.timeToString(wantTime) + "    moveDisplay=" + PlayerUtils.timeToString(wantTime - mStartPosition));

			// Overlay text is shown only when the callback doesn't override; the controller's
			// repeat mode is passed through when a controller exists.
			if(gestureCallback==null || (gestureCallback!=null && !gestureCallback.gestureActionOverride())) {
				if (getMediaController() != null) {
					if (isSeekable() == true) {
						Log.i(TAG, "SEEK Gesture TRUE");
						showSeekingText(getMediaController().getRepeatMode(), getDuration(), wantTime, wantTime - mStartPosition);
					} else {
						Log.i(TAG, "SEEK Gesture FALSE");

						getMediaController().show();
							getMediaController().ShowMessageDisplay(null,"",getResources().getString(R.string.aquan_media_disable_seek_msg));


					}
				} else {
					if (isSeekable() == true)
						showSeekingText(false, getDuration(), wantTime, wantTime - mStartPosition);
				}
			}

			// The controller's time display follows the preview even when the callback overrides.
			if(getMediaController() != null )
				getMediaController().setCurrentTime(wantTime);
			// onSeekStartTouch fires on every preview move, not just the first.
			if (mOnSeekChangeListener != null) {
				mOnSeekChangeListener.onSeekStartTouch(AquaNVideoExtView.this);
			}
		}
	}
	}

	/**
	 * Called on finger up after a horizontal drag: it recomputes the target from the final x with
	 * the same scale and direction as the preview, seeks there, and restarts the controller timer.
	 */
	void onLeftRightEndGesture(MotionEvent surf_motionevent){

		Log.i(TAG, "GESTURE onLeftRightEndGesture =====================");

		double wantTime = 0;
		double pixel_unit;

		int winWidth = 0;

		double offsetX = 0;

		if(getMediaController() != null && getMediaController().getVisibility() == AquaNMediaController.VISIBLE)
		{
			hideUI();
		}

		Display display;

		if (getContext() instanceof  AppCompatActivity)
		{
			AppCompatActivity contextActivity = (AppCompatActivity) getContext();
			display = contextActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
		}
		else {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
		}

		Point sizeScreen = new Point();
		if(!isFragmentMode) {
			display.getRealSize(sizeScreen);
			winWidth =  sizeScreen.x;
		}
		else {
			winWidth = getWidth();
		}

		{
			if (gestureDragLeftRight == GESTURE_MODE_REVERSE_SEEK || gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK) {

				Log.i(TAG, "GESTURE onLeftRightEndGesture =====================GESTURE_MODE_REVERSE_SEEK or GESTURE_MODE_DRAG_SEEK");

				if (getDuration() <= mStartPosition || mStartPosition < 0) {
					Log.i(TAG, "XXXXXXXXXX Cancle Gesture");
					return;
				}

				if (getDuration() <= 0) {
					return;
				}

				// Restarts the timer stopped during the preview, even when an overriding callback
				// skips the seek.
				if (getMediaController() != null) {
					getMediaController().startTimer();
				}
				Log.i(TAG, "GESTURE onLeftRightEndGesture ===" + winWidth);
				pixel_unit = winWidth / SECOND_WIDTH_UNIT;

				Log.i(TAG, "GESTURE onLeftRightEndGesture ==pixel_unit=" + pixel_unit);
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==motionevent.getX()=" + surf_motionevent.getX());
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==mStartPos.x=" + mStartPos.x);
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==mStartPosition=" + mStartPosition);

				if (gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK) {
					offsetX = surf_motionevent.getX() - mStartPos.x;
				} else {
					offsetX = mStartPos.x - surf_motionevent.getX();
				}
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==pixel_unit2=" + (offsetX / pixel_unit));

				// The offset isn't truncated here, so the committed target can differ from the
				// last shown one by a fraction of a unit.
				double position_seek = mStartPosition + offsetX / pixel_unit;

				// Past the end the target is duration minus 5000: with duration 120000, a target
				// of 130000 becomes 115000.
				if (position_seek < 0) {
					wantTime = 0;
				} else if (position_seek > getDuration()) {
					wantTime = (int) ((float) getDuration() - 5000f);
				} else {
					wantTime = position_seek;
				}

				// The end callback runs before the override check, so it is called whether or not
				// the default seek happens.
				if (gestureCallback != null) {
					gestureCallback.onLeftRightDragEndAction(mStartPosition, mStartPos.x, surf_motionevent.getX());
				}

				if (gestureCallback == null || (gestureCallback != null && !gestureCallback.gestureActionOverride())) {
					// NavigationValue 0 uses seekTo(wantTime); any other value uses the
					// three-argument form.
					if (getNavigationValue() == 0) {
						seekTo(wantTime);
					} else {
						seekTo(wantTime, 0, 0);
					}

					Log.i(TAG, "SEEK Gesture wantDisplay=" + wantTime + "    moveDisplay=" + (wantTime - mStartPosition));
					Log.i(TAG, "SEEK Gesture wantDisplay=" + PlayerUtils.timeToString(wantTime) + "    moveDisplay=" + PlayerUtils.timeToString(wantTime - mStartPosition));

					if (getMediaController() != null) {
						if (isSeekable() == true) {
							Log.i(TAG, "SEEK Gesture TRUE");
							showSeekingText(getMediaController().getRepeatMode(), getDuration(), wantTime, wantTime - mStartPosition);
						} else {
							Log.i(TAG, "SEEK Gesture FALSE");

							getMediaController().show();
							getMediaController().ShowMessageDisplay(null,"",getResources().getString(R.string.aquan_media_disable_seek_msg));

						}
					} else {
						if (isSeekable() == true)
							showSeekingText(false, getDuration(), wantTime, wantTime - mStartPosition);
					}
				}

				// onSeekEndTouch fires once per drag, even when the callback overrides.
				if (mOnSeekChangeListener != null) {
					mOnSeekChangeListener.onSeekEndTouch(AquaNVideoExtView.this);
				}
			}
		}
	}
	
	/**
	 * Sets volume or brightness from the vertical offset since ACTION_DOWN as a fraction of the
	 * window height, added to the value read at the first move and clamped to 0..1. isLeft picks
	 * which configured mode applies, and modes other than 1 and 2 do nothing. Callbacks hear every
	 * step before the override check.
	 */
	void onUpDownDragGesture(boolean isLeft, MotionEvent motionevent) {

		Log.i(TAG, "GESTURE onUpDownDragGesture =====================");
		int winHeight = 0;

		if(getMediaController() != null && getMediaController().getVisibility() == AquaNMediaController.VISIBLE)
		{
			hideUI();
		}
		
		Display display;
		
		if (getContext() instanceof  AppCompatActivity) 
		{
			AppCompatActivity contextActivity = (AppCompatActivity) getContext();
			display = contextActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
		}
		else {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
		}

		Point sizeScreen = new Point();

		// The real display height in full-screen mode, otherwise the view height.
		if(!isFragmentMode) {
			display.getRealSize(sizeScreen);
			winHeight = sizeScreen.y;
		}
		else {
			winHeight = getHeight();
		}

		float offsetY = 0;
		
		int nGestureMode;
		
		if(isLeft)
			nGestureMode = gestureDragLeftUpDownMode;
		else
			nGestureMode = gestureDragRightUpDownMode;
		
		if (gestureCallback != null) {
			if(isLeft) {						
				gestureCallback.onLeftUpDownAction(mStartPos.y, motionevent.getY());
			}
			else {
				gestureCallback.onRightUpDownAction(mStartPos.y, motionevent.getY());
			}
		}
		
		if(gestureCallback!=null && gestureCallback.gestureActionOverride())
			return;
		
		switch (nGestureMode ) {	
			case GESTURE_MODE_DRAG_VOLUME:
				Log.i(TAG, "GESTURE onUpDownDragGesture =====================GESTURE_MODE_DRAG_VOLUME");
				// Upward drags give a positive offset because y grows downward.
				offsetY = mStartPos.y - motionevent.getY();
						
				float valueUnit = offsetY / winHeight;		
			
				// Example: winHeight 2000 and a 500 px upward drag add 0.25; with start volume 5
				// of 15 the fraction is 0.583, so the volume becomes int(15 × 0.583) = 8.
				valueUnit += mStartVolume / mMaxVolume;
						
				if (valueUnit < 0)
				{
					valueUnit = 0;
				}
				if (valueUnit > 1)
				{
					valueUnit = 1;
				}
			
				// Flag 0 shows no system volume UI; the overlay shows the percentage instead.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (mMaxVolume * valueUnit), 0);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
			
				showVolumeText(valueUnit * 100);
				break;
	
			case GESTURE_MODE_DRAG_BRIGHT:
				Log.i(TAG, "GESTURE onUpDownDragGesture =====================GESTURE_MODE_DRAG_BRIGHT");
				offsetY = mStartPos.y - motionevent.getY();
			
				// Example: start brightness 128 gives 0.502; a 400 px downward drag on a 2000 px
				// window subtracts 0.2, giving 0.302 and brightness int(255 × 0.302) = 77.
				float brightness_temp = (offsetY / winHeight) + 
										((float) mStartBrightness / MAX_BRIGHTNESS);
			
				if (brightness_temp > 1)
				{
					brightness_temp = 1.0f;
				}
				else if (brightness_temp < 0)
				{
					brightness_temp = 0.0f;
				}				
			
				// The applied value is also kept for getScreenBrightnessValue.
				PlayerUtils.setScreenBrightness(getContext(), (int) (255 * brightness_temp));
				setScreenBrightnessValue((int) (255 * brightness_temp));
			
				showBrigntnessText(brightness_temp * 100);
			
			default:
				break;
		}
	}
	
	/**
	 * Each show*Text method creates the overlay if needed, cancels its pending removal, updates it
	 * and schedules removal in 500 ms, so continuous updates keep it visible and it disappears
	 * half a second after the last one.
	 */
	private void showSeekingText(boolean needRepeat, double duration, double wantTime, double moveTime)
	{
		if (mGestureDisplayLayout == null)
		{
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			addView(mGestureDisplayLayout);
		}

		mHandler.removeMessages(0);
		
		mGestureDisplayLayout.setSeekingDisplay(needRepeat, duration, wantTime, moveTime);

		mHandler.sendEmptyMessageDelayed(0, 500);

	}
	
	/**
	 * Same overlay handling as showSeekingText, with a volume percentage.
	 */
	private void showVolumeText(float value)
	{
		if (mGestureDisplayLayout == null)
		{
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			addView(mGestureDisplayLayout);
		}

		mHandler.removeMessages(0);
		
		mGestureDisplayLayout.setVolumeDisplay(value);

		mHandler.sendEmptyMessageDelayed(0, 500);

	}

	/**
	 * Same overlay handling as showSeekingText, with a brightness percentage.
	 */
	private void showBrigntnessText(float value)
	{
		if (mGestureDisplayLayout == null)
		{
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			addView(mGestureDisplayLayout);
		}

		mHandler.removeMessages(0);
		
		mGestureDisplayLayout.setBrightnessDisplay(value);

		mHandler.sendEmptyMessageDelayed(0, 500);

	}

	/**
	 * Same overlay handling as showSeekingText, with the zoom factor.
	 */
	private void showScaleText(float value)
	{
		if (mGestureDisplayLayout == null)
		{
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			addView(mGestureDisplayLayout);
		}

		mHandler.removeMessages(0);
		
		mGestureDisplayLayout.setScaleText(value);

		mHandler.sendEmptyMessageDelayed(0, 500);

	}

	/**
	 * Writes the given margins into the video layout's params and clamps them as applyScale does:
	 * centered when smaller than the view, otherwise kept covering it. The params object is
	 * changed in place, and requestLayout makes the change take effect.
	 */
	private void setPos(int leftMargin, int topMargin)
	{
		FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams)mVideoLayout.getLayoutParams();

		frameLayout.leftMargin = leftMargin;
		frameLayout.topMargin = topMargin;

		if(leftMargin>0 && getWidth()<frameLayout.width)
			frameLayout.leftMargin = 0;
		else if(getWidth()>frameLayout.width)
			frameLayout.leftMargin = (getWidth()-frameLayout.width)/2;
		else if(frameLayout.leftMargin<(getWidth()-frameLayout.width))
			frameLayout.leftMargin = getWidth()-frameLayout.width;

		if(frameLayout.topMargin>0 && getHeight()<frameLayout.height)
			frameLayout.topMargin = 0;
		else if(getHeight()>frameLayout.height)
			frameLayout.topMargin = (getHeight()-frameLayout.height)/2;
		else if(frameLayout.topMargin<(getHeight()-frameLayout.height))
			frameLayout.topMargin = getHeight()-frameLayout.height;

		frameLayout.rightMargin  = getWidth()-(frameLayout.width+frameLayout.leftMargin);
		frameLayout.bottomMargin = getHeight()-(frameLayout.height+frameLayout.topMargin);

		mVideoLayout.requestLayout();
	}
	
	/**
	 * Records the new base size after the base class resizes, then posts applyScale so the current
	 * zoom is applied to that size on a later turn of the message loop.
	 */
	@Override
	protected void setResizeVideo(int width, int height,boolean forcefit)
	{
		super.setResizeVideo(width, height,forcefit);
		mVideoHeight = height;
		mVideoWidth = width;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				applyScale();
			}
		});
	}
	
	/**
	 * The controller must not be null; when it has an unlock button, locking disables the subtitle
	 * view and unlocking enables it again.
	 */
	@Override
	public void setMediaController(AquaNMediaController controller)
	{
		super.setMediaController(controller);
		
		if(controller.getBtnUnlock()!=null) {
			controller.setOnLockListener(new AquaNMediaController.OnLockListener() {
				
				@Override
				public void onLock(boolean flaglock) {
					if(flaglock) {
						getSubtitleView().setEnabled(false);
					}
					else {
						getSubtitleView().setEnabled(true);
					}
				}
			});
		}
	}
	
	public int getLongPressMode() {
		return longPressMode;
	}

	/**
	 * @brief This method returns the gesture mode of up and down dragging on the right side.
	 * @return GESTURE_MODE_DRAG_BRIGHT    brightness gesture\n
	 *         GESTURE_MODE_DRAG_VOLUME    volume gesture\n
	 */
	public int getGestureDragRightUpDownMode() {
		return gestureDragRightUpDownMode;
	}

	/**
	 * @brief This method returns the gesture mode of up and down dragging on the left side.
	 * @return GESTURE_MODE_DRAG_BRIGHT    brightness gesture\n
	 *         GESTURE_MODE_DRAG_VOLUME    volume gesture\n
	 */
	public int getGestureDragLeftUpDownMode() {
		return gestureDragLeftUpDownMode;
	}

	/**
	 * @brief This method returns the gesture mode of doubleTap click.
	 */
	public int getDoubleTapMode() {
		return doubleTapMode;
	}

	/**
	  * @brief This method returns the gesture mode of singleTap click.
	 * @return TAP_MODE_NONE          gesture disable\n
	 *         TAP_MODE_MENU_SHOW_HIDE     show/hide gesture enable\n
	 *         TAP_MODE_PLAY_PAUSE         play/pause gesture enable\n
	 *         TAP_MODE_VIDEO_SCACLE       toggle screen gesture enable\n
	 *         TAP_MODE_SCREEN_LOCK        screen lock gesture enable\n
	 */
	public int getSingleTapMode() {
		return singleTapMode;
	}

	/**
	 * @brief This method returns the stored screen brightness value.
	 */
	public int getScreenBrightnessValue() {
		return ScreenBrightnessValue;
	}
	
	/**
	 * Selects which seekTo form ends a seek drag; see onLeftRightEndGesture.
	 */
	public int getNavigationValue() {
		return NavigationValue;
	}

	/**
	 * @brief This method returns the fast forward value.
	 */
	public int getFastFoward()
	{
		return FastFoward;
	}
	
	/**
	 * @brief This method returns the back forward value.
	 */
	public int getBackFoward()
	{
		return BackFoward;
	}

	/**
	  * @brief This method return the set and not set zoom gesture mode.
	 * @return true  zoom in/out gesture enable\n
	 *         false zoom in/out gesture disable\n
	 */
	public boolean isZoomInOut() {
		return mIsZoomInOut;
	}
	
//Override start
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		/*! request audio focus */
		
		afChangeListener = new AudioFocusListener() ;
		
		// Each resume requests music-stream focus with a fresh listener, so onPause abandons the
		// focus requested by the latest resume.
		mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
		
	@Override
	public void onPause()
	{
		super.onPause();
		
		/*! abandon audio focus */
		if (afChangeListener != null)
		{
			// Abandons the focus request tied to the listener from the last onResume.
			mAudioManager.abandonAudioFocus(afChangeListener);
		}
				
		Log.i(TAG, "onPause RESTORE BRIGHT : " + mRestoreBright);
	}
	
	
	@Override
	public void stopPlayback()
	{
		super.stopPlayback();
	}
	
	
	
	@Override
	public void toggleScreen()
	{
		super.toggleScreen();
	}
	//Override end
	

	public void RestoreScale() {
		// Resets zoom to 1.0 unless locked, without the scale overlay a double tap shows; a
		// controller must be set, since it is read without a null check.
		if (!getMediaController().isLockUI()) {
			if(mScaleFactor != 1f){
				mScaleFactor  = 1.0f;
				applyScale();
			}
		}
	}
	
	/*! audio focus class */
	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
	{
		
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			Log.i(TAG, "onAudioFocusChange " + focusChange);

			// A transient loss only pauses playback; a permanent loss pauses and gives up focus so
			// this listener gets no further changes.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
			{
				// Playback stays paused; the AUDIOFOCUS_GAIN branch doesn't resume it.
				pause();
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			{
				
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
			{
				
				pause();
				mAudioManager.abandonAudioFocus(afChangeListener);
			}
		}
		
	}
	
	public void setScreenBrightnessValue(int screenBrightnessValue) {
		ScreenBrightnessValue = screenBrightnessValue;
	}
	
	public void setNavigationValue(int navigationValue)
	{
		NavigationValue = navigationValue;
	}

	/**
	 * Sets the TAP_MODE_* action run by a confirmed single tap.
	 */
	public void setSingleTapMode(int value)
	{
		singleTapMode = value;
	}

	public void setDoubleTapMode(int value)
	{

		doubleTapMode = value;
	}

	/**
	 * Sets the mode for vertical drags starting in the left half: 1 brightness, 2 volume.
	 */
	public void setGestureDragLeftUpDownMode4(int vauleSet)
	{

		gestureDragLeftUpDownMode = vauleSet;
	}
	
	/**
	 * Sets the mode for vertical drags starting in the right half: 1 brightness, 2 volume.
	 */
	public void setGestureDragRightUpDownMode(int vauleSet)
	{

		gestureDragRightUpDownMode = vauleSet;
	}
	
	/**
	 * Sets the TAP_MODE_* action run by a long press.
	 */
	public void setLongPressMode6(int value) {
		longPressMode = value;
	}

	/**
	 * The callback hears taps, drags and zoom; when gestureActionOverride() is true the view skips
	 * its own action, and gestureDisabled() makes onTouchEvent ignore input.
	 */
	public void setGestureCallBack(GestureCallback callback)
	{
		gestureCallback = callback;
	}
	
	public void setFastFoward(int vauleSet) {
		FastFoward = vauleSet;
	}
	
	public void setBackFoward(int vauleSet) {
		BackFoward = vauleSet;
	}
	
	/**
	 * Takes effect from the next touch event; init() sets the starting value from SeekSettings.
	 */
	public void setZoomInOut(boolean mode) {
		mIsZoomInOut = mode;
	}

	/**
	 * Sets zoom directly and resizes; unlike pinch, the value isn't clamped to 0.5..3.0 and no
	 * overlay is shown.
	 */
	public void setZoomAction(float value) {
		mScaleFactor = value;
		applyScale();
	}

	/**
	 * The interface that wraps the callback methods you implement to receive notifications about the left and right seek drag gesture.
	 */
	public interface OnSeekChangeListener
	{
		/**
		 * This method is called while the seek drag moves
		 * @param playerview this playerview
		 */
		void onSeekStartTouch(AquaNVideoExtView playerview);
		/**
		 * This method is called when the seek drag ends
		 * @param playerview this playerview 
		 */
		void onSeekEndTouch(AquaNVideoExtView playerview);
	}

	/**
	 * This method sets a callback you implement to receive notifications about the left and right seek drag gesture.
	 * @param listener callback function
	 */
	public void setOnSeekChangeListener(OnSeekChangeListener listener)
	{
		// Holds one listener; setting another replaces it, and null stops the notifications.
		mOnSeekChangeListener = listener;
	}
}
