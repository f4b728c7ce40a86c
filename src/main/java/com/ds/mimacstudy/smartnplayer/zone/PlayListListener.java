package com.ds.mimacstudy.smartnplayer.zone;

/**
 * Hears how the parse of a play list went: a message with its code, or the code of a failure.
 * A screen that parses no play list needs neither, so both do nothing unless a screen overrides
 * them.
 */
public interface PlayListListener {
    default void onParseMessage(int code, String message) {
    }

    default void onParseFail(int code) {
    }
}
