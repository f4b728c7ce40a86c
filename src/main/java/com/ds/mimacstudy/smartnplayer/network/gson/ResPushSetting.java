/*
 * Response with a message, a push date, an overall pushYn flag and a list of per-type settings.
 * Each setting is keyed by smsType with its own receive flag, notice type and receive window.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

public class ResPushSetting extends Bean{

    /**
     * pushSetting : [{"rcvYn":"Y","smsNtcnType":"Y","smsType":"2","smsRcvTime":"2000-2200"},{"rcvYn":"N","smsNtcnType":"Y","smsType":"3","smsRcvTime":""},{"rcvYn":"Y","smsNtcnType":"N","smsType":"4","smsRcvTime":""},{"rcvYn":"Y","smsNtcnType":"Y","smsType":"5","smsRcvTime":""}]
     * msg : sccss
     * pushDate : 2016.08.08 16:40:20
     * pushYn : Y
     */

    public String msg;
    public String pushDate;
    public String pushYn;
    /**
     * rcvYn : Y
     * smsNtcnType : Y
     * smsType : 2
     * smsRcvTime : 2000-2200
     */

    public List<PushSettingBean> pushSetting;

    public static class PushSettingBean {
        public String rcvYn;
        public String smsNtcnType;
        public String smsType;
        /**
         * A range as text, for example 2000-2200 in the sample for type 2. The sample leaves it
         * empty for the other types.
         */
        public String smsRcvTime;
    }
}
