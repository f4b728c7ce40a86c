/*
 * Base of the gson reply types. Subclasses add their own fields beside ok and errorState.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Common part of the server's replies: the ok flag and, on failure, the error state.
 */
public class Bean {

    /**
     * Primitive, so a reply without ok reads as false.
     */
    public boolean ok;
    /**
     * Stays null when the reply carries no errorState object.
     */
    public ErrorStateBean errorState;

    public static class ErrorStateBean {
        public String code;
        public String msg;
    }
}
