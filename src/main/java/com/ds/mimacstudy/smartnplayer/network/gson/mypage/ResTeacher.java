package com.ds.mimacstudy.smartnplayer.network.gson.mypage;

/**
 * Reply of the teacher attendance calls.
 * No code reads its fields yet, so it declares none.
 */
public class ResTeacher {
}
