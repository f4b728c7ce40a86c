package com.loopeer.itemtouchhelperextension;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Stand-in for the swipe helper of the itemtouchhelper-extension library (not served here), used
 * by the course and lecture lists (CourseAdapter, LectureAdapter): an ItemTouchHelper whose rows
 * are Extensions, so a swipe can uncover their action area.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
    }
}
