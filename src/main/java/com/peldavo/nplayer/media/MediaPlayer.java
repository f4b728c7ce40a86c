/*
 * Wraps one IMediaPlayer back end, chosen at construction (native decoder, Android player, UPnP
 * renderer or Cast client), forwarding playback calls to it and re-raising its callbacks to this
 * class's own listeners with itself as the source. On top of that it adds several features.
 * External subtitle files are queued, downloaded one at a time into the cache directory and
 * attached once the media reports it is open. A 66 ms timer syncs subtitles to the playback
 * position and drives drill mode, which replays one subtitle line. A 100 ms timer drives A-B
 * section repeat, subtitle lines can be spoken by text-to-speech, and auth URLs are authorized
 * before preparing. Work from other threads reaches the app through mHandler, which stop() and
 * release() clear and null under the object lock. The expected order is construct, set listeners
 * and source, queue subtitles, prepare, start, and finally release.
 */
package com.peldavo.nplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.net.URLAuth;
import com.peldavo.nplayer.net.URLConnection;
import com.peldavo.nplayer.net.URLResponse;
import com.peldavo.nplayer.utils.LocaleHelper;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayer {
	public final String TAG = MediaPlayer.class.getName();
	
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FILL = 3;
	
	public static final int NONE = 0;
	public static final int ASPECT_FIT = 1;
	public static final int ASPECT_FILL = 2;
	public static final int MODE_FILL = 3;
	
	public static final int MEDIA_TYPE_UNKNOWN = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_AUDIO = 2;
    
    /**
     * Codec names that init passes to setHardwareCodecEnabled, one per flag read from
     * MediaPlayerConfig, to switch hardware decoding on or off per codec.
     */
    public static final String MEDIA_CODEC_H264HI10P = "h.264(hi10p)";
	public static final String MEDIA_CODEC_H264 = "h.264";
	public static final String MEDIA_CODEC_HEVC = "hevc";
	public static final String MEDIA_CODEC_H263 = "h.263";
	public static final String MEDIA_CODEC_MPEG4 = "mpeg4";
	public static final String MEDIA_CODEC_MPEG2 = "mpeg2";
	public static final String MEDIA_CODEC_MPEG1 = "mpeg1";
	public static final String MEDIA_CODEC_MSMPEG4V3 = "mp43";
	public static final String MEDIA_CODEC_MSMPEG4V2 = "mp42";
	public static final String MEDIA_CODEC_MSMPEG4V1 = "mpg4";
	public static final String MEDIA_CODEC_VP9 = "vp9";
	public static final String MEDIA_CODEC_VP8 = "vp8";
	public static final String MEDIA_CODEC_VC1 = "vc1";
	public static final String MEDIA_CODEC_WMV3 = "wmv";
	public static final String MEDIA_CODEC_WMV2 = "wmv2";
	public static final String MEDIA_CODEC_WMV1 = "wmv1";
	public static final String MEDIA_CODEC_MJPEG = "mjpeg";
	public static final String MEDIA_CODEC_FLV1 = "flv1";
	
	/**
	 * getSubtitleMimeType returns these MIME types, chosen from the subtitle file's extension.
	 */
	public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";
	public static final String MEDIA_MIMETYPE_TEXT_SAMI = "application/smil";
	public static final String MEDIA_MIMETYPE_TEXT_SSA = "application/x-ssa";
	
	public static final String MEDIA_MIMETYPE_TEXT_IDXSUB = "application/x-idxsub";
	public static final String MEDIA_MIMETYPE_TEXT_SUB = "application/x-sub";
	public static final String MEDIA_MIMETYPE_TEXT_LRC = "application/x-lrc";
	
	/**
	 * Sent to OnInfoListener after each downloaded external subtitle file has been parsed and
	 * attached.
	 */
	public static final int MEDIA_INFO_SUBTITLE_DOWNLOAD_COMPLETE = 0x20000000;   
	
	/**
	 * These have the same values as the buffering info codes of android.media.MediaPlayer.
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;	
	public static final int MEDIA_INFO_BUFFERING_END = 702;	
	
	/**
	 * Open-state codes sit above 1<<28 so they cannot collide with small codes such as 701. For
	 * example, OPENED is 268435456 + 2 = 268435458. mOpenState holds one of these values.
	 */
	public static final int MEDIA_INFO_OPENSTATE_OPENING = (1<<28) + 1;
	public static final int MEDIA_INFO_OPENSTATE_OPENED = (1<<28) + 2;
	public static final int MEDIA_INFO_OPENSTATE_CLOSED = (1<<28) + 3;
	public static final int MEDIA_INFO_OPENSTATE_AUTHORIZING = (1<<28) + 4;
	public static final int MEDIA_INFO_OPENSTATE_AUTHORIZED = (1<<28) + 5;
	
	/**
	 * In the info handler, PLAYING starts the subtitle timer, while PAUSED and STOPPED stop it.
	 */
	public static final int MEDIA_INFO_PLAYSTATE_PLAYING = (1<<28) + 17;
	public static final int MEDIA_INFO_PLAYSTATE_PAUSED = (1<<28) + 18;
	public static final int MEDIA_INFO_PLAYSTATE_STOPPED = (1<<28) + 19;
	
	public static final int MEDIA_INFO_PLAYBACK_RATE_UPDATE = (1<<28) + 32;
	public static final int MEDIA_INFO_PLAYBACK_AUDIO_DELAY_UPDATE = (1<<28) + 33;
	public static final int MEDIA_INFO_PLAYBACK_AUDIO_BOOST_UPDATE = (1<<28) + 34;
	
	public static final int MEDIA_INFO_PLAYBACK_VOLUME_CHANGED = (1<<28) + 256;
	
	/**
	 * Codes in the 1<<29 group. When the back end sends SUBTITLE_REQUEST_DOWNLOAD, the queued
	 * subtitle downloads start.
	 */
	public static final int MEDIA_INFO_SUBTITLE_DELAYTIME_CHANGED = (1<<29) + 1;
	public static final int MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD = (1<<29) + 2;
	
	public static final int MEDIA_INFO_SPDIFOUTPUT_CHANGED = (1<<29) + 16;   
	
	public static final int MEDIA_INFO_ASS_FONT_CACHE_UPDATE = (1<<29) + 32;   
    
    /**
     * Modes accepted by setABRepeatMode. OPEN and ADD each append a section, and CLOSE discards
     * all of them.
     */
    public static final int REPEAT_MODE_OPEN = 1;
    public static final int REPEAT_MODE_CLOSE = 2;
    public static final int REPEAT_MODE_ADD = 3;
    
    /**
     * Names posted through NotificationCenter. The FILE variant is posted once per downloaded
     * file, and the other one once the whole download pass is finished.
     */
    public static final String ON_SUBTITLE_DOWNLOAD_COMPLETE = "onSubtitleDownloadComplete";
    public static final String ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE = "onSubtitleFileDownloadComplete";
    public static final String ON_AB_REPEAT_START_POSITION_CHENAGED = "onABRepeatStartPositionChanged";
    public static final String ON_AB_REPEAT_END_POSITION_CHENAGED = "onABRepeatEndPositionChanged";
    public static final String ON_AB_REPEAT_MODE_CHENAGED = "onABRepeatModeChanged";
    public static final String ON_ASS_FONT_CACHE_UPDATE = "onASSFontCacheUpdate";
	
	public static final int AUDIO_OUTPUT_CHANNLES_STEREO = 0;

	
	public static final int AUDIO_OUTPUT_CHANNLES_ORIGINAL = 1;
	
	public static final int ERROR_NPLAYER_SESSION_CREATE_FAILED = 1004004;
	public static final int ERROR_NPLAYER_SESSION_MEDIA_NOT_FOUND = 1003001;
	
	/**
	 * init maps each of these values to a back-end class. A value outside these four leaves no
	 * back end at all.
	 */
	public static class DecoderType {
		public static final int ANDROID = 0;
		public static final int NPLAYER = 1;
		public static final int UPNP = 2;
		public static final int CHROMECAST = 3;
	}
	
	private Context mContext;
	/**
	 * Back end that does the actual playback. release() sets it to null, which is why most
	 * wrappers check it first.
	 */
	private IMediaPlayer mMediaPlayer;
	
	/**
	 * Non-null while a subtitle download is in flight. downloadNextSubtitle returns early while it
	 * is set, so only one file downloads at a time.
	 */
	private URLConnection mSubtitleConnection;
	/**
	 * Pending external subtitle files, taken from the head. The queue is sorted by extension
	 * priority when the media opens.
	 */
	private ArrayList<SubtitleInfo> mSubtitleDownloadQueue;
	
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnTimedTextListener mOnTimedTextListener;
	private OnTimedBitmapListener mOnTimedBitmapListener;
	private OnSubtitleDownloadListener mOnSubtitleDownloadListener;
	private OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
	private OnAudioStreamChangedListener mOnAudioStreamChangedListener;
	private OnVideoStreamChangedListener mOnVideoStreamChangedListener;
	private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;
	private OnABRepeatListener mOnABRepeatListener;
	
	/**
	 * Created only in init, on the constructing thread. stop() and release() null it, and after
	 * that every post guarded by a null check is silently dropped.
	 */
	private Handler mHandler;
	private Timer mTimer;
	private String mVideoURL;
	/**
	 * mIsScrubbing guards scrubToTime and stopScrubbing. mIsLiveScrubbingAvailable decides whether
	 * scrubbing seeks as it goes or only on stop.
	 */
	private boolean mIsScrubbing = false;
	private boolean mIsLiveScrubbingAvailable = true;
	private boolean mIsExternalSubtitleEnabled = true;
	private boolean mIsEmbeddedSubtitleEnabled = true;
	
	private boolean mIsABRepeatMode = false;
	/**
	 * A-B sections in the order they were added. mCurABRepeatInfo is the active one, and the check
	 * timer advances it through this list circularly.
	 */
	private ArrayList<ABRepeatInfo> mABRepeatInfos;
	private ABRepeatInfo mCurABRepeatInfo;
	private Handler mABRepeatHandler;
	private Timer mRepeatModeCheckTimer;
	
	private IDevice mDevice = null;
	/**
	 * Subtitle supplied by the back end and subtitle parsed from embedded lyrics. Both are
	 * attached when the download pass ends.
	 */
	private Subtitle mEmbeddedSubtitle;
	private Subtitle mLyricsSubtitle;
		
	/**
	 * Starts as CLOSED. It becomes OPENED on the OPENED info code or a looping restart, and goes
	 * back to CLOSED on STOPPED or stop().
	 */
	private int mOpenState;
	private String mTTSLanguage;
	private String mTTSCountry;
	private int mTTSSpeechRate;
	private TextToSpeech mTTS;
	
	private Thread mAuthThread;
	/**
	 * Last scrub target in ms. stopScrubbing uses it to seek when live scrubbing is off.
	 */
	private double mLastScrubbingTime;
	/**
	 * Set only after a successful authorize, so isAuthURL reports whether an authorized session is
	 * open.
	 */
	private URLAuth mURLAuth;
	private FontCacheUpdateTask mFontCacheUpdateTask = null;
	private MediaPlayerItem mPlayerItem;
	
	/**
	 * Target of the last jump to the next or previous subtitle. While playback is still before it,
	 * subtitle syncing is skipped, so subtitles are not synced to the old position before the seek
	 * lands.
	 */
	private double mSubtitleStartTime = 0;
	
	/**
	 * mMaxDrillCount is how many times a drilled line plays, 3 by default. mCurDrillCount is how
	 * many plays remain, and -1 means no line has been captured yet.
	 */
	private int mMaxDrillCount;
	private int mCurDrillCount;
	/**
	 * Time and duration in ms of the subtitle line being drilled. A time of -1 with a duration of
	 * 0 means no line is captured.
	 */
	private SubtitleTimingInfo mCurrentSubtitleTimingInfo;
	private boolean mIsDrillMode = false;
	
	private boolean mIsShowSubtitle = true;
	private boolean mUseTTS = false;
	
	/**
	 * Defaults to 0, DecoderType.ANDROID. The context-only constructor, and the device constructor
	 * for device types other than UPnP and Cast, leave it there.
	 */
	private int mDecoderType;
	/**
	 * Only the two decoderType constructors set this. The NPLAYER branch of init reads it, so it
	 * must be non-null there.
	 */
	private MediaPlayerConfig mVideoDecoderConfig;
	
	/**
	 * Carries the URLAuth error code out of keepAlive. Its constructor is private, so only
	 * MediaPlayer can create one.
	 */
	public class NewinAuthException extends Exception {
		
		private int error;
		
		public int getError() {
			return error;
		}
		
		private NewinAuthException(int error) {
			this.error = error;
		}
		
		/**
		 * Returns one fixed user-facing text for every code, with a separate text only for the
		 * case noted below.
		 */
		@Override
		public String getMessage() {
			String message = "인증 요청을 실패 하였습니다. 관리자에게 문의 하거나 다시 시도하여 주십시오.";
			
			// -10003: the user id is already in use on another device
			if (error == -10003) {
				message = "사용자 아이디가 다른 장치에서 사용 중 입니다.";
			}
			
			return message;
		}
	}

	
	
	/**
	 * Loads the native library for the context, then installs the license data. It returns the
	 * result of the license install.
	 */
	public static boolean initLibrary(Context context, String licFilename, byte[] licData) {
		NewinMediaPlayer.initLibNative(context);
		return NewinMediaPlayer.installLicense(licFilename, licData);
	}
	
	/**
	 * The static setters below call the native player directly, so they do not depend on any
	 * MediaPlayer instance.
	 */
	public static void setDefaultEncoding(String encodingName) {
		NewinMediaPlayer.setDefaultEncodingNative(encodingName);
	}

	public static void setAssFontDir(String directory) {
		NewinMediaPlayer.setAssFontDirNative(directory);
	}
	
	public static void setDTSHeadphoneXEnabled(boolean enabled) {
		NewinMediaPlayer.setDTSHeadphoneXEnabledNative(enabled);
	}

	public static void setAudioOutputStereoDownmix(boolean enabled) {
		NewinMediaPlayer.setAudioOutputStereoDownmixNative(enabled);
	}
	
	public static boolean installDTSDecoderLicense(byte[] licData) {
		return NewinMediaPlayer.installDTSDecoderLicense(licData);

	}

	public static boolean isHardwareCodecAvailableNative(String codecName) {
		return NewinMediaPlayer.isHardwareCodecAvailableNative(codecName);
	}
	
	public static void setDefaultAudioRenderer(String rendererName) {
		NewinMediaPlayer.setDefaultAudioRendererNative(rendererName);
	}
	
	public static void setCDNAuthParam(String param) {
		NewinMediaPlayer.setCDNAuthParamNative(param);
	}
	
	public static final String AUDIO_RENDERER_OPENSLES = "OpenSLES";
	public static final String AUDIO_RENDERER_AUDIO_TRACK = "AudioTrack";

	public final static String MEDIA_CODEC_WMV = "wmv";

	public static String getSubtitleMimeType(String url) {
		String mimeType = null;
		
		int index = url.lastIndexOf("?");
		if (index != -1)
			url = url.substring(0, index);
		
		index = url.lastIndexOf(".");
		if (index != -1) {
			String ext = url.substring(index + 1);
			
			if ("srt".equalsIgnoreCase(ext)) {
				mimeType = MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP;
			} else if ("smi".equalsIgnoreCase(ext) || "smil".equalsIgnoreCase(ext)) {
				mimeType = MediaPlayer.MEDIA_MIMETYPE_TEXT_SAMI;
			} else if ("ssa".equalsIgnoreCase(ext) || "ass".equalsIgnoreCase(ext)) {
				mimeType = MediaPlayer.MEDIA_MIMETYPE_TEXT_SSA;
			} else if ("idx".equalsIgnoreCase(ext)) {
				mimeType = MediaPlayer.MEDIA_MIMETYPE_TEXT_IDXSUB;
			} else if ("sub".equalsIgnoreCase(ext)) {
				mimeType = MediaPlayer.MEDIA_MIMETYPE_TEXT_SUB;
			} else if ("lrc".equalsIgnoreCase(ext)) {
				mimeType = MediaPlayer.MEDIA_MIMETYPE_TEXT_LRC;
			}
		}
		
		return mimeType;
	}

	/**
	 * UPnP and Cast devices get their own decoder types. Any other device type keeps the default
	 * Android back end, and mVideoDecoderConfig stays null.
	 */
	public MediaPlayer(Context context, IDevice device) throws Exception {
		if (device.getDeviceType() == IDevice.TYPE_UPNP) {
			mDecoderType = DecoderType.UPNP;
		}
		else if (device.getDeviceType() == IDevice.TYPE_CHROMECAST) {
			mDecoderType = DecoderType.CHROMECAST;
		}
		mDevice = device;
		init(context);
	}
	
	public MediaPlayer(Context context) throws Exception {
		init(context);
	}
	
	public MediaPlayer(Context context, int decoderType, MediaPlayerConfig config) throws Exception {
		mDecoderType = decoderType;
		mVideoDecoderConfig = config;
		init(context);
	}
	
	public MediaPlayer(Context context, int decoderType) throws Exception {
		mDecoderType = decoderType;		
		mVideoDecoderConfig = new MediaPlayerConfig(context);
		init(context);
	}

	/**
	 * The open state is set first and the SDK check runs before any handler or back end is
	 * created. If the library did not initialise, the constructor throws an exception with an
	 * empty message.
	 */
	private void init(Context context) throws Exception {
		mContext = context;
		
		mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED;

		if (nPlayerSDK.isLibInitSuccessed() == false) {
			throw new Exception("");
		}
		
		mHandler = new Handler();
		mSubtitleDownloadQueue = new ArrayList<SubtitleInfo>();
		
		mCurrentSubtitleTimingInfo = new SubtitleTimingInfo(-1, 0);				
		mMaxDrillCount = 3;
		mCurDrillCount = -1;
		
		// Falls back to the Android player when the SDK reports that only the embedded player is
		// supported, so the NPLAYER branch is never taken in that case.
		if (mDecoderType == DecoderType.NPLAYER && nPlayerSDK.isOnlyEmbeddedPlayerSupported()) {
			mDecoderType = DecoderType.ANDROID;
		}
		
		// Pushes the global hardware-decoding switch, then one flag per codec, from the config
		// into the native player before any media is set.
		if (mDecoderType == DecoderType.NPLAYER) {
			mMediaPlayer = new NewinMediaPlayer(context);
			
			NewinMediaPlayer player = (NewinMediaPlayer)mMediaPlayer;
			player.setHardwareVideoDecodingEnabled(mVideoDecoderConfig.useHardwareVideoDecoder());
			player.setHardwareCodecEnabled(MEDIA_CODEC_HEVC, mVideoDecoderConfig.useHardwareVideoDecoderHEVC());
			player.setHardwareCodecEnabled(MEDIA_CODEC_H264, mVideoDecoderConfig.useHardwareVideoDecoderH264());
			player.setHardwareCodecEnabled(MEDIA_CODEC_H264HI10P, mVideoDecoderConfig.useHardwareVideoDecoderH264_HI10P());
			player.setHardwareCodecEnabled(MEDIA_CODEC_H263, mVideoDecoderConfig.useHardwareVideoDecoderH263());
			player.setHardwareCodecEnabled(MEDIA_CODEC_MPEG4, mVideoDecoderConfig.useHardwareVideoDecoderMPEG4());
			player.setHardwareCodecEnabled(MEDIA_CODEC_MPEG2, mVideoDecoderConfig.useHardwareVideoDecoderMPEG2());
			player.setHardwareCodecEnabled(MEDIA_CODEC_MPEG1, mVideoDecoderConfig.useHardwareVideoDecoderMPEG1());
			player.setHardwareCodecEnabled(MEDIA_CODEC_MSMPEG4V3, mVideoDecoderConfig.useHardwareVideoDecoderMSMPEG4V3());
			player.setHardwareCodecEnabled(MEDIA_CODEC_MSMPEG4V2, mVideoDecoderConfig.useHardwareVideoDecoderMSMPEG4V2());
			player.setHardwareCodecEnabled(MEDIA_CODEC_MSMPEG4V1, mVideoDecoderConfig.useHardwareVideoDecoderMSMPEG4V1());
			player.setHardwareCodecEnabled(MEDIA_CODEC_VP9, mVideoDecoderConfig.useHardwareVideoDecoderVP9());
			player.setHardwareCodecEnabled(MEDIA_CODEC_VP8, mVideoDecoderConfig.useHardwareVideoDecoderVP8());
			player.setHardwareCodecEnabled(MEDIA_CODEC_VC1, mVideoDecoderConfig.useHardwareVideoDecoderVC1());
			player.setHardwareCodecEnabled(MEDIA_CODEC_WMV3, mVideoDecoderConfig.useHardwareVideoDecoderWMV3());
			player.setHardwareCodecEnabled(MEDIA_CODEC_WMV2, mVideoDecoderConfig.useHardwareVideoDecoderWMV2());
			player.setHardwareCodecEnabled(MEDIA_CODEC_WMV1, mVideoDecoderConfig.useHardwareVideoDecoderWMV1());
			player.setHardwareCodecEnabled(MEDIA_CODEC_MJPEG, mVideoDecoderConfig.useHardwareVideoDecoderMJPEG());
			player.setHardwareCodecEnabled(MEDIA_CODEC_FLV1, mVideoDecoderConfig.useHardwareVideoDecoderFLV1());
		} else if (mDecoderType == DecoderType.ANDROID) {
			mMediaPlayer = new AndroidMediaPlayer();
		}
		else if (mDecoderType == DecoderType.UPNP) {
			mMediaPlayer = new UPnPMediaPlayer(mDevice, this);
		}
		else if (mDecoderType == DecoderType.CHROMECAST) {
			mMediaPlayer = new GooglecastMediaClient(mContext, mDevice);
		}

		// Before notifying the app, it restores track choices saved in the player item's config.
		// An explicit audio track index wins over the preferred audio language list, and a video
		// track is selected only when an index is given, where -1 means none.
		mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				
				if (mPlayerItem != null) {
					MediaPlayerItem.Config config = mPlayerItem.getConfig();
					
					if (config != null) {
						if (config.selectAudioTrackIndex != -1) {
							selectTrack(config.selectAudioTrackIndex);
						}
						else {
							applyTrackLanguage(2, config.audioLanguage);
						}
						if (config.selectVideoTrackIndex != -1) {
							selectTrack(config.selectVideoTrackIndex);
						}
					}
				}
				
				NLog.i(TAG, "onPrepared " + mp.getPlaybackRate() + " " + mp.getCurrentPosition() + " / " + mp.getDuration());
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
		
		// The looping restart runs only inside the listener check. It marks the media opened
		// again, seeks to 0 (which adjustSeekTime clamps to the current A-B section start) and
		// starts playback.
		mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(MediaPlayer.this);
					
					if (mMediaPlayer != null && mMediaPlayer.isLooping()) {
						mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED;
						seekTo(0, 0, 0);
						start();
					}
				}
			}
		});
		
		mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra, String desc) {
				if (mOnErrorListener != null) {
					return mOnErrorListener.onError(MediaPlayer.this, what, extra, desc);
				} else {
					return false;
				}
			}
		});
		
		mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
				NLog.i(TAG,  "onVideoSizeChanged " + width + " " + height);
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
				}
			}
		});
		
		// Does its own bookkeeping first, then forwards every code, handled or not, to the app's
		// info listener and returns that listener's result. Without a listener it returns false.
		mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				boolean result = false;

				switch (what) {

				case MEDIA_INFO_PLAYSTATE_PLAYING: {
					NLog.i(TAG, "MEDIA_INFO_PLAYSTATE_PLAYING");
					startTimer();
					break;
				}

				case MEDIA_INFO_PLAYSTATE_PAUSED: {
					NLog.i(TAG, "MEDIA_INFO_PLAYSTATE_PAUSE");
					stopTimer();
					
					if (mTTS != null && mTTS.isSpeaking())
						mTTS.stop();
					
					break;
				}

				case MEDIA_INFO_PLAYSTATE_STOPPED: {
					NLog.i(TAG, "MEDIA_INFO_PLAYSTATE_STOPPED");
					stopTimer();
					mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED;
					break;
				}
				
				case MEDIA_INFO_OPENSTATE_OPENING: {
					NLog.i(TAG, "MEDIA_INFO_OPENSTATE_OPENING");
					break;
				}
				
				// Takes the embedded subtitle and parses lyrics as an LRC subtitle. For local
				// decoders it then starts the queued downloads. The state is set to OPENED only
				// afterwards, so addTimedTextSource calls made during this work see the earlier
				// state.
				case MEDIA_INFO_OPENSTATE_OPENED: {
					NLog.i(TAG, "MEDIA_INFO_OPENSTATE_OPENED STARTs");
					if (mMediaPlayer != null ) {
						mEmbeddedSubtitle = mMediaPlayer.getEmbeddedSubtitle();
						
						String lyrics = getLyrics();
						
						// getLyrics returns null once mLyricsSubtitle is set, so repeated OPENED
						// events do not parse the lyrics again.
						if (lyrics != null) {
							Subtitle subtitle = new Subtitle(null, 0, 0);
							boolean loaded = subtitle.loadFromString(lyrics, "lrc");
							
							if (loaded)
								mLyricsSubtitle = subtitle;
						}
						
						// UPnP and Cast back ends never download subtitles here. prepareAsync
						// reports the download as complete for them instead.
						if (getDecoderType() != DecoderType.UPNP && getDecoderType() != DecoderType.CHROMECAST) {
							startDownloadSubtitle();
						}
					}
					
					mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED;
					NLog.i(TAG, "MEDIA_INFO_OPENSTATE_OPENED END");
					break;
				}
					
				case MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD: {
					startDownloadSubtitle();
					break;
				}
				}

				if (mOnInfoListener != null) {
					result = mOnInfoListener.onInfo(MediaPlayer.this, what, extra);
				}

				return result;
			}
		});
		
		mMediaPlayer.setOnVideoDecoderChangedListener(new IMediaPlayer.OnVideoDecoderChangedListener() {
			@Override
			public void onVideoDecoderChanged(IMediaPlayer mp, boolean isHardware) {
				NLog.i(TAG, "onVideoDecoderChanged isHardware : " + isHardware);
				
				if (mOnVideoDecoderChangedListener != null) {
					mOnVideoDecoderChangedListener.onVideoDecoderChanged(MediaPlayer.this, isHardware);
				}
			}});
		
		mMediaPlayer.setOnAudioStreamChangedListener(new IMediaPlayer.OnAudioStreamChangedListener() {
			@Override
			public void onAudioStreamChanged(IMediaPlayer mp, int trackIndex) {
				if (mOnAudioStreamChangedListener != null) {
					mOnAudioStreamChangedListener.onAudioStreamChanged(MediaPlayer.this, trackIndex);
				}
			}
		});
		
		mMediaPlayer.setOnVideoStreamChangedListener(new IMediaPlayer.OnVideoStreamChangedListener() {
			@Override
			public void onVideoStreamChanged(IMediaPlayer mp, int trackIndex) {
				if (mOnVideoStreamChangedListener != null) {
					mOnVideoStreamChangedListener.onVideoStreamChanged(MediaPlayer.this, trackIndex);
				}
			}
		});

		mMediaPlayer.setOnSubtitleTrackSelectedListener(new IMediaPlayer.OnSubtitleTrackSelectedListener() {
			@Override
			public void onSubtitleTrackSelected(int trackIndex, boolean selected) {
				if (mOnSubtitleTrackSelectedListener != null) {
					mOnSubtitleTrackSelectedListener.onTrackSelected(MediaPlayer.this, trackIndex, selected);
				}
			}
		});
		
		// Font-cache start and end events from the back end go out as
		// MEDIA_INFO_ASS_FONT_CACHE_UPDATE, with extra 1 for start and 0 for end.
		mMediaPlayer.setOnFontCacheUpdateListener(new IMediaPlayer.OnFontCacheUpdateListener() {
			
			@Override
			public void onFontCacheUpdate(IMediaPlayer mp, boolean isStart) {
				postFontCacheUpdateNotification(isStart);
			}
		});
	}
	
	/**
	 * Sorts the queue in ascending order of Util.getSubtitleExtensionIndex for each file name's
	 * extension, so files whose extension has a lower index download first. It then starts the
	 * one-at-a-time download chain.
	 */
	private void startDownloadSubtitle() {		
		if (mSubtitleDownloadQueue.size() > 0) {						
			Collections.sort(mSubtitleDownloadQueue, new Comparator<SubtitleInfo>() {
				@Override
				public int compare(SubtitleInfo lhs, SubtitleInfo rhs) {
					String extLHS = Util.getFileExtenstion(lhs.getName());
					String extRHS = Util.getFileExtenstion(rhs.getName());
					int index1 = Util.getSubtitleExtensionIndex(extLHS);
					int index2 = Util.getSubtitleExtensionIndex(extRHS);
					return ((Integer)index1).compareTo((Integer)index2);
				}
			});
		}
		
		downloadNextSubtitle();
	}
	
	/**
	 * Each call either starts the next download or, when the queue is empty, finishes the pass.
	 * Finishing means attaching the embedded and lyrics subtitles, syncing them, applying saved
	 * subtitle settings, announcing completion and rebuilding font caches. The chain continues
	 * through onTearDown posting this method again.
	 */
	private void downloadNextSubtitle() {
		if (mSubtitleConnection != null)
			return;
		
		if (mSubtitleDownloadQueue.size() > 0) {
			final SubtitleInfo info = mSubtitleDownloadQueue.get(0);
			
			NLog.i("MediaPlayer", "Subtitle Download ready: " + info.getUrl());
			
			// The head is removed before connecting, so a failed download is not retried.
			mSubtitleDownloadQueue.remove(0);
			
			// Each connection gets its own listener, so mFile and mOutputStream belong to one
			// download only.
			mSubtitleConnection = new URLConnection(info.getUrl(), new URLConnection.OnURLConnectionListener() {
				private File mFile;
				private OutputStream mOutputStream;
				
				@Override
				public void onConnect(URLConnection conn, URLResponse connResponse) {
					// The local file name comes from the server response, which is why it is
					// checked against the temp directory below.
					String filename = Util.getFileName(connResponse.getFilename());
					
					NLog.i("MediaPlayer", "Subtitle connect: " + connResponse.getFilename());
					
					File temp;
					
					// Downloads go into an app_temp folder under the cache directory, or into a
					// fixed app_temp path when no cache directory is available.
					if (mContext != null && mContext.getCacheDir() != null) {
						temp = new File(mContext.getCacheDir().getPath() + "/app_temp");
						
						NLog.i("MediaPlayer", "Subtitle temp path : " + temp.getPath());
						
						if (!temp.exists())
							temp.mkdirs();
						mFile = new File(temp.getPath(), filename);
					} else {
						temp = new File("/data/data/com.peldavo.nplayer.pro/app_temp");
						if (!temp.exists())
							temp.mkdirs();
						mFile = new File("/data/data/com.peldavo.nplayer.pro/app_temp", filename);
					}
					
					// A name such as "../../x.srt" resolves outside the temp folder and is
					// refused. With mFile null, no stream is opened, incoming data is dropped and
					// onComplete skips parsing.
					if (!isInsideDirectory(temp, mFile)) {
						NLog.i("MediaPlayer", "Subtitle filename rejected : " + filename);
						mFile = null;
						return;
					}
					
					try {
						mOutputStream = new FileOutputStream(mFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onRecevieData(URLConnection conn, ByteBuffer bb) {
					byte[] bytes = new byte[bb.remaining()];
					bb.get(bytes);
					
					onRecevieData(conn, bytes);
				}
				
				@Override
				public void onRecevieData(URLConnection conn, byte[] bytes) {
					// The stream is null when the name was refused or the file could not be
					// opened, so data is discarded instead of written.
					if (mOutputStream == null)
						return;
					try {
						mOutputStream.write(bytes);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(URLConnection conn, String desc, int errno, String response) {
					
				}
				
				@Override
				public void onSetup(URLConnection conn) {
					
				}
				
				// The connection is cleared before the next step is posted, otherwise the
				// in-flight guard in downloadNextSubtitle would stop the chain. If stop() or
				// release() has nulled the handler, the chain ends here.
				@Override
				public void onTearDown(URLConnection conn) {
					mOutputStream = null;
					mSubtitleConnection = null;
					
					synchronized (MediaPlayer.this) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									downloadNextSubtitle();
								}});
						}
					}
				}
				
				@Override
				public void onComplete(URLConnection conn) {
					if (mMediaPlayer != null) {
						NLog.i(TAG, "prev new Subtitle : ");
						int videoWidth = 0;
						int videoHeight = 0;
						
						// Only fully styled ASS rendering needs the frame size. Otherwise the
						// subtitle is created with 0x0.
						if (mMediaPlayer.isFullyStyledAss()) {
							videoWidth = mMediaPlayer.getFrameWidth(); 
							videoHeight = mMediaPlayer.getFrameHeight();
						}
						
						final Subtitle subtitle = new Subtitle(info.getUrl(), videoWidth, videoHeight);
						
						if (mFile != null) {
							boolean loadResult = subtitle.load(mFile.getPath(), info.getName());
							
							if (loadResult) {
								
								NLog.i(TAG, "end new Subtitle1");
								synchronized (MediaPlayer.this) {
									if (mHandler != null) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if (mMediaPlayer == null)
													return;
												
												subtitle.seek(mMediaPlayer.getCurrentPosition());
												addSubtitle(subtitle);
												
                                                NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE, info);
												
												if (mOnInfoListener != null)
													mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_SUBTITLE_DOWNLOAD_COMPLETE, 0);
											}
										});
									}
								}
							} else {
								synchronized (MediaPlayer.this) {
									if (mHandler != null) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE, info);
											}
										});
									}
								}
							}
						}
					}
					try {
						if (mOutputStream != null) {
							mOutputStream.flush();
							mOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			if (mMediaPlayer != null) {
				// The contains checks keep the embedded and lyrics subtitles from being added
				// twice when this empty-queue path runs again, for example after a later
				// addTimedTextSource.
				if (mIsEmbeddedSubtitleEnabled && mEmbeddedSubtitle != null && mMediaPlayer.getSubtitles().contains(mEmbeddedSubtitle) == false) {
					addSubtitle(mEmbeddedSubtitle);
				}
				
				if (mLyricsSubtitle != null && mMediaPlayer.getSubtitles().contains(mLyricsSubtitle) == false) {
					addSubtitle(mLyricsSubtitle);
				}
				
				// The rest of the pass, including the completion notifications, runs only when at
				// least one subtitle is attached.
				if (mMediaPlayer.getSubtitles() != null && mMediaPlayer.getSubtitles().size() > 0) {				

					List<Subtitle> subtitles = getSubtitleList();
					
					if (subtitles != null) {
						for (Subtitle subtitle : subtitles) {
							subtitle.sync(getCurrentPosition());
						}
					}
					
					if (mPlayerItem != null) {
						MediaPlayerItem.Config config = mPlayerItem.getConfig();
						
						if (config != null) {
							// An explicit map of subtitle track index to selected state overrides
							// the language list. The map's iteration order is not defined, so
							// tracks are applied in no fixed order.
							HashMap<Integer, Boolean> selectSubtitleTrackMap = config.selectSubtitleTrackMap;
							
							if (selectSubtitleTrackMap != null) {
								for (Integer trackIndex : selectSubtitleTrackMap.keySet()) {
									Boolean selected = selectSubtitleTrackMap.get(trackIndex);
									selectSubtitleTrack(trackIndex, selected);
								}
							}
							else {
								// 3 is the subtitle branch of applyTrackLanguage.
								applyTrackLanguage(3, mPlayerItem.getConfig().subtitleLanguage);
							}
							
							setSubtitleDelay(config.subtitleDelayTime);
							
							mIsShowSubtitle = config.showSubtitle;
						}
					}
					
					// Pushes the now-synced text out at once instead of waiting for the next timer
					// tick or text change.
					updateSubtitle();

					synchronized (this) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
                                    NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_DOWNLOAD_COMPLETE, null);
									
									if (mOnSubtitleDownloadListener != null) {
										mOnSubtitleDownloadListener.onSubtitleDownloadComplete();
									}
								}
							});
						}
					}
					
					// A new task is created for each pass, because an AsyncTask instance can only
					// be executed once.
					mFontCacheUpdateTask = new FontCacheUpdateTask();
					mFontCacheUpdateTask.execute();

				}
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links before the comparison. The separator is appended so
	 * that "/x/app_temp2/f" does not count as inside "/x/app_temp". If canonicalisation fails, the
	 * file is treated as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void applySubtitleLanguage(String subtitleLanguage) {
		if (subtitleLanguage == null || subtitleLanguage.length() == 0)
			return;
		
		ArrayList<String> strings = Util.str_tokenizer(subtitleLanguage, ",");
		ArrayList<Locale> locales = new ArrayList<Locale>();
		
		for (String language: strings) {
			try {
				locales.add(new Locale(language));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (Locale locale : locales) {
			ArrayList<TrackInfo> trackInfos = getTrackInfo();
			
			for (TrackInfo trackInfo : trackInfos) {
				if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					try {
						Locale trackLocale = new Locale(LocaleHelper.isoBCodeToTCode(trackInfo.getLanguage()));
						
						if (trackLocale.getISO3Language().equalsIgnoreCase(locale.getISO3Language())) {
							int index = trackInfos.indexOf(trackInfo);
							
							int count = trackInfos.size();
							
							for (int i = 0; i < count; i++) {
								if (trackInfos.get(i).getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
									if (i == index) {
										selectTrack(i);
									} else {
										deselectTrack(i);
									}
								}
							}
							
							return;
						}
					} catch (MissingResourceException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	/**
	 * trackLanguage is a comma list such as "ko,en", and the first language with a matching track
	 * wins. 2 is handled as audio and 3 as subtitle. The index passed on counts only tracks of
	 * that type. For example, tracks [video, audio en, audio ko] with preference "ko" reach count
	 * 1, giving selectAudioTrack(1).
	 */
	private void applyTrackLanguage(int trackType, String trackLanguage) {
		
		if (trackLanguage == null || trackLanguage.length() == 0)
			return;
		
		ArrayList<String> strings = Util.str_tokenizer(trackLanguage, ",");
		ArrayList<Locale> locales = new ArrayList<Locale>();
		
		for (String language: strings) {
			try {
				locales.add(new Locale(language));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An enabled audio track already in a preferred language is kept
		if (trackType == 2) {
			for (Locale locale : locales) {
				for (TrackInfo trackInfo : getTrackInfo()) {
					if (trackInfo.getTrackType() == trackType && trackInfo.isEnabled()) {
						try {
							Locale trackLocale = new Locale(trackInfo.getLanguage());
							
							if (trackLocale.getISO3Language().equalsIgnoreCase(locale.getISO3Language())) {
								return;
							}
						}
						catch (MissingResourceException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		// count is incremented even when a track's language throws, so later tracks keep their
		// correct per-type position.
		for (Locale locale : locales) {
			int count = 0;

			for (TrackInfo trackInfo : getTrackInfo()) {
				if (trackInfo.getTrackType() == trackType) {
					try {
						Locale trackLocale = new Locale(trackInfo.getLanguage());

						if (trackLocale.getISO3Language().equalsIgnoreCase(locale.getISO3Language())) {

							if (trackType == 2) {
								selectAudioTrack(count);
							} else if (trackType == 3) {
								selectSubtitleTrack(count, true);
							}
							return;
						}
					} catch (MissingResourceException e) {
						e.printStackTrace();
					}

					count++;
				}
			}
		}
	}
	
	/**
	 * Times are in ms.
	 */
	private class SubtitleTimingInfo {
		public SubtitleTimingInfo(long time, long duration) {
			this.time = time;
			this.duration = duration;
		}
		
		public long time;
		public long duration;
	}
	
	/**
	 * Joins the current non-empty line of every attached subtitle with <br/> and hands the result
	 * to the text listener on the handler thread. It also refreshes the drill capture, because a
	 * new line may just have appeared.
	 */
	private void updateSubtitle() {
		if (!mIsShowSubtitle)
			return;
				
		final ArrayList<String> lines = new ArrayList<String>();
		
		for (Subtitle subtitle : mMediaPlayer.getSubtitles()) {
			if (subtitle.getLastSubtitleText().length() > 0) {
				lines.add(subtitle.getLastSubtitleText());				
			}
		}
		
		processDrillMode();
		
		Log.i(TAG, "");
		
		synchronized (this) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnTimedTextListener != null) {
							String string = TextUtils.join("<br/>", lines);
							mOnTimedTextListener.onTimedText(MediaPlayer.this, string);
							
							// TTS gets the text with the HTML removed. QUEUE_FLUSH drops any line
							// still being spoken, so speech follows the newest subtitle. Speech
							// only happens when a timed-text listener is set.
							string = Html.fromHtml(string).toString();
							if (string.length() > 0) {
								if (mTTS != null) {
									NLog.i(TAG, "TTS : " + string);
									String utteranceId = "" + MediaPlayer.this.hashCode();
									mTTS.speak(string, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
								}
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Runs onRenderSubtitle on the Timer's own thread, immediately and then every 66 ms, about 15
	 * times a second.
	 */
	private void startTimer() {
		mTimer = new Timer();
		
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				onRenderSubtitle();
			}
		}, 0, 66);
	}
	
	/**
	 * When no plays remain, the capture is cleared. The first subtitle reporting a current line
	 * then supplies its timing, converted from seconds to ms, and resets the remaining count. For
	 * example, [12.5, 3.2] becomes time 12500, duration 3200, count 3. A captured duration above 0
	 * stops later subtitles from overwriting it.
	 */
	public void processDrillMode() {
		
		if (mIsDrillMode) {
			if (mCurDrillCount <= 0) {
				mCurrentSubtitleTimingInfo = new SubtitleTimingInfo(-1, 0);
			}
			
			for (Subtitle subtitle : mMediaPlayer.getSubtitles()) {								
				if (mMaxDrillCount > 0 && mCurrentSubtitleTimingInfo.duration <= 0) {					
					SubtitleTimingInfo timingInfo = new SubtitleTimingInfo((long)(subtitle.currentTimingInfo()[0] * 1000), (long)(subtitle.currentTimingInfo()[1] * 1000));
										
					NLog.i(TAG, "processDrillMode : " + timingInfo.time + " " + timingInfo.duration);
					
					if (timingInfo.time >= 0) {
						mCurrentSubtitleTimingInfo = timingInfo;
						mCurDrillCount = mMaxDrillCount;
					}	
				}
			}
		}
		
	}
	
	/**
	 * Each tick first handles drill replay, then syncs every subtitle to the playback position.
	 * Nothing happens while subtitles are hidden.
	 */
	private void onRenderSubtitle() {		
		if (mIsShowSubtitle) {
			if (mCurrentSubtitleTimingInfo != null && mCurrentSubtitleTimingInfo.duration > 0) {
				double position = getCurrentPosition();
				
				// Past the end of the drilled line: replay it until the count runs out
				if (position > mCurrentSubtitleTimingInfo.time + mCurrentSubtitleTimingInfo.duration) {
					// For example, a line at 12500 lasting 3200 ends at 15700. At 15766 the count
					// drops from 3 to 2 and playback jumps back. Once it reaches 0 nothing
					// happens, and on the next tick past the end it reaches -1, which makes
					// processDrillMode capture whatever line is current.
					mCurDrillCount--;
					
					if (mCurDrillCount > 0) {
						
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mCurrentSubtitleTimingInfo != null) {																			
										// The jump goes 100 ms before the line (12400 in the
										// example), clamped into the A-B section. It is posted to
										// the handler because this code runs on the Timer thread.
										double adjustSeekPosition = (double)mCurrentSubtitleTimingInfo.time - 100.0d;
																	 
										 adjustSeekPosition = adjustSeekTime(adjustSeekPosition);
										 
										 for (Subtitle subtitle : mMediaPlayer.getSubtitles()) {
											 subtitle.seek(adjustSeekPosition);
										 }
										 
										 if (mMediaPlayer != null) {
											 mMediaPlayer.seekTo(adjustSeekPosition, 0, 0);
										 }
									}									
								}
							});
						}
											
					} else if (mCurDrillCount < 0) {
						processDrillMode();
					}
					
				}
			}
			
	        try
	        {
	        	double currTime = getCurrentPosition();
	
	        	if (mMediaPlayer != null && mMediaPlayer.getSubtitles() != null) {
	        		// Skips syncing until a subtitle-jump seek has actually reached its target,
	        		// then clears the target so syncing continues normally.
	        		if (mSubtitleStartTime > 0) {
	        			if (mSubtitleStartTime > currTime)
	        				return;
	        		}
	        		
	        		for (Subtitle subtitle : mMediaPlayer.getSubtitles()) {
	        			subtitle.sync(currTime);
	        		}
	        		
	        		mSubtitleStartTime = 0;
	        	}
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}
	
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	
	/**
	 * With live scrubbing, each scrubToTime seeks the back end and the subtitles. Without it, only
	 * the last target is remembered and stopScrubbing performs a single seekTo.
	 */
	public void startScrubbing(boolean useLiveScrubbing) {
		mIsScrubbing = true;
		mIsLiveScrubbingAvailable = useLiveScrubbing;
		
		mMediaPlayer.startScrubbing();
	}
	
	public void scrubToTime(double msec) {
		if (!mIsScrubbing)
			return;
		
		if (mIsLiveScrubbingAvailable) {
			// Scrub targets are clamped into the active A-B section, the same as ordinary seeks.
			msec = adjustSeekTime(msec);
			
			for (Subtitle subtitle : mMediaPlayer.getSubtitles()) {
				subtitle.seek(msec);
			}

			mMediaPlayer.scrubToTime(msec);
		}
		
		mLastScrubbingTime = msec;
	}
	
	public void stopScrubbing() {
		if (!mIsScrubbing)
			return;
		
		if (mIsLiveScrubbingAvailable) {
			for (Subtitle subtitle : mMediaPlayer.getSubtitles()) {
				subtitle.seek(mLastScrubbingTime);
			}
			
			mMediaPlayer.stopScrubbing();
		} else {
			seekTo(mLastScrubbingTime);
		}
		
		mIsScrubbing = false;
	}
	
	public boolean isScrubbing() {
		return mIsScrubbing;
	}
	
	public void setUserAgent(String string) {
		
		if (mMediaPlayer != null) {
			mMediaPlayer.setUserAgent(string);
		}
	}

	/**
	 * Auth URLs are only stored here. prepare and prepareAsync authorize them first and then pass
	 * the resolved URL to the back end.
	 */
	public void setDataSource(String url) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException, NewinAuthException {
		
		NLog.i(TAG, "setDataSource : " + url);

		mVideoURL = url;
		
		if (mMediaPlayer != null && URLAuth.isAuthURL(url) == false) {
			mMediaPlayer.setDataSource(url);
		}
	}
	

	/**
	 * Keeps the item so its config can restore tracks, subtitle settings and seekability later.
	 */
	public void setPlayerItem(MediaPlayerItem playerItem) throws IllegalArgumentException,
																SecurityException,
																IllegalStateException,
																IOException, 
																NewinAuthException {
		mPlayerItem = playerItem;
		setDataSource(playerItem.getUrl());
	}

	public int getOpenState() {
		return mOpenState;
	}

	public void setOpenState(int openState) {
		mOpenState = openState;
	}
	
	public int getDecoderType() {
		return mDecoderType;
	}
	
	public int getMediaType() {
		return mMediaPlayer != null ? mMediaPlayer.getMediaType() : 0;
	}
		
	/**
	 * Fires VOLUME_CHANGED synchronously on the caller's thread. Nothing is sent when there is no
	 * back end.
	 */
	public void setVolume(double volume) {		
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(volume);
			
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYBACK_VOLUME_CHANGED, 0);
			}
		}
	}

	/**
	 * Without a back end the getters below return fixed fallbacks: full volume here, 100 for
	 * boost, 0 delay and rate 1.0.
	 */
	public double getVolume() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getVolume();
		else
			return 1.0;
	}
	
	public void setStreamVolume(double volume) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setStreamVolume(volume);
		}
	}
	
	public double getAudioBoost() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getAudioBoost();
		else
			return 100;
	}
	
	public void setAudioBoost(double volume) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setAudioBoost(volume);
		}
	}
	
	public double getAudioDelayTime() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getAudioDelayTime();
		else
			return 0;
	}
	
	public void setAudioDelayTime(double sec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setAudioDelayTime(sec);
		}
	}
	
	public String getLastError() {
		return mMediaPlayer.getLastError();
	}
	
	public double getPlaybackRate() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getPlaybackRate();
		else
			return 1.0;
	}
	
	public void setPlaybackRate(double speed) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setPlaybackRate(speed);
		}
	}
	
	public final boolean isAuthURL() {
		if (mURLAuth != null)
			return true;
		else
			return false;
	}

	public void setLooping(boolean looping) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(looping);
		}
	}

	public boolean isPlaying() {
		boolean result = false;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.isPlaying();
		}

		return result;
	}

	/**
	 * Returns -1 only when there is no back end. Negative positions from the back end are reported
	 * as 0.
	 */
	public double getCurrentPosition() {
		double result = -1;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getCurrentPosition();
			
			if (result < 0) 
				result = 0;
		}

		return result;
	}

	public double getRealPlayTime() {
		double result = -1;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getRealPlayTime();
		}

		return result;
	}
	
	public double getPlayTime() {
		double result = -1;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getPlayTime();
		}

		return result;
	}
	
	public double getNetworkBufferTime() {
		double result = 0;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getNetworkBufferTime();
		}

		return result;
	}

	public double getDuration() {
		double result = -1;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getDuration();
		}

		return result;
	}

	public int getVideoWidth() {
		int result = -1;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getVideoWidth();
		}

		return result;
	}

	public int getVideoHeight() {
		int result = -1;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getVideoHeight();
		}

		return result;
	}
	
	public int getCurrentVideoStreamIndex() {
		int result = 0;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getCurrentVideoStreamIndex();
		}

		return result;
	}
	
	public int getCurrentAudioStreamIndex() {
		int result = 0;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getCurrentAudioStreamIndex();
		}

		return result;
	}
	
	public int getSelectedVideoStreamIndex() {
		int result = -1;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getSelectedVideoStreamIndex();
		}

		return result;
	}
	
	public int getSelectedAudioStreamIndex() {
		int result = -1;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.getSelectedAudioStreamIndex();
		}

		return result;
	}
	
	/**
	 * Only an opened video can give a snapshot. Audio, or media that is not open, returns null.
	 */
	public Bitmap getSnapshot() {
		
		if (getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED && getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO)
			return mMediaPlayer.getSnapshot();
		else 
			return null;
	}

	/**
	 * For auth URLs, authorization runs on its own thread because URLAuth.init is a network call.
	 * The resolved URL is then set and prepared on the handler thread. An auth exception is only
	 * printed, while a non-zero auth result reaches the error listener from inside authorize.
	 */
	public void prepareAsync() {
		
		if (mMediaPlayer == null)
			return;
		
		if (URLAuth.isAuthURL(mVideoURL)) {
			mAuthThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						final String url = authorize(mVideoURL);
						NLog.i(TAG, "authorize : " + url);
						synchronized (MediaPlayer.this) {
							if (mHandler != null) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mMediaPlayer != null) {
											try {
												mMediaPlayer.setDataSource(url);
												mMediaPlayer.prepareAsync();
												NLog.i(TAG, "prepareAsync : " + url);
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (SecurityException e) {
												e.printStackTrace();
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
						}
					} catch (NewinAuthException e) {
						e.printStackTrace();
					}
				}
			});

			mAuthThread.start();
		} else {
			mMediaPlayer.prepareAsync();
		}
		
		// UPnP and Cast never run the subtitle download pass. When nothing is queued or
		// downloading, completion is announced right away so observers waiting for it are not left
		// hanging.
		if (getDecoderType() == DecoderType.UPNP || getDecoderType() == DecoderType.CHROMECAST) {
			if (mSubtitleConnection == null) {
								
				if (mSubtitleDownloadQueue == null || mSubtitleDownloadQueue.size() == 0) {
					synchronized (this) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_DOWNLOAD_COMPLETE, null);
									
									if (mOnSubtitleDownloadListener != null) {
										mOnSubtitleDownloadListener.onSubtitleDownloadComplete();
									}
								}
							});
						}
					}
				}
			}
		}
	}
	
	/**
	 * Blocking variant: authorization and preparing both run on the caller's thread. Completion is
	 * announced whenever the queue is empty, whatever the decoder type.
	 */
	public void prepare() throws IllegalStateException, IOException, NewinAuthException {
		
		if (mMediaPlayer == null)
			return;
		
		if (URLAuth.isAuthURL(mVideoURL)) {
			
			final String url = authorize(mVideoURL);
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
		} else {
			mMediaPlayer.prepare();
		}
		
		if (mSubtitleDownloadQueue == null || mSubtitleDownloadQueue.size() == 0) {
			synchronized (this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
                            NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_DOWNLOAD_COMPLETE, null);
							
							if (mOnSubtitleDownloadListener != null) {
								mOnSubtitleDownloadListener.onSubtitleDownloadComplete();
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Posts AUTHORIZING, blocks on URLAuth.init, then posts AUTHORIZED whatever the result. On 0
	 * it keeps the session and returns its URL, routed through the local HttpServer proxy for the
	 * Android back end. On any other result it calls the error listener directly on this thread,
	 * with the result as the code, and returns the input unchanged.
	 */
	private String authorize(String STR) throws NewinAuthException {
		
		synchronized (this) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnInfoListener != null) {
							mOnInfoListener.onInfo(MediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING, 0);
						}
					}
				});
			}
		}
		
		URLAuth auth = new URLAuth();
		
		int result = auth.init(STR);
		
		synchronized (this) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnInfoListener != null) {
							mOnInfoListener.onInfo(MediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED, 0);
						}
					}
				});
			}	
		}
		
		if (result == 0) {
			
			mURLAuth = auth;
			
			if (mMediaPlayer instanceof AndroidMediaPlayer) {
				NLog.i(TAG, "AndroidNativePlayer mode");
				STR = HttpServer.sharedServer().getProxyUrl(mURLAuth.getUrl());
				NLog.i(TAG, "getProxyUrl " + STR);
			} else {
				STR = auth.getUrl();
			}
			
		} else {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, result, 0, "");
			}
		}

		return STR;
	}
	
	/**
	 * Returns 0 when no auth session is open. Results below -10000 end the session's usability by
	 * throwing, while other results are returned. For example, -10003 is logged and thrown, and
	 * the exception's message then uses the in-use text.
	 */
	public final int keepAlive() throws NewinAuthException {
		int result = 0;
		
		if (isAuthURL()) {
			result = mURLAuth.keepalive();
			
			if (result < -10000) {
				
				if (result == -10002) {					
					Log.e(TAG, "URLAuth.ERROR_LICENSE_NOT_FOUND");
				} else if (result == -10003) {
					Log.e(TAG, "URLAuth.ERROR_MULTIPLE_CONNECTIONS");
				} else {
					Log.e(TAG, "URLAuth.ERROR " + result);
				}
				
				throw new NewinAuthException(result);				
			}
		}
		
		return result;		
	}
	
	/**
	 * The field is cleared at once so isAuthURL turns false immediately. The network close runs on
	 * a background thread.
	 */
	private void closeAuth() {
		if (mURLAuth != null) {
			final URLAuth auth = mURLAuth;
			mURLAuth = null;
			
			(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						auth.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})).start();
		}
	}
	

	public void start() {
		
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}
	
	public void pause() {
		
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * Order matters. The timer stops before the download is cancelled, and the handler is emptied
	 * and nulled before the back end stops, so late callbacks and posted work are dropped. The
	 * queue is emptied, and the TTS engine and auth session are released. Because mHandler is only
	 * created in init, posts stay disabled for the rest of this instance's life.
	 */
	public void stop() {
		stopTimer();
		
		if (mSubtitleConnection != null) {
			mSubtitleConnection.cancel();
			mSubtitleConnection = null;
		}
		
		synchronized (this) {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
			mHandler = null;
		}

		synchronized (this) {
			if (mSubtitleDownloadQueue != null && mSubtitleDownloadQueue.size() > 0) {
				mSubtitleDownloadQueue.clear();
			}
		}
		
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}

		if (mTTS != null) {
			mTTS.stop();
			mTTS.shutdown();
			mTTS = null;
		}

		closeAuth();
		
		mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED;
	}
	
	/**
	 * Resets only the back end and closes the auth session. Timers, the subtitle queue and
	 * listeners are untouched.
	 */
	public void reset() {
		if (mMediaPlayer != null) {			
			mMediaPlayer.reset();
		}
		
		closeAuth();
	}

	/**
	 * path is the download URL, and name supplies the extension used for sorting and parsing. A
	 * download starts at once unless the state is CLOSED; in that case the OPENED event starts the
	 * queue.
	 */
	public void addTimedTextSource(String path, String name, String language) {
		NLog.i("MediaPlayer", "add subtitle:" + name + " - " + mIsExternalSubtitleEnabled);
		
		SubtitleInfo subtitleInfo = new SubtitleInfo(path, name, language);
		mSubtitleDownloadQueue.add(subtitleInfo);
		
		if (mOpenState != MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED) {
			downloadNextSubtitle();
		}
	}

	/**
	 * Text changes from the subtitle rebuild the displayed text through updateSubtitle. Bitmap
	 * frames are posted to the bitmap listener on the handler thread.
	 */
	private void addSubtitle(Subtitle subtitle) {
		
		NLog.i(TAG, "addSubtitle START");
		
		subtitle.setOnSubtitleListener(new Subtitle.OnSubtitleListener() {
			@Override
			public void onSubtitleText(Subtitle subtitle, String text) {
				try {
					
					updateSubtitle();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onSubtitleBitmap(Subtitle subtitle, final Bitmap bitmap) {
				if (mOnTimedBitmapListener != null) {
					synchronized (MediaPlayer.this) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mOnTimedBitmapListener != null) {
										mOnTimedBitmapListener.onTimedBitmap(MediaPlayer.this, bitmap);
									}
								}
							});
						}
					}
				}
			}
		});

		// All of the new subtitle's tracks start deselected, and track 0 is selected only when it
		// is the first subtitle attached. Later subtitles therefore start hidden until selected.
		for (int i = 0; i < subtitle.getTrackCount(); i++) {
			subtitle.deselectTrack(i);
		}
		
		if (mMediaPlayer != null) {
			if (mMediaPlayer.getSubtitles().size() == 0)
				subtitle.selectTrack(0);
			mMediaPlayer.addSubtitle(subtitle);
		}
		
		if (subtitle.getUrl() == null) {
			NLog.i(TAG, "null");
		}
		NLog.i(TAG, "addSubtitle END");
	}

	/**
	 * Removes the first subtitle whose URL equals url and stops at once, so the loop does not
	 * continue over the modified list. Subtitles with a null URL, such as the lyrics subtitle,
	 * never match.
	 */
	public void removeTimedTextSource(String url) {
		if (mMediaPlayer != null) {
			List<Subtitle> subtitles = mMediaPlayer.getSubtitles();
			if (subtitles != null && subtitles.size() > 0) {
				for (Subtitle subtitle : subtitles) {
					String subtitle_url = subtitle.getUrl();
 					if (subtitle_url != null) {
						 if (subtitle_url.equals(url)) {
							mMediaPlayer.removeSubtitle(subtitle);
							break;
						}
					}
				}
			}
		}
	}

	public List<Subtitle> getSubtitleList() {
		return mMediaPlayer.getSubtitles();
	}

	public void selectTrack(int index) {
		if (mMediaPlayer != null) {
			mMediaPlayer.selectTrack(index);
		}
	}

	/**
	 * Passes the subtitle-relative index and the exclusive flag straight to the back end.
	 */
	public void selectSubtitleTrack(int index, boolean exclusive) {
		if (mMediaPlayer != null) {
			mMediaPlayer.selectSubtitleTrack(index, exclusive);
		}
		
		NLog.i(TAG, "selectSubtitleTrack : " + index + " " + exclusive);
	}
	
	public void selectAudioTrack(int index) {
		if (mMediaPlayer != null) {
			mMediaPlayer.selectAudioTrack(index);
		}
	}
	
	public void selectVideoTrack(int index) {
		if (mMediaPlayer != null) {
			mMediaPlayer.selectVideoTrack(index);
		}
	}
	
	public void deselectTrack(int index) {
		if (mMediaPlayer != null) {
			mMediaPlayer.deselectTrack(index);
		}
	}
	
	private void deselectAllBitmapSubtitleTrack() {
		ArrayList<TrackInfo> trackInfos = getTrackInfo();
		
		for (int i = 0 ; i < trackInfos.size(); i++) {
			TrackInfo trackInfo = trackInfos.get(i);
			
			if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
				String string = trackInfo.getMediaFormat().get("dataType");
				if (string.equalsIgnoreCase("bitmap")) {
					deselectTrack(i);
				}
			}
		}
	}

	/**
	 * Returns an empty list instead of null when there is no back end.
	 */
	public ArrayList<TrackInfo> getTrackInfo() {
		ArrayList<TrackInfo> trackInfos = new ArrayList<TrackInfo>();

		if (mMediaPlayer != null) {
			trackInfos = mMediaPlayer.getTrackInfo();
		}
		
		return trackInfos;
	}
	
	public ArrayList<Bookmark> getB2BServiceBookmarks() {
		return mMediaPlayer.getB2BServiceBookmarks();
	}

	public void putB2BServiceBookmarks(ArrayList<Bookmark> bookmarks) {
		mMediaPlayer.putB2BServiceBookmarks(bookmarks);
	}
	
	public HashMap<String, Object> getB2BServiceSettings() {
		return mMediaPlayer.getB2BServiceSettings();
	}

	public Bitmap getAttachedPicture() {
		return mMediaPlayer.getAttachedPicture();
	}
	
	/**
	 * Applies one delay to every attached subtitle, then notifies the info listener synchronously.
	 */
	public void setSubtitleDelay(double delayTime) {
		List<Subtitle> subtitles = mMediaPlayer.getSubtitles();
		for (Subtitle subtitle : subtitles) {
			subtitle.setDelay(delayTime);
		}
		
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(this, MEDIA_INFO_SUBTITLE_DELAYTIME_CHANGED, 0);
		}
	}
	
	/**
	 * Reports the first subtitle's delay, or 0 when none is attached. setSubtitleDelay keeps all
	 * of them equal anyway.
	 */
	public double getSubtitleDelay() {
		List<Subtitle> subtitles =  mMediaPlayer.getSubtitles();
		
		for (Subtitle subtitle : subtitles) {
			return subtitle.getDelay();
		}
		
		return 0.;
	}

	public boolean isLooping() {
		boolean result = false;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.isLooping();
		}

		return result;
	}

	/**
	 * Clamps the target, moves the subtitles, then derives the bounds passed to the back end from
	 * the seek direction. Seeking back from 60000 to 30000 passes (MAX, 0), seeking forward passes
	 * (0, MAX) and seeking in place passes (MAX, MAX). In drill mode a new line is captured at the
	 * new position.
	 */
	public void seekTo(double msec) {
		double adjustSeekTime = adjustSeekTime(msec);
		 
		 for (Subtitle subtitle : mMediaPlayer.getSubtitles()) {
			 subtitle.seek(adjustSeekTime);
		 }
		 
		 if (mMediaPlayer != null) {
			double currPosition = getCurrentPosition();
			
			double startPosition = 0;
			double stopPosition = Double.MAX_VALUE;
			
			if (currPosition > adjustSeekTime) {
				startPosition = Double.MAX_VALUE;
				stopPosition = 0;
			}
			else if (!(getCurrentPosition() < adjustSeekTime)) {
				startPosition = Double.MAX_VALUE;
			}
			
			 mMediaPlayer.seekTo(adjustSeekTime, startPosition, stopPosition);
			 
			 if (isDrillMode()) {
				 resetDrillCount();
				 processDrillMode();
			 }
		 }
	}
	
	/**
	 * Same as seekTo(msec), but the caller supplies the bounds. Internal seeks pass (0, 0).
	 */
	public void seekTo(double msec, double startPositionMSec, double stopPositionMSec) {
		double adjustSeekTime = adjustSeekTime(msec);
		 
		 for (Subtitle subtitle : mMediaPlayer.getSubtitles()) {
			 subtitle.seek(adjustSeekTime);
		 }
		 
		 if (mMediaPlayer != null) {
			 mMediaPlayer.seekTo(adjustSeekTime, startPositionMSec, stopPositionMSec);
			 
			 if (isDrillMode()) {
				 resetDrillCount();
				 processDrillMode();
			 }
		 }
	}
	
	// Clamps the seek position into the current A-B repeat range
	private double adjustSeekTime(double msec) {
		double adjustSeekTime = msec;
		 
		 // Clamping applies only in A-B mode with an active section. For example, with section
		 // 10000-20000, 25000 becomes 20000 and 4000 becomes 10000.
		 if (mIsABRepeatMode) {
			 if (mCurABRepeatInfo != null) {
				 if (adjustSeekTime < mCurABRepeatInfo.startPosition)
					 adjustSeekTime = mCurABRepeatInfo.startPosition;
				 
				 if (adjustSeekTime > mCurABRepeatInfo.endPosition)
					 adjustSeekTime = mCurABRepeatInfo.endPosition;
			 }
		 }
		 
		 return adjustSeekTime;
	}

	/**
	 * Uses the first attached subtitle that has a next line. The target is stored in
	 * mSubtitleStartTime so the timer holds subtitle syncing until playback gets there. Returns
	 * -1, without seeking, when no subtitle has a next line.
	 */
	public double seekToNextSubtitlePos() {
		double result = -1;

		List<Subtitle> subtitles = mMediaPlayer.getSubtitles();
		for (Subtitle subtitle : subtitles) {
			double time = subtitle.getNextTime();
			
			if (time >= 0) {
				result = time;
				break;
			}
		}
		
		if (result >= 0) {
			mSubtitleStartTime = result;
			seekTo(result, 0, 0);
		}

		return result;
	}

	/**
	 * Mirror of seekToNextSubtitlePos, using each subtitle's previous line.
	 */
	public double seekToPreviousSubtitlePos() {
		double result = -1;

		List<Subtitle> subtitles = mMediaPlayer.getSubtitles();
		for (Subtitle subtitle : subtitles) {
			double time = subtitle.getPreviousTime();
			
			if (time >= 0) {
				result = time;
				break;
			}
		}

		if (result >= 0) {
			mSubtitleStartTime = result;
			seekTo(result, 0, 0);
		}

		return result;
	}
	
	public boolean isAndroidNativePlayer() {

		return mMediaPlayer instanceof AndroidMediaPlayer;
	}
	
	public boolean isHardwareVideoDecodingEnabled() {
		return mMediaPlayer.isHardwareVideoDecodingEnabled();
	}
	
	public boolean isHardwareVideoDecodingAvailable() {
		return mMediaPlayer.isHardwareVideoDecodingAvailable();
	}
	
	public String getDecoderName() {
		return mMediaPlayer.getDecoderName();
	}
	
	/**
	 * Returns null once the lyrics have been parsed into mLyricsSubtitle, even if the back end
	 * still has them.
	 */
	public String getLyrics() {
		String lyrics = null;
		
		if (mLyricsSubtitle  == null)
			lyrics = mMediaPlayer.getLyrics();

		return lyrics;
	}

	public String getFileHash() {
		String fileHash = null;

		if (mMediaPlayer != null) {
			fileHash = mMediaPlayer.getFileHash();
		}

		return fileHash;
	}

	public void onResume() {
		if (mMediaPlayer != null) {
			mMediaPlayer.onResume();
		}
	}

	public void onPause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.onPause();
		}
	}

	/**
	 * Stops both timers, drops the download listener, disables the handler, releases and nulls the
	 * back end, and closes auth. After this every wrapper that checks mMediaPlayer becomes a
	 * no-op.
	 */
	public void release() {
		stopTimer();
		stopABRepeatCheckTimer();

		setOnSubtitleDownloadListener(null);

		synchronized (this) {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
			mHandler = null;
		}
		
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		closeAuth();
	}

	public void setSurfaceChanged(Surface surface, int width, int height) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurfaceChanged(surface, width, height);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.surfaceCreated(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.surfaceDestroyed(holder);
		}
	}

	public void setSurface(Surface surface) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(surface);
		}
	}

	public final void setDisplay(SurfaceHolder sh) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(sh);
		}
	}

	/**
	 * Notifies SPDIFOUTPUT_CHANGED synchronously, with extra 1 for on and 0 for off.
	 */
	public void setSPDIFOutput(boolean useSPDIFOutput) {
		
		if (mMediaPlayer != null) {
			mMediaPlayer.setSPDIFOutput(useSPDIFOutput);
			
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_SPDIFOUTPUT_CHANGED, useSPDIFOutput ? 1 : 0);
			}
		}
	}

	public boolean isSPDIFOutput() {
		boolean result = false;
		if (mMediaPlayer != null) {
			result = mMediaPlayer.isSPDIFOutput();
		}

		return result;
	}

	/**
	 * Returns null when there is no back end or it reports no track list. Otherwise it returns the
	 * subtitle tracks, which may be an empty list.
	 */
	public ArrayList<TrackInfo> getSubtitleTrackInfos() {
		ArrayList<TrackInfo> subtitleTrackInfos = null;

		if (mMediaPlayer != null) {
			subtitleTrackInfos = new ArrayList<TrackInfo>();
			ArrayList<TrackInfo> trackInfo = mMediaPlayer.getTrackInfo();

			if (trackInfo != null) {
				for (TrackInfo info : trackInfo) {
					if (info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
						subtitleTrackInfos.add(info);
					}
				}
				
				return subtitleTrackInfos;
			}
		}

		return null;
	}

	public void setNetworkCacheSize(int sec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setNetworkCacheSize(sec);
		}
	}
	
	public void setNetworkBufferTime(double sec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setNetworkBufferTime(sec);
		}
	}

	/**
	 * Sets the process-wide default encoding through the static native call, not just this
	 * player's.
	 */
	public void setTimedTextCharset(String charset) {
		setDefaultEncoding(charset);
	}
	
	public boolean getHardwareCodecEnabled(String codecName) {
		return mMediaPlayer.getHardwareCodecEnabled(codecName);
	}
	
	public void setHardwareCodecEnabled(String codecName, boolean enabled) {
		mMediaPlayer.setHardwareCodecEnabled(codecName, enabled);
	}
	
	public void setHardwareVideoDecodingEnabled(boolean enabled) {
		mMediaPlayer.setHardwareVideoDecodingEnabled(enabled);
	}
	
	public void setFullyStyledAss(boolean enabled) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setFullyStyledAss(enabled);
		}
	}
	
	public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setEnabledEmbeddedSubtitleFonts(enabled);
		}
	}
	
	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}
	
	public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener l) {
		mOnAudioStreamChangedListener = l;
	}
	
	public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener l) {
		mOnVideoStreamChangedListener = l;
	}
	
	public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener l) {
		mOnVideoDecoderChangedListener = l;
	}

	public void setOnTimedTextListener(OnTimedTextListener l) {
		mOnTimedTextListener = l;
	}

	public void setOnTimedBitmapListener(OnTimedBitmapListener l) {
		mOnTimedBitmapListener = l;
	}
	
	public void setOnSubtitleDownloadListener(OnSubtitleDownloadListener l) {
		mOnSubtitleDownloadListener = l;
	}
	
	public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener l) {
		mOnSubtitleTrackSelectedListener = l;
	}
	
	public void setOnABRepeatListener(OnABRepeatListener l) {
		mOnABRepeatListener = l;
	}
	
	/**
	 * While hidden, the timer neither syncs nor drills, and updateSubtitle sends no text.
	 */
	public void showSubtitle(boolean show) {
		mIsShowSubtitle = show;
	}
	
	public static interface OnPreparedListener {
		public void onPrepared(MediaPlayer mp);
	}

	public static interface OnVideoSizeChangedListener {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public static interface OnCompletionListener {
		public void onCompletion(MediaPlayer mp);
	}

	public static interface OnErrorListener {
		public boolean onError(MediaPlayer mp, int what, int extra, String desc);
	}

	public static interface OnInfoListener {
		public boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public static interface OnTimedTextListener {
		void onTimedText(MediaPlayer mp, String text);
	}

	public static interface OnTimedBitmapListener {
		void onTimedBitmap(MediaPlayer mp, Bitmap bitmap);
	}
	
	public static interface OnSubtitleDownloadListener {
		void onSubtitleDownloadComplete();
	}
	
	public static interface OnSubtitleTrackSelectedListener {
		void onTrackSelected(MediaPlayer mp, int index, boolean selected);
	}
	
	public static interface OnVideoDecoderChangedListener {
		void onVideoDecoderChanged(MediaPlayer player, boolean isHardware);
	}
	
	public static interface OnAudioStreamChangedListener {
		void onAudioStreamChanged(MediaPlayer player, int trackIndex);
	}
	
	public static interface OnVideoStreamChangedListener {
		void onVideoStreamChanged(MediaPlayer player, int trackIndex);
	}
	
	public static interface OnABRepeatListener {
		void onSetABRepeatStart(MediaPlayer player);
		void onSetABRepeatEnd(MediaPlayer player);
		void onABRepeatStart(MediaPlayer player);
		void onABRepeatEnd(MediaPlayer player);
	}
	
	/**
	 * Section bounds in ms, the same units as getCurrentPosition.
	 */
	public class ABRepeatInfo {
		public double startPosition;
		public double endPosition;
	}
	
	public double getABRepeatEndPosition() {
		
		if (mCurABRepeatInfo != null) {
			return mCurABRepeatInfo.endPosition;
		}
		return 0.;
	}
	
	public double getABRepeatStartPosition() {
		if (mCurABRepeatInfo != null) {
			return mCurABRepeatInfo.startPosition;
		}
		return 0.;
	}
	
	/**
	 * Changes only the active section. The listener and the notification fire even when no section
	 * exists. The position is not checked against the section start.
	 */
	public void setABRepeatEndPosition(double pos) {
		if (mCurABRepeatInfo != null) {
			mCurABRepeatInfo.endPosition = pos;
		}
		
		if (mOnABRepeatListener != null) {
			mOnABRepeatListener.onSetABRepeatEnd(MediaPlayer.this);
		}
		
        NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_END_POSITION_CHENAGED, null);
	}
	
	public void setABRepeatStartPosition(double pos) {
		if (mCurABRepeatInfo != null) {
			mCurABRepeatInfo.startPosition = pos;
		}
		
		if (mOnABRepeatListener != null) {
			mOnABRepeatListener.onSetABRepeatStart(MediaPlayer.this);
		}
		
        NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_START_POSITION_CHENAGED, null);
	}
	
	/**
	 * OPEN and ADD append a section. The first one spans 0 to the duration, and each later one
	 * runs from the active section's end to the duration. For example, with a 600000 ms duration,
	 * OPEN gives [0, 600000]; after the end is set to 90000, ADD gives [90000, 600000]. OPEN turns
	 * on looping and the check timer. ADD seeks into the new section if playback is before it.
	 */
	public void setABRepeatMode(int mode) {
		switch (mode) {
			case REPEAT_MODE_OPEN:
			case REPEAT_MODE_ADD: {
				mIsABRepeatMode = true;
				
				if (mABRepeatInfos == null) {
					mABRepeatInfos = new ArrayList<ABRepeatInfo>();
				}
				
				ABRepeatInfo info = new ABRepeatInfo();
				
				// A new section starts where the current one ends
				if (mABRepeatInfos.size() == 0) {
					info = new ABRepeatInfo();
					info.startPosition = 0;
					info.endPosition = getDuration();
				} else {	
					info.startPosition = mCurABRepeatInfo.endPosition;
					info.endPosition = getDuration();
				}
				
				mABRepeatInfos.add(info);
				
				mCurABRepeatInfo = info;
				
				if (mode == REPEAT_MODE_OPEN) {
					setLooping(true);
					startABRepeatCheckTimer();
				}
				else if (mode == REPEAT_MODE_ADD) {
					if (getCurrentPosition() < info.startPosition)
						seekTo(info.startPosition, 0, 0);
				}
				
			} break;
			
			// CLOSE turns looping off and discards every section, so later seeks are no longer
			// clamped.
			case REPEAT_MODE_CLOSE: {
				setLooping(false);
				mIsABRepeatMode = false;
				stopABRepeatCheckTimer();
				mCurABRepeatInfo = null;
								
				if (mABRepeatInfos != null) {
					mABRepeatInfos.clear();
					mABRepeatInfos = null;
				}
				
			} break;
		}
		
        // Posted for every mode value, including values this switch ignores.
        NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_MODE_CHENAGED, mode);
	}
	
	public boolean isABRepeatMode() {
		return mIsABRepeatMode;
	}
	
	/**
	 * The timer thread only posts, and the checks run through mABRepeatHandler on the thread that
	 * enabled the mode. They return early while paused, before the section start, or when the
	 * section ends within 500 ms of the duration; looping through completion covers that last
	 * case. Passing the end moves to the next section, wrapping from last to first. For example,
	 * sections [10000, 20000] and [40000, 50000]: passing 50000 selects the first and seeks to
	 * 10000.
	 */
	private void startABRepeatCheckTimer() {
		stopABRepeatCheckTimer();
		mABRepeatHandler = new Handler();

		mRepeatModeCheckTimer = new Timer();
		mRepeatModeCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (MediaPlayer.this) {
					if (mABRepeatHandler != null) {
						mABRepeatHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mABRepeatHandler == null)
									return;
								
								if (isPlaying() == false)
									return;

								if (getCurrentPosition() < getABRepeatStartPosition())
									return;
								
								if (getABRepeatEndPosition() >= getDuration() - 500 )
									return;
								
								// End of the section reached: move on to the next one, wrapping around
								if (getCurrentPosition() > getABRepeatEndPosition()) {
									int index = mABRepeatInfos.indexOf(mCurABRepeatInfo);																		
									
									if (mOnABRepeatListener != null) {
										mOnABRepeatListener.onABRepeatEnd(MediaPlayer.this);
									}
									
									if (index + 1 < mABRepeatInfos.size()) {
										mCurABRepeatInfo = mABRepeatInfos.get(index + 1);
									} else {
										mCurABRepeatInfo = mABRepeatInfos.get(0);
									}
									
									seekTo(getABRepeatStartPosition(), 0, 0);
									
									if (mOnABRepeatListener != null) {
										mOnABRepeatListener.onABRepeatStart(MediaPlayer.this);
									}
								}
							}
						});
					}
				}
			}
		}, 0, 100);
	}
	
	/**
	 * Clears pending checks before cancelling the timer. A tick already running finds
	 * mABRepeatHandler null and posts nothing.
	 */
	private void stopABRepeatCheckTimer() {

		if (mABRepeatHandler != null) {
			mABRepeatHandler.removeCallbacksAndMessages(null);
			mABRepeatHandler = null;
		}

		if (mRepeatModeCheckTimer != null) {
			mRepeatModeCheckTimer.cancel();
			mRepeatModeCheckTimer = null;
		}
	}

	public ABRepeatInfo getCurABRepeatInfo() {
		return mCurABRepeatInfo;
	}

	/**
	 * Media counts as unseekable only when the item URL carries the _NDRM_SEEKABLE_=false marker.
	 * Without an item it is always seekable.
	 */
	public boolean isCurrentMediaSeekable() {
		
		if (mPlayerItem != null) {
			return !mPlayerItem.getUrl().contains("_NDRM_SEEKABLE_=false");
		}
		
		return true;
	}
	
	/**
	 * Clears any capture, then, when drill mode is on, captures the line under the current
	 * position.
	 */
	public void setDrillMode(boolean useDrillMode) {
		mIsDrillMode = useDrillMode;
		
		resetDrillCount();
		
		if (mIsDrillMode) {
			processDrillMode();
		}
	}
	
	public boolean isDrillMode() {
		return mIsDrillMode;
	}
	
	public int getMaxDrillCount() {
		return mMaxDrillCount;
	}
	
	/**
	 * With 0 or less, processDrillMode captures nothing, which disables replay while drill mode
	 * stays on.
	 */
	public void setMaxDrillCount(int maxDrillCount) {
		mMaxDrillCount = maxDrillCount;
		
		resetDrillCount();
		
		processDrillMode();
	}
	
	/**
	 * A count of 0 makes the next processDrillMode clear the capture again and take a fresh line.
	 */
	public void resetDrillCount() {
		mCurDrillCount = 0;
		mCurrentSubtitleTimingInfo = new SubtitleTimingInfo(-1, 0);
	}
	
	public boolean getTTSEnabled() {
		return mUseTTS;
	}
	
	/**
	 * Any existing engine is always shut down first. The new engine starts asynchronously; on
	 * success it applies the stored language, only when both language and country are set, and the
	 * stored rate. On ERROR it turns TTS off again.
	 */
	public void setTTSEnabled(boolean useTTS) {
		
		if (mTTS != null) {
			mTTS.stop();
			mTTS.shutdown();
			mTTS = null;
		}
		
		mUseTTS = useTTS;
		
		if (mUseTTS) {
			mTTS = new TextToSpeech(mContext.getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {

					if (status == TextToSpeech.ERROR) {
						mTTS = null;
						mUseTTS = false;
					} else {
						try {
							
							if (mTTSLanguage != null && mTTSLanguage.length() > 0
									&& mTTSCountry != null && mTTSCountry.length() > 0) {
								mTTS.setLanguage(new Locale(mTTSLanguage, mTTSCountry));
							}
							
							if (mTTSSpeechRate != 0)
								mTTS.setSpeechRate(((float) mTTSSpeechRate) / 100.0f);
							
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Values are stored even when no engine exists yet, so a later setTTSEnabled(true) applies
	 * them.
	 */
	public void setTTSLanguage(String language, String country) {
		
		if (mTTS != null) {
			if (language != null && language.length() > 0 && country != null && country.length() > 0) {
				mTTS.setLanguage(new Locale(language, country));
			}
		}
		
		mTTSLanguage = language;
		mTTSCountry = country;
	}
	
	public void setTTSRate(int rate) {
		
		if (mTTS != null) {
			mTTS.setSpeechRate(((float) rate) / 100.0f);
		}

		mTTSSpeechRate = rate;
	}
	
	public boolean isExternalSubtitleEnabled() {
		return mIsExternalSubtitleEnabled;
	}
	
	/**
	 * In the code shown, this flag is only read by its getter and by the log line in
	 * addTimedTextSource.
	 */
	public void setExternalSubtitleEnabled(boolean isExtSubtitleEnabled) {
		mIsExternalSubtitleEnabled = isExtSubtitleEnabled;
	}
	
	/**
	 * Goes through mHandler, so nothing is delivered after stop() or release().
	 */
	private void postFontCacheUpdateNotification(final boolean isStart) {
		synchronized (this) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnInfoListener != null) {
							mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_ASS_FONT_CACHE_UPDATE, isStart ? 1: 0);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Rebuilds each attached subtitle's font cache in the background, bracketed by font-cache
	 * start and end notifications. If the back end was playing when the task began, it is started
	 * again afterwards.
	 */
	private class FontCacheUpdateTask extends AsyncTask<Void, Void, Void> {
		
		private boolean mIsPlaying = false;

		@Override
		protected Void doInBackground(Void... params) {
			if (mMediaPlayer != null) {
				List<Subtitle> subtitles = mMediaPlayer.getSubtitles();
				
				for (Subtitle subtitle : subtitles) {
					subtitle.updateFontCache();
				}
			}
			
			return null;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			mIsPlaying = mMediaPlayer.isPlaying();
			
			postFontCacheUpdateNotification(true);
		}
		
		@Override
		public void onPostExecute(Void result) {
			postFontCacheUpdateNotification(false);
			
			if (mIsPlaying && mMediaPlayer != null) {
				mMediaPlayer.start();
			}
		}

	}
}
