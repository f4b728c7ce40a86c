package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of setBanrLog (banner click log).
 * No code reads its fields yet, so it declares none.
 */
public class ResBanrLog {
}
