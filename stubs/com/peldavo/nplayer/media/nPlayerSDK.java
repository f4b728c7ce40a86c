package com.peldavo.nplayer.media;

/**
 * Stand-in for the player SDK's native library loader. The native decoder libraries are not part
 * of this build, so this loader reports what this machine has: the SDK's Java side is ready, and
 * only the embedded player (android.media.MediaPlayer, through AndroidMediaPlayer) is supported.
 * MediaPlayer and the video views then choose AndroidMediaPlayer, as their own code does when
 * the SDK says so.
 */
public final class nPlayerSDK {

	private nPlayerSDK() {
	}

	/** The SDK's Java side needs no native set-up here, so it is always ready. */
	public static boolean isLibInitSuccessed() {
		return true;
	}

	/** No native decoder is present: only the embedded Android player can play. */
	public static boolean isOnlyEmbeddedPlayerSupported() {
		return true;
	}

	/** Nothing native was loaded, so there is nothing to release. */
	public static void release() {
	}
}
