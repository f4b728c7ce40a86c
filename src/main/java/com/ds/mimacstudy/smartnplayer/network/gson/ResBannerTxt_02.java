package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Item of the exam banner list (MM211).
 * No code reads its fields yet, so it declares none.
 */
public class ResBannerTxt_02 {
}
