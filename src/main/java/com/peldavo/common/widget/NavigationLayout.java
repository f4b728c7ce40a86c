/*
 * Keeps its pages both as children and in mStack, with only the top one visible. pushView hides
 * the old top and adds the new page; popView removes the top and shows the one below. After
 * either, the listener gets depth size-1 and the top view. The two lists must stay in step, so
 * pages go in and out only through these methods.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A stack of menu pages: pushView shows a page over the current one, popView goes back. The
 * listener hears the new depth (0 for the first page) and the page now shown.
 */
public class NavigationLayout extends FrameLayout {

	/** One page of the stack. */
	public interface IChildeLayout {
		View getView();
	}

	public interface OnLayoutChangedListener {
		void onChanged(NavigationLayout navigationLayout, int depth, View newRootView);
	}

	/**
	 * The last element is the top of the stack and the only visible child.
	 */
	private final ArrayList<IChildeLayout> mStack = new ArrayList<IChildeLayout>();
	private OnLayoutChangedListener mOnLayoutChangedListener;

	public NavigationLayout(Context context) {
		super(context);
	}

	public NavigationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A page holding the layout layoutResId, inflated into a vertical LinearLayout. */
	public IChildeLayout createLinearLayout(Context context, int layoutResId) {
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// attachToRoot true adds the inflated layout to the LinearLayout at once, so the page's
		// view is that LinearLayout.
		LayoutInflater.from(context).inflate(layoutResId, layout, true);
		return new IChildeLayout() {
			@Override
			public View getView() {
				return layout;
			}
		};
	}

	public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
		mOnLayoutChangedListener = listener;
	}

	public void pushView(IChildeLayout child) {
		if (!mStack.isEmpty()) {
			// Hidden with GONE, not removed, so its state lasts until popView shows it again.
			mStack.get(mStack.size() - 1).getView().setVisibility(View.GONE);
		}
		mStack.add(child);
		addView(child.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		notifyChanged();
	}

	/** Goes back one page; the first page stays. */
	public void popView() {
		// With one page or none nothing happens and the listener is not called, so the depth never
		// drops below 0.
		if (mStack.size() <= 1) {
			return;
		}
		// The top page leaves both the stack and the view tree; pushing it again adds it back.
		removeView(mStack.remove(mStack.size() - 1).getView());
		mStack.get(mStack.size() - 1).getView().setVisibility(View.VISIBLE);
		notifyChanged();
	}

	private void notifyChanged() {
		if (mOnLayoutChangedListener != null) {
			// Depth counts from 0: after three pushes it is 2, and one popView makes it 1.
			mOnLayoutChangedListener.onChanged(this, mStack.size() - 1, mStack.get(mStack.size() - 1).getView());
		}
	}
}
