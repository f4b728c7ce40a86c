package com.loopeer.itemtouchhelperextension;

/**
 * Stand-in for the row interface of the itemtouchhelper-extension library (not served here): a
 * list row with an action area behind it (e.g. delete): getActionWidth is how far the row may
 * be swiped aside to uncover that area.
 */
public interface Extension {
    float getActionWidth();
}
