package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of the download info and download end-date calls.
 * No code reads its fields yet, so it declares none.
 */
public class ResInfoUrlDL {
}
