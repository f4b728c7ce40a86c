/*
 * Shows subtitles in two stacked SMIView children, only one of which is current at a time, and
 * turns touch gestures on that text into subtitle actions. A horizontal fling or drag plays a
 * slide animation that moves the current view out and the other view in, swaps which view is
 * current, and asks the seek listener to move to the next or previous subtitle. A vertical drag
 * moves the subtitle's bottom margin as a ratio of the view height, and a two-finger pinch scales
 * the font size. Style setters keep each value in a field and pass it to both views, so refresh()
 * can rebuild the children and apply the same state again.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.utils.NLog;

public class SubtitleWebViewLayout extends ISubtitleLayout
{
	private final static String TAG = SubtitleWebViewLayout.class.getSimpleName();
	
	public enum SubtitleMoveToDirection {
		SubtitleMoveToDirectionLeft,
		SubtitleMoveToDirectionRight
	};
	
	/**
	 * Read by recalcLayout, which picks one of these two bottom margins by the current screen
	 * orientation.
	 */
	private float subtitlePositionAtLandscape = 0;
	private float subtitlePositionAtPortrait = 0;
	/**
	 * mCurSMIView always points at mSMIView1 or mSMIView2, or is null after releaseWebView;
	 * swipeSubtitle flips it between the two.
	 */
	private SMIView mSMIView1;
	private SMIView mSMIView2;
	private SMIView mCurSMIView;
	/**
	 * Per-gesture touch state, reset on every release; isSubtitleClick means the down landed on
	 * text and isMoved means a vertical drag was recognised.
	 */
	private boolean isSubtitleClick = false;
	private boolean isMultiTouch = false;
	private boolean isMoved = false;
	/**
	 * Zero means no earlier pinch sample in this gesture, so resizeSubtitle only records the first
	 * distance it sees.
	 */
	private double lastDistance = 0;
	/**
	 * Finger distance and font size taken when the pinch started; every later size is scaled
	 * against this baseline.
	 */
	private double mMultiTouchDistance;
	private double mMultiTouchFontSize;
	
	private OnSubtitleClickListener	mOnSubtitleClickListener;
	private OnSubtitleLongPressListener mOnSubtitleLongPressListener;
	private OnSubtitlePositionChangedListener mOnSubtitlePositionChangedListener;
	private OnSeekToSubtitlePosListener mOnSeekToSubtitlePosListener;
	private OnSubtitleSizeChangedListener mOnSubtitleSizeChangedListener;
	
	/**
	 * Kept so refresh() can show the same text again on the rebuilt views.
	 */
	private String mLastText;
	
	private GestureDetector mGestureDetector;
	/**
	 * mDownPos is where the gesture started and drives the direction test; mPrevPos is the last
	 * sample, so each vertical move adds only its own delta.
	 */
	private PointF mDownPos;
	private PointF mPrevPos;
	/**
	 * Stays true until a drag action fires, so the direction test runs on every move until then
	 * and onStart is sent once per gesture.
	 */
	private boolean mIsFirstMoveEvent = false;
	private OnSubtitleViewModifyListener mOnSubtitleViewModifyListener;
	/**
	 * When false, swipeSubtitle returns at once, which blocks both fling and drag swipes.
	 */
	private boolean mIsSeekable = true;
    /**
     * Built on the thread that creates the view; refresh() posts the deferred setText through it.
     */
    private Handler mHandler = new Handler();
	
	/**
	 * Style values mirrored here so refresh() can apply them again to new views.
	 */
	private boolean mIsBackgroundSubtitle = false;
	private boolean mIsBlurEffectSubtitle = true;
	private boolean mIsGuideLineEffectSubtitle = false;
	private boolean mIsShadowEffectSubtitle = true;
	private int mLineSpacing = 100;
	private int mColor = 0xFFFFFF;
	private boolean mIsDrillMode = false;
	
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	    {
	    	Log.i(TAG, String.format("onFling x %f    y %f", velocityX, velocityY));
	        // A left swipe needs more than 100 px of leftward travel, less than 100 px of vertical
	        // drift and more than 200 px/s horizontal speed; e.g. x 500 to 350 with y drift 20 at
	        // 900 px/s gives 150 > 100, so it counts as a left swipe.
	        if (e1.getX() - e2.getX() > 100 && Math.abs(e2.getY() - e1.getY()) < 100 && Math.abs(velocityX) > 200)
	        {
	            // Left swipe
	            Log.i(TAG, "Left swipe");
	            swipeSubtitle(true);
	        }
	        else if (e2.getX() - e1.getX() > 100 && Math.abs(e2.getY() - e1.getY()) < 100 && Math.abs(velocityX) > 200)
	        {
	            // Right swipe
	            Log.i(TAG, "Right swipe");
	            swipeSubtitle(false);
	        }

	        return true;
	    }

        @Override
        public void onLongPress(MotionEvent e) {
            // The long-press listener only fires when the press lands on the current view's
            // subtitle text.
            boolean isOnSubtitle = mCurSMIView.checkSubtitleClick(e.getX(), e.getY());
            if(isOnSubtitle) {
                Log.i(TAG, "subtitle long press");
                if( mOnSubtitleLongPressListener != null ) {
                    mOnSubtitleLongPressListener.onLongPress(e);
                }
            }
        }
    }

    /**
     * Both constructors run init(), so the gesture detector and both child views exist once
     * construction is done.
     */
    public SubtitleWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
		
		init();
	}

	public SubtitleWebViewLayout(Context context) {
		super(context);
		
		init();
	}
	
	private SMIView createSMIView() {
		SMIView view = new SMIView(getContext());
		view.setFocusable(false);
		return view;
	}
	
	private void init() {
        NLog.i(TAG, "SubtitleWebViewLayout init");
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        setBackgroundColor(Color.TRANSPARENT);
		
		initWebView();
	}
	
	/**
	 * Cleared when a swipe starts and set again only in the incoming animation's onAnimationEnd,
	 * so a swipe that arrives mid-slide is dropped.
	 */
	private boolean mIsAnimationComplete = true;
	/**
	 * For a left swipe on a 1080 px wide screen, the current view slides 0 to -1080 and the other
	 * view slides 1080 to 0 over 500 ms; a right swipe mirrors both offsets.
	 */
	private void swipeSubtitle(boolean isLeft) {
		if(!mIsSeekable) {
			return;
		}
		
		// 애니메이션 진행중에 swipe가 들어오면 무시.
		if( !mIsAnimationComplete ) {
			return;
		}
		
		mIsAnimationComplete = false;
		
		// Both views must be visible for the slide, because the outgoing and incoming text are
		// drawn at the same time.
		mSMIView1.setVisibility(VISIBLE);
		mSMIView2.setVisibility(VISIBLE);

		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		Animation animation;
		if(isLeft) {
	        animation = new TranslateAnimation(0, -metrics.widthPixels, 0, 0);
		} else {
			animation = new TranslateAnimation(0, metrics.widthPixels, 0, 0);
		}
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(500);
        animation.setFillBefore(true);
        // Fill-after keeps the outgoing view drawn at its off-screen end offset once the slide
        // finishes.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
        mCurSMIView.startAnimation(animation);
        
        Animation nextAnimation;
        if(isLeft) {
            nextAnimation = new TranslateAnimation(metrics.widthPixels, 0, 0, 0);
		} else {
			nextAnimation = new TranslateAnimation(-metrics.widthPixels, 0, 0, 0);
		}
        nextAnimation.setInterpolator(new DecelerateInterpolator());
        nextAnimation.setDuration(500);
        nextAnimation.setFillBefore(true);
        nextAnimation.setFillAfter(true);
        nextAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The seek request goes out as the incoming slide starts, so the new subtitle can
				// arrive through setText while the views are still moving.
				if( mOnSeekToSubtitlePosListener != null ) {
					if(isLeft) {
						mOnSeekToSubtitlePosListener.onWillSeekToNextSubtitlePos();
					} else {
						mOnSeekToSubtitlePosListener.onWillSeekToPreviousSubtitlePos();
					}
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// By now mCurSMIView already points at the incoming view, so this hides and clears
				// the view that slid out.
				if( mCurSMIView == mSMIView1 ) {
					mSMIView2.setText("");
					mSMIView1.setVisibility(VISIBLE);
					mSMIView2.setVisibility(INVISIBLE);
				} else {
					mSMIView1.setText("");
					mSMIView1.setVisibility(INVISIBLE);
					mSMIView2.setVisibility(VISIBLE);
				}
				
				mIsAnimationComplete = true;
			}
		});
        // The current view must be swapped before the incoming animation starts, so that its end
        // handler and the setText that follows act on the new view.
        if( mCurSMIView == mSMIView1 ) {
        	mCurSMIView = mSMIView2;
		} else {
			mCurSMIView = mSMIView1;
		}
		
        mCurSMIView.startAnimation(nextAnimation);
        // The incoming view starts empty and waits for the text of the subtitle that the seek
        // selects.
        mCurSMIView.setText("");
	}

	/**
	 * Creates two full-size children, with the second added on top; view 1 starts as current and
	 * visible and view 2 hidden, and both take the font size from MediaPlayerConfig.
	 */
	public void initWebView() {
		mSMIView1 = createSMIView();
		mSMIView2 = createSMIView();
		addView(mSMIView1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mSMIView2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		NLog.i(TAG, "SubtitleWebViewLayout initwebView : " + getHeight());

		mCurSMIView = mSMIView1;
		mCurSMIView.setVisibility(VISIBLE);
		mSMIView2.setVisibility(INVISIBLE);
		
		mSMIView2.invalidate();
		mSMIView2.requestLayout();
        double fontSize = MediaPlayerConfig.getSubtitleFontSize(getContext());
        mSMIView1.setSubtitleFontsize(fontSize);
        mSMIView2.setSubtitleFontsize(fontSize);
	}
	
	/**
	 * Afterwards initWebView must run before any method that uses the views directly; only the
	 * style setters and onTouchEvent check for null.
	 */
	public void releaseWebView() {
		removeAllViews();
		mSMIView1 = null;
		mSMIView2 = null;
		mCurSMIView = null;
	}
	
	/**
	 * The position is a 0..1 ratio of height used as the bottom margin; any value above 1.0 resets
	 * to 0, e.g. 1.2 becomes 0.
	 */
	private void setSubtitlePosition(float position) {
		if( position > 1.0f ) {
			position = 0;
	    }

        mSubtitlePosition = position;
		mSMIView2.setSubtitleMarginBottom(mSubtitlePosition);
		mSMIView1.setSubtitleMarginBottom(mSubtitlePosition);
		
        Log.i(TAG, "setSubtitlePosition : "+mSubtitlePosition);
	}
	
	@Override
	public void setDrillMode(boolean isDrill) {
		mIsDrillMode = isDrill;
		mSMIView2.setSubtitleBlur(isDrill);
		mSMIView1.setSubtitleBlur(isDrill);
		NLog.i(TAG, "setDrillMode " + isDrill);
	}
	
	@Override
	public boolean isDrillMode() {
		return mIsDrillMode;
	}
	
	/**
	 * Values above 1.0 are taken as pixels and turned into a ratio by dividing by the height, e.g.
	 * 300 on a 1000 px view gives 0.3. At zero height the division gives infinity, which
	 * setSubtitlePosition then resets to 0.
	 */
	@Override
	public void setPosition(float position) {
		float positionRatio = position;
		if( positionRatio > 1.0f )
			positionRatio = positionRatio*(100.0f / getHeight()) / 100.0f;
	    setSubtitlePosition(positionRatio);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
        NLog.i(TAG, "setTypeface : ");
	}

	/**
	 * Bottom-margin ratio last set, also reapplied by setText.
	 */
	private float mSubtitlePosition;
	@Override
	public float getPosition() {
	    return mSubtitlePosition;
	}

	/**
	 * Same pattern as the other style setters: store the value first so refresh() can restore it,
	 * then forward it to whichever views exist.
	 */
	@Override
	public void setBackgroundSubtitle(boolean isBackgroundSubtitle) {
		mIsBackgroundSubtitle = isBackgroundSubtitle;
		if( mSMIView1 != null ) {
			mSMIView1.setBackgroundSubtitle(isBackgroundSubtitle);
		}
		
		if( mSMIView2 != null ) {
			mSMIView2.setBackgroundSubtitle(isBackgroundSubtitle);
		}
	}

	@Override
	public boolean isBackgroundSubtitle() {
		return mIsBackgroundSubtitle;
	}

	@Override
	public void setBlurEffectSubtitle(boolean isBlurEffect) {
		mIsBlurEffectSubtitle = isBlurEffect;
        if( mSMIView1 != null ) {
            mSMIView1.setBlurEffectSubtitle(isBlurEffect);
        }

        if( mSMIView2 != null ) {
            mSMIView2.setBlurEffectSubtitle(isBlurEffect);
        }
	}
	
	@Override
	public boolean isBlurEffectSubtitle() {
		return mIsBlurEffectSubtitle;
	}

	@Override
	public void setGuideLineEffectSubtitle(boolean isGuideLineEffectSubtitle) {
		mIsGuideLineEffectSubtitle = isGuideLineEffectSubtitle;
        if( mSMIView1 != null ) {
            mSMIView1.setGuideLineEffectSubtitle(isGuideLineEffectSubtitle);
        }

        if( mSMIView2 != null ) {
            mSMIView2.setGuideLineEffectSubtitle(isGuideLineEffectSubtitle);
        }
	}

	@Override
	public boolean isGuideLineEffectSubtitle() {
		return mIsGuideLineEffectSubtitle;
	}

	@Override
	public void setShadowEffectSubtitle(boolean isShadowEffectSubtitle) {
		mIsShadowEffectSubtitle = isShadowEffectSubtitle;
        if( mSMIView1 != null ) {
            mSMIView1.setShadowEffectSubtitle(isShadowEffectSubtitle);
        }

        if( mSMIView2 != null ) {
            mSMIView2.setShadowEffectSubtitle(isShadowEffectSubtitle);
        }
	}

	@Override
	public boolean isShadowEffectSubtitle() {
		return mIsShadowEffectSubtitle;
	}

	@Override
	public void setLineSpacing(int percentage) {
		mLineSpacing = percentage;
        if( mSMIView1 != null ) {
            mSMIView1.setLineSpacing(percentage);
        }

        if( mSMIView2 != null ) {
            mSMIView2.setLineSpacing(percentage);
        }
	}

	@Override
	public int getLineSpacing() {
		return mLineSpacing;
	}

	@Override
	public void setSubtitleColor(int color) {
		mColor = color;
        if( mSMIView1 != null ) {
            mSMIView1.setSubtitleColor(color);
        }

        if( mSMIView2 != null ) {
            mSMIView2.setSubtitleColor(mColor);
        }
	}

	@Override
	public int getSubtitleColor() {
		return mColor;
	}

	/**
	 * Returns true only while a click on text or a pinch is being tracked. Returning false on a
	 * down means the platform sends no further events of that gesture here, so touches that start
	 * off the text fall through to views beneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mCurSMIView == null)
			return false;
		
		if(!isEnabled()) {
			return false;
		}

		// The detector sees each event before the early returns below, so flings and long presses
		// are detected on their own path.
		mGestureDetector.onTouchEvent(event);

		// Masking removes the pointer index bits, so a second finger's POINTER_DOWN and POINTER_UP
		// match the cases below.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			final String text = mCurSMIView.getText();
			// With no subtitle text on screen the gesture is ignored entirely.
			if(text == null || text.length() == 0)
				return false;
			
			Log.e(TAG, "ACTION_DOWN : "+mCurSMIView.getContentHeight());
			isSubtitleClick = false;
			mIsFirstMoveEvent = true;
			isMultiTouch = false;
			if (event.getPointerCount() == 1) {
				boolean isOnSubtitle = mCurSMIView.checkSubtitleClick(event.getX(), event.getY());
				if (isOnSubtitle) {
					isSubtitleClick = true;
					mIsFirstMoveEvent = true;
					mPrevPos = mDownPos = new PointF(event.getX(), event.getY());
				}
			}
			else if (event.getPointerCount() == 2) {
				boolean isOnSubtitle = mCurSMIView.checkSubtitleClick(event.getX(0), event.getY(0));
				if(isOnSubtitle) {
					isOnSubtitle = mCurSMIView.checkSubtitleClick(event.getX(1), event.getY(1));
					if( isOnSubtitle ) {
						// scalable 지원 안할때 
						if( MediaPlayerConfig.getSubtitleScalable(getContext()) != 1 ) {
							return false;
						}
						
						isMultiTouch = true;
						mMultiTouchFontSize = getTextSize();
						mMultiTouchDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
						if( mOnSubtitleViewModifyListener != null )
							mOnSubtitleViewModifyListener.onStart();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e(TAG, "ACTION_MOVE " + event.getPointerCount());
			if (event.getPointerCount() == 1) {
				// The first move decides direction by the larger offset from the down point, with
				// 10 px needed on that axis; e.g. dx 4 and dy 15 gives a vertical drag, and dx
				// equal to dy is ignored.
				if(mIsFirstMoveEvent && isSubtitleClick ) {
					float dx = Math.abs(mDownPos.x - event.getX());
					float dy = Math.abs(mDownPos.y - event.getY());
					if(dx < dy) {
						if(dy < 10) {
							return false;
						}

						final String moveCheckText = mCurSMIView.getText();
						if(moveCheckText.length() == 0) {
							isSubtitleClick = false;
							isMultiTouch = false;
							lastDistance = 0;
							return false;
						}

						isMoved = true;
					} else if(dx > dy) {
						if(dx < 10) {
							return false;
						}
					} else {
						return false;
					}
				}
				
				if (isSubtitleClick && !isMultiTouch) {
					if (!isMoved) {
						// A drag past 10 px left or right swipes once, if horizontal drag mode is
						// 1; clearing isSubtitleClick stops a repeat and keeps the release from
						// counting as a click.
						if(mDownPos.x - event.getX() > 10) {
							if( MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1 ) {
								if(mIsFirstMoveEvent) {
									if(mOnSubtitleViewModifyListener != null )
										mOnSubtitleViewModifyListener.onStart();
									
									mIsFirstMoveEvent = false;
								}
								swipeSubtitle(true);
								isSubtitleClick = false;
							}
						} else if(mDownPos.x - event.getX() < -10) {
							if( MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1 ) {
								if(mIsFirstMoveEvent) {
									if(mOnSubtitleViewModifyListener != null )
										mOnSubtitleViewModifyListener.onStart();
									
									mIsFirstMoveEvent = false;
								}
								swipeSubtitle(false);
								isSubtitleClick = false;
							}
						}
					}
					else {
						if( MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 1 ) {
							if(mIsFirstMoveEvent) {
								if(mOnSubtitleViewModifyListener != null)
									mOnSubtitleViewModifyListener.onStart();
								
								mIsFirstMoveEvent = false;
							}
							// The ratio rises by the upward move over the view height, e.g. 0.1 +
							// (800 - 750) / 1000 = 0.15; updating mPrevPos afterwards keeps each
							// step relative to the last sample.
							final float newPos = mCurSMIView.getSubtitlePosition() + (mPrevPos.y - event.getY()) / mCurSMIView.getHeight();
							setSubtitlePosition(newPos);
							
							if( mOnSubtitlePositionChangedListener != null ) {
								mOnSubtitlePositionChangedListener.onPostionChanged(newPos);
							}
							mPrevPos = new PointF(event.getX(), event.getY());
						}
					}
				}
			}
			else if (event.getPointerCount() == 2 && isMultiTouch) {
				Log.e(TAG, "isMultiTouch ");
				resizeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture ends as a release does, without the click.
			isSubtitleClick = false;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			Log.e(TAG, "ACTION_UP ");
			// fix-me. 구현위치 변경하자.
			if (!isMultiTouch && !isMoved && isSubtitleClick) {
				if( mOnSubtitleClickListener != null ) {
					mOnSubtitleClickListener.onClick();
				}
			}
	
			// Every release and cancel resets the gesture state, and onEnd is sent even when no
			// onStart was sent in this gesture.
			isSubtitleClick = false;
			isMultiTouch = false;
			lastDistance = 0;
			isMoved = false;
			
			if(mOnSubtitleViewModifyListener != null)
				mOnSubtitleViewModifyListener.onEnd();
			break;
		}
		
		if(isSubtitleClick == true || isMultiTouch == true) {
			Log.e(TAG, "onTouch return true");
			return true;
		}
		
		return false;
	}

	@Override
	public void setOnSubtitleClickListener(
			OnSubtitleClickListener onSubtitleClickListener) {
		mOnSubtitleClickListener = onSubtitleClickListener;
	}

	@Override
	public void setOnSubtitlePositionChangedListener(
			OnSubtitlePositionChangedListener onSubtitlePositionChangedListener) {
		mOnSubtitlePositionChangedListener = onSubtitlePositionChangedListener;
	}

	@Override
	public void setOnSubtitleViewModifyListener(
			OnSubtitleViewModifyListener onSubtitleViewModifyListener) {
		mOnSubtitleViewModifyListener = onSubtitleViewModifyListener;
	}

	@Override
	public void setOnSeekToSubtitlePosListener(
			OnSeekToSubtitlePosListener onSeekToSubtitlePosListener) {
		mOnSeekToSubtitlePosListener = onSeekToSubtitlePosListener;
	}
	
	@Override
	public void setOnSubtitleLongPressListener(OnSubtitleLongPressListener listener) {
		mOnSubtitleLongPressListener = listener;
	}

	@Override
	public void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener listener) {
		mOnSubtitleSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		NLog.i(TAG, "onSizeChanged : " + w + " " + h);
	}

	/**
	 * Gates swipeSubtitle, so it blocks both fling swipes and horizontal drags.
	 */
	@Override
	public void setSeekable(boolean isSeekable) {
		mIsSeekable = isSeekable;
	}

	/**
	 * Null is ignored but an empty string is shown. The stored position is applied again after the
	 * new text so the margin fits the new content.
	 */
	@Override
	public void setText(String text) {
		if( text == null )
			return;

		NLog.i(TAG, "setText : " + text + " ");
        mCurSMIView.setVisibility(VISIBLE);
		mCurSMIView.setText(text);
		mLastText = text;
		
		mCurSMIView.requestLayout();
		mCurSMIView.invalidate();
		setSubtitlePosition(mSubtitlePosition);
	}

	@Override
	public void setTextSize(double size) {
		mSMIView1.setSubtitleFontsize(size);
		mSMIView2.setSubtitleFontsize(size);
		
		if( size == 14 ) {
			NLog.i(TAG, "");
		} else {
			NLog.i(TAG, "");
		}
		
		NLog.i(TAG, "setTextSize : " + size);
	}
	
	/**
	 * Read from view 1 alone; the size setters keep both views at the same size.
	 */
	@Override
	public double getTextSize() {
		return mSMIView1.getSubtitleFontSize();
	}
	
	/**
	 * Euclidean distance between two touch points, e.g. (0,0) and (3,4) gives 5.
	 */
	private double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.pow(Math.abs(x2 - x1), 2) + Math.pow(Math.abs(y2 - y1), 2));
	}
	
	/**
	 * Applies the bottom margin for the current orientation to both views, passing lastSubtitle
	 * through to each.
	 */
	private void recalcLayout(float lastSubtitle) {
		float subPos = 0;
        if( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            subPos = subtitlePositionAtLandscape;
        } else {
            subPos = subtitlePositionAtPortrait;
        }

        mSMIView1.setSubtitleMarginBottom(subPos, lastSubtitle);
        mSMIView2.setSubtitleMarginBottom(subPos, lastSubtitle);
	}
	
	/**
	 * The size follows the fingers against the pinch's starting baseline, not the previous sample:
	 * starting at 200 px with font 20, a spread to 300 px gives 20 * 1.5 = 30. A move that leaves
	 * the distance unchanged applies no size.
	 */
	private void resizeSubtitle(float x1, float y1, float x2, float y2) {
		double newFontSize = 0;
		double distance = distance(x1, y1, x2, y2);
		if (lastDistance == 0) {
			lastDistance = distance;
			return;
		}
		
		// distance가 절대 0이 될 수 없다.
		if(mMultiTouchDistance == 0) {
			return;
		}
		
		double scaleFactor = distance / mMultiTouchDistance;
		mCurSMIView.getSubtitleFontSize();
		double stadnardFontSize = mMultiTouchFontSize;
		newFontSize = stadnardFontSize * scaleFactor;
        NLog.i(TAG, "resizeSubtitle : " + newFontSize);

		
		if (lastDistance < distance) {
			// zoom in
			mSMIView1.setSubtitleFontsize(newFontSize);
			mSMIView2.setSubtitleFontsize(newFontSize);
		} else if (lastDistance > distance) {
			// zoom out
			mSMIView1.setSubtitleFontsize(newFontSize);
			mSMIView2.setSubtitleFontsize(newFontSize);
		}
		
		// The listener gets the size read back from the current view, not the computed value.
		if( mOnSubtitleSizeChangedListener != null )
			mOnSubtitleSizeChangedListener.onSizeChanged(mCurSMIView.getSubtitleFontSize());
		
        lastDistance = distance;
        getSubtitleInfo();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void getSubtitleInfo() {
        mCurSMIView.getSubtitleInfo();
	}

	/**
	 * The font size is read before the views are released, from the views if they exist and
	 * otherwise from config. All stored styles are then applied to the new views. setText is
	 * posted rather than called, so it runs on a later pass of the handler's queue; when mLastText
	 * is null it returns without effect.
	 */
	@Override
	public void refresh() {
		double fontSize = mSMIView1 != null ? getTextSize() : MediaPlayerConfig.getSubtitleFontSize(getContext());
		releaseWebView();
		initWebView();
		setTextSize(fontSize);
		setSubtitleColor(mColor);
		setBackgroundSubtitle(mIsBackgroundSubtitle);
		setBlurEffectSubtitle(mIsBlurEffectSubtitle);
		setGuideLineEffectSubtitle(mIsGuideLineEffectSubtitle);
		setShadowEffectSubtitle(mIsShadowEffectSubtitle);
		setLineSpacing(mLineSpacing);
		setDrillMode(mIsDrillMode);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setText(mLastText);
            }
        });
        
        NLog.i(TAG, "subtitlewebviewlayout refresh : " + mLastText);
	}

    /**
     * onTouchEvent checks isEnabled, so disabling this layout stops all subtitle gestures.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
