package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 */
public class TextTrackStyle {

    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int FONT_STYLE_NORMAL = 0;

    private int edgeColor, edgeType, fontStyle, backgroundColor;
    private String fontFamily;
    private float fontScale = 1f;

    public void setEdgeColor(int color) {
        edgeColor = color;
    }

    /**
     * Any value is kept; the Cast SDK throws IllegalArgumentException for an undefined edge type.
     */
    public void setEdgeType(int type) {
        edgeType = type;
    }

    public void setFontStyle(int style) {
        fontStyle = style;
    }

    public void setFontFamily(String family) {
        fontFamily = family;
    }

    public void setFontScale(float scale) {
        fontScale = scale;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
