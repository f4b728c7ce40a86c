/*
 * Common device view; type constants tell UPnP and Chromecast implementations apart.
 */
package com.peldavo.nplayer.net;

public interface IDevice {
    int TYPE_UPNP = 1;
    int TYPE_CHROMECAST = 2;

    int getDeviceType();
    String getId();
    String getFriendlyName();
    String getModelDescription();
}
