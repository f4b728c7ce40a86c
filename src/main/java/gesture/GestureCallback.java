/*
 * Callbacks through which the video view reports touch gestures to its host player. Each callback
 * returns a boolean to the view that calls it.
 */
package gesture;

/**
 * The player that hosts an AquaNVideoExtView hears its touch gestures here. While
 * gestureActionOverride() answers true the player handles taps, drags and zooms itself and the
 * view only reports them; gestureDisabled() turns gestures off. The drags report the position
 * (milliseconds) and the start and current touch coordinates.
 */
public interface GestureCallback {

    boolean gestureActionOverride();

    boolean gestureDisabled();

    boolean onSingleTabAction();

    boolean onDoubleTabAction();

    boolean onLongPressAction();

    boolean onZoomInOutAction(float scale);

    boolean onLeftRightDragging(double startPosition, float startX, float moveX);

    boolean onLeftRightDragEndAction(double startPosition, float startX, float moveX);

    /**
     * The up/down drags on the left and on the right carry only the start and current Y
     * coordinates.
     */
    boolean onLeftUpDownAction(float startY, float moveY);

    boolean onRightUpDownAction(float startY, float moveY);
}
