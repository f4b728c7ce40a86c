/*
 * Hosts video playback for the imported MediaPlayer inside a FrameLayout. The layers are a
 * resizable video container (a SurfaceView and, in one mode, the subtitle view), an optional
 * subtitle overlay, and an attached AquaNMediaController. A player and its SurfaceView are created
 * lazily by initMediaPlayer, which is reached through setVideoPath, setVideoURI or
 * addSubtitleSource, and stopPlayback discards both, so each playlist item runs on a fresh pair.
 * Player callbacks feed state back: onPrepared marks the media usable and reapplies the stored
 * rate, and size changes rerun setScalingMode, whose result setResizeVideo posts to mUIHandler.
 * That handler also drives the controller auto-hide timer and the posted recalcLayout calls that
 * size the controller around navigation bars and cutouts.
 */
package com.ixlefen.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.utils.Util;

import logging.Logger;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.SubtitleInfo;
import player.PlayerUtils;
import settings.SeekSettings;
import uimodule.SystemUiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the controller-facing playback and A-B repeat interfaces itself. It also registers
 * itself as the player's A-B repeat listener, so those events can be relayed to OnABRepeatListener
 * without the player argument.
 */
public class AquaNVideoView extends FrameLayout implements
		AquaNMediaController.MediaPlayerControl,
		AquaNMediaController.ABRepeatControl, MediaPlayer.OnABRepeatListener {

	/**
	 * Player info codes for buffering; onInfo only logs them, and still passes every code on to
	 * the controller and the client listener.
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public static final int MEDIA_INFO_SUBTITLE_DOWNLOAD_COMPLETE = 0x20000000;
	public static final int MEDIA_INFO_SUBTITLE_DELAYTIME_CHANGED = 0x20000001;

	/**
	 * Open-state info codes matched for logging in the onInfo switch; they are compared directly
	 * with the what argument the player reports.
	 */
	public static final int	MEDIA_INFO_OPENSTATE_OPENING			= 0x10000001;	// opening media.
	public static final int	MEDIA_INFO_OPENSTATE_OPENED				= 0x10000002;	// media opened.
	public static final int	MEDIA_INFO_OPENSTATE_CLOSED				= 0x10000003;	// media closed.
	public static final int MEDIA_INFO_OPENSTATE_AUTHORIZING			= 0x10000004;	// media will authorized ts file.
	public static final int MEDIA_INFO_OPENSTATE_AUTHORIZED				= 0x10000005;	// media has authorized ts file.

	public static final int	MEDIA_INFO_PLAYSTATE_PLAYING				= 0x10000011;	// playing media.
	public static final int	MEDIA_INFO_PLAYSTATE_PAUSED				= 0x10000012;	// paused media.
	public static final int MEDIA_INFO_PLAYSTATE_STOPPED			= 0x10000013;	// stopped media.

	public static final int MEDIA_INFO_PLAYBACK_RATE_UPDATE			= 0x10000020;	// Update Playback Rate
	public static final int MEDIA_INFO_PLAYBACK_AUDIO_DELAY_UPDATE = 0x10000021;	// Update Audio Delay
	public static final int MEDIA_INFO_PLAYBACK_AUDIO_BOOST_UPDATE = 0x10000022;	// Update Audio Boost

	/**
	 * Each playlist method sends this to the controller's onInfo, with extra 0, just before a new
	 * item is loaded.
	 */
	public static final int MEDIA_INFO_PLAYLIST_ITEM_START			= 901;			// Playlist Item Start
	
	/**
	 * stopPlayback passes REPEAT_MODE_CLOSE to the controller's setRepeatMode each time the player
	 * is torn down.
	 */
	public static final int REPEAT_MODE_OPEN = 1;
	public static final int REPEAT_MODE_CLOSE = 2;

	/**
	 * Local orientation codes stored in videoOrientation. They are not ActivityInfo values:
	 * setScreenOrientation translates each one to the matching ActivityInfo constant and ignores
	 * any other number.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR = 0;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 1;
	public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 2;

	/**
	 * Subtitle placement read from settings in createSubtitleView. SCREEN_FIT attaches the
	 * subtitle view to this whole view with a bottom margin. VIDEO_FIT puts it inside
	 * mVideoLayout, so it moves and resizes with the video.
	 */
	public static final int SUBTITLE_SCREEN_FIT = 0;
	public static final int SUBTITLE_VIDEO_FIT = 1;

	/**
	 * Container that setResizeVideo sizes and centres. The SurfaceView is inserted at index 0, so
	 * anything else in it, such as the VIDEO_FIT subtitle view, draws above the video.
	 */
	protected FrameLayout mVideoLayout;
	private boolean mIsLooping = false;
	
	/**
	 * Player type passed to the MediaPlayer constructor. setNativePlayer stores 0 when an embedded
	 * player is requested and 1 otherwise, and initMediaPlayer forces 0 when the SDK supports only
	 * the embedded player. Several getters and getCaptureFrame branch on this value.
	 */
	private int mIsNativePlayer = 1;
	/**
	 * Checked first by both seekTo overloads; while false, every seek is silently dropped.
	 */
	private boolean mIsSeekable = true;
	/**
	 * Visibility flag kept by showUI and hideUI; setMediaController uses it to show or hide a
	 * newly attached controller.
	 */
	private boolean mIsShowUI = true;

	private int mSubtitlePos = SUBTITLE_VIDEO_FIT;
	private boolean mIsEmbededSubTitle = true;
	private boolean mIsExternalSubTitle = true;
	/**
	 * Subtitle bottom offset in dp. init reads it from settings before createSubtitleView converts
	 * it to pixels, and only SUBTITLE_SCREEN_FIT mode uses it.
	 */
	private int SubtitleBottomMargin = 0;
	private int videoOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	/**
	 * Auto-hide delay for the controller, in seconds; a value of 0 disables the hide timer in both
	 * updateHideUITime and hideUI.
	 */
	private int controllerHideTime = 5;

	private AquaNSubtitleView mSubtitleView;

	/**
	 * Last playback rate that was set while a player existed. Each item gets a new player, so
	 * onPrepared reapplies this value to it.
	 */
	private double mPlaybackRate = 1.0;

	private boolean isBackgroundRunning = false;
	protected boolean isFragmentMode = false;

	// ================ Repeat
	private boolean mRepeat = false;
	private int mQualitySelected = -1;

	public final String TAG = "AquaNVideoView";
	/**
	 * Handler bound to the looper of the thread that builds the view. Any message is treated as
	 * the auto-hide tick, whatever its what value: if the controller refuses to hide, the timer
	 * restarts, otherwise hideUI runs. The same handler runs posted recalcLayout and
	 * setResizeVideo work, so removeCallbacksAndMessages(null) in updateHideUITime and hideUI
	 * discards those pending posts too.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if ((mMediaController != null)
					&& (!mMediaController.isPossibleHideUI())) {
				Logger.i("updateHideUI time3333");
				updateHideUITime();
			} else {
				Logger.i("updateHideUI time4444");
				hideUI();
			}
		}
	};

	public static final int MEDIA_TYPE_UNKNOWN = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_AUDIO = 2;

	/**
	 * MIME strings a caller can pass as the mimeType of addSubtitleSource, which forwards the
	 * value unchanged to addTimedTextSource.
	 */
	public static final String MEDIA_MIMETYPE_TEXT_IDXSUB = "application/x-idxsub";
	public static final String MEDIA_MIMETYPE_TEXT_LRC = "application/x-lrc";
	public static final String MEDIA_MIMETYPE_TEXT_SAMI = "application/smil";
	public static final String MEDIA_MIMETYPE_TEXT_SSA = "application/x-ssa";
	public static final String MEDIA_MIMETYPE_TEXT_SUB = "application/x-sub";
	public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";

	/**
	 * Scaling modes computed in setScalingMode; toggleScreen cycles FIT, then FILL, then
	 * FIT_WITH_CROPPING and back to FIT.
	 */
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FILL = 3;
	private int mScalingMode = VIDEO_SCALING_MODE_SCALE_TO_FIT;

	/**
	 * Playlist that drives playNext, playPrevious and auto-advance in onCompletion; while it is
	 * null, those paths return without doing anything.
	 */
	private MediaPlayerPlayList mMediaPlayerPlayList;

	private boolean showuiSystemChanged = false;

	/**
	 * Client-side A-B repeat callbacks; this view's MediaPlayer.OnABRepeatListener methods forward
	 * each player event here and drop the player argument.
	 */
	public interface OnABRepeatListener {
		void onABRepeatStart();
		void onABRepeatEnd();
		void onSetABRepeatStart();
		void onSetABRepeatEnd();
	}
	
	public interface OnCompletionListener {
		void onCompletion(AquaNVideoView mp);
	}

	public interface OnErrorListener {
		boolean onError(AquaNVideoView mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(AquaNVideoView mp, int what, int extra);
	}

	/**
	 * Consulted before an item plays. Returning false refuses that path, and the playlist methods
	 * move on to another item. Within this class, isAuto is true only when playNext is reached
	 * from onCompletion.
	 */
	public interface OnPrepareListener {
		boolean onPrepare(AquaNVideoView mp,
				String mediaPath, boolean isAuto);
	}

	public interface OnPreparedListener {
		void onPrepared(AquaNVideoView mp);
	}

	public interface OnScalingModeChangedListener {
		void onScalingModeChanged(int mode);
	}

	/**
	 * When set, showUI calls onShowUI instead of restarting the auto-hide timer, so showUI does
	 * not schedule a hide itself.
	 */
	public interface OnShowUIListener {
		void onHideUI();
		void onShowUI();
	}

	public interface OnSubtitleDownloadListener {
		void onSubtitleDownloadComplete(AquaNVideoView mp);
	}

	public interface OnTimedTextListener {
	}

	public interface OnVideoDecoderChangedListener {
	}
	
	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(AquaNVideoView mp, int width, int height);
	}

	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	/**
	 * Current player. It is null until initMediaPlayer succeeds and again after stopPlayback
	 * releases it, so delegating methods check it and fall back to a default value.
	 */
	private MediaPlayer mMediaPlayer;
	private android.media.MediaPlayer mAndroidMediaPlayer;
	/**
	 * CreateSurfaceView creates this with each player and removeSurfaceView drops it; getHolder
	 * returns null while it is null.
	 */
	protected SurfaceView mSurfaceView = null;
	/**
	 * Surface object taken from the holder right after the view is built; setRenderDisplay passes
	 * it to the player only for player type 1.
	 */
	protected Surface mSurface = null;
	private OnSubtitleDownloadListener mOnSubtitleDownloadListener;
	private OnPrepareListener mOnPrepareListener;
	private OnABRepeatListener mOnABRepeatListener;
	private OnScalingModeChangedListener mOnScalingModeChangedListener;
	private OnTimedTextListener mOnTimedTextListener;
	private OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
	private SystemUiHelper mSystemUiHelper;
	private OnShowUIListener mOnShowUIListener;

	/**
	 * Client callback added to each new SurfaceView's holder and removed before that view is
	 * discarded; setting it affects only surfaces created afterwards.
	 */
	private SurfaceHolder.Callback surfaceCallBackListener;
	private AquaNMediaController mMediaController;

	public AquaNVideoView(Context context) {
		super(context);
		init();
	}

	public AquaNVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The player type is stored before init; initMediaPlayer reads it later when it builds the
	 * player.
	 */
	public AquaNVideoView(Context context, boolean useEmbeddedPlayer) {
		super(context);
		setNativePlayer(useEmbeddedPlayer);
		init();
	}
	/**
	 * isFragmentMode must be set before init, which skips creating SystemUiHelper in fragment
	 * mode. recalcLayout also uses it to choose this view's size instead of the screen size.
	 */
	public AquaNVideoView(Context context, boolean useEmbeddedPlayer, boolean isFragment) {
		super(context);
		isFragmentMode = isFragment;
		setNativePlayer(useEmbeddedPlayer);
		init();
	}

	/**
	 * True from onPrepared until stopPlayback. For player type 0 it gates getCurrentPosition,
	 * getDuration and getPlaybackRate, which return 0, 0 and 1.0 before preparation.
	 */
	private boolean isPrepareMediaState = false;

	@Override
	public void seekTo(final double pos) {

		if (!mIsSeekable)
			return;
		if (mMediaPlayer == null)
			return;

		if ((pos > getDuration()) || (pos < 0)) {
			Log.i(TAG, "2222SeekTo Cancle=" + pos);
			return;

		}

		Log.i(TAG, "2222SeekTo=" + pos);

		mMediaPlayer.seekTo(pos);

	}

	@Override
	public void seekTo(final double pos, final double endTime,
			final double length) {

		if (!mIsSeekable)
			return;
		if (mMediaPlayer == null)
			return;

		if ((pos > getDuration()) || (pos < 0)) {
			Log.i(TAG, "1111SeekTo Cancle=" + pos);
			return;

		}

		Log.i(TAG, "1111SeekTo=" + pos);

		mMediaPlayer.seekTo(pos, endTime, length);
	}

	/**
	 * Installs the list and starts at its next item through playNext(false).
	 */
	public void setMediaPlayerList(MediaPlayerPlayList playList) {
		Logger.d("Lane setMediaPlayerList 1");
		setMediaPlayerList(playList, null);
	}

	/**
	 * Recomputes the video size for the new mode, then tells the controller the mode actually
	 * stored. With no player the mode is not stored, so the controller receives the old one.
	 */
	public void setScalingMode(int mScalingModeValue) {
		setScalingMode(mScalingModeValue, false);
		if (mMediaController != null) {
			mMediaController.onScalingModeChanged(getScalingMode());
		}
	}

	/**
	 * Stores the list, then plays the given item or, when the item is null, advances with
	 * playNext(false). The no-listener path through play treats an item that is not in the list by
	 * moving to the list's next entry instead.
	 */
	public void setMediaPlayerList(MediaPlayerPlayList playList,
			MediaPlayerItem playItem) {
		mMediaPlayerPlayList = playList;

		if (playItem != null) {
			Logger.d("Lane setMediaPlayerList 2");
			playMediaPlayItem(playItem);
			return;
		} else {
			Logger.d("Lane setMediaPlayerList 3");
			playNext(false);
		}

	}

	/**
	 * Computes the container size from the player's video size and this view's size, hands it to
	 * setResizeVideo, and only then records the mode. With no player it returns before storing the
	 * mode. onVideoSizeChanged and recalcLayout call it to reapply the current mode after a size
	 * change.
	 */
	public void setScalingMode(int mScalingModeValue, boolean animate) {
		if (mMediaPlayer == null)
			return;
		
		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();
		int containerWidth = this.getWidth();
		int containerHeight = this.getHeight();
		
		// 0 나누기 방지..
		videoWidth = videoWidth == 0 ? 1 : videoWidth;
		videoHeight = videoHeight == 0 ? 1 : videoHeight;
		containerWidth = containerWidth == 0 ? 1 : containerWidth;
		containerHeight = containerHeight == 0 ? 1 : containerHeight;
		
		Log.i(TAG, String.format("setScalingMode : %d,%d,%d,%d", videoWidth,
				videoHeight, containerWidth, containerHeight));

		int result_width = 0;
		int result_height = 0;
		switch (mScalingModeValue) {
		// Crop mode fills the container's longer side and lets the other side overflow. For
		// example, a 1920x1080 video in a 1080x1920 portrait view gets height 1920 and width
		// 1920/1080*1920 = 3413, centred with negative margins.
		case VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING: {
			if (containerHeight > containerWidth) {
				result_height = containerHeight;
				result_width = (int) (((double) result_height / (double) videoHeight) * videoWidth);
			} else {
				result_width = containerWidth;
				result_height = (int) (((double) result_width / (double) videoWidth) * videoHeight);
			}
			Log.i(TAG,
					"VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING result width="
							+ result_width + "      height=" + result_height);
			break;
		}
		case VIDEO_SCALING_MODE_SCALE_TO_FIT: {
			// Fit mode keeps the aspect ratio inside the container. For a portrait video, height
			// becomes the limit if scaling to full width would exceed the container height;
			// otherwise width does.
			if (videoHeight > videoWidth) {
				if (((double) containerWidth / (double) videoWidth)
						* videoHeight > (double) containerHeight) {
					result_height = containerHeight;
					result_width = (int) (((double) result_height / (double) videoHeight) * videoWidth);
				} else {
					result_width = containerWidth;
					result_height = (int) (((double) result_width / (double) videoWidth) * videoHeight);
				}
			} else {
				// Landscape or square video. For example, a 1920x1080 video in a 1080x1920 view:
				// 1920/1080*1920 = 3413 > 1080, so width is 1080 and height is 1080/1920*1080 =
				// 607.
				if (((double) containerHeight / (double) videoHeight)
						* videoWidth > (double) containerWidth) {
					result_width = containerWidth;
					result_height = (int) (((double) result_width / (double) videoWidth) * videoHeight);

				} else {
					result_height = containerHeight;
					result_width = (int) (((double) result_height / (double) videoHeight) * videoWidth);
				}
			}
			Log.i(TAG,
					String.format("VIDEO_SCALING_MODE_SCALE_TO_FIT : result width="
							+ result_width + "      height=" + result_height));
			break;
		}
		// Fill stretches the video over the whole container and ignores the aspect ratio.
		case VIDEO_SCALING_MODE_SCALE_TO_FILL: {
			result_width = containerWidth;
			result_height = containerHeight;
			Log.i(TAG,
					"VIDEO_SCALING" 
					+"VIDEO_SCALING_MODE_SCALE_TO_FILL" 
							+ " result width="
							+ result_width + "      height=" + result_height);
			break;
		}
		}
		// The size is applied later on mUIHandler, so mVideoLayout keeps its old dimensions until
		// that post runs.
		setResizeVideo(result_width, result_height, animate);
		mScalingMode = mScalingModeValue;
	}

	private void clearSurface(Surface surface) {
		if (surface != null) {
			surface.isValid();
		}
	}

	/**
	 * Display.getSize reports the area apps may use, which excludes system decorations such as the
	 * navigation bar; getNavigationBarSize compares it with the real size.
	 */
	public static Point getAppUsableScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Replaces any existing SurfaceView, so mVideoLayout holds at most one. mSurfaceView must be
	 * assigned before getHolder is used, because getHolder reads it. The view is marked secure,
	 * which keeps its contents out of screenshots and off non-secure displays; setSecure can
	 * change this only until the next surface is built.
	 */
	void CreateSurfaceView() {
		removeSurfaceView();

		Log.i(TAG, "==========CreateSurfaceView==========");

		mSurfaceView = new SurfaceView(getContext());

		if (surfaceCallBackListener != null) {
			getHolder().addCallback(surfaceCallBackListener);
		}
		// The Surface object exists now, but it becomes usable only after the holder reports
		// surfaceCreated.
		mSurface = getHolder().getSurface();

		Log.i(TAG, "==========SetSecure Set==1111========");
		Log.i(TAG, "==========SetSecure Set==========");
		mSurfaceView.setSecure(true);

		FrameLayout.LayoutParams surface_params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSurfaceView.setLayoutParams(surface_params);

		// keep the surface below the subtitle view
		mVideoLayout.addView(mSurfaceView ,0);
	}

	/**
	 * Creates a player first if none exists. This is how the playlist methods get a new player
	 * after stopPlayback when the item has subtitles. A URL whose name cannot be extracted is
	 * still added, with an empty name.
	 */
	public void addSubtitleSource(String url, String mimeType) {

		if (mMediaPlayer == null)
			initMediaPlayer();
		if (mMediaPlayer == null)
			return;

		Log.i(TAG, "addSubtitleSource=" + url);
		String oonlySubtitleFileName = "";
		try {
			oonlySubtitleFileName = Util.getFileOnlyName(url);
		} catch (Exception e) {

		}
		mMediaPlayer.addTimedTextSource(oonlySubtitleFileName, url, mimeType);

	}

	@Override
	public boolean canPause() {
		if (mMediaPlayer != null)
			return mMediaPlayer.isPlaying();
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
	 * The placement read from settings overrides the field default. SCREEN_FIT converts
	 * SubtitleBottomMargin from dp to pixels (20 dp at density 3 is 60 px) and adds the view
	 * across this whole view. VIDEO_FIT adds it to mVideoLayout after the children already there.
	 * Any other stored value leaves the view created but not attached. Visibility then follows the
	 * hide-subtitle setting.
	 */
	void createSubtitleView() {
		mSubtitlePos = SeekSettings.getOutputSubtitle(getContext());

		mSubtitleView = new AquaNSubtitleView(getContext());
		if (mSubtitlePos == SUBTITLE_SCREEN_FIT) { // Subtitle on the main view
			Log.i(TAG, "add Sub main");
			float defaultMargin = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, SubtitleBottomMargin,
					getResources().getDisplayMetrics());
			mSubtitleView.setSubtitleinitPosition(defaultMargin);
			addView(mSubtitleView, -1, -1);
		} else if (mSubtitlePos == SUBTITLE_VIDEO_FIT) {// Subtitle above the video surface
			mVideoLayout.addView(mSubtitleView, -1, -1);
			Log.i(TAG, "Sub mVideoLayout");
		}
		showSubtitleView(!SeekSettings
				.isSubtitleHide(getContext()));
	}

	public void deselectTrack(int index) {
		MediaPlayer mp = getMediaPlayer();
		if (mp != null) {
			mp.deselectTrack(index);
		}
	}

	/**
	 * The layout flags are always set, so content may extend behind the system bars; only
	 * full-screen mode also hides the navigation and status bars.
	 */
	protected void enableFullScreen(boolean isFullscreenMode) {
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

		if (isFullscreenMode) {
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		setSystemUiVisibility(flags);
	}

	@Override
	public double getABRepeatEndPosition() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getABRepeatEndPosition();
		return -1;
	}

	@Override
	public double getABRepeatStartPosition() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getABRepeatStartPosition();
		return -1;
	}

	/**
	 * Returns 100 as the default when no player exists.
	 */
	public double getAudioBoost() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getAudioBoost();
		}

		return 100;
	}

	public double getAudioDelayTime() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getAudioDelayTime();
		}
		return 0;
	}

	/**
	 * Saves the current frame as a JPEG at quality 100 to path, replacing any existing file. It is
	 * tried only for player type 1, when at least two tracks exist and the first is video. It
	 * returns false in every other case, when the snapshot is null, or when writing throws.
	 */
	public boolean getCaptureFrame(String path) {
		boolean isSuccess = false;
		if (mIsNativePlayer == 1
				&& mMediaPlayer != null) {

			ArrayList<TrackInfo> tracks = getTrackInfos();
			if (tracks != null && tracks.size() >= 2) {
				// the first track must be a video track
				if (tracks.get(0).getTrackType() != TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
					return false;

				Bitmap capturedCurrentFrame = mMediaPlayer.getSnapshot();
				Log.i(TAG, "getCaptureFrame111111=");
				if (capturedCurrentFrame != null) {
					try {
						Log.i(TAG, "getCaptureFrame=" + capturedCurrentFrame.toString());
						File file = new File(path);

						if (file.exists()) {
							file.delete();
						}

						file.createNewFile();
						FileOutputStream out = new FileOutputStream(file, false);
						capturedCurrentFrame.compress(
								Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
						isSuccess = true;
						Log.i(TAG, "getCaptureFrame end=");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuccess;
	}

	public int getControllerHideTime() {
		return controllerHideTime;
	}

	@Override
	public double getCurrentPosition() {
		if (mIsNativePlayer==0) {
			if (isPrepareMediaState==false) {
				Log.i(TAG, "==getCurrentPosition=isPrepareMediaState="
						+ isPrepareMediaState);
				return 0;
			} else if (mMediaPlayer != null) {

				return mMediaPlayer.getCurrentPosition();
			} else {

				return 0;
			}
		} else {
			if (mMediaPlayer != null) {

				return mMediaPlayer.getCurrentPosition();
			} else {
				return 0;
			}

		}
	}

	@Override
	public double getDuration() {
		// Same gating as getCurrentPosition; both seekTo overloads use this value as their upper
		// bound.
		if (mIsNativePlayer==0) {
			if (isPrepareMediaState==false) {
				Log.i(TAG, "==getDuration=isPrepareMediaState="
						+ isPrepareMediaState);
				return 0;
			} else if (mMediaPlayer != null) {

				return mMediaPlayer.getDuration();
			} else {
				return 0;
			}
		} else {
			if (mMediaPlayer != null) {

				return mMediaPlayer.getDuration();
			} else {
				return 0;
			}

		}
	}

	public boolean getHardwareCodecEnabled(String type) {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getHardwareCodecEnabled(type);
		}

		return false;
	}

	/**
	 * Null until CreateSurfaceView runs and again after removeSurfaceView; setVideoPath and
	 * setVideoURI check it for null before changing the format.
	 */
	public SurfaceHolder getHolder() {
		if (mSurfaceView == null) {
			return null;
		}
		return mSurfaceView.getHolder();
	}

	public AquaNMediaController getMediaController() {
		return mMediaController;
	}

	/**
	 * Returns this view's own flag, set by showUI and hideUI, rather than asking the controller.
	 */
	public boolean getMediaControllerVisible() {
		return mIsShowUI;
	}

	@Override
	public MediaPlayerPlayList getMediaPlayerPlayList() {
		return mMediaPlayerPlayList;
	}

	private MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Builds a decoder config by querying hardware support for each named codec. It runs on every
	 * initMediaPlayer call, so each new player is configured with fresh results, except the three
	 * WMV entries, which are passed as false whatever the query found.
	 */
	private MediaPlayerConfig getMediaPlayerConfig() {
		boolean availableHEVC;
		boolean availableH264;
		boolean availableH264Hi10p;
		boolean availableH263;
		boolean availableMPEG4;
		boolean availableMPEG2;
		boolean availableMPEG1;
		boolean availableMP43;
		boolean availableMP42;
		boolean availableMPG4;

		boolean availableVP9;
		boolean availableVP8;

		boolean availableVC1;
		boolean availableWMV;
		boolean availableWMV1;
		boolean availableWMV2;
		boolean availableMJPEG;
		boolean availableFLV1;

		availableHEVC = MediaPlayer
				.isHardwareCodecAvailableNative("hevc");
		availableH264 = MediaPlayer
				.isHardwareCodecAvailableNative("h.264");
		availableH264Hi10p = MediaPlayer
				.isHardwareCodecAvailableNative("h.264(hi10p)");
		availableH263 = MediaPlayer
				.isHardwareCodecAvailableNative("h.263");
		availableMPEG4 = MediaPlayer
				.isHardwareCodecAvailableNative("mpeg4");
		availableMPEG2 = MediaPlayer
				.isHardwareCodecAvailableNative("mpeg2");
		availableMPEG1 = MediaPlayer
				.isHardwareCodecAvailableNative("mpeg1");
		availableMP43 = MediaPlayer
				.isHardwareCodecAvailableNative("mp43");
		availableMP42 = MediaPlayer
				.isHardwareCodecAvailableNative("mp42");
		availableMPG4 = MediaPlayer
				.isHardwareCodecAvailableNative("mpg4");

		availableVP9 = MediaPlayer
				.isHardwareCodecAvailableNative("vp9");
		availableVP8 = MediaPlayer
				.isHardwareCodecAvailableNative("vp8");

		availableVC1 = MediaPlayer
				.isHardwareCodecAvailableNative("vc1");
		availableWMV = MediaPlayer
				.isHardwareCodecAvailableNative("wmv");
		availableWMV1 = MediaPlayer
				.isHardwareCodecAvailableNative("wmv");
		availableWMV2 = MediaPlayer
				.isHardwareCodecAvailableNative("wmv2");
		availableWMV1 = MediaPlayer
				.isHardwareCodecAvailableNative("wmv1");
		availableMJPEG = MediaPlayer
				.isHardwareCodecAvailableNative("mjpeg");
		availableFLV1 = MediaPlayer
				.isHardwareCodecAvailableNative("flv1");

		Log.i(TAG, "availableH263 : " + availableH263);
		Log.i(TAG, "availableH264 : " + availableH264);
		Log.i(TAG, "availableH264Hi10p : " + availableH264Hi10p);
		Log.i(TAG, "availableHEVC : " + availableHEVC);
		Log.i(TAG, "availableMPEG2 : " + availableMPEG2);
		Log.i(TAG, "availableMPEG4 : " + availableMPEG4);
		Log.i(TAG, "availableVP8 : " + availableVP8);
		Log.i(TAG, "availableWMV : " + availableWMV);
		Log.i(TAG, "availableVC1 : " + availableVC1);

		// WMV, WMV1 and WMV2 hardware decoding is always disabled
		MediaPlayerConfig config = new MediaPlayerConfig(true, availableHEVC,
				availableH264, availableH264Hi10p, availableH263, availableMPEG4,
				availableMPEG2, availableMPEG1, availableMP43, availableMP42,
				availableMPG4, availableVP9, availableVP8, availableVC1,
				false, false, false, availableMJPEG, availableFLV1);
		return config;
	}

	/**
	 * Returns -1 when no player exists.
	 */
	public int getOpenState() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getOpenState();
		}
		return -1;
	}

	@Override
	public double getPlaybackRate() {
		if (mMediaPlayer != null) {
			if (mIsNativePlayer==0) {
				if (isPrepareMediaState) {
					Log.i(TAG, "==getPlaybackRate=isPrepareMediaState="
							+ isPrepareMediaState);
					Log.i(TAG, "==getPlaybackRate=getPlaybackRate="
							+ mMediaPlayer.getPlaybackRate());
					return mMediaPlayer.getPlaybackRate();
				} else {
					return 1.0;
				}
			} else {
				return mMediaPlayer.getPlaybackRate();
			}
		} else {
			return 0;
		}
	}

	public int getScalingMode() {
		return mScalingMode;
	}

	public double getSubtitleDelay() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getSubtitleDelay();
		}
		return 0;
	}

	public int getSubtitleFontSize() {
		if (mSubtitleView != null)
			return mSubtitleView.getSubtitleFontSize();
		else
			return 0;
	}

	public List<Subtitle> getSubtitleList() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getSubtitleList();
		}
		return null;
	}

	public ArrayList<TrackInfo> getSubtitleTrackInfos() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getSubtitleTrackInfos();
		}

		return null;
	}

	/**
	 * Returns copies of the player's subtitle tracks, built with null as the second constructor
	 * argument. It returns null when there is no player or the list is empty, so callers must
	 * handle null rather than an empty list.
	 */
	public ArrayList<TrackInfo> getSubtitleTracks() {
		if (mMediaPlayer != null) {
			ArrayList<TrackInfo> subTrack = mMediaPlayer
					.getSubtitleTrackInfos();

			if (subTrack != null && subTrack.size() > 0) {
				ArrayList<TrackInfo> mTrackList = new ArrayList<TrackInfo>();

				for (int i = 0, size = subTrack.size(); i < size; i++) {
					TrackInfo trackInfo = subTrack.get(i);
					TrackInfo mMediaTrack = new TrackInfo(
							trackInfo.getTrackType(), null, trackInfo.getName(), trackInfo.getSubtype(),
							trackInfo.getLanguage(), trackInfo.isEnabled());
					mTrackList.add(mMediaTrack);
				}

				return mTrackList;
			} else {
				return null;
			}
		}

		return null;
	}

	public AquaNSubtitleView getSubtitleView() {
		return mSubtitleView;
	}

	/**
	 * Copies all tracks the same way, but only for a nonzero player type; type 0 gets null.
	 * getCaptureFrame relies on the order of this list and expects a video track at index 0.
	 */
	public ArrayList<TrackInfo> getTrackInfos() {
		if (mMediaPlayer != null && mIsNativePlayer != 0) {
			ArrayList<TrackInfo> audiotrack = mMediaPlayer.getTrackInfo();

			if (audiotrack != null && audiotrack.size() > 0) {

				ArrayList<TrackInfo> mTrackList = new ArrayList<TrackInfo>();

				for (int i = 0, size = audiotrack.size(); i < size; i++) {

					TrackInfo trackInfo = audiotrack.get(i);
					TrackInfo mMediaTrack = new TrackInfo(
							trackInfo.getTrackType(), null, trackInfo.getName(), trackInfo.getSubtype(),
							trackInfo.getLanguage(), trackInfo.isEnabled());

					mTrackList.add(mMediaTrack);
				}

				return mTrackList;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns -1 to signal that no player exists, which is distinct from a player reporting 0.
	 */
	public int getVideoHeight() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getVideoHeight();
		}

		return -1;
	}

	public int getVideoOrientation() {
		return videoOrientation;
	}

	public int getVideoWidth() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getVideoWidth();
		}

		return -1;
	}

	/**
	 * Always returns true, so recalcLayout never takes its branch for a missing navigation bar.
	 */
	private boolean isAvailableNavigationBar() {
		return true;
	}

	/**
	 * Reads the decor view's visible frame and returns true when the display width equals that
	 * frame's bottom edge. Returns false for any context that is not an AppCompatActivity.
	 */
	private boolean isNavigationBarRightOfContent() {
		if (!(getContext() instanceof AppCompatActivity)) {
			return false;
		}
		Rect r = new Rect();
		ViewGroup contentView = (ViewGroup) ((AppCompatActivity) getContext()).getWindow().getDecorView();
		contentView.getWindowVisibleDisplayFrame(r);
		Logger.i("recalcLayout getWindowVisibleDisplayFrame  vv2=" + "bottom=" + r.bottom + "  left=" + r.left + "   right=" + r.right + "   top=" + r.top);

		if (getResources().getDisplayMetrics().widthPixels == r.bottom) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When a controller popup is open, only the popup is closed and the hide timer restarts, so
	 * the controller stays visible. Otherwise pending handler work is cancelled (only when a hide
	 * time is set), the system bars and controller are hidden, the flag is cleared, and the client
	 * is notified.
	 */
	public void hideUI() {
		Log.i(TAG, "hideUI");
		if ((mMediaController != null) && (mMediaController.isShowPopupView())) {
			mMediaController.hidePopupView();
			Log.i(TAG, "hideUI222");
			updateHideUITime();
		} else {
			if ((mUIHandler != null) && (getControllerHideTime() != 0)) {
				mUIHandler.removeCallbacksAndMessages(null);
				Log.i(TAG, "hideUI111");
			}
			if (mSystemUiHelper != null) {
				mSystemUiHelper.hide();
			}

			Log.i(TAG, "hideUI555555555");
			if (mMediaController != null) {
				Log.i(TAG, "hideUI777777777777");
				mMediaController.hide();
			}

			this.mIsShowUI = false;
			Log.i(TAG, "hideUI666666666");
			boolean isRight = isNavigationBarRightOfContent();

			if (mOnShowUIListener != null){
				mOnShowUIListener.onHideUI();
			}

		}
	}

	/**
	 * Order matters here. The video container is added first so it sits at the bottom, and the
	 * hide time and subtitle margin are read before createSubtitleView uses the margin; an empty
	 * RelativeLayout goes on top last. SystemUiHelper exists only for an activity outside fragment
	 * mode, and each system-bar visibility change posts recalcLayout. Keep-screen-on is set for
	 * any activity context.
	 */
	private void init() {
		this.setBackgroundColor(Color.BLACK);
		this.videoOrientation = SeekSettings
				.getScreenRotation(getContext());
		// The saved rotation is applied to the host activity right away, and again on every
		// onResume.
		setScreenOrientation();

		mVideoLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		mVideoLayout.setLayoutParams(params);
		addView(mVideoLayout);


		this.controllerHideTime = SeekSettings
				.getMediaControllerHideTime(getContext());
		Log.i(TAG, "MC controllerHideTime=" + controllerHideTime);
		SubtitleBottomMargin = SeekSettings
				.getUserSubtitleViewPos(getContext());
		createSubtitleView();
		RelativeLayout layout = new RelativeLayout(getContext());
		addView(layout, -1, -1);

		if (getContext() instanceof AppCompatActivity && !isFragmentMode) {

			 mSystemUiHelper = new SystemUiHelper(
			 (AppCompatActivity) getContext(), 3,
			 2,
			 new SystemUiHelper.OnVisibilityChangeListener() {
			 @Override
			 public void onVisibilityChange(boolean visible) {
			 if (visible) {
				 Log.i(TAG, "onSystemUiVisibilityChange111=" + visible);
			 } else {
				 Log.i(TAG, "onSystemUiVisibilityChange222=" + visible);
			 }

			 mUIHandler.post(new Runnable() {

			 @Override
			 public void run() {
			 recalcLayout();

			 }
			 });

			 }
			 });

			 mSystemUiHelper.show();


		}
		if (getContext() instanceof AppCompatActivity) {
			if (Build.VERSION.SDK_INT >= 28) {
				// add display cutout area
				WindowManager.LayoutParams lp = ((AppCompatActivity)getContext()).getWindow().getAttributes();
				CutoutHelper.setCutoutMode(lp, 1);
				((AppCompatActivity)getContext()).getWindow().setAttributes(lp);
			}

			( (AppCompatActivity)getContext()).getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	/**
	 * Builds the surface view first, so setRenderDisplay later finds a holder. If anything here
	 * throws, the exception is printed and the method returns with no listeners installed;
	 * mMediaPlayer may then be null or unwired, and callers check it again. The shared HttpServer
	 * is stopped and released each time a player is created.
	 */
	private void initMediaPlayer() {
		try {
			CreateSurfaceView();

			if(nPlayerSDK.isOnlyEmbeddedPlayerSupported()) {
				mIsNativePlayer = 0;
			}
			Log.i(TAG, "mIsNativePlayer : "+ mIsNativePlayer);
			Log.i(TAG, "initMediaPlayer buffer_time: "+ SeekSettings.getBufferSize(getContext()));
			mMediaPlayer = new MediaPlayer(getContext(), mIsNativePlayer,
					getMediaPlayerConfig());
			mMediaPlayer.setNetworkBufferTime(SeekSettings.getBufferSize(getContext()));
			mMediaPlayer.setTimedTextCharset("Auto");
			MediaPlayer.setDefaultAudioRenderer("AudioTrack");

			HttpServer.sharedServer().stop();
			HttpServer.sharedServer().release();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		mMediaPlayer.onPause();

		mMediaPlayer.setExternalSubtitleEnabled(SeekSettings
				.isExternalSubtitle(getContext()));
		// The looping flag saved by stopPlayback or setLooping carries over into each new player.
		mMediaPlayer.setLooping(mIsLooping);
		mMediaPlayer.setOnABRepeatListener(AquaNVideoView.this);
		// Closes the playlist popup and notifies the client first. It then auto-advances with
		// playNext(true) when the player is not looping and a playlist exists, either to the next
		// item or, with list repeat on, by wrapping around.
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i(TAG, "onCompletion");

						if (mMediaController != null && mMediaController.getMediaPlayListView() != null){
							mMediaController.hidePopupView();
						}
						if (mCompletionListener != null)	{
							mCompletionListener.onCompletion(AquaNVideoView.this);
						}

						if ((mMediaPlayer != null) && (!mMediaPlayer.isLooping())
								&& (mMediaPlayerPlayList != null)) {

							if (mMediaPlayerPlayList.hasNext()) {
								Log.i(TAG, "onCompletion hasNext playNext");
								playNext(true);

							} else if ((mMediaPlayerPlayList
									.isMediaListRepeat())) {
								Log.i(TAG, "onCompletion isMediaListRepeat playNext");
								playNext(true);

							}
						}

					}
				});
		// Detaches both the player's completion listener and the client's OnCompletionListener, so
		// after an error the client gets no completion callbacks until it registers again. Reports
		// the error as handled (true) when no client listener is set.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra, String s) {

				mp.setOnCompletionListener(null);
				Log.i(TAG, "onError=" + what + "    extra=" + extra + " s=" + s);
				setOnCompletionListener(null);
				if (mOnErrorListener != null) {
					return mOnErrorListener.onError(
							AquaNVideoView.this, what, extra);
				} else {
					return true;
				}

			}
		});

		// Returns the client listener's answer, or false when none is set.
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Every code, listed or not, is still passed to the controller and then to
				// mOnInfoListener.
				switch (what) {
				case MEDIA_INFO_BUFFERING_START: {
					Log.i(TAG, "onInfo MEDIA_INFO_BUFFERING_START");
					break;
				}
				case MEDIA_INFO_BUFFERING_END: {
					Log.i(TAG, "onInfo MEDIA_INFO_BUFFERING_END");
					break;
				}
				case MEDIA_INFO_OPENSTATE_OPENING: {
					Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENING");
					break;
				}
				case MEDIA_INFO_OPENSTATE_OPENED: {
					Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENED");
					break;
				}
				case MEDIA_INFO_OPENSTATE_AUTHORIZING: {
					Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZING");
					break;
				}
				case MEDIA_INFO_OPENSTATE_AUTHORIZED: {
					Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZED");
					break;
				}
				}

				if (mMediaController != null) {
					mMediaController.onInfo(AquaNVideoView.this, what, extra);
				}
				if (mOnInfoListener != null) {
					return mOnInfoListener.onInfo(
							AquaNVideoView.this, what, extra);
				} else {
					return false;
				}
			}
		});

		// Marks the media as prepared, forces the surface to lay out again, and reapplies
		// mPlaybackRate; both player types do the same. A stored brightness of 0 or more is
		// applied to the screen. Playback is not started here.
		mMediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.i(TAG, "onPrepared");

						isPrepareMediaState = true;
						mSurfaceView.requestLayout();
						mSurfaceView.invalidate();

						if (mIsNativePlayer == 1) {
							Log.i(TAG, "onPrepared NPLAYER Speed Set="
									+ mPlaybackRate);
							mp.setPlaybackRate(mPlaybackRate);

						} else {
							Log.i(TAG, "onPrepared Native Speed Set="
									+ mPlaybackRate);
							mp.setPlaybackRate(mPlaybackRate);
						}

						int updatedBrightness = SeekSettings
								.getPlayerBrightness(getContext());

						if (updatedBrightness >= 0) {
							Log.i(TAG, "onPrepared=brightness="
									+ updatedBrightness);
							PlayerUtils.setScreenBrightness(getContext(), updatedBrightness);
						}

						Log.i(TAG, "Lane mOnPreparedListener Pos ["
								+ mMediaPlayer.getDuration() + "]");

						if (mOnPreparedListener != null) {
							Log.i(TAG, "Lane mOnPreparedListener 1");
							mOnPreparedListener.onPrepared(AquaNVideoView.this);
						}
					}
				});
		// Each subtitle cue text from the player replaces the text in the subtitle view.
		mMediaPlayer
				.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
					@Override
					public void onTimedText(MediaPlayer mp, String subtiteText) {
						Log.i(TAG, "onTimedText subtitle=" + subtiteText);

						if (mOnTimedTextListener != null) {
						}
						if (mSubtitleView != null) {
							mSubtitleView.setText(subtiteText);
						}
					}
				});
		// Reruns layout for the current mode through the two-argument overload, which does not
		// notify the controller, then informs the client.
		mMediaPlayer
				.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width,
												   int height) {
						Log.i(TAG, "onVideoSizeChanged width=" + width + "   height=" + height);

						setScalingMode(mScalingMode, false);

						if (mOnVideoSizeChangedListener != null)
							mOnVideoSizeChangedListener.onVideoSizeChanged(AquaNVideoView.this, width, height);
					}
				});

		// The controller reloads subtitle data from this view before the client is told.
		mMediaPlayer
				.setOnSubtitleDownloadListener(new MediaPlayer.OnSubtitleDownloadListener() {
					@Override
					public void onSubtitleDownloadComplete() {
						Log.i(TAG, "onSubtitleDownloadComplete");
						if (mMediaController != null) {
							mMediaController
									.setSubtitleData(AquaNVideoView.this);
						}
						if (mOnSubtitleDownloadListener != null) {
							mOnSubtitleDownloadListener
									.onSubtitleDownloadComplete(AquaNVideoView.this);
						}
					}
				});
		// Switches between hardware and software decoding are relayed to the controller only.
		mMediaPlayer
				.setOnVideoDecoderChangedListener(new MediaPlayer.OnVideoDecoderChangedListener() {
					@Override
					public void onVideoDecoderChanged(MediaPlayer mp,
													  boolean isHardWareDecoder) {
						Log.i(TAG, "onVideoDecoderChanged");
						if (mMediaController != null) {
							mMediaController.onVideoDecoderChanged(AquaNVideoView.this, isHardWareDecoder);
						}
					}
				});

		// Starts the new player with an empty subtitle line, so text from the previous item does
		// not stay on screen.
		if (mSubtitleView != null) {
			mSubtitleView.setText("");
		}
	}

	/**
	 * Used when no OnPrepareListener is set; does nothing without a playlist. An item found in the
	 * list becomes current, while an item not in it is ignored and the list's next entry is
	 * played, returning if there is none. The old player is released before subtitles are added,
	 * so addSubtitleSource or setVideoPath creates the new one. Load errors are printed and
	 * swallowed.
	 */
	private void play(MediaPlayerItem mPlayItem) {
		Log.i(TAG, "play");
		if (mMediaPlayerPlayList != null) {
			MediaPlayerItem item;
			if (mMediaPlayerPlayList.indexOfItem(mPlayItem) != -1) {
				mMediaPlayerPlayList.setCurrentItem(mPlayItem);
				item = mPlayItem;
			} else {
				item = mMediaPlayerPlayList.next();
				if (item == null) {
					return;
				}
			}

			Log.i(TAG, "play=" + item.getUrl());
			stopPlayback();

			ArrayList<SubtitleInfo> subtitle = item.getSubtitles();
			if (subtitle != null) {
				for (int i = 0; i < subtitle.size(); i++) {
					SubtitleInfo subitem = subtitle.get(i);

					addSubtitleSource(subitem.getUrl(), subitem.getMimeType());

				}
			}

			if (mMediaController != null) {
				mMediaController.onInfo(this, MEDIA_INFO_PLAYLIST_ITEM_START,
						0);

				// The quality spinner shows the controller's remembered quality when list repeat
				// is on with fewer than two items, and the item's own current quality otherwise.
				if (item.getHasQuality()) {
					Logger.d("Lane ShowQualityPlay UI 2");
					if (mMediaController.mediaListRepeat && mMediaPlayerPlayList.getCount()<2) {
						Logger.d("Lane mRepeat " + mMediaController.selectedQuality);
						mMediaController.setQualitySpinnerVisibility(View.VISIBLE, item, mMediaController.selectedQuality);
					} else {
						Logger.d("Lane not mRepeat " + item.getCurrentQualityItemNum());
						mMediaController.setQualitySpinnerVisibility(View.VISIBLE, item, item.getCurrentQualityItemNum());
					}
				}
			}

			try {
				setVideoPath(item.getUrl(), true);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i(TAG, "setVideoPath URL=" + item.getUrl());

			if (mMediaController != null) {
				mMediaController.setTitle(item.getTitle());

			}
			updateMediaControllerButton();
		}
	}

	@Override
	public void playMediaPlayItem(MediaPlayerItem mItem) {

		Log.i(TAG, "playMediaPlayItem");

		if (mOnPrepareListener != null) {
			Logger.d("Lane playMediaPlayItem 1");
			mMediaPlayerPlayList.setCurrentItem(mItem);
			MediaPlayerItem item;

			item = mItem;
			// Counts refusals, so that with list repeat on the search stops after as many refusals
			// as the list has items.
			int refused = 0;

			// The prepare listener may refuse an item. In that case the playlist moves on and the
			// current item is read again. If it refuses the last item and list repeat is off,
			// or every item has been refused, playback stops and the method returns.
			for (;;) {
				if (!mOnPrepareListener.onPrepare(AquaNVideoView.this,
						item.getUrl(), false)) {
					refused++;
					if (mMediaPlayerPlayList.hasNext()) {
						item = mMediaPlayerPlayList.next();

					} else if (!mMediaPlayerPlayList.isMediaListRepeat()
							|| refused >= mMediaPlayerPlayList.getCount()) {
						stopPlayback();
						return;
					} else {
						item = mMediaPlayerPlayList.next();
					}
					item = mMediaPlayerPlayList.getCurrentItem();
				} else {
					break;
				}
			}
			Log.i(TAG, "playMediaPlayItem=" + item.getUrl());

			if (mMediaController != null) {
				mMediaController.onInfo(this, MEDIA_INFO_PLAYLIST_ITEM_START, 0);

				if (item.getHasQuality()) {
					Logger.d("Lane ShowQualityPlay UI 1");
					if (mMediaController.mediaListRepeat && mMediaPlayerPlayList.getCount() < 2) {
						Logger.d("Lane mRepeat " + mMediaController.selectedQuality);
						mMediaController.setQualitySpinnerVisibility(View.VISIBLE, item, mMediaController.selectedQuality);
					} else {
						Logger.d("Lane not mRepeat " + item.getCurrentQualityItemNum());
						mMediaController.setQualitySpinnerVisibility(View.VISIBLE, item, item.getCurrentQualityItemNum());
					}
				}
			}
			// The player is released after the controller update; addSubtitleSource or
			// setVideoPath then creates the new one.
			stopPlayback();

			ArrayList<SubtitleInfo> subtitle = item.getSubtitles();
			if (subtitle != null) {
				for (int i = 0; i < subtitle.size(); i++) {
					SubtitleInfo subitem = subtitle.get(i);

					addSubtitleSource(subitem.getUrl(), subitem.getMimeType());

				}
			}

			try {
				setVideoPath(item.getUrl(), true);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i(TAG, "setVideoPath URL=" + item.getUrl());

			if (mMediaController != null) {
				mMediaController.setTitle(item.getTitle());
			}
			updateMediaControllerButton();
		} else {
			play(mItem);
		}

	}

	/**
	 * Advances the list and plays the next accepted item, passing isAutoPlay to OnPrepareListener.
	 * Returns early when there is no playlist or no next item, and hands off to play when no
	 * listener is set.
	 */
	public void playNext(boolean isAutoPlay) {
		if (mMediaPlayerPlayList == null) {
			return;
		}
		MediaPlayerItem item = mMediaPlayerPlayList.next();

		if (item == null) {
			return;
		}

		if (mOnPrepareListener == null) {
			play(item);
			return;
		}

		int refused = 0;
		// Each refusal moves forward. At the end of the list it wraps only while list repeat is on
		// and fewer refusals than items have occurred. For example, with three items and repeat
		// on, a third refusal at the end stops playback instead of looping forever.
		for (;;) {
			if (mOnPrepareListener.onPrepare(this, item.getUrl(), isAutoPlay)) {
				break;
			}
			refused++;

			if (mMediaPlayerPlayList.hasNext()) {
				item = mMediaPlayerPlayList.next();

			} else if ((mMediaPlayerPlayList.isMediaListRepeat())
					&& refused < mMediaPlayerPlayList.getCount()) {
				item = mMediaPlayerPlayList.next();

			} else {
				// Giving up pauses, releases the player, and refreshes the controller buttons.
				pause();
				stopPlayback();
				updateMediaControllerButton();
				return;
			}
		}

		if (mMediaController != null) {
			mMediaController.onInfo(this, MEDIA_INFO_PLAYLIST_ITEM_START, 0);
			if (item.getHasQuality()) {
				Logger.d("Lane ShowQualityPlay UI 3 pos " + item.getCurrentQualityItemNum());

				if (mMediaController.mediaListRepeat && mMediaPlayerPlayList.getCount() < 2) {
					Logger.d("Lane mRepeat " + mMediaController.selectedQuality);
					mMediaController.setQualitySpinnerVisibility(View.VISIBLE, item, mMediaController.selectedQuality);
				} else {
					Logger.d("Lane not mRepeat " + item.getCurrentQualityItemNum());
					mMediaController.setQualitySpinnerVisibility(View.VISIBLE, item, item.getCurrentQualityItemNum());
				}
			}
		}
		stopPlayback();

		ArrayList<SubtitleInfo> subtitle = item.getSubtitles();
		if (subtitle != null) {
			for (int i = 0; i < subtitle.size(); i++) {
				SubtitleInfo subitem = subtitle.get(i);

				addSubtitleSource(subitem.getUrl(), subitem.getMimeType());

			}
		}

		try {
			setVideoPath(item.getUrl(), true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i(TAG, "setVideoPath URL=" + item.getUrl());

		if (mMediaController != null) {
			mMediaController.setTitle(item.getTitle());
		}
		updateMediaControllerButton();

	}

	/**
	 * Handles the controller's next button; the move is passed as not automatic (isAuto false).
	 */
	@Override
	public void playNextFile() {
		playNext(false);
	}

	@Override
	public void playPrevFile() {
		playPrevious();
	}

	/**
	 * Mirrors playNext, moving backwards with previous and hasPrevious and always passing isAuto
	 * false. After each refusal the current item is read again from the list.
	 */
	public void playPrevious() {
		if (mMediaPlayerPlayList == null) {
			return;
		}
		MediaPlayerItem item = mMediaPlayerPlayList.previous();

		if (item == null) {
			return;
		}

		if (mOnPrepareListener != null) {
			int refused = 0;
			for (;;) {
				if (!mOnPrepareListener
						.onPrepare(this, item.getUrl(), false)) {
					refused++;
					if (mMediaPlayerPlayList.hasPrevious()) {
						item = mMediaPlayerPlayList.previous();
					} else if (mMediaPlayerPlayList.isMediaListRepeat()
							&& refused < mMediaPlayerPlayList.getCount()) {
						item = mMediaPlayerPlayList.previous();

					} else {
						pause();
						stopPlayback();
						updateMediaControllerButton();
						return;
					}
					item = mMediaPlayerPlayList.getCurrentItem();
				} else {
					break;
				}
			}

			if (mMediaController != null) {
				mMediaController.onInfo(this,
						MEDIA_INFO_PLAYLIST_ITEM_START, 0);
			}

			stopPlayback();

			ArrayList<SubtitleInfo> subtitle = item
					.getSubtitles();

			if (subtitle != null) {
				for (int i = 0; i < subtitle.size(); i++) {
					SubtitleInfo subitem = subtitle.get(i);

					addSubtitleSource(subitem.getUrl(), subitem.getMimeType());

				}
			}

			try {
				setVideoPath(item.getUrl(), true);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i(TAG, "setVideoPath URL=" + item.getUrl());

			if (mMediaController != null) {
				mMediaController.setTitle(item.getTitle());
			}
			updateMediaControllerButton();
		} else {
			play(item);
		}
	}

	/**
	 * Sizes the media controller to the screen area the navigation bar leaves free. In landscape
	 * it widens the controller by display cutouts and pins it to one side, then reapplies the
	 * scaling mode. It runs as a post from onSizeChanged, onResume and system-bar visibility
	 * changes.
	 */
	public void recalcLayout() {
		Logger.i("recalcLayout");
		WindowManager windowManager;
		Display display;
		Point psize;
		Point navi_size ;
		boolean isActivity;
		Logger.i("recalcLayoutSystemUI");
		navi_size = getNavigationBarSize(this.getContext());

		Logger.i("recalcLayoutSystemUI x=" + navi_size.x + "   y=" + navi_size.y);

		Context context = getContext();

		if (context instanceof AppCompatActivity) {
			isActivity = true;
			windowManager = ((AppCompatActivity)context).getWindowManager();
			display = windowManager.getDefaultDisplay();
		} else {
			isActivity = false;
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			display = windowManager.getDefaultDisplay();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		psize = new Point();

		int tempWidth;
		int tempHeight;
		int navi_x = 0;

		Logger.i("recalcLayout getSystemUiVisibility=" + getSystemUiVisibility());
		// An activity outside fragment mode uses a screen-derived size; other contexts use this
		// view's own size.
		if (isActivity && !isFragmentMode) {
			boolean isEnableNavi = false;
			boolean navigationBarMissing = false;
			// navigationBarBackground is the decor view's backing view for the navigation bar; its
			// visible rectangle tells whether a bar takes space and where it is.
			View view = ((AppCompatActivity) getContext()).getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);

			if (view != null) {
				Logger.i("recalcLayout getSystemUiVisibility  vv2=" + view.getVisibility());

				Rect visibleRect = new Rect();
				Point globalOffset = new Point();
				view.getGlobalVisibleRect(visibleRect,globalOffset);
				int [] locations = new int[2];
				view.getLocationInWindow(locations);
				Logger.i("recalcLayout getSystemUiVisibility  vv2="+"bottom=" + visibleRect.bottom + "  left=" + visibleRect.left + "   right=" + visibleRect.right + "   top=" + visibleRect.top);
				Logger.i("recalcLayout getSystemUiVisibility  vv2=" + "x=" + globalOffset.x + "  y=" + globalOffset.y);

				Logger.i("recalcLayout getSystemUiVisibility  getLocationInWindow=" + "x=" + locations[0] + "  y=" + locations[1]);
				// The rotation cases pin the controller to the left when this offset is positive,
				// and to the right otherwise.
				navi_x = globalOffset.x;
				int navi_width = visibleRect.right - visibleRect.left;
				// Top minus bottom is negative for any bar that has height; only a result of zero
				// means no visible height.
				int navi_height = visibleRect.top - visibleRect.bottom;

				Logger.i("recalcLayout getSystemUiVisibility  getLocationInWindow=" + "navi_width=" + navi_width + " navi_height=" + navi_height);

				if (navi_height != 0 && navi_width != 0) {
					isEnableNavi = true;
					Logger.i("recalcLayout getSystemUiVisibility isEnableNavi=" + isEnableNavi);
				}

			} else {
				Logger.i("recalcLayout navigationBarBackground null");
				navigationBarMissing = true;
			}


			// This tests that SYSTEM_UI_FLAG_HIDE_NAVIGATION is clear while a navigation bar is
			// measured. In that case the display metrics size is used, which
			// excludes the bar. If the bar view is missing, the metrics size is used as well.
			// Otherwise the real full-screen size is used.
			if (((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) && isEnableNavi) {
				Logger.i("recalcLayout ####1111");
				psize.x = metrics.widthPixels;
				psize.y = metrics.heightPixels;
			} else if(navigationBarMissing){
				Logger.i("recalcLayout ####2222");
				psize.x = metrics.widthPixels;
				psize.y = metrics.heightPixels;
			} else {
				Logger.i("recalcLayout ####333");
				display.getRealSize(psize);
			}

			tempWidth = psize.x;
			tempHeight = psize.y;

		} else {
			tempWidth = getWidth();
			tempHeight = getHeight();
			Logger.i("recalcLayout no Activity widthPixels=" + tempWidth );
			Logger.i("recalcLayout no Activity heightPixels=" + tempHeight );
		}

		Logger.i("recalcLayout widthPixels=" + metrics.widthPixels );
		Logger.i("recalcLayout heightPixels=" + metrics.heightPixels );

		Logger.i("recalcLayout 222 widthPixels=" + tempWidth );
		Logger.i("recalcLayout 22 heightPixels=" + tempHeight );


		// With no cutout, getDisplayCutout returns null; the resulting exception is caught and all
		// four insets stay 0.
		int cutout_left = 0, cutout_right = 0, cutout_bottom = 0, cutout_top = 0;
		try {
			if (isActivity && !isFragmentMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				DisplayCutout mdisplayCutout = ((AppCompatActivity) getContext()).getWindow().
						getDecorView().getRootWindowInsets().getDisplayCutout();
				cutout_left = mdisplayCutout.getSafeInsetLeft();
				cutout_right = mdisplayCutout.getSafeInsetRight();
				cutout_top = mdisplayCutout.getSafeInsetTop();
				cutout_bottom = mdisplayCutout.getSafeInsetBottom();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		if (mMediaController != null) {

			FrameLayout.LayoutParams controllerLp = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
			// SYSTEM_UI_FLAG_HIDE_NAVIGATION has the value 0x2, so this branch runs while the
			// navigation bar is hidden.
			if ((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0x2) {
				Logger.i("recalcLayout SYSTEM_UI_FLAG_HIDE_NAVIGATION=");
				if (isActivity && !isFragmentMode) {
					controllerLp.width = tempWidth;
					controllerLp.height = tempHeight;
					Logger.i("recalcLayout width=" + controllerLp.width);
					Logger.i("recalcLayout height=" + controllerLp.height);

				} else {

					controllerLp.width = getWidth();
					controllerLp.height = getHeight();

				}

			} else {
				// isAvailableNavigationBar always returns true, so an activity gets the
				// screen-derived size and other contexts get this view's size.
				if (isAvailableNavigationBar()) {
					if (isActivity) {
						controllerLp.width = tempWidth;
						controllerLp.height = tempHeight;

						Logger.i("recalcLayout 222width=" +  controllerLp.width );
						Logger.i("recalcLayout 222height=" +  controllerLp.height );

					} else {
						controllerLp.width = getWidth();
						controllerLp.height = getHeight();

						Logger.i("recalcLayout 333width=" +  controllerLp.width );
						Logger.i("recalcLayout 333height=" +  controllerLp.height );
					}
				} else {
					controllerLp.width = getWidth();
					controllerLp.height = getHeight();

					Logger.i("recalcLayout 444width=" +  controllerLp.width );
					Logger.i("recalcLayout 444height=" +  controllerLp.height );
				}
			}

			int rotation = PlayerUtils.getScreenRotation(context);
			switch (rotation) {
				case Surface.ROTATION_0:
					Log.i(TAG, "Surface.ROTATION_0");
					controllerLp.leftMargin = 0;
					break;
				// In landscape the width grows by the amount the left cutout inset exceeds the
				// right. The leftover width becomes a margin: with a view width of 2340, a
				// controller width of 2200 and navi_x 0, leftMargin is 140 and the controller is
				// pinned right.
				case Surface.ROTATION_90: // landscape mode

					Log.i(TAG, "Surface.ROTATION_90");
					int cutoutWidthDiff = cutout_left - cutout_right;
					if (cutoutWidthDiff > 0) {
						Log.i(TAG, "recalcLayout7777 : cutout_left-cutout_right: " + cutoutWidthDiff);
						controllerLp.width = controllerLp.width + cutoutWidthDiff;
					}
					if(navi_x>0){
						controllerLp.leftMargin = 0;
						controllerLp.rightMargin = getWidth() - controllerLp.width;
					} else {
						controllerLp.leftMargin = getWidth() - controllerLp.width;
						controllerLp.rightMargin = 0;
					}
					break;
				case Surface.ROTATION_180:

					Log.i(TAG, "Surface.ROTATION_180");
					controllerLp.leftMargin = 0;
					break;
				// Same as ROTATION_90, with the roles of the left and right insets swapped.
				case Surface.ROTATION_270:
					Log.i(TAG, "Surface.ROTATION_270");
					int diff = cutout_right - cutout_left;
					if (diff > 0) {
						Log.i(TAG, "recalcLayout7777 : cutout_right-cutout_left: " + diff);
						controllerLp.width = controllerLp.width + diff;
					}
					if(navi_x>0){
						controllerLp.leftMargin = 0;
						controllerLp.rightMargin = getWidth() - controllerLp.width;
					} else {
						controllerLp.leftMargin = getWidth() - controllerLp.width;
						controllerLp.rightMargin = 0;
					}
					break;
				default:
					Log.i(TAG, "Unknown screen orientation. Defaulting to portrait.");
					break;
			}

			mMediaController.setLayoutParams(controllerLp);
		}

		// Reapplies the current mode to the new size; this also notifies the controller.
		setScalingMode(getScalingMode());

	}

	/**
	 * Compares the usable and real display sizes: a narrower usable width means a side bar, and a
	 * shorter usable height means a bottom bar. For example, usable 2200x1080 against real
	 * 2340x1080 returns (140, 1080), and equal sizes return (0, 0).
	 */
	public static Point getNavigationBarSize(Context context) {
		Point appUsableSize = getAppUsableScreenSize(context);
		Point realScreenSize = getRealScreenSize(context);

		// navigation bar on the side
		if (appUsableSize.x < realScreenSize.x) {
			return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
		}

		// navigation bar at the bottom
		if (appUsableSize.y < realScreenSize.y) {
			return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
		}

		// navigation bar is not present
		return new Point();
	}

	/**
	 * Display.getRealSize includes system decorations such as the navigation bar.
	 */
	public static Point getRealScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		return size;
	}

	/**
	 * The holder callback is removed while the view still exists, because getHolder reads
	 * mSurfaceView. Does nothing when no surface view exists.
	 */
	void removeSurfaceView() {
		Log.i(TAG, "==========removeSurfaceView==========");
		if (mSurfaceView != null) {
			if (surfaceCallBackListener != null) {
				getHolder().removeCallback(surfaceCallBackListener);
			}
			mVideoLayout.removeView(mSurfaceView);
			mSurfaceView = null;
		}
	}

	/**
	 * Restarts playback through the player's start; does nothing without a player.
	 */
	public void resume() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public void selectSubtitleTrack(int tracknum, boolean check) {
		if (mMediaPlayer != null)
			mMediaPlayer.selectSubtitleTrack(tracknum, check);
	}

	public void selectTrack(int index) {
		MediaPlayer mp = getMediaPlayer();
		if (mp != null) {
			mp.selectTrack(index);
		}
	}

	@Override
	public void setABRepeatEndPostion(double position) {
		if (mMediaPlayer != null)
			mMediaPlayer.setABRepeatEndPosition(position);
	}

	/**
	 * The A-B repeat setters forward to the player and are ignored while no player exists.
	 */
	@Override
	public void setABRepeatMode(int mode) {
		if (mMediaPlayer != null)
			mMediaPlayer.setABRepeatMode(mode);
	}

	@Override
	public void setABRepeatStartPosition(double position) {
		if (mMediaPlayer != null)
			mMediaPlayer.setABRepeatStartPosition(position);
	}

	public void setAudioBoost(double mAudioBoost) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setAudioBoost(mAudioBoost);
		}
	}

	public void setAudioDelayTime(double mDelayms) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setAudioDelayTime(mDelayms);
		}
	}

	/**
	 * Stored only; takes effect the next time updateHideUITime schedules a tick, and a value of 0
	 * disables auto-hide.
	 */
	@Override
	public void setControllerHideTime(int mHideTime) {
		this.controllerHideTime = mHideTime;
	}

	public boolean isEmbededSubTitle() {
		return mIsEmbededSubTitle;
	}

	public void setEmbededSubTitle(boolean value) {
		mIsEmbededSubTitle = value;
	}

	public boolean isExternalSubTitle() {
		return mIsExternalSubTitle;
	}

	public void setExternalSubTitle(boolean value) {
		mIsExternalSubTitle = value;
	}

	@Override
	public boolean isABRepeatMode() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isABRepeatMode();
		}
		return false;
	}

	public boolean isHardwareVideoDecodingAvailable() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isHardwareVideoDecodingAvailable();
		}
		return false;

	}

	public boolean isHardwareVideoDecodingEnabled() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isHardwareVideoDecodingEnabled();
		}
		return false;
	}

	public boolean isLooping() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isLooping();
		}
		return false;
	}

	@Override
	public boolean isPlaying() {
		if (this.mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		} else {
			return false;
		}
	}

	public boolean isSeekable() {
		return mIsSeekable;
	}

	/**
	 * Forwarded from the player to the client listener without the player argument.
	 */
	@Override
	public void onABRepeatEnd(MediaPlayer mp) {
		if (mOnABRepeatListener != null) {
			mOnABRepeatListener.onABRepeatEnd();
		}
	}

	@Override
	public void onABRepeatStart(MediaPlayer mp) {
		if (mOnABRepeatListener != null) {
			mOnABRepeatListener.onABRepeatStart();
		}
	}

	/**
	 * Host lifecycle hook that forwards pause to the player and controller and records background
	 * state. The host must call it, because this view receives no activity callbacks itself.
	 */
	public void onPause() {
		isBackgroundRunning = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.onPause();
		}
		if (mMediaController != null) {
			mMediaController.onPause();
		}
	}

	/**
	 * Reapplies the requested orientation and forwards resume, then posts recalcLayout so it runs
	 * on a later handler turn.
	 */
	public void onResume() {
		setScreenOrientation();
		isBackgroundRunning = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.onResume();
		}
		if (mMediaController != null) {
			mMediaController.onResume();
		}
		mUIHandler.post(new Runnable() {

			@Override
			public void run() {
				recalcLayout();
			}
		});
	}

	@Override
	public void onSetABRepeatEnd(MediaPlayer mp) {
		if (mOnABRepeatListener != null) {
			mOnABRepeatListener.onSetABRepeatEnd();
		}
	}

	@Override
	public void onSetABRepeatStart(MediaPlayer mp) {
		if (mOnABRepeatListener != null) {
			mOnABRepeatListener.onSetABRepeatStart();

		}
	}

	/**
	 * recalcLayout is posted rather than called directly, so the controller and video layout
	 * params are changed outside the current layout pass.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mUIHandler.post(new Runnable() {

			@Override
			public void run() {
				recalcLayout();
			}
		});
		Log.i(TAG, "onSizeChanged w=" + w + "  h=" + h + "   oldw=" + oldw
				+ "   oldh=" + oldh);
	}

	@Override
	public void pause() {

		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * Requires mMediaPlayer and a surface view. The holder is always given to the player; the
	 * Surface object is given only for player type 1.
	 */
	void setRenderDisplay() {
		mMediaPlayer.setDisplay(getHolder());
		if (mIsNativePlayer==1) {
			mMediaPlayer.setSurface(mSurface);
		}
	}

	/**
	 * Sets the container to weight by height (weight is used as the width) and centres it in this
	 * view with margins. For example, in a 1080x1920 view a 1080x607 video gets top 656 and bottom
	 * 1920-(607+656) = 657, so an odd remainder goes to the bottom. Oversized results get negative
	 * margins on both sides. Because this is posted, a removeCallbacksAndMessages(null) before it
	 * runs discards the resize.
	 */
	protected void setResizeVideo(final int weight, final int height,
			boolean animate) {
		Log.i(TAG, "setResizeVideo==toWidth=" + weight + "  toHeight="
				+ height);
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();

				layoutParams.height = height;
				layoutParams.width =weight;
				layoutParams.leftMargin = (AquaNVideoView.this.getWidth() - layoutParams.width) / 2;
				layoutParams.topMargin = (AquaNVideoView.this.getHeight() - layoutParams.height) / 2;
				layoutParams.rightMargin = AquaNVideoView.this.getWidth() - (layoutParams.width+layoutParams.leftMargin);
				layoutParams.bottomMargin = AquaNVideoView.this.getHeight() - (layoutParams.height+layoutParams.topMargin);
				Log.i(TAG, "Layout==h="+layoutParams.height+"  w="+layoutParams.width+"  leftMargin="+layoutParams.leftMargin+" topMargin="+layoutParams.topMargin+"   rightMargin="+layoutParams.rightMargin+"    bottomMargin="+layoutParams.bottomMargin);
				mVideoLayout.setLayoutParams(layoutParams);
				mVideoLayout.requestLayout();
			}
		});
	}

	public void setRepeatQualitySelected(boolean mRepeat, int value) {
		this.mRepeat = mRepeat;
		mQualitySelected = value;

	}

	/**
	 * Changes only the current SurfaceView; CreateSurfaceView marks each new one secure again.
	 */
	@TargetApi(17)
	public void setSecure(boolean secure) {
		if (mSurfaceView != null)
			mSurfaceView.setSecure(secure);
	}

	public void setSeekable(boolean seekable) {
		mIsSeekable = seekable;
	}

	public void setSubtitleDelay(double sec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setSubtitleDelay(sec);
		}
	}

	public void setSubtitleFontSize(int subSize) {
		if (mSubtitleView != null)
			mSubtitleView.setSubtitleFontSize(subSize);
	}

	/**
	 * Applies to surfaces created afterwards; a surface already built keeps the callback it was
	 * given.
	 */
	public void setSurfaceCallBackListener(
			SurfaceHolder.Callback surfaceCallBackListener) {

		this.surfaceCallBackListener = surfaceCallBackListener;
	}

	/**
	 * Stored only; it reaches the activity on the next onResume through setScreenOrientation.
	 */
	public void setVideoOrientation(int videoOrientation) {
		this.videoOrientation = videoOrientation;

	}

	/**
	 * Creates the player if needed, clears the surface, connects the display, sets the source and
	 * starts asynchronous preparation; onPrepared fires later. The display is attached for any
	 * activity context, and for other contexts only when renderOnCustomSurface is true. If the
	 * player could not be created, only the button update happens. An authorization failure from
	 * setDataSource is rethrown as a plain Exception carrying its text.
	 */
	public void setVideoPath(String path, boolean renderOnCustomSurface)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException, Exception {

		if (mMediaPlayer == null) {
			initMediaPlayer();
		}
		updateMediaControllerButton();
		
		if (getHolder() != null) {
			// switching the format clears the surface
			getHolder().setFormat(PixelFormat.TRANSPARENT);
			getHolder().setFormat(PixelFormat.OPAQUE);
		}

		if (mMediaPlayer != null) {
			Log.i(TAG, "setVideoPath=" + path);

			if ((getContext() instanceof AppCompatActivity)) {
				setRenderDisplay();
			} else if (renderOnCustomSurface == true) {
				setRenderDisplay();
			}
			try {
				mMediaPlayer.setDataSource(path);
			} catch (MediaPlayer.NewinAuthException e1) {
				e1.printStackTrace();

				throw new Exception(e1.toString());
			}

			mMediaPlayer.prepareAsync();
		}
	}

	/**
	 * Same sequence as setVideoPath, using the URI's string form as the data source.
	 */
	public void setVideoURI(Uri videoURI, boolean renderOnCustomSurface)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException, Exception {
		if (mMediaPlayer == null) {
			initMediaPlayer();
		}
		updateMediaControllerButton();
		if (getHolder() != null) {
			// switching the format clears the surface
			getHolder().setFormat(PixelFormat.TRANSPARENT);
			getHolder().setFormat(PixelFormat.OPAQUE);
		}

		if (mMediaPlayer != null) {
			if ((getContext() instanceof AppCompatActivity)) {
				setRenderDisplay();
			} else if (renderOnCustomSurface == true) {
				setRenderDisplay();
			}

			try {
				mMediaPlayer.setDataSource(videoURI.toString());
			} catch (MediaPlayer.NewinAuthException e1) {
				e1.printStackTrace();
				throw new Exception(e1.toString());
			}

			mMediaPlayer.prepareAsync();
			
		}
	}

	/**
	 * Affects only later recalcLayout decisions; init does not run again, so SystemUiHelper
	 * creation is not redone.
	 */
	public void setViewMode(boolean mode) {
		this.isFragmentMode = mode;
	}



	public void showSubtitleView(boolean isShow) {
		if (mSubtitleView != null) {
			if (isShow == true) {
				mSubtitleView.setVisibility(View.VISIBLE);
			} else {
				mSubtitleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The system bars are shown unless the controller is locked. The hide timer restarts only when
	 * no OnShowUIListener is set.
	 */
	public void showUI() {
		Log.i(TAG, "showUI");

		if (mSystemUiHelper != null) {
			if (mMediaController == null || !mMediaController.isLockUI()){
				mSystemUiHelper.show();
			}
		}
		showuiSystemChanged = true;
		if (mMediaController != null) {

			mMediaController.show();

		}
		this.mIsShowUI = true;
		if (mOnShowUIListener != null) {

			mOnShowUIListener.onShowUI();

		} else {
			updateHideUITime();
		}

	}

	@Override
	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	/**
	 * Releases the current player and its SurfaceView and resets the prepared state, subtitle text
	 * and the controller's repeat mode. Looping is saved first so the next player inherits it. The
	 * prepared, completion and error listeners are detached before stop, so this view's completion
	 * handler cannot run and auto-advance during stop. Calling it again only repeats the UI
	 * resets.
	 */
	public void stopPlayback() {

		Log.i(TAG, "stopPlayback");

		isPrepareMediaState = false;
		if (mMediaController != null) {
			mMediaController.setRepeatMode(REPEAT_MODE_CLOSE);
		}
		if(mSubtitleView != null) {
			mSubtitleView.setText("");
		}

		if (mMediaPlayer != null) {
			mIsLooping = mMediaPlayer.isLooping();
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.setOnErrorListener(null);

			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			removeSurfaceView();
		}

	}

	/**
	 * Cycles FIT, then FILL, then FIT_WITH_CROPPING and back to FIT, then reports the stored mode
	 * to the client. Without a player setScalingMode stores nothing, so the mode and the reported
	 * value stay unchanged.
	 */
	public void toggleScreen() {
		Log.i(TAG, "toggleScreen");

		if (getScalingMode() == VIDEO_SCALING_MODE_SCALE_TO_FIT) {
			setScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FILL);
		} else if (getScalingMode() == VIDEO_SCALING_MODE_SCALE_TO_FILL) {
			setScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
		} else if (getScalingMode() == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
			setScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT);
		}

		getSubtitleView();

		if (mOnScalingModeChangedListener != null) {
			mOnScalingModeChangedListener.onScalingModeChanged(mScalingMode);
		}
	}

	@Override
	public void updateHideUITime() {
		Logger.i("updateHideUI time");
		if ((mUIHandler != null) && (getControllerHideTime() != 0)) {
			Logger.i("updateHideUI time2222");
			mUIHandler.removeCallbacksAndMessages(null);
			mUIHandler.sendEmptyMessageDelayed(1, getControllerHideTime() * 1000);
			Logger.i("updateHideUI time555");
		}

	}

	/**
	 * For both player types, makes the controller's playback layout visible when it exists.
	 */
	protected void updateMediaControllerButton() {
		if (mMediaController == null) {
			return;
		}

		if (mIsNativePlayer == 0) {
			if ((mMediaController != null)
					&& (mMediaController.getPlaybackLayout() != null)) {
				mMediaController.getPlaybackLayout().setVisibility(View.VISIBLE);
			}
		} else {
			if ((mMediaController != null)
					&& (mMediaController.getPlaybackLayout() != null)) {
				mMediaController.getPlaybackLayout().setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Maps the flag to a type: embedded true gives 0, false gives 1. The final assignment can
	 * override the 0 forced for an embedded-only SDK, but initMediaPlayer forces 0 again when it
	 * builds the player.
	 */
	public void setNativePlayer(boolean mIsEmbededPlayer) {
		if (nPlayerSDK.isOnlyEmbeddedPlayerSupported()) {
			mIsNativePlayer = 0;
		}

		int playerType = !mIsEmbededPlayer ? 1 : 0;
		if (mIsNativePlayer == playerType)
			return;

		mIsNativePlayer = playerType;
	}

	public void setHardwareVideoDecodingEnabled(boolean mHWEnable) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setHardwareVideoDecodingEnabled(mHWEnable);
		}
	}

	/**
	 * Stored so the next player created inherits it, and applied to the current player as well.
	 */
	@Override
	public void setLooping(boolean mLooping) {
		this.mIsLooping = mLooping;
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(mLooping);
		}

	}

	/**
	 * Wires the controller back to this view, loads the seek, navigation and rotation settings
	 * into it, and matches its visibility to mIsShowUI. The argument must not be null. The
	 * controller's setNativePlayer receives true when the player type is not 1.
	 */
	public void setMediaController(AquaNMediaController mediaController) {
		mMediaController = mediaController;
		mMediaController.setMediaPlayer(this);
		mMediaController.setABRepeatControl(this);
		mMediaController.setAnchorView(this);
		mMediaController
				.setFastFoward(SeekSettings
						.getFastFoward(getContext()));
		mMediaController
				.setBackFoward(SeekSettings
						.getFastBackFoward(getContext()));
		mMediaController
				.setNavigationValue(SeekSettings
						.getNavigationValue(getContext()));
		mMediaController.setScreenRotation(SeekSettings
				.getScreenRotation(getContext()));
		mMediaController
				.setNativePlayer(mIsNativePlayer != 1);

		if (mIsShowUI) {
			mMediaController.show();
		} else {
			mMediaController.hide();
		}
		if (mMediaController != null) {
			mMediaController.onScalingModeChanged(getScalingMode());
		}
	}

	/**
	 * A non-empty playlist repeats as a list; otherwise repeat means looping the single media.
	 */
	@Override
	public void setMediaListRepeat(boolean value) {

		if (mMediaController != null) {
			mMediaController.setMediaListRepeat(value);
		}

		if (mMediaPlayerPlayList != null
				&& mMediaPlayerPlayList.getCount() > 0) {
			mMediaPlayerPlayList.setMediaListRepeat(value);
		} else {
			setLooping(value);
		}
		updateMediaControllerButton();

	}

	/**
	 * Registers this view again on the current player; players created later get it in
	 * initMediaPlayer.
	 */
	@Override
	public void setOnABRepeatListener(OnABRepeatListener listener) {
		mOnABRepeatListener = listener;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnABRepeatListener(AquaNVideoView.this);
		}
	}

	/**
	 * onError clears this listener, so it must be set again after an error.
	 */
	public void setOnCompletionListener(OnCompletionListener mCompletionListener) {
		this.mCompletionListener = mCompletionListener;
	}

	public void setOnErrorListener(OnErrorListener mErrorListener) {
		this.mOnErrorListener = mErrorListener;
	}

	public void setOnInfoListener(OnInfoListener mInfoListener) {
		this.mOnInfoListener = mInfoListener;
	}

	/**
	 * Once this is set, the playlist methods take their listener-aware paths and consult it before
	 * each item plays.
	 */
	public void setOnPrepareListener(OnPrepareListener mOnPrepareListener) {
		this.mOnPrepareListener = mOnPrepareListener;
	}

	public void setOnPreparedListener(OnPreparedListener mPreparedListener) {
		this.mOnPreparedListener = mPreparedListener;
	}

	public void setOnScalingModeChangedListener(
			OnScalingModeChangedListener mOnScalingModeChangedListener) {
		this.mOnScalingModeChangedListener = mOnScalingModeChangedListener;
	}

	public void setOnShowUIListener(OnShowUIListener mOnShowUIListener) {
		this.mOnShowUIListener = mOnShowUIListener;
	}

	public void setOnSubtitleDownloadListener(
			OnSubtitleDownloadListener mOnSubtitleDownloadListener) {
		this.mOnSubtitleDownloadListener = mOnSubtitleDownloadListener;
	}

	public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener mOnVideoDecoderChangedListener) {
	}

	public void setOnVideoSizeChanged(
			OnVideoSizeChangedListener mOnVideoSizeChangedListener) {
		this.mOnVideoSizeChangedListener = mOnVideoSizeChangedListener;
	}

	/**
	 * Both player types take the same path. Without a player the rate is not stored, so a rate set
	 * before the first item is lost. A rate set while a player exists is kept, and onPrepared
	 * reapplies it for later items.
	 */
	@Override
	public void setPlaybackRate(double playbackRate) {
		if (mMediaPlayer != null
				&& mIsNativePlayer == 1) {
			mPlaybackRate = playbackRate;
			Log.i(TAG, "=====setPlaybackRate==" + playbackRate);
			mMediaPlayer.setPlaybackRate(mPlaybackRate);

		} else if (mMediaPlayer != null) {

			mPlaybackRate = playbackRate;
			Log.i(TAG, "setPlaybackRate Native Speed=" + mPlaybackRate);
			mMediaPlayer.setPlaybackRate(mPlaybackRate);
		} else {
			Log.i(TAG, "=====setPlaybackRate==Skip");
		}

	}

	/**
	 * Requests the ActivityInfo sensor orientation that matches videoOrientation; non-activity
	 * contexts and unknown codes leave the orientation unchanged.
	 */
	private void setScreenOrientation() {

		if (!(getContext() instanceof AppCompatActivity))
			return;
		switch (videoOrientation) {
		case SCREEN_ORIENTATION_SENSOR:
			((AppCompatActivity) getContext())
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case SCREEN_ORIENTATION_SENSOR_PORTRAIT:
			((AppCompatActivity) getContext())
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		case SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			((AppCompatActivity) getContext())
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		}
	}

	private void showSubtitle() {
	}

}
