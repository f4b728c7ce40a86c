/*
 * Shows subtitle text, with an optional ruby line above it, in two overlapping bottom-aligned
 * slots, and lets the user drag, pinch-resize and swipe it. init builds two LinearLayout slots,
 * each holding a ruby view above a main view, and the mCur* fields point at the slot in use.
 * swipeSubtitle slides one slot out and the other in, then swaps those pointers, so setText always
 * writes into the slot just made current. Position is kept as a fraction of view height, applied
 * as a bottom margin to both slots; font size is a fraction of view width, turned into pixels by
 * setTextSize, and recalcLayout reapplies both after each size change. onTouchEvent sorts gestures
 * into taps, vertical drags, horizontal swipes and two-finger resizes, gated by MediaPlayerConfig
 * settings, and reports them through the registered listeners.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.utils.NLog;

import java.util.ArrayList;

public class SubtitleTextLayout extends ISubtitleLayout {
	static int i;

	public final String TAG = "SubtitleTextLayout";


	public SubtitleTextLayout(Context context) {
		super(context);
		init();
	}

	public SubtitleTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private final float MAX_FONT_PIXEL_SIZE = 200;
	private final float MIN_FONT_PIXEL_SIZE = 30;
	private final float FONT_CHANGED_PIXEL_UNIT = 2;
	private final float DEFAULT_FONT_SP_SIZE = 24;

	private Typeface mTypeface;
	private int mTypefaceStyle;
	private LinearLayout mSubtitle1Layout;
	private LinearLayout mSubtitle2Layout;

	private LinearLayout mCurSubtitleLayout;
	private NPlayerTextView mTextSubtitle1;
	private NPlayerTextView mTextSubtitle2;
	private NPlayerTextView mCurTextSubtitle;
	private NPlayerTextView mTextRTSubtitle1;
	private NPlayerTextView mTextRTSubtitle2;
	private NPlayerTextView mCurTextRTSubtitle;
	/**
	 * Font size as a fraction of the view width, not pixels or sp; init starts it at 0.035.
	 */
	private double mFontSize;
	/**
	 * Font size captured at the first move of a pinch; every later move scales from this value,
	 * not from the current size.
	 */
	private double mOldFontSize;
	/**
	 * Position as a fraction of view height measured from the bottom; it is stored before pixel
	 * clamping, so it can differ from the margin actually applied.
	 */
	private float mSubtitlePosition;
	/**
	 * Pointer position at the previous vertical drag move; each move's delta is taken from here.
	 */
	private PointF mPrevPos;
	/**
	 * Where a single-finger touch landed on the subtitle; move classification and swipe direction
	 * measure from this point.
	 */
	private PointF mDownPos;
	/**
	 * Both thresholds are used only by onFling: travel in pixels and speed in pixels per second.
	 */
	private final int SWIPE_MIN_DISTANCE = 100;
	private final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;
	private boolean isModifyStart = false;
	private boolean isSubtitleClick = false;
	private boolean isMultiTouch = false;
	private boolean isMoved = false;
	/**
	 * Stays true until a move is classified and handled, so classification repeats on each move
	 * until a direction wins.
	 */
	private boolean mIsFirstMoveEvent = false;
	/**
	 * Cleared while a swipe animation runs so a second swipe cannot start until the incoming slot
	 * has finished.
	 */
	private boolean mIsAnimationComplete = true;
	private boolean mIsSeekable = true;
	private boolean mIsDrillMode = false;
	/**
	 * Read only inside setText, so changing it affects the next subtitle shown, not the one on
	 * screen.
	 */
	private boolean mIsBackgroundSubtitle = false;
	private boolean mIsBlurEffectSubtitle = true;
	private boolean mIsGuideLineEffectSubtitle = false;
	private boolean mIsShadowEffectSubtitle = true;
	/**
	 * Line spacing in percent; createTextView and setLineSpacing divide by 100, so 150 gives a 1.5
	 * multiplier.
	 */
	private int mLineSpacing = 100;
	private int mColor = 0xffffff;
	private float touchOffsetY;

	private Handler mHandler;

	/**
	 * Finger distance at the first move of a pinch; 0 means no baseline yet, and every down event
	 * resets it.
	 */
	private double mOldDistance = 0;


	private OnSubtitleClickListener mOnSubtitleClickListener;
	private OnSubtitleLongPressListener mOnSubtitleLongPressListener;
	private OnSubtitlePositionChangedListener mOnSubtitlePositionChangedListener;
	private OnSubtitleViewModifyListener mOnSubtitleViewModifyListener;
	private OnSubtitleSizeChangedListener mOnSubtitleSizeChangedListener;
	private OnSeekToSubtitlePosListener mOnSeekToSubtitlePosListener;


	/**
	 * Hit-tests against the current slot as a full-width band: its bottom edge is height minus the
	 * bottom margin. Example: height 1000, margin 100, slot height 80 gives the band y 820 to 900.
	 */
	private boolean checkSubtitleClick(float x, float y) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
		int bottomPos = getHeight() - layoutParams.bottomMargin;
		Rect r = new Rect(0, bottomPos - mCurSubtitleLayout.getHeight(), getWidth(), bottomPos);

		return r.contains((int)x, (int)y);
	}

	/**
	 * Reads the blur, stroke, shadow, spacing and colour settings from MediaPlayerConfig on every
	 * call, overwriting the matching fields, so all four views start from the stored
	 * configuration.
	 */
	private NPlayerTextView createTextView() {
		NPlayerTextView textView = new NPlayerTextView(getContext());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		mIsBlurEffectSubtitle = MediaPlayerConfig.isBlurEffectSubtitle(getContext());
		mIsGuideLineEffectSubtitle = MediaPlayerConfig.isGuideLineEffectSubtitle(getContext());
		mIsShadowEffectSubtitle = MediaPlayerConfig.isShadowEffectSubtitle(getContext());
		mLineSpacing = MediaPlayerConfig.getSubtitleLineSpacing(getContext());

		textView.setBlur(mIsBlurEffectSubtitle);
		textView.setStoke(mIsGuideLineEffectSubtitle);
		textView.setShadow(mIsShadowEffectSubtitle);
		textView.setLineSpacing(0, mLineSpacing / 100.0f);

		// init runs before any setTypeface call, so at that point the default normal typeface is
		// used.
		if (mTypeface != null) {
			textView.setTypeface(mTypeface, mTypefaceStyle);
		} else {
			textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		mColor = MediaPlayerConfig.getSubtitleColor(getContext());
		textView.setTextColor(mColor);
		textView.setLayoutParams(params);

		return textView;
	}

	/**
	 * Plain Euclidean distance between the two pinch pointers.
	 */
	private double distance(double x0, double y0, double x1, double y1) {
		return Math.sqrt(Math.pow(Math.abs(x1 - x0), 2) + Math.pow(Math.abs(y1 - y0), 2));
	}

	/**
	 * Returns the current slot's bottom margin in pixels, unlike mSubtitlePosition, which is a
	 * fraction.
	 */
	private float getSubtitlePosition() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
		return layoutParams.bottomMargin;
	}

	/**
	 * Measures the view with the display width as an upper bound and an unconstrained height,
	 * giving the height the text needs when wrapped to screen width; the height argument of 0 is
	 * ignored under UNSPECIFIED.
	 */
	public static int getTextViewHeight(TextView textView) {
		WindowManager wm = (WindowManager) textView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = 0;

		textView.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
		return textView.getMeasuredHeight();
	}

	/**
	 * Before the first layout getWidth and getHeight return 0, so the recalcLayout at the end sets
	 * a 0 px text size and margin; onSizeChanged runs it again once real dimensions exist.
	 */
	private void init() {
		mFontSize = 35 / 1000.0;
		mSubtitlePosition = 0;

		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
		mHandler = new Handler();

		mTextSubtitle1 = createTextView();
		mTextSubtitle2 = createTextView();

		mTextRTSubtitle1 = createTextView();
		mTextRTSubtitle2 = createTextView();
		// Only the ruby views have their padding cleared.
		mTextRTSubtitle1.setPadding(0, 0, 0, 0);
		mTextRTSubtitle2.setPadding(0, 0, 0, 0);

		mSubtitle1Layout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		mSubtitle1Layout.setOrientation(LinearLayout.VERTICAL);
		mSubtitle1Layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params1.bottomMargin = 0;
		mSubtitle1Layout.setLayoutParams(params1);
		// The ruby view is added first, so in the vertical layout it sits above the main text.
		mSubtitle1Layout.addView(mTextRTSubtitle1);
		mSubtitle1Layout.addView(mTextSubtitle1);

		mSubtitle2Layout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		mSubtitle2Layout.setOrientation(LinearLayout.VERTICAL);
		mSubtitle2Layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params2.bottomMargin = 0;
		mSubtitle2Layout.setLayoutParams(params2);
		mSubtitle2Layout.addView(mTextRTSubtitle2);
		mSubtitle2Layout.addView(mTextSubtitle2);

		// Both slots align to the parent bottom with the same margin, so they overlap, and
		// recalcLayout hides the one not in use.
		this.addView(mSubtitle1Layout);
		this.addView(mSubtitle2Layout);

		// Slot 1 starts as the current slot; swipeSubtitle flips these three pointers together.
		mCurTextRTSubtitle = mTextRTSubtitle1;
		mCurTextSubtitle = mTextSubtitle1;
		mCurSubtitleLayout = mSubtitle1Layout;

		recalcLayout();
	}

	/**
	 * Delta is the finger's downward movement, so it lowers the margin. The margin is clamped so
	 * the text top stays inside the view and is then turned into a fraction. Example: height 1000,
	 * margin 300, delta 50 gives 250, then 0.25.
	 */
	private void moveSubtitle(float delta) {
		float position = getSubtitlePosition();
		position -= delta;

		if (position > getHeight() - getTextViewHeight(mCurTextSubtitle)) {
			position = getHeight() - getTextViewHeight(mCurTextSubtitle);
		}
		if (position < 0) {
			position = 0;
		}

		float positionPercent = position * (100 / (float) getHeight());
		positionPercent = positionPercent / 100;
		setSubtitlePosition(positionPercent);
	}

	/**
	 * Shows only the current slot, using GONE for the other, then reapplies the stored fractional
	 * position and font size against the current dimensions.
	 */
	private void recalcLayout() {
		if (mCurSubtitleLayout == mSubtitle1Layout) {
			mSubtitle1Layout.setVisibility(View.VISIBLE);
			mSubtitle2Layout.setVisibility(View.GONE);
		} else {
			mSubtitle1Layout.setVisibility(View.GONE);
			mSubtitle2Layout.setVisibility(View.VISIBLE);
		}

		setSubtitlePosition(mSubtitlePosition);
		setTextSize(mFontSize);
	}

	/**
	 * Scales the baseline size by the ratio of finger distances and clamps it to 0.02 to 1.0.
	 * Example: baseline 200 px at 0.035, fingers now 300 px apart, gives 0.0525.
	 */
	private void reiszeSubtitle(float x0, float y0, float x1, float y1) {
		double newDistance = distance(x0, y0, x1, y1);
		if (mOldDistance == 0) {
			mOldDistance = newDistance;
			mOldFontSize = mFontSize;
		}
		double contentPlusMinus = newDistance / mOldDistance;
		double newFontSize = mOldFontSize * contentPlusMinus;
		if (newFontSize > 1.0) {
			newFontSize = 1;
		} else if (newFontSize < 0.02) {
			newFontSize = 0.02;
		}

		setTextSize(newFontSize);
		// recalcLayout runs after the size change so the position clamp uses the new text height.
		recalcLayout();
		if (mOnSubtitleSizeChangedListener != null) {
			mOnSubtitleSizeChangedListener.onSizeChanged(newFontSize);
		}

	}

	/**
	 * Fractions above 1.0 reset to 0, the bottom. When there is text, the margin is clamped so the
	 * text top stays inside the view. Example: height 1000, position 0.9, text 150 px tall gives
	 * 900, then 850.
	 */
	private void setSubtitlePosition(float position) {
		if (position > 1.0) {
			position = 0;
		}
		mSubtitlePosition = position;
		float positionPx = position * getHeight();
		if (mCurTextSubtitle != null && mCurTextSubtitle.length() > 0) {
			if (getHeight() - (positionPx + getTextViewHeight(mCurTextSubtitle)) < 0) {
				positionPx = getHeight() - getTextViewHeight(mCurTextSubtitle);
			}
		}
		if (positionPx < 0) {
			positionPx = 0;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
		layoutParams.bottomMargin = (int)positionPx;
		mCurSubtitleLayout.setLayoutParams(layoutParams);

		// The other slot gets the same margin, so a swipe brings in a slot already at the same
		// height.
		if (mCurSubtitleLayout == mSubtitle1Layout) {
			layoutParams = (RelativeLayout.LayoutParams) mSubtitle2Layout.getLayoutParams();
			layoutParams.bottomMargin = (int)positionPx;
			mSubtitle2Layout.setLayoutParams(layoutParams);
		} else {
			layoutParams = (RelativeLayout.LayoutParams) mSubtitle1Layout.getLayoutParams();
			layoutParams.bottomMargin = (int)positionPx;
			mSubtitle1Layout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Does nothing when seeking is off. Both slots are made visible before the animation check.
	 * The outgoing slot slides a full display width out, and the incoming one slides in from the
	 * other side. Left swipe means next subtitle, right swipe means previous.
	 */
	private void swipeSubtitle(boolean isLeft) {
		if (!mIsSeekable) {
			return;
		}
		mSubtitle1Layout.setVisibility(View.VISIBLE);
		mSubtitle2Layout.setVisibility(View.VISIBLE);

		if (!mIsAnimationComplete) {
			return;
		}
		//swiping 한 직후에는 animation 완료 후 다시 swipe 가능하도록 제어
		mIsAnimationComplete = false;

		DisplayMetrics dm = getResources().getDisplayMetrics();

		TranslateAnimation currentSubtitleHideAnimation, nextSubtitleShowAnimation;

		if (isLeft) {
			currentSubtitleHideAnimation = new TranslateAnimation(0.0f, -dm.widthPixels, 0.0f, 0.0f);
		} else {
			currentSubtitleHideAnimation = new TranslateAnimation(0.0f, dm.widthPixels, 0.0f, 0.0f);
		}
		currentSubtitleHideAnimation.setInterpolator(new DecelerateInterpolator());
		currentSubtitleHideAnimation.setDuration(500);
		currentSubtitleHideAnimation.setFillBefore(true);
		// Fill-after keeps the outgoing slot off screen once its 500 ms slide ends.
		currentSubtitleHideAnimation.setFillAfter(true);
		currentSubtitleHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		mCurSubtitleLayout.startAnimation(currentSubtitleHideAnimation);

		if (isLeft) {
			nextSubtitleShowAnimation = new TranslateAnimation(dm.widthPixels, 0.0f, 0.0f, 0.0f);
		} else {
			nextSubtitleShowAnimation = new TranslateAnimation(-dm.widthPixels, 0.0f, 0.0f, 0.0f);
		}
		nextSubtitleShowAnimation.setInterpolator(new DecelerateInterpolator());
		nextSubtitleShowAnimation.setDuration(500);
		nextSubtitleShowAnimation.setFillBefore(true);
		nextSubtitleShowAnimation.setFillAfter(true);
		nextSubtitleShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			// The seek request goes out as the incoming slide starts, so the new text can arrive
			// while it moves in.
			@Override
			public void onAnimationStart(Animation animation) {
				if (mOnSeekToSubtitlePosListener != null) {
					if (isLeft) {
						mOnSeekToSubtitlePosListener.onWillSeekToNextSubtitlePos();
					} else {
						mOnSeekToSubtitlePosListener.onWillSeekToPreviousSubtitlePos();
					}
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The pointers have already been swapped here, so this clears and hides the
				// outgoing slot's main text. Its ruby text is left as it was.
				if (mCurSubtitleLayout == mSubtitle1Layout) {
					mTextSubtitle2.setText("");
					mSubtitle1Layout.setVisibility(View.VISIBLE);
					mSubtitle2Layout.setVisibility(View.INVISIBLE);
				} else {
					mTextSubtitle1.setText("");
					mSubtitle1Layout.setVisibility(View.INVISIBLE);
					mSubtitle2Layout.setVisibility(View.VISIBLE);
				}
				mIsAnimationComplete = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Pointers switch right after the animations start, so any setText from the seek listener
		// writes into the incoming slot.
		if (mCurSubtitleLayout == mSubtitle1Layout) {
			mSubtitle2Layout.startAnimation(nextSubtitleShowAnimation);
			mCurSubtitleLayout = mSubtitle2Layout;
			mCurTextSubtitle = mTextSubtitle2;
			mCurTextRTSubtitle = mTextRTSubtitle2;
		} else {
			mSubtitle1Layout.startAnimation(nextSubtitleShowAnimation);
			mCurSubtitleLayout = mSubtitle1Layout;
			mCurTextSubtitle = mTextSubtitle1;
			mCurTextRTSubtitle = mTextRTSubtitle1;
		}

		// The incoming slot starts with an empty main line; its ruby view keeps whatever it last
		// held.
		mCurTextSubtitle.setText("");
	}

	@Override
	public void refresh() {
		//do nothing
	}



	/**
	 * When disabled or not visible this layout takes the events itself. Otherwise children see
	 * them first and onTouchEvent handles what they return.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isEnabled()) {
			return true;
		}

		if(getVisibility() == View.VISIBLE)
			return false;
		else
			return true;
	}

	/**
	 * recalcLayout is posted to the handler instead of being run inside this callback, so it runs
	 * after the size change, with the new width and height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (oldh != h || oldw != w) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					recalcLayout();
				}
			});
		}
	}

	/**
	 * Ignores touches when disabled, when the current line is empty, or when scaling and both drag
	 * modes are off (0). Returning true only while a subtitle touch or pinch is tracked keeps the
	 * rest of that gesture coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()) {
			return false;
		}
		if(mCurTextSubtitle.getText().length() == 0) {
			return false;
		}
		if(MediaPlayerConfig.getSubtitleScalable(getContext()) == 0
				&& MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 0
				&& MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 0) {
			return false;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// A second finger also lands here, so every down resets the per-gesture state. Two
			// fingers start a resize only if both are inside the subtitle band and scaling is set
			// to 1.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				isSubtitleClick = false;
				mIsFirstMoveEvent = true;
				isMultiTouch = false;
				mOldDistance = 0;
				isModifyStart = false;
				if (event.getPointerCount() == 1) {
					if (checkSubtitleClick(event.getX(), event.getY())) {
						isSubtitleClick = true;

						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
						touchOffsetY = getHeight() - layoutParams.bottomMargin - event.getY();
						mDownPos = new PointF(event.getX(), event.getY());
						mPrevPos = mDownPos;
					}
				} else if(event.getPointerCount() == 2) {
					if (checkSubtitleClick(event.getX(0), event.getY(0))
							&& checkSubtitleClick(event.getX(1), event.getY(1))
							&& MediaPlayerConfig.getSubtitleScalable(getContext()) == 1) {
						isMultiTouch = true;
						if(mOnSubtitleViewModifyListener!=null) {
							mOnSubtitleViewModifyListener.onStart();
						}
						isModifyStart = true;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			// A click fires only when the touch began on the subtitle, stayed single-finger and
			// was not dragged vertically. A swipe clears isSubtitleClick, so no click follows it.
			// Lifting one of two fingers ends the gesture the same way.
			case MotionEvent.ACTION_UP:

				if(!isMultiTouch && !isMoved  && isSubtitleClick) {
					if(mOnSubtitleClickListener != null)
						mOnSubtitleClickListener.onClick();
				}

				if(isModifyStart && mOnSubtitleViewModifyListener!=null)
					mOnSubtitleViewModifyListener.onEnd();

				isModifyStart = false;
				isSubtitleClick = false;
				isMultiTouch = false;
				isMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if(event.getPointerCount() == 1) {
					// First-move classification: vertical wins when deltaY is larger and at least
					// 10 px. Horizontal needs deltaX strictly larger and at least 10 px. Anything
					// smaller returns early, which also skips the gesture detector. Example: dx 4,
					// dy 12 is a vertical drag; dx 15, dy 3 goes on to the swipe check.
					if(mIsFirstMoveEvent && isSubtitleClick) {
						float deltaX = Math.abs(mDownPos.x - event.getX());
						float deltaY = Math.abs(mDownPos.y - event.getY());
						if(deltaX < deltaY) {
							if(deltaY < 10)
								return true;
							else
								isMoved = true;
						} else if(!(deltaX > deltaY) || deltaX < 10) {
							return true;
						}
					}
					if(isSubtitleClick && !isMultiTouch) {
						if(!isMoved) {
							// More than 10 px leftwards swipes to the next subtitle, and more than
							// 10 px rightwards to the previous one. Clearing isSubtitleClick
							// limits a gesture to one swipe. isModifyStart makes release call the
							// modify listener's onEnd.
							if(mDownPos.x - event.getX() > 10) {
								if (MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1) {
									if (mIsFirstMoveEvent) {
										isModifyStart = true;
										mIsFirstMoveEvent = false;
									}

									swipeSubtitle(true);
									isSubtitleClick = false;
								}
							} else if(mDownPos.x - event.getX() < -10) {
								if(MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1){
									if(mIsFirstMoveEvent) {
										isModifyStart = true;
										mIsFirstMoveEvent = false;
									}

									swipeSubtitle(false);
									isSubtitleClick = false;
								}
							}
						} else if(MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 1) {
							if (mIsFirstMoveEvent) {
								if(mOnSubtitleViewModifyListener!=null) {
									mOnSubtitleViewModifyListener.onStart();
								}
								isModifyStart = true;
								mIsFirstMoveEvent = false;
				   			}

							float delta = event.getY() - mPrevPos.y;
							moveSubtitle(delta);

							if (mOnSubtitlePositionChangedListener != null) {
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
								mOnSubtitlePositionChangedListener.onPostionChanged(mSubtitlePosition);
							}


							mPrevPos = new PointF(event.getX(), event.getY());

						}


					}
				} else if(event.getPointerCount() == 2) {
					// Resizing happens only when the gesture started as a two-finger touch inside
					// the subtitle.
					if(isMultiTouch) {
						reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					}
				}
				break;
			default:
				break;
		}
		// Every event not returned early also feeds the detector, which drives onLongPress and
		// onFling.
		mGestureDetector.onTouchEvent(event);
		if(isSubtitleClick || isMultiTouch)
			return true;
		else
			return false;
	}

	@Override
	public void setDrillMode(boolean drillMode) {
		mIsDrillMode = drillMode;
		mTextSubtitle1.setDrillMode(mIsDrillMode);
		mTextSubtitle2.setDrillMode(mIsDrillMode);
		mTextRTSubtitle1.setDrillMode(mIsDrillMode);
		mTextRTSubtitle2.setDrillMode(mIsDrillMode);
	}

	@Override
	public double getTextSize() {
		return mFontSize;
	}

	@Override
	public float getPosition() { return mSubtitlePosition; }

	@Override
	public void setSeekable(boolean seekable) {
		mIsSeekable = seekable;
	}

	@Override
	public boolean isDrillMode() {
		return mIsDrillMode;
	}

	/**
	 * Runs three stages in order: add the missing "#" to colour codes, pull out the first ruby
	 * segment into the current ruby view, then render the rest as HTML into the current main view.
	 */
	@Override
	public void setText(String str) {
		NLog.i(TAG, "setText : " + str);

		{//html에서 color를 가져올 때 색상코드에 #이 없는 경우 여기서 임의로 바꿔버린다.
			ArrayList<String> colorList = new ArrayList<>();
			int searchIndex = 0;
			// A code is collected only if Color.parseColor rejects it bare but accepts it with
			// "#". Example: color="ff0000" is collected and later becomes color="#ff0000". Names
			// such as red parse bare and are left alone.
			while(true) {
				int beginIndex = str.indexOf("color=\"", searchIndex);
				if (beginIndex == -1) // 자막에 더이상 color 태그가 없다면 종료
					break;
				beginIndex += 7;
				int endIndex = str.indexOf("\"", beginIndex);
				if (endIndex == -1)
					break;
				String colorCode = str.substring(beginIndex, endIndex);
				if (colorCode.length() > 0) {
					if (!colorCode.startsWith("#")) {
						try
						{
							Color.parseColor(colorCode);
						}
						catch (IllegalArgumentException e)
						{
							try {
								colorCode = "#" + colorCode;
								Color.parseColor(colorCode);
								colorList.add(colorCode.substring(1));
							} catch (IllegalArgumentException e1) {
								e.printStackTrace();
							}
						}
					}
				}
				searchIndex = endIndex + 1;
			}

			// Each collected code gets its "#" added at the first color attribute still holding it
			// without one, in the order the codes were found.
			for (String color : colorList) {
				str = str.replaceFirst("color=\"" + color + "\"", "color=\"#" + color + "\"");
			}
		}

		{//ruby tag 부분을 <rt></rt>를 가지는 형태일 경우 따로 추출한다.
			// Only the first rt segment is handled. With no closing tag, "</rt>" is inserted
			// before the next closing tag: a<rt>b</font> becomes a<rt>b</rt></font>. If no closing
			// tag follows at all, the ruby view keeps its previous content.
			int beginIndex = str.indexOf("<rt>");
			if(beginIndex != -1) {
				int endIndex = str.indexOf("</rt>", beginIndex);
				if (endIndex == -1) {// 자막이 종료태그 없이 내려옴..
					endIndex = str.indexOf("</", beginIndex + 4);
					if (endIndex != -1) {
						str = str.substring(0, endIndex) + str.substring(endIndex).replaceFirst("</", "</rt></");
					}
					endIndex = str.indexOf("</rt>", beginIndex);
				}
				if (endIndex != -1) {
					// 5 is the length of "</rt>", so the slice runs from the opening tag through
					// the closing one.
					endIndex += 5;
					String rubyStr = str.substring(beginIndex, endIndex);
					if( rubyStr == null || rubyStr.length() > 0) {
						mCurTextRTSubtitle.setBackgroundColor(Color.TRANSPARENT);
					}
					Spanned spanned = Html.fromHtml(rubyStr, Html.FROM_HTML_MODE_LEGACY);
					SpannableString rubySpannableString = new SpannableString(spanned);
					mCurTextRTSubtitle.setText(rubySpannableString, TextView.BufferType.SPANNABLE);

					if (rubyStr.length() > 0) {
						if (mIsBackgroundSubtitle) {
							mCurTextRTSubtitle.setBackgroundColor(Color.argb(127, 0, 0, 0));
						} else {
							mCurTextRTSubtitle.setBackgroundColor(Color.TRANSPARENT);
						}
						mCurTextRTSubtitle.setVisibility(View.VISIBLE);
					} else {
						mCurTextRTSubtitle.setBackgroundColor(Color.TRANSPARENT);
						mCurTextRTSubtitle.setVisibility(View.GONE);
					}
					// Removes the ruby slice from the main string so its text is not shown twice.
					str = str.replace(rubyStr, "");
				}
			} else {
				mCurTextRTSubtitle.setBackgroundColor(Color.TRANSPARENT);
				mCurTextRTSubtitle.setVisibility(View.GONE);
			}


		}

		if( str == null || str.length() > 0) {
			mCurTextSubtitle.setBackgroundColor(Color.TRANSPARENT);
		}
		Spanned spanned = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
		SpannableString subtitleSpannableString = new SpannableString(spanned);
		mCurTextSubtitle.setText(subtitleSpannableString, TextView.BufferType.SPANNABLE);

		// Half-transparent black (alpha 127) goes behind the main line only when the background
		// option is on and the remaining string is non-empty.
		if (str.length() > 0) {
			if (mIsBackgroundSubtitle) {
				mCurTextSubtitle.setBackgroundColor(Color.argb(127, 0, 0, 0));
			} else {
				mCurTextSubtitle.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			mCurTextSubtitle.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		this.mTypeface = tf;
		this.mTypefaceStyle = style;

		if (mTextSubtitle1 != null) {
			mTextSubtitle1.setTypeface(mTypeface, style);
		}
		if (mTextSubtitle2 != null) {
			mTextSubtitle2.setTypeface(mTypeface, style);
		}
		if (mTextRTSubtitle1 != null) {
			mTextRTSubtitle1.setTypeface(mTypeface, style);
		}
		if (mTextRTSubtitle2 != null) {
			mTextRTSubtitle2.setTypeface(mTypeface, style);
		}
	}

	@Override
	public void setTextSize(double size) {
		if (size > 1.0) {
			size = 0.035;
		}
		mFontSize = size;

		int rawSize = (int)(mFontSize * getWidth());

		mTextSubtitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawSize);
		mTextSubtitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawSize);
		mTextRTSubtitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(rawSize * 0.5f));
		mTextRTSubtitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(rawSize * 0.5f));
	}

	@Override
	public void setSubtitleColor(int color) {
		mColor = color;
		if (mTextSubtitle1 != null) {
			mTextSubtitle1.setTextColor(color);
		}
		if (mTextSubtitle2 != null) {
			mTextSubtitle2.setTextColor(color);
		}
		if (mTextRTSubtitle1 != null) {
			mTextRTSubtitle1.setTextColor(color);
		}
		if (mTextRTSubtitle2 != null) {
			mTextRTSubtitle2.setTextColor(color);
		}
	}

	@Override
	public int getSubtitleColor() {
		return mColor;
	}

	@Override
	public void setLineSpacing(int progress) {
		mLineSpacing = progress;

		if (mTextSubtitle1 != null) {
			mTextSubtitle1.setLineSpacing(0, mLineSpacing / 100.0f);
		}
		if (mTextSubtitle2 != null) {
			mTextSubtitle2.setLineSpacing(0, mLineSpacing / 100.0f);
		}
		if (mTextRTSubtitle1 != null) {
			mTextRTSubtitle1.setLineSpacing(0, mLineSpacing / 100.0f);
		}
		if (mTextRTSubtitle2 != null) {
			mTextRTSubtitle2.setLineSpacing(0, mLineSpacing / 100.0f);
		}
	}

	@Override
	public int getLineSpacing() {
		return mLineSpacing;
	}

	@Override
	public void setPosition(float position) {
		float positionPercent;
		if (position > 1.0) {
			positionPercent = position * (100 / (float) getHeight());
			positionPercent = positionPercent / 100;
		} else {
			positionPercent = position;
		}

		setSubtitlePosition(positionPercent);
	}

	@Override
	public void setBackgroundSubtitle(boolean backgroundSubtitle) {
		mIsBackgroundSubtitle = backgroundSubtitle;
	}

	@Override
	public boolean isBackgroundSubtitle() {
		return mIsBackgroundSubtitle;
	}

	@Override
	public void setBlurEffectSubtitle(boolean blurEffectSubtitle) {
		mIsBlurEffectSubtitle = blurEffectSubtitle;

		if (mTextSubtitle1 != null) {
			mTextSubtitle1.setBlur(mIsBlurEffectSubtitle);
		}
		if (mTextSubtitle2 != null) {
			mTextSubtitle2.setBlur(mIsBlurEffectSubtitle);
		}
		if (mTextRTSubtitle1 != null) {
			mTextRTSubtitle1.setBlur(mIsBlurEffectSubtitle);
		}
		if (mTextRTSubtitle2 != null) {
			mTextRTSubtitle2.setBlur(mIsBlurEffectSubtitle);
		}
	}

	@Override
	public boolean isBlurEffectSubtitle() {
		return mIsBlurEffectSubtitle;
	}

	@Override
	public void setGuideLineEffectSubtitle(boolean guideLineEffectSubtitle) {
		mIsGuideLineEffectSubtitle = guideLineEffectSubtitle;

		if (mTextSubtitle1 != null) {
			mTextSubtitle1.setStoke(mIsGuideLineEffectSubtitle);
		}
		if (mTextSubtitle2 != null) {
			mTextSubtitle2.setStoke(mIsGuideLineEffectSubtitle);
		}
		if (mTextRTSubtitle1 != null) {
			mTextRTSubtitle1.setStoke(mIsGuideLineEffectSubtitle);
		}
		if (mTextRTSubtitle2 != null) {
			mTextRTSubtitle2.setStoke(mIsGuideLineEffectSubtitle);
		}
	}

	@Override
	public boolean isGuideLineEffectSubtitle() {
		return mIsGuideLineEffectSubtitle;
	}

	@Override
	public void setShadowEffectSubtitle(boolean shadowEffectSubtitle) {
		mIsShadowEffectSubtitle = shadowEffectSubtitle;

		if (mTextSubtitle1 != null) {
			mTextSubtitle1.setShadow(mIsShadowEffectSubtitle);
		}
		if (mTextSubtitle2 != null) {
			mTextSubtitle2.setShadow(mIsShadowEffectSubtitle);
		}
		if (mTextRTSubtitle1 != null) {
			mTextRTSubtitle1.setShadow(mIsShadowEffectSubtitle);
		}
		if (mTextRTSubtitle2 != null) {
			mTextRTSubtitle2.setShadow(mIsShadowEffectSubtitle);
		}
	}

	@Override
	public boolean isShadowEffectSubtitle() {
		return mIsShadowEffectSubtitle;
	}

	@Override
	public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener) {
		mOnSubtitlePositionChangedListener = listener;
	}

	@Override
	public void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener listener) {
		mOnSubtitleSizeChangedListener = listener;
	}

	@Override
	public void setOnSubtitleClickListener(OnSubtitleClickListener listener) {
		mOnSubtitleClickListener = listener;
	}

	@Override
	public void setOnSubtitleViewModifyListener(OnSubtitleViewModifyListener listener) {
		mOnSubtitleViewModifyListener = listener;
	}

	@Override
	public void setOnSubtitleLongPressListener(OnSubtitleLongPressListener listener) {
		mOnSubtitleLongPressListener = listener;
	}

	@Override
	public void setOnSeekToSubtitlePosListener(OnSeekToSubtitlePosListener listener) {
		mOnSeekToSubtitlePosListener = listener;
	}

	/**
	 * Handles long presses and flings that onTouchEvent passes to the detector.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Returning true from onDown lets the detector go on tracking the gesture, so long presses
		 * and flings can be reported.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (checkSubtitleClick(e.getX(), e.getY())) {
				boolean isDrill = mIsDrillMode;
				Log.i(TAG, "subtitle long press");

				if (mOnSubtitleLongPressListener != null) {
					mOnSubtitleLongPressListener.onLongPress(e);
				}
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.i(TAG, String.format("onFling x %f    y %f", velocityX, velocityY));
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(e2.getY() - e1.getY()) < SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if(SettingManager.getSubtitleHorizontalDragMode(getContext()) == 1) { // left swipe
					Log.i(TAG, "Left swipe");

					// onStart is sent only if no move handler has consumed the first move of this
					// gesture.
					if (mIsFirstMoveEvent) {
						if(mOnSubtitleViewModifyListener!=null)
							mOnSubtitleViewModifyListener.onStart();

						mIsFirstMoveEvent = false;
					}

					swipeSubtitle(true);
				}
			}
			else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(e2.getY() - e1.getY()) < SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if(SettingManager.getSubtitleHorizontalDragMode(getContext()) == 1) {
					if (mIsFirstMoveEvent) {
						if(mOnSubtitleViewModifyListener!=null)
							mOnSubtitleViewModifyListener.onStart();

						mIsFirstMoveEvent = false;
					}

					Log.i(TAG, "Right swipe");
					swipeSubtitle(false);
				}
			}

			return true;
		}
	}
}
