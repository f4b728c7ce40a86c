package com.ds.mimacstudy.smartnplayer.data.model;

/**
 * Reply of the memo and D-day insert, update and delete calls.
 * No code reads its fields yet, so it declares none.
 */
public class ResMemo {
}
