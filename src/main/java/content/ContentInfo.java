/*
 * Holds one content's identity and how it plays, built either from a DRM header (identity plus the
 * window error code) or from a player's launch intent. The intent constructor decides between
 * streaming and a downloaded file from the url and filepath extras. For a stream, the caller takes
 * the encrypted param from getParams, decrypts it and passes the result to playerInfoSet or
 * playerIntroInfoSet, which fill in the play list, the subtitle and the return address. A later
 * setRequiredPos followed by loadRequiredContent switches playUrl to another play list item.
 */
package content;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the DRM library knows of one content: its id, customer and user, and the error code of
 * its header's time window (0 inside the window, see drm.ErrorCode).
 *
 * A player builds one from its launch intent: "url" is either the encrypted stream address
 * ds-mimacplayer://cddr_dnp/webstream?param=... or the player address of a downloaded file, whose
 * path is "filepath"; "pos" (ms), "cid", "customerid", "userId" and "Native" come with it. The
 * decrypted parameters (key=value pairs joined by "&", values percent-encoded as EUC-KR) give the
 * address to play ("url", or "url_intro" for the intro), the subtitle ("smi") and "return_url".
 */
public class ContentInfo {
    /**
     * A url counts as streaming only if it contains this path together with its query mark; the
     * player address of a downloaded file doesn't.
     */
    private static final String STREAM_PATH = "/webstream?";

    private final String cid;
    private final String customerid;
    private final String userid;
    private final String contentName;
    private final int errCode;

    private String url;
    private String filePath;
    private boolean streaming;
    private boolean file;
    private boolean nativePlayer;
    private boolean hasPos;
    private int pos;
    private String playUrl;
    private final List<String> playUrls = new ArrayList<>();
    private int requiredPos = -1;
    private String smiUrl;
    private String smiPath;
    private String returnUrl;

    /**
     * Header-built info carries only identity and the error code; optString turns missing keys
     * into empty strings, and the playback fields stay null, false or 0.
     */
    public ContentInfo(JSONObject header, int errCode) {
        this.cid = header.optString("cid");
        this.customerid = header.optString("customer_id");
        this.userid = header.optString("user_id");
        this.contentName = header.optString("content_name");
        this.errCode = errCode;
    }

    /**
     * Intent-built info always has error code 0.
     */
    public ContentInfo(Intent intent) {
        this.cid = intent.getStringExtra("cid");
        this.customerid = intent.getStringExtra("customerid");
        this.userid = intent.getStringExtra("userId");
        this.errCode = 0;
        this.url = intent.getStringExtra("url");
        this.filePath = intent.getStringExtra("filepath");
        // Streaming wins: the file path is used only when the url isn't a stream address, so a
        // stream intent that also carries filepath still streams.
        this.streaming = url != null && url.contains(STREAM_PATH);
        this.file = !streaming && filePath != null;
        this.nativePlayer = intent.getBooleanExtra("Native", false);
        this.hasPos = intent.hasExtra("pos");
        // pos falls back to 0 when the extra is absent; hasPos tells an explicit 0 apart from a
        // missing value.
        this.pos = intent.getIntExtra("pos", 0);
        this.playUrl = file ? filePath : url;
        // The name is the last path segment of the address to play, e.g. "/sdcard/a/lec01.mp4"
        // gives "lec01.mp4".
        this.contentName = playUrl == null ? null : Uri.parse(playUrl).getLastPathSegment();
    }

    public String getCid() { return cid; }
    public String getCustomerid() { return customerid; }
    public String getUserid() { return userid; }
    public String getContentName() { return contentName; }
    public int getErrCode() { return errCode; }

    /**
     * These return the same fields as getCid, getCustomerid, getUserid and getFilePath.
     */
    public String getAppCid() { return cid; }
    public String getAppPlayCustomerId() { return customerid; }
    public String getAppUserId() { return userid; }
    public String getAppPlayFilepath() { return filePath; }

    public boolean isStreaming() { return streaming; }
    public boolean isFile() { return file; }
    public boolean isNative() { return nativePlayer; }
    public boolean hasPos() { return hasPos; }
    public int getPos() { return pos; }

    /** The encrypted parameters of a stream address, else null. */
    public String getParams() {
        // Non-streaming info always gives null; a stream address without a param query also gives
        // null.
        return streaming ? Uri.parse(url).getQueryParameter("param") : null;
    }

    /** Takes the decrypted parameters of a lecture: it plays "url". */
    public void playerInfoSet(String params) {
        Map<String, List<String>> values = parse(params);
        // The play list is rebuilt on every call, so items from earlier parameters never linger;
        // each "url" pair becomes one item, in order.
        playUrls.clear();
        if (values.containsKey("url")) {
            playUrls.addAll(values.get("url"));
        }
        // The first item plays first; with no "url" pair, playUrl becomes null.
        playUrl = playUrls.isEmpty() ? null : playUrls.get(0);
        smiUrl = first(values, "smi");
        returnUrl = first(values, "return_url");
    }

    /** Takes the decrypted parameters of a lecture's intro: it plays "url_intro". */
    public void playerIntroInfoSet(String params) {
        playerInfoSet(params);
        // The parameters are parsed a second time: playUrls still holds the lecture's "url" items,
        // so the play list and loadRequiredContent refer to the lecture, while playUrl is the
        // intro, or null if "url_intro" is missing.
        playUrl = first(parse(params), "url_intro");
    }

    public String getPlayUrl() { return playUrl; }

    /** More than one address to play (the parameters name "url" more than once). */
    public boolean isPlayList() { return playUrls.size() > 1; }

    /** Picks the play list item to load. */
    public void setRequiredPos(int index) { requiredPos = index; }

    /**
     * An index outside the play list, including the starting -1, counts as not picked.
     */
    public boolean hasRequiredPos() { return requiredPos >= 0 && requiredPos < playUrls.size(); }

    /** Makes the picked play list item the address to play. */
    public void loadRequiredContent() {
        if (hasRequiredPos()) {
            // E.g. with three "url" items and index 2, the third address becomes playUrl; an index
            // out of range leaves playUrl unchanged.
            playUrl = playUrls.get(requiredPos);
        }
    }

    public boolean hasSMIUrl() { return smiUrl != null && smiUrl.length() > 0; }
    public String getSmiUrl() { return smiUrl; }

    /** The subtitle file on this device, once it was downloaded. */
    public String getSmiPath() { return smiPath; }
    public void setSmiPath(String path) { smiPath = path; }

    public boolean hasReturnUrl() { return returnUrl != null && returnUrl.length() > 0; }
    public String getReturnUrl() { return returnUrl; }

    /** Where the content is: the downloaded file, else its address (CDNContentManager's play list). */
    public String getContent() { return file ? filePath : url; }
    /** The folder of getContent(), without the last slash. */
    public String getParent() {
        String content = getContent();
        // Cuts at the last slash, e.g. "/a/b/c.mp4" gives "/a/b"; a value without any slash gives
        // the empty string.
        return content == null ? null : content.substring(0, Math.max(0, content.lastIndexOf('/')));
    }
    public String getFilePath() { return filePath; }
    /** The content's customer; the DRM library names it by its id alone. */
    public String getCustomer() { return customerid; }

    /**
     * Splits "k=v&k=v" into a map that keeps keys in first-seen order and keeps every value of a
     * repeated key, e.g. "url=a&url=b&smi=c" gives url -> [a, b] and smi -> [c]; null gives an
     * empty map.
     */
    private static Map<String, List<String>> parse(String params) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (params == null) {
            return values;
        }
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no "=" or with an empty key are skipped; a value may itself contain "=",
            // since only the first one splits the pair.
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                // A value that fails to decode, such as one with a broken percent escape, keeps
                // its raw text instead of failing the whole parse.
                value = URLDecoder.decode(value, "EUC-KR");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // kept as it came
            }
            String key = pair.substring(0, eq);
            if (!values.containsKey(key)) {
                values.put(key, new ArrayList<String>());
            }
            values.get(key).add(value);
        }
        return values;
    }

    /**
     * Gives null for a missing key, so hasSMIUrl and hasReturnUrl treat a missing value and an
     * empty one alike.
     */
    private static String first(Map<String, List<String>> values, String key) {
        List<String> list = values.get(key);
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
