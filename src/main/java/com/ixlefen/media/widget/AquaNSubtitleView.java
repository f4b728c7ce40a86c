/*
 * Draws subtitle text as HTML in one of two web views anchored to the bottom of this layout and
 * raises them with a bottom margin. setText loads text into the active web view.
 * setSubtitlePosition clamps a requested offset so that web view stays inside this view, applies
 * it to both web views and stores it for the current orientation. updatePosition, posted after
 * init and after size changes, shows only the active web view and reapplies the stored offset,
 * adding a pending offset from setSubtitleinitPosition once the view has a height.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import settings.SeekSettings;
import logging.Logger;

public class AquaNSubtitleView extends RelativeLayout {

	public final String TAG = "AquaNSubtitleView";
	private WebView primaryWebView;
	private WebView secondaryWebView;
	/**
	 * Web view that setText writes into and whose measured height drives the clamping; init points
	 * it at the primary one.
	 */
	private WebView activeWebView;
	/**
	 * Last clamped bottom offset applied in landscape; it and the portrait value are reapplied by
	 * updatePosition after rotation or resize.
	 */
	private float landscapePosition = 0;
	private float portraitPosition = 0;
	private boolean flagF = false;

	private boolean flagG = false;
	private boolean flagH = false;
	private double ratio = 0.0;

	private Handler handler;
	private boolean flagJ = false;
	private boolean visibleFlag = true;
	/**
	 * Size read from SeekSettings and written into the page's CSS as a px value by setText.
	 */
	private int fontSize = 24;
	private int fontSizePx = 24;
	/**
	 * Offset from setSubtitleinitPosition not yet applied because the view had no height;
	 * updatePosition adds it to the stored position and clears it once the height is above zero.
	 */
	int pendingLandscapeOffset = 0;
	int pendingPortraitOffset = 0;
	/**
	 * Measures the view against the display width as an upper bound with unbounded height and
	 * returns its natural height; this calls measure on the view directly.
	 */
	public static int getTextViewHeight(TextView textView) {
	    WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    int width = size.x;

	    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
	    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	    textView.measure(widthMeasureSpec, heightMeasureSpec);
	    return textView.getMeasuredHeight();
	}
	/**
	 * Same measurement for a web view; setSubtitlePosition uses it for the active web view's
	 * content height.
	 */
	public static int getTextViewHeight(WebView wView) {
	    WindowManager wm = (WindowManager) wView.getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    int width = size.x;

	    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
	    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	    wView.measure(widthMeasureSpec, heightMeasureSpec);
	    return wView.getMeasuredHeight();
	}
	public AquaNSubtitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public AquaNSubtitleView(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Full width, content height, aligned to the parent's bottom with zero margin, so the bottom
	 * margin alone sets the height above the bottom; text zoom is fixed at 100 percent so the CSS
	 * font size is used as written.
	 */
	private WebView createWebView() {
		WebView wv = new WebView(getContext());
		
		wv.setWebViewClient(new WebViewClient());
		wv.getSettings().setJavaScriptEnabled(false);
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.bottomMargin = 0;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			wv.setLayoutParams(layoutParams);
			wv.getSettings().setTextZoom(100);
		return wv;
	}
	
	/**
	 * The position is applied from a posted runnable, which runs later on this thread's queue,
	 * when a layout pass may already have given the view a height.
	 */
	private void init() {
		handler = new Handler();
		visibleFlag = true;
		fontSize = SeekSettings.getSubtitleFontSize(getContext());
		primaryWebView = createWebView();
		secondaryWebView = createWebView();
		fontSizePx = spToPx(fontSize, getContext());
		
		addView(primaryWebView);
		addView(secondaryWebView);
		activeWebView = primaryWebView;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				updatePosition();
			}
		});
	}

	// Shows the active web view and reapplies the stored position for the current orientation
	private void updatePosition()  {
			float target = 0;
			if (activeWebView == primaryWebView) {
				primaryWebView.setVisibility(View.VISIBLE);
				secondaryWebView.setVisibility(View.GONE);
			} else {
				primaryWebView.setVisibility(View.GONE);
				secondaryWebView.setVisibility(View.VISIBLE);
			}
			
			// Example: landscape, stored 40, pending 100; with a height above zero the request is
			// 140 and pending is cleared, while with height 0 only 40 is applied and the pending
			// 100 waits for the next call.
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				target = landscapePosition;
				if (pendingLandscapeOffset>0) {
					if (getHeight() > 0) {
						setSubtitlePosition(target + pendingLandscapeOffset);
						pendingLandscapeOffset = 0;
					} else {
						setSubtitlePosition(target);
					}
				} else {
					setSubtitlePosition(target);
				}

			} else {
				target = portraitPosition;
				if (pendingPortraitOffset>0) {
					if (getHeight() > 0) {
						setSubtitlePosition(target + pendingPortraitOffset);
						pendingPortraitOffset = 0;
					} else {
						setSubtitlePosition(target);
					}
				} else {
					setSubtitlePosition(target);
				}
			}
	}
	
	/**
	 * Scales by the display's text scaling and truncates the result toward zero.
	 */
	public static int spToPx(float sp, Context context) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
		return px;
	}
	
	 public int getSubtitleFontSize() {
	    	return fontSize;
     }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Returns early only when both the new and old sizes are square; any other change
		// reapplies the position after layout.
		if (w == h && oldw == oldh) return;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				updatePosition();
			}
		});

	}
	
	/**
	 * Replaces the layout params with fresh ones whose bottom margin is 0, so the current offset
	 * is dropped until setSubtitlePosition or updatePosition runs again; stored positions are
	 * untouched.
	 */
	public  void refresh() {
		if (primaryWebView != null) {
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.bottomMargin = 0;
			layoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

					primaryWebView.setLayoutParams(layoutParams);
					primaryWebView.requestLayout();
		}
		if (secondaryWebView != null) {
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.bottomMargin = 0;
			layoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			secondaryWebView.setLayoutParams(layoutParams);
			primaryWebView.requestLayout();
		}
	}

	/**
	 * Only stores the size; it appears in the page from the next setText call.
	 */
	public void setSubtitleFontSize(int fontsize)  {
	    	fontSize = fontsize;
			primaryWebView.getSettings().setTextZoom(100);
			secondaryWebView.getSettings().setTextZoom(100);
	}
	public void setSubtitlePosition(float position)  {
		Log.i(TAG, "setSubtitlePosition position000=" + position);

		Log.i(TAG, "setSubtitlePosition position111=" + position);
		Log.i(TAG, "setSubtitlePosition position111-1=" + getHeight());
		Log.i(TAG, "setSubtitlePosition position111-2=" + getTextViewHeight(activeWebView));
	    // Example: height 600, web view 80, request 550 gives 600 - 630 = -30, so the position
	    // becomes 520 and the web view's top meets the view's top; a web view taller than the view
	    // gives a negative value, which the next check raises to 0.
	    float subtitleBottom = getHeight() - ((getTextViewHeight(activeWebView)+position) );
		// Keep the subtitle inside the view
		if (subtitleBottom < 0) {
		    position = (float) (getHeight() - getTextViewHeight(activeWebView));
			Log.i(TAG, "setSubtitlePosition position222=" + (int)position);
		}
		if (position < 0) {
		    position = 0;
		}
		// The clamped value, not the request, is what gets stored per orientation, so later
		// reapplication starts from it.
		int argPosition = (int) position;

		Log.i(TAG, "setSubtitlePosition position=" + argPosition);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) activeWebView.getLayoutParams();
		lp1.bottomMargin = argPosition;
		
		activeWebView.setLayoutParams(lp1);

		// Both web views get the same margin, so whichever one is shown sits at the same place.
		if (activeWebView == primaryWebView) {
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) secondaryWebView.getLayoutParams();
			lp2.bottomMargin = argPosition;
			secondaryWebView.setLayoutParams(lp2);
		} else {
			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) primaryWebView.getLayoutParams();
			lp3.bottomMargin = argPosition;
			primaryWebView.setLayoutParams(lp3);
		}
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapePosition = position;
		} else {
			portraitPosition = position; 
		}
	}


	/**
	 * Marks the offset pending for both orientations and applies it now; with a height already
	 * present the current orientation's pending value is cleared, while the other stays to be
	 * added by updatePosition in that orientation.
	 */
	public void setSubtitleinitPosition(float position)  {
		pendingPortraitOffset = (int) position;
		pendingLandscapeOffset = (int) position;
		setSubtitlePosition(position);
		if (getHeight() > 0) {
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				pendingLandscapeOffset = 0;
			} else {
				pendingPortraitOffset = 0;
			}
		}
	}
	
    public void setText(String text) {
    		Log.i(TAG, "setText : " + text);
            if (text == null || text.length() >0)  {
            	 activeWebView.setBackgroundColor(Color.TRANSPARENT);
            }
    		// The text goes into the body unescaped, styled as centered white with a thin black
    		// stroke at fontSize pixels; a null text gives an empty body.
    		String htmltag = "<!DOCTYPE html>\n"
    				+ "<html>\n"
    				+ "<head>\n"
    				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
    				+ "<style>\n"
    				+ "body {\n"
    				+ "  color: white;\n"
    				+ "  text-align: center;\n"
    				+ "  font-size : " + fontSize + "px;\n"
    				+ "-webkit-text-stroke-width: 0.1px;\n"
    				+ "-webkit-text-stroke-color: black;\n"
    				+ "  \n"
    				+ "}\n"
    				+ "</style>\n"
    				+ "</head>\n"
    				+ "<body>";
    		
    		String html = htmltag + (text == null ? "" : text);
    		html = html + "</body>\n"
    				+ "</html>";
    		Logger.i("html==" + html);
			// Loaded as UTF-8 HTML with no base URL and no history URL; the background is set
			// transparent again after loading.
			activeWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",	null);
			activeWebView.setBackgroundColor(Color.TRANSPARENT);
    }

}
