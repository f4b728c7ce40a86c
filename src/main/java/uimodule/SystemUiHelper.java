/*
 * Drives the system bars through the activity's decor view. show() and hide() each write the whole
 * visibility mask, built from layoutFlags() and, for hide(), from hideFlags(), both chosen by the
 * level and flags fixed at construction. The constructor installs the decor view's visibility
 * listener. That listener turns each reported mask into visible or hidden through isHidden() and
 * passes the result to the optional listener. A second helper on the same activity would replace
 * that decor-view listener.
 */
package uimodule;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides an activity's system bars (status and navigation bar) for a full-screen player.
 * The level says how much hide() takes away; with FLAG_IMMERSIVE_STICKY the bars come back only
 * for a moment when the user swipes from the edge. The listener hears each change of visibility.
 */
public class SystemUiHelper {

	/** hide() dims the bars. */
	public static final int LEVEL_LOW_PROFILE = 0;
	/** hide() hides the status bar. */
	public static final int LEVEL_HIDE_STATUS_BAR = 1;
	/** hide() hides both bars until the next touch. */
	public static final int LEVEL_LEAN_BACK = 2;
	/** hide() hides both bars until the user swipes them back. */
	public static final int LEVEL_IMMERSIVE = 3;

	/** The content is laid out behind the bars, so showing them does not resize it. */
	public static final int FLAG_LAYOUT_IN_SCREEN = 0x1;
	/**
	 * Matters only at LEVEL_IMMERSIVE, where it selects SYSTEM_UI_FLAG_IMMERSIVE_STICKY in place
	 * of SYSTEM_UI_FLAG_IMMERSIVE.
	 */
	public static final int FLAG_IMMERSIVE_STICKY = 0x2;

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}

	private final View mDecorView;
	private final int mLevel;
	private final int mFlags;
	private final OnVisibilityChangeListener mListener;

	public SystemUiHelper(Activity activity, int level, int flags, OnVisibilityChangeListener listener) {
		mDecorView = activity.getWindow().getDecorView();
		mLevel = level;
		mFlags = flags;
		mListener = listener;
		mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// The listener may be null, and changes are then ignored.
				if (mListener != null) {
					mListener.onVisibilityChange(!isHidden(visibility));
				}
			}
		});
	}

	public void show() {
		// Writing only the layout flags clears every hide flag, so the bars return while the
		// content keeps the layout it had under hide().
		mDecorView.setSystemUiVisibility(layoutFlags());
	}

	public void hide() {
		mDecorView.setSystemUiVisibility(layoutFlags() | hideFlags());
	}

	/**
	 * Any bit of the level's hide flags in the reported mask counts as hidden; at
	 * LEVEL_LOW_PROFILE that is only the low-profile bit.
	 */
	private boolean isHidden(int visibility) {
		return (visibility & hideFlags()) != 0;
	}

	private int layoutFlags() {
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		// Lean back and immersive hide the navigation bar, so at those levels the content is
		// always laid out behind both bars and does not shift when they come and go.
		if ((mFlags & FLAG_LAYOUT_IN_SCREEN) != 0 || mLevel >= LEVEL_LEAN_BACK) {
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		return flags;
	}

	private int hideFlags() {
		switch (mLevel) {
			case LEVEL_LOW_PROFILE:
				return View.SYSTEM_UI_FLAG_LOW_PROFILE;
			case LEVEL_HIDE_STATUS_BAR:
				return View.SYSTEM_UI_FLAG_FULLSCREEN;
			// Covers LEVEL_LEAN_BACK, LEVEL_IMMERSIVE and any other level value.
			default:
				int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				if (mLevel == LEVEL_IMMERSIVE) {
					// Example: LEVEL_IMMERSIVE with FLAG_IMMERSIVE_STICKY makes hide() write
					// LAYOUT_STABLE | LAYOUT_FULLSCREEN | LAYOUT_HIDE_NAVIGATION | FULLSCREEN |
					// HIDE_NAVIGATION | IMMERSIVE_STICKY.
					flags |= (mFlags & FLAG_IMMERSIVE_STICKY) != 0 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_IMMERSIVE;
				}
				return flags;
		}
	}
}
