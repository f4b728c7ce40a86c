package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Listener of the range seek bar (com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar),
 * called when a thumb is touched, with the thumb (0 the minimum thumb, 1 the maximum thumb, 2 the
 * progress thumb) and its value.
 */
public interface OnRangeThumbTouchListener {

    void TouchThumb(int thumb, Number value);
}
