package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Listener of the range seek bar (com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar),
 * told about drags of its progress thumb: onProgress while it moves, onProgressStop when it is
 * let go, each with the thumb's value.
 */
public interface OnRangeProgressListener {

    void onProgress(double progress);

    void onProgressStop(double progress);
}
