package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of getBookmarkListApi.
 * No code reads its fields yet, so it declares none.
 */
public class ResBookmarkList {
}
