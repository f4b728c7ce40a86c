package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.webkit.MimeTypeMap;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import logging.Logger;

/**
 * Static helpers for files, dates and the device.
 */
public class FileUtils {

    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd"};

    /**
     * Parses the date formats that the server and the download service write; null if none fits.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.KOREA);
                parser.setLenient(false);
                return parser.parse(date.trim());
            } catch (ParseException e) {
            }
        }
        return null;
    }

    /** "2024-03-01" (or a date-time) as "2024.03.01". */
    public static String convDateFormat(String date) {
        Date d = parseDate(date);
        return d == null ? date : new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(d);
    }

    public static String getFormatDate(String date) {
        return convDateFormat(date);
    }

    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
    }

    /** Milliseconds as "HH:mm:ss"; a negative duration counts as 0. */
    public static String getDuration(long millis) {
        return timeToString(Math.max(millis, 0) / 1000);
    }

    /** Seconds as "HH:mm:ss". */
    public static String timeToString(double seconds) {
        long total = (long) seconds;
        return String.format(Locale.KOREA, "%02d:%02d:%02d", total / 3600, (total % 3600) / 60, total % 60);
    }

    /** "HH:mm:ss" or "mm:ss" back to seconds; "0" for text that is not a time. */
    public static String stringToTime(String time) {
        long seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (Exception e) {
            return "0";
        }
        return Long.toString(seconds);
    }

    /** The path without its extension; directories stay. */
    public static String getFileName(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    /** The last path segment. */
    public static String getFileNameWithExt(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The last path segment without its extension. */
    public static String getFileNameOnly(String path) {
        return getFileName(getFileNameWithExt(path));
    }

    /** The extension in lower case, without the dot; "" if there is none. */
    public static String getExtension(String path) {
        String name = getFileNameWithExt(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getMimeType(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }

    /** Characters that a file name or a toast can't show are replaced by "_". */
    public static String replaceIllegalChar(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** encodeURIComponent of JavaScript: UTF-8, spaces as %20, and ! ' ( ) ~ kept. */
    public static String encodeURIComponent(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /** Copies a file, or a folder with everything in it, into the given path. */
    public static void copyFileOrDirectory(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath, src.getName());
        try {
            if (src.isDirectory()) {
                String[] children = src.list();
                dst.mkdirs();
                for (String child : children == null ? new String[0] : children) {
                    copyFileOrDirectory(new File(src, child).getPath(), dst.getPath());
                }
            } else {
                dst.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Logger.e("copyFileOrDirectory " + e);
        }
    }

    /** Decodes an image scaled down so that its longer side is at most maxSize pixels. */
    public static Bitmap resizeImage(Uri uri, String filePath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return scale >= 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static boolean saveBitmapToFileCache(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getAppVersion() {
        try {
            Context context = MiMacStudyApp.context;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "tablet" or "phone", from the screen size class. */
    public static String getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    /**
     * The id this installation gives the server for device registration: made once from the
     * Android id (or at random where there is none) and kept.
     */
    public static synchronized String getDeviceUUID() {
        SharedPreferences pref = MiMacStudyApp.context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        String uuid = pref.getString("uuid", null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(MiMacStudyApp.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = (androidId == null ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))).toString();
            pref.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
