/*
 * Holds the resource ids one tab is built from; the fields are package-private and read by the bar
 * when it builds and binds tabs.
 */
package com.ds.mimacstudy.smartnplayer.view.bottomnavigation;

/**
 * One tab of BottomNavigationBar: its icon, its title and the colour it takes while selected
 * (all resource ids).
 */
public class BottomNavigationItem {

    final int iconResource;
    final int titleResource;
    int activeColorResource;

    public BottomNavigationItem(int iconResource, int titleResource) {
        this.iconResource = iconResource;
        this.titleResource = titleResource;
    }

    /**
     * Returns the item for chaining. Left unset, the id stays 0, which the bar treats as no active
     * colour.
     */
    public BottomNavigationItem setActiveColorResource(int activeColorResource) {
        this.activeColorResource = activeColorResource;
        return this;
    }
}
