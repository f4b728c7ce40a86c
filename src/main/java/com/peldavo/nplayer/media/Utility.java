/*
 * Exposes a native call that reports the FFmpeg version for a library path.
 */
package com.peldavo.nplayer.media;

public class Utility {
    private static native String getFFmepgVersionNative(String ffmpeg_lib_path);
    public static String getFFmpegVersion(String path) { return getFFmepgVersionNative(path); }
}
