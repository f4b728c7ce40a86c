package swipe;

/**
 * A list row with an action area behind it (e.g. delete): getActionWidth is how far the row may
 * be swiped aside to uncover that area.
 */
public interface SwipeActionHolder {
    float getActionWidth();
}
