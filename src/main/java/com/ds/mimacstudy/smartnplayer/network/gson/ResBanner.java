package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Item of the main, floating and text banner replies.
 * No code reads its fields yet, so it declares none.
 */
public class ResBanner {
}
