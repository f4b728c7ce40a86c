/*
 * Holds a bookmark's title, which can be renamed later, and its position, which is fixed at
 * construction.
 */
package com.peldavo.nplayer.media;

/**
 * A named position (milliseconds) in a media file.
 */
public class Bookmark {

	private String title;
	private double pos;

	public Bookmark(String title, double pos) {
		this.title = title;
		this.pos = pos;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPos() {
		return pos;
	}
}
