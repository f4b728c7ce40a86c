/*
 * Turns ItemTouchHelper's left swipe into a reveal of per-row buttons. buttonsOf caches one row's
 * buttons, onChildDraw scales the swipe so the row moves by the buttons' total width, and onSwiped
 * records the open row. The item decoration paints the buttons in the gap, and the touch listener
 * routes taps on the open row to the gesture detector. attachSwipe must be called once before any
 * of this shows. mButtons, mButtonsPos and mSwipedPos are shared by all these paths, and hideMenu
 * resets all three.
 */
package com.peldavo.common.widget.itemtouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe a row of a RecyclerView to the left to uncover its buttons, which the subclass makes for
 * each row (instantiateUnderlayButton). The row stays open until one of them is tapped, the list
 * is touched elsewhere, another row is opened or hideMenu() is called; a tap on a button calls its
 * listener with the row's position.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

	/**
	 * Width of one button in dp, converted to pixels in mButtonWidth and used for both the swipe
	 * threshold and the row's shift.
	 */
	private static final int BUTTON_WIDTH_DP = 80;

	private final RecyclerView mRecyclerView;
	private final int mButtonWidth;
	private final GestureDetector mGestureDetector;
	/** The buttons of the row at mButtonsPos, the one being swiped or open. */
	private List<UnderlayButton> mButtons = new ArrayList<>();
	private int mButtonsPos = -1;
	/** The open row, -1 when none is. */
	private int mSwipedPos = -1;

	public SwipeHelper(Context context, RecyclerView recyclerView) {
		super(0, ItemTouchHelper.LEFT);
		mRecyclerView = recyclerView;
		mButtonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_WIDTH_DP,
				context.getResources().getDisplayMetrics());
		// Only single taps on the open row reach this detector. The first button whose last drawn
		// box holds the tap gets it, and the row then closes.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (UnderlayButton button : mButtons) {
					if (button.onClick(e.getX(), e.getY())) {
						hideMenu();
						break;
					}
				}
				return true;
			}
		});
	}

	/** Adds the buttons of the row, from right to left. */
	public abstract void instantiateUnderlayButton(SwipeHelper helper, RecyclerView.ViewHolder viewHolder,
			List<UnderlayButton> underlayButtons);

	@SuppressLint("ClickableViewAccessibility")
	public void attachSwipe() {
		new ItemTouchHelper(this).attachToRecyclerView(mRecyclerView);
		// The buttons are drawn under the rows, in the room that a row's shift to the left leaves.
		mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);
					// Only the row whose buttons are cached gets buttons, and only while it is
					// shifted left; other rows scrolled into view are left bare.
					if (child.getTranslationX() < 0 && parent.getChildAdapterPosition(child) == mButtonsPos) {
						drawButtons(c, child);
					}
				}
			}
		});
		mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (mSwipedPos < 0) {
					return false;
				}
				RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mSwipedPos);
				// Touches inside the open row's bounds are consumed and fed to the detector. The
				// holder is null when that row is scrolled out of view.
				if (holder != null && e.getY() >= holder.itemView.getTop() && e.getY() < holder.itemView.getBottom()) {
					mGestureDetector.onTouchEvent(e);
					return true;
				}
				// A new touch anywhere else closes the row but is still passed on, so the list can
				// scroll or the touched row can react.
				if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
					hideMenu();
				}
				return false;
			}
		});
	}

	/** Closes the open row. */
	public void hideMenu() {
		// The position is kept before the reset so the row can be rebound; notifyItemChanged has
		// it redrawn without the shift.
		int pos = mSwipedPos;
		mSwipedPos = -1;
		mButtonsPos = -1;
		mButtons = new ArrayList<>();
		if (pos >= 0 && mRecyclerView.getAdapter() != null) {
			mRecyclerView.getAdapter().notifyItemChanged(pos);
		}
	}

	/**
	 * Builds the buttons once per position. Repeated calls for the same row, made on every
	 * threshold check and frame, return the cached list. A different row replaces that list, so
	 * only one row's buttons exist at a time.
	 */
	private List<UnderlayButton> buttonsOf(RecyclerView.ViewHolder viewHolder) {
		int pos = viewHolder.getAbsoluteAdapterPosition();
		if (pos != mButtonsPos) {
			mButtons = new ArrayList<>();
			mButtonsPos = pos;
			instantiateUnderlayButton(this, viewHolder, mButtons);
		}
		return mButtons;
	}

	private void drawButtons(Canvas c, View itemView) {
		float right = itemView.getRight();
		// The current shift is split evenly: a row shifted 480 px with three buttons gives 160 px
		// boxes. The max keeps an empty list from dividing by zero.
		float width = -itemView.getTranslationX() / Math.max(1, mButtons.size());
		// The first button added takes the rightmost box, matching the right-to-left order of
		// instantiateUnderlayButton.
		for (UnderlayButton button : mButtons) {
			float left = right - width;
			button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), mButtonsPos);
			right = left;
		}
	}

	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
			@NonNull RecyclerView.ViewHolder target) {
		return false;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		super.onSelectedChanged(viewHolder, actionState);
		// Starting to swipe a different row closes the open one first, so at most one row is open.
		if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE
				&& mSwipedPos >= 0 && viewHolder.getAbsoluteAdapterPosition() != mSwipedPos) {
			hideMenu();
		}
	}

	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
		buttonsOf(viewHolder);
		mSwipedPos = viewHolder.getAbsoluteAdapterPosition();
	}

	@Override
	public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
		// The threshold is a fraction of the row width equal to half the buttons' total width.
		// With two 240 px buttons on a 1080 px row, 0.5*2*240/1080 ≈ 0.22, about 240 px of swipe
		// distance.
		return 0.5f * Math.max(1, buttonsOf(viewHolder).size()) * mButtonWidth / Math.max(1, viewHolder.itemView.getWidth());
	}

	/** A full swipe shifts the row by the width of its buttons. */
	@Override
	public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
			float dX, float dY, int actionState, boolean isCurrentlyActive) {
		float translationX = dX;
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && viewHolder.getAbsoluteAdapterPosition() >= 0) {
			// Maps the full row width onto the buttons' width. On a 1080 px row with two 240 px
			// buttons, a dX of -540 becomes -240, and -1080 becomes -480.
			translationX = dX * buttonsOf(viewHolder).size() * mButtonWidth / Math.max(1, viewHolder.itemView.getWidth());
		}
		super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
	}

	public interface UnderlayButtonClickListener {
		void onClick(int pos);
	}

	/** A button under a row: a filled box of its color with its text in white (imageResId, 0 for none, is not drawn). */
	public static class UnderlayButton {
		private final String mText;
		private final int mColor;
		private final float mTextSize;
		private final UnderlayButtonClickListener mListener;
		/**
		 * Set on each draw to the box just painted, so a tap hits where the button was last shown.
		 * It is null until the button is first drawn.
		 */
		private RectF mClickRegion;
		private int mPos;

		public UnderlayButton(Context context, String text, int imageResId, int color, UnderlayButtonClickListener listener) {
			mText = text;
			mColor = color;
			mListener = listener;
			mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
		}

		boolean onClick(float x, float y) {
			if (mClickRegion != null && mClickRegion.contains(x, y)) {
				mListener.onClick(mPos);
				return true;
			}
			return false;
		}

		void onDraw(Canvas canvas, RectF rect, int pos) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(mColor);
			canvas.drawRect(rect, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(mTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			// Vertical centring: with an ascent of -30 and a descent of 8, the baseline falls 11
			// px below the box centre, so the glyphs span 19 px on either side of it.
			canvas.drawText(mText, rect.centerX(), rect.centerY() - (metrics.ascent + metrics.descent) / 2, paint);
			mClickRegion = rect;
			mPos = pos;
		}
	}
}
