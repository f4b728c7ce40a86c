/*
 * Adds two parse callbacks to the dialog callback; their empty default bodies let an implementer
 * override only what it needs, while onDialog has no default and must always be written.
 */
package com.ds.mimacstudy.smartnplayer.zone;

/**
 * The screens that start a lecture (the lecture lists and the players) hear here the answer of
 * their ZoneDialog and what the parse of a play list reports: a message with its code, or that it
 * failed. A player that parses no play list keeps the empty defaults.
 */
public interface PlayListListener extends ZoneDialogListener {

    default void onParseMessage(int code, String message) {
    }

    default void onParseFail(int code) {
    }
}
