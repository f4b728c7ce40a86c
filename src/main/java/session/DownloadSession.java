/*
 * Parses the download server's JSON into fields, using a default for every key that is missing.
 * The setters let the download code change tid, the DRM flag and the content size, and record the
 * offset to resume from, after parsing.
 */
package session;

import org.json.JSONObject;

/**
 * A download session of the DRM library, as the download server hands it out:
 * {"errcode":0, "session":{"sid":..,"tid":..,"hash":..}, "contentsize":.., "drm":true,
 * "dldrmheader":"<Base64>", "dldrmheaderlength":..}. A non-zero errcode comes alone.
 */
public class DownloadSession {
    private int errorCode;
    private String sid;
    private String tid;
    private int hash;
    private boolean isDRM;
    private long contentsize;
    private String dldrmheader;
    private long dldrmheaderlength;
    /** The byte to resume the download from. */
    private long rangeStart;

    public DownloadSession(JSONObject json) {
        // A missing errcode counts as 0, the success value.
        errorCode = json.optInt("errcode", 0);
        JSONObject session = json.optJSONObject("session");
        // An error reply without a session object leaves sid and tid null and hash 0.
        if (session != null) {
            sid = session.optString("sid", null);
            tid = session.optString("tid", null);
            hash = session.optInt("hash", 0);
        }
        // A download counts as DRM unless the reply sets drm to false.
        isDRM = json.optBoolean("drm", true);
        contentsize = json.optLong("contentsize", 0);
        dldrmheader = json.optString("dldrmheader", null);
        dldrmheaderlength = json.optLong("dldrmheaderlength", 0);
    }

    public int getErrorCode() { return errorCode; }
    public String getSid() { return sid; }
    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }
    public int getHash() { return hash; }
    public boolean getIsDRM() { return isDRM; }
    public void setIsDRM(boolean isDRM) { this.isDRM = isDRM; }
    public long getContentsize() { return contentsize; }
    public void setContentsize(long contentsize) { this.contentsize = contentsize; }
    public String getDldrmheader() { return dldrmheader; }
    public long getDldrmheaderlength() { return dldrmheaderlength; }
    public long getRangeStart() { return rangeStart; }
    public void setRangeStart(long rangeStart) { this.rangeStart = rangeStart; }

    @Override
    public String toString() {
        // Leaves out the hash and the DRM header.
        return "DownloadSession{errcode=" + errorCode + ", sid=" + sid + ", tid=" + tid + ", drm=" + isDRM
                + ", contentsize=" + contentsize + "}";
    }
}
