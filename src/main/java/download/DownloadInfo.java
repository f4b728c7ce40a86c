/*
 * Holds one download's source, destination, expected size and error state as plain mutable fields.
 * The context constructor copies the policy text and ids from a DownloadContext, and setters fill
 * in everything else. Only toString derives a value, by joining rootPath and contentPath into the
 * local file path.
 */
package download;

import java.io.File;
import java.io.UnsupportedEncodingException;

import session.DownloadSession;

/**
 * One content file of the DRM download: where it comes from (download list URL, content id,
 * context), where it goes (root path + content path; toString() is that file's path), the size
 * it must have (rightSize) and its error state.
 */
public class DownloadInfo {
    private String cId;
    private String contentPath;
    /** Rights XML of a download (none here: the server's data gives the rights). */
    private String contentRightXML;
    private String customerId;
    private String userId;
    private String courseId;
    private String downloadContext;
    private String downloadListUrl;
    private String subtitleUrl;
    private String rootPath;
    private long rightSize;
    private DownloadSession session;
    private String startDate;
    private String endDate;
    private int playCount;
    private String errmsg;
    /**
     * Read through getStatus and written through setState; it is 0 until it is set.
     */
    private int state;
    private boolean retryBtn;
    private boolean deleteStack;

    /**
     * Leaves every field null, zero or false; the context constructor below is the one that fills
     * the policy fields.
     */
    public DownloadInfo() {
    }

    /**
     * An item of the user's download policy (the download SDK's form). The SDK's callers catch
     * UnsupportedEncodingException; nothing here throws it.
     */
    public DownloadInfo(DownloadContext context) throws UnsupportedEncodingException {
        // Only the policy text and the two ids come from the context; the download URL, content
        // path and root path are set later.
        downloadContext = context.getDownloadContext();
        customerId = context.getCustomerId();
        userId = context.getUserId();
    }

    public String getcId() { return cId; }
    public void setcId(String cId) { this.cId = cId; }
    public String getContentPath() { return contentPath; }
    public void setContentPath(String contentPath) { this.contentPath = contentPath; }
    public String getContentRightXML() { return contentRightXML; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getDownloadContext() { return downloadContext; }
    public void setDownloadContext(String downloadContext) { this.downloadContext = downloadContext; }
    public String getDownloadListUrl() { return downloadListUrl; }
    public void setDownloadListUrl(String url) { this.downloadListUrl = url; }
    public String getSubtitleUrl() { return subtitleUrl; }
    public void setSubtitleUrl(String subtitleUrl) { this.subtitleUrl = subtitleUrl; }
    public String getRootPath() { return rootPath; }
    public void setRootPath(String rootPath) { this.rootPath = rootPath; }
    public long getRightSize() { return rightSize; }
    public void setRightSize(long rightSize) { this.rightSize = rightSize; }
    public DownloadSession getSession() { return session; }
    public void setSession(DownloadSession session) { this.session = session; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }
    public String getErrmsg() { return errmsg; }
    public void setErrmsg(String errmsg) { this.errmsg = errmsg; }
    /** -1 after a failed size check. */
    public int getStatus() { return state; }
    public void setState(int state) { this.state = state; }
    public void setRetryBtn(boolean retryBtn) { this.retryBtn = retryBtn; }
    public void setDeleteStack(boolean deleteStack) { this.deleteStack = deleteStack; }

    /** The local file's path. */
    @Override
    public String toString() {
        // Example: root /data/x and content path C1/55/lec01.mp4 give /data/x/C1/55/lec01.mp4;
        // with no root set, the content path is returned unchanged, even when it is relative.
        return rootPath == null ? contentPath : new File(rootPath, contentPath).getPath();
    }
}
