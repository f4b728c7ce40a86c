/*
 * Drives playback on a Cast receiver behind the app's media player interface, and turns remote
 * status into that interface's listener events. setDataSource stores the URL and prepare only
 * signals the info listener. A NotificationCenter "onSubtitleDownloadComplete" post reaches
 * update, which either takes the current cast session's remote client and calls loadMedia, or asks
 * the device to connect so that onSessionStarted calls loadMedia later. loadMedia picks a proxy or
 * HLS index URL, and MakeSubtitleTask builds the MediaInfo with exported VTT tracks off the main
 * thread before loading it. MediaResultCallback then marks the player prepared and posts the
 * opened, prepared or error events through mHandler. Subtitle choices live in mSelectSubtitleMap,
 * keyed by a flattened subtitle index that doubles as the Cast track id, and stop() clears the
 * handler and remote client so later callbacks do nothing.
 */
package com.peldavo.nplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Status;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.net.GooglecastDevice;
import com.peldavo.nplayer.net.HLSSession;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Observer lets NotificationCenter deliver the subtitle-download notification to update; both
 * constructors register it and release() removes it.
 */
public class GooglecastMediaClient implements IMediaPlayer, Observer
{
	public static final String TAG = "ChromecastMediaClient";

	/**
	 * Returns a builder bound to the given device with a plain Cast.Listener, whose callbacks do
	 * nothing unless overridden.
	 */
	protected Cast.CastOptions.Builder getCastOptionBuilder(CastDevice device) {
		return new Cast.CastOptions.Builder(device, new Cast.Listener());
	}

	/**
	 * Reacts to the shared session manager's lifecycle. Only the ended and started callbacks
	 * change state; every other callback only logs.
	 */
	private class SessionManagerListenerImpl implements SessionManagerListener<CastSession>
	{
		@Override
		public void onSessionEnded(CastSession session, int error) {
			Log.i(TAG, "onSessionEnded : " + error);
			// With no remote client nothing was ever loaded, so the end of such a session reports
			// no error.
			if(mRemoteMediaClient == null)
				return;

			if (mOnErrorListener != null) {
				// mHandler is null once stop() has run, so this check keeps a released player from
				// posting. The error listener then runs on the handler's looper thread with codes
				// 0, 0.
				synchronized (GooglecastMediaClient.class) {
					if (mHandler == null)
						return;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnErrorListener != null)
								mOnErrorListener.onError(GooglecastMediaClient.this, 0, 0, "");
						}
					});
				}
			}
		}

		@Override
		public void onSessionStarted(CastSession session, String sessionId) {
			Log.i(TAG, "onSessionStarted");

			// Kept so setStreamVolume can reach the session and loadMedia can take its remote
			// client.
			mCastSession = session;

			// Loads only when no remote client exists yet. A client already taken in update, or
			// passed to the second constructor, suppresses the load here.
			if (mRemoteMediaClient == null)
				loadMedia();
		}

		@Override
		public void onSessionStarting(CastSession session) {
			Log.e(TAG, "onSessionStarting");
		}

		@Override
		public void onSessionStartFailed(CastSession session, int error) {
			Log.e(TAG, "onsessionStartFailed " + error);
		}

		@Override
		public void onSessionResumed(CastSession session, boolean wasSuspended) {
			Log.e(TAG, "onSessionResumed");
		}

		@Override
		public void onSessionResuming(CastSession session, String sessionId) {
			Log.i(TAG, "onSessionResuming");
		}

		@Override
		public void onSessionResumeFailed(CastSession session, int error) {
			Log.e(TAG, "onSessionResumeFailed");
		}

		@Override
		public void onSessionSuspended(CastSession session, int reason) {
			Log.e(TAG, "onSessionSuspended");
		}

		@Override
		public void onSessionEnding(CastSession session) {
			Log.e(TAG, "onSessionEnding");
		}
	}

	/**
	 * Held so release() can unregister it from the session manager; it is nulled afterwards.
	 */
	private SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();

	/**
	 * The IDevice must be a GooglecastDevice, or the cast throws ClassCastException. Media is not
	 * loaded here; loading waits for the subtitle notification or a session start.
	 */
	public GooglecastMediaClient(Context context, IDevice device)
	{
		super();
		
		mContext = context;
		mCastDevice = (GooglecastDevice)device;
		mSessionManager = CastContext.getSharedInstance(mContext).getSessionManager();
		mSessionManager.addSessionManagerListener(mSessionManagerListener);
		
		mSubtitleList = new ArrayList<Subtitle>();
		
		NotificationCenter.defaultCenter().addObserver("onSubtitleDownloadComplete", this);
	}


	/**
	 * Attaches to an already obtained remote client and has no session manager or device, so
	 * update skips the session lookup and getDecoderName falls back to deviceName.
	 */
	public GooglecastMediaClient(Context context, String deviceName, RemoteMediaClient remoteMediaClient) {
		mContext = context;
		mFriendlyName = deviceName;
		mRemoteMediaClient = remoteMediaClient;

		// Field initializers run before this body, so mListener and mProgressListener are already
		// set here.
		mRemoteMediaClient.addListener(mListener);
		// Progress is requested about every 100 ms and feeds mCurrentPosition and mDuration.
		mRemoteMediaClient.addProgressListener(mProgressListener, 100l);
		mSubtitleList = new ArrayList<Subtitle>();

		NotificationCenter.defaultCenter().addObserver("onSubtitleDownloadComplete", this);
	}

	/**
	 * Builds the MediaInfo on the AsyncTask worker thread, because building it exports VTT files.
	 * The result is loaded in onPostExecute on the main thread.
	 */
	private class MakeSubtitleTask extends AsyncTask<Void, Void, Void>
	{
		private String mMediaName;
		private String mUrl;
		private List<Subtitle> mSubtitles;
		
		public MakeSubtitleTask(String mediaName, String url, List<Subtitle> subtitles)
		{
			mMediaName = mediaName;
			mUrl = url;
			mSubtitles = subtitles;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Writes the shared mMediaInfo field; buildMediaInfo also rebuilds mTrackInfoList from
			// this worker thread.
			mMediaInfo = buildMediaInfo(mMediaName, mUrl, mSubtitles);
			return null;
		}			
			
		@Override
		protected void onPostExecute(Void v)
		{
			super.onPostExecute(v);
			
			// Uses the same instance lock as stop(), so stop() cannot null mRemoteMediaClient
			// between this check and load.
			synchronized (GooglecastMediaClient.this) 
			{
				// A task finishing after stop() finds no remote client and loads nothing.
				if (mRemoteMediaClient == null || mMediaInfo == null)
					return;

				// autoplay is false, so playback begins only when start() calls play. The empty
				// operation name appears only in the failure log.
				mRemoteMediaClient.load(mMediaInfo, false).setResultCallback(new MediaResultCallback(""));
			}
		}
	}

	private MakeSubtitleTask mMakeSubtitleTask;

	// Track types: 1 = video, 2 = audio, 3 = timed text
	private int _getSubtitleIndex(TrackInfo trackInfo)
	{
		ArrayList<TrackInfo> trackList = getTrackInfo();

		if (trackList != null)
		{
			int subtitleCount = 0;
			int i=0, size = trackList.size();
			TrackInfo ti;
			

			for (; i<size; i++)
			{
				ti = trackList.get(i);
				
				if (ti.getTrackType() != TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
					continue;
				
				if (trackInfo.equals(ti) == true)
					return subtitleCount;
					
				subtitleCount++;
			}
		}

		return 0;
	}

	/**
	 * Counts only audio entries, matching with isEqual. For example, in [video, audioA, audioB],
	 * audioB gives 1. This becomes mCurrentAudioTrack, which loadMedia sends as DefaultAudioTrack.
	 * No match gives 0.
	 */
	private int _getAudioIndex(TrackInfo trackInfo)
	{
		ArrayList<TrackInfo> trackList = getTrackInfo();

		if (trackList != null)
		{
			int audioCount = 0;
			int i=0, size = trackList.size();
			TrackInfo ti;
			

			for (; i<size; i++)
			{
				ti = trackList.get(i);
				
				if (ti.getTrackType() != TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
					continue;
				
				if (trackInfo.isEqual(ti) == true)
					return audioCount;
					
				audioCount++;
			}
		}

		return 0;
	}

	/**
	 * Same counting as _getAudioIndex but over video entries; the counter named audioCount counts
	 * video tracks here. The result feeds DefaultVideoTrack.
	 */
	private int _getVideoIndex(TrackInfo trackInfo)
	{
		ArrayList<TrackInfo> trackList = getTrackInfo();

		if (trackList != null)
		{
			int audioCount = 0;
			int i=0, size = trackList.size();
			TrackInfo ti;


			for (; i<size; i++)
			{
				ti = trackList.get(i);

				if (ti.getTrackType() != TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
					continue;

				if (trackInfo.isEqual(ti) == true)
					return audioCount;

				audioCount++;
			}
		}

		return 0;
	}

	/**
	 * Requires mUrl from setDataSource and either a remote client or a cast session. selectTrack
	 * calls this again to reload with a different audio or video track.
	 */
	private void loadMedia()
	{
		if (mRemoteMediaClient == null && mCastSession != null) {
			mRemoteMediaClient = mCastSession.getRemoteMediaClient();
		}

		mRemoteMediaClient.addListener(mListener);
		Log.i(TAG, "Add-Listener : " + mListener.hashCode());
		mRemoteMediaClient.addProgressListener(mProgressListener, 100l);

		// The receiver's title is the file name of the URL-decoded source.
		String fileName = Util.getFileName(Util.urlDecoding(mUrl, "UTF-8"));
		// By default the receiver fetches the source through the local HTTP server's proxy URL.
		String proxyUrl = HttpServer.sharedServer().getProxyUrl(mUrl);
		// Request for the HLS session: the chosen audio and video track indices, plus the two
		// Dolby passthrough settings.
		JSONObject para = new JSONObject();

		try {
			para.put("Type", "GoogleCast");
			para.put("DefaultAudioTrack", mCurrentAudioTrack);
			para.put("DefaultVideoTrack", mCurrentVideoTrack);
			para.put("Passthru.Dolby.AC3", SettingManager.getDolbyAC3PassthroughChromecastEnabled(mContext));
			para.put("Passthru.Dolby.EAC3", SettingManager.getDolbyEAC3PassthroughChromecastEnabled(mContext));
			// The previous HLS session is stopped before it is replaced, so a reload for a track
			// change does not leave the old one running.
			if (mHLSSession != null)
				mHLSSession.stop();
			mHLSSession = HttpServer.sharedServer().createHLSSession(mUrl, para);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// When the HLS session cannot pass the stream through, the receiver is given the HLS index
		// URL instead of the proxy URL. When no session exists, the proxy URL stays.
		if(mHLSSession != null && mHLSSession.canPassthru() == false) {
			proxyUrl = mHLSSession.getIndexUrl();
			mHLSSession.start();
		}

		List<Subtitle> subtitleList = getSubtitles();

		// The player is not prepared again until the load succeeds. Until then selectTrack,
		// deselectTrack, selectVideoTrack and updatePlaybackState ignore their calls.
		mIsPrepared = false;
		// getSubtitles returns a synchronized view over mSubtitleList, not a copy, so the task
		// sees later additions and removals.
		mMakeSubtitleTask = new MakeSubtitleTask(fileName, proxyUrl, subtitleList);
		mMakeSubtitleTask.execute();
	}

	/**
	 * Handles the result of load. mOperationName is only used in the failure log line.
	 */
	private class MediaResultCallback implements ResultCallback
	{

		private final String mOperationName;

		public MediaResultCallback(String operationName) {
			mOperationName = operationName;
		}

		@Override
		public void onResult(Result result) {
			// The raw ResultCallback receives a Result; load's pending result carries a
			// MediaChannelResult, so the cast routes it to the typed overload.
			onResult((RemoteMediaClient.MediaChannelResult)result);
		}

		public void onResult(RemoteMediaClient.MediaChannelResult result) {
			Status status = result.getStatus();

			Log.i(TAG, "onResult : " + status.isSuccess());
			Log.i(TAG, "onResult : " + status.getStatusCode());
			Log.i(TAG, "onResult : " + status.getStatusMessage());

			if (status.isSuccess()) {
				// stop() may have run while the load was in flight; then nothing is marked
				// prepared.
				if (mRemoteMediaClient == null)
					return;
				mIsPrepared = true;
				// Seeds position and duration before the first progress callback arrives.
				mCurrentPosition	= mRemoteMediaClient.getApproximateStreamPosition();
				mDuration			= mRemoteMediaClient.getStreamDuration();

				synchronized (GooglecastMediaClient.this) {
					if (mHandler == null)
						return;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// An HLS session that reports no video tracks turns a successful load
							// into an error. That error carries the load's own status code.
							if (mHLSSession != null && (mHLSSession.getVideoTracks() == null || mHLSSession.getVideoTracks().size() == 0)) {
								synchronized (GooglecastMediaClient.this) {
									if (mHandler == null)
										return;

									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (mOnErrorListener != null)
												mOnErrorListener.onError(GooglecastMediaClient.this, status.getStatusCode(), 0, "");
										}
									});
								}
							} else {
								// Each step is posted separately, so the opened info, then
								// onPrepared, then track activation run in that order on the
								// handler thread.
								if (mOnInfoListener != null)
									mOnInfoListener.onInfo(GooglecastMediaClient.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);


								mRemoteMediaClient.getPlayerState();

								if (mOnPreparedListener != null)
									mOnPreparedListener.onPrepared(GooglecastMediaClient.this);

								synchronized (GooglecastMediaClient.this) {
									if (mHandler == null)
										return;

									mHandler.post(new Runnable() {
										@Override
										public void run() {
											// load sent no active track ids, so any subtitle
											// selection made earlier is applied here. This
											// includes track 0, which addSubtitle marks for the
											// first subtitle.
											long[] selectIds = getSelectTracksIds();
											if (selectIds != null) {
												mRemoteMediaClient.setActiveMediaTracks(selectIds);
											}
										}
									});
								}
							}
						}
					});
				}
			}
			else
			{
				// On failure mIsPrepared stays false and the error listener gets the remote status
				// code.
				synchronized (GooglecastMediaClient.this) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mOnErrorListener != null)
									mOnErrorListener.onError(GooglecastMediaClient.this, status.getStatusCode(), 0, "");
							}
						});
					}
				}

				Log.w(TAG, mOperationName + " failed: " + status.getStatusCode());
			}
		}
	}


	/**
	 * Flattens all tracks of all subtitles into one index, exports each as "<index>.vtt" in the
	 * server's document root and serves it through a proxy URL. That index is the MediaTrack id
	 * and the mSelectSubtitleMap key. For example, subtitle A with 2 tracks and B with 1 give ids
	 * 0, 1, 2 and files 0.vtt, 1.vtt, 2.vtt.
	 */
	private MediaInfo buildMediaInfo(String mediaName, String url, List<Subtitle> subtitles) {
		List<MediaTrack> goggleCastTracks = new ArrayList<MediaTrack>();
		int trackIndex = 0;
		// Rebuilt on each build; getTrackCount reports its size.
		mTrackInfoList.clear();

		if (subtitles != null) {
			int i = 0;
			int size = subtitles.size();
			Subtitle subtitle;

			for (; i < size; i++) {
				subtitle = subtitles.get(i);
				String documentRoot = HttpServer.sharedServer().getDocuemtnRoot();

				int subtitleTrackCount = subtitle.getTrackCount();

				for (int j = 0; j < subtitleTrackCount; j++) {
					String fileName = String.format("%d.vtt", trackIndex);
					String exportPath = documentRoot + "/" + fileName;
					// A failed export adds no track, but trackIndex still advances below. Ids
					// therefore stay equal to flattened positions, and a map key can refer to a
					// track the receiver never received.
					boolean result = subtitle.exportVTT(j, exportPath);

					if (result == true) {
						String track = subtitle.getTrack(j);
						try {
							// Each track is described as JSON with name, language, dataType and
							// enabled. A missing key throws JSONException, and that track is left
							// out of both lists.
							JSONObject object = new JSONObject(track);

							String name = object.getString("name");
							String language = object.getString("language");
							String dataType = object.getString("dataType");
							boolean enable = object.getBoolean("enabled");

							Map<String, String> exData = new HashMap<>();
							exData.put("dataType", dataType);

							TrackInfo info = new TrackInfo(3, exData, name, 0, language, enable);

							mTrackInfoList.add(info);

							String proxyServerUrl = String.format("file://%s/%s", documentRoot, fileName);
							String proxyUrl = HttpServer.sharedServer().getProxyUrl(proxyServerUrl);
							// The Cast track carries an empty name and language; those details are
							// kept only in the TrackInfo.
							MediaTrack track1 = new MediaTrack.Builder(trackIndex, MediaTrack.TYPE_TEXT)
								.setName("")
								.setContentId(proxyUrl)
								.setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
								.setContentType("text/vtt")
								.setLanguage("")
								.build();
							goggleCastTracks.add(track1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					trackIndex++;
				}
			}
		}


		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		movieMetadata.putString(MediaMetadata.KEY_TITLE, mediaName);

		TextTrackStyle textTrackStyle = new TextTrackStyle();
		// Black outlined glyphs at 1.3 times the normal size.
		textTrackStyle.setEdgeColor(0xFF000000);
		textTrackStyle.setEdgeType(TextTrackStyle.EDGE_TYPE_OUTLINE);
		textTrackStyle.setFontStyle(TextTrackStyle.FONT_STYLE_NORMAL);
		textTrackStyle.setFontFamily("aria");
		textTrackStyle.setFontScale(1.3f);

		// Color.argb takes 0 to 255 components, so alpha 1 gives a black background about 0.4%
		// opaque.
		int alpha = 1;
		int red = 0;
		int green = 0;
		int blue = 0;

		textTrackStyle.setBackgroundColor(Color.argb(alpha, red, green, blue));

		// Every load is declared buffered video/mp4 with duration 0, whether the URL is the proxy
		// or an HLS index. Real position and duration come later from the progress listener.
		MediaInfo mediaInfo = new MediaInfo.Builder(url)
								.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
								.setContentType("video/mp4")
								.setMetadata(movieMetadata)
								.setMediaTracks(goggleCastTracks)
								.setTextTrackStyle(textTrackStyle)
								.setStreamDuration(0L)
								.build();
		return mediaInfo;
	}

	/**
	 * Receives position and duration in milliseconds from the remote client, at the interval given
	 * when it was registered.
	 */
	private RemoteMediaClient.ProgressListener mProgressListener = new RemoteMediaClient.ProgressListener() {
		@Override
		public void onProgressUpdated(long l, long l1) {
			mCurrentPosition = l;
			mDuration = l1;
		}
	};

	/**
	 * Only status updates drive state; the other callbacks only log.
	 */
	private RemoteMediaClient.Listener mListener = new RemoteMediaClient.Listener() {
		@Override
		public void onStatusUpdated() {
			Log.i(TAG, "onStatusUpdated");
			updatePlaybackState();
		}

		@Override
		public void onMetadataUpdated() {
			Log.i(TAG, "onMetadataUpdated");
		}

		@Override
		public void onQueueStatusUpdated() {
			Log.i(TAG, "onQueueStatusUpdated");
		}

		@Override
		public void onPreloadStatusUpdated() {
			Log.i(TAG, "onPreloadStatusUpdated");
		}

		@Override
		public void onSendingRemoteMediaRequest() {
			Log.i(TAG, "onSendingRemoteMediaRequest");
		}

		@Override
		public void onAdBreakStatusUpdated() {
			Log.i(TAG, "onAdBreakStatusUpdated");
		}
	};

	// Playback states kept here: 0/1 = idle/stopped, 2 = paused, 3 = playing, 6 = buffering
	private void updatePlaybackState() {
		if (mRemoteMediaClient == null)
			return;

		int state = mRemoteMediaClient.getPlayerState();
		int idleReason = mRemoteMediaClient.getIdleReason();
		Log.i(TAG, "updatePlaybackState : " + state + " " + idleReason);

		if(mIsPrepared == false)
			return;

		switch(state) {
			case MediaStatus.PLAYER_STATE_IDLE:
				// Only an idle state whose reason is finished counts. Completion fires once:
				// afterwards state 1 blocks repeats until playing or paused sets another state.
				if(idleReason == MediaStatus.IDLE_REASON_FINISHED) {
					if (mPlaybackState != 0 && mPlaybackState != 1) {
						Log.i(TAG, "updatePlaybackState : FINISHED " + mPlaybackState);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
							if (mOnCompletionListener != null) {
								Log.i(TAG, "Complete-Listener : " + mOnCompletionListener.hashCode() + " " + mPlaybackState);
								mOnCompletionListener.onCompletion(GooglecastMediaClient.this);
							}
							}
						});

					}
					mPlaybackState = 1;
				}
				break;
			case MediaStatus.PLAYER_STATE_BUFFERING:
				// Buffering start is reported on every buffering update, not only when buffering
				// begins.
				mPlaybackState = 6;
				if (mOnInfoListener != null)
					mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
				break;
			case MediaStatus.PLAYER_STATE_PLAYING:
				if(mPlaybackState == 6) {
					if (mOnInfoListener != null)
						mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
				}
				if(mPlaybackState != 3) {
					mPlaybackState = 3;
					if (mOnInfoListener != null)
						mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
				}
				break;
			case MediaStatus.PLAYER_STATE_PAUSED:
				if(mPlaybackState != 2) {
					mPlaybackState = 2;
					if (mOnInfoListener != null)
						mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
				}
				break;
			default:
				Log.d(TAG, "State default : " + state);
				break;
		}
	}

	/**
	 * Does no remote work. Loading follows the subtitle-download notification that update handles.
	 */
	@Override
	public void prepare() throws IllegalStateException, IOException {
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
			mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD, 0);
		}
	}

	/**
	 * The size is checked before adding, so only the first subtitle auto-selects its track 0 as
	 * flattened id 0.
	 */
	@Override
	public void addSubtitle(Subtitle subtitle)
	{
		if (getSubtitles().size() == 0) {
			subtitle.selectTrack(0);
			mSelectSubtitleMap.put(0L, true);
		}

		mSubtitleList.add(subtitle);
	}

	/**
	 * index is a position in getTrackInfo's list; a position past its end throws
	 * IndexOutOfBoundsException. Deselecting video or audio does nothing.
	 */
	@Override
	public void deselectTrack(int index)
	{
		if(!mIsPrepared)
			return;

		if (index < 0)
			return;

		ArrayList<TrackInfo> trackList = getTrackInfo();

		if (trackList == null)
			return;

		TrackInfo trackInfo = trackList.get(index);

		if(trackInfo == null)
			return;

		switch (trackInfo.getTrackType()) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				int subtitleIndex = _getSubtitleIndex(trackInfo);
				mSelectSubtitleMap.remove((long)subtitleIndex);

				// Maps the flattened index to its owning subtitle and local track. With A of 2
				// tracks and B of 3, index 3 skips A (3 ≥ 0+2), sets acc to 2 and deselects B's
				// track 1.
				int accSubtitleCount = 0;
				for (Subtitle subtitleItem : mSubtitleList)
				{
					if (subtitleIndex < accSubtitleCount + subtitleItem.getTrackCount())
					{
						subtitleItem.deselectTrack(subtitleIndex - accSubtitleCount);
						break;
					}

					accSubtitleCount += subtitleItem.getTrackCount();
				}

				if (mRemoteMediaClient != null) {
					// Sends the remaining active ids, which may be an empty array.
					long[] selectTracksIds = getSelectTracksIds();

					if (selectTracksIds != null)
						mRemoteMediaClient.setActiveMediaTracks(selectTracksIds);
				}
				break;
		}
	}

	@Override
	public double getAudioDelayTime()
	{
		return 0.0;
	}

	@Override
	public ArrayList<Bookmark> getB2BServiceBookmarks()
	{
		return new ArrayList<Bookmark>();
	}

	@Override
	public int getCurrentAudioStreamIndex()
	{
		return 0;
	}

	@Override
	public int getCurrentVideoStreamIndex()
	{
		return 0;
	}

	@Override
	public String getDecoderName()
	{
		// Prefers the device's name; the second constructor leaves the device null and uses the
		// given name.
		if(mCastDevice != null)
			return mCastDevice.getFriendlyName();
		
		return mFriendlyName;
	}

	@Override
	public boolean getHardwareCodecEnabled(String codecName)
	{
		return false;
	}

	@Override
	public double getNetworkBufferTime()
	{
		return 0.0;
	}

	@Override
	public double getPlayTime()
	{
		return 0.0;
	}

	@Override
	public double getRealPlayTime()
	{
		return 0.0;
	}

	@Override
	public int getSelectedAudioStreamIndex()
	{
		return -1;
	}

	@Override
	public int getSelectedVideoStreamIndex()
	{
		return -1;
	}

	@Override
	public List<Subtitle> getSubtitles()
	{
		// Wraps the live list, so changes made through the result reach mSubtitleList directly.
		return Collections.synchronizedList(mSubtitleList);
	}

	@Override
	public ArrayList<TrackInfo> getTrackInfo()
	{
		// Builds a fresh list each call: HLS video tracks, then HLS audio tracks, then one entry
		// per subtitle track in mSubtitleList order. These positions are the indices selectTrack
		// and deselectTrack take.
		ArrayList<TrackInfo> mediaTrackList = new ArrayList<TrackInfo>();
		if (mHLSSession != null)
		{

			ArrayList<TrackInfo> videoTrackList = mHLSSession.getVideoTracks();
			ArrayList<TrackInfo> audioTrackList = mHLSSession.getAudioTracks();

			if (videoTrackList != null)
				mediaTrackList.addAll(videoTrackList);

			if (audioTrackList != null)
				mediaTrackList.addAll(audioTrackList);
			Log.i(TAG, "");
		}

		for (Subtitle subtitleItem : mSubtitleList)
		{
			for (int j = 0; j < subtitleItem.getTrackCount(); j++)
			{
				String track = subtitleItem.getTrack(j);
				// Subtitle entries are parsed from JSON on every call; an entry missing a key is
				// skipped, which shifts every later position down by one.
				try {
					JSONObject object = new JSONObject(track);

					String name = object.getString("name");
					String language = object.getString("language");
					String dataType = object.getString("dataType");
					boolean enable = object.getBoolean("enabled");

					Map<String, String> exData = new HashMap<>();
					exData.put("dataType", dataType);

					mediaTrackList.add(new TrackInfo(3, exData, name, 0, language, enable));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return mediaTrackList;
	}

	@Override
	public double getVolume()
	{
		return 1.0;
	}

	@Override
	public boolean isLooping()
	{
		return mIsLooping;
	}

	@Override
	public boolean isPlaying()
	{
		// Asks the remote client directly rather than using the cached mPlaybackState.
		if (mRemoteMediaClient != null)
			return mRemoteMediaClient.isPlaying();

		return false;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {

	}

	@Override
	public void pause()
	{
		if (mRemoteMediaClient != null)
			mRemoteMediaClient.pause();
	}

	@Override
	public void prepareAsync()
	{
		try {
			// Exceptions from prepare are only printed, never passed to the error listener.
			prepare();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	@Override
	public void putB2BServiceBookmarks(ArrayList<Bookmark> bookmarkList)
	{
		return;
	}
	
	@Override
	public void release()
	{
		// Observer and session listener go first, so no later notification or session callback
		// starts a new load.
		NotificationCenter.defaultCenter().removeObserver("onSubtitleDownloadComplete", this);

		if (mSessionManagerListener != null && mSessionManager != null)
			mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);

		mSessionManagerListener = null;

		// stop() drops the handler, the remote listeners and the HLS session before the subtitles
		// are released.
		stop();
		
		for (Subtitle subtitleItem : mSubtitleList)
		{
			subtitleItem.release();
		}
	}

	@Override
	public void removeSubtitle(Subtitle subtitle)
	{
		mSubtitleList.remove(subtitle);
	}

	@Override
	public void seekTo(double timePosition)
	{
		if (mRemoteMediaClient != null) {
			// The remote seek takes milliseconds, and the fraction is truncated, so 1500.9 seeks
			// to 1500 ms.
			mRemoteMediaClient.seek((long) timePosition);
		}
	}

	@Override
	public void seekTo(double timePosition, double startTime, double endTimte)
	{
		// startTime and endTimte are ignored; this behaves like the one-argument seek.
		if(mRemoteMediaClient != null) {
			mRemoteMediaClient.seek((long) timePosition);
		}
	}

	@Override
	public void reset()
	{
		// Releases every subtitle but keeps them in the list, so getTrackInfo still lists them.
		if (mSubtitleList != null)
		{
			for (Subtitle subtitle : mSubtitleList)
				subtitle.release();
		}
		
		return;
	}

	
	@Override
	public void scrubToTime(double time)
	{
		// Positions are recorded only between startScrubbing and stopScrubbing; stopScrubbing
		// seeks to the last one.
		if(mIsScrubbing)
			mLastScrubbingTime = time;
	}
	
	@Override
	public void selectAudioTrack(int index) {
		ArrayList<TrackInfo> trackInfoList = getTrackInfo();
		if(trackInfoList != null) {
			int i=0, size = trackInfoList.size();
			int audioIndex = 0;
			TrackInfo trackInfo;

			for(; i<size; i++) {
				trackInfo = trackInfoList.get(i);
				if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					if(audioIndex == index) {
						selectTrack(i);
						break;
					}
					audioIndex++;
				}
			}
		}
	}

	@Override
	public void selectSubtitleTrack(int index, boolean enable)
	{
		ArrayList<TrackInfo> trackList = getTrackInfo();
		int i=0, size;
		int subtitleIndex = 0;
		TrackInfo trackInfo;

		if (trackList == null)
			return;

		for (i=0, size = trackList.size(); i<size; i++)
		{
			trackInfo = trackList.get(i);
			
			switch (trackInfo.getTrackType())
			{
			case 1:
				break;
			case 2:
				break;
			case 3:				
				if (subtitleIndex == index)
				{
					int accSubtitleCount = 0;
					for (Subtitle subtitleItem : mSubtitleList)
					{
						// Walks subtitles until the owning one is found; the local track is the
						// flattened index minus the tracks already skipped.
						if (subtitleIndex >= accSubtitleCount + subtitleItem.getTrackCount())
						{
							accSubtitleCount += subtitleItem.getTrackCount();
							continue;
						}

						Log.i(TAG, "selectSubtitleTrack : " + subtitleIndex + " " + enable);
						if (enable) {
							mSelectSubtitleMap.put((long) subtitleIndex, true);
							subtitleItem.selectTrack(subtitleIndex - accSubtitleCount);
						} else {
							mSelectSubtitleMap.remove((long)subtitleIndex);
							subtitleItem.deselectTrack(subtitleIndex - accSubtitleCount);
						}

						break;
					}

					if (mRemoteMediaClient != null) {
						long[] selectTracksIds = getSelectTracksIds();
						if (selectTracksIds != null)
							mRemoteMediaClient.setActiveMediaTracks(selectTracksIds);
					}

					// The listener hears about the selection only once prepared, unlike
					// selectTrack, which always notifies.
					if (mIsPrepared && mOnSubtitleTrackSelectedListener != null)
						mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(index, enable);

					return;
				}

				subtitleIndex++;
				break;
			}
		}
	}

	@Override
	public void selectTrack(int index)
	{
		if(!mIsPrepared)
			return;

		Log.i(TAG, "selectTrack : " + index);

		if (index < 0)
			return;

		ArrayList<TrackInfo> trackList = getTrackInfo();

		if (trackList == null)
			return;

		TrackInfo trackInfo = trackList.get(index);

		if(trackInfo == null)
			return;

		if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
			int defaultVideoTrack = _getVideoIndex(trackInfo);

			if(mCurrentVideoTrack != defaultVideoTrack) {
				mCurrentVideoTrack = defaultVideoTrack;
				loadMedia();
			}
		} else if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
			int defaultAudioTrack = _getAudioIndex(trackInfo);

			if(mCurrentAudioTrack != defaultAudioTrack) {
				mCurrentAudioTrack = defaultAudioTrack;
				loadMedia();
			}
		} else if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
			int subtitleIndex = _getSubtitleIndex(trackInfo);
			mSelectSubtitleMap.put((long)subtitleIndex, true);

			int accSubtitleCount = 0;
			for (Subtitle subtitleItem : mSubtitleList)
			{
				if (subtitleIndex < accSubtitleCount + subtitleItem.getTrackCount())
				{
					subtitleItem.selectTrack(subtitleIndex - accSubtitleCount);
					break;
				}

				accSubtitleCount += subtitleItem.getTrackCount();
			}

			if (mRemoteMediaClient != null) {
				long[] selectTracksIds = getSelectTracksIds();
				if (selectTracksIds != null)
					mRemoteMediaClient.setActiveMediaTracks(selectTracksIds);
			}

			if (mOnSubtitleTrackSelectedListener != null)
				mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(index, true);
		}
	}

	@Override
	public int getTrackCount()
	{
		// Counts only subtitle tracks that the last buildMediaInfo exported and parsed, not
		// getTrackInfo's entries.
		return mTrackInfoList.size();
	}
	
	@Override
	public void selectVideoTrack(int index) {
		// Unlike selectAudioTrack, this returns early before the player is prepared; otherwise it
		// maps a video-only index to a getTrackInfo position.
		if(!mIsPrepared)
			return;

		ArrayList<TrackInfo> trackInfoList = getTrackInfo();
		if(trackInfoList != null) {
			int i=0, size = trackInfoList.size();
			int videoIndex = 0;
			TrackInfo trackInfo;

			for(; i<size; i++) {
				trackInfo = trackInfoList.get(i);
				if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					if(videoIndex == index) {
						selectTrack(i);
						break;
					}
					videoIndex++;
				}
			}
		}
	}

	@Override
	public void setAudioDelayTime(double time)
	{
		return;
	}

	@Override
	public void setDataSource(String url)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException
	{
		// Only stored. loadMedia reads it, so it must be set before the subtitle-download
		// notification arrives.
		mUrl = url;
		Log.i(TAG, "setDataSource : " + url);
	}

	@Override
	public void setDisplay(SurfaceHolder sh)
	{
		return;
	}

	@Override
	public void setEnabledEmbeddedSubtitleFonts(boolean enabled)
	{
		
	}
	
	@Override
	public void setHardwareCodecEnabled(String codecName, boolean enabled)
	{
		
		return;
	}

	@Override
	public void setLooping(boolean looping)
	{
		mIsLooping = looping;
	}

	@Override
	public void setNetworkBufferTime(double time)
	{
		return;
	}

	@Override
	public void setNetworkCacheSize(int value)
	{
		return;
	}

	@Override
	public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener)
	{
		mOnAudioStreamChangedListener = listener;
		return;
	}

	@Override
	public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener)
	{
		
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener)
	{
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener)
	{
		mOnInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnSubtitleTrackSelectedListener(
			OnSubtitleTrackSelectedListener listener)
	{
		mOnSubtitleTrackSelectedListener = listener;
	}

	@Override
	public void setOnVideoDecoderChangedListener(
			OnVideoDecoderChangedListener listener)
	{
		mOnVideoDecoderChangedListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		mOnVideoSizeChangedListener = listener;
		return;
	}

	@Override
	public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener)
	{
		mOnVideoStreamChangedListener = listener;
		return;
	}

	@Override
	public void setStreamVolume(double volume) {
		// Sets device volume through the session, which exists only when the session manager
		// supplied it. setVolume below does nothing.
		if(mCastSession != null) {
			try {
				mCastSession.setVolume(volume);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setVolume(double volume) {
		return;
	}

	@Override
	public void start() {
		// Starts playback that load left paused by passing autoplay false.
		if(mRemoteMediaClient != null)
			mRemoteMediaClient.play();
	}

	@Override
	public void stop() {
		// Cleared first under the instance lock, so queued runnables are dropped and later posting
		// code sees null and skips posting.
		synchronized (this) {
			if (mHandler != null)
				mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mCastSession != null)
		{
			// Only the reference is dropped; the cast session itself is not ended here.
			mCastSession = null;
		}

		if(mHLSSession != null) {
			mHLSSession.stop();
			mHLSSession = null;
		}

		Log.i(TAG, "stop : " + mRemoteMediaClient);

		synchronized (this) {
			// Listeners are detached and nulled together with the client. After this, the position
			// and duration getters return 0 and a pending MakeSubtitleTask loads nothing.
			if (mRemoteMediaClient != null) {
				if(mListener != null) {
					mRemoteMediaClient.removeListener(mListener);
					Log.i(TAG, "Remove-Listener : " + mListener.hashCode());
				}

				if(mProgressListener != null)
					mRemoteMediaClient.removeProgressListener(mProgressListener);

				mListener = null;
				mProgressListener = null;
				mRemoteMediaClient = null;
			}
		}

		// Completion and error listeners are cleared, but the info and prepared listeners are
		// kept.
		mOnCompletionListener = null;
		mOnErrorListener = null;
	}

	@Override
	public void startScrubbing()
	{
		mIsScrubbing = true;
	}

	@Override
	public boolean isScrubbing()
	{
		return mIsScrubbing;
	}

	@Override
	public void stopScrubbing()
	{
		// Seeks to the last time recorded by scrubToTime, or to 0.0 if none was recorded.
		if (mIsScrubbing)
		{
			seekTo(mLastScrubbingTime);
			mIsScrubbing = false;
		}
	}

	@Override
	public Bitmap getSnapshot()
	{
		return null;
	}

	@Override
	public boolean isSPDIFOutput() {
		return false;
	}

	@Override
	public void setSPDIFOutput(boolean enable) {
		
	}

	@Override
	public void setHardwareVideoDecodingEnabled(boolean enable) {
		
	}

	@Override
	public boolean isHardwareVideoDecodingAvailable() {
		return false;
	}

	@Override
	public boolean isHardwareVideoDecodingEnabled() {
		return false;
	}

	@Override
	public void setAudioBoost(double volume) {
		
	}

	@Override
	public double getAudioBoost() {
		return 1.0;
	}


	@Override
	public void setPlaybackRate(double rate) {
		
	}

	@Override
	public double getPlaybackRate() {
		return 1.0;
	}

	@Override
	public String getFileHash() {
		return null;
	}

	@Override
	public void setUserAgent(String string) {
		return;
	}

	private GooglecastDevice mCastDevice;

	@Override
	public String getLastError() {
		return null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public boolean isFullyStyledAss()
	{
		return mIsFullyStyledAss;
	}

	@Override
	public void setFullyStyledAss(boolean fullyStyledAss)
	{
		mIsFullyStyledAss = fullyStyledAss;
	}

	@Override
	public String getLyrics()
	{
		return null;
	}

	@Override
	public HashMap<String, Object> getB2BServiceSettings()
	{
		return null;
	}

	@Override
	public int getVideoWidth()
	{
		return 0;
	}

	@Override
	public int getVideoHeight()
	{
		return 0;
	}

	@Override
	public int getFrameWidth()
	{
		return 0;
	}

	@Override
	public int getFrameHeight()
	{
		return 0;
	}

	@Override
	public double getCurrentPosition()
	{
		// Milliseconds as last reported by the progress listener or load result; -1 until the
		// first report.
		if(mRemoteMediaClient == null)
			return 0.0;

		return mCurrentPosition;
	}

	@Override
	public double getDuration()
	{
		// Like position, this is in milliseconds and is -1 until reported.
		if(mRemoteMediaClient != null)
			return mDuration;

		return 0;
	}

	@Override
	public int getMediaType()
	{
		return 0;
	}

	@Override
	public Bitmap getAttachedPicture() {
		return null;
	}

	@Override
	public Subtitle getEmbeddedSubtitle() {
		return null;
	}
	
	private CastSession mCastSession;
	private MediaInfo mMediaInfo;
	private SessionManager mSessionManager;
	private boolean mIsLooping = false;
	private boolean mIsFullyStyledAss;
	private boolean mIsPrepared = false;

	/**
	 * Last playback state that was reported to listeners; updatePlaybackState compares new remote
	 * states against it.
	 */
	private int mPlaybackState = 0;

	/**
	 * Position among audio tracks only, sent to the HLS session as DefaultAudioTrack.
	 */
	private int mCurrentAudioTrack;
	private HLSSession mHLSSession;
	private int mCurrentVideoTrack;
	private String mFriendlyName;
	private String mUrl;
	private Context mContext;
	private RemoteMediaClient mRemoteMediaClient;
	/**
	 * Bound to the looper of the thread that constructs the client. null means stopped, and every
	 * post is guarded by that check except the completion post.
	 */
	private Handler mHandler = new Handler();
	
	private ArrayList<Subtitle> mSubtitleList;
	private ArrayList<TrackInfo> mTrackInfoList = new ArrayList<TrackInfo>();
	/**
	 * Keys are flattened subtitle indices, which equal the MediaTrack ids built in buildMediaInfo.
	 * Only true is stored; deselection removes the key.
	 */
	private HashMap<Long, Boolean> mSelectSubtitleMap = new HashMap<Long, Boolean>();
	private int mSelectTrack = -1;

	private IMediaPlayer.OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnVideoStreamChangedListener mOnVideoStreamChangedListener;
	private IMediaPlayer.OnAudioStreamChangedListener mOnAudioStreamChangedListener;
	private IMediaPlayer.OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;

	/**
	 * -1 marks no report received yet.
	 */
	private long mCurrentPosition = -1l;
	private long mDuration = -1l;
	private double mLastScrubbingTime;
	private boolean mIsScrubbing = false;

	private long[] getSelectTracksIds()
	{
		ArrayList<Long> list = new ArrayList<Long>();
		for (Long selectTrack : mSelectSubtitleMap.keySet())
		{
			if (mSelectSubtitleMap.get(selectTrack) == true)
				list.add(selectTrack);
		}
		Collections.sort(list, new Comparator<Long>() {
			@Override
			public int compare(Long lhs, Long rhs) {
				return lhs.compareTo(rhs);
			}
		});

		long[] array = new long[list.size()];

		int i = 0, size = list.size();
		for (; i < size; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	@Override
	public void setSurface(Surface surface) {

	}

	@Override
	public void setSurfaceChanged(Surface surface, int width, int height) {

	}

	@Override
	public void update(Observable o, Object arg) {
		HashMap<String, Object> data = (HashMap<String, Object>) arg;
		String notiName = (String)data.get("notificationName");

		if (notiName.equalsIgnoreCase("onSubtitleDownloadComplete"))
		{
			if (mSessionManager != null) {
				// Prefers the session that is already current, so an existing connection is reused
				// without connecting again.
				mCastSession = mSessionManager.getCurrentCastSession();
				if(mCastSession != null)
					mRemoteMediaClient = mCastSession.getRemoteMediaClient();
			}

			if(mRemoteMediaClient != null)
				loadMedia();
			else {
				// With no client the device is asked to connect; loading then happens in
				// onSessionStarted.
				mCastDevice.connect();
				Log.i(TAG, "connect : select Route : " + mSessionManagerListener);
			}
		}
	}
}
