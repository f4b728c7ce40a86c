package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of the my-page index (mypage/indexApi).
 * No code reads its fields yet, so it declares none.
 */
public class ResMyPage {
}
