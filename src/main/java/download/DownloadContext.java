/*
 * Wraps a download policy JSON object, keeping its full text and reading out customer_id and
 * user_id; optString gives an empty string when either key is absent.
 */
package download;

import org.json.JSONObject;

/**
 * The download policy that the DRM library is given for a user (customer, user, download list,
 * offline period, ...), kept as its JSON text.
 */
public class DownloadContext {
    private String downloadContext;
    private final String customerId;
    private final String userId;

    public DownloadContext(JSONObject json) {
        downloadContext = json.toString();
        customerId = json.optString("customer_id");
        userId = json.optString("user_id");
    }

    public String getDownloadContext() { return downloadContext; }
    /**
     * Only the text can be replaced; the customer and user ids stay as they were read at
     * construction.
     */
    public void setDownloadContext(String downloadContext) { this.downloadContext = downloadContext; }
    public String getCustomerId() { return customerId; }
    public String getUserId() { return userId; }
}
