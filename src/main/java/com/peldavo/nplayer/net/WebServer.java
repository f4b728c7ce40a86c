/*
 * Starts and stops a native web server and advertises it through NsdHelper, naming the service
 * after the device's Wi-Fi IPv4 address and port 8080. Wi-Fi state is read through WifiManager.
 */
package com.peldavo.nplayer.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WebServer {
    private Context context;
    private NsdHelper mNsdHelper;

    public WebServer(Context context) {
        this.context = context;

        mNsdHelper = NsdHelper.getInst(context);
    }

    private native void start();
    private native void stop();

    public String getWifiIpAddress() {
        if(isWifiConnect()) {
            WifiManager mWifiManager = (WifiManager)
                    context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mWifiManager.getConnectionInfo();

            if (!mWifiManager.isWifiEnabled()) {
                return null;
            }

            int ipAddress = info.getIpAddress();
            if (ipAddress == 0) return null;

            return String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff)
            );
        }

        return null;
    }

    public native boolean isStarting();

    public boolean isWifiConnect() {
        WifiManager WifiMgr = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
        WifiInfo WifiInfo = WifiMgr.getConnectionInfo();

        if(!WifiMgr.isWifiEnabled()) {
            return false; //wifi가 disable상태
        }

        int ipAddress = WifiInfo.getIpAddress();

        if( ipAddress == 0x00) {
            return false; //AP에 연결되지 않은 상태
        }
        return true;
    }

    public void release() {
        stopServer();

        mNsdHelper.stopDiscovery();
    }

    public void startServer() {
        // A server that is already running is stopped and its service torn down first, so a
        // restart leaves no old registration behind.
        if(isStarting()) {
            stop();
            mNsdHelper.tearDown();
        }

        start();

        // Registers only if native reports the server running; when Wi-Fi is down, the name has
        // "null" in place of the address.
        if(isStarting()) {
            mNsdHelper.registerService("nPlayer : " + getWifiIpAddress() + ":8080", 8080);
        }
    }

    public void stopServer() {
        if(isStarting()) {
            stop();
            mNsdHelper.tearDown();
        }
    }
}
