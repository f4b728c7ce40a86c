package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of pushReadCountApi.
 * No code reads its fields yet, so it declares none.
 */
public class ResPushCount {
}
