package com.ds.mimacstudy.smartnplayer.network.gson.mypage;

/**
 * Reply of getContentChkAjax (study days of a month).
 * No code reads its fields yet, so it declares none.
 */
public class ResDateByMonth {
}
