/*
 * Gathers the DRM library's result codes as named constants so callers compare against names
 * instead of bare numbers; only success is zero, and the file-not-found code is the one positive
 * failure code.
 */
package drm;

/**
 * Result codes of the DRM library (CDNDRM): 0 is success. The numbers that the code's logs name
 * (-601, -801, 904) keep those values.
 */
public class ErrorCode {
    public static final int CDDR_DL_OK = 0;
    public static final int CDDR_DL_NETWORK_ERROR = -601;
    public static final int CDDR_DL_SIGNATURE_MISMATCH = -701;
    public static final int CDDR_DL_SID_AUTH_FAIL = -801;
    public static final int CDDR_DL_AUTH_FAIL = -802;
    public static final int CDDR_DL_FILE_NOTFOUND = 904;
    /** The content's header window has not started yet. */
    public static final int CDDR_DL_CONTENT_HEADER_TIME_NOT_START = -901;
    /** The content's header window has ended. */
    public static final int CDDR_DL_CONTENT_HEADER_TIME_EXPIRED = -902;
}
