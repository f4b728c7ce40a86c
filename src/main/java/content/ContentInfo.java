package content;

import org.json.JSONObject;

/**
 * What the DRM library knows of one content: its id, customer and user, and the error code of
 * its header's time window (0 inside the window, see drm.ErrorCode).
 */
public class ContentInfo {
    private final String cid;
    private final String customerid;
    private final String userid;
    private final String contentName;
    private final int errCode;

    public ContentInfo(JSONObject header, int errCode) {
        this.cid = header.optString("cid");
        this.customerid = header.optString("customer_id");
        this.userid = header.optString("user_id");
        this.contentName = header.optString("content_name");
        this.errCode = errCode;
    }

    public String getCid() { return cid; }
    public String getCustomerid() { return customerid; }
    public String getUserid() { return userid; }
    public String getContentName() { return contentName; }
    public int getErrCode() { return errCode; }
}
