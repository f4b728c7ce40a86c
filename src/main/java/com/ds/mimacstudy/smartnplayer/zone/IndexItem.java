/*
 * A plain holder of three public string fields; the times are kept as given, not parsed.
 */
package com.ds.mimacstudy.smartnplayer.zone;

/**
 * One chapter of a lecture's index: its title and its start and end times.
 */
public class IndexItem {
    public String title;
    public String startTime;
    public String endTime;
}
