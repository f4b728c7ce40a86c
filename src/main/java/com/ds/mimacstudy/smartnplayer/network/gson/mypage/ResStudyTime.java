package com.ds.mimacstudy.smartnplayer.network.gson.mypage;

/**
 * Reply of getAttendTimeAjax (total study time).
 * No code reads its fields yet, so it declares none.
 */
public class ResStudyTime {
}
