package swipe;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * The swipe helper of the course and lecture lists (CourseAdapter, LectureAdapter): an
 * ItemTouchHelper whose rows are SwipeActionHolders, so a swipe can uncover their action area.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
    }
}
