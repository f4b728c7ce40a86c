/*
 * Stand-in for the CDN player SDK's player activity (com.ixlefen.movieplayer.CDNPlay), which can't
 * be had here. It has only the members that the app's players (cdn.SimpleSmartPlayer,
 * cdn.IntroPlayer) call or override, and plays over the AquaN player kit of this project:
 * - onCreate shows an AquaNVideoExtView with the controller that the subclass makes
 *   (getCustomerMediaController), asks the subclass to register its content (RegContents, which
 *   calls setContents) and opens it; onPrepared seeks to the position given with setPosition and
 *   starts; the end of playback and errors go to onCompletionHandler (0 at the end, else the
 *   player's error code) with the LMS data (0 the position, 1 where playback started, 2 the rate
 *   in percent, 3 1 once the end was reached, 4 the duration; milliseconds);
 * - streaming parameters are decoded with the encoding of the DRM stand-in (CDNDRM), and a
 *   downloaded content plays only while its header's time window is open (CDNDRM.contentPlay): its
 *   media, past the DRM header, is copied to the cache and played from there;
 * - the licence that setLicense names unlocks the SDK's native player, which is not here
 *   (nPlayerSDK supports only the embedded player), so no licence is used or made;
 * - the SDK's LMS, duplicate-login, play list, quality, HDMI, popup and background services are
 *   not here: their hooks (SendMegaLMS, RegDuplicate, setPlayListItem, QualitySelected, ...) stay
 *   for the subclasses to implement, and this stand-in calls only RegDuplicate and
 *   RegBookmarkParam, once the content is registered, and StartPopupVideo, when the controller's
 *   popup button is pressed.
 */
package com.ixlefen.movieplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoExtView;
import com.ixlefen.media.widget.AquaNVideoView;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import drm.ErrorCode;
import gesture.GestureCallback;
import online.OnlineChecker;

public abstract class CDNPlay extends AppCompatActivity
        implements OnlineChecker, AquaNMediaController.OnBookMarkListener {

    /** A local file's path is played as it is; other URLs get their path segments encoded. */
    protected boolean skipUrlEncoding;
    /** The subclass's choice of the SDK's native player (unused: only the embedded one is here). */
    protected boolean isNative;

    private AquaNVideoExtView videoView;
    private int position;
    private int startedAt;
    private boolean playList;
    private final MediaPlayerPlayList mediaPlayList = new MediaPlayerPlayList();
    private boolean backgroundPlay;
    private boolean finishAble;
    private ArrayList<String> externalPaths = new ArrayList<>();
    private final int[] lmsData = new int[5];

    private String contentUrl;
    private boolean contentLocal;
    private String contentSubtitle;

    /**
     * The SDK's licence for its native player. That player is not here (nPlayerSDK supports only
     * the embedded player), so the licence is not used.
     */
    public static void setLicense(String licenseKey, String licenseFile, String licenseIni) {
    }

    /** Decodes the parameters that the app encoded with CDNSystemManager.encryptStr. */
    public static String decryptUrl(String encoded) {
        if (encoded == null) {
            return null;
        }
        // the encoding of CDNDRM.encryptAquaCrypto
        return new String(Base64.decode(encoded, Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    /**
     * Percent-encodes each segment of a URL's path as UTF-8 ("a b" becomes "a%20b"); the scheme,
     * host, query and the slashes stay.
     */
    public static String URLEncodeSubPath(String url) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : url.indexOf('/', start + 3);
        if (start < 0) {
            return url;
        }
        int query = url.indexOf('?', start);
        int end = query < 0 ? url.length() : query;
        StringBuilder out = new StringBuilder(url.substring(0, start));
        for (String segment : url.substring(start, end).split("/", -1)) {
            if (out.length() > start || segment.length() > 0) {
                out.append('/');
            }
            try {
                out.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                out.append(segment);
            }
        }
        return out.append(url.substring(end)).toString();
    }

    /** drm.ErrorCode of a downloaded content: CDDR_DL_OK while its time window is open. */
    public static int checkLocalContent(Context context, String filePath) {
        return new CDNDRM(context).contentPlay(filePath, null, null, null, false);
    }

    /**
     * The media of a downloaded content that may play now (checkLocalContent), past its DRM
     * header, as a file in the cache that the player can open; null when it may not play or can't
     * be read. The copy of the content played before is removed.
     */
    public static String localMediaPath(Context context, String filePath) {
        if (checkLocalContent(context, filePath) != ErrorCode.CDDR_DL_OK) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "cdnplay");
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        dir.mkdirs();
        File media = new File(dir, new File(filePath).getName());
        try (InputStream in = new FileInputStream(filePath); OutputStream out = new FileOutputStream(media)) {
            long skip = CDNDRM.HEADER_SIZE;
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) {
                    return null;
                }
                skip -= n;
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            media.delete();
            return null;
        }
        return media.getPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new AquaNVideoExtView(this);
        setContentView(videoView);
        AquaNMediaController controller = getCustomerMediaController(this);
        videoView.setMediaController(controller);
        controller.setOnlineCheckListner(this);
        controller.setOnCloseListener(new AquaNMediaController.OnCloseListener() {
            @Override
            public void onClose() {
                onBackPressedHandler();
            }
        });
        controller.setOnPopupStartListener(new AquaNMediaController.OnPopupListener() {
            @Override
            public void onPopup() {
                StartPopupVideo();
            }
        });
        if (getBookmarkUse()) {
            controller.setOnBookMarkListener(this);
        } else {
            controller.setDisableBookMark(true);
        }
        registerAndOpen();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Stop();
        registerAndOpen();
    }

    private void registerAndOpen() {
        RegContents();
        RegDuplicate();
        RegBookmarkParam();
        ReStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && !backgroundPlay) {
            videoView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onBackPressedHandler();
    }

    public AquaNVideoExtView getVideoView() {
        return videoView;
    }

    /** What plays next: a URL or a local file (its subtitle file, if any, is added when it opens). */
    public void setContents(String url, boolean isLocalFile, String subtitlePath) {
        contentUrl = url;
        contentLocal = isLocalFile;
        contentSubtitle = subtitlePath;
    }

    /** The SD card roots of the device, for contents kept there. */
    public void setExternalPath(ArrayList<String> paths) {
        externalPaths = paths != null ? paths : new ArrayList<String>();
    }

    public void setGestureHandler(GestureCallback callback) {
        videoView.setGestureCallBack(callback);
    }

    /** Where the next opened content starts, in milliseconds. */
    public void setPosition(int millis) {
        position = millis;
    }

    public double getDuration() {
        return videoView.getDuration();
    }

    public void setPlayList(boolean playList) {
        this.playList = playList;
    }

    public boolean isPlayList() {
        return playList;
    }

    public MediaPlayerPlayList getMediaPlayList() {
        return mediaPlayList;
    }

    /** While true, leaving the activity does not pause playback. */
    public void setBackgroundPlay(boolean backgroundPlay) {
        this.backgroundPlay = backgroundPlay;
    }

    /** While true, the activity finishes by itself once onCompletionHandler has the end of playback. */
    public void setFinishAble(boolean finishAble) {
        this.finishAble = finishAble;
    }

    /** The SDK's own log level; this stand-in keeps no log of its own. */
    public void setLogs(int level) {
    }

    /** Whether this device must use the SDK's native player: never here (nPlayerSDK). */
    public boolean NativeCheck() {
        return !nPlayerSDK.isOnlyEmbeddedPlayerSupported();
    }

    /** The name of a running process of this device that starts with the prefix, else null. */
    public String isRunningProcess(Context context, String prefix) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.processName != null && process.processName.startsWith(prefix)) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /** Opens the registered content again, from the position set last (0 once it has been used). */
    public void ReStart() {
        if (contentUrl == null) {
            return;
        }
        videoView.stopPlayback();
        lmsData[3] = 0;
        videoView.setOnPreparedListener(new AquaNVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(AquaNVideoView player) {
                CDNPlay.this.onPrepared(player);
            }
        });
        videoView.setOnCompletionListener(new AquaNVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(AquaNVideoView player) {
                setLMSData();
                lmsData[3] = 1;
                onCompletionHandler(0, getLMSData());
                if (finishAble) {
                    finish();
                }
            }
        });
        videoView.setOnErrorListener(new AquaNVideoView.OnErrorListener() {
            @Override
            public boolean onError(AquaNVideoView player, int what, int extra) {
                setLMSData();
                onCompletionHandler(what, getLMSData());
                return true;
            }
        });
        String path = contentUrl;
        if (contentLocal) {
            path = resolveLocal(contentUrl);
            int code = checkLocalContent(this, path);
            if (code == ErrorCode.CDDR_DL_OK) {
                path = localMediaPath(this, path);
                if (path == null) {
                    code = ErrorCode.CDDR_DL_FILE_NOTFOUND;
                }
            }
            if (code != ErrorCode.CDDR_DL_OK) {
                setLMSData();
                onCompletionHandler(code, getLMSData());
                return;
            }
        } else if (!skipUrlEncoding) {
            path = URLEncodeSubPath(path);
        }
        if (getUseSubtitles() && contentSubtitle != null && contentSubtitle.length() > 0) {
            videoView.addSubtitleSource(contentSubtitle, MediaPlayer.getSubtitleMimeType(contentSubtitle));
        }
        try {
            videoView.setVideoPath(path, true);
        } catch (Exception e) {
            setLMSData();
            onCompletionHandler(ErrorCode.CDDR_DL_FILE_NOTFOUND, getLMSData());
        }
    }

    /** A path on SD card i may come as "/EXTERNAL<i>/..." (CDNSystemManager). */
    private String resolveLocal(String path) {
        if (path.startsWith("/EXTERNAL")) {
            int slash = path.indexOf('/', 1);
            try {
                int i = Integer.parseInt(path.substring("/EXTERNAL".length(), slash < 0 ? path.length() : slash));
                if (i < externalPaths.size()) {
                    return externalPaths.get(i) + (slash < 0 ? "" : path.substring(slash));
                }
            } catch (NumberFormatException e) {
                // not an SD card path
            }
        }
        return path;
    }

    public void Start() {
        videoView.start();
    }

    public void Pause() {
        videoView.pause();
    }

    /** Stops playback; the content stays registered, so ReStart opens it again. */
    public void Stop() {
        videoView.stopPlayback();
    }

    /** Stops playback and forgets the content. */
    public void Release() {
        videoView.stopPlayback();
        contentUrl = null;
    }

    /** The play/pause of a headset or media button. */
    public void headSetPlayClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    public void HideForceController() {
        videoView.hideUI();
    }

    /** Takes the LMS data from the player now. */
    public void setLMSData() {
        lmsData[0] = (int) videoView.getCurrentPosition();
        lmsData[1] = startedAt;
        lmsData[2] = (int) Math.round(videoView.getPlaybackRate() * 100);
        lmsData[4] = (int) videoView.getDuration();
    }

    public int[] getLMSData() {
        return lmsData;
    }

    /** The content opened: starts it at the position set with setPosition. */
    public void onPrepared(AquaNVideoView player) {
        startedAt = position;
        if (position > 0) {
            player.seekTo(position);
        }
        position = 0;
        player.start();
    }

    /** 0 when playback reached the end, 2 when the app closes the player, else an error code. */
    public abstract void onCompletionHandler(int code, int[] lmsData);

    /** The controller that the player shows. */
    public abstract AquaNMediaController getCustomerMediaController(Context context);

    /** Registers the content to play, with setContents. */
    public abstract void RegContents();

    /** Back and the controller's close button. */
    public abstract void onBackPressedHandler();

    public abstract boolean getBookmarkUse();

    public abstract boolean getUseSubtitles();

    public abstract void RegDuplicate();

    public abstract void RegBookmarkParam();

    public abstract void QualitySelected(String url, String name, int index);

    public abstract void SendMegaLMS(String startTime, String seekResult, String typeResult);

    public abstract void StartStreamLMS();

    public abstract String RetriveSeekLMSData();

    public abstract ArrayList<HashMap<String, Long>> RetrivePlayingBlockTime();

    public abstract void setPlayListCurrentItem(String id);

    public abstract int getFirstPlayListIndex();

    public abstract boolean CheckPlayListFileItem(String id);

    public abstract int setPlayListItem(MediaPlayerPlayList playList);

    public abstract boolean LoadPlayListContent(String contentName, boolean isNative);

    public abstract boolean StartBackgroudService();

    public abstract boolean StartPopupVideo();

    public abstract void Check_hdmi_State();
}
