/*
 * Adds a top-level msg to the ok flag and error state inherited from Bean.
 */
package com.ds.mimacstudy.smartnplayer.data.model;

import com.ds.mimacstudy.smartnplayer.network.gson.Bean;

/**
 * Reply of the memo and D-day insert, update and delete calls: ok, or the error state.
 */
public class ResMemo extends Bean {
    public String msg;
}
