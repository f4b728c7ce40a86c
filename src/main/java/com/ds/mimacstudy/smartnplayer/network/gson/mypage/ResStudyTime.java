package com.ds.mimacstudy.smartnplayer.network.gson.mypage;

import com.ds.mimacstudy.smartnplayer.network.gson.Bean;

/**
 * Reply of getAttendTimeAjax: the member's study time between two dates.
 */
public class ResStudyTime extends Bean {
    /**
     * Seconds of lecture studied.
     */
    public long totalTime;
    /**
     * Lectures studied.
     */
    public int lctrCnt;
}
