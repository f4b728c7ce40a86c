/*
 * Drives CDNDownloadSDK step by step through one download from the rule's server. It runs init and
 * registers a download item. A first request writes only the DRM header, HEADER_SING_SIZE bytes,
 * into the file. A plain HttpURLConnection carrying the session's auth headers then appends the
 * body, and the size check and endDownload follow. Finally the content id is read back from the
 * finished file, which ties the header to the lecture.
 */
package com.ixlefen.sdk.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.ds.mimacstudy.smartnplayer.AppTestRule;

import download.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The download SDK fetching a lecture from the download server stand-in, as a downloader uses it:
 * the DRM session and header, the rest of the file with the session's headers and range, and the
 * size check that ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CDNDownloadSDKTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void lectureIsDownloadedWithItsDrmHeader() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        CDNDownloadSDK sdk = new CDNDownloadSDK(context);
        sdk.init(context, "/.CDN", "device-student1");
        // Gives the SDK's storage root free space to report, so the download is not refused for
        // lack of room.
        ShadowStatFs.registerStats(sdk.getRootPath(), 100_000, 100_000, 100_000);

        DownloadInfo item = sdk.addDownloadWithURL("{\"customer_id\":\"mimac\",\"user_id\":\"student1\"}",
                "/mimac/29885.wav", app.server().url() + "cdn/29885.wav", "29885", "");
        item.setRootPath(sdk.getRootPath());
        // Creates the target folders and file. The item's toString() then serves as the file's
        // path.
        sdk.CreateDownloadFileAndFolder(item);
        File file = new File(item.toString());

        // A result of 0 means the first request succeeded. After it, the file holds only the
        // header.
        assertEquals(0, sdk.getDownloadRequest(false, item, null, file));
        assertEquals(CDNDownloadSDK.HEADER_SING_SIZE, file.length());

        HttpURLConnection conn = CDNDownloadSDK.getHttpSetURLConnection(new URL(item.getDownloadListUrl()));
        for (Map.Entry<String, String> header : sdk.getDownloadAuthHttpHeaderProperty(item.getSession()).entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Append mode keeps the header already written and puts the lecture bytes after it.
        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file, true)) {
            in.transferTo(out);
        }

        // the header and the lecture's 12 s WAV (44 + 8000 * 12 bytes)
        assertEquals(4110 + 44 + 8000 * 12, file.length());
        // Both the size check and endDownload have to pass before the session is closed.
        assertTrue(sdk.setSaveFileSize(item, file.length()));
        assertTrue(sdk.endDownload(true, item));
        assertEquals("29885", sdk.contentInfo(file.getPath()).getCid());
    }
}
