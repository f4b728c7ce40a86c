/*
 * Wraps a native subtitle engine, keeping its handle in mNativeContext and forwarding each public
 * call to a matching native method. Java callers use milliseconds, converted to seconds in seek,
 * sync, getNextTime and getPreviousTime, while setDelay, getDelay and currentTimingInfo pass
 * values through unchanged. A Subtitle is created with a frame size and then loaded from a path, a
 * stream or a string, with the format taken from the file name's extension. The native side
 * reports rendered text or bitmaps back through two private callbacks to an OnSubtitleListener,
 * and release frees the native context once, with finalize calling it as a fallback.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;

import com.peldavo.nplayer.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class Subtitle {
    public final String TAG = "Subtitle";

    /**
     * The url is only stored for getUrl; it is not passed to native code here.
     */
    public  Subtitle(String url, int width, int height){
        mLastSubtitleText = new String();
        mUrl = url;
        mNativeContext = newNativeContext(width, height);
    }

    /**
     * Attaches an existing native subtitle handle to a new context; path, url and file name stay
     * null.
     */
    public Subtitle(long subtitleContext, int width, int height){
        mLastSubtitleText = new String();
        mNativeContext = newNativeContext(width, height);
        setSubtitleNative(subtitleContext);
    }

    private native double[] currentTimingInfoNative();
    private native void deselectTrackNative(int index);
    private native double getDelayNative();
    private native int getFrameHeightNative();
    private native int getFrameWidthNative();
    private native double getNextTimeNative();
    private native double getPreviousTimeNative();
    private native String getTrackNative(int trackIndex);
    private native int getTrackCountNative();
    private native boolean exportSRTNative(int index, String exportPath);
    private native boolean exportVTTNative(int index, String exportPath);
    private native boolean loadFromStringNative(String string, String extension);
    private native boolean loadNative(String url, String extension);
    private native long newNativeContext(int width, int height);
    private native void releaseNativeContext();
    private native void seekNative(double time);
    private native void selectTrackNative(int index);
    private native void setDelayNative(double delay);
    private native void setSubtitleNative(long subtitlePtr);
    private native void syncNative(double time);
    private native void updateFontCacheNative();

    /**
     * The extension is everything after the last dot: "movie.ko.srt" gives "srt", and a name
     * without a dot gives an empty extension.
     */
    public boolean load(InputStream inputStream, String fileName, String encoding) throws IOException {
        mFileName = fileName;
        String extension = "";
        int idx = mFileName.lastIndexOf('.');
        if(idx != -1) {
            extension = mFileName.substring(idx+1);
        }

        if(encoding != null && encoding.equalsIgnoreCase("auto")){
        }

        // encoding must name a charset InputStreamReader accepts.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding));
        try {
            final char[] buffer = new char[1024];
            StringWriter out = new StringWriter();
            int read;
            // Reads in 1024-character chunks until read returns -1, appending only positive
            // counts.
            do {
                read = reader.read(buffer, 0, buffer.length);
                if (read>0) {
                    out.write(buffer, 0, read);
                }
            } while (read>=0);
            String orgString = out.toString();

            return loadFromString(orgString, extension);
        } finally {
            // Closing the reader also closes the caller's input stream.
            reader.close();
        }
    }

    /**
     * The path is what native code loads; fileName only supplies the extension and the value
     * returned by getFileName.
     */
    public boolean load(String path, String fileName){
        mPath = path;
        mFileName = fileName;
        String extension = "";
        int idx = mFileName.lastIndexOf('.');
        if(idx != -1)
            extension = mFileName.substring(idx+1);

        return loadNative(path, extension);
    }

    public boolean load(String path){
        mPath = path;
        // The file name, and so the extension, is taken from the path itself.
        mFileName =  Util.getFileName(mPath);
        String extension = "";
        int idx = mFileName.lastIndexOf('.');
        if(idx != -1)
            extension = mFileName.substring(idx+1);

        return loadNative(path, extension);
    }

    public double[] currentTimingInfo() {
        return currentTimingInfoNative();
    }
    public void deselectTrack(int index) { deselectTrackNative(index); }
    public boolean exportSRT(int index, String exportPath) { return exportSRTNative(index,exportPath); }
    public boolean exportVTT(int index, String exportPath) { return exportVTTNative(index,exportPath); }
    @Override
    protected void finalize() {
        release();
    }

    public double getDelay() { return getDelayNative(); }
    public String getFileName() { return mFileName; }
    public int getFrameHeight() { return getFrameHeightNative(); }
    public int getFrameWidth() { return getFrameWidthNative(); }
    public String getLastSubtitleText(){return mLastSubtitleText;}
    /**
     * Native seconds become milliseconds: 2.5 becomes 2500.0.
     */
    public double getNextTime() { return 1000.0 * getNextTimeNative(); }
    public String getPath() { return mPath; }
    public double getPreviousTime() { return 1000.0 * getPreviousTimeNative(); }
    public String getTrack(int trackIndex) { return getTrackNative(trackIndex); }
    public int getTrackCount() { return getTrackCountNative(); }
    public String getUrl() { return mUrl; }
    public boolean loadFromString(String string, String extension) {
        // Gives a placeholder name such as "unknown.srt" when the text came from a string with no
        // prior load.
        if(mFileName == null)
            mFileName = "unknown."+extension;
        return loadFromStringNative(string, extension);
    }

    public void release() {
        // Resetting to 0 makes a second call a no-op, so an explicit release followed by finalize
        // does not free the context twice.
        if (mNativeContext != 0) {
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    /**
     * Milliseconds to seconds: 1500 becomes 1.5.
     */
    public void seek(double time) { seekNative(time / 1000.0); }
    public void selectTrack(int index) { selectTrackNative(index); }
    /**
     * Passed through unconverted, in seconds, unlike the millisecond time arguments elsewhere.
     */
    public void setDelay(double seconds) { setDelayNative(seconds); }
    public void setOnSubtitleListener(OnSubtitleListener onSubtitleListener){
        mOnSubtitleListener = onSubtitleListener;
    }

    public void sync(double time) { syncNative(time / 1000.0); }
    public void updateFontCache() { updateFontCacheNative(); }

    public interface OnSubtitleListener{
        public abstract void onSubtitleBitmap(Subtitle subtitle, Bitmap bitmap);
        public abstract void onSubtitleText(Subtitle subtitle, String text);
    }

    // Called from native code.
    private void onSubtitleBitmapChanged(Bitmap bitmap){
        if(mOnSubtitleListener != null)
            mOnSubtitleListener.onSubtitleBitmap(this, bitmap);
    }

    // Called from native code.
    private void onSubtitleChanged( String subtitleText){
        // The last text is only recorded while a listener is set, so getLastSubtitleText keeps its
        // earlier value otherwise.
        if(mOnSubtitleListener != null) {
            mLastSubtitleText = subtitleText;
            mOnSubtitleListener.onSubtitleText(this, subtitleText);
        }
    }

    /**
     * Handle returned by newNativeContext; release sets it back to 0.
     */
    private long mNativeContext;
    private String mPath;
    private String mUrl;
    private String mFileName;
    private OnSubtitleListener mOnSubtitleListener;
    private String mLastSubtitleText;
}
