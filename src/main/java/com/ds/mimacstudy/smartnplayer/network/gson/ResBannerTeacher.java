package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Item of the teacher banner lists (M2120, M2122).
 * No code reads its fields yet, so it declares none.
 */
public class ResBannerTeacher {
}
