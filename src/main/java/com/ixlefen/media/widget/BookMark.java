/*
 * All three fields are set together through one setter; title and admin flag can be read back, and
 * the position is held as a nullable Double.
 */
package com.ixlefen.media.widget;

/**
 * One bookmark of the AquaN bookmark list: its position (milliseconds), its title and whether it
 * was set by an administrator (such bookmarks cannot be deleted by the user).
 */
public class BookMark {

    private Double position;
    private String title;
    private boolean admin;

    public void setBookMark(Double position, String title, boolean admin) {
        this.position = position;
        this.title = title;
        this.admin = admin;
    }

    /**
     * Returns the title given to setBookMark, or null until that is called.
     */
    public String getTtitle() {
        return title;
    }

    public boolean isAdmin() {
        return admin;
    }
}
