package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Listener of the range seek bar (com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar),
 * called when a range thumb is let go, with the selected minimum and maximum.
 */
public interface OnRangeSeekbarFinalValueListener {

    void finalValue(Number minValue, Number maxValue);
}
