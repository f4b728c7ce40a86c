/*
 * Pairs a numeric download state with the lecture's name, set once in the constructor.
 */
package model;

/**
 * The "data" extra of the DownloadStateReceiver broadcast: state 1 = started, 2 = finished.
 */
public class DownloadStateData {
    public int state;
    public String lecturename;

    public DownloadStateData(int state, String lecturename) {
        this.state = state;
        this.lecturename = lecturename;
    }
}
