/*
 * Hosts one media player inside a FrameLayout, together with its video surface, subtitle overlays,
 * a lyrics view, a play-time label and a spinner, and plays items from a playlist.
 * setMediaPlayerList, play and playNext choose an item, optionally checked by OnPrepareListener.
 * stopPlayback tears down the old player, and setVideoPath builds a new one through
 * initMediaPlayer, attaches a SurfaceView or TextureView surface and calls prepareAsync. Player
 * callbacks update the overlays and the play-time timer, then pass on to the attached
 * IMediaController and any registered listeners. showUI and hideUI switch the system bars and the
 * controller, and an auto-hide runnable is rescheduled by updateHideUITime. setScalingMode sizes
 * the inner video layout from the video size and the view size.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavo.common.widget.NTextView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.net.GooglecastDevice;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoView extends FrameLayout
		implements IMediaController.MediaPlayerControl, IMediaController.ABRepeatControl, IMediaController.HardwareDecoderControl, IVideoViewControl {

	public final String TAG = "VideoView";

	/**
	 * Notification name watched by the observer that init registers with NotificationCenter;
	 * posting it restarts the auto-hide countdown through updateHideUITime.
	 */
	public static final String ON_UPATE_HIDE_UI_TIME = "onUpdateHideUITime";


    /**
     * Integer codes for the playback backend. initMediaPlayer builds a local player for ANDROID
     * and NPLAYER and a player bound to mSelectUPnPDevice for UPNP and CHROMECAST. NPLAYER is
     * turned into ANDROID when nPlayerSDK reports that only the embedded player is supported.
     */
    public static class DecoderType {
		public static final int ANDROID = 0;
		public static final int NPLAYER = 1;
		public static final int UPNP = 2;
		public static final int CHROMECAST = 3;
	}

	public interface OnScalingModeChangedListener {
		void onScalingModeChanged(int scalingMode);
	}

	/**
	 * Check run before an item plays. A false result makes setMediaPlayerList, playMediaPlayItem,
	 * playNext and playPrevious either stop or move through the playlist looking for an item that
	 * passes, depending on the package-name branch.
	 */
	public interface OnPrepareListener {
		boolean onPrepare(VideoView videoView, MediaPlayerItem currentItem);

	}

	/**
	 * Frames a decoder switch. Start fires from setDecoderType when a player already exists. End
	 * fires from the next onPrepared while mIsTryDecoderChange is set, after the spinner is
	 * hidden.
	 */
	public interface OnDecoderTypeChangeListener {
		void onDecoderTypeChangeStart();

		void onDecoderTypeChangeEnd();
	}

	public interface OnSubtitleFontSizeChangedListener {
		void onFontChanged(double fontSize);
	}

	public interface OnSubtitlePositionChangedListener {
		void onPositionChanged(float position);
	}

	public interface OnSubtitleLongPressedListener {
		void onLongPressed();
	}
	
	/**
	 * isUserAction is passed through unchanged from setShowSubtitle, so a listener can tell a user
	 * toggle from a programmatic one.
	 */
	public interface OnSubtitleShowChangedListener {
		void onShowSubtitle(boolean show, boolean isUserAction);
	}

	public interface OnSubtitleTrackSelectedListener {
		void onTrackSelected(VideoView videoView, int index, boolean selected);
	}

	public interface OnShowUIListener {
		void onShowUI();

		void onHideUI();
	}

	public interface OnResizeVideoListener {
		void onResizeVideo(View videoView, int width, int height);
	}

	public interface OnShowLyricsListener {
		void onShowLyrics(boolean show);
	}

	/**
	 * Fired only in TextureView mode, because the mirror setters do nothing while mTextureView is
	 * null. mirroredOnStart is passed through unchanged.
	 */
	public interface OnVideoMirrorChangedListener {
		void onHorizontalMirrorChanged(VideoView videoView, boolean flag, boolean mirroredOnStart);

		void onVerticalMirrorChanged(VideoView videoView, boolean flag, boolean mirroredOnStart);
	}

	public interface OnAspectRatioChagnedListener {
		void onAspectRatioChanged(VideoView videoView, double w, double h);
	}

	public interface OnStopCompleteListener {
		void onStopComplete();
	}

	public static final float MAX_PLAYBACK_RATE = 2.0f;
	public static final float MIN_PLAYBACK_RATE = 0.5f;

	/**
	 * Playlist installed by setMediaPlayerList. It is read by completion handling, playNext and
	 * playPrevious, and set to null by close.
	 */
	private MediaPlayerPlayList mMediaPlayerPlayList;

	/**
	 * Focused child of the media controller, captured in hideUI before the controller hides, so a
	 * caller can restore focus later through getLastFocusChildView.
	 */
	private View mLastFocusChildView;
	
	private ProgressBar mProgressBar;

	/**
	 * True while the controls overlay counts as shown. Taps on subtitles and lyrics toggle between
	 * showUI and hideUI based on it, and the lyrics view ignores touches while it is true.
	 */
	private boolean mIsShowUI;
	/**
	 * Rate reapplied to every newly prepared player in onPrepared, so a speed choice survives item
	 * changes. onInfo updates it from MEDIA_INFO_PLAYBACK_RATE_UPDATE events.
	 */
	protected double mPlaybackRate;
	private boolean mIsBackground = false;

	private VideoViewObserver mObserver;

	/**
	 * Surface that wraps the TextureView's SurfaceTexture. When it is non-null, setVideoPath
	 * attaches it at once instead of waiting for onSurfaceTextureAvailable. stopPlayback sets it
	 * to null in TextureView mode.
	 */
	private Surface mSurface;
	/**
	 * Inner layout that holds the video surface, bitmap subtitles, the decoder icon and
	 * watermarks. setResizeVideo sizes and centers this layout, so everything inside it follows
	 * the video rectangle.
	 */
	protected FrameLayout mVideoLayout;

	private Bitmap bitmap;
	private volatile boolean isThreadExit;

	protected SurfaceView mSurfaceView;
	private boolean mIsSeekable;

	protected TextureView mTextureView;

	private MediaPlayerItem mCurrentMediaPlayerItem;

	private ImageView mDecoderTypeImageView;
	private NTextView mTextLyrics;
	private MovementMethod mMovementMethod;
	/**
	 * Scaling mode stored by setScalingMode(int, boolean) once a player exists. It is reapplied on
	 * view size, video size and aspect-ratio changes, and it is cycled by toggleScreen.
	 */
	private int mScalingMode = 1;
	/**
	 * Which subtitle layout class is in use, one of the SUBTITLE_LAYER_TYPE_* constants;
	 * setSubtitleLayoutType rebuilds the subtitle view when it changes.
	 */
	private int mSubtitleLayerType;
	/**
	 * Renderer name pushed into MediaPlayer's static default each time initMediaPlayer builds a
	 * player.
	 */
	private String mDefaultAudioRenderer = "AudioTrack";
	/**
	 * Finger distance at the start of a two-finger pinch on the lyrics. Zero means there is no
	 * baseline yet, so the next reiszeSubtitle call records one; each new pointer-down resets it
	 * to zero.
	 */
	private double mOldDistance = 0;

	private void createSurfaceView() {

	}
	/**
	 * Optional controls overlay. Most paths null-check it because it may never be set and close
	 * sets it to null.
	 */
	IMediaController mMediaController;

	public VideoView(Context context) {
		super(context);
		init();
	}

	/**
	 * Passing true makes setVideoPath and stopPlayback use the SurfaceView path. The field
	 * initializer is already true, so the one-argument constructor also uses SurfaceView.
	 */
	public VideoView(Context context, boolean useSurfaceView) {
		super(context);
		mUseSurfaceView = useSurfaceView;

		init();
	}

	/**
	 * For XML inflation the useSurfaceView attribute defaults to false, so inflated views render
	 * through a TextureView unless the attribute is set.
	 */
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.VideoView);
		mUseSurfaceView = arr.getBoolean(R.styleable.VideoView_useSurfaceView, false);
		init();
	}

	/**
	 * Builds the fixed child views and their listeners once per instance. The media player itself
	 * is created later, on demand, by initMediaPlayer.
	 */
	private void init() {
		mDefaultAudioRenderer = "AudioTrack";
		Util.isTabletDevice(getContext());

		// Caches the latest window insets so recalcMediaControllerLayout can turn them into
		// controller margins. The controller is relaid out right away only when it is showing.
		setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

				NLog.i(TAG, "onApplyWindowInsets : " + insets.getSystemWindowInsetTop() + " " + insets.getSystemWindowInsetLeft() + " " + insets.getSystemWindowInsetRight() + " " + insets.getSystemWindowInsetBottom());

				mWindowInsets = insets;
				if ( mMediaController != null && mIsShowUI) {
					recalcMediaControllerLayout(false);
				}
				return insets;
			}
		});

		setBackgroundColor(Color.BLACK);

		mSubtitleLayerType = SUBTITLE_LAYER_TYPE_WEBVIEW;

		// The observer is registered with the process-wide NotificationCenter here and removed
		// only in close.
		mObserver = new VideoViewObserver();
		NotificationCenter.defaultCenter().addObserver(ON_UPATE_HIDE_UI_TIME, mObserver);

		mIsShowUI = true;
		mIsSeekable = true;

		mPlaybackRate = 1.0;

		/************* Video Layout *****************/
		mVideoLayout = new FrameLayout(getContext());
		// Full-size and top-left aligned at first; setResizeVideo later replaces its size and
		// margins to center the scaled video.
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		videoParams.gravity = Gravity.LEFT | Gravity.TOP;
		mVideoLayout.setLayoutParams(videoParams);
		addView(mVideoLayout);
		/************* Video Layout *****************/


		/************* Play Time *****************/
		mTextPlayTime = new TextView(getContext());

		mTextPlayTime.setTextColor(Color.WHITE);
		mTextPlayTime.setTextSize(Util.spToPixel(getContext(), 7));
		mTextPlayTime.setShadowLayer(0.01f, -2, 2, Color.BLACK);
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.RIGHT | Gravity.TOP;

		textParams.topMargin = Util.dpToPixel(getContext(), 5);
		textParams.rightMargin = Util.dpToPixel(getContext(), 5);
        mTextPlayTime.setText("00:00/00:00:00");
		mTextPlayTime.setLayoutParams(textParams);

		addView(mTextPlayTime);
		// Hidden at start; hideUI shows it when showPlayTime(true) was requested, and
		// mTimerRunnable rewrites its text while playback runs.
		mTextPlayTime.setVisibility(View.GONE);
		/************* Play Time *****************/

		/************* Bitmap Subtitle *****************/
		mBitmapSubtiteView = new BitmapSubtitleView(getContext());
		FrameLayout.LayoutParams btlayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBitmapSubtiteView.setLayoutParams(btlayoutParam);
		mVideoLayout.addView(mBitmapSubtiteView);
		/************* Bitmap Subtitle *****************/

		/************ MetadateInfo ********************/
		mDecoderTypeImageView = new ImageView(getContext());
		mDecoderTypeImageView.setScaleType(ImageView.ScaleType.CENTER);
		FrameLayout.LayoutParams decoderTypeImageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDecoderTypeImageView.setLayoutParams(decoderTypeImageParams);
		mVideoLayout.addView(mDecoderTypeImageView);
		/************ MetadateInfo ********************/

		/************ Lyrics ********************/
		try {
			mTextLyrics = new NTextView(getContext());
			mTextLyrics.setGravity(Gravity.CENTER);
			mTextLyrics.setTextColor(Color.WHITE);
			mTextLyrics.setBackgroundColor(Color.argb(125, 0, 0, 0));
			mTextLyrics.setMovementMethod(new ScrollingMovementMethod());
			mTextLyrics.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			addView(mTextLyrics);
			mMovementMethod = mTextLyrics.getMovementMethod();

			// A confirmed single tap toggles the UI. This detector only receives events when the
			// lyrics view is at least as tall as this VideoView.
			final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					Log.i(TAG, "onSingleTapConfirmed");
					if (mIsShowUI) {
						hideUI();
					} else {
						showUI();
					}
					return true;
				}
			});

			// Pinch tracking for the lyrics font. A pointer-down with exactly two pointers arms
			// isMultiTouch and clears the baseline distance; each later two-pointer move resizes
			// the font through reiszeSubtitle. It returns false, so it never consumes the event.
			OnTouchListener onTouchListener = new OnTouchListener() {
				private boolean isMultiTouch = false;
				@Override
				public boolean onTouch(View v, MotionEvent event) {


					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
							isMultiTouch = false;
							mOldDistance = 0;
							if (event.getPointerCount() == 2) {
								isMultiTouch = true;
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							isMultiTouch = false;
							break;
						case MotionEvent.ACTION_MOVE:
							if (event.getPointerCount() == 2) {
								if (isMultiTouch) {
									reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
								}
							}
							break;
					}
					return false;
				}
			};
			// While the UI is shown the lyrics view gets default handling. Otherwise pinch
			// tracking runs first. A lyrics view shorter than this one drops its movement method
			// and hands the event to this view's onTouchEvent. A taller one restores scrolling and
			// sends taps to the gesture detector. Both branches set mIsLyricsFlag to true and
			// return it.
			mTextLyrics.setOnDispathTouchEventListener(new NTextView.OnDispathTouchEventListener() {

				@Override
				public boolean dispatchTouchEvent(MotionEvent ev) {
					if (mIsShowUI) {
						return false;
					} else {
						onTouchListener.onTouch(mTextLyrics, ev);
						if (mTextLyrics.getHeight() < getHeight()) {
							mTextLyrics.setMovementMethod(null);
							onTouchEvent(ev);
							mIsLyricsFlag = true;
						} else {
							gestureDetector.onTouchEvent(ev);
							mTextLyrics.setMovementMethod(mMovementMethod);
							mIsLyricsFlag = true;
						}
						return mIsLyricsFlag;
					}
				}
			});

			// Blocks lyrics scrolling while the UI is shown, so touches meant for the controller
			// do not move the lyrics.
			class CusScrollMovement extends ScrollingMovementMethod {
				@Override
				public boolean onTouchEvent(TextView widget, Spannable buffer,
						MotionEvent event) {
					if(mIsShowUI) {
						return false;
					} else {
						return super.onTouchEvent(widget, buffer, event);
					}
				}
			}

			// Replaces the ScrollingMovementMethod set above. mMovementMethod still holds that
			// earlier instance, and dispatchTouchEvent puts it back for tall lyrics.
			mTextLyrics.setMovementMethod(new CusScrollMovement());


		} catch (Exception e) {
			e.printStackTrace();
		}
		/************ /Lyrics ********************/


		/************ Subtitle Layout ********************/
		if(mSubtitleLayerType == SUBTITLE_LAYER_TYPE_TEXTVIEW) {
			mSubtitleView = new SubtitleTextLayout(getContext());
		} else {
			if ( Build.MODEL.equalsIgnoreCase("LG-SU640") ) {
				mSubtitleView = new SubtitleTextLayout(getContext());
			} else {
				mSubtitleView = new SubtitleTextLayout(getContext());
			}
		}

		// An output-subtitle setting of 0 puts subtitles on this whole view; any other value puts
		// them inside mVideoLayout, so they follow the resized video. setSubtitleLayoutType uses
		// the same rule when it re-adds the view.
		if ( DataManager.getInstance(getContext()).getOutputSubtitle() == 0 ) {
			addView((View) mSubtitleView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		} else {
			mVideoLayout.addView((View) mSubtitleView, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
		}

		// Stays hidden until a timed-text event arrives while mIsShowSubtitle is true.
		mSubtitleView.setVisibility(View.GONE);

		mSubtitleView.setOnSubtitleClickListener(new ISubtitleLayout.OnSubtitleClickListener() {
			@Override
			public void onClick() {
				if ( isShowUI() ) {
					hideUI();
				} else {
					showUI();
				}
			}
		});
		// Jumps to the next or previous subtitle cue. Both jumps are ignored while seeking is
		// disabled, and a result of -1 leaves the controller's displayed time unchanged.
		mSubtitleView.setOnSeekToSubtitlePosListener(new ISubtitleLayout.OnSeekToSubtitlePosListener() {
			@Override
			public void onWillSeekToNextSubtitlePos() {
				Log.i(TAG, "onWillSeekToNextSubtitlePos " + mIsSeekable);
				if (!mIsSeekable) {
					return;
				}
				if (mMediaPlayer != null) {
					double seekTime = mMediaPlayer.seekToNextSubtitlePos();
					if (mMediaController != null && seekTime != -1) {
						mMediaController.setCurrentTime(seekTime);
					}
				}
			}

			@Override
			public void onWillSeekToPreviousSubtitlePos() {
				Log.i(TAG, "onWillSeekToPreviousSubtitlePos " + mIsSeekable);
				if (!mIsSeekable) {
					return;
				}
				if (mMediaPlayer != null) {
					double seekTime = mMediaPlayer.seekToPreviousSubtitlePos();

					if (mMediaController != null && seekTime != -1) {
						mMediaController.setCurrentTime(seekTime);
					}
				}
			}
		});

		// Pauses while the user drags or resizes subtitles. mIsPlaying remembers the state at
		// onStart, so onEnd resumes only a video that was playing and leaves a paused one paused.
		mSubtitleView.setOnSubtitleViewModifyListener(new ISubtitleLayout.OnSubtitleViewModifyListener() {

			private boolean mIsPlaying;

			@Override
			public void onStart() {

				if (mMediaPlayer != null) {
					mIsPlaying = mMediaPlayer.isPlaying();
					if ( mIsPlaying == true ) {
						mMediaPlayer.pause();
					}
				}
			}

			@Override
			public void onEnd() {
				if (mMediaPlayer != null) {
					if ( mIsPlaying == true ) {
						mMediaPlayer.start();
					}
				}
			}

		});

		// This callback and the position and long-press callbacks below only forward to
		// VideoView's own listeners when they are set.
		mSubtitleView.setOnSubtitleSizeChangedListener(new ISubtitleLayout.OnSubtitleSizeChangedListener() {
			@Override
			public void onSizeChanged(double textSize) {
				if (mOnSubtitleFontSizeChangedListener != null) {
					mOnSubtitleFontSizeChangedListener.onFontChanged(textSize);
				}
			}
		});

		mSubtitleView.setOnSubtitlePositionChangedListener(new ISubtitleLayout.OnSubtitlePositionChangedListener() {
			@Override
			public void onPostionChanged(float pos) {
				if (mOnSubtitlePositionChangedListener != null) {
					mOnSubtitlePositionChangedListener.onPositionChanged(pos);
				}
			}
		});
		mSubtitleView.setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {

			@Override
			public void onLongPress(MotionEvent e) {
				if (mOnSubtitleLongPressedListener != null) {
					mOnSubtitleLongPressedListener.onLongPressed();
				}
			}
		});

		/************ /Subtitle Layout ********************/

		mProgressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyle);
		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressLayoutParams.gravity = Gravity.CENTER;
		mProgressBar.setLayoutParams(progressLayoutParams);
		mProgressBar.setVisibility(GONE);
		addView(mProgressBar);


		// Reacts when the system shows its bars again, for example after a swipe in immersive
		// mode. With SYSTEM_UI_FLAG_FULLSCREEN cleared, the controller is relaid out, shown and
		// its auto-hide restarted. With navigation hidden and the controller locked, only the
		// layout is recomputed.
		if ( this.isAvailableNavigationBar() ) {
			this.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Needs an Activity to read the decor view's visible frame; in any other
					// context it returns at once.
					if ( !(getContext() instanceof Activity) ) return;

					View decorView = ((Activity)getContext()).getWindow().getDecorView();
					Rect r = new Rect();
					decorView.getWindowVisibleDisplayFrame(r);
					NLog.i(TAG, "onSystemUiVisibilityChange1 Handler (" + visibility + ") : " + r + " "
							+ getNavigationBarHeight(getContext())
					);

					if ((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

						recalcMediaControllerLayout(false);

						if(mMediaController != null) {
							mMediaController.show();
						}
						if ( mOnShowUIListener != null ) {
							mOnShowUIListener.onShowUI();
						}
						updateHideUITime();
						mIsShowUI = true;
					} else {
						if((visibility& View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
							NLog.i(TAG, "SYSTEM_UI_FLAG_HIDE_NAVIGATION ");
							if ( getMediaController() != null && getMediaController().isLockUI() ) {
								recalcLayout(true);
							}
						}
					}
				}
			});
		}

		// setStatusBarMode ends by calling recalcLayout and showUI, so init finishes with the UI
		// in the shown state.
		mStatusBarMode = SettingManager.getStatusBarMode(getContext());
		setStatusBarMode(mStatusBarMode);

		// Takes focus so the view can receive key events as soon as it is attached.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Creates the MediaPlayer for the current mDecoderType and wires its callbacks to this view.
	 * If creation throws, the method returns early, and callers detect that by checking
	 * mMediaPlayer for null again.
	 */
	private void initMediaPlayer() {
        try {
		// NPLAYER is stored back as ANDROID when only the embedded player is supported, so later
		// getDecoderType calls report ANDROID.
		if(mDecoderType == DecoderType.NPLAYER) {
			if ( nPlayerSDK.isOnlyEmbeddedPlayerSupported() ) {
				mDecoderType = DecoderType.ANDROID;
			}
		}
		if(mDecoderType == DecoderType.ANDROID || mDecoderType == DecoderType.NPLAYER) {
			mMediaPlayer = new MediaPlayer(getContext(), mDecoderType);

		} else if(mDecoderType == DecoderType.UPNP || mDecoderType == DecoderType.CHROMECAST) {
			// Remote backends bind the player to the device chosen through setUPnPDevice.
			mMediaPlayer = new MediaPlayer(getContext(), mSelectUPnPDevice);
		}
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

		MediaPlayer.setDefaultAudioRenderer(mDefaultAudioRenderer);
		mMediaPlayer.onPause();

		// Per-view settings carried over to each new player: the external-subtitle flag, the
		// looping flag saved by stopPlayback, and the charset from setSubtitleCharset.
		mMediaPlayer.setExternalSubtitleEnabled(DataManager.getInstance(getContext()).isExternalSubtitle());
		mMediaPlayer.setLooping(mIsLooping);
        if ( mSubtitleCharset != null ) {
            mMediaPlayer.setTimedTextCharset(mSubtitleCharset);
        }
		// The user's completion listener runs first, then the playlist repeat mode decides what
		// follows. NONE advances only when a next item exists, ONE rewinds to 0 and restarts, and
		// ALL always calls playNext. A looping player is left to loop by itself.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "onCompletion");

				if ( mCompletionListener != null  ) {
					mCompletionListener.onCompletion(mp);
				}

				if ( mp.isLooping() == false ) {
					if ( mMediaPlayerPlayList != null ) {
						MediaPlayerPlayList.REPEAT_MODE repeatMode = mMediaPlayerPlayList.getRepeatMode();
						if ( repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE ) {
							if ( mMediaPlayerPlayList.hasNext() ) {
								playNext();
							}
						} else if ( repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE ) {
							seekTo(0);
							start();
						} else if ( repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL ) {
							playNext();
						}
					}
				} else {
					Log.i(TAG, "onCompletion looping " + mp.isLooping());
				}
			}
		});

		// Detaches the completion listeners first, so a failed item does not also advance the
		// playlist. Handling then moves to the UI thread, and the method returns true so the
		// player treats the error as handled.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, final int what, final int extra, String msg) {
				mp.setOnCompletionListener(null);
				VideoView.this.setOnCompletionListener(null);

				Log.e(TAG, "onError : " + what + " " + extra);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						//error 시 재생관련 컨트롤을 숨긴다
						hideUI();

						// A non-null mAlertError means an error dialog is already open, so further
						// errors show nothing until it is dismissed.
						if(mAlertError != null) return;

						// MediaPlayer OnError에서
						// true  -> Error handled
						// false -> Error not handled

						boolean isErrorHandled = false;
						// A user listener that returns true suppresses both default dialogs below.
						if ( mOnErrorListener != null ) {
							isErrorHandled = mOnErrorListener.onError(mp, what, extra, msg);
						}

						// For the ANDROID backend, what and extra are mapped to string resources.
						// An unmatched what shows the unknown-error text with the number appended,
						// and an unmatched extra adds no suffix. For example, what 100 with extra
						// -110 shows the server-died text, then " : ", then the timed-out text.
						if ( mDecoderType == DecoderType.ANDROID ) {
							// Default error handling
							if ( isErrorHandled == false ) {

								mAlertError = new AlertDialog.Builder(getContext());
								mAlertError.setCancelable(false);

								String szWhat = "";
								switch(what) {
									case 100:
										// server died
										szWhat = getContext().getString(R.string.media_error_server_died);
										break;
									case 1:
										// unknown
										szWhat = getContext().getString(R.string.media_error_unknown);
										break;
									default:
										szWhat = getContext().getString(R.string.media_error_unknown) + "(" + what + ")";
										break;
								}

								String szExtra = "";
								switch(extra) {
									case -1004:
										szExtra = getContext().getString(R.string.media_error_io);
										break;
									case -1007:
										szExtra = getContext().getString(R.string.media_error_malformed);
										break;
									case -1010:
										szExtra = getContext().getString(R.string.media_error_unsupported);
										break;
									case -110:
										szExtra = getContext().getString(R.string.media_error_timed_out);
										break;
								}

								if ( szExtra.length() > 0 ) {
									mAlertError.setMessage(szWhat + " : " + szExtra);
								} else {
									mAlertError.setMessage(szWhat);
								}

								// OK clears mAlertError so later errors can show a dialog again,
								// then finishes the host Activity on a later message loop. A
								// non-Activity context is left open.
								mAlertError.setPositiveButton(getContext().getString(R.string.ok),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog, int which) {
												mAlertError = null;
												dialog.dismiss();

												if(getContext() instanceof Activity) {
													mHandler.post(new Runnable() {

														@Override
														public void run() {
															((Activity)getContext()).finish();
														}
													});
												}
											}
										});
								mAlertError.show();

							}

						} else {
							// Default error handling
							if ( isErrorHandled == false ) {

								// An error with what equal to -38 gets no default dialog from this
								// branch.
								if ( what == -38 ) return;

								// This dialog is built inside a second post, one message-loop turn
								// after the error reaches the UI thread.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										mAlertError = new AlertDialog.Builder(getContext());
										mAlertError.setCancelable(false);
										switch(what) {
											case MediaPlayer.ERROR_NPLAYER_SESSION_CREATE_FAILED:
												// This code shows the player's own last-error text.
												// For codes without a case, the default shows msg
												// when non-empty, else a fallback text with the
												// code.
												mAlertError.setMessage(mMediaPlayer.getLastError());
												break;
											case MediaPlayer.ERROR_NPLAYER_SESSION_MEDIA_NOT_FOUND:
												mAlertError.setMessage("Media Not Found");
												break;
											case -10002:
												mAlertError.setMessage("인증 요청을 실패 하였습니다. 관리자에게 문의 하거나 다시 시도하여 주십시오.");
												break;
											case -10003:
												mAlertError.setMessage("사용자 아이디가 다른 장치에서 사용 중 입니다.");
												break;
											case 1:
												mAlertError.setMessage(getContext().getString(R.string.media_error_1));
												break;
											case 2:
												mAlertError.setMessage(getContext().getString(R.string.media_error_2));
												break;
											case 3:
												mAlertError.setMessage(getContext().getString(R.string.media_error_3));
												break;
											case 4:
												mAlertError.setMessage(getContext().getString(R.string.media_error_4));
												break;
											case 5:
												mAlertError.setMessage(getContext().getString(R.string.media_error_5));
												break;
											case 6:
												mAlertError.setMessage(getContext().getString(R.string.media_error_6));
												break;
											case 7:
												mAlertError.setMessage(getContext().getString(R.string.media_error_7));
												break;
											case 8:
												mAlertError.setMessage(getContext().getString(R.string.media_error_8));
												break;
											case 9:
												mAlertError.setMessage(getContext().getString(R.string.media_error_9));
												break;
											case 10:
												mAlertError.setMessage(getContext().getString(R.string.media_error_10));
												break;
											case 11:
												mAlertError.setMessage(getContext().getString(R.string.media_error_11));
												break;
											case 13:
												mAlertError.setMessage(getContext().getString(R.string.media_error_13));
												break;
											default:
												if ( msg != null && !msg.isEmpty() ) {
													mAlertError.setMessage(msg);
												} else {
													mAlertError.setMessage("알수 없는 에러 " + what);
												}
												break;
										}

										mAlertError.setPositiveButton(getContext().getString(R.string.ok),
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog, int which) {
														mAlertError = null;
														dialog.dismiss();

														if(getContext() instanceof Activity) {
															mHandler.post(new Runnable() {
																@Override
																public void run() {
																	((Activity)getContext()).finish();
																}
															});

														}
													}
												});
										mAlertError.show();
									}
								});

							}
						}
					}
				});

				return true;
			}
		});
		// Drives the spinner and overlays for the buffering, opening and authorizing states, and
		// tracks play state to start or stop the play-time timer. It then calls VideoView.onInfo,
		// the controller and finally the user listener, whose result is returned; with no user
		// listener it returns false.
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {


				switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						mProgressBar.setVisibility(View.VISIBLE);
						Log.i(TAG, "onInfo MEDIA_INFO_BUFFERING_START");
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						mProgressBar.setVisibility(View.GONE);
						Log.i(TAG, "onInfo MEDIA_INFO_BUFFERING_END");
						break;

					// Opening a new source clears cover art and lyrics left over from the previous
					// item.
					case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
						mProgressBar.setVisibility(View.VISIBLE);
						mBitmapSubtiteView.setBitmap(null);
						mTextLyrics.setVisibility(View.GONE);
						Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENING");
						break;
					case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
						mProgressBar.setVisibility(View.GONE);
						Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENED");
						break;
					case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
						mProgressBar.setVisibility(View.VISIBLE);

						// Re-centers the spinner by giving it fresh centered layout params.
						FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						progressLayoutParams.gravity = Gravity.CENTER;
						mProgressBar.setLayoutParams(progressLayoutParams);

						Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZING");
						break;

					case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
						mProgressBar.setVisibility(View.GONE);
						Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZED");
						break;


					case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
						// playing
						mPlaybackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING;
						startTimer();
						break;
					case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
						// paused
						mPlaybackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED;
						stopTimer();
						break;
					// A stop is recorded as MEDIA_INFO_PLAYSTATE_PAUSED, so getPlaybackState
					// reports paused after a stop event.
					case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
						// stopped
						mPlaybackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED;
						stopTimer();
						break;
				}

				VideoView.this.onInfo(mp, what, extra);
				if ( mMediaController != null ) {
					mMediaController.onInfo(VideoView.this, what, extra);
				}
				if ( mOnInfoListener != null ) {
					return mOnInfoListener.onInfo(mp, what, extra);
				}

				return false;
			}
		});

		// Remote backends only show the connected icon. Local ones clear old overlays and, for
		// audio-only media, shrink the SurfaceView, show cover art or a music icon, and fill the
		// lyrics when enabled. In every case the stored rate is reapplied, a pending decoder
		// change is finished, and the user listener and the controller's time are updated.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {

				if (mp.getDecoderType() == DecoderType.UPNP || mp.getDecoderType() == DecoderType.CHROMECAST) {
					mDecoderTypeImageView.setVisibility(VISIBLE);
					mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
					Log.i(TAG, "onPrepared 1 ");
				} else {
					Log.i(TAG, "onPrepared 2 ");

					mBitmapSubtiteView.setBitmap(null);
					mDecoderTypeImageView.setVisibility(GONE);
					mTextLyrics.setVisibility(GONE);
					// audio only
					if(mp.getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO) {
						Log.i(TAG, "onPrepared 3");

						// Shrinks the SurfaceView to 1x1 rather than changing its visibility.
						hideSurfaceiView();

						if ( mp.getAttachedPicture() != null ) {
							mBitmapSubtiteView.setBitmap(mp.getAttachedPicture());
							// Rescaling resizes mVideoLayout, which holds the bitmap view, so the
							// cover art takes the video rectangle.
							setScalingMode(mScalingMode, false);
						} else {
							mDecoderTypeImageView.setVisibility(VISIBLE);
							mDecoderTypeImageView.setImageResource(R.drawable.musicplay_normal);
						}

						if(mIsShowLyrics) {
							String lyrics = mp.getLyrics();
							if(lyrics != null && lyrics.length() > 0){
								// CRLF is replaced before lone CR. Reversing the order would turn
								// each CRLF into two newlines; for example "a\r\nb\rc" becomes
								// "a\nb\nc".
								lyrics = lyrics.replaceAll("\r\n", "\n");
								lyrics = lyrics.replaceAll("\r", "\n");
								mTextLyrics.setText(lyrics);
								mTextLyrics.setVisibility(VISIBLE);
							} else {
								mTextLyrics.setText("");
								mTextLyrics.setVisibility(GONE);
							}
						} else {
							mTextLyrics.setVisibility(GONE);
						}


					} else {

						Log.i(TAG, "onPrepared 4 : " + mSurfaceView);
						if ( mSurfaceView != null ) {
							mSurfaceView.setVisibility(View.VISIBLE);

                            Log.i(TAG, "setDisplay : 1111111");
						}
					}
				}

				// Reapplies the rate the user picked earlier, since each player created by
				// initMediaPlayer begins without it.
				mp.setPlaybackRate(mPlaybackRate);

				// Completes a switch begun in setDecoderType: the flag is cleared so later
				// prepares do not fire the end callback again.
				if (mIsTryDecoderChange ) {
					mIsTryDecoderChange = false;
					mProgressBar.setVisibility(View.GONE);

					if(mOnDecoderTypeChangeListener != null) {
						mOnDecoderTypeChangeListener.onDecoderTypeChangeEnd();
					}
				}


				if ( mOnPreparedListener != null ) {
					mOnPreparedListener.onPrepared(mp);
				}

				if ( mMediaController != null ) {
					mMediaController.setCurrentTime(mp.getCurrentPosition());
				}

				Log.i(TAG, "onPreparedListener");
			}
		});

		// Hidden subtitles only keep the view gone; the text is not stored, so turning subtitles
		// back on shows nothing until the next text event.
		mMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

			public void onTimedText(MediaPlayer mp, String szText) {
				if ( mIsShowSubtitle ) {
					mSubtitleView.setText(szText);
					mSubtitleView.setVisibility(View.VISIBLE);
				} else {
					mSubtitleView.setVisibility(View.GONE);
				}
			}
		});

		// Image subtitles replace the current bitmap only while subtitles are shown.
		mMediaPlayer.setOnTimedBitmapListener(new MediaPlayer.OnTimedBitmapListener() {

			@Override
			public void onTimedBitmap(MediaPlayer mp, Bitmap bitmap) {
				if ( mIsShowSubtitle ) {
					mBitmapSubtiteView.setBitmap(bitmap);
					bringChildToFront(mBitmapSubtiteView);
				}
			}
		});

		// Reapplies the current scaling mode so the layout follows the new video dimensions.
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				Log.i(TAG, "onVideoSizeChanged : " + width + " " + height);
				setScalingMode(mScalingMode, false);
				if ( mOnVideoSizeChangedListener != null  ) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
				}
			}
		});

		mMediaPlayer.setOnSubtitleDownloadListener(new MediaPlayer.OnSubtitleDownloadListener() {

			@Override
			public void onSubtitleDownloadComplete() {
				Log.i(TAG, "onSubtitleDownloadComplete");

				if ( mOnSubtitleDownloadListener != null  ) {
					mOnSubtitleDownloadListener.onSubtitleDownloadComplete();
				}
			}
		});

		mMediaPlayer.setOnVideoDecoderChangedListener(new MediaPlayer.OnVideoDecoderChangedListener() {
			@Override
			public void onVideoDecoderChanged(MediaPlayer mp, boolean isHardwareDecoder) {
				if ( mOnVideoDecoderChangedListener != null  ) {
					mOnVideoDecoderChangedListener.onVideoDecoderChanged(mp, isHardwareDecoder);
				}
			}
		});

		// Stream changes are broadcast through NotificationCenter under ON_AUDIO_STREAM_CHANGED or
		// ON_VIDEO_STREAM_CHANGED with the stream index, then sent to the matching listener.
		mMediaPlayer.setOnAudioStreamChangedListener(new MediaPlayer.OnAudioStreamChangedListener() {
			@Override
			public void onAudioStreamChanged(MediaPlayer mp, int audioStreamIndex) {
				NotificationCenter.defaultCenter().postNotification(ON_AUDIO_STREAM_CHANGED, audioStreamIndex);

				if ( mOnAudioStreamChangedListener != null  ) {
					mOnAudioStreamChangedListener.onAudioStreamChanged(mp, audioStreamIndex);
				}
			}
		});

		mMediaPlayer.setOnVideoStreamChangedListener(new MediaPlayer.OnVideoStreamChangedListener() {
			@Override
			public void onVideoStreamChanged(MediaPlayer mp, int videoStreamIndex) {
				NotificationCenter.defaultCenter().postNotification(ON_VIDEO_STREAM_CHANGED, videoStreamIndex);

				if ( mOnVideoStreamChangedListener != null  ) {
					mOnVideoStreamChangedListener.onVideoStreamChanged(mp, videoStreamIndex);
				}
			}
		});

		mMediaPlayer.setOnSubtitleTrackSelectedListener(new MediaPlayer.OnSubtitleTrackSelectedListener() {
			@Override
			public void onTrackSelected(MediaPlayer mp, int index, boolean selected) {

				if ( mOnSubtitleTrackSelectedListener != null  ) {
					mOnSubtitleTrackSelectedListener.onTrackSelected(VideoView.this, index, selected);
				}
			}
		});

		// Each new player starts with empty subtitle text and no aspect-ratio override, so
		// setScalingMode uses the raw video size until setAspectRatio is called again.
		if ( mSubtitleView != null ) {
			mSubtitleView.setText("");
		}

		mAspectRatioWidth = 0;
		mAspectRatioHeight = 0;
	}

	private boolean isStatusBarTop() {
		boolean isTop = false;
		if(getContext() instanceof Activity) {
			Rect r = new Rect();
			((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int statusBarHeight = r.top;
			isTop = statusBarHeight != 0;
		}
		return isTop;
	}

	/**
	 * User aspect-ratio override; both values must be positive for setScalingMode to apply it.
	 */
	private double mAspectRatioWidth;
	private double mAspectRatioHeight;


	private MediaPlayer mMediaPlayer;
	/**
	 * Builder for the error dialog currently open; while it is non-null, new errors show no
	 * dialog.
	 */
	private AlertDialog.Builder mAlertError;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnCompletionListener mCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnSubtitleDownloadListener mOnSubtitleDownloadListener;


	private OnPrepareListener mOnPrepareListener;
	private OnScalingModeChangedListener mOnScalingModeChangedListener;
	private OnDecoderTypeChangeListener mOnDecoderTypeChangeListener;
	private OnSubtitleFontSizeChangedListener mOnSubtitleFontSizeChangedListener;
	private OnShowUIListener mOnShowUIListener;
	private OnShowLyricsListener mOnShowLyricsListener;
	private OnVideoMirrorChangedListener mOnVideoMirrorChangedListener;
	private OnAspectRatioChagnedListener mOnAspectRatioChagnedListener;

	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private MediaPlayer.OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
	private MediaPlayer.OnAudioStreamChangedListener mOnAudioStreamChangedListener;
	private MediaPlayer.OnVideoStreamChangedListener mOnVideoStreamChangedListener;


	private ISubtitleLayout mSubtitleView;


	private String mSubtitleCharset;
	/**
	 * Looping preference kept across players: stopPlayback copies it from the old player, and
	 * initMediaPlayer and setLooping apply it.
	 */
	private boolean mIsLooping = false;




	/**
	 * One of the STATUS_BAR_MODE_* constants; showUI, hideUI and setStatusBarMode read it to pick
	 * window flags and system-UI flags.
	 */
	private int mStatusBarMode = 0;
	private boolean mIsStatusBarTop = true;


	/**
	 * Last insets from the insets listener; null until the first dispatch, and
	 * recalcMediaControllerLayout then sets no margins.
	 */
	private WindowInsets mWindowInsets;

	private BitmapSubtitleView mBitmapSubtiteView;

	/**
	 * Receives NotificationCenter posts as a map whose "notificationName" entry names the event;
	 * only ON_UPATE_HIDE_UI_TIME triggers an action.
	 */
	private class VideoViewObserver implements Observer {

		@SuppressWarnings("unchecked")
		@Override
		public void update(Observable observable, Object data) {
			HashMap<String, Object> map = (HashMap<String, Object>)data;
			String notificationName = (String) map.get("notificationName");
			Log.i(TAG, "update : " + notificationName);
			if ( notificationName.equalsIgnoreCase(ON_UPATE_HIDE_UI_TIME) ) {
				updateHideUITime();
			}

		}
	}

	/**
	 * Draws one bitmap stretched over the whole view, used for image subtitles and audio cover
	 * art. mBounds is taken from each size change, and RuntimeExceptions from drawing are caught
	 * and ignored.
	 */
	private class BitmapSubtitleView extends View {
		private Bitmap mBitmap;
		private Rect mBounds;

		public BitmapSubtitleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if ( mBitmap != null ) {
				try {
					canvas.drawBitmap(mBitmap, null, mBounds, null);
				} catch (RuntimeException e) {
				}
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			mBounds = new Rect(0, 0, w, h);
			if ( mBitmap != null ) {
				Log.i(TAG, String.format("bitmap subtitle : %d %d %d %d", w, h, mBitmap.getWidth(), mBitmap.getHeight()));
			}
		}

		/**
		 * A null bitmap clears the view; invalidate schedules the redraw.
		 */
		public void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			invalidate();
		}
	}

	/**
	 * GONE hides the status bar and lays out under it. OVERLAY shows the bars over the video while
	 * the UI is shown. SHOW keeps them visible. See setStatusBarMode, showUI and hideUI.
	 */
	public static final int STATUS_BAR_MODE_GONE = 0;
	public static final int STATUS_BAR_MODE_OVERLAY = 1;
	public static final int STATUS_BAR_MODE_SHOW = 2;


	private TextView mTextPlayTime;
	public static final String ON_AUDIO_STREAM_CHANGED = "onAudioStreamChanged";
	public static final String ON_VIDEO_STREAM_CHANGED = "onVideoStreamChanged";


	/**
	 * Background timer that ticks every 100 ms while playing; each tick queues a refresh of the
	 * play-time label.
	 */
	private Timer mTimer;
	/**
	 * Lyrics font fraction captured when a pinch begins; every move scales from it rather than
	 * from the latest size, so rounding does not build up.
	 */
	private double mOldFontSize;

	private OnSubtitleLongPressedListener mOnSubtitleLongPressedListener;
	private OnSubtitleShowChangedListener mOnSubtitleShowChangedListener;
	private OnSubtitlePositionChangedListener mOnSubtitlePositionChangedListener;

	/**
	 * Wraps one URL in a one-item playlist, with the item named after the file name, and plays it
	 * as the current item.
	 */
	public void play(String szUrl) {
		MediaPlayerPlayList playList = new MediaPlayerPlayList();
		MediaPlayerItem item = new MediaPlayerItem(szUrl, Util.getFileName(szUrl));
		playList.addItem(item);
		setMediaPlayerList(playList, item);
	}

	/**
	 * Plays an item from the current playlist; an item that is not in the list is replaced by the
	 * playlist's next item. The old player and surface are torn down first. Registering the
	 * subtitle sources creates the new player, and setVideoPath then attaches a surface and
	 * prepares it. Without a playlist, nothing happens.
	 */
	public void play(MediaPlayerItem mediaPlayerItem) {
		if ( mMediaPlayerPlayList != null ) {
			if ( mMediaPlayerPlayList.indexOfItem(mediaPlayerItem) != -1 ) {
				mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);
			} else {
				mediaPlayerItem = mMediaPlayerPlayList.next();
			}

			if ( mediaPlayerItem != null ) {
				stopPlayback();
				mCurrentMediaPlayerItem = mediaPlayerItem;

				List subtitles = mediaPlayerItem.getSubtitles();
				if ( subtitles != null ) {
					int size = subtitles.size();
					for ( int i = 0; i < size; i++ ) {
						SubtitleInfo info = (SubtitleInfo) subtitles.get(i);
						addTimedTextSource(info.getName(), info.getUrl(), info.getMimeType());
					}
				}

				List<SubtitleInfo> extSubtitles = mediaPlayerItem.getExtSubtitles();
				if ( extSubtitles != null ) {
					int size = extSubtitles.size();
					for ( int i = 0; i < size; i++ ) {
						SubtitleInfo info = extSubtitles.get(i);
						addTimedTextSource(info.getName(), info.getUrl(), info.getMimeType());
					}
				}

				// Exceptions from setVideoPath are only printed; no listener hears about them.
				try {
					setVideoPath(mediaPlayerItem.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}

				NLog.i(TAG, "setVideoPath(mIsTryDecoderChange=" + mIsTryDecoderChange + ") : ");
			}
		}
	}

	/**
	 * Shows the label at once only when the UI is hidden; otherwise hideUI shows it later. Passing
	 * false does not hide a visible label here; the next showUI or hideUI does.
	 */
	public void showPlayTime(boolean show) {
		mIsShowTextPlayTime = show;
		if(!mIsShowUI && mIsShowTextPlayTime) {
			mTextPlayTime.setVisibility(View.VISIBLE);
		}

	}

	public void suspend() {
	}

	public void resume() {
	}

	@Override
	public void beginPreview() {
	}

	@Override
	public void endPreview() {
	}

	/**
	 * Cycles crop, then fit, then fill, then crop again. Any other current mode is left as it is,
	 * but the listener is still called with it.
	 */
	@Override
	public void toggleScreen() {
		if(getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		} else if(getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT) {
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL);
		} else if(getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL) {
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
		}

		if ( mOnScalingModeChangedListener != null ) {
			mOnScalingModeChangedListener.onScalingModeChanged(mScalingMode);
		}
		Log.e(TAG, "toggleScreen");
	}

	@Override
	public void doVolumeUp() {
	}

	@Override
	public void doVolumeDown() {
	}

	public void setVideoURI(Uri uri) throws MediaPlayer.NewinAuthException,
			IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {

		setVideoPath(uri.toString());
	}

	/**
	 * Mirrors the picture by setting the TextureView's X scale to -1. In SurfaceView mode
	 * mTextureView is null, so nothing changes and no callback fires.
	 */
	@Override
	public void setHorizontalMirror(boolean flag, boolean mirroredOnStart) {
		if ( mTextureView != null ) {
			if ( flag ) {
				mTextureView.setScaleX(-1);
			} else {
				mTextureView.setScaleX(1);
			}
			if ( mOnVideoMirrorChangedListener != null ) {
				mOnVideoMirrorChangedListener.onHorizontalMirrorChanged(this, flag, mirroredOnStart);
			}
		}

	}

	/**
	 * Reads the mirror state back from the TextureView's X scale; it is false when there is no
	 * TextureView.
	 */
	@Override
	public boolean isHorizontalMirror() {
		if ( mTextureView != null ) {
			return mTextureView.getScaleX() == -1;
		}
		return false;
	}

	@Override
	public void setVerticalMirror(boolean flag, boolean mirroredOnStart) {
		if ( mTextureView != null ) {
			if ( flag ) {
				mTextureView.setScaleY(-1);
			} else {
				mTextureView.setScaleY(1);
			}
			if ( mOnVideoMirrorChangedListener != null ) {
				mOnVideoMirrorChangedListener.onVerticalMirrorChanged(this, flag, mirroredOnStart);
			}
		}
	}

	@Override
	public boolean isVerticalMirror() {
		if ( mTextureView != null ) {
			return mTextureView.getScaleY() == -1;
		}
		return false;
	}

	/**
	 * A player must exist. Lyrics count as available only when they are non-null and non-empty.
	 */
	@Override
	public boolean isAvaiableLyrics() {
		String lyrics = mMediaPlayer.getLyrics();
		if ( lyrics == null ) {
			return false;
		}
		return mMediaPlayer.getLyrics().length() > 0;
	}

	/**
	 * Works as a two-step back. If the controller has an open child panel, only that panel closes.
	 * Otherwise the focused control is remembered, the pending auto-hide is cancelled, the
	 * play-time label follows showPlayTime, the bars go immersive in GONE and OVERLAY modes, and
	 * the controller hides.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideUI() {
		if ( mMediaController != null && mMediaController.isShowChildeView() ) {
			mMediaController.hideChildeView();
			return;
		}

		if ( mMediaController != null ) {
			mLastFocusChildView = mMediaController.getFocusedChild();
		}

		Log.e(TAG, "hideUI");

		// A hide time of 0 means auto-hide is off, so no runnable is queued to cancel.
		if ( mUIHandler != null && getContext().getResources().getInteger(R.integer.mc_ui_hide_time) != 0 ) {
			mUIHandler.removeCallbacks(mUIRunnable);
		}

		if ( mIsShowTextPlayTime ) {
			mTextPlayTime.setVisibility(View.VISIBLE);
		} else {
			mTextPlayTime.setVisibility(View.GONE);
		}

		if ( mStatusBarMode == STATUS_BAR_MODE_GONE || mStatusBarMode == STATUS_BAR_MODE_OVERLAY ) {
			if ( getContext() instanceof Activity ) {
				((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// Sticky immersive flags hide both system bars until the user swipes them back; the
			// visibility listener in init reacts when they return.
			if ( isAvailableNavigationBar() ) {
				setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| SYSTEM_UI_FLAG_IMMERSIVE
						| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| SYSTEM_UI_FLAG_LAYOUT_STABLE
						| SYSTEM_UI_FLAG_FULLSCREEN
						| SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}

		if ( mMediaController != null ) {
			mMediaController.hide();
		}

		mIsShowUI = false;

		if ( mOnShowUIListener != null ) {
			mOnShowUIListener.onHideUI();
		}
	}
	
	/**
	 * Hides the play-time label and restores the system layout flags unless the controller is
	 * locked. SHOW mode leaves the flags alone. It then shows the controller and starts the
	 * auto-hide countdown.
	 */
	public void showUI() {
		mTextPlayTime.setVisibility(View.GONE);
		
		if ( getMediaController() == null || getMediaController().isLockUI() == false ) {
			if ( mStatusBarMode == STATUS_BAR_MODE_GONE ) {
				if ( isAvailableNavigationBar() ) {
					setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
			} else if ( mStatusBarMode == STATUS_BAR_MODE_OVERLAY ) {
				if(getContext() instanceof Activity) {
					((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				if (isAvailableNavigationBar()) {
					setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
			}
		}
		
		if(mMediaController != null)
		{
			mMediaController.show();
		}

		mIsShowUI = true;

		if ( mOnShowUIListener != null ) {
			mOnShowUIListener.onShowUI();
		}

		updateHideUITime();
	}

	/**
	 * Restarts the auto-hide countdown. It is skipped when auto-hide is off in settings or the
	 * hide-time resource is 0. Otherwise any pending run is removed first, so only one stays
	 * queued. For example, a hide time of 3000 calls hideUI about 3 seconds after the last call,
	 * unless mUIRunnable postpones it.
	 */
	public void updateHideUITime() {
		if ( mUIHandler != null ) {
			if ( !SettingManager.getAutoHideMenu(getContext()) ) {
				return;
			}
			int hideTime = getContext().getResources().getInteger(R.integer.mc_ui_hide_time);
			if ( hideTime != 0 ) {
				mUIHandler.removeCallbacks(mUIRunnable);
				mUIHandler.postDelayed(mUIRunnable, hideTime);
			}
		}
	}

	protected void updateMediaControllerButton() {
		if ( mMediaController == null ) {
			return;
		}
		mMediaController.updateControlls();
	}

	/**
	 * Looks up the platform dimension by resource name and returns 0 when the resource does not
	 * exist.
	 */
	public static int getNavigationBarHeight(Context context)
	{
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if(resourceId > 0)
		{
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}
	
	/**
	 * Same lookup as getNavigationBarHeight, for the status bar dimension.
	 */
	public static int getStatusBarHeight(Context context)
	{
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0)
		{
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * Compares the usable display size with the real size; any shortfall means system bars take
	 * space. For example, real 1080x2400 against usable 1080x2280 gives sums of 3480 and 3360, so
	 * the result is true.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean hasNavBar (Context context) {

		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Point realSize = new Point();

		windowManager.getDefaultDisplay().getRealSize(realSize);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		// The device has a navigation bar
		return metrics.heightPixels + metrics.widthPixels != realSize.y + realSize.x;
	}

	/**
	 * Returns false in multi-window mode. It returns true for tablets, meaning square metrics or
	 * smallestScreenWidthDp of at least 600, and for portrait phones; landscape phones get false.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isSystemBarOnBottom(Context context) {
		if ( context instanceof Activity ) {
			if ( ((Activity)context).isInMultiWindowMode() ) {
				return false;
			}
		}

	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Point realSize = new Point();

	    wm.getDefaultDisplay().getRealSize(realSize);
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);

	    Configuration config = context.getResources().getConfiguration();

	    int widthPixels = dm.widthPixels;
	    int heightPixels = dm.heightPixels;

		boolean isTablet = heightPixels == widthPixels
				 || config.smallestScreenWidthDp >= 600;

		if ( isTablet == true ) {
			return true;
		}
		if ( widthPixels < heightPixels ) {
			return true;
		}
	    return false;
	}

	/**
	 * Set by showPlayTime; hideUI reads it to decide whether the play-time label appears while the
	 * controls are hidden.
	 */
	private boolean mIsShowTextPlayTime = false;

	/**
	 * Relays out the controller, then reapplies the current scaling mode through
	 * setScalingMode(int), which also tells the controller the mode. With isUIVisibleChecked the
	 * rescale is posted to mHandler instead of running inline.
	 */
	public void recalcLayout(boolean isUIVisibleChecked) {

		recalcMediaControllerLayout(isUIVisibleChecked);

		if(isUIVisibleChecked) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setScalingMode(getScalingMode());
				}
			});

		} else {
			setScalingMode(getScalingMode());
		}

	}

	/**
	 * Makes the controller fill this view and insets it by the cached window insets. With the
	 * navigation bar hidden, only the top inset is applied and left and bottom are set to 0;
	 * otherwise all four sides are applied. With no insets cached, only the size is reset.
	 */
	private void recalcMediaControllerLayout(boolean isUIVisibleChecked) {
		if ( mMediaController != null ) {

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mMediaController.getLayoutParams();
			if ( params != null ) {
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;

				if ( mWindowInsets != null ) {

					if ( (getSystemUiVisibility()&SYSTEM_UI_FLAG_HIDE_NAVIGATION) ==  SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
						params.leftMargin = 0;
						params.topMargin = mWindowInsets.getSystemWindowInsetTop();
						params.leftMargin = 0;

						params.bottomMargin = 0;
						NLog.i(TAG, "recalcMediaControllerLayout : HIDE_NAVI");
					} else {
						params.leftMargin = mWindowInsets.getSystemWindowInsetLeft();
						params.rightMargin = mWindowInsets.getSystemWindowInsetRight();
						params.topMargin = mWindowInsets.getSystemWindowInsetTop();
						params.bottomMargin = mWindowInsets.getSystemWindowInsetBottom();
						NLog.i(TAG, "recalcMediaControllerLayout : SHOW_NAVI");

					}

				}
				mMediaController.setLayoutParams(params);
				mMediaController.requestLayout();
			}
		}

	}



	/**
	 * Only the SurfaceView path supports this flag; in TextureView mode the call does nothing.
	 */
	public void setSecure(boolean secure) {
		if(mSurfaceView != null)
			mSurfaceView.setSecure(secure);
	}

	/**
	 * Last path handed to setVideoPath.
	 */
	protected String mVideoPath;


	/**
	 * Makes sure a player exists and refreshes the controller buttons, then attaches a render
	 * target and prepares asynchronously. SurfaceView mode, chosen by one fixed package name or by
	 * mUseSurfaceView, adds a fresh SurfaceView each call. TextureView mode reuses an existing
	 * mSurface, or creates a TextureView and waits for its surface before setting the source.
	 */
	protected void setVideoPath(String szPath)
		 throws MediaPlayer.NewinAuthException, IllegalArgumentException, SecurityException, IllegalStateException, IOException {

		if(mMediaPlayer == null) {
			initMediaPlayer();
		}

		updateMediaControllerButton();

		mVideoPath = szPath;

		if ( getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") ||
				mUseSurfaceView) {
			// Inserted at index 0 so that subtitles, icons and watermarks in mVideoLayout draw
			// above the video.
			mSurfaceView = new SurfaceView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mVideoLayout.addView(mSurfaceView, 0, params);

			// The display is attached before setDataSource and prepareAsync, so the player has its
			// output when preparation starts.
			if(mMediaPlayer != null) {
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
			}

			if(mMediaPlayer != null) {
				mMediaPlayer.setDataSource(szPath);
				mMediaPlayer.prepareAsync();
			}

			return;

		}


		// A surface left from an earlier TextureView is reused directly, without creating a new
		// TextureView.
		if ( mSurface != null ) {
			if(mMediaPlayer != null) {
				mMediaPlayer.setSurface(mSurface);
				try {
					mMediaPlayer.setDataSource(szPath);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				mMediaPlayer.prepareAsync();
			}
		} else {
			// Only these file-type codes, or no current item, get a TextureView. Any other type
			// falls through to the last branch, where mSurface is null, so the player is prepared
			// with no video surface.
			if(mCurrentMediaPlayerItem == null || mCurrentMediaPlayerItem.getFileType() == MediaPlayerItem.FILE_TYPE_VIDEO
                    || mCurrentMediaPlayerItem.getFileType() == MediaPlayerItem.FILE_TYPE_GENERIC_FILE
                    || mCurrentMediaPlayerItem.getFileType() == MediaPlayerItem.FILE_TYPE_DIRECT_URL
                    || mCurrentMediaPlayerItem.getFileType() == MediaPlayerItem.FILE_TYPE_PLAYLIST) {
				// TextureView
				mTextureView = new TextureView(getContext());

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mTextureView.setLayoutParams(params);
				mVideoLayout.addView(mTextureView, 0);

			  // Preparation waits for this callback because the player needs a surface first.
			  // After preparing, the listener is swapped for mSurfaceTextureListener, so later
			  // availability callbacks only reattach the surface and do not reload the source.
			  mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					@Override
					public void onSurfaceTextureAvailable(SurfaceTexture surface,
														  int width, int height) {
						Log.i(TAG, "onSurfaceTextureAvailable");
						mSurface = new Surface(surface);

						Rect rect = new Rect(0, 0, width, height);

						if(mMediaPlayer != null) {
							mMediaPlayer.setSurface(mSurface);
							try {
								mMediaPlayer.setDataSource(szPath);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (MediaPlayer.NewinAuthException e) {
								e.printStackTrace();
							}
							mMediaPlayer.prepareAsync();
							mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
						}
					}

					@Override
					public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

						Log.i(TAG, "onSurfaceTextureDestroyed");
						// Returning false tells TextureView that it should not release the
						// SurfaceTexture itself here.
						return false;
					}

					@Override
					public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
							int width, int height) {
						Log.i(TAG, "onSurfaceTextureSizeChanged " + width + " " + height);
						// Passes the new size and the current surface to the player.
						if ( mMediaPlayer != null  ) {
							mMediaPlayer.setSurfaceChanged(mSurface, width, height);
						}

					}

					@Override
					public void onSurfaceTextureUpdated(SurfaceTexture surface) {

					}
				});

			} else {
				if ( mMediaPlayer != null ) {
					mMediaPlayer.setSurface(mSurface);
					try {
						mMediaPlayer.setDataSource(szPath);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					mMediaPlayer.prepareAsync();
				}
			}
		}
	}
	
	/**
	 * Listener installed after the first prepare. A new texture is wrapped in a fresh Surface and
	 * handed to the existing player, so the source is not set again.
	 */
	private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {

			mSurface = new Surface(surface);
			if(mMediaPlayer != null) {
				mMediaPlayer.setSurface(mSurface);
			}
			Rect rect = new Rect(0, 0, width, height);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

			Log.i(TAG, "onSurfaceTextureDestroyed2 ");
			return false;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {

			Log.i(TAG, "onSurfaceTextureSizeChanged2 ");
			if ( mMediaPlayer != null  ) {
				mMediaPlayer.setSurfaceChanged(mSurface, width, height);
			}
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};


	public static final String ON_SHOW_LYRICS = "onShowLyrics";

	private boolean mUseSurfaceView = true;

	/**
	 * Formats position and duration with Util.timeToPlayerString, for example as "00:00/00:00:00",
	 * and runs on the main thread through mTimerHandler.
	 */
	private Runnable mTimerRunnable = new Runnable() {

		@Override
		public void run() {
			                                     // 00:00/00:00:00
			String playTime = String.format(	"%s/%s", Util.timeToPlayerString(getCurrentPosition()),
													Util.timeToPlayerString(getDuration()));
			mTextPlayTime.setText(playTime);
		}
	};
	/**
	 * Bound to the thread that built the view. The Timer thread posts here because views may only
	 * be touched on that thread.
	 */
	private Handler mTimerHandler = new Handler();

	/**
	 * Replaces any running timer, then ticks every 100 ms starting at once. Each tick removes a
	 * refresh that has not run yet before posting, so at most one refresh is ever queued.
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
	 * Purges and cancels the timer and drops a queued refresh, so the label stops changing after a
	 * pause or stop event.
	 */
	protected void stopTimer() {
		if(mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;

			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
	}

	/**
	 * Makes the SurfaceView take 1x1 px; setResizeVideo sets it back to the video size on the next
	 * rescale.
	 */
	private void hideSurfaceiView() {
		if(mSurfaceView != null) {
			mSurfaceView.getLayoutParams().height = 1;
			mSurfaceView.getLayoutParams().width = 1;
			mSurfaceView.requestLayout();

		}
	}


	/**
	 * With a prepare check installed, the item becomes current. Under one fixed package name a
	 * single check decides between playing and stopping. Otherwise the playlist advances until an
	 * item passes, and it stops when the end is reached without repeat or the scan returns to the
	 * first item. Without a check, the item plays directly.
	 */
	@Override
	public void playMediaPlayItem(MediaPlayerItem mediaListItem) {
		if ( mOnPrepareListener != null ) {
			mMediaPlayerPlayList.setCurrentItem(mediaListItem);

			if ( getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro") ) {
				// Pro 버전 : mOnPrepare 한번만
				if ( mOnPrepareListener.onPrepare(this, mediaListItem) ) {
					play(mediaListItem);
				} else {
					if ( mMediaPlayer != null ) {
						stopPlayback();
					}
				}
			} else {
				// Free 버전 : 성공할때까지
				MediaPlayerItem firstItem = mediaListItem;
				// Example with list [A,B,C], starting at B and repeat off: B is rejected, so C is
				// tried; C is rejected and there is no next item, so playback stops.
				while ( mOnPrepareListener.onPrepare(this, mediaListItem) == false ) {
					if ( mMediaPlayerPlayList.hasNext() ) {
						mMediaPlayerPlayList.next();
					} else {
						if ( mMediaPlayerPlayList.isMediaListRepeat() == false ) {
							stopPlayback();
							return;
						}
						mMediaPlayerPlayList.next();
					}
					mediaListItem = mMediaPlayerPlayList.getCurrentItem();
					if ( mediaListItem == firstItem ) {
						stopPlayback();
						return;
					}
				}
				if ( mediaListItem != null ) {
					play(mediaListItem);
				}
			}
		} else {
			play(mediaListItem);
		}
	}

	/**
	 * Advances and plays the next item, using the same check rules as playMediaPlayItem. When the
	 * search gives up, it also pauses and refreshes the controller buttons. Under the fixed
	 * package name, a rejected item plays nothing and the current playback continues.
	 */
	public void playNext() {
		if ( mMediaPlayerPlayList != null ) {
			MediaPlayerItem mediaPlayerItem = mMediaPlayerPlayList.next();
			if ( mediaPlayerItem != null ) {
				if ( mOnPrepareListener != null ) {
					if ( getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro") ) {
						if ( mOnPrepareListener.onPrepare(this, mediaPlayerItem) ) {
							play(mediaPlayerItem);
						}
					} else {
						MediaPlayerItem firstItem = mediaPlayerItem;
						while ( mOnPrepareListener.onPrepare(this, mediaPlayerItem) == false ) {
							if ( mMediaPlayerPlayList.hasNext() ) {
								mMediaPlayerPlayList.next();
							} else {
								if ( mMediaPlayerPlayList.isMediaListRepeat() == false ) {
									pause();
									stopPlayback();
									updateMediaControllerButton();
									return;
								}
								mMediaPlayerPlayList.next();
							}
							mediaPlayerItem = mMediaPlayerPlayList.getCurrentItem();
							if ( mediaPlayerItem == firstItem ) {
								pause();
								stopPlayback();
								updateMediaControllerButton();
								return;
							}
						}
						if ( mediaPlayerItem != null ) {
							play(mediaPlayerItem);
						}
					}
				} else {
					play(mediaPlayerItem);
				}
			}
		}
	}

	/**
	 * Mirror of playNext using previous and hasPrevious; this one has no single-check branch by
	 * package name.
	 */
	public void playPrevious() {
		if ( mMediaPlayerPlayList != null ) {
			MediaPlayerItem mediaPlayerItem = mMediaPlayerPlayList.previous();
			if ( mediaPlayerItem != null ) {
				if ( mOnPrepareListener != null ) {
					MediaPlayerItem firstItem = mediaPlayerItem;
					while ( mOnPrepareListener.onPrepare(this, mediaPlayerItem) == false ) {
						if ( mMediaPlayerPlayList.hasPrevious() ) {
							mMediaPlayerPlayList.previous();
						} else {
							if ( mMediaPlayerPlayList.isMediaListRepeat() == false ) {
								pause();
								stopPlayback();
								updateMediaControllerButton();
								return;
							}
							mMediaPlayerPlayList.previous();
						}
						mediaPlayerItem = mMediaPlayerPlayList.getCurrentItem();
						if ( mediaPlayerItem == firstItem ) {
							pause();
							stopPlayback();
							updateMediaControllerButton();
							return;
						}
					}
					if ( mediaPlayerItem != null ) {
						play(mediaPlayerItem);
					}
				} else {
					play(mediaPlayerItem);
				}
			}
		}
	}


	/**
	 * Tears down the current session: queued mHandler work, the render view for the active mode,
	 * the watermark, and subtitle content. Last it detaches the prepared, completion and error
	 * listeners before it stops and releases the player. Later calls with nothing set up only
	 * clear the subtitle overlays.
	 */
	public void stopPlayback() {
		Log.i(TAG, "stopPlayback");
		// Clears every pending post and message on mHandler, including posted resizes and
		// error-dialog runnables.
		mHandler.removeCallbacksAndMessages(null);

		if ( getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") ||
				mUseSurfaceView) {
			if(mSurfaceView != null) {
				mVideoLayout.removeView(mSurfaceView);
				mSurfaceView = null;
			}
		} else {
			if (mTextureView != null) {
				mVideoLayout.removeView(mTextureView);
				mTextureView = null;
			}

			mSurface = null;
		}

		if(mWaterMarkView != null) {
			mVideoLayout.removeView(mWaterMarkView);
			mWaterMarkView = null;
		}

		if ( mSubtitleView != null ) {
			mSubtitleView.setText("");
		}

		if ( mBitmapSubtiteView != null ) {
			mBitmapSubtiteView.setBitmap(null);
		}


        if ( mMediaPlayer != null ) {
            // Saves the looping flag before release so the next player from initMediaPlayer keeps
            // it.
            mIsLooping = mMediaPlayer.isLooping();

            // Listeners are detached before stop and release, so tearing down does not start
            // completion handling or playlist advance.
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
	}

	/**
	 * Seeks ahead by the configured step times 1000. A result past the end is clamped to 5000
	 * before the duration. For example, position 100000, step 10 and duration 105000 give 110000,
	 * which is over the end, so the seek goes to 100000.
	 */
	@Override
	public void doForward() {
		double value = DataManager.getInstance(getContext()).getFastFoward() * 1000.0f;
		double forwardPos = getCurrentPosition() + value;
		if(forwardPos > getDuration()) {
			forwardPos = getDuration() - 5000;
		}
		seekTo((int)forwardPos);
	}

	/**
	 * Seeks back by the configured step times 1000 and never goes below 0.
	 */
	@Override
	public void doBackward() {
		double value = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.0f;
		double forwardPos = getCurrentPosition() - value;
		if(forwardPos < 0) {
			forwardPos = 0;
		}
		seekTo((int)forwardPos);
	}

	/**
	 * When the navigation setting is 0, direction-dependent bounds are passed on: a backward seek
	 * gets start MAX and end 0, a forward one gets 0 and MAX, and the same position gets MAX and
	 * MAX. Other settings pass 0 and 0. Subtitles are then synced to the target, after seekTo
	 * already synced them.
	 */
	public void _seekTo(double seekTime) {

		if ( mIsSeekable == false ) {
			return ;
		}

		if ( DataManager.getInstance(getContext()).getNavigationValue() == 0 ) {
			double start;
			double end;
			if (getCurrentPosition() > seekTime) {
				start = Double.MAX_VALUE;
				end = 0;
			} else if (getCurrentPosition() < seekTime) {
				start = 0;
				end = Double.MAX_VALUE;
			} else {
				start = Double.MAX_VALUE;
				end = Double.MAX_VALUE;
			}
			seekTo(seekTime, start, end);
		} else {
			seekTo(seekTime, 0, 0);
		}

		if ( mMediaPlayer != null ) {
			List<Subtitle> subtitleList = mMediaPlayer.getSubtitleList();
			if ( subtitleList != null ) {
				for(Subtitle subtitle : subtitleList) {
					subtitle.sync(seekTime);
				}
			}
		}
	}

	/**
	 * Last play state seen in onInfo; it starts as stopped and getPlaybackState returns it.
	 */
	private int mPlaybackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED;


	/**
	 * Watermark created by setB2bSettings; stopPlayback removes it and onPause and onResume pause
	 * and resume it.
	 */
	private WaterMarkView mWaterMarkView;

 	/**
 	 * Device for the UPNP and CHROMECAST backends; set by setUPnPDevice and passed to the
 	 * MediaPlayer constructor.
 	 */
 	private IDevice mSelectUPnPDevice;


	public boolean isSeekable() {
		return mIsSeekable;
	}

	/**
	 * Also gates the subtitle-swipe seeks in init and passes the flag on to the subtitle view.
	 */
	public void setSeekable(boolean isSeekable) {
		mIsSeekable = isSeekable;
		if ( mSubtitleView != null ) {
			mSubtitleView.setSeekable(isSeekable);
		}
	}

	/**
	 * Passes the lifecycle pause to the player, the controller and the watermark; each part that
	 * is null is skipped.
	 */
	public void onPause() {
		mIsBackground = true;
		if ( mMediaPlayer != null ) {
			mMediaPlayer.onPause();
		}
		if ( mMediaController != null ) {
			mMediaController.onPause();
		}
		if(mWaterMarkView != null) {
			mWaterMarkView.pause();
		}
	}



	/**
	 * Passes the resume on and recomputes the layout inline, since insets or size may have changed
	 * while the view was in the background.
	 */
	public void onResume() {

		mIsBackground = false;
		if ( mMediaPlayer != null ) {
			mMediaPlayer.onResume();
		}
		if ( mMediaController != null ) {
			mMediaController.onResume();
		}

		if(mWaterMarkView != null) {
			mWaterMarkView.resume();
		}
		recalcLayout(false);
	}

	/**
	 * Uses the posted form of recalcLayout so the rescale runs after this layout pass.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		recalcLayout(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		Log.i(TAG, "onWindowFocusChanged " + hasWindowFocus);

	}
	/**
	 * Main-thread handler. Besides posted runnables, it handles MSG_DELETE_TEXT_VIEW, which
	 * removes the short-lived text shown by setText.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if ( MSG_DELETE_TEXT_VIEW == msg.what ) {
				if ( mTextDisplay != null ) {
					removeView(mTextDisplay);
					mTextDisplay = null;
				}
			}
		}
	};

	private TextView mTextDisplay;
	/**
	 * Shows a centered short-lived message, creating its view on first use. Each call restarts a
	 * 2000 ms removal timer, so rapid calls keep the text visible until 2 seconds after the last
	 * one.
	 */
	public void setText(String text) {
		if ( mTextDisplay == null ) {
			mTextDisplay = new TextView(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mTextDisplay.setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
			mTextDisplay.setBackgroundColor(Color.argb(100, 30, 30, 30));
			mTextDisplay.setPadding(20, 10, 20, 10);
			mTextDisplay.setGravity(Gravity.CENTER);
			addView(mTextDisplay);
			mTextDisplay.setLayoutParams(params);
		}
		mHandler.removeMessages(MSG_DELETE_TEXT_VIEW);
		mTextDisplay.setText(text);
		mHandler.sendEmptyMessageDelayed(MSG_DELETE_TEXT_VIEW, 2000);
	}

	/**
	 * With flag false, posts a resize that gives mVideoLayout the size w by h and centers it with
	 * margins. For example, a 1920x1080 view with a 1440x1080 target gets left 240, top 0, right
	 * 240 and bottom 0. With flag true nothing is resized.
	 */
	protected void setResizeVideo(final int w, final int h, boolean flag) {

		if (flag == false) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
				params.height = h;
				params.width = w;


				params.leftMargin = (getWidth() - params.width) / 2;
				params.topMargin = (getHeight() - params.height) / 2;

				params.rightMargin = getWidth() - (params.width + params.leftMargin);
				params.bottomMargin = getHeight() - (params.height + params.topMargin);
					if(mSurfaceView != null) {
						mSurfaceView.getLayoutParams().width = w;
						mSurfaceView.getLayoutParams().height = h;
						mSurfaceView.requestLayout();
					}
					mVideoLayout.requestLayout();
				}
			});
		}
	}


	/**
	 * Lyrics font size as a fraction of view width; 0.035 on a 1080 px wide view gives about 37
	 * px.
	 */
	private double mFontSize = 0.035;



	@Override
	public double getDuration() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getDuration();

		return 0;
	}

	@Override
	public double getCurrentPosition() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getCurrentPosition();

		return 0;
	}



	@Override
	public void seekTo(double pos) {
		_seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		if (mMediaPlayer != null)
			return mMediaPlayer.isPlaying();

		return false;
	}

	/**
	 * With no player but with a playlist, restarts the current item through setMediaPlayerList,
	 * for example after stopPlayback.
	 */
	@Override
	public void start() {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.start();
		} else if ( mMediaPlayerPlayList != null ) {
			setMediaPlayerList(mMediaPlayerPlayList, mMediaPlayerPlayList.getCurrentItem());
		}
	}

	@Override
	public void pause() {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * Reports whether the player is playing, so pausing counts as possible only during playback.
	 */
	@Override
	public boolean canPause() {
        if ( mMediaPlayer != null ) {
            return mMediaPlayer.isPlaying();
        }

        return false;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}


	/**
	 * Sends the removal message at once, so the text goes away on the next message-loop turn
	 * instead of after 2 seconds.
	 */
	protected void clearText() {
		if ( mTextDisplay != null ) {
			mHandler.removeMessages(MSG_DELETE_TEXT_VIEW);
			mHandler.sendEmptyMessage(MSG_DELETE_TEXT_VIEW);
		}
	}



	/**
	 * Final teardown. It stops playback, unregisters the observer, closes the controller, and
	 * releases the playlist, the auto-hide handler, the render views and the listeners, so this
	 * view can be dropped.
	 */
	public void close() {


		stopPlayback();
		NotificationCenter.defaultCenter().removeObserver(ON_UPATE_HIDE_UI_TIME, mObserver);
		mObserver = null;
		
		if(mMediaController != null) {
			mMediaController.close();
			mMediaController = null;
		}
		if(mMediaPlayerPlayList != null) {
			mMediaPlayerPlayList = null;
		}

		if ( mUIHandler != null ) {
			mUIHandler.removeCallbacks(mUIRunnable);
			mUIHandler.removeMessages(1);
			mUIHandler = null;
		}
		
		
		if ( mTextureView != null ) {
			mTextureView = null;
		}
		
		if ( mSurfaceView != null ) {
			mSurfaceView = null;
		}
		
		mOnAudioStreamChangedListener = null;
		mOnVideoStreamChangedListener = null;
		mOnVideoDecoderChangedListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnPreparedListener = null;
		mOnPrepareListener = null;
		mOnScalingModeChangedListener = null;
		mOnShowLyricsListener = null;
		mOnShowUIListener = null;
		mOnSubtitleDownloadListener = null;
		mOnSubtitleFontSizeChangedListener = null;
		mOnVideoSizeChangedListener = null;
		

	}

	protected IMediaController getMediaController() {
		return mMediaController;
	}

	protected MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Closes any earlier controller, then binds the new one to this view as its player, A-B repeat
	 * and hardware-decoder control. It matches the controller's visibility to mIsShowUI and pushes
	 * the current scaling and status-bar modes. Passing null throws a NullPointerException.
	 */
	public void setMediaController(IMediaController mediaController) {
		if ( mMediaController != null ) {
			mMediaController.close();
			mMediaController = null;
		}

		mMediaController = mediaController;
		mMediaController.setMediaPlayer(this);
		mMediaController.setABRepeatControl(this);
		mMediaController.setHardwareDecoderControl(this);
		mMediaController.setAnchorView(this);

		if ( mIsShowUI ) {
			mMediaController.show();
		} else {
			mMediaController.hide();
		}

		if ( mMediaController != null ) {
			mMediaController.onScalingModeChanged(getScalingMode());
			mMediaController.setStatusBarMode(mStatusBarMode);
		}
	}

	/**
	 * Null in TextureView mode, or before the first setVideoPath in SurfaceView mode.
	 */
	public SurfaceHolder getHolder() {
		if ( mSurfaceView == null ) {
			return null;
		}
		return mSurfaceView.getHolder();
	}

	// dummy method
	public float getStreamVolume() {
		return 1.0f;
	}

	/**
	 * Stores the override, notifies the listener and reapplies the scaling. A non-positive width
	 * or height turns the override off in setScalingMode.
	 */
	@Override
	public void setAspectRatio(double width, double height) {
		mAspectRatioWidth = width;
		mAspectRatioHeight = height;
		if ( mOnAspectRatioChagnedListener != null ) {
			mOnAspectRatioChagnedListener.onAspectRatioChanged(this, width, height);
		}
		setScalingMode(getScalingMode());
	}

	/**
	 * Same as the two-argument form, but the listener is skipped when notify is false.
	 */
	public void setAspectRatio(double width, double height, boolean notify) {
		mAspectRatioWidth = width;
		mAspectRatioHeight = height;
		if ( notify ) {
			if ( mOnAspectRatioChagnedListener != null ) {
				mOnAspectRatioChagnedListener.onAspectRatioChanged(this, width, height);
			}
		}
		setScalingMode(getScalingMode());
	}

	@Override
	public double getAspectRatioWidth() {
		return mAspectRatioWidth;
	}

	@Override
	public double getAspectRatioHeight() {
		return mAspectRatioHeight;
	}

	public void setMediaPlayerList(MediaPlayerPlayList mediaPlayerList) {
		setMediaPlayerList(mediaPlayerList, null);
	}

	/**
	 * Installs the playlist and chooses a start item: the given one, or next() when it is null.
	 * The same check rules as playMediaPlayItem then pick the item to play. Without a check
	 * installed, defaultMediaPlayerItem is handed straight to play.
	 */
	public void setMediaPlayerList(MediaPlayerPlayList mediaPlayerList, MediaPlayerItem defaultMediaPlayerItem) {
		mMediaPlayerPlayList = mediaPlayerList;

		if ( mOnPrepareListener != null ) {
			MediaPlayerItem mediaPlayerItem;
			if ( defaultMediaPlayerItem == null ) {
				mediaPlayerItem = mediaPlayerList.next();
			} else {
				mediaPlayerList.setCurrentItem(defaultMediaPlayerItem);
				mediaPlayerItem = defaultMediaPlayerItem;
			}

			if ( mediaPlayerItem != null ) {
				if ( getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro") ) {
					// Pro 버전 : mOnPrepare 한번만
					if ( mOnPrepareListener.onPrepare(this, mediaPlayerItem) ) {
						play(mediaPlayerItem);
					} else {
						if ( mMediaPlayer != null ) {
							stopPlayback();
						}
					}
				} else {
					// Free 버전 : 성공할때까지
					MediaPlayerItem firstItem = mediaPlayerItem;
					while ( mOnPrepareListener.onPrepare(this, mediaPlayerItem) == false ) {
						if ( mMediaPlayerPlayList.hasNext() ) {
							mMediaPlayerPlayList.next();
						} else {
							if ( mMediaPlayerPlayList.isMediaListRepeat() == false ) {
								stopPlayback();
								return;
							}
							mMediaPlayerPlayList.next();
						}
						mediaPlayerItem = mMediaPlayerPlayList.getCurrentItem();
						if ( mediaPlayerItem == firstItem ) {
							stopPlayback();
							return;
						}
					}
					if ( mediaPlayerItem != null ) {
						play(mediaPlayerItem);
					}
				}
			}
		} else {
			play(defaultMediaPlayerItem);
		}
	}

	@Override
	public MediaPlayerPlayList getMediaPlayerPlayList() {
		return mMediaPlayerPlayList;
	}

	@Override
	public void setMediaListRepeat(boolean repeat) {
		if ( mMediaPlayerPlayList != null ) {
			mMediaPlayerPlayList.setMediaListRepeat(repeat);
		}
		updateMediaControllerButton();
	}

	@Override
	public void setShuffle(boolean shuffle) {
		if ( mMediaPlayerPlayList != null ) {
			mMediaPlayerPlayList.setShuffle(shuffle, mMediaPlayerPlayList.getCurrentItem());
		}
		updateMediaControllerButton();
	}

	@Override
	public int getScalingMode() {
		return mScalingMode;
	}

	/**
	 * Applies the mode with a posted resize, then tells the controller the stored mode. With no
	 * player the mode is not stored, so the controller hears the old value.
	 */
	@Override
	public void setScalingMode(int scalingMode) {
		setScalingMode(scalingMode, false);
		if ( mMediaController != null ) {
			mMediaController.onScalingModeChanged(getScalingMode());
		}
	}

	@Override
	public void deselectTrack(int index) {
		if(getMediaPlayer() != null) {
			getMediaPlayer().deselectTrack(index);
		}


	}

	@Override
	public double getSubtitleDelay() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getSubtitleDelay();
		}
		return 0.00;

	}

	@Override
	public void setSubtitleDelay(double delay) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setSubtitleDelay(delay);
		}
	}

	@Override
	public double getSubtitleFontSize() {
		return mSubtitleView.getTextSize();
	}

	@Override
	public float getSubtitleFontPosition() {
		return mSubtitleView.getPosition();
	}

	/**
	 * The listener gets the position read back from the subtitle view, not the argument.
	 */
	@Override
	public void setSubtitleFontPosition(float position) {
		mSubtitleView.setPosition(position);
		if ( mOnSubtitlePositionChangedListener != null ) {
			mOnSubtitlePositionChangedListener.onPositionChanged(mSubtitleView.getPosition());
		}
	}

	@Override
	public int getSubtitleLayoutType() {
		return mSubtitleLayerType;
	}

	@Override
	public List<Subtitle> getSubtitleList() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getSubtitleList();
		}
		return null;
	}

	@Override
	public ArrayList<TrackInfo> getTrackInfos() {
		if(getMediaPlayer() != null) {
			return getMediaPlayer().getTrackInfo();
		}
		return null;
	}

	@Override
	public ArrayList<TrackInfo> getSubtitleTrackInfos() {
		if(getMediaPlayer() != null) {
			return getMediaPlayer().getSubtitleTrackInfos();
		}
		return null;
	}

	@Override
	public int getDecoderType() {
		return mDecoderType;
	}

	@Override
	public String getDecoderName() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getDecoderName();
		}
		return "";
	}

	@Override
	public boolean getHardwareCodecEnabled(String szMimeType) {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getHardwareCodecEnabled(szMimeType);
		}
		return false;
	}

	@Override
	public String getLyrics() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getLyrics();
		}
		return null;
	}

	@Override
	public int getMediaType() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getMediaType();
		}
		return 0;
	}

	public double getNetworkBufferTime() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getNetworkBufferTime();
		}
		return 0;
	}

	public void setNetworkBufferTime(double bufferTime) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setNetworkBufferTime(bufferTime);
		}
	}

	@Override
	public double getVideoWidth() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getVideoWidth();
		}
		return 0;
	}

	@Override
	public double getVideoHeight() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getVideoHeight();
		}
		return 0;
	}

	public boolean isShowUI() {
		return mIsShowUI;
	}

	@Override
	public boolean isShowLyrics() {
		return mIsShowLyrics;
	}

	@Override
	public boolean isShowSubtitle() {
		return mIsShowSubtitle;
	}

	@Override
	public boolean isShowDrillModeSubtitle() {
		return false;
	}

	@Override
	public boolean isDrillMode() {
		return false;
	}

	@Override
	public void setDrillMode(boolean drillMode) {
	}

	@Override
	public void setMaxDrillCount(int count) {
	}

	/**
	 * A player must exist; this method and the other looping, scrubbing, TTS and subtitle-show
	 * pass-throughs below do not check for null.
	 */
	@Override
	public boolean isCurrentMediaSeekable() {
		return mMediaPlayer.isCurrentMediaSeekable();
	}

	@Override
	public boolean isLooping() {
		return mMediaPlayer.isLooping();
	}

	@Override
	public boolean isBuffering() {
		return true;
	}

	@Override
	public void setBuffering(boolean buffering, boolean show) {
	}

	@Override
	public boolean isScrubbing() {
		return mMediaPlayer.isScrubbing();
	}

	/**
	 * Creates the player on demand, so subtitle sources can be registered before setVideoPath.
	 */
	public void addSubtitleSource(String szName, String szFormat, String szType) {
		if ( mMediaPlayer == null ) {
			initMediaPlayer();
		}

		if ( mMediaPlayer != null ) {
			mMediaPlayer.addTimedTextSource(szName, szFormat, szType);
		}
	}

	/**
	 * After removal, and only while subtitles are shown, the remaining subtitles are resynced to
	 * the current position. If none remain, the text and bitmap overlays are cleared.
	 */
	@Override
	public void removeTimedTextSource(String szPath) {

		if ( mMediaPlayer != null ) {
			mMediaPlayer.removeTimedTextSource(szPath);
		}

		if ( mIsShowSubtitle) {
			if ( mMediaPlayer != null ) {
				List<Subtitle> subtitleList = mMediaPlayer.getSubtitleList();
				if(subtitleList != null && subtitleList.size() > 0) {
					for(Subtitle subtitle : subtitleList) {
						subtitle.sync(getCurrentPosition());
					}
				} else {
					if (mSubtitleView != null) {
						mSubtitleView.setText("");
					}
					if ( mBitmapSubtiteView != null ) {
						mBitmapSubtiteView.setBitmap(null);
					}
				}
			}
		}
	}



	@Override
	public void scrubToTime(double seconds) {
		mMediaPlayer.scrubToTime(seconds);
	}

	@Override
	public double seekToNextSubtitlePos() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.seekToNextSubtitlePos();
		}
		return 0;
	}

	@Override
	public double seekToPreviousSubtitlePos() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.seekToPreviousSubtitlePos();
		}
		return 0;
	}


	@Override
	public void setPlaybackRate(double rate) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setPlaybackRate(rate);
		}
	}

	@Override
	public double getPlaybackRate() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getPlaybackRate();
		}
		return 1.0;
	}

	/**
	 * Hook for subclasses, called for every info event before the controller and the user
	 * listener.
	 */
	protected void onInfo(MediaPlayer mp, int what, int extra) {
		// playback rate changed
		if ( what == MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE ) {
			mPlaybackRate = mp.getPlaybackRate();
		}
	}

	@Override
	public void selectAudioTrack(int index) {
		if(getMediaPlayer() != null) {
			getMediaPlayer().selectAudioTrack(index);
		}
	}

	@Override
	public void selectSubtitleTrack(int index, boolean isExternal) {
		if(getMediaPlayer() != null) {
			getMediaPlayer().selectSubtitleTrack(index, isExternal);
		}
	}

	@Override
	public void selectVideoTrack(int index) {
		if(getMediaPlayer() != null) {
			getMediaPlayer().selectVideoTrack(index);
		}
	}

	@Override
	public void selectTrack(int index) {
		if(getMediaPlayer() != null) {
			getMediaPlayer().selectTrack(index);
		}
	}

	/**
	 * Records a backend switch without rebuilding the player; the new type takes effect the next
	 * time initMediaPlayer runs, normally through play. A value equal to the current one returns
	 * early. With a live player, the start callback fires and mIsTryDecoderChange makes the next
	 * onPrepared fire the end callback.
	 */
	public void setDecoderType(int decodeType) {
		if(mDecoderType == decodeType)
			return;

		if(decodeType == DecoderType.UPNP || decodeType == DecoderType.CHROMECAST) {
			Log.i(TAG, "setDecodeType : DecoderType.UPNP");
			mDecoderTypeImageView.setVisibility(View.VISIBLE);
			mDecoderTypeImageView.setImageResource(R.drawable.connected_normal); 
		} else if(decodeType == DecoderType.NPLAYER) {
			Log.i(TAG, "setDecodeType : DecoderType.NPLAYER");
			if( nPlayerSDK.isOnlyEmbeddedPlayerSupported()) {
				decodeType = DecoderType.ANDROID;
			}

			mDecoderTypeImageView.setVisibility(GONE);
		} else {
			mDecoderTypeImageView.setVisibility(GONE);
		}
		
		if ( mMediaPlayer != null ) {

			if(mOnDecoderTypeChangeListener != null) {
				mOnDecoderTypeChangeListener.onDecoderTypeChangeStart();
			}

			mIsTryDecoderChange  = true;
		}


		mDecoderType = decodeType;
	}

	/**
	 * Stops playback, disconnects an earlier cast-type device and builds a player for the new
	 * device. It then posts a replay of the current item through setMediaPlayerList, whose play
	 * call rebuilds the player from mDecoderType. setDecoderType must choose UPNP or CHROMECAST
	 * first, and a playlist must be set.
	 */
	public void setUPnPDevice(IDevice device) {
		stopPlayback();

		if ( mSelectUPnPDevice != null && mSelectUPnPDevice.getDeviceType() == IDevice.TYPE_CHROMECAST ) {
			((GooglecastDevice) mSelectUPnPDevice).disconnect();
		}

		mSelectUPnPDevice = device;
		initMediaPlayer();
		updateMediaControllerButton();

		synchronized (VideoView.class) {
			if ( mHandler != null ) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						MediaPlayerItem currentItem = getMediaPlayerPlayList().getCurrentItem();
						if ( currentItem != null ) {
							setMediaPlayerList(getMediaPlayerPlayList(), currentItem);
						}
					}
				});
			}
		}
	}

	/**
	 * Hiding takes effect at once; showing waits for the next timed-text event to make the view
	 * visible.
	 */
	@Override
	public void setShowSubtitle(boolean flag, boolean isUserAction) {
		mIsShowSubtitle = flag;
		if(mIsShowSubtitle == false) {
			mSubtitleView.setVisibility(View.GONE);
		}
		if(mOnSubtitleShowChangedListener != null) {
			mOnSubtitleShowChangedListener.onShowSubtitle(mIsShowSubtitle, isUserAction);
		}
	}

	/**
	 * Passes straight to the player, separate from setShowSubtitle, which only controls this
	 * view's overlay.
	 */
	@Override
	public void showSubtitle(boolean show) {
		mMediaPlayer.showSubtitle(show);
	}
	
	@Override
	public void setShowDrillModeSubtitle(boolean drillMode) {
	}

	public View getLastFocusChildView() {
		return mLastFocusChildView;
	}

	@Override
	public void setTTSEnabled(boolean enabled) {
		mMediaPlayer.setTTSEnabled(enabled);
	}

	@Override
	public boolean getTTSEnabled() {
		return mMediaPlayer.getTTSEnabled();
	}

	/**
	 * Changes visibility at once, even with no lyrics loaded; onPrepared checks again against the
	 * next item's lyrics.
	 */
	@Override
	public void setShowLyrics(boolean flag) {
		mIsShowLyrics = flag;
		mTextLyrics.setVisibility(mIsShowLyrics ? View.VISIBLE :View.GONE);
		if(mOnShowLyricsListener != null) {
			mOnShowLyricsListener.onShowLyrics(mIsShowLyrics);
		}
	}

	private boolean mIsMultiWindowMode = false;

	@Override
	public void setHardwareVideoDecodingEnabled(boolean isEnabled) {

		if ( mMediaPlayer != null ) {
			mMediaPlayer.setHardwareVideoDecodingEnabled(isEnabled);
		}
	}

	@Override
	public boolean isHardwareVideoDecodingAvailable() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.isHardwareVideoDecodingAvailable();
		}
		return false;
	}
	
	@Override
	public boolean isHardwareVideoDecodingEnabled() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.isHardwareVideoDecodingEnabled();
		}
		return false;
	}

	@Override
	public double getAudioBoost() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getAudioBoost();
		}
		return 100;
	}

	@Override
	public double getVolume() {
		return 1.0;
	}

	@Override
	public void setVolume(double volume) {
	}

	@Override
	public void setAudioBoost(double boost) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setAudioBoost(boost);
		}
	}


	@Override
	public void setAudioDelayTime(double delayTime) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setAudioDelayTime(delayTime);
		}
	}

	@Override
	public double getAudioDelayTime() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getAudioDelayTime();
		}

		return 0;
	}

	@Override
	public int getMaxDrillCount() {
		return 0;
	}

	@Override
	public void setABRepeatStartPosition(double startPosition) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setABRepeatStartPosition(startPosition);
		}
	}

	@Override
	public void setABRepeatEndPostion(double endPosition) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setABRepeatEndPosition(endPosition);
		}
	}

	@Override
	public void setABRepeatMode(int mode) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setABRepeatMode(mode);
		}
	}

	@Override
	public double getABRepeatEndPosition() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getABRepeatEndPosition();
		}
		return -1;
	}

	@Override
	public double getABRepeatStartPosition() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getABRepeatStartPosition();
		}
		return -1;
	}

	@Override
	public boolean isABRepeatMode() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.isABRepeatMode();
		}
		return false;
	}

	@Override
	public MediaPlayer.ABRepeatInfo getCurABRepeatInfo() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getCurABRepeatInfo();
		}
		return null;
	}

	@Override
	public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setOnABRepeatListener(listener);
		}
	}

	@Override
	public double getPlayTime() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getPlayTime();
		}
		return -1;
	}


	@Override
	public double getRealPlayTime() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getRealPlayTime();
		}
		return -1;
	}

	@Override
	public boolean useSurfaceView() {

		return mUseSurfaceView;
	}

	@Override
	public int getPlaybackState() {
		return mPlaybackState;
	}

	@Override
	public void setLooping(boolean looping) {
		mIsLooping = looping;
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setLooping(looping);
		}
	}

	@Override
	public void setStreamVolume(double volume) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setStreamVolume(volume);
		}
	}


	/**
	 * Swaps the subtitle view: it removes the old view from the parent named by the
	 * output-subtitle setting, builds a WebView or TextView layout for the type, and adds the new
	 * one back hidden under the same rule. A value equal to the current type returns early.
	 */
	protected void setSubtitleLayoutType(int outputSubtitle) {

		if(outputSubtitle == mSubtitleLayerType)
			return;

		mSubtitleLayerType = outputSubtitle;
		if ( DataManager.getInstance(getContext()).getOutputSubtitle() == 0 ) {
			if (((View) mSubtitleView).getParent() != null) {
				removeView((View) mSubtitleView);
			}
		} else {
			if (((View) mSubtitleView).getParent() != null) {
				mVideoLayout.removeView((View) mSubtitleView);
			}
		}

		if(mSubtitleLayerType == SUBTITLE_LAYER_TYPE_WEBVIEW) {
			mSubtitleView = new SubtitleWebViewLayout(getContext());
		} else if(mSubtitleLayerType == SUBTITLE_LAYER_TYPE_TEXTVIEW) {
			mSubtitleView = new SubtitleTextLayout(getContext());
		}

		((View)mSubtitleView).setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if ( DataManager.getInstance(getContext()).getOutputSubtitle() == 0 ) {
			addView((View) mSubtitleView);
		} else {
			mVideoLayout.addView((View) mSubtitleView);
		}
		mSubtitleView.setVisibility(View.GONE);
	}

	public void setSubtitleTypeface(Typeface typeface, int style) {
		mSubtitleView.setTypeface(typeface, style);
	}

	/**
	 * Creates the player on demand and also remembers the charset, so initMediaPlayer applies it
	 * to later players.
	 */
	public void setSubtitleCharset(String charset) {
		if ( mMediaPlayer == null ) {
			initMediaPlayer();
		}

		mSubtitleCharset = charset;
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setTimedTextCharset(charset);
		}
	}

	/**
	 * Remote backends keep playing when the app suspends; only local playback pauses.
	 */
	@Override
	public void suspendPause() {
		if(getDecoderType() == DecoderType.UPNP) {
			return;
		} else if(getDecoderType() == DecoderType.CHROMECAST) {
			return;
		}
		pause();
	}


	public void setMultiWindowMode(boolean multiWindowMode) {
		mIsMultiWindowMode = multiWindowMode;
	}

	@Override
	public void setHardwareCodecEnabled( String szMimeType, boolean enabled) {
		if ( mMediaPlayer != null  ) {
			mMediaPlayer.setHardwareCodecEnabled(szMimeType, enabled);
		}
	}

	/**
	 * The downmix is a static MediaPlayer setting, changed here only when a player exists.
	 */
	public void setAudioOutputStereoDownmix(boolean enabled) {
		if ( mMediaPlayer != null ) {
			MediaPlayer.setAudioOutputStereoDownmix(enabled);
		}
	}

	@Override
	public boolean isSPDIFOutput() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.isSPDIFOutput();
		}
		return false;
	}

	@Override
	public void setSPDIFOutput(boolean enabled) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setSPDIFOutput(enabled);
		}
	}

	@Override
	public void suspendResume() {
		if(getDecoderType() == DecoderType.UPNP) {
			return;
		} else if(getDecoderType() == DecoderType.CHROMECAST) {
			return;
		}
		start();
	}

	/**
	 * Hook for subclasses. true enables the system-UI flag handling in init, hideUI, showUI and
	 * setStatusBarMode, and changes how OVERLAY mode sets window flags.
	 */
	protected boolean isAvailableNavigationBar() {
		return true;
	}

	@Override
	public void playPrevFile() {
		playPrevious();

	}

	/**
	 * Ignored while seeking is disabled; otherwise seeks with the given bounds and syncs every
	 * subtitle to the target.
	 */
	@Override
	public void seekTo(double pos, double start, double end) {
		if ( mIsSeekable == false ) {
			return ;
		}

		if ( mMediaPlayer != null ) {
			mMediaPlayer.seekTo(pos, start, end);
		}

		if ( mMediaPlayer != null ) {
			List<Subtitle> subtitleList = mMediaPlayer.getSubtitleList();
			if ( subtitleList != null ) {
				for ( Subtitle subtitle: subtitleList ) {
					subtitle.sync(pos);
				}
			}
		}

	}

	@Override
	public void startScrubbing(boolean withVideoFrame) {
		mMediaPlayer.startScrubbing(withVideoFrame);

	}

	@Override
	public void stopScrubbing() {
		mMediaPlayer.stopScrubbing();

	}

	@Override
	public void playNextFile() {
		playNext();

	}

	@Override
	public int getOpenState() {
		if ( mMediaPlayer != null ) {
			return mMediaPlayer.getOpenState();
		}
		return 0;
	}

	/**
	 * The name is stored for later players only when a player exists right now.
	 */
	public void setDefaultAudioRenderer(String audioRenderType) {
		if ( mMediaPlayer != null ) {
			mDefaultAudioRenderer = audioRenderType;
			MediaPlayer.setDefaultAudioRenderer(audioRenderType);
		}
	}


	/**
	 * Creates the player on demand; play uses this to register an item's subtitles before
	 * setVideoPath.
	 */
	@Override
	public void addTimedTextSource(String szName, String szFormat, String szType) {

		if ( mMediaPlayer == null ) {
			initMediaPlayer();
		}

		if ( mMediaPlayer != null ) {
			mMediaPlayer.addTimedTextSource(szName, szFormat, szType);
		}
	}

	/**
	 * Derives a target size for mVideoLayout from the video size, with any aspect-ratio override
	 * applied, and the view size. FIT keeps the whole frame inside the view, CROP fills the view
	 * and lets the frame overflow, and FILL stretches it. Unknown modes give 0x0. The result goes
	 * to setResizeVideo.
	 */
	@SuppressLint("NewApi")
	public void setScalingMode(int scalingMode, boolean isSetLayoutChecked) {

		if ( mMediaPlayer == null ) {
			return ;
		}

		double w = mMediaPlayer.getVideoWidth();
		double h = mMediaPlayer.getVideoHeight();

		Log.i(TAG, "video: " + w + ", " + h);

		// The override keeps the longer side and recomputes the other. For example, a 1920x1080
		// video with a 4:3 override has w >= h, so h becomes 3 * 1920 / 4 = 1440.
		if ( mAspectRatioWidth > 0 && mAspectRatioHeight > 0 ) {
			if(w >= h)
			{
				h = mAspectRatioHeight * w / mAspectRatioWidth;
			}
			else
			{
				w = mAspectRatioWidth * h / mAspectRatioHeight;
			}
		}

		// A zero size, as reported before metadata is known, is raised to 1 so the ratios below
		// never divide by zero.
		if(w == 0)
			w = 1;

		if(h == 0)
			h = 1;

		int bestWidth;
		int bestHeight;
		
		double viewHeight = getHeight(); 
		double viewWidth = getWidth();
		
		switch (scalingMode) {
		// Example with a 1920x1080 view. A 1280x720 video gives fitHeight 1920 / 1280 * 720 =
		// 1080, which fits, so the result is 1920x1080. A 1440x1080 video gives fitHeight 1440,
		// which is over 1080, so the result is 1440x1080 with side bars.
		case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT:
			// keep the ratio inside the view
			if(h < w) {
				double fitHeight = viewWidth / w * h;
				if(fitHeight > viewHeight) {
					bestHeight = (int) viewHeight;
					bestWidth = (int)(w * (viewHeight / h));
				} else {
					bestHeight = (int) fitHeight;
					bestWidth = (int) viewWidth;
				}
			} else {
				double fitWidth = viewHeight / h * w;
				if(fitWidth > viewWidth) {
					bestHeight = (int)(h * (viewWidth / w));
					bestWidth = (int) viewWidth;
				} else {
					bestHeight = (int) viewHeight;
					bestWidth = (int) fitWidth;
				}
			}
			break;

		// Scales along the axis with more spare room. For example, a 1920x1080 view with a
		// 1440x1080 video has 480 > 0, so the result is 1920x1440; setResizeVideo then gives top
		// margin -180, so the overflow is cropped.
		case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING:
			if(viewWidth - w > viewHeight - h) {
				bestHeight = (int)(h * (viewWidth / w));
				bestWidth = (int) viewWidth;
			} else {
				bestHeight = (int) viewHeight;
				bestWidth = (int)(w * (viewHeight / h));
			}
			break;

		case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL:
			// stretch to the view
			bestHeight = (int) viewHeight;
			bestWidth = (int) viewWidth;
			break;

		default:
			bestWidth = 0;
			bestHeight = 0;
			break;
		}

		// The mode is stored after the resize is requested; the early return above leaves it
		// unchanged when there is no player.
		setResizeVideo(bestWidth, bestHeight, isSetLayoutChecked);
		mScalingMode = scalingMode;
	}


	/**
	 * Backend used by the next initMediaPlayer; changed only through setDecoderType and the
	 * embedded-only downgrade.
	 */
	private int mDecoderType = DecoderType.NPLAYER;
	private String mSelectUPnPSubtitlePath = null;

	/**
	 * Set by setDecoderType when a player exists and cleared in the next onPrepared.
	 */
	private boolean mIsTryDecoderChange = false;


	/**
	 * What-code for mHandler's text-removal message.
	 */
	private final int MSG_DELETE_TEXT_VIEW = 4096;

	/**
	 * Both overlays start enabled; onPrepared and the timed-text listeners read these flags on
	 * every event.
	 */
	private boolean mIsShowLyrics = true;
	private boolean mIsShowSubtitle = true;
	private IMediaController.HardwareDecoderControl mHardwareDecoderControl;

	private boolean mIsLyricsFlag = false;

	private final float MAX_FONT_PIXEL_SIZE = 200;
	private final float MIN_FONT_PIXEL_SIZE = 30;
	private final float FONT_CHANGED_PIXEL_UNIT = 2;

	@Override
	public void setEnabledEmbeddedSubtitleFonts(boolean isEnabled) {
		if ( mMediaPlayer != null ) {
			mMediaPlayer.setEnabledEmbeddedSubtitleFonts(isEnabled);
		}
	}

	public static final int SUBTITLE_LAYER_TYPE_WEBVIEW = 0;
	public static final int SUBTITLE_LAYER_TYPE_TEXTVIEW = 1;


	@Override
	public Bitmap getAttachedPicture() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getAttachedPicture();
		}

		return null;
	}

	public Bitmap capture() {
		isThreadExit = false;
		new Thread() {
			@Override
			public void run() {
				try {
					if(mSurfaceView != null) {
						bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
						Canvas bitmapCanvas = new Canvas(bitmap);
						Canvas canvas = mSurfaceView.getHolder().lockCanvas();
						mSurfaceView.draw(bitmapCanvas);
						if(canvas != null) {
							mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
						}
					}
				} finally {
					isThreadExit = true;
				}
			}
		}.start();


		while(!isThreadExit);


		return bitmap;

	}

	/**
	 * Adds the view over the video without storing it in mWaterMarkView, so stopPlayback, onPause
	 * and onResume do not act on it.
	 */
	public void setWaterMarkView(WaterMarkView view) {
		mVideoLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}



	/**
	 * Auto-hide step. While the controller forbids hiding, or the host Activity's window lacks
	 * focus, it reschedules itself through updateHideUITime; otherwise it hides the UI.
	 */
	private Runnable mUIRunnable = new Runnable() {
		public void run() {
			if(mMediaController != null && !mMediaController.isPossibleHideUI()){
				updateHideUITime();
				return;
			}

			if ( getContext() instanceof Activity && hasWindowFocus() == false ) {
				updateHideUITime();
				return;
			}

			hideUI();
		}
	};

	/**
	 * Runs the same hide-or-postpone check for any message it receives, and is also the queue for
	 * mUIRunnable.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if(mMediaController != null && !mMediaController.isPossibleHideUI()) {
				updateHideUITime();
				return;
			}

			if ( getContext() instanceof Activity && hasWindowFocus() == false ) {
				updateHideUITime();
				return;
			}

			hideUI();
		}
	};

	public ISubtitleLayout getSubtitleView() {
		return mSubtitleView;
	}


	public void setOnSubtitlePositionChangedListener(
			OnSubtitlePositionChangedListener listener) {

		mOnSubtitlePositionChangedListener = listener;
	}


	public void setOnSubtitleShowChangedListener(
			OnSubtitleShowChangedListener listener) {
		mOnSubtitleShowChangedListener = listener;
	}

	public void setOnSubtitleFontSizeChangedListener(
			OnSubtitleFontSizeChangedListener onSubtitleFontSizeChangedListener) {
		mOnSubtitleFontSizeChangedListener = onSubtitleFontSizeChangedListener;
	}

	public void setOnSubtitleLongPressedListener( OnSubtitleLongPressedListener l ) {
		mOnSubtitleLongPressedListener = l;
	}
	
	public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener l) {
		mOnSubtitleTrackSelectedListener = l;
	}

	public void setOnSubtitleDownloadListener(MediaPlayer.OnSubtitleDownloadListener l) {
		mOnSubtitleDownloadListener = l;
	}


	public void setOnVideoSizeChanged(MediaPlayer.OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	public void setOnAudioStreamChangedListener(MediaPlayer.OnAudioStreamChangedListener l) {
		mOnAudioStreamChangedListener = l;
	}

	public void setOnVideoStreamChangedListener(MediaPlayer.OnVideoStreamChangedListener l) {
		mOnVideoStreamChangedListener = l;
	}

	public void setOnVideoDecoderChangedListener(MediaPlayer.OnVideoDecoderChangedListener l) {
		mOnVideoDecoderChangedListener = l;
	}

	public void setOnVideoMirrorChangedListener(OnVideoMirrorChangedListener l) {
		mOnVideoMirrorChangedListener = l;
	}

	public void setOnAspectRatioChagnedListener(OnAspectRatioChagnedListener l) {
		mOnAspectRatioChagnedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mCompletionListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnDecoderChangeListener(OnDecoderTypeChangeListener l) {
		mOnDecoderTypeChangeListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnPrepareListener(OnPrepareListener l) {
		mOnPrepareListener = l;
	}

	public void setOnScalingModeChangedListener(OnScalingModeChangedListener l) {
		mOnScalingModeChangedListener = l;
	}

	public void setOnShowUIListener(OnShowUIListener l) {
		mOnShowUIListener = l;
	}

	public void setOnShowLyricsListener(OnShowLyricsListener l) {
		mOnShowLyricsListener = l;
	}

	public int getStatusBarMode() {
		return mStatusBarMode;
	}

	/**
	 * GONE sets fullscreen with no layout limits. OVERLAY sets the same flags only when
	 * isAvailableNavigationBar is false, leaving showUI and hideUI to manage the bars otherwise.
	 * SHOW clears fullscreen and the system-UI flags. Every mode then recomputes the layout and
	 * shows the UI.
	 */
	public void setStatusBarMode(int mode) {
		mStatusBarMode = mode;
		if ( mode == STATUS_BAR_MODE_GONE ) {

			if(getContext() instanceof Activity) {
				((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

		} else if ( mode == STATUS_BAR_MODE_OVERLAY) {
			if(getContext() instanceof Activity && !isAvailableNavigationBar()) {
				((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

		} else if ( mode == STATUS_BAR_MODE_SHOW) {
			if(getContext() instanceof Activity) {
				((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			if(isAvailableNavigationBar()) {
				setSystemUiVisibility(0);
			}

		}
		recalcLayout(false);
		showUI();
	}

	/**
	 * Only records the mode. Unlike setStatusBarMode it applies no window flags; the next showUI
	 * or hideUI applies them.
	 */
	public void setFullScreenMode(boolean isFullScreen) {
		Log.i(TAG, "setFullScreenMode : " + isFullScreen);
		if(isFullScreen) {
			mStatusBarMode = STATUS_BAR_MODE_OVERLAY;
		} else {
			mStatusBarMode = STATUS_BAR_MODE_SHOW;
		}
	}

	/**
	 * The listener gets the size read back from the subtitle view, not the argument.
	 */
	@Override
	public void setSubtitleFontSize(double value) {
		mSubtitleView.setTextSize(value);

		if(mOnSubtitleFontSizeChangedListener != null) {
			mOnSubtitleFontSizeChangedListener.onFontChanged(mSubtitleView.getTextSize());
		}
	}

	/**
	 * Lyrics size as a fraction of view width; values above 1.0 fall back to 0.035. For example,
	 * 0.05 on a 1080 px wide view sets 54 px.
	 */
	public void setTextSize(double fontSize) {
		if ( fontSize > 1.0 ) {
			fontSize = 0.035;
		}
		mFontSize = fontSize;
		int pixelSize = (int) (fontSize * getWidth());
		mTextLyrics.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
	}

	/**
	 * Euclidean distance between the two touch points, in pixels.
	 */
	private double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.pow(Math.abs(x2 - x1), 2) + Math.pow(Math.abs(y2 - y1), 2));
	}

	/**
	 * Scales the lyrics font by the ratio of the current finger distance to the distance at pinch
	 * start, clamped to 0.02 through 1. For example, a base of 0.035 with fingers moving from 200
	 * px to 300 px apart gives 0.0525.
	 */
	private void reiszeSubtitle(float x1, float y1, float x2, float y2) {
		double newDistance = distance(x1, y1, x2, y2);

		if ( mOldDistance == 0 ) {
			mOldDistance = newDistance;
            mOldFontSize = mFontSize;
		}

		double pickUnit = newDistance / mOldDistance;


		double newFontSize = mOldFontSize * pickUnit;
		if(newFontSize > 1) {
			newFontSize = 1;
		} else if(newFontSize < 0.02 ) {
			newFontSize = 0.02;
		}

		setTextSize(newFontSize);
	}


	private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;

	private void setB2bSettings(int height, int width, HashMap<String, Object> settings) {
		if ( mWaterMarkView == null ) {
			mWaterMarkView = new WaterMarkView(getContext());
			mVideoLayout.addView(mWaterMarkView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		JSONObject jsonObject = new JSONObject(settings);

		try {
			JSONObject propertyObject = jsonObject.getJSONObject("watermark");
			Double duration = propertyObject.getDouble("duration");
			Double size = propertyObject.getDouble("textSize");
			Double interval = propertyObject.getDouble("interval");
			String text = propertyObject.getString("text");
			String position = propertyObject.getString("position");
			int options = toWMOptions(position);
			String colorstr = propertyObject.getString("textColor");
			String color;
			double alpha;
			if ( colorstr.startsWith("#") && colorstr.length() >= 9 ) {
				alpha = Integer.parseInt(colorstr.substring(1, 3), 16)  / 255f;
				color = "#"+ colorstr.substring(3, 9);
			} else {
				alpha = 1;
				color = "#FFFFFF";
			}

			mWaterMarkView.setProperty(options, text, color, alpha, size, interval.intValue(), duration.intValue());
			mWaterMarkView.setText(text);
			mWaterMarkView.setVideoSize(width, height);
			mWaterMarkView.resume();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONObject propertyObject = jsonObject.getJSONObject("content");
			seekTo(propertyObject.getDouble("lastPlayedTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private int toWMOptions(String pos) {
		if (Objects.equals(NativeWaterMarkTypes.TopLeft.getValue(), pos)) {
			return 1;
		} else if (Objects.equals(NativeWaterMarkTypes.TopRight.getValue(), pos)) {
			return 2;
		} else if (Objects.equals(NativeWaterMarkTypes.BottomLeft.getValue(), pos)) {
			return 3;
		} else if (Objects.equals(NativeWaterMarkTypes.BottomRight.getValue(), pos)) {
			return 4;
		} else if (Objects.equals(NativeWaterMarkTypes.Center.getValue(), pos)) {
			return 5;
		} else if (Objects.equals(NativeWaterMarkTypes.RandomInRegion1.getValue(), pos)) {
			return 20;
		} else if (Objects.equals(NativeWaterMarkTypes.RandomInRegion2.getValue(), pos)) {
			return 21;
		} else if (Objects.equals(NativeWaterMarkTypes.RandomInRegion3.getValue(), pos)) {
			return 22;
		} else if (Objects.equals(NativeWaterMarkTypes.RandomInRegion4.getValue(), pos)) {
			return 23;
		} else if (Objects.equals(NativeWaterMarkTypes.RandomInRegion5.getValue(), pos)) {
			return 24;
		} else if (Objects.equals(NativeWaterMarkTypes.RandomInRegion6.getValue(), pos)) {
			return 25;
		} else if (Objects.equals(NativeWaterMarkTypes.RandomInRegionAll.getValue(), pos)) {
			return 26;
		} else {
			throw new IllegalArgumentException("not support " + pos);
		}
	}

	private enum NativeWaterMarkTypes {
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

		NativeWaterMarkTypes(String v) {
			value = v;
		}

		public String getValue() {
			return value;
		}
	}
}
