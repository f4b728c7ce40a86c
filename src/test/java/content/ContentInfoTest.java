/*
 * Builds a player launch intent for a stream by encrypting its query with CDNDRM, then checks how
 * ContentInfo reads it. Streaming wins over a leftover file path, the start position comes from
 * pos, and decrypting the params with CDNPlay gives either the lecture's address or the intro's. A
 * second intent, whose url is not a stream, checks the downloaded-file case.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixlefen.movieplayer.CDNDRM;
import com.ixlefen.movieplayer.CDNPlay;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a player plays from its launch intent, built as the lecture list builds it: the stream
 * address with encrypted parameters (EUC-KR percent-encoded addresses), or a downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentInfoTest {

    @Test
    public void streamParametersGiveTheLectureOrItsIntroAndADownloadItsFile() throws Exception {
        String lecture = "http://127.0.0.1:8080/cdn/국어 1강.mp4";
        String intro = "http://127.0.0.1:8080/cdn/intro.mp4";
        // Both addresses are percent-encoded in EUC-KR before encryption. The Korean text and the
        // space in the lecture address make the comparison after decryption an exact round-trip
        // check.
        String params = "MasterKey=k&userid=student1&AquaAuth=1&url=" + URLEncoder.encode(lecture, "EUC-KR")
                + "&url_intro=" + URLEncoder.encode(intro, "EUC-KR");
        String url = "ds-mimacplayer://cddr_dnp/webstream?param="
                + new CDNDRM(RuntimeEnvironment.getApplication()).encryptAquaCrypto(params);
        // the intent of an earlier downloaded lecture still holds its file path
        Intent intent = new Intent().putExtra("url", url).putExtra("pos", 90000).putExtra("filepath", "/lectures/old.mp4");

        ContentInfo stream = new ContentInfo(intent);
        assertTrue(stream.isStreaming());
        assertFalse(stream.isFile());
        assertEquals(90000, stream.getPos());
        // playerInfoSet and playerIntroInfoSet read the same decrypted params. The first takes url
        // as the play address, the second takes url_intro.
        stream.playerInfoSet(CDNPlay.decryptUrl(stream.getParams()));
        assertEquals(lecture, stream.getPlayUrl());
        stream.playerIntroInfoSet(CDNPlay.decryptUrl(stream.getParams()));
        assertEquals(intro, stream.getPlayUrl());

        // This intent has no pos extra, so hasPos is false, and the play address is the filepath
        // rather than the url.
        ContentInfo download = new ContentInfo(new Intent().putExtra("url", "/cddr_dnp/59/a.mp4").putExtra("filepath", "/lectures/59/a.mp4"));
        assertTrue(download.isFile());
        assertFalse(download.hasPos());
        assertEquals("/lectures/59/a.mp4", download.getPlayUrl());
    }
}
