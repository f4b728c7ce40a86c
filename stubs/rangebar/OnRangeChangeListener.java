package rangebar;

/**
 * Listener of the range seek bar (com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar),
 * called while a range thumb is dragged, with the selected minimum and maximum.
 */
public interface OnRangeChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
