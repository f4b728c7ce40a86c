/*
 * Four static tests that treat null as a value instead of throwing.
 */
package com.ds.mimacstudy.smartnplayer.zone;

/**
 * Null-safe string tests.
 */
public class StringUtils {

    public static boolean isBlank(String s) {
        // A string of only whitespace counts as blank: "  " is blank, " a " is not.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * False when either side is null, even when both are.
     */
    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }
}
