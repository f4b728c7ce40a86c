package com.ds.mimacstudy.smartnplayer.network.gson.mypage;

/**
 * Reply of getWordofdayInofAjax (memo of a day).
 * No code reads its fields yet, so it declares none.
 */
public class ResMemoByDay {
}
