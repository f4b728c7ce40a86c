/*
 * Shows subtitle text inside a WebView. initialize sets up the view, builds a fixed CSS block and
 * a JavaScript helper script, and reads the saved styling preferences. applySubtitleInfo then
 * loads an HTML page whose one div with id 'subtitle' holds the text. Later setters either rebuild
 * the whole page through applySubtitleInfo or change that div's style with evaluateJavascript. The
 * page sends its measurements back through the bridge registered as androidInterface, which fills
 * mOffsetTop, mOffsetHeight and mContentHeight. subtitleBounds turns these into fractions for
 * checkSubtitleClick, and a body resize reapplies the stored bottom position.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.util.Locale;

class SMIView extends WebView {
    private final String TAG = "SMIView";

    /**
     * Pixel offset and height of the subtitle div. The bridge writes them some time after
     * getSubtitleInfo runs, and they stay 0 until the page has reported.
     */
    private float mOffsetTop = 0.0f;
    private float mOffsetHeight = 0.0f;

    /**
     * Body height pushed by the page's getBodyHeight and window.onresize. subtitleBounds falls
     * back to it when getContentHeight returns 0.
     */
    private float mContentHeight = 0.0f;

    /**
     * Divisor that scales the stroke and shadow with the font size. At size 18 the factor is 1; at
     * size 36 it is 2, which gives a 1.3pt stroke.
     */
    private final double DEFAULT_FONT_SIZE = 18.0;
    private String mFontPath;

	/**
	 * CSS colour put into the page. It stays the name "White" until setSubtitleColor replaces it
	 * with a "#RRGGBB" value.
	 */
	private String mTextColor = "White";
	private double mSubtitleFontSize = DEFAULT_FONT_SIZE;
	/**
	 * Fraction of the content height used as the subtitle's bottom margin. setSubtitleMarginBottom
	 * only stores values in [0, 1).
	 */
	private float mSubtitlePosition = 0;//0(bottom) ~ 1(top)
	private String mSubtitleText;

	/**
	 * Built once in initialize and placed in the page head again on every applySubtitleInfo
	 * reload.
	 */
	private String mSTYLE, mJAVASCRIPT;

	/**
	 * Handler bound to the thread that builds the view. getBodyHeight uses it to move work off the
	 * JavaScript bridge thread.
	 */
	private Handler handler = new Handler();
	
	public interface OnContentHeightChangedListener {
		public void onContentHeightChanged(SMIView v, float height);
	}
	
	private boolean mIsBackgroundSubtitle = false;
	private boolean mIsBlurEffectSubtitle = true;
	private boolean mIsGuideLineEffectSubtitle = false;
	private boolean mIsShadowEffectSubtitle = true;
	/**
	 * Percentage written as CSS line-height, so 100 becomes '100%'.
	 */
	private int mLineSpacing = 100;
	/**
	 * RGB colour. Only its low 24 bits are used when it is turned into mTextColor.
	 */
	private int mColor = 0xFFFFFF;
	private boolean mIsSubtitleBlur = false;

	private OnContentHeightChangedListener mOnContentHeightChangedListener;

	SMIView(Context context) {
		super(context);
		initialize();
	}

	SMIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	SMIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

    /**
     * Builds the whole HTML page from the current fields and reloads the view. The new page's
     * subtitle div is empty, and style changes made with evaluateJavascript are gone, so text has
     * to be set again with setText after each call.
     */
    private void applySubtitleInfo() {
        String stroke = "";
        if (mIsGuideLineEffectSubtitle) {
            // Stroke width is 0.65pt per 18pt of font size. At size 18 it is 0.65pt; at size 27 it
            // is 0.975pt.
            stroke = String.format(Locale.US, "-webkit-text-stroke:%fpt black", (mSubtitleFontSize / DEFAULT_FONT_SIZE) * 0.65);
        }

	    // At size 18 the offset shadow moves 1pt and the blur radius is 4pt. A disabled effect
	    // gives 0 for its part.
	    double shadowOffset = mIsShadowEffectSubtitle ? mSubtitleFontSize / DEFAULT_FONT_SIZE : 0.0;
	    double shadowSize = mIsBlurEffectSubtitle ? (mSubtitleFontSize / DEFAULT_FONT_SIZE) * 4.0 : 0.0;

        // Two shadows: a centred blur, then one moved down and to the right by shadowOffset, with
        // shadowOffset also as its blur.
        String shadow = String.format(Locale.US, "text-shadow:%fpt %fpt %fpt black, %fpt %fpt %fpt black", 0.0, 0.0, shadowSize,
                shadowOffset, shadowOffset, shadowOffset);

        // A null preference leaves out the line-height rule. Any other value is used as a
        // percentage, so "120" gives line-height:120%.
        String lineHeight = Util.getStringForKey(getContext(), "SubtitleLineHeight", "");
        if (lineHeight == null)
            lineHeight = "";
        else
            lineHeight = String.format("line-height:%s%%", lineHeight);

        String background = mIsBackgroundSubtitle ? "background-color:rgba(0, 0, 0, 0.3)" : "";

        String fontFamily = "arial";
        String html = "<style>";
        if ( mFontPath != null && mFontPath.length() > 0 ) {
            if ( new File(mFontPath).exists() ) {
                fontFamily = "user";

                // The same rule also turns off the touch callout and text selection everywhere in
                // the page.
                html += String.format("* {" +
                        "    -webkit-touch-callout: none;" +
                        "    -webkit-user-select: none;" +
                        "} " +
                        "@font-face {" +
                        "font-family: %s;" +
                        "src: url('%s');" +
                        "}", fontFamily, "file://" + mFontPath);
            } else {
                // not a file: use the value as a font family name
                fontFamily = mFontPath;
            }
        }
        html += String.format("font {font-family:%s}</style>", fontFamily);

        NLog.i(TAG, "html : " + html);

        // Locale.US keeps '.' as the decimal mark in the %f values. The font size is doubled, so
        // 18 becomes 36.000000pt. The outer -webkit-box aligns to the end and centres, so the
        // subtitle sits at the bottom middle with margin-bottom 0 until setSubtitleMarginBottom
        // raises it.
        String data = String.format(Locale.US, "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<html><head>%s%s%s</head><body style='background-color:transparent;overflow:hidden;margin:0;padding:0;'>" +
                "<div style='width:100%%;height:100%%;display:-webkit-box;-webkit-box-align:end;-webkit-box-pack:center;'>" +
                "<div id='subtitle' style='padding-left:10px;padding-right:10px;font-family:%s;font-size:%fpt;color:%s;text-align:center;%s;%s;margin-bottom:0px;%s;%s;%s;'></div></div></body></html>"
                , mSTYLE, mJAVASCRIPT, html, fontFamily, getSubtitleFontSize() * 2.0, mTextColor, stroke, shadow, lineHeight, background, mIsSubtitleBlur?"filter:blur(10px)":"");


        loadDataWithBaseURL(null
                , data
                , "text/html"
                , "UTF-8"
                , null);
    }

	@SuppressLint("NewApi")
	private void initialize() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setSaveFormData(false);
		getSettings().setLoadWithOverviewMode(false);
		getSettings().setUseWideViewPort(true);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setAllowFileAccess(true);
		getSettings().setAllowFileAccessFromFileURLs(true);
		getSettings().setAllowUniversalAccessFromFileURLs(true);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new MyWebChromeClient());
		setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		    }
		});
		// Registers the bridge under the name androidInterface, the name the injected script
		// calls. Bridges take effect on the next page load, so this comes before
		// applySubtitleInfo.
		addJavascriptInterface(new MyJavascriptInterface(this), "androidInterface");
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setHapticFeedbackEnabled(false);
		setClickable(false);
		setLongClickable(false);
		// Returning true consumes long presses, so the WebView does not start its own long-press
		// handling.
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Background with alpha 1 of 255, so the WebView is almost fully transparent over the
		// video.
		setBackgroundColor(Color.argb(0x01, 0, 0, 0));

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // clear first
        clearView();

		setInitialScale(1);
        mSTYLE = "<STYLE TYPE=\"text/css\"><!-- P {margin-left:8pt; margin-right:8pt; margin-bottom:2pt; margin-top:2pt;text-align:center; font-size:20pt; font-family:arial, sans-serif;font-weight:bold; color:white;}.KRCC {Name:Korean; lang:kr-KR; SAMIType:CC;}#STDPrn {Name:Standard Print;}#LargePrn {Name:Large Print; font-size:20pt;}#SmallPrn {Name:Small Print; font-size:10pt;}--></Style>";
        // evalJsForAndroid passes its result to processReturnValue. getOffsetTop, getOffsetHeight
        // and getBodyHeight read the DOM and send the numbers back as strings to the bridge
        // methods of the same names. onresize sends the body height on every resize.
        mJAVASCRIPT = "<SCRIPT LANGUAGE=\"JavaScript\">"
        		+ "function evalJs(jsString) {"
        		+ "\t\tvar evalJs_result = \"\";"
        		+ "\t\ttry {"
        		+ "\t\t    evalJs_result = \"\"+eval(jsString);"
        		+ "\t\t} catch (e) {"
        		+ "\t\t    console.log(e);"
        		+ "\t\t}"
        		+ "}"
        		+ "function evalJsForAndroid(evalJs_index, jsString) {"
        		+ "\t\tvar evalJs_result = \"\";"
        		+ "\t\ttry {"
        		+ "\t\t    evalJs_result = \"\"+eval(jsString);"
        		+ "\t\t} catch (e) {"
        		+ "\t\t    console.log(e);"
        		+ "\t\t}"
        		+ "\t\tandroidInterface.processReturnValue(evalJs_index, evalJs_result);"
        		+ "}"
        		+ "function setFont(size) {"
        		+ "\t\tdocument.getElementById('subtitle').style.fontSize=size;"
        		+ "}"
        		+ "function getOffsetTop() {"
        		+ "\t\tvar top = \"\";"
        		+ "\t\ttop += document.getElementById('subtitle').offsetTop;"
        		+ "\t\tandroidInterface.getOffsetTop(\"\" + top);"
        		+ "}"
        		+ "function getOffsetHeight() {"
        		+ "\t\tvar height = \"\";"
        		+ "\t\theight += document.getElementById('subtitle').offsetHeight;"
        		+ "\t\tandroidInterface.getOffsetHeight(\"\" + height);"
        		+ "}"
        		+ "function getBodyHeight() {"
        		+ "\t\tvar height = \"\";"
        		+ "\t\theight += document.getElementsByTagName('body')[0].offsetHeight;"
        		+ "\t\tandroidInterface.getBodyHeight(\"\" + height);"
        		+ "}"
        		+ "window.onresize = function(event) {"
        		+ "\t\tvar height = \"\";"
        		+ "\t\theight += document.getElementsByTagName('body')[0].offsetHeight;"
        		+ "\t\tandroidInterface.getBodyHeight(\"\" + height);"
        		+ "}"
        		+ "</SCRIPT>"
        		;

        // mTextColor is not set from mColor here, so the page keeps "White" until setSubtitleColor
        // is called.
        mFontPath = Util.getStringForKey(getContext(), "select_subtitle_typeface", null);
        mIsBackgroundSubtitle = MediaPlayerConfig.isBackgroundSubtitle(getContext());
        mIsBlurEffectSubtitle = MediaPlayerConfig.isBlurEffectSubtitle(getContext());
        mIsGuideLineEffectSubtitle = MediaPlayerConfig.isGuideLineEffectSubtitle(getContext());
        mIsShadowEffectSubtitle = MediaPlayerConfig.isShadowEffectSubtitle(getContext());
        mLineSpacing = MediaPlayerConfig.getSubtitleLineSpacing(getContext());
        mColor = MediaPlayerConfig.getSubtitleColor(getContext());

        applySubtitleInfo();

		Log.i(TAG, "initialize");
	}

	/**
	 * bounds
	 * 
	 * @return
	 */
	public RectF bounds() {
		// Rectangle from the origin to getRight and getBottom, used by checkSubtitleClick as the
		// extent to divide touch coordinates by.
		RectF rect = new RectF();
		rect.left = 0.0f;
		rect.top = 0.0f;

		rect.right = getRight();
		rect.bottom = getBottom();
		return rect;
	}

	/**
	 * ClickTest
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean checkSubtitleClick(float x, float y) {
		/*
		 * checkClick 영역에 포함여부 체크
		 */
		RectF rect = bounds();

		// Turns the touch point into fractions to match subtitleBounds. For example, y=900 on a
		// height of 1000 gives 0.9, which is a hit if the bounds run from 0.85 to 0.95.
		float _x = x / rect.width();
		float _y = y / rect.height();

		rect = subtitleBounds(); // get subtitle in
		NLog.i(TAG, "subtitleBounds : " + rect.toString() + " " + _x + ","
				+ _y);
		return rect.contains(_x, _y);
	}
	
	/**
	 * getLineSpacing
	 * 
	 * @return
	 */
	public int getLineSpacing() {
	    return mLineSpacing;
	}
	
	/**
	 * getColor
	 * 
	 * @return
	 */
	public int getSubtitleColor() {
	    return mColor;
	}

	/**
	 * getFontSize
	 * 
	 * @return
	 */
	public double getSubtitleFontSize() {
		return mSubtitleFontSize;
	}

	/**
	 * getSubtitleInfo
	 */
	@TargetApi(19)
	public void getSubtitleInfo() {
		// The callback results are ignored. The values come back later through the bridge's
		// getOffsetTop and getOffsetHeight, so the fields may still be stale right after this
		// returns.
		evaluateJavascript("javascript:getOffsetTop();", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
			}
		});

		evaluateJavascript("javascript:getOffsetHeight();", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
			}
		});
	}

	/**
	 * getSubtitlePosition
	 * 
	 * @return
	 */
	public float getSubtitlePosition() {
		return mSubtitlePosition;
	}

	/**
	 * getText
	 * 
	 * @return
	 */
	public String getText() {
		return mSubtitleText;
	}

	/**
	 * 배경자막 여부
	 * 
	 * @return
	 */
	public boolean isBackgroundSubtitle() {
		return mIsBackgroundSubtitle;
	}

	/**
	 * blur 효과 여부
	 * 
	 * @return
	 */
	public boolean isBlurEffectSubtitle() {
		return mIsBlurEffectSubtitle;
	}
	
	/**
	 * Guideline 효과 사용 여부
	 * 
	 * @return
	 */
	public boolean isGuideLineEffectSubtitle() {
		return mIsGuideLineEffectSubtitle;
	}
	
	/**
	 * shadow 효과 사용 여부
	 * 
	 * @return
	 */
	public boolean isShadowEffectSubtitle() {
	    return mIsShadowEffectSubtitle;
	}
	
	/**
	 * 자막 블러 여부
	 * 
	 * @return
	 */
	public boolean isSubtitleBlur() {
		return mIsSubtitleBlur;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns false, so the event is reported as not handled whatever the WebView did
		// with it.
		super.onTouchEvent(event);

		return false;
	}

	/**
	 * 배경자막 설정
	 * 
	 * @param enable
	 */
	public void setBackgroundSubtitle(boolean enable) {
		// Reloads the page, which clears the shown text until the next setText.
		mIsBackgroundSubtitle = enable;
		applySubtitleInfo();
	}

	/**
	 * blur 효과 설정
	 * 
	 * @param enable
	 */
	public void setBlurEffectSubtitle(boolean enable) {
        mIsBlurEffectSubtitle = enable;
        // The offset here is twice the size ratio, so 2pt at size 18. The blur is a fixed 4pt. The
        // script uses the page-global style variable that setText or setSubtitleFontsize declares.
        float shadowSize = mIsShadowEffectSubtitle ? ((float) mSubtitleFontSize / (float)DEFAULT_FONT_SIZE) * 2.0f : 0.0f;
        evaluateJavascript(String.format(Locale.US, "style.textShadow = '0 0 %fpt black, %fpt %fpt %fpt black';", mIsBlurEffectSubtitle ? 4.0f : 0.0f, shadowSize, shadowSize, shadowSize), null);
	}
	
	/**
	 * GuideLine 효과 사용 설정.
	 * 
	 * @param enable
	 */
	public void setGuideLineEffectSubtitle(boolean enable) {
	    mIsGuideLineEffectSubtitle = enable;
	}
	
	/**
	 * line spacing 설정
	 * 
	 * @param lineSpacing
	 */
	public void setLineSpacing(int lineSpacing) {
	    mLineSpacing = lineSpacing;
	    // %s on the int gives a value such as '120%'.
	    evaluateJavascript(String.format("document.getElementById('subtitle').style.lineHeight='%s%%'", lineSpacing), null);
	}
	
	/**
	 * 자막 높이 변경 리스너 설정
	 * 
	 * @param l
	 */
	public void setOnContentHeightChangedListener(OnContentHeightChangedListener l) {
		mOnContentHeightChangedListener = l;
	}

    /**
     * shadow 효과 사용 설정.
     *
     * @param enable
     */
    public void setShadowEffectSubtitle(boolean enable) {
        mIsShadowEffectSubtitle = enable;
        float shadowSize = mIsShadowEffectSubtitle ? ((float) mSubtitleFontSize / (float)DEFAULT_FONT_SIZE) * 2.0f : 0.0f;
        evaluateJavascript(String.format(Locale.US, "style.textShadow = '0 0 %fpt black, %fpt %fpt %fpt black';", mIsBlurEffectSubtitle ? 4.0f : 0.0f, shadowSize, shadowSize, shadowSize), null);
    }

	/**
	 * 자막 블러 설정
	 */
	public void setSubtitleBlur(boolean enable) {
		mIsSubtitleBlur = enable;
		evaluateJavascript(String.format("document.getElementById('subtitle').style.filter='%s'", enable ? "blur(10px)" : ""), null);
	}

	/**
	 * Color
	 *
	 * @param color
	 */
	public void setSubtitleColor(int color) {
	    mColor = color;
	    // Masking drops alpha, so 0xFFFFFF00 becomes "#FFFF00". The page is then rebuilt with the
	    // new colour.
	    mTextColor = String.format("#%06X", (0xFFFFFF & mColor));
	    applySubtitleInfo();
	}
	
	/**
	 * fontsize 설정
	 * 
	 * @param value
	 */
	@TargetApi(19)
	public void setSubtitleFontsize(double value) {
	    double minimumSize = 7.0;
	    // Written as a negation so NaN is rejected as well as sizes below 7. A rejected value
	    // leaves the current size unchanged.
	    if ( !(value >= minimumSize) )
	        return;
	    
		mSubtitleFontSize = value;
		
		// The var at the top level of evaluated script becomes a page global named style, which
		// later scripts reuse.
		String javascript = String.format("javascript:var style = document.getElementById('subtitle').style;");
		javascript += String.format(Locale.US, "style.fontSize='%fpt';", getSubtitleFontSize() * 2.0);
		
		if ( mIsGuideLineEffectSubtitle ) {
		    javascript += String.format(Locale.US, "style.webkitTextStroke = '%fpt black';", (mSubtitleFontSize / DEFAULT_FONT_SIZE) * 0.65f);
		}
		
        float shadowSize = mIsShadowEffectSubtitle ? ((float) mSubtitleFontSize / (float)DEFAULT_FONT_SIZE) * 2.0f : 0.0f;
		javascript += String.format(Locale.US, "style.textShadow = '0 0 %fpt black, %fpt %fpt %fpt black';", mIsBlurEffectSubtitle ? 4.0f : 0.0f, shadowSize, shadowSize, shadowSize);

		evaluateJavascript(javascript, null);

		Log.i(TAG, "setSubtitleFontSize : " + mSubtitleFontSize);
	}

	/**
	 * 마진설정
	 * 
	 * @param value
	 */
	public void setSubtitleMarginBottom(float value) {
		// Uses the WebView's own getContentHeight as the height the fraction is multiplied by.
		setSubtitleMarginBottom(value, getContentHeight());
	}

	/**
	 * 마진설정
	 * 
	 * @param value
	 * @param contentHeight
	 */
	@TargetApi(19)
	public void setSubtitleMarginBottom(float value, float contentHeight) {
		// Returns before mSubtitlePosition is stored, so an ignored call leaves the previous
		// position in place.
		if (contentHeight == 0)
			return;

		// only positions in [0, 1) are applied
		if (value < 0 || value >= 1)
			return;

		// The margin is the fraction times the height. For example, 0.1 with a height of 600 gives
		// marginBottom 60px.
		String javascript = String.format(Locale.US,
				"javascript:document.getElementById('subtitle').style.marginBottom='%fpx';",
				value * (contentHeight == 0 ? 1 : contentHeight));

		evaluateJavascript(javascript, null);

		// Moving the margin shifts the div, so its offset and height are measured again.
		getSubtitleInfo();

		// Stored so that getBodyHeight can apply the same fraction again when the body height
		// changes.
		mSubtitlePosition = value;

		Log.e(TAG, "maginBottom : " + mSubtitlePosition + " " + contentHeight + " " + value * (contentHeight == 0 ? 1 : contentHeight) + " " + computeVerticalScrollRange());
	}

	/**
	 * 자막textView에 String셋팅
	 * 
	 * @param text
	 */
	@TargetApi(19)
	public void setText(String text) {
		String javascript;
		// Null or empty text shows '<P />' and stores "", which makes subtitleBounds return an
		// empty rectangle.
		if (text == null || text.length() == 0) {
			mSubtitleText = "";
			javascript = String.format("javascript:document.getElementById('subtitle').innerHTML = '<P />'");
		} else {
			mSubtitleText = text;
			javascript = "";
			// Backslashes are escaped first so the escapes added next are not doubled, and quotes,
			// CR and LF are escaped to fit a single-quoted JavaScript string. For example, It's
			// becomes It\'s. The text goes in as HTML, so markup in it is rendered.
			javascript += String.format("javascript:document.getElementById('subtitle').innerHTML = '%s';", text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n"));
			javascript += String.format("document.getElementById('subtitle').style.filter='%s';", mIsSubtitleBlur ? "blur(10px)" : "");
			// Line spacing, blur, font size, stroke and shadow are all set again with the text, so
			// text shown after a page reload gets the current field values.
			javascript += String.format("document.getElementById('subtitle').style.lineHeight='%s%%';", mLineSpacing);
			
			javascript += String.format("javascript:var style = document.getElementById('subtitle').style;");
			javascript += String.format(Locale.US, "style.fontSize='%fpt';", getSubtitleFontSize() * 2.0);
			
			if ( mIsGuideLineEffectSubtitle ) {
			    javascript += String.format(Locale.US, "style.webkitTextStroke = '%fpt black';", (mSubtitleFontSize / DEFAULT_FONT_SIZE) * 0.65f);
			}
			
			float shadowSize = mIsShadowEffectSubtitle ? ((float) mSubtitleFontSize / (float)DEFAULT_FONT_SIZE) * 2.0f : 0.0f;
			javascript += String.format(Locale.US, "style.textShadow = '0 0 %fpt black, %fpt %fpt %fpt black';", mIsBlurEffectSubtitle ? 4.0f : 0.0f, shadowSize, shadowSize, shadowSize);
			
		}
		
		evaluateJavascript(javascript, null);
		
		getSubtitleInfo();

		NLog.i(TAG, "setText : " + text);
	}
	
	/**
	 * 
	 * @param typeface
	 */
	public void setTypeface(Typeface typeface) {

	}
	
	/**
	 * subtitle.getBounds
	 * 
	 * @return
	 */
	public RectF subtitleBounds() {
		// Gives the subtitle's vertical extent as fractions of the content height across the full
		// width. For example, top 500 and height 60 on a content height of 600 give 0.833 to
		// 0.933.
		RectF rect = new RectF();

		String text = mSubtitleText;

		if (text == null || text.length() == 0) {
			rect.top = 0;
			rect.left = 0;
			rect.right = 0;
			rect.bottom = 0;

			return rect;
		}

		int contentHeight = getContentHeight();
		// Falls back to the body height the page reported when the WebView reports 0.
		contentHeight = contentHeight == 0 ? (int) mContentHeight : contentHeight;
		
		rect.left = 0;
		rect.top = mOffsetTop / (float) contentHeight;
		rect.right = 1.0f;
		rect.bottom = rect.top + mOffsetHeight / (float) contentHeight;

		NLog.i(TAG, "subtitleBounds in : " + getContentHeight() + " " + mContentHeight + " " + mOffsetHeight + " " + mOffsetTop);
		return rect;
	}

	/**
	 * Methods the page calls through androidInterface. They run on a WebView background thread,
	 * not the UI thread.
	 */
	public class MyJavascriptInterface {
		private SMIView view;

		public MyJavascriptInterface(SMIView v) {
			view = v;

		}

		@JavascriptInterface
		public void processReturnValue(final int index, final String returnValue) {
		}

		@JavascriptInterface
		public void getOffsetHeight(String data) {
			String info = data.toString();

			view.mOffsetHeight = Float.valueOf(info);
		}

		@JavascriptInterface
		public void getOffsetTop(String data) {
			String info = data.toString();

			view.mOffsetTop = Float.valueOf(info);
		}

		@JavascriptInterface
		public void getBodyHeight(String data) {
			Log.e(TAG, "getBodyHeight : " + data);
			// Stores the new height, then posts to the handler so setSubtitleMarginBottom, which
			// calls evaluateJavascript, runs on the handler's thread instead of the bridge thread.
			mContentHeight = Float.valueOf(data);    // body height 가 변경.

			handler.post(new Runnable() {
				@Override
				public void run() {
					setSubtitleMarginBottom(mSubtitlePosition, mContentHeight);
				}
			});
		}
	}

	/**
	 * JavaScript alerts are only logged and confirmed right away. Returning true means no dialog
	 * is shown.
	 */
	final class MyWebChromeClient extends WebChromeClient {

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	    {
	        Log.d("LogTag", message);
	        result.confirm();
	        return true;
	    };
	}
}
