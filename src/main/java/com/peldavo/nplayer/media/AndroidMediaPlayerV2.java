/*
 * Declares an empty public class with no fields and no methods of its own.
 */
package com.peldavo.nplayer.media;

public class AndroidMediaPlayerV2 {
}
