/*
 * Pairs a DownloadRequest with the DownloadListener2 that hears its progress; both fields are
 * public and can be replaced after construction.
 */
package content;

import com.ds.mimacstudy.smartnplayer.zone.download.DownloadListener2;

/**
 * One queued download of DownloadService4: the request and the listener that hears its progress.
 */
public class DownloadItem {
    public DownloadRequest DOWNLOAD_REQ_DATA;
    public DownloadListener2 DOWNLOAD_LISTENER;

    public DownloadItem(DownloadRequest request, DownloadListener2 listener) {
        DOWNLOAD_REQ_DATA = request;
        DOWNLOAD_LISTENER = listener;
    }
}
