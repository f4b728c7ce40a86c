package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of the player's DRM check call.
 * No code reads its fields yet, so it declares none.
 */
public class ResDrm {
}
