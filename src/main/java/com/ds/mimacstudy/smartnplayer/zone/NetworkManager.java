/*
 * Wraps HttpURLConnection for four request shapes: an EUC-KR form POST, text GETs, a size-capped
 * byte GET, and resolving where a URL ends up after redirects. The string methods return null for
 * a blank URL or no network. They report most other failures as text or an empty string, not
 * exceptions. httpGet forwards a 301, 307 or 308 to httpGetRedirect for one more request. Only
 * httpGetBytes throws, and it skips the network check.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;

public class NetworkManager {
    /**
     * Both timeouts are in milliseconds, so each connect or read step waits up to 8 seconds.
     */
    private final int connectTimeout = 8000;
    private final int readTimeout = 8000;
    /**
     * Upper bound in bytes on a httpGetBytes body; bufferSize is the chunk read per loop.
     */
    private final int maxResponseSize = 1024000;
    private final int bufferSize = 512;
    public static final int MIN_RETRY_PERIOD = 10;

    private Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }

    /**
     * Sends data as the body exactly as given, so the caller must pass an already form-encoded
     * string.
     */
    public String httpPost(String strURL, String data) {
        logging.Logger.v("ID-Server httpPost:" + strURL + ", data:" + data);
        logging.Logger.v("ID-LMS-TEST httpPost strURL:" + strURL + ", data:" + data);
        if (StringUtils.isBlank(strURL)) {
            return null;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            return null;
        }

        StringBuilder strResponse = new StringBuilder();
        try {
            URL url = new URL(strURL);
            HttpURLConnection lvConnection = (HttpURLConnection) url.openConnection();
            lvConnection.setConnectTimeout(connectTimeout);
            lvConnection.setReadTimeout(readTimeout);
            lvConnection.setRequestMethod("POST");
            lvConnection.setUseCaches(false);
            lvConnection.setDoInput(true);
            lvConnection.setDoOutput(true);
            lvConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = lvConnection.getOutputStream();
            // A null data throws NullPointerException, which is not an IOException and so leaves
            // this method.
            os.write(data.getBytes("EUC-KR"));
            os.flush();
            os.close();

            // Reading the input stream completes the request; readLine strips line breaks, so a
            // multi-line reply comes back joined into one line.
            BufferedReader in = new BufferedReader(new InputStreamReader(lvConnection.getInputStream(), "EUC-KR"));
            String line;
            while ((line = in.readLine()) != null) {
                strResponse.append(line);
            }
            in.close();

            lvConnection.disconnect();
        } catch (IOException e) {
            logging.Logger.e("ID-Server httpPost:" + e.toString());
            e.printStackTrace();
        }
        // An IOException leaves whatever was read so far, often an empty string, so failure looks
        // like an empty body.
        return strResponse.toString();
    }

    public String httpGet(String strURL) {
        if (StringUtils.isBlank(strURL)) {
            return null;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            return null;
        }

        StringBuilder strResponse = new StringBuilder();
        HttpURLConnection conn = null;
        int responseCode = 0;
        try {
            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();
            // setRequestMethod can throw ProtocolException, an IOException, which is why it sits
            // inside this try.
            conn.setRequestMethod("GET");
        } catch (IOException e) {
            e.printStackTrace();
            return strResponse.toString();
        }

        conn.setInstanceFollowRedirects(true);
        conn.setDoOutput(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        try {
            // Getting the code performs the request; a failure here is returned as error text
            // instead of a body.
            responseCode = conn.getResponseCode();
        } catch (Exception e) {
            return "Http Error :" + e.toString();
        }

        // A 200 body is decoded with the platform default charset, unlike httpPost's EUC-KR.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    strResponse.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (responseCode == 307 || responseCode == 301 || responseCode == 308) {
            // Automatic redirects do not cross protocols, so such hops reach here; the Location
            // header is URL-decoded and fetched once more, and the raw value is kept if decoding
            // fails.
            String location = conn.getHeaderField("Location");
            String decodedLocation = null;
            try {
                decodedLocation = URLDecoder.decode(location, "UTF-8");
            } catch (Exception ex) {
                decodedLocation = location;
            }

            logging.Logger.v("ID-S0124 locationUrl:" + location);
            logging.Logger.v("ID-S0124 decodeUrl:" + decodedLocation);
            // Set redirect url
            return httpGetRedirect(decodedLocation);
        } else {
            // Any other code, including 302 and error codes, is returned as descriptive text in
            // place of a body.
            return "HTTP Response Code: " + responseCode;
        }

        return strResponse.toString();
    }

    /**
     * Unlike the text methods, every failure propagates to the caller, and a 4xx or 5xx surfaces
     * when getInputStream throws.
     */
    public byte[] httpGetBytes(String strURL) throws Exception {
        URL url = new URL(strURL);
        byte[] buffer = new byte[maxResponseSize];
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setInstanceFollowRedirects(true);
        conn.setDoOutput(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.connect();

        int read;
        int totalread = 0;
        byte[] data = new byte[bufferSize];
        InputStream input = new BufferedInputStream(conn.getInputStream());
        while ((read = input.read(data)) != -1) {
            // Throws before copying a chunk that would overflow the buffer, so exactly 1024000
            // bytes is accepted; after 1023800 bytes, a further 512-byte read exceeds the 200 left
            // and fails.
            if (read > buffer.length - totalread) {
                input.close();
                conn.disconnect();
                throw new IOException("Response exceeds " + maxResponseSize + " bytes");
            }
            System.arraycopy(data, 0, buffer, totalread, read);
            totalread += read;
        }
        input.close();
        conn.disconnect();
        // Copies out only the bytes actually read, so the result length equals the body length.
        byte[] outputBuffer = new byte[totalread];
        System.arraycopy(buffer, 0, outputBuffer, 0, outputBuffer.length);
        return outputBuffer;
    }

    /**
     * Same request as httpGet but with no manual redirect step, so a chain stops after this hop.
     */
    public String httpGetRedirect(String strURL) {
        if (StringUtils.isBlank(strURL)) {
            return null;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            return null;
        }

        StringBuilder strResponse = new StringBuilder();
        HttpURLConnection conn = null;
        int responseCode = 0;
        try {
            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
        } catch (IOException e) {
            e.printStackTrace();
            return strResponse.toString();
        }

        conn.setInstanceFollowRedirects(true);
        conn.setDoOutput(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        try {
            responseCode = conn.getResponseCode();
        } catch (Exception e) {
            return "Http Error :" + e.toString();
        }

        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    strResponse.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A further redirect code ends up here as text rather than being followed.
            return "HTTP Response Code: " + responseCode;
        }

        return strResponse.toString();
    }

    /**
     * Returns the final URL after automatic redirects, or null only when no connection object
     * could be created.
     */
    public String httpGetRedirectURL(String strURL) {
        String strRedirectURL = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(conn == null) {
            return strRedirectURL;
        }

        try {
            // Only a connect timeout is set here, so reading the headers can wait longer than the
            // other methods allow.
            conn.setConnectTimeout(connectTimeout);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "stagefright");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        // Reading the headers makes the connection follow redirects
        conn.getHeaderFields();
        strRedirectURL = conn.getURL().toString();
        conn.disconnect();
        return strRedirectURL;
    }
}
