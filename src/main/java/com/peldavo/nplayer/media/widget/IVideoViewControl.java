/*
 * Lets setting popups read and change a video view's display state without knowing the view's
 * class. Each setter has a matching getter, so a popup can show the current value before changing
 * it. The aspect ratio is set as one width and height pair but read back one side at a time.
 */
package com.peldavo.nplayer.media.widget;

/**
 * What the setting popups change on a video view: scaling and aspect ratio, mirroring, and the
 * subtitle layer (shown or not, font size and position).
 */
public interface IVideoViewControl {

	int getScalingMode();

	void setScalingMode(int scalingMode);

	double getAspectRatioWidth();

	double getAspectRatioHeight();

	void setAspectRatio(double width, double height);

	boolean isHorizontalMirror();

	void setHorizontalMirror(boolean isMirror, boolean manual);

	boolean isVerticalMirror();

	void setVerticalMirror(boolean isMirror, boolean manual);

	boolean useSurfaceView();

	boolean isShowSubtitle();

	void setShowSubtitle(boolean show, boolean manual);

	int getSubtitleLayoutType();

	double getSubtitleFontSize();

	void setSubtitleFontSize(double fontSize);

	float getSubtitleFontPosition();

	void setSubtitleFontPosition(float position);
}
