/*
 * Plain holder filled in through the constructor only. Nothing here changes or checks the values,
 * so each getter returns exactly what the connection passed.
 */
package com.peldavo.nplayer.net;

/**
 * What a URLConnection learned when it connected: the url that answered, the length of the
 * content still to come (bytes) and the server's Accept-Ranges value.
 */
public class URLResponse {

    private String mUrl;
    private long mContentLength;
    private String mAcceptRanges;

    public URLResponse(String url, long contentLength, String acceptRanges) {
        mUrl = url;
        mContentLength = contentLength;
        mAcceptRanges = acceptRanges;
    }

    public long getContentLenght() {
        return mContentLength;
    }

    /**
     * The url that answered; callers take the file name from its last path segment.
     */
    public String getFilename() {
        return mUrl;
    }
}
