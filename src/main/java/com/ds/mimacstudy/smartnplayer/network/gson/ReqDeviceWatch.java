/*
 * Plain string fields for a watch: OS, models and versions.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

public class ReqDeviceWatch {

    public String os;
    public String osVer;
    public String watchModel;
    public String appVer;
    public String pdKey;
}
