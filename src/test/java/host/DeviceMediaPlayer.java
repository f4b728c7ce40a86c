/*
 * Extends Robolectric's ShadowMediaPlayer so that a data source plays for as long as its WAV
 * header says. setDataSource reads up to the first HEAD bytes from a file or URL, wavMillis finds
 * the RIFF header in them, and the length is registered as media info before the normal
 * setDataSource runs. Playback parameters are simply stored and returned.
 */
package host;

import android.media.PlaybackParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Host stand-in for the device's media decoder (registered in robolectric.properties): Robolectric's
 * media player, keeping its playback parameters as a device does and giving each data source the
 * length of the media that it names, read from its WAV header (a local file, which may start
 * with a DRM header, or a URL such as the lecture server stand-in's media).
 */
@Implements(android.media.MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    /**
     * The number of bytes read from each source. The RIFF header must lie within them, so any
     * header in front of the WAV, together with the WAV's own header, has to fit in 8192 bytes.
     */
    private static final int HEAD = 8192;

    private PlaybackParams params = new PlaybackParams();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    @Override
    @Implementation
    protected void setDataSource(String path) throws IOException {
        byte[] head = new byte[HEAD];
        int n = 0;
        // A path containing :// is opened as a URL; anything else is opened as a file.
        try (InputStream in = path.contains("://") ? new URL(path).openStream() : new FileInputStream(path)) {
            // read may return fewer bytes than asked for, so the loop keeps going until the buffer
            // is full or the stream ends.
            for (int r; n < HEAD && (r = in.read(head, n, HEAD - n)) > 0; ) {
                n += r;
            }
        } catch (IOException unreadable) {
            // a device cannot read it either; Robolectric then refuses the source
        }
        int length = wavMillis(head, n);
        // Only a source with a WAV header found in its first bytes gets media info here.
        if (length >= 0) {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(length, 0));
        }
        super.setDataSource(path);
    }

    /** The length of the WAV whose RIFF header lies in the first n bytes of head, or -1. */
    private static int wavMillis(byte[] head, int n) {
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets. Each search
        // starts from the previous find, so fmt is looked for after RIFF and data after fmt.
        String text = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        int riff = text.indexOf("RIFF");
        int fmt = text.indexOf("fmt ", riff);
        int data = text.indexOf("data", fmt);
        // data + 8 keeps the data size field, which lies 4 bytes after the chunk name, inside the
        // bytes read.
        if (riff < 0 || fmt < 0 || data < 0 || data + 8 > n) {
            return -1;
        }
        ByteBuffer fields = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        // The byte rate lies 16 bytes after the fmt chunk name, following the chunk size, format,
        // channel count and sample rate.
        long byteRate = Integer.toUnsignedLong(fields.getInt(fmt + 16));
        // The length in ms is the data size times 1000 divided by the byte rate. For 12 s at 8000
        // bytes per second: 96000 * 1000 / 8000 = 12000. The unsigned reads keep sizes above 2^31
        // positive.
        return byteRate <= 0 ? -1 : (int) (Integer.toUnsignedLong(fields.getInt(data + 4)) * 1000 / byteRate);
    }
}
