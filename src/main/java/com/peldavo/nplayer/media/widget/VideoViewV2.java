/*
 * Hosts video playback in a FrameLayout: an inner layout, sized to the video, holds the surface,
 * bitmap subtitles and a decoder icon, while the outer layout stacks time overlays, scrollable
 * lyrics, the subtitle layer, a spinner and the media controller. Most playback calls go to a
 * delegate set through setMediaPlayerControl, with fixed fallback values while none is set. Player
 * callbacks such as onPrepared and onInfo update the overlays, then pass each event to the
 * controller and outside listeners. showUI and hideUI toggle the controller and system bars and
 * re-arm an auto-hide timer through updateHideUITime. setScalingMode sizes the inner layout, and
 * close releases timers, handlers, observer and listeners.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavo.common.widget.NTextView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.Bookmark;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view implements the controller-facing interfaces itself, so setMediaController can hand this
 * object to the controller as its player, A-B repeat control and hardware decoder control. Each of
 * those methods then forwards to the matching delegate field: mMediaPlayerControl,
 * mAbRepeatControl, mHardwareDecoderControl or mBookmarkControl.
 */
public class VideoViewV2 extends FrameLayout implements IMediaController.MediaPlayerControl, 
														IMediaController.ABRepeatControl,
														IMediaController.HardwareDecoderControl,
														IMediaController.BookmarkControl,
														IVideoViewControl
{
	public static final String TAG = "VideoViewV2";

	public static final float MIN_PLAYBACK_RATE = 0.1f;
	public static final float MAX_PLAYBACK_RATE = 4.0f;

	public static final String ON_SHOW_LYRICS = "onShowLyrics";
	/**
	 * Notification name registered with NotificationCenter in init; when VideoViewObserver
	 * receives it, the auto-hide countdown restarts through updateHideUITime.
	 */
	public static final String ON_UPATE_HIDE_UI_TIME = "onUpdateHideUITime";
	public static final String ON_AUDIO_STREAM_CHANGED = "onAudioStreamChanged";
	public static final String ON_VIDEO_STREAM_CHANGED = "onVideoStreamChanged";

	// STATUS BAR MODE Define
	public static final int STATUS_BAR_MODE_GONE = 0;
	/**
	 * With GONE or OVERLAY, hideUI switches to immersive fullscreen. SHOW clears the window
	 * fullscreen flag in setStatusBarMode and leaves system bars visible.
	 */
	public static final int STATUS_BAR_MODE_OVERLAY = 1;
	public static final int STATUS_BAR_MODE_SHOW = 2;
	
	// Subtitle Layout Type
	public static final int SUBTITLE_LAYER_TYPE_WEBVIEW = 0;
	/**
	 * Selects the subtitle layer that setSubtitleLayoutType builds: WEBVIEW gives
	 * SubtitleWebViewLayout and TEXTVIEW gives SubtitleTextLayout.
	 */
	public static final int SUBTITLE_LAYER_TYPE_TEXTVIEW = 1;
	
	// Decoder Type
	public static class DecoderType
	{
		/**
		 * UPNP and CHROMECAST show the "connected" image instead of video in onPrepared,
		 * setMediaPlayerControl and setDecoderType. NPLAYER changes when onInfo shows the
		 * buffering spinner.
		 */
		public static final int ANDROID = 0;
		public static final int NPLAYER = 1;
		public static final int UPNP = 2;
		public static final int CHROMECAST = 3;
	} 

	/**
	 * True while the controller is shown. Taps read it to choose between hiding and showing, and
	 * while it is true the lyrics view passes on touches instead of scrolling or resizing.
	 */
	boolean mIsShowUI;

	/**
	 * Aspect-ratio override for setScalingMode. It takes effect only when both width and height
	 * are greater than zero, so 0.0 means the video's own ratio is used.
	 */
	private double mAspectRatioWidth = 0.0;
	private double mAspectRatioHeight = 0.0;
	/**
	 * Picks SurfaceView or TextureView output in createSurfaceView, and which of the two
	 * stopPlayback removes.
	 */
	private boolean mUseSurfaceView = true;
	private boolean mIsShowSubtitle = true;
	protected boolean mIsLocalPlay = true;
	protected double mPlaybackRate;
	/**
	 * User-controlled seek switch. isSeekable also requires an opened media and a seekable current
	 * item.
	 */
	private boolean mIsSeekable;
	private boolean mIsMultiWindowMode = false;

	private VideoViewObserver mObserver;
	private MediaPlayer.OnCompletionListener mCompletionListener;
	/**
	 * Focus target saved by hideUI from the controller before hiding, so a caller can restore
	 * focus when the UI returns.
	 */
	private View mLastFocusChildView = null;

	protected IMediaController.MediaPlayerControl mMediaPlayerControl;
	IMediaController mMediaController;
	private ISubtitleLayout mSubtitleView;
	private BitmapSubtitleView mBitmapSubtiteView;
	private ImageView mDecoderTypeImageView;
	private WaterMarkView mWaterMarkView;

	private IMediaController.ABRepeatControl mAbRepeatControl;
	private IMediaController.HardwareDecoderControl mHardwareDecoderControl;
	protected IMediaController.BookmarkControl mBookmarkControl;

	/**
	 * Mirroring works only through this TextureView's scale, so with SurfaceView output the mirror
	 * setters do nothing and the getters report false.
	 */
	protected TextureView mTextureView;
	protected SurfaceView mSurfaceView;
	/**
	 * Set when the TextureView's SurfaceTexture becomes available. createSurfaceView only builds a
	 * new TextureView while this is null, and stopPlayback clears it.
	 */
	private Surface mSurface;


	/**
	 * @brief 비디오 레이아웃 뷰
	 */
	protected FrameLayout mVideoLayout;
	private TextView mTextDisplay;
	private ProgressBar mProgressBar;

	private TextView mTextPlayTime;
	private TextView mTextSystemTime;

	private NTextView mTextLyrics;

	/**
	 * mTimer ticks every 100 ms to refresh the play-time text, and mSystemTimer every second for
	 * the clock text. Both run on Timer threads and only post runnables to handlers, so the views
	 * are updated on the handlers' thread.
	 */
	private Timer mTimer;
	private Timer mSystemTimer;

	private GestureDetector mGestureDetector;

	private WindowInsets mWindowInsets;

	private OnAspectRatioChagnedListener mOnAspectRatioChagnedListener;

	OnShowUIListener mOnShowUIListener;
	private OnPrepareListener mOnPrepareListener;
	private OnScalingModeChangedListener mOnScalingModeChangedListener;
	private OnSubtitleFontSizeChangedListener mOnSubtitleFontSizeChangedListener;
	private OnLyricsSizeChangedListener mOnLyricsSizeChangedListener;
	private OnSubtitlePositionChangedListener mOnSubtitlePositionChangedListener;
	private OnSubtitleLongPressedListener mOnSubtitleLongPressedListener;
	private OnSubtitleShowChangedListener mOnSubtitleShowChangedListener;
	private OnVideoMirrorChangedListener mOnVideoMirrorChangedListener;
	private OnDecoderTypeChangeListener mOnDecoderTypeChangeListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private OnShowLyricsListener mOnShowLyricsListener;

	private MediaPlayerPlayList mMediaPlayerPlayList;
	/**
	 * Snapshot taken in onLongPress of whether drill-mode subtitles were shown, so onTouchEvent
	 * knows whether to re-enable drill mode on release.
	 */
	private boolean mIsShowDrillModeSubtitle = false;
	/**
	 * Set by a long press in drill mode that reveals the hidden subtitle. Cleared on finger up or
	 * cancel in onTouchEvent, which also restores drill mode.
	 */
	private boolean mIsLongTouchPress = false;
	/**
	 * Message code handled by mHandler to remove the transient text overlay created by setText.
	 */
	private final int MSG_DELETE_TEXT_VIEW = 4096;
	private OrientationEventListener mOrientationEventListener;

	/**
	 * Pinch-resize state for the lyrics. mOldDistance of 0 means no baseline yet, mFontSize is the
	 * lyrics size as a fraction of the view width, and mOldFontSize is the size when the pinch
	 * began.
	 */
	private double mOldDistance = 0;
	private double mFontSize = 0.035;
	private double mOldFontSize;

	public static int getNavigationBarHeight(Context context)
	{
		// Looks up the platform dimension by name. getIdentifier returns 0 when the resource does
		// not exist, so the method then returns 0 instead of throwing.
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			return resources.getDimensionPixelSize(resourceId);
		}

		return 0;
	}

	public static int getStatusBarHeight(Context context)
	{
		// Same lookup as getNavigationBarHeight, for the status bar dimension; 0 when the platform
		// has no such resource.
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			return resources.getDimensionPixelSize(resourceId);
		}

		return 0;
	}

	/**
	 * Auto-hide callback posted by updateHideUITime. The countdown restarts instead of hiding when
	 * the controller reports it cannot hide yet, or when the host is an Activity whose window
	 * lacks focus, such as behind a dialog. Otherwise the UI hides.
	 */
	private Runnable mUIRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(mMediaController != null)
			{
				if(!mMediaController.isPossibleHideUI())
				{
					updateHideUITime();
				}
				else if(getContext() instanceof Activity && !hasWindowFocus())
				{
					updateHideUITime();
				}
				else
				{
					hideUI();
				}

				return;
			}
			
			if(getContext() instanceof Activity && !hasWindowFocus())
			{
				updateHideUITime();
			}
			else
			{
				hideUI();
			}
		}
	};

	private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener()
	{
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
		{
			mSurface = new Surface(surface);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
		{
			NLog.i(TAG, "onSurfaceTextureDestroyed2 ");
			return false;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
		{
			NLog.i(TAG, "onSurfaceTextureSizeChanged2 ");
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface)
		{
		}
	};

	/**
	 * Posted by the 100 ms timer. It writes "position/duration" through Util.timeToPlayerString
	 * and blanks the text when the duration is not positive, which includes the case of no player
	 * delegate.
	 */
	private Runnable mTimerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			String temp;

			if (getDuration() > 0)
			{
				temp = String.format("%s/%s",
						Util.timeToPlayerString(getCurrentPosition()),
						Util.timeToPlayerString(getDuration()));

				mTextPlayTime.setText(temp);
			}
			else
			{
				mTextPlayTime.setText("");
			}
		}
	};

	private Runnable mSystemTimerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Shows "now/end" wall-clock times only for an opened media with a known duration;
			// otherwise the text is blanked.
			if(VideoViewV2.this.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED && VideoViewV2.this.getDuration() > 0){
				Date dt = new Date( System.currentTimeMillis() );
				DateFormat df = new SimpleDateFormat( "HH:mm:ss" );
				String recd = df.format( dt );

				// Remaining media time is divided by the playback rate and added to the current
				// time in milliseconds. Example: 600000 remaining at rate 2.0 adds 300000 ms, so
				// the end time is five minutes from now.
				double remain = VideoViewV2.this.getDuration() - VideoViewV2.this.getCurrentPosition();
				long millis = System.currentTimeMillis() + (long)(remain / VideoViewV2.this.getPlaybackRate());
				String endTime = df.format(new Date(millis));

				mTextSystemTime.setText(recd+"/"+endTime);
			}else{
				mTextSystemTime.setText("");
			}
		}
	};

	/**
	 * Both handlers bind to the thread that constructs the view, so runnables posted from Timer
	 * threads run there.
	 */
	private Handler mTimerHandler = new Handler();
	private Handler mSystemTimerHandler = new Handler();

	/**
	 * Created in init and set to null by close; updateHideUITime does nothing once it is null.
	 */
	private Handler mUIHandler;

	public interface OnLyricsSizeChangedListener
	{
		void onSizeChanged(double fontSize);
	}

	/**
	 * Its return value becomes the result of VideoViewV2.onPrepare; without a listener that result
	 * is true.
	 */
	public interface OnPrepareListener
	{
		/**
		 * @brief 재생을 하기위한 Preparation을 하는 함수
		 * @param mediaPlayerItem 재생을 위한 item
		 */
		boolean onPrepare(VideoViewV2 videoView, MediaPlayerItem mediaPlayerItem);
	}

	public interface OnResizeVideoListener
	{
		/**
		 * @brief View 사이즈 Change 에 대한 응답을 처리함.
		 */
		void onResizeVideo(View view, int width, int height);
	}
    
	public interface OnShowUIListener
	{
		void onShowUI();
		void onHideUI();
	}
	
	public interface OnStopCompleteListener
	{
		void onStopComplete();
	}
	
	/**
	 * @brief scaling mode 변경 이벤트를 받는 리스너
	 */
	public interface OnScalingModeChangedListener
	{
		void onScalingModeChanged(int scalingMode);
	}

	/**
	 * @brief 자막 선택에 대한 이벤트를 받는 리스너.
	 */
	public interface OnSubtitleTrackSelectedListener
	{
		void onTrackSelected(VideoViewV2 view, int index, boolean parent);
	}

	/**
	 * @brief 자막 Show에 대한 이벤트를 받는 리스너
	 */
	public interface OnSubtitleShowChangedListener
	{
		void onShowSubtitle(boolean show, boolean manual);
	}

	/**
	 * @brief 자막 폰트 사이즈 변경에 대한 이벤트를 받는 리스너
	 */
	public interface OnSubtitleFontSizeChangedListener
	{
		void onFontChanged(double value);
	}

	/**
	 * @brief 자막 위치에 대한 변경 리스너
	 */
	public interface OnSubtitlePositionChangedListener
	{
		void onPositionChanged(float value);
	}

	public interface OnSubtitleLongPressedListener
	{
		void onLongPressed();
	}

	public interface OnVideoMirrorChangedListener
	{
		void onHorizontalMirrorChanged(VideoViewV2 videoView, boolean isMirror, boolean manual);
		void onVerticalMirrorChanged(VideoViewV2 videoView, boolean isMirror, boolean manual);
	}

	public interface OnDecoderTypeChangeListener
	{
		void onDecoderTypeChangeStart();
		void onDecoderTypeChangeEnd();
	}
	
	public interface OnShowLyricsListener 
	{
		void onShowLyrics(boolean show);
	}

	public VideoViewV2(Context context)
	{
		super(context);
		// Both constructors build the full child hierarchy in init before any player is attached.
		init();
	}

	/**
	 * @brief 기본 생성자
	 */
	
	public VideoViewV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	/**
	 * Handles only MSG_DELETE_TEXT_VIEW, removing the setText overlay. recalcLayout and the system
	 * UI listener also post runnables here, and close and stopPlayback clear everything queued on
	 * it.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(MSG_DELETE_TEXT_VIEW == msg.what)
			{
				if (mTextDisplay != null)
				{
					removeView(mTextDisplay);
					mTextDisplay = null;
				}
			}
		}
	};

	/**
	 * @brief 초기화를 처리함
	 */
	private void init()
	{
		// Children are added in drawing order: mVideoLayout first, then the time overlays, lyrics,
		// subtitle layer and spinner, so later views sit on top of the video.
		setBackgroundColor(Color.BLACK);
		int subtitleLayoutType = VideoViewV2.SUBTITLE_LAYER_TYPE_WEBVIEW;

		mSubtitleLayerType = subtitleLayoutType;

		// Keeps the latest insets for recalcMediaControllerLayout and relays out the controller
		// only while the UI is shown. The insets are returned unchanged, so they are not consumed
		// here.
		setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
				NLog.i(TAG, "onApplyWindowInsets : " + windowInsets.getSystemWindowInsetTop() + " " + windowInsets.getSystemWindowInsetLeft() + " " + windowInsets.getSystemWindowInsetRight() + " " + windowInsets.getSystemWindowInsetBottom());
				mWindowInsets = windowInsets;
				if (mIsShowUI == true) {
					recalcMediaControllerLayout(false);
				}
				
				return windowInsets;
			}
		});
		
		// The observer registration must be undone by close, which removes it under the same name.
		mObserver = new VideoViewObserver();
		NotificationCenter.defaultCenter().addObserver(VideoViewV2.ON_UPATE_HIDE_UI_TIME, mObserver);

		// Carries the same hide-or-postpone decision as mUIRunnable, for messages instead of
		// posted runnables. close removes message code 1 from it.
		mUIHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(mMediaController != null)
				{
					if(!mMediaController.isPossibleHideUI())
					{
						updateHideUITime();
					}
					else if(getContext() instanceof Activity && !hasWindowFocus())
					{
						updateHideUITime();
					}
					else
					{
						hideUI();
					}
					return;
				}
				
				if(getContext() instanceof Activity && !hasWindowFocus())
				{
					updateHideUITime();
				}
				else
				{
					hideUI();
				}
			}
		};

		// Initial state: UI shown, seeking allowed, normal playback rate.
		mIsShowUI = true;
		mIsSeekable = true;

		mPlaybackRate = 1.0f;

		// Full-size at first. setResizeVideo later gives it the video's size and centres it with
		// margins, and everything inside it scales with the video.
		mVideoLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lParam.gravity = Gravity.TOP | Gravity.LEFT;
		mVideoLayout.setLayoutParams(lParam);

		addView(mVideoLayout);
		
		// 재생 시간 출력
		mTextPlayTime = new TextView(getContext());
		mTextPlayTime.setTextColor(Color.WHITE);
		mTextPlayTime.setTextSize(Util.spToPixel(getContext(), 7));
		mTextPlayTime.setShadowLayer(0.01f, -2, 2, Color.BLACK);
		lParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lParam.gravity = Gravity.TOP | Gravity.RIGHT;
		lParam.topMargin = Util.dpToPixel(getContext(), 5);
		lParam.rightMargin = Util.dpToPixel(getContext(), 5);
		// Placeholder until the play-time timer runs. The view stays hidden until hideUI shows it
		// with showPlayTime enabled.
		mTextPlayTime.setText("--:--/--:--");
		mTextPlayTime.setLayoutParams(lParam);

		addView(mTextPlayTime);
		mTextPlayTime.setVisibility(View.GONE);
		
		mTextSystemTime = new TextView(getContext());
		mTextSystemTime.setTextColor(Color.WHITE);
		mTextSystemTime.setTextSize(Util.spToPixel(getContext(), 7));
		mTextSystemTime.setShadowLayer(0.01f, -2, 2, Color.BLACK);
		lParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lParam.gravity = Gravity.TOP | Gravity.LEFT;
		lParam.topMargin = Util.dpToPixel(getContext(), 5);
		lParam.rightMargin = Util.dpToPixel(getContext(), 5);
		mTextSystemTime.setText("--:--/--:--");
		mTextSystemTime.setLayoutParams(lParam);

		addView(mTextSystemTime);
		mTextSystemTime.setVisibility(View.GONE);
		
		// Sits inside mVideoLayout so bitmap subtitles, and an audio file's attached picture,
		// follow the scaled video area.
		mBitmapSubtiteView = new BitmapSubtitleView(getContext());
		mBitmapSubtiteView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoLayout.addView(mBitmapSubtiteView);

		// Centred icon shown for remote decoders, or for audio without attached art.
		mDecoderTypeImageView = new ImageView(getContext());
		mDecoderTypeImageView.setScaleType(ImageView.ScaleType.CENTER);
		mDecoderTypeImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoLayout.addView(mDecoderTypeImageView);
		
		// Any exception during lyrics setup is printed and initialisation goes on with the
		// remaining views.
		try
		{
			mTextLyrics = new NTextView(getContext());
			mTextLyrics.setGravity(Gravity.CENTER);
			mTextLyrics.setTextColor(Color.WHITE);
			mTextLyrics.setBackgroundColor(Color.argb(125, 0, 0, 0));
			mTextLyrics.setMovementMethod(new ScrollingMovementMethod());
			lParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mTextLyrics.setLayoutParams(lParam);
			
			addView(mTextLyrics);
			
			// Keeps the plain ScrollingMovementMethod set above. The dispatch listener reinstalls
			// this one, not the UI-aware subclass set at the end of this block.
			mMovementMethod = mTextLyrics.getMovementMethod();
			
			// Tap handling used only when the lyrics are at least as tall as the view. A confirmed
			// single tap toggles the UI.
			final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
			{
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e)
				{
					NLog.i(TAG, "onSingleTapConfirmed");
					if(mIsShowUI == true)
					{
						hideUI();
					}
					else
					{
						showUI();
					}
					
					return true;
				}
				@Override
				public void onLongPress(MotionEvent e) 
				{
					NLog.i(TAG, "onLongPress");
				}
			});
			
			// Tracks whether exactly two pointers are down and, on move, resizes the lyrics from
			// their spread. Any down event resets mOldDistance, so each pinch takes a fresh
			// baseline. Returning false leaves the event unconsumed.
			final OnTouchListener onTouchListener = new OnTouchListener() 
			{
				private boolean isMultiTouch;
				@Override
		        public boolean onTouch(View v, MotionEvent event) 
				{
		            switch (event.getAction() & MotionEvent.ACTION_MASK) 
		            {
			            case MotionEvent.ACTION_UP:
		                    isMultiTouch = false;
		                    break;

			            case MotionEvent.ACTION_MOVE:
			            	if(event.getPointerCount() == 2 && isMultiTouch == true)
			            	{
			            		reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			            	}
			            	break;
		                case MotionEvent.ACTION_DOWN:
			            case MotionEvent.ACTION_POINTER_DOWN:
		                {
		                    isMultiTouch = false;
		                    mOldDistance = 0;
		                    if (event.getPointerCount() == 2) 
		                    {
		                    	isMultiTouch = true;
		                    }
		                }
			            	break;

			            case MotionEvent.ACTION_POINTER_UP:
			            	isMultiTouch = false;
			            	break;
			            default:
			            	break;
		            } // end switch
		            return false;
		        }
		    };
		    
		    // While the UI is shown it returns false before doing anything. Lyrics shorter than
		    // the view need no scrolling, so the movement method is dropped and the event goes to
		    // this view's onTouchEvent and main gesture detector. Taller lyrics keep scrolling and
		    // use the local tap detector. Both branches set mIsLyricsFlag, so after the UI check
		    // the result is true.
		    mTextLyrics.setOnDispathTouchEventListener(new NTextView.OnDispathTouchEventListener() 
		    {
				
				@Override
				public boolean dispatchTouchEvent(MotionEvent ev)
				{
					if(mIsShowUI == true) return false;
					
					onTouchListener.onTouch(mTextLyrics, ev);
					if(mTextLyrics.getHeight() < VideoViewV2.this.getHeight())
					{
						mTextLyrics.setMovementMethod(null);
						VideoViewV2.this.onTouchEvent(ev);
						
						mIsLyricsFlag = true;
					}
					else
					{
						gestureDetector.onTouchEvent(ev);
						mTextLyrics.setMovementMethod(mMovementMethod);
						
						mIsLyricsFlag = true;
					}
					
					return mIsLyricsFlag;
				}
			});
		    
		    // Scrolling ignores touches while the controller is shown.
		    mTextLyrics.setMovementMethod(new ScrollingMovementMethod()
		    {
		    	@Override
		    	public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) 
		    	{
		    		if(mIsShowUI == true) return false;
		    		else return super.onTouchEvent(widget, text, event);
		    	}
		    });
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The stored preference can switch the subtitle layer to the TextView implementation;
		// otherwise WEBVIEW stays.
		if(MediaPlayerConfig.getSubtitleLayoutType(getContext()) == SUBTITLE_LAYER_TYPE_TEXTVIEW)
		{
			subtitleLayoutType = SUBTITLE_LAYER_TYPE_TEXTVIEW;
		}

		// Reset to a value no layer type uses, so the equality check in setSubtitleLayoutType
		// cannot skip building the first subtitle view; WEBVIEW was already stored above.
		mSubtitleLayerType = -1;
		setSubtitleLayoutType(subtitleLayoutType);

		// Hidden until onPrepare, buffering, or attaching to a player that has not opened yet.
		mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
		lParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParam.gravity = Gravity.CENTER;
		mProgressBar.setLayoutParams(lParam);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
		
		// isAvailableNavigationBar returns true in this class; it is protected so a subclass can
		// return false and skip system-UI handling.
		if(isAvailableNavigationBar())
		{
			setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(final int visibility)
				{
					// Only an Activity host has a decor view to inspect.
					if(!(getContext() instanceof Activity)) return;
					
					final View decorView = ((Activity) getContext()).getWindow().getDecorView();
					
					Rect rect = new Rect();
					decorView.getWindowVisibleDisplayFrame(rect);
					
					NLog.i(TAG, "onSystemUiVisibilityChange1 noHandler (" + visibility + ") : " + rect + " " + getNavigationBarHeight(getContext()));

					// Logs the visible display frame again one message-loop pass later.
					mHandler.post(new Runnable() 
					{
						
						@Override
						public void run() 
						{
							Rect rect = new Rect();
							decorView.getWindowVisibleDisplayFrame(rect);
							NLog.i(TAG, "onSystemUiVisibilityChangeHandler (" + visibility + ") : " + rect + " " + getNavigationBarHeight(getContext()));
							
						}
					});

					// FULLSCREEN clear means the system bars came back, for example after a swipe.
					// The controller is then shown, listeners are told, auto-hide is re-armed and
					// mIsShowUI is kept in step.
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
					{
						recalcMediaControllerLayout(false);

						if(mMediaController != null)
							mMediaController.show();
						
						if(mOnShowUIListener != null)
						{
							mOnShowUIListener.onShowUI();
						}
						
						updateHideUITime();
						mIsShowUI = true;
					}
					else if((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
					{
						NLog.i(TAG, "SYSTEM_UI_FLAG_HIDE_NAVIGATION ");
						
						// With navigation hidden and the controller UI locked, the layout is
						// recalculated on a later pass so margins stop reserving navigation space.
						if(getMediaController() != null){
							if(getMediaController().isLockUI()){
								recalcLayout(true);
							}
						}

					}
				}
			});
		}

		// Forwards gestures to public methods that subclasses can override; the defaults here
		// return true without acting.
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				boolean ret = VideoViewV2.this.onDoubleTap(e);
				return ret;
			}

			@Override
			public boolean onDown(MotionEvent e)
			{
				boolean ret = VideoViewV2.this.onDown(e);
				return ret;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				VideoViewV2.this.onLongPress(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				boolean ret = VideoViewV2.this.onSingleTapConfirmed(e);
				return ret;
			}

		});
		
		if(mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation())
		{
			mOrientationEventListener.enable();
		}
		
		// Applies the stored status bar mode. setStatusBarMode also relays out and calls showUI,
		// which arms the first auto-hide countdown.
		mStatusBarMode = SettingManager.getStatusBarMode(getContext());

		setStatusBarMode(mStatusBarMode);
		NLog.i(TAG,"init");
	}

	final void recalcMediaControllerLayout(boolean isHandling)
	{
		if (mMediaController != null)
		{
			// The controller is stretched to full size and inset by the current window insets.
			// Example: insets top 24 and bottom 48 give margins 0/24/0/48 while navigation shows,
			// and only top 24 when HIDE_NAVIGATION is set.
			FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();

			// Before the controller has layout params nothing is changed.
			if(lParam != null)
			{
				lParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
				
				if(mWindowInsets != null)
				{
					if((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
					{
						lParam.leftMargin = 0;
						lParam.topMargin = mWindowInsets.getSystemWindowInsetTop();
						lParam.rightMargin = 0;
						lParam.bottomMargin = 0;
						NLog.i(TAG, "recalcMediaControllerLayout : HIDE_NAVI");
					}
					else
					{
						lParam.leftMargin = mWindowInsets.getSystemWindowInsetLeft();
						lParam.rightMargin = mWindowInsets.getSystemWindowInsetRight();
						lParam.topMargin = mWindowInsets.getSystemWindowInsetTop();
						lParam.bottomMargin = mWindowInsets.getSystemWindowInsetBottom();
						NLog.i(TAG, "recalcMediaControllerLayout : SHOW_NAVI");
					}
				}

				mMediaController.setLayoutParams(lParam);
				mMediaController.requestLayout();
			}
		}
	}

	private double distance(double x1, double y1, double x2, double y2)
	{
		// Euclidean distance between the two touch points, in pixels.
		return Math.sqrt( Math.pow( Math.abs(x2 - x1), 2 ) + Math.pow( Math.abs(y2 - y1), 2 ) );
	}

	private void reiszeSubtitle(float x1, float y1, float x2, float y2)
	{
		// The first move of a pinch stores the baseline distance and size. Each later move scales
		// that size by the spread ratio. Example: baseline 200 px at 0.035, now 300 px, gives
		// ratio 1.5 and size 0.0525.
		double newDistance = distance(x1, y1, x2, y2);
		if(mOldDistance == 0)
		{
			mOldDistance = newDistance;
			mOldFontSize = mFontSize;
		}
		
		double ratio = newDistance / mOldDistance;
		
		double newSize = mOldFontSize * ratio;
		
		// The size is clamped to 0.02..1, so setTextSize's reset for values above 1 is never
		// reached from here.
		if(newSize > 1) newSize = 1;
		else if(newSize < 0.02) newSize = 0.02;
		
		setTextSize(newSize);
		
		if(mOnLyricsSizeChangedListener != null)
		{
			mOnLyricsSizeChangedListener.onSizeChanged(newSize);
		}
	}

	private static enum NativeWaterMarkTypes
	{
		/**
		 * String names accepted in the watermark "position" setting, converted to numeric options
		 * by toWMOptions.
		 */
		TopLeft("TopLeft"),
		TopRight("TopRight"),
		BottomLeft("BottomLeft"),
		BottomRight("BottomRight"),
		Center("Center"),
		RandomInRegion1("RandomInRegion1"),
		RandomInRegion2("RandomInRegion2"),
		RandomInRegion3("RandomInRegion3"),
		RandomInRegion4("RandomInRegion4"),
		RandomInRegion5("RandomInRegion5"),
		RandomInRegion6("RandomInRegion6"),
		RandomInRegionAll("RandomInRegionAll");
		
		private String value;
		private NativeWaterMarkTypes(String value)
		{
			this.value = value;
		}
		
		public String getValue() { return this.value; }
		
	}
	
	// watermark position name -> native watermark option value
	private int toWMOptions(String value)
	{
		// Corners map to 1–4, centre to 5, single random regions to 20–25 and all regions to 26.
		// Null or any other string throws IllegalArgumentException, which the JSONException
		// handlers in setB2bSettings do not catch.
		if(Objects.equals(NativeWaterMarkTypes.TopLeft.getValue(), value))                        return 1;
		else if(Objects.equals(NativeWaterMarkTypes.TopRight.getValue(), value))                   return 2;
		else if(Objects.equals(NativeWaterMarkTypes.BottomLeft.getValue(), value))                  return 3;
		else if(Objects.equals(NativeWaterMarkTypes.BottomRight.getValue(), value))                 return 4;
		else if(Objects.equals(NativeWaterMarkTypes.Center.getValue(), value))                    return 5;
		else if(Objects.equals(NativeWaterMarkTypes.RandomInRegion1.getValue(), value))           return 20;
		else if(Objects.equals(NativeWaterMarkTypes.RandomInRegion2.getValue(), value))           return 21;
		else if(Objects.equals(NativeWaterMarkTypes.RandomInRegion3.getValue(), value))           return 22;
		else if(Objects.equals(NativeWaterMarkTypes.RandomInRegion4.getValue(), value))           return 23;
		else if(Objects.equals(NativeWaterMarkTypes.RandomInRegion5.getValue(), value))           return 24;
		else if(Objects.equals(NativeWaterMarkTypes.RandomInRegion6.getValue(), value))           return 25;
		else if(Objects.equals(NativeWaterMarkTypes.RandomInRegionAll.getValue(), value))           return 26;
		
		throw new IllegalArgumentException("not support " + value);
	}
	
	public void setB2bSettings(int playerWidth, int playerHeight, HashMap<String, Object> settings)
	{
		
		// The watermark view is created once and kept inside mVideoLayout so it follows the video
		// area; later calls reuse it.
		if(mWaterMarkView == null)
		{
			mWaterMarkView = new WaterMarkView(getContext());
			mVideoLayout.addView(mWaterMarkView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		JSONObject jSetting;
		
		// The two try blocks are independent: a missing or malformed watermark section does not
		// stop the resume seek below, and the reverse.
		jSetting = new JSONObject(settings);
		
		try
		{
			JSONObject wm = jSetting.getJSONObject("watermark");
			
			
			// Each getter throws JSONException when its key is absent or of the wrong type, which
			// skips the rest of the watermark setup.
			Double duration = wm.getDouble("duration");
			Double fontSize = wm.getDouble("textSize");
			Double interval = wm.getDouble("interval");
			String text = wm.getString("text");
			String pos = wm.getString("position");
			int position = toWMOptions(pos);
			
			String fontColor = "#FFFFFF";
			String textColor = wm.getString("textColor");
			double fontOpacity = 1;
			
			// "#AARRGGBB" : alpha is taken as opacity
			if(textColor.startsWith("#") && textColor.length() >= 9)
			{
				// Example: "#80FF0000" gives alpha 0x80 = 128, opacity 128/255 ≈ 0.502, and colour
				// "#FF0000". Strings shorter than nine characters keep white at full opacity.
				String sOpacity = textColor.substring(1, 3);
				int i = Integer.parseInt(sOpacity, 16);
				
				fontOpacity = (float)i / 255.0f;
				
				fontColor = "#" + textColor.substring(3, 9);
			}
			
			mWaterMarkView.setProperty(position, text, fontColor, fontOpacity, fontSize, interval.intValue(), duration.intValue());
			mWaterMarkView.setText(text);
			mWaterMarkView.setVideoSize(playerHeight, playerWidth);
			// Starts the watermark animation; onPause and onResume later pause and resume this
			// same view.
			mWaterMarkView.resume();
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// Resumes at content.lastPlayedTime. seekTo does nothing while no player delegate is
			// set.
			JSONObject content = jSetting.getJSONObject("content");
			
			double lastPlayedTime = content.getDouble("lastPlayedTime");
			
			seekTo(lastPlayedTime);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void addTimedTextSource(String path, String mimeType, String charsetName)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.addTimedTextSource(path, mimeType, charsetName);
		}
	}
	
	@Override
	public void beginPreview()
	{
		// Unlike most forwarders this has no null check, so a player delegate must already be set.
		mMediaPlayerControl.beginPreview();
	}

	@Override
	public boolean canPause()
	{
		if(mMediaPlayerControl != null)
			return mMediaPlayerControl.canPause();
		
		return false;
	}

	@Override
	public boolean canSeekBackward()
	{
		if(mMediaPlayerControl != null)
			return mMediaPlayerControl.canSeekBackward();
		
		// With no delegate the seek checks report true while canPause reports false.
		return true;
	}

	@Override
	public boolean canSeekForward()
	{
		if(mMediaPlayerControl != null)
			return mMediaPlayerControl.canSeekForward();

		return true;
	}

	/**
	 * volatile so the waiting loop in capture sees the worker thread's write.
	 */
	private volatile boolean isThreadExit = false;
	private Bitmap bitmap = null;

	/**
	 * @brief 화면 캡쳐를 처리함
	 */

	public Bitmap capture()
	{
		// Draws the SurfaceView into an ARGB_8888 bitmap the size of this view on a worker thread,
		// then blocks the caller until the finally block sets the flag. Without a SurfaceView the
		// method returns whatever an earlier call left in the field, or null.
		isThreadExit = false;

		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if(mSurfaceView != null)
					{
						bitmap = Bitmap.createBitmap(VideoViewV2.this.getWidth(), VideoViewV2.this.getHeight(), Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(bitmap);

						mSurfaceView.draw(canvas);
					}
				}
				finally
				{
					isThreadExit = true;
				}
			}
		}.start();

		// wait for the capture thread
		while(isThreadExit == false);

		return bitmap;
	}

	protected void clearText()
	{
		if (mTextDisplay != null)
		{
			// Drops any pending delayed removal and queues an immediate one, so the overlay goes
			// away on the next handler pass, not synchronously.
			mHandler.removeMessages(MSG_DELETE_TEXT_VIEW);
			mHandler.sendEmptyMessage(MSG_DELETE_TEXT_VIEW);
		}
	}

	public void close()
	{
        // Teardown order: stop both timers, clear queued handler work, unregister the observer,
        // remove the video surface, close the controller, then release references, handlers and
        // listeners.
        stopTimer();
        stopSystemTimer();
        
        mHandler.removeCallbacksAndMessages(null);
        
        NotificationCenter.defaultCenter().removeObserver(VideoViewV2.ON_UPATE_HIDE_UI_TIME, mObserver);
        mObserver = null;
        
		removeSurfaceView();

		if(mMediaController != null)
		{
			mMediaController.close();
			mMediaController = null;
		}

		if (mMediaPlayerPlayList != null)
		{
			mMediaPlayerPlayList = null;
		}
		
		if(mUIHandler != null)
		{
			// Removes both forms the auto-hide may take, a posted runnable or message 1, before
			// dropping the handler.
			mUIHandler.removeCallbacks(mUIRunnable);
			mUIHandler.removeMessages(1);
			mUIHandler = null;
		}
		
		if(mTextureView != null)
		{
			mTextureView = null;
		}
		
		if(mSurfaceView != null)
		{
			mSurfaceView = null;
		}
		
		mOnInfoListener = null;
		mOnPreparedListener = null;
		mOnPrepareListener = null;
		mOnScalingModeChangedListener = null;
		mOnShowLyricsListener = null;
		mOnShowUIListener = null;
		mOnSubtitleFontSizeChangedListener = null;
		mOnVideoSizeChangedListener = null;
		
		// Disables orientation callbacks before dropping the listener.
		if(mOrientationEventListener != null)
		{
			mOrientationEventListener.disable();
			mOrientationEventListener = null;
		}
	}

	public void createSurfaceView()
	{
		// Using TextureView
		if (!mUseSurfaceView)
		{
			if (mSurface == null)
			{
				mTextureView = new TextureView(this.getContext());
				FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(1, 1);
				mTextureView.setLayoutParams(lParam);
				mVideoLayout.addView(mTextureView, 0);
				mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
				{
					@Override
					public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
					{
						Log.i(TAG, "onSurfaceTextureAvailable");
						// This Surface is what stopPlayback clears and what gates creating another
						// TextureView.
						mSurface = new Surface(surface);
					}

					@Override
					public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
					{
						Log.i(TAG, "onSurfaceTextureSizeChanged " + width + " " + height);
					}

					@Override
					public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
					{
						Log.i(TAG, "onSurfaceTextureDestroyed");
						return false;
					}

					@Override
					public void onSurfaceTextureUpdated(SurfaceTexture surface)
					{
					}
				});
			}
		}
		else // Using SurfaceView
		{
			// SurfaceView is reused while present; setResizeVideo later gives it the video size.
			if (mSurfaceView == null)
			{
				mSurfaceView = new SurfaceView(getContext());
				FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(1, 1);
				mVideoLayout.addView(mSurfaceView, 0, lParam);
			}
		}
	}
	
	@Override
	public void deselectTrack(int index)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.deselectTrack(index);
		}
	}
	
	@Override
	public void doBackward()
	{
		// Acts only when seeking is allowed, then pushes the new position to the controller so the
		// seek bar moves without waiting for a timer tick.
		if(mMediaPlayerControl != null && isSeekable())
		{
			mMediaPlayerControl.doBackward();
			if(mMediaController != null)
			{
				mMediaController.setCurrentTime(mMediaPlayerControl.getCurrentPosition());
			}
		}
	}

	@Override
	public void doForward()
	{
		if(mMediaPlayerControl != null && isSeekable())
		{
			mMediaPlayerControl.doForward();
			if(mMediaController != null)
			{
				mMediaController.setCurrentTime(mMediaPlayerControl.getCurrentPosition());
			}
		}
	}

	@Override
	public void doVolumeDown() 
	{
	}

	@Override
	public void doVolumeUp() 
	{
	}
	
	@Override
	public void endPreview()
	{
		mMediaPlayerControl.endPreview();
	}
	
	@Override
	public double getABRepeatEndPosition() 
	{
		// -1.0 stands for "no A-B repeat control set".
		if(mAbRepeatControl != null)
		{
			return mAbRepeatControl.getABRepeatEndPosition();
		}
		
		return -1.0;
	}

	@Override
	public double getABRepeatStartPosition() 
	{
		if(mAbRepeatControl != null)
		{
			return mAbRepeatControl.getABRepeatStartPosition();
		}
		
		return -1.0;
	}
	
	@Override
	public double getAspectRatioHeight() 
	{
		// Returns the stored override; 0.0 while none is set.
		return mAspectRatioHeight;
	}

	@Override
	public double getAspectRatioWidth()
	{
		return mAspectRatioWidth;
	}
	
	@Override
	public Bitmap getAttachedPicture() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getAttachedPicture();
		}
		return null;
	}
	
	@Override
	public double getAudioBoost() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getAudioBoost();
		}
		
		// 100 is the neutral boost value when no player is attached; setAudioBoost takes a
		// percentage.
		return 100.0f;
	}
	
	@Override
	public double getAudioDelayTime() {
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getAudioDelayTime();
		}
		
		return 0;
	}
	
	@Override
	public List<Bookmark> getBookmarkList() {
		// No null check: setBookmarkControl must have been called first.
		return mBookmarkControl.getBookmarkList();
	}
	
	@Override
	public MediaPlayer.ABRepeatInfo getCurABRepeatInfo() {
		if(mAbRepeatControl != null){
			return mAbRepeatControl.getCurABRepeatInfo();
		}
		
		return null;
	}

	@Override
	public double getCurrentPosition() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getCurrentPosition();
		}
		
		return 0;
	}
	
	@Override
	public String getDecoderName()
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getDecoderName();
		}
		
		return "";
	}

	@Override
	public int getDecoderType()
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getDecoderType();
		}
		
		return 0;
	}
	
	@Override
	public double getDuration()
	{
		if(mMediaPlayerControl != null)
		{
			// 0 with no player, which makes both time overlays blank.
			return mMediaPlayerControl.getDuration();
		}
		
		return 0;
	}
	
	@Override
	public boolean getHardwareCodecEnabled(String codecName) 
	{
		if(mHardwareDecoderControl != null)
		{
			return mHardwareDecoderControl.getHardwareCodecEnabled(codecName);
		}
		
		return false;
	}
	
	public SurfaceHolder getHolder()
	{
		// Null with TextureView output or after the SurfaceView was removed.
		if(mSurfaceView == null) return null;
		return mSurfaceView.getHolder();
	}
	
	public View getLastFocusChildView()
	{
		return mLastFocusChildView;
	}
	
	@Override
	public String getLyrics() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getLyrics();
		}
		return null;
	}
	
	@Override
	public int getMaxDrillCount() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getMaxDrillCount();
		}
		
		return 0;
	}

	protected IMediaController getMediaController()
	{
		return mMediaController;
	}

	@Override
	public MediaPlayerPlayList getMediaPlayerPlayList()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getMediaPlayerPlayList();
		}

		return null;
	}
	
	@Override
	public int getMediaType() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getMediaType();
		}
		
		return 0;
	}
	
	@Override
	public int getOpenState() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getOpenState();
		}
		
		return 0;
	}

	@Override
	public double getPlayTime()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getPlayTime();
		}

		// -1 signals that no player is attached.
		return -1;
	}
	
	@Override
	public double getPlaybackRate() 
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getPlaybackRate();
		}
		
		return 1;
	}
	
	@Override
	public int getPlaybackState() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getPlaybackState();
		}
		
		return 0;
	}
	
	@Override
	public double getRealPlayTime()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getRealPlayTime();
		}

		return -1;
	}

	public int getStatusBarMode()
	{
		return mStatusBarMode;
	}
	
	/**
	 * Last applied scaling mode; it is updated only when setScalingMode(int, double, double,
	 * boolean) runs to its end.
	 */
	private int mScalingMode = 1;
	private int mStatusBarMode = 0;
	
	@Override
	public int getScalingMode() 
	{
		return mScalingMode;
	}
	

	@Override
	public double getSubtitleDelay()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getSubtitleDelay();
		}

		return 0.0f;
	}

	@Override
	public float getSubtitleFontPosition()
	{
		// These read the current subtitle layer directly, so they depend on init having created
		// it.
		return mSubtitleView.getPosition();
	}
	
	@Override
	public double getSubtitleFontSize()
	{
		return mSubtitleView.getTextSize();
	}
	
	@Override
	public int getSubtitleLayoutType()
	{
		return mSubtitleLayerType;
	}

	@Override
	public List<Subtitle> getSubtitleList()
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getSubtitleList();
		}

		return null;
	}
	
	@Override
	public ArrayList<TrackInfo> getSubtitleTrackInfos()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getSubtitleTrackInfos();
		}

		return null;
	}

	public ISubtitleLayout getSubtitleView()
	{
		return mSubtitleView;
	}
	
	@Override
	public boolean getTTSEnabled() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getTTSEnabled();
		}
		return false;
	}

	@Override
	public ArrayList<TrackInfo> getTrackInfos()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getTrackInfos();
		}

		return null;
	}

	@Override
	public double getVideoHeight()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getVideoHeight();
		}

		// Fallback 1280x720 when no player is attached. setScalingMode returns early in that case,
		// so these values never reach the layout math there.
		return 720;
	}

	@Override
	public double getVideoWidth()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.getVideoWidth();
		}

		return 1280;
	}

	@Override
	public double getVolume()
	{
		// Constant, independent of any player; setVolume still forwards to the delegate.
		return 1;
	}

	/**
	 * @brief UI 를 hide 한다.
	 */

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideUI()
	{
		// When the controller has an open child view, only that view is closed and the UI stays
		// up, so the first tap closes the sub-panel.
		if(mMediaController != null && mMediaController.isShowChildeView() == true)
		{
			mMediaController.hideChildeView();
			return;
		}
		
		if(mMediaController != null)
		{
			// findFocus is checked last, so a focused descendant wins over the directly focused
			// child.
			View lastChild = mMediaController.getFocusedChild();
			if(lastChild != null){
				NLog.i(TAG, lastChild.getId() + "");
				mLastFocusChildView = lastChild;
			}
			View child = mMediaController.findFocus();
			if(child != null){
				NLog.i(TAG, child.getId() + "");
				mLastFocusChildView = child;
			}
		}
		
		Log.e(TAG, "hideUI");

		// The pending auto-hide is cancelled only when a hide time is configured, matching the
		// rule in updateHideUITime.
		if (mUIHandler != null)
		{
			if(getContext().getResources().getInteger(R.integer.mc_ui_hide_time)!=0)
				mUIHandler.removeCallbacks(mUIRunnable);
		}

		// With the controller hidden, the play-time and clock overlays appear if enabled; showUI
		// hides them again.
		if(mIsShowTextPlayTime == true)
		{
			mTextPlayTime.setVisibility(View.VISIBLE);
		}
		else
		{
			mTextPlayTime.setVisibility(View.GONE);
		}
		
		if(mIsShowSystemTime == true)
		{
			mTextSystemTime.setVisibility(View.VISIBLE);
		}
		else
		{
			mTextSystemTime.setVisibility(View.GONE);
		}
		
		if(mMediaController != null)
		{
			mMediaController.hide();
		}

		mIsShowUI = false;
		
		if(mOnShowUIListener != null)
		{
			mOnShowUIListener.onHideUI();
		}
		
		// Immersive sticky hides both system bars. Clearing these flags later, for example by a
		// swipe, makes the system UI listener show the controller again.
		if (mStatusBarMode == STATUS_BAR_MODE_GONE
			|| mStatusBarMode == STATUS_BAR_MODE_OVERLAY )
		{
			if(isAvailableNavigationBar())
			{
				setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}

	@Override
	public boolean isABRepeatMode()
	{
		if(mAbRepeatControl != null)
		{
			return mAbRepeatControl.isABRepeatMode();
		}
		
		return false;
	}
	
	@Override
	public boolean isAvaiableLyrics() 
	{
		if(mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.isAvaiableLyrics();
		}
		
		return false;
	}
	
	protected  boolean isAvailableNavigationBar()
	{
		// Default true; subclasses override this to skip system-UI handling.
		return true;
	}
	
	@Override
	public boolean isBuffering()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.isBuffering();
		}

		return false;
	}

	@Override
	public boolean isCurrentMediaSeekable()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.isCurrentMediaSeekable();
		}

		return true;
	}

	@Override
	public boolean isDrillMode()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.isDrillMode();
		}

		return false;
	}
	
	@Override
	public boolean isHardwareVideoDecodingAvailable()
	{
		if(mHardwareDecoderControl != null)
		{
			return mHardwareDecoderControl.isHardwareVideoDecodingAvailable();
		}
		
		return false;
	}

	@Override
	public boolean isHardwareVideoDecodingEnabled()
	{
		if(mHardwareDecoderControl != null)
		{
			return mHardwareDecoderControl.isHardwareVideoDecodingEnabled();
		}
		
		return false;
	}

	@Override
	public boolean isHorizontalMirror()
	{
		// Mirrored state is read from the TextureView's scale, so it is false when SurfaceView
		// output is used.
		return mTextureView != null && mTextureView.getScaleX() == -1;
	}

	protected boolean isLongTouchPress(){
		return mIsLongTouchPress;
	}

	@Override
	public boolean isLooping()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.isLooping();
		}

		return false;
	}
	

	@Override
	public boolean isPlaying()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.isPlaying();
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isSPDIFOutput()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.isSPDIFOutput();
		}

		return false;
	}

	@Override
	public boolean isScrubbing()
	{
		// No null check: a player delegate must be set before scrubbing calls.
		return mMediaPlayerControl.isScrubbing();
	}
	
	public boolean isSeekable() 
	{
		if(mMediaPlayerControl == null) return false;
		// All three must hold: media opened, seeking allowed by setSeekable, and the current item
		// reported as seekable.
		return (mMediaPlayerControl.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) && mIsSeekable && isCurrentMediaSeekable();
	}
	
	@Override
	public boolean isShowDrillModeSubtitle()
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.isShowDrillModeSubtitle();
		}

		return false;
	}
	@Override
	public boolean isShowLyrics() 
	{
		return mIsShowLyrics;
	}
	
	@Override
	public boolean isShowSubtitle()
	{
		return mIsShowSubtitle;
	}
	public boolean isShowUI()
	{
		return mIsShowUI;
	}

	protected boolean isStatusBarTop(){
		if (getContext() instanceof Activity){
			Rect rect = new Rect();
			((Activity) getContext()).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);

			// A non-zero top of the visible display frame means a bar occupies the top edge.
			return (rect.top) != 0;
		}
		return false;
	}
	
	@Override
	public boolean isVerticalMirror()
	{
		return mTextureView != null && mTextureView.getScaleY() == -1;
	}

	public void onCompletion(MediaPlayer mp)
	{
		if(mCompletionListener != null)
		{
			mCompletionListener.onCompletion(mp);
		}
	}

	public boolean onDoubleTap(MotionEvent e)
	{
		// Overridable gesture hooks. Returning true claims the gesture; the base class takes no
		// action.
		return true;
	}

	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	/**
	 * Handles player events locally first, then forwards them to the media controller, then to the
	 * outside listener. Both OPENED and AUTHORIZED hide the spinner. PLAYING starts the play-time
	 * timer, and PAUSED or STOPPED stop it.
	 */
	public void onInfo(MediaPlayer mp, int what, int extra)
	{
		switch(what)
		{
			case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
				NLog.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENING");
				break;

			case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
				mProgressBar.setVisibility(View.GONE);
				NLog.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENED");
				break;

			case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
				NLog.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZING");
				break;

			case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
				mProgressBar.setVisibility(View.GONE);
				NLog.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZED");
				break;

			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			{
				// Requires the delegate and its playlist to exist.
				MediaPlayerItem mpi = mMediaPlayerControl.getMediaPlayerPlayList().getCurrentItem();

				String url = null;
				if(mpi != null)
				{
					url = mpi.getUrl();
				}

				boolean isUrl = true;
				if(mMediaPlayerControl.getDecoderType() == DecoderType.NPLAYER)
				{
					if(mMediaController == null || mMediaController.isTracking() || url == null || url.startsWith("file://"))
					{
						isUrl = false;
					}
					else
					{
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					mProgressBar.setVisibility(View.VISIBLE);
				}

				NLog.i(TAG, "onInfo MEDIA_INFO_BUFFERING_START " + isUrl);
				break;
			}

			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				mProgressBar.setVisibility(View.GONE);
				NLog.i(TAG, "onInfo MEDIA_INFO_BUFFERING_END");
				break;

			case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
				startTimer();
				break;

			case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
				stopTimer();
				break;

			default:
				break;
		}

		// The controller sees every event after local handling, then the outside listener.
		if(mMediaController != null && mMediaPlayerControl != null)
		{
			mMediaController.onInfo(mMediaPlayerControl, what, extra);
		}
		
		if(mOnInfoListener != null)
		{
			mOnInfoListener.onInfo(mp, what, extra);
		}
	}

	public void onLongPress(MotionEvent e)
	{
		mIsShowDrillModeSubtitle = isShowDrillModeSubtitle();
		NLog.i(TAG, "onLongPress " + isDrillMode() + " " + mIsShowDrillModeSubtitle);
		// In drill mode with drill subtitles hidden, a long press reveals the subtitle
		// temporarily; onTouchEvent hides it again on release.
		if(isDrillMode() && mIsShowDrillModeSubtitle != true)
		{
			mIsLongTouchPress = true;
			mSubtitleView.setDrillMode(false);
		}
	}
	
	public void onPause()
	{
		NLog.i(TAG, "onPause");
		if(mMediaController != null)
		{
			mMediaController.onPause();
		}

		if (mWaterMarkView != null)
		{
			mWaterMarkView.pause();
		}
	}
	

	public boolean onPrepare(MediaPlayerItem mediaPlayItem)
	{
		// Spinner params are reset to centred wrap-content, and the previous picture and lyrics
		// are cleared so old media does not show during loading.
		mProgressBar.setVisibility(View.VISIBLE);
		
		LayoutParams lParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lParam.gravity = Gravity.CENTER;
		mProgressBar.setLayoutParams(lParam);

		mBitmapSubtiteView.setBitmap(null);
		mTextLyrics.setText("");
		mTextLyrics.setVisibility(View.GONE);

		if (mMediaController != null)
		{
			// Uses the item's file name, so the item must not be null when a controller is
			// attached.
			mMediaController.setTitle(mediaPlayItem.getFileName());
		}
		
		return (mOnPrepareListener != null) ? mOnPrepareListener.onPrepare(this, mediaPlayItem) : true;
	}

	// 초기화 완료됨
	public void onPrepared(MediaPlayer mp)
	{
		NLog.i(TAG, "getAttachedPicture : " + mp.getAttachedPicture());

		// Remote decoders show the connected icon and leave the surface and overlays untouched.
		if(mp.getDecoderType() == DecoderType.UPNP || mp.getDecoderType() == DecoderType.CHROMECAST)
		{
			mDecoderTypeImageView.setVisibility(View.VISIBLE);
			mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
		}
		else
		{
			mBitmapSubtiteView.setBitmap(null);
			mDecoderTypeImageView.setVisibility(View.GONE);
			mTextLyrics.setVisibility(View.GONE);
			// 2 : audio media
			if (mp.getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO)
			{
				// Audio has no video, so the SurfaceView is removed; the picture or a music icon
				// takes its place.
				hideSurfaceiView();
				
				if(mp.getAttachedPicture() != null)
				{
					mBitmapSubtiteView.setBitmap(mp.getAttachedPicture());
				}
				else
				{
					mDecoderTypeImageView.setVisibility(View.VISIBLE);
					mDecoderTypeImageView.setImageResource(R.drawable.musicplay_normal);
				}
				
				String strLyrics = mp.getLyrics();
				if (strLyrics != null && strLyrics.length() > 0)
				{
					// CRLF is replaced before lone CR, so "a\r\nb\rc" becomes "a\nb\nc" and not a
					// double line break.
					strLyrics = strLyrics.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
					mTextLyrics.setText(strLyrics);

					if(mIsShowLyrics)
					{
						mTextLyrics.setVisibility(View.VISIBLE);
					}
					else
					{
						mTextLyrics.setVisibility(View.GONE);
					}
				}
				else
				{
					mTextLyrics.setText("");
					mTextLyrics.setVisibility(View.GONE);
				}
			}
			else
			{
				if(mSurfaceView != null)
				{
					mSurfaceView.setVisibility(View.VISIBLE);
				}
			}

		}
		
		// A pending decoder switch ends here: the flag is cleared, the spinner hidden and
		// listeners told.
		if(mIsTryDecoderChange)
		{
			mIsTryDecoderChange = false;
			mProgressBar.setVisibility(View.GONE);

			if(mOnDecoderTypeChangeListener != null)
			{
				mOnDecoderTypeChangeListener.onDecoderTypeChangeEnd();
			}
		}
		
		if(mOnPreparedListener != null)
		{
			mOnPreparedListener.onPrepared(mp);
		}
		
		if(mMediaController != null)
		{
			// Syncs the controller's position after the outside listener has run, which may have
			// seeked.
			mMediaController.setCurrentTime(mp.getCurrentPosition());
		}
		
		NLog.i(TAG, "onPreparedListener");
	}

	public void onResume()
	{
		NLog.i(TAG, "onResume");
		if (mMediaController != null)
		{
			mMediaController.onResume();
		}

		if (mWaterMarkView != null)
		{
			mWaterMarkView.resume();
		}
		
		// Relaid out at once, unlike onSizeChanged which defers the work.
		recalcLayout(false);
	}
	
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		NLog.i(TAG, "onSizeChanged " + w + " " + h);
		if(getContext() instanceof Activity)
		{
			View view = ((Activity) getContext()).getWindow().getDecorView();
			
			NLog.i(TAG, "onSizeChanged2 " + view.getWidth() + " " + view.getHeight());
		}
		// Deferred through mHandler, so the requestLayout calls in controller and video resizing
		// run after the current layout pass, not inside it.
		recalcLayout(true);
	}

	public void onSubtitleDownloadComplete(MediaPlayer mp)
	{
		List<Subtitle> list = mp.getSubtitleList();
		if (list != null)
		{
			for (Subtitle subtitle : list)
			{
				mp.getCurrentPosition();
			}
		}
	}
	
	public void onTimedBitmap(MediaPlayer mp, Bitmap bitmap)
	{
		if(mIsShowSubtitle)
		{
			// Shown only while subtitles are enabled; otherwise the view is hidden and the bitmap
			// ignored.
			mBitmapSubtiteView.setBitmap(bitmap);

			if (mBitmapSubtiteView.getVisibility() == GONE) mBitmapSubtiteView.setVisibility(VISIBLE);
			bringChildToFront(mBitmapSubtiteView);
		}
		else
		{
			if (mBitmapSubtiteView.getVisibility() == VISIBLE) mBitmapSubtiteView.setVisibility(GONE);
		}
	}

	public void onTimedText(MediaPlayer mp, String text)
	{
		if(mIsShowSubtitle)
		{
			// Text arriving while subtitles are off is dropped and the layer hidden.
			mSubtitleView.setText(text);
			mSubtitleView.setVisibility(View.VISIBLE);
		}
		else
		{
			mSubtitleView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The default handling and the gesture detector both see every event before the drill-mode
		// release check.
		super.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release of a long press that revealed a drill subtitle restores drill mode. The
				// flag is cleared on every up or cancel.
				if(mIsLongTouchPress == true && isDrillMode() && mIsShowDrillModeSubtitle != true)
				{
					mSubtitleView.setDrillMode(true);
				}
				mIsLongTouchPress = false;
				break;

			default:
				break;
		}
		// Always reports the event as not consumed.
		return false;
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		// Uses the size from the callback, not the delegate's, and keeps the current scaling mode.
		setScalingMode(mScalingMode, width, height, false);
		
		if(mOnVideoSizeChangedListener != null)
		{
			mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		NLog.i(TAG, "onWindowFocusChanged " + hasFocus);
	}
	
	@Override
	public void pause()
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.pause();
		}
	}
	@Override
	public void playMediaPlayItem(MediaPlayerItem mediaPlayItem)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.playMediaPlayItem(mediaPlayItem);
		}
	}

	@Override
	public void playNextFile()
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.playNextFile();
		}
	}
	
	@Override
	public void playPrevFile()
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.playPrevFile();
		}
	}

	/**
	 * @brief Layout 을 다시 계산 한다.
	 */
	
	public void recalcLayout(boolean isHandling)
	{
		// When true, the work is posted to mHandler and runs later; when false it runs now. Both
		// paths redo controller margins and then reapply the current scaling mode.
		if(isHandling)
		{
			mHandler.post(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                recalcMediaControllerLayout(isHandling);
	                setScalingMode(getScalingMode());
	            }
	        });
	        return;
		}
       
        recalcMediaControllerLayout(isHandling);
        setScalingMode(getScalingMode());
	}

	public void removeSurfaceView()
	{
		if (mSurfaceView != null)
		{
			mVideoLayout.removeView(mSurfaceView);
			mSurfaceView = null;
		}
	}
	
	@Override
	public void removeTimedTextSource(String path)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.removeTimedTextSource(path);

			// The shown subtitle is cleared only while subtitles are on and at least one source
			// remains after the removal.
			if(mIsShowSubtitle == true && getSubtitleList() != null && getSubtitleList().size() > 0)
			{
				if(mSubtitleView != null) 
					mSubtitleView.setText("");
				
				if(mBitmapSubtiteView != null)
					mBitmapSubtiteView.setBitmap(null);
			}
		}
	}
	
	public void resume()
	{
	}
	
	@Override
	public void scrubToTime(double time)
	{
		// No null check: a player delegate must be set.
		mMediaPlayerControl.scrubToTime(time);
	}
	
	@Override
	public void seekTo(double time)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.seekTo(time);
		}
	}
	
	@Override
	public void seekTo(double time, double mSeekTime0, double mSeekTime1)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.seekTo(time, mSeekTime0, mSeekTime1);
		}
	}

	@Override
	public double seekToNextSubtitlePos() 
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.seekToNextSubtitlePos();
		}
		return 0;
	}
	
	@Override
	public double seekToPreviousSubtitlePos() 
	{
		if (mMediaPlayerControl != null)
		{
			return mMediaPlayerControl.seekToPreviousSubtitlePos();
		}

		return 0;
	}
	
	@Override
	public void selectAudioTrack(int index)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.selectAudioTrack(index);
		}
	}

	@Override
	public void selectSubtitleTrack(int index, boolean parent)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.selectSubtitleTrack(index, parent);
		}
	}
	
	@Override
	public void selectTrack(int index)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.selectTrack(index);
		}
	}
	
	@Override
	public void selectVideoTrack(int index)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.selectVideoTrack(index);
		}
	}
	
	@Override
	public void setABRepeatEndPostion(double endTime)
	{
		if(mAbRepeatControl != null)
		{
			mAbRepeatControl.setABRepeatEndPostion(endTime);
		}
	}
	
	@Override
	public void setABRepeatMode(int mode)
	{
		if(mAbRepeatControl != null)
		{
			mAbRepeatControl.setABRepeatMode(mode);
		}
	}
	
	@Override
	public void setABRepeatStartPosition(double startTime)
	{
		if(mAbRepeatControl != null)
		{
			mAbRepeatControl.setABRepeatStartPosition(startTime);
		}
	}

	public void setAbRepeatControl(IMediaController.ABRepeatControl abRepeatControl) 
	{
		// The field and the controller are both updated. setMediaController registers this view as
		// the controller's A-B control, and setting it here replaces that with the given control.
		mAbRepeatControl = abRepeatControl;

		if(mMediaController != null)
		{
			mMediaController.setABRepeatControl(abRepeatControl);
		}
	}

	public void setAspectRatio(double width, double height, boolean notify)
	{
		// The notify flag lets callers restore a saved ratio without firing the listener. Either
		// way the scaling is recomputed.
		mAspectRatioWidth = width;
		mAspectRatioHeight = height;
		
		if(notify)
		{
			if(mOnAspectRatioChagnedListener != null)
			{
				mOnAspectRatioChagnedListener.onAspectRatioChanged(this, width, height);
			}
		}
		
		setScalingMode(getScalingMode());
	}

	@Override
	public void setAspectRatio(double width, double height)
	{
		mAspectRatioWidth = width;
		mAspectRatioHeight = height;
		
		if(mOnAspectRatioChagnedListener != null)
		{
			mOnAspectRatioChagnedListener.onAspectRatioChanged(this, width, height);
		}
		
		setScalingMode(getScalingMode());
	}
	
	private boolean mIsTryDecoderChange = false;
	
	@Override
	public void setAudioBoost(double percent)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setAudioBoost(percent);
		}
	}

	@Override
	public void setAudioDelayTime(double value)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setAudioDelayTime(value);
		}
	}
	
	public void setBookmarkControl(IMediaController.BookmarkControl bookmarkControl) 
	{
		// Updates the controller before the field, so both point at the same control afterwards.
		if(mMediaController != null)
		{
			mMediaController.setBookmarkControl(bookmarkControl);
		}
		mBookmarkControl = bookmarkControl;
	}

	@Override
	public void setBookmarkList(ArrayList<Bookmark> list) {
		// No null check on the bookmark control.
		mBookmarkControl.setBookmarkList(list);
	}
	
	@Override
	public void setBuffering(boolean isBuffering, boolean manual) 
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setBuffering(isBuffering, manual);
		}
	}
	
	public void setDecoderType(int type)
	{
		// NPLAYER falls through into default, so its icon is hidden too; the SDK query's result is
		// discarded.
		switch(type)
		{
			case DecoderType.UPNP:
			case DecoderType.CHROMECAST:
				NLog.i(TAG, "setDecodeType : DecoderType.UPNP");
				mDecoderTypeImageView.setVisibility(View.VISIBLE);
				mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
				break;
				
			case DecoderType.NPLAYER:
				NLog.i(TAG, "setDecodeType : DecoderType.NPLAYER");

				nPlayerSDK.isOnlyEmbeddedPlayerSupported();

			default:
				mDecoderTypeImageView.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void setDrillMode(boolean enable)
	{
		// The subtitle layer is updated even with no player attached.
		mSubtitleView.setDrillMode(enable);
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setDrillMode(enable);
		}
	}
	
	@Override
	public void setEnabledEmbeddedSubtitleFonts(boolean enable)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setEnabledEmbeddedSubtitleFonts(enable);
		}
	}

	public void setFullScreenMode(boolean fullscreen)
	{
	    NLog.i(TAG, "setFullScreenMode : " + fullscreen);
		// Only stores the mode. Window flags change on the next showUI, hideUI or
		// setStatusBarMode, and the controller is not told.
		if(fullscreen == true)
		{
	    	mStatusBarMode = STATUS_BAR_MODE_OVERLAY;
	    }
	    else
	    {
	    	mStatusBarMode = STATUS_BAR_MODE_SHOW;
	    }
	}

	@Override
	public void setHardwareCodecEnabled(String codecName, boolean enable) 
	{
		if(mHardwareDecoderControl != null)
		{
			mHardwareDecoderControl.setHardwareCodecEnabled(codecName, enable);
		}
	}
	
	public void setHardwareDecoderControl(IMediaController.HardwareDecoderControl hardwareDecoderControl)
	{
		mHardwareDecoderControl = hardwareDecoderControl;
		
		if(mMediaController != null)
		{
			mMediaController.setHardwareDecoderControl(hardwareDecoderControl);
		}
	}

	@Override
	public void setHardwareVideoDecodingEnabled(boolean enable)
	{
		if(mHardwareDecoderControl != null)
		{
			mHardwareDecoderControl.setHardwareVideoDecodingEnabled(enable);
		}
	}
	
	@Override
	public void setHorizontalMirror(boolean isMirror, boolean manual)
	{
		// Without a TextureView nothing changes and the listener is not called.
		if(mTextureView != null)
		{
			if(isMirror == true)
			{
				mTextureView.setScaleX(-1);
			}
			else
			{
				mTextureView.setScaleX(1);
			}
		
			if(mOnVideoMirrorChangedListener != null)
			{
				mOnVideoMirrorChangedListener.onHorizontalMirrorChanged(this, isMirror, manual);
			}
		}
	}

	public void setIsLocalPlay(boolean isLocalPlay)
	{
		mIsLocalPlay = isLocalPlay;
	}
	
	public void setIsLongpressEnabled(boolean enable)
	{
		// Switches long-press detection on the main gesture detector, which drives onLongPress and
		// drill-subtitle reveal.
		mGestureDetector.setIsLongpressEnabled(enable);
	}

	/**
	 * @brief 루핑 모드를 설정한다.
	 */
	
	@Override
	public void setLooping(boolean looping)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setLooping(looping);
		}
	}
	
	@Override
	public void setMaxDrillCount(int count) 
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setMaxDrillCount(count);
		}
	}
	
	public void setMediaController(IMediaController mediaController)
	{
		// The previous controller is closed before the new one is wired. A null argument throws at
		// setMediaPlayer.
		if (mMediaController != null)
		{
			mMediaController.close();
			mMediaController = null;
		}
		
		mMediaController = mediaController;

        // This view is the controller's player, A-B and hardware decoder control, so calls from
        // the controller pass through the forwarders here.
        mMediaController.setMediaPlayer(this);
        mMediaController.setABRepeatControl(this);
        mMediaController.setHardwareDecoderControl(this);
        mMediaController.setAnchorView(this);

		// Visibility follows mIsShowUI, then scaling and status bar modes are synced.
		if(mIsShowUI)
			mMediaController.show();
		else mMediaController.hide();

		if(mMediaController != null)
		{
			mMediaController.onScalingModeChanged(getScalingMode());
			mMediaController.setStatusBarMode(mStatusBarMode);
		}
	}

	@Override
	public void setMediaListRepeat(boolean repeatMode)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setMediaListRepeat(repeatMode);
		}

		updateMediaControllerButton();
	}
	
	public void setMediaPlayerControl(IMediaController.MediaPlayerControl mediaPlayerControl)
	{
		// Handles attaching a player in any state. A player not yet opened shows the spinner; an
		// opened one has the onPrepared overlay work redone here, since that callback will not
		// repeat.
		mMediaPlayerControl = mediaPlayerControl;
		
		if (mMediaController != null)
		{
			mMediaController.setMediaPlayer(this);
		}

		if(mMediaPlayerControl != null)
		{
			if (mMediaPlayerControl.getOpenState() != MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED)
			{
				if(mProgressBar != null)
				{
					mProgressBar.setVisibility(View.VISIBLE);
				}
				if(mTextLyrics != null)
				{
					mTextLyrics.setVisibility(View.GONE);
				}
			}
			else
			{
				if(mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);

				List<Subtitle> subtitleList = mediaPlayerControl.getSubtitleList();
				if(subtitleList != null)
				{
					for(Subtitle subtitle : subtitleList)
					{
						// Each subtitle is seeked and synced to the current position, so the right
						// cue shows after attaching mid-playback.
						subtitle.seek(mMediaPlayerControl.getCurrentPosition());
						subtitle.sync(mMediaPlayerControl.getCurrentPosition());
					}
				}

				if(mMediaPlayerControl.getDecoderType() == DecoderType.UPNP || mMediaPlayerControl.getDecoderType() == DecoderType.CHROMECAST)
				{
					mDecoderTypeImageView.setVisibility(View.VISIBLE);
					mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
				}
				else
				{
					mBitmapSubtiteView.setBitmap(null);
					mDecoderTypeImageView.setVisibility(View.GONE);
					mTextLyrics.setVisibility(View.GONE);
					// 2 : audio media
					if (mMediaPlayerControl.getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO)
					{
						hideSurfaceiView();

						if(mMediaPlayerControl.getAttachedPicture() != null)
						{
							mBitmapSubtiteView.setBitmap(mMediaPlayerControl.getAttachedPicture());
							// With size 0x0 the video ratio becomes 1:1. Example: a 1920x1080 view
							// in fit mode gives a centred 1080x1080 box for the picture.
							setScalingMode(mScalingMode, 0, 0, false);
						}
						else
						{
							mDecoderTypeImageView.setVisibility(View.VISIBLE);
							mDecoderTypeImageView.setImageResource(R.drawable.musicplay_normal);
						}
					}
					else
					{
						if(mSurfaceView != null)
						{
							mSurfaceView.setVisibility(View.VISIBLE);
						}
					}
				}

				// Lyrics are loaded for every opened media here, not just audio.
				String strLyrics = mMediaPlayerControl.getLyrics();
				if (strLyrics != null && strLyrics.length() > 0)
				{
					strLyrics = strLyrics.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
					mTextLyrics.setText(strLyrics);

					if(mIsShowLyrics)
					{
						mTextLyrics.setVisibility(View.VISIBLE);
					}
					else
					{
						mTextLyrics.setVisibility(View.GONE);
					}
				}
				else
				{
					mTextLyrics.setText("");
					mTextLyrics.setVisibility(View.GONE);
				}

				recalcLayout(false);

				// When playing, the spinner follows the current buffering state and the play-time
				// timer starts.
				if (mMediaPlayerControl.getPlaybackState() == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING)
				{
					if (mMediaPlayerControl.isBuffering())
					{
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
					} else {
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
					}
					NLog.i(TAG, "setMediaPlayerControl : " + mediaPlayerControl.isBuffering());
					startTimer();
				}
			}
		}
	}
	
	public void setMultiWindowMode(boolean isMultiWindowMode)
	{
		this.mIsMultiWindowMode = isMultiWindowMode;
	}

	@Override
	public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener)
	{
		if(mAbRepeatControl != null)
		{
			mAbRepeatControl.setOnABRepeatListener(listener);
		}
	}

	@Override
	public void setPlaybackRate(double rate)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setPlaybackRate(rate);
		}
	}

	protected void setResizeVideo(int width, int height, boolean isResizedOnce)
	{
		NLog.i(TAG, "setResizeVideo : " + VideoViewV2.this.getWidth() + " " + VideoViewV2.this.getHeight() + " " + width + " " + height);
		// Passing true skips resizing entirely.
		if(isResizedOnce == false)
		{
			FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();

			lParam.height = height;
			lParam.width = width;
			
			// Centres the inner layout. Example: view 1920x1080, video 1440x1080 gives left 240,
			// top 0, right 240, bottom 0. Odd leftovers go to the right or bottom, and a video
			// larger than the view gets negative margins that crop both sides equally.
			lParam.leftMargin = (VideoViewV2.this.getWidth() - lParam.width) / 2;
			lParam.topMargin = (VideoViewV2.this.getHeight() - lParam.height) / 2;
			
			lParam.rightMargin = VideoViewV2.this.getWidth() - (lParam.width + lParam.leftMargin);
			lParam.bottomMargin = VideoViewV2.this.getHeight() - (lParam.height + lParam.topMargin);
			
			// The SurfaceView is sized with the layout; the TextureView keeps its own params.
			if(mSurfaceView != null)
			{
				mSurfaceView.getLayoutParams().width = width;
				mSurfaceView.getLayoutParams().height = height;
				mSurfaceView.requestLayout();
			}
			
			mVideoLayout.requestLayout();
		}
	}

	@Override
	public void setScalingMode(int scalingMode)
	{
		if (mMediaPlayerControl == null) return;
		
		// Uses the delegate's video size, then tells the controller which mode is active.
		setScalingMode(scalingMode, mMediaPlayerControl.getVideoWidth(), mMediaPlayerControl.getVideoHeight(), false);
		if(mMediaController != null)
		{
			mMediaController.onScalingModeChanged(getScalingMode());
		}
	}

	@SuppressLint("NewApi")
	public void setScalingMode(int scalingMode, double videoWidth, double videoHeight, boolean resize)
	{
		if (mMediaPlayerControl == null) return;
		
		// The override replaces the smaller-side dimension. Example: 1920x1080 with ratio 4:3
		// gives height 1920*3/4 = 1440, so the ratio becomes 1.333.
		if((mAspectRatioWidth > 0) && (mAspectRatioHeight > 0))
		{
			if(videoWidth >= videoHeight)
			{
				videoHeight = videoWidth * mAspectRatioHeight / mAspectRatioWidth;
			}
			else
			{
				videoWidth = videoHeight * mAspectRatioWidth / mAspectRatioHeight;
			}
		}
		
		// A zero dimension becomes 1 to avoid dividing by zero in the ratio.
		if (videoWidth == 0) videoWidth = 1;
		if (videoHeight == 0) videoHeight = 1;

		double videoRatio = videoWidth / videoHeight;
		double viewHeight = this.getHeight();
		double viewWidth = this.getWidth();
		double viewRatio = viewWidth / viewHeight;
		int newWidth = 0;
		int newHeight = 0;

		// 1 : fit, 2 : fit with cropping, 3 : fill
		switch (scalingMode)
		{
			case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT:
				// Fit letterboxes: the dimension whose ratio limits the video matches the view.
				// Example: portrait view 1080x1920 (0.5625) with a 16:9 video gives 1080x607.
				if (viewRatio > videoRatio)
				{
					newHeight = (int) viewHeight;
					newWidth = (int) (newHeight * videoRatio);
				}
				else
				{
					newWidth = (int) viewWidth;
					newHeight = (int) (newWidth / videoRatio);
				}

				NLog.i(TAG, "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FIT : " + newWidth + " " + newHeight + " video : " + videoWidth + " " + videoHeight);

				break;

			case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL:
				// Fill stretches to the view and ignores the video ratio.
				newHeight = (int) viewHeight;
				newWidth = (int) viewWidth;
				
				NLog.i(TAG, "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FILL : " + newWidth + " " + newHeight + " video : " + videoWidth + " " + videoHeight);
				
				break;
				
			case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING:
				// Crop covers the view. Example: the same portrait view and 16:9 video gives
				// 3413x1920, centred with negative side margins.
				if (viewRatio < videoRatio)
				{
					newHeight = (int) viewHeight;
					newWidth = (int) (newHeight * videoRatio);
				}
				else
				{
					newWidth = (int) viewWidth;
					newHeight = (int) (newWidth / videoRatio);
				}
				
				NLog.i(TAG, "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING : " + newWidth + " " + newHeight + " video : " + videoWidth + " " + videoHeight);

				break;

			// An unrecognised mode leaves 0x0, which collapses the inner layout, and is still
			// stored as mScalingMode.
			default:
				break;
		}

		setResizeVideo(newWidth, newHeight, resize);
		
		mScalingMode = scalingMode;
	}

	@Override
	public void setSPDIFOutput(boolean enable) {
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setSPDIFOutput(enable);
		}
	}
	
	public void setSecure(boolean isSecure){
		if(mSurfaceView != null)
			mSurfaceView.setSecure(isSecure);
	}
	
	public void setSeekable(boolean enable)
	{
		mIsSeekable = enable;
		// The subtitle layer gets the same flag, as it offers swipe-to-seek.
		if (mSubtitleView != null)
		{
			mSubtitleView.setSeekable(enable);
		}
	}
	
	@Override
	public void setShowDrillModeSubtitle(boolean enable) 
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setShowDrillModeSubtitle(enable);
		}
		
		// In drill mode the subtitle layer hides text exactly when drill subtitles are not shown.
		if(isDrillMode())
		{
			mSubtitleView.setDrillMode(!enable);
		}
	}
	
	@Override
	public void setShowLyrics(boolean enable)
	{
		mIsShowLyrics = enable;
		// The view is shown even when no lyrics text is loaded; the listener follows.
		mTextLyrics.setVisibility(enable ? View.VISIBLE : View.GONE);
		
		if(mOnShowLyricsListener != null)
		{
			mOnShowLyricsListener.onShowLyrics(enable);
		}
	}
	@Override
	public void setShowSubtitle(boolean enable, boolean manual)
	{
		mIsShowSubtitle = enable;

		// Turning off hides both layers at once. Turning on shows nothing until the next timed
		// text or bitmap arrives.
		if (!enable)
		{
			mSubtitleView.setVisibility(View.GONE);
			mBitmapSubtiteView.setVisibility(View.GONE);
		}

		if(mOnSubtitleShowChangedListener != null)
		{
			mOnSubtitleShowChangedListener.onShowSubtitle(enable, manual);
		}
		
		showSubtitle(enable);
	}
	
	public void setShowSystemTime(boolean show) 
	{
		mIsShowSystemTime = show;
		
		// The clock appears immediately only while the UI is hidden. Turning it off stops updates;
		// the text itself disappears at the next showUI.
		if(mIsShowSystemTime == true)
		{
			if(mIsShowUI == false)
				mTextSystemTime.setVisibility(View.VISIBLE);
			
			startSystemTimer();
		}
		else
		{
			stopSystemTimer();
		}
	}
	@Override
	public void setShuffle(boolean shuffle)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setShuffle(shuffle);
		}

		// Refreshes controller buttons so the shuffle state shows.
		updateMediaControllerButton();
	}
	
	public void setStatusBarMode(int mode)
	{	
		mStatusBarMode = mode;
		
		// GONE adds fullscreen and no-limits window flags. OVERLAY adds them only when navigation
		// handling is unavailable. SHOW clears fullscreen and resets system UI flags.
		switch (mode)
		{
			case STATUS_BAR_MODE_GONE:	
				if(getContext() instanceof Activity)
				{
					((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				break;
			case STATUS_BAR_MODE_OVERLAY:
				if(getContext() instanceof Activity)
				{
					if(!isAvailableNavigationBar())
					{
						((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}

				}
				break;
		    case STATUS_BAR_MODE_SHOW:
		    	if(getContext() instanceof Activity)
				{
					((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
		    	
		    	if(isAvailableNavigationBar())
				{
		    		setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
		    	
		    	break;
		    default:
				break;
		}
		
		// Every mode change ends with a relayout and showUI, which also re-arms auto-hide.
		recalcLayout(false);
		showUI();
	}
	
	@Override
	public void setStreamVolume(double value) {
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setStreamVolume(value);
		}
	}

	@Override
	public void setSubtitleDelay(final double delayValue)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setSubtitleDelay(delayValue);
		}
	}

	@Override
	public void setSubtitleFontPosition(float position)
	{
		mSubtitleView.setPosition(position);

		if(mOnSubtitlePositionChangedListener != null)
		{
			// The listener gets the position read back from the layer, which may differ from the
			// requested value.
			mOnSubtitlePositionChangedListener.onPositionChanged(mSubtitleView.getPosition());
		}
	}
	
	@Override
	public void setSubtitleFontSize(double fontSize)
	{
		mSubtitleView.setTextSize(fontSize);

		if(mOnSubtitleFontSizeChangedListener != null)
		{
			mOnSubtitleFontSizeChangedListener.onFontChanged(mSubtitleView.getTextSize());
		}
	}

	private int mSubtitleLayerType;

	public void setSubtitleLayoutType(int type)
	{
		// The same type is a no-op, so the subtitle layer is rebuilt only on a real change.
		if (type == mSubtitleLayerType)

			return;

		mSubtitleLayerType = type;

		// Output setting 0 puts the layer on this view, covering the whole player; otherwise it
		// goes inside mVideoLayout, bounded by the video. The old layer is removed from the same
		// container the setting selects.
		if(DataManager.getInstance(getContext()).getOutputSubtitle() == 0)
		{
			if(mSubtitleView != null && mSubtitleView.getParent() != null)
				removeView(mSubtitleView);
		}
		else
		{
			if(mSubtitleView != null && mSubtitleView.getParent() != null)
				mVideoLayout.removeView(mSubtitleView);
		}
		
		switch (mSubtitleLayerType)
		{
			case SUBTITLE_LAYER_TYPE_TEXTVIEW:
				mSubtitleView = new SubtitleTextLayout(getContext());
				break;

			case SUBTITLE_LAYER_TYPE_WEBVIEW:
				mSubtitleView = new SubtitleWebViewLayout(getContext());
				break;
				
			default:
				break;

		}
		
		// A new layer gets the stored subtitle colour and fills its container.
		int subtitleColor = SettingManager.getSubtitleColor(getContext());
		mSubtitleView.setSubtitleColor(subtitleColor);
		mSubtitleView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if(DataManager.getInstance(getContext()).getOutputSubtitle() == 0)
		{
			addView(mSubtitleView);
			NLog.i(TAG, "add SubtitleWebViewLayout");
		}
		else
		{
			mVideoLayout.addView(mSubtitleView);
			NLog.i(TAG, "add SubtitleWebViewLayout VideoLayout");
		}
		
		// Tapping a subtitle toggles the UI like tapping the video.
		mSubtitleView.setOnSubtitleClickListener(new ISubtitleLayout.OnSubtitleClickListener()
		{
			@Override
			public void onClick() 
			{
				if(isShowUI())
				{
					hideUI();
				}
				else
				{
					showUI();
				}
			}
		});

		mSubtitleView.setOnSeekToSubtitlePosListener(new ISubtitleLayout.OnSeekToSubtitlePosListener()
		{

			@Override
			public void onWillSeekToNextSubtitlePos()
			{
				NLog.i(TAG, "onWillSeekToNextSubtitlePos " + mIsSeekable);
				// Swipe-to-seek works only while isSeekable holds. A result of -1 leaves the
				// controller's time unchanged.
				if(!isSeekable()) return;
				
				if(mMediaPlayerControl != null)
				{
					double newPos = mMediaPlayerControl.seekToNextSubtitlePos();

					if(mMediaController != null)
					{
						if(newPos != -1)
						{
							mMediaController.setCurrentTime(newPos);
						}
					}
				}
			}

			@Override
			public void onWillSeekToPreviousSubtitlePos()
			{
				NLog.i(TAG, "onWillSeekToPreviousSubtitlePos " + mIsSeekable);
				
				if(!isSeekable()) return;

				if(mMediaPlayerControl != null)
				{
					double newPos = seekToPreviousSubtitlePos();

					if(mMediaController != null)
					{
						if(newPos != -1)
						{
							mMediaController.setCurrentTime(newPos);
						}
					}
				}
			}
		});

		mSubtitleView.setOnSubtitleViewModifyListener(new ISubtitleLayout.OnSubtitleViewModifyListener() 
		{
			// Remembers whether playback ran when editing began, so onEnd resumes only what
			// onStart paused.
			private boolean mIsPlaying;
			
			@Override
			public void onStart() 
			{
				if(mMediaPlayerControl != null)
				{
					mIsPlaying = mMediaPlayerControl.isPlaying(); 
					if(mIsPlaying)
					{
						mMediaPlayerControl.pause();
					}
				}
			}
			
			@Override
			public void onEnd() 
			{
				if(mMediaPlayerControl != null && mIsPlaying)
				{
					mMediaPlayerControl.start();
				}
			}
		});
		
		// Size and position changes from the layer's own gestures reach the outside listeners.
		mSubtitleView.setOnSubtitleSizeChangedListener(new ISubtitleLayout.OnSubtitleSizeChangedListener() 
		{
			
			@Override
			public void onSizeChanged(double fontSize) 
			{
				if(mOnSubtitleFontSizeChangedListener != null)
				{
					mOnSubtitleFontSizeChangedListener.onFontChanged(fontSize);
				}
			}
		});
		
		mSubtitleView.setOnSubtitlePositionChangedListener(new ISubtitleLayout.OnSubtitlePositionChangedListener() 
		{
			
			@Override
			public void onPostionChanged(float pos) 
			{
				if(mOnSubtitlePositionChangedListener != null)
				{
					mOnSubtitlePositionChangedListener.onPositionChanged(pos);
				}
			}
		});
		mSubtitleView.setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener()
		{

			@Override
			public void onLongPress(MotionEvent e)
			{
				if(mOnSubtitleLongPressedListener != null)
				{
					mOnSubtitleLongPressedListener.onLongPressed();
				}
			}
		});
	}

	public void setSubtitleTypeface(Typeface typeface, int size)
	{
		mSubtitleView.setTypeface(typeface, size);
	}
	
	@Override
	public void setTTSEnabled(boolean enable) 
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setTTSEnabled(enable);
		}
	}
    
	public void setText(String text)
	{
		// The overlay is created once and reused. Each call resets the 2000 ms removal timer, so
		// rapid calls keep it on screen.
		if (mTextDisplay == null)
		{
			mTextDisplay = new TextView(this.getContext());
			FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mTextDisplay.setTextColor(this.getContext().getResources().getColor(R.color.menu_text_color));
			mTextDisplay.setBackgroundColor(Color.argb(100, 30, 30, 30));
			mTextDisplay.setPadding(20, 10, 20, 10);
			mTextDisplay.setGravity(Gravity.CENTER_HORIZONTAL);

			this.addView(mTextDisplay);
			mTextDisplay.setLayoutParams(lParam);
		}

		mHandler.removeMessages(MSG_DELETE_TEXT_VIEW);
		mTextDisplay.setText(text);
		mHandler.sendEmptyMessageDelayed(MSG_DELETE_TEXT_VIEW, 2000);
	}
	
	public void setTextSize(double fontSize)
	{
		// Size is a fraction of the view width: 0.035 on a 1920 px view gives 67 px. Values above
		// 1 fall back to 0.035, and before layout the width is 0, giving size 0.
		if(fontSize > 1) fontSize = 0.035;
		
		mFontSize = fontSize;
		
		int size = (int)(mFontSize * getWidth());
		mTextLyrics.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTitle(String title)
	{
		if(mMediaController != null)
		{
			mMediaController.setTitle(title);
		}
	}
	
	public void setUPnPControl(IMediaController.UPnPControl uPnPControl)
	{
		if (mMediaController != null)
		{
			mMediaController.setUPnPControl(uPnPControl);
		}
	}

	@Override
	public void setVerticalMirror(boolean isMirror, final boolean manual)
	{
		if(mTextureView != null)
		{
			if(isMirror == true)
			{
				mTextureView.setScaleY(-1);
			}
			else
			{
				mTextureView.setScaleY(1);
			}
		
			if(mOnVideoMirrorChangedListener != null)
			{
				mOnVideoMirrorChangedListener.onVerticalMirrorChanged(this, isMirror, manual);
			}
		}
	}

	@Override
	public void setVolume(double value)
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.setVolume(value);
		}
	}
	
	public void setWaterMarkView(WaterMarkView wmview)
	{
		// Adds the given view over the video area at the inner layout's full size.
		mVideoLayout.addView(wmview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setOnAspectRatioChagnedListener(OnAspectRatioChagnedListener listener)
	{
		mOnAspectRatioChagnedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		mCompletionListener = listener;
	}

	public void setOnDecoderChangeListener(OnDecoderTypeChangeListener onDecoderTypeChangeListener)
	{
		mOnDecoderTypeChangeListener = onDecoderTypeChangeListener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
	{
		mOnInfoListener = listener;
	}

	public void setOnLyricsSizeChangedListener(OnLyricsSizeChangedListener onLyricsSizeChangedListener)
	{
		mOnLyricsSizeChangedListener = onLyricsSizeChangedListener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		mOnPreparedListener = listener;
	}
	
	public void setOnScalingModeChangedListener(OnScalingModeChangedListener onScalingModeChangedListener)
	{
		mOnScalingModeChangedListener = onScalingModeChangedListener;
	}

	public void setOnShowLyricsListener(OnShowLyricsListener listener)
	{
		mOnShowLyricsListener = listener;
	}

    public void setOnShowUIListener(OnShowUIListener listener)
    {
        mOnShowUIListener = listener;
    }

	public void setOnSubtitleFontSizeChangedListener(OnSubtitleFontSizeChangedListener onSubtitleFontSizeChangedListener)
	{
		mOnSubtitleFontSizeChangedListener = onSubtitleFontSizeChangedListener;
	}
	
	public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener onSubtitlePositionChangedListener)
	{
		mOnSubtitlePositionChangedListener = onSubtitlePositionChangedListener;
	}

	public void setOnSubtitleShowChangedListener(OnSubtitleShowChangedListener onSubtitleShowChangedListener)
	{
		mOnSubtitleShowChangedListener = onSubtitleShowChangedListener;
	}

	public void setOnVideoSizeChanged(MediaPlayer.OnVideoSizeChangedListener listener)
	{
		mOnVideoSizeChangedListener = listener;
	}

	public void showPlayTime(boolean isShow){
		// Shows the overlay at once only while the UI is hidden. The play-time timer is started by
		// onInfo on PLAYING, not here.
		mIsShowTextPlayTime = isShow;
		if(mIsShowUI == false){
			if(mIsShowTextPlayTime == true){
				mTextPlayTime.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void showSubtitle(boolean show)
	{
		if(mMediaPlayerControl != null)
		{
			mMediaPlayerControl.showSubtitle(show);
		}
	}

	/**
	 * @brief UI를 보여준다.
	 */

	public void showUI()
	{
		// The overlays are hidden first because the controller now covers the time display.
		mTextPlayTime.setVisibility(View.GONE);
		mTextSystemTime.setVisibility(View.GONE);
		
		// System bars are adjusted only while the controller is not locked. GONE uses layout flags
		// without FULLSCREEN; OVERLAY also clears the window fullscreen flag so the status bar
		// shows over the content.
		if(getMediaController() == null || !getMediaController().isLockUI())
		{
			if (mStatusBarMode == STATUS_BAR_MODE_GONE)
			{
				isAvailableNavigationBar();
				if(isAvailableNavigationBar())
				{
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				}
			}
			else if (mStatusBarMode == STATUS_BAR_MODE_OVERLAY)
			{
				if(getContext() instanceof Activity)
				{
					((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				
				if(isAvailableNavigationBar())
				{
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				}
					
			}
		}

		if(mMediaController != null)
		{
			mMediaController.show();
		}

		mIsShowUI = true;

		if(mOnShowUIListener != null)
		{
			mOnShowUIListener.onShowUI();
		}
		
		// Every show re-arms the auto-hide countdown.
		updateHideUITime();
	}

	@Override
	public void start()
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.start();
		}
	}

	@Override
	public void startScrubbing(boolean isStartMic)
	{
		// No null check: a player delegate must be set.
		mMediaPlayerControl.startScrubbing(isStartMic);
	}

	protected void startSystemTimer()
	{
		// Restarting cancels any running timer first, so at most one clock timer exists.
		// removeCallbacks keeps ticks from piling up when the UI thread lags.
		stopSystemTimer();
		mSystemTimer = new Timer();
		mSystemTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				mSystemTimerHandler.removeCallbacks(mSystemTimerRunnable);
				mSystemTimerHandler.post(mSystemTimerRunnable);
			}
		}, 0, 1000);
	}
	
	protected void startTimer()
	{
		// Same pattern at 100 ms for the play-time text; the first tick runs right away.
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mTimerHandler.removeCallbacks(mTimerRunnable);
				mTimerHandler.post(mTimerRunnable);
			}
		}, 0, 100);
	}
	
	public void stopPlayback()
	{
		NLog.i(TAG, "stopPlayback");
		// Clears all queued mHandler work, including posted relayouts and the overlay removal.
		mHandler.removeCallbacksAndMessages(null);
		// SurfaceView output is removed when a specific package name matches or mUseSurfaceView is
		// set; otherwise the TextureView and its Surface are released.
		if (this.getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") || mUseSurfaceView)
		{
			if (mSurfaceView != null)
			{
				mVideoLayout.removeView(mSurfaceView);
				mSurfaceView = null;
			}
		}
		else
		{
			if(mTextureView != null)
			{
				mVideoLayout.removeView(mTextureView);
				mTextureView = null;
			}
			
			mSurface = null;
		}
		
		// Subtitle text and bitmap are cleared so nothing stale stays on screen.
		if(mSubtitleView != null)
			mSubtitleView.setText("");
		
		if(mBitmapSubtiteView != null)
			mBitmapSubtiteView.setBitmap(null);
	}

	@Override
	public void stopScrubbing()
	{
		mMediaPlayerControl.stopScrubbing();
	}

	protected void stopSystemTimer()
	{
		if(mSystemTimer != null)
		{
			// After cancelling, the queued runnable is removed so no tick runs after the stop.
			mSystemTimer.purge();
			mSystemTimer.cancel();
			mSystemTimer = null;
			mSystemTimerHandler.removeCallbacks(mSystemTimerRunnable);
		}
	}
	
	protected void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
	}

	public void suspend()
	{
	}

	@Override
	public void suspendPause() 
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.suspendPause();
		}
	}

	@Override
	public void suspendResume()
	{
		if (mMediaPlayerControl != null)
		{
			mMediaPlayerControl.suspendResume();
		}
	}
	
	@Override
	public void toggleScreen()
	{
		// 2 (fit with cropping) -> 1 (fit) -> 3 (fill) -> 2
		if(getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
		{
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		}
		else if (getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
		{
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL);
		}
		else if (getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL)
		{
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
		}
		
		getSubtitleView();
		
		if(mOnScalingModeChangedListener != null)
		{
			mOnScalingModeChangedListener.onScalingModeChanged(mScalingMode);
		}
		
		Log.e(TAG, "toggleScreen");
	}

    /**
     * @brief 설정된 시간만큼 Hide UI 처리를 delay 시킨다.
     */
	public void updateHideUITime() 
	{
		// Restarts the countdown, in milliseconds as given to postDelayed. Nothing is scheduled
		// when auto-hide is off in settings or the configured time is 0.
		if(mUIHandler != null)
		{
			if (SettingManager.getAutoHideMenu(getContext()) == false)
				return;
			
			int timeShow = getContext().getResources().getInteger(R.integer.mc_ui_hide_time);
			if(timeShow != 0)
			{
				mUIHandler.removeCallbacks(mUIRunnable);
				mUIHandler.postDelayed(mUIRunnable, timeShow);
			}

		}
	}
	
	protected void updateMediaControllerButton()
	{
		if (mMediaController == null) return;

		mMediaController.updateControlls();
	}
	
	@Override
	public boolean useSurfaceView()
	{
		return mUseSurfaceView;
	}

	/**
	 * Expects a HashMap carrying "notificationName"; a matching name restarts the auto-hide
	 * countdown.
	 */
	private class VideoViewObserver implements Observer
	{

		@Override
		public void update(Observable observable, Object data)
		{
			HashMap<String, Object> userInfo = (HashMap<String, Object>)data;
			
			String notificationName = (String)userInfo.get("notificationName");
			NLog.i(TAG, "update : " + notificationName);
			if(notificationName.equalsIgnoreCase(ON_UPATE_HIDE_UI_TIME))
			{
				updateHideUITime();
			}
			else if(notificationName.equalsIgnoreCase(ON_SHOW_LYRICS))
			{
			}
		}
	}
	
	private void hideSurfaceiView()
	{
		// Shrinks the SurfaceView to 1x1 before removing it, then paints the inner layout black
		// for audio.
		if (mSurfaceView != null)
		{
			if(mSurfaceView.getLayoutParams() != null)
			{
				mSurfaceView.getLayoutParams().height = 1;
				mSurfaceView.getLayoutParams().width = 1;
				mSurfaceView.requestLayout();
			}

			mVideoLayout.removeView(mSurfaceView);
			mSurfaceView = null;
		}
		
		mVideoLayout.setBackgroundColor(Color.BLACK);
	}
	
	private boolean mIsShowTextPlayTime 	= false;
	private boolean mIsShowSystemTime 		= false;
	/**
	 * Lyrics show by default when present.
	 */
	private boolean mIsShowLyrics = true;
	private boolean mIsLyricsFlag = false; 
	private MovementMethod mMovementMethod = null;
    
	/**
	 * Draws the current bitmap stretched over its whole bounds. Because it fills mVideoLayout, the
	 * bitmap follows the scaled video area, not its own ratio.
	 */
	private class BitmapSubtitleView extends View
	{
		private Bitmap mBitmap;
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Rect mBounds;
		public BitmapSubtitleView(Context context)
		{
			super(context);
		}
		
		public void setBitmap(Bitmap bitmap)
		{
			mBitmap = bitmap;
			invalidate();
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			if(mBitmap != null)
			{
                try
                {
                    // RuntimeExceptions from drawing, such as with a recycled bitmap, are
                    // swallowed and that frame skips the bitmap.
                    canvas.drawBitmap(mBitmap, null, mBounds, null);
                }
                catch(RuntimeException e)
                {

                }
			}
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			// Bounds are set only on size changes and cover the full view.
			mBounds = new Rect(0, 0, w, h);
			if(mBitmap != null)
			{
				NLog.i(TAG, String.format("bitmap subtitle : %d %d %d %d", w, h, mBitmap.getWidth(), mBitmap.getHeight()));
			}
		}
	}

	public interface OnAspectRatioChagnedListener
	{
		/**
		 * Receives the new override ratio from setAspectRatio, with this view as the source.
		 */
		void onAspectRatioChanged(VideoViewV2 pView, double width, double height);
	}
}
