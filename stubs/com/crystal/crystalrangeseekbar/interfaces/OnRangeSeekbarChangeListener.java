package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Listener of the range seek bar (com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar),
 * called while a range thumb is dragged, with the selected minimum and maximum.
 */
public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
