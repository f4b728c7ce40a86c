/*
 * Draws text with optional shadow, glow and outline effects by calling the parent onDraw several
 * times per frame, changing the shared text paint between passes and finishing with a plain fill
 * pass on top. The flags set through setShadow, setBlur and setStoke choose which passes run, and
 * onMeasure adds height whenever any of them is on. Drill mode skips all the passes and draws once
 * with a wide blur mask filter on a software layer.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.peldavo.nplayer.utils.NLog;

class NPlayerTextView extends AppCompatTextView {
    public final static String TAG = NPlayerTextView.class.getName();

    private boolean hasStroke = false;
    private boolean hasShadow = false;
    private boolean hasBlur = false;
    private boolean isDrillMode = false;

    private int mStrokeColor = 0xff000000;
    private static final int BORDER_WIDTH = 1;
    /**
     * Holds the mask filter the paint had at construction, which is restored when drill mode is
     * turned off.
     */
    private MaskFilter mDefaultMakFilter;

    public NPlayerTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public NPlayerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NPlayerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private static Paint getWhiteBorderPaint() {
        Paint mBorderPaint = new Paint(0xFFFFFFFF);
        return mBorderPaint;
    }

    private void initView(Context context, AttributeSet attrs) {
        this.mDefaultMakFilter = this.getPaint().getMaskFilter();
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In drill mode the paint keeps the blur mask set by setDrillMode and draws once, with
        // none of the effect passes.
        if(isDrillMode) {
            super.onDraw(canvas);
            return;
        }

        // The text colors are saved because the passes below change the shared paint; the last
        // pass restores them with the FILL style before drawing the fill over the effects.
        ColorStateList textColor = this.getTextColors();
        Paint.Style savedStyle =  this.getPaint().getStyle();

        Resources rs = this.getResources();

        // Draws a black shadow with a 1dp radius and a 1dp offset to the right and down, which is
        // 2px each at density 2.0. The shadow layer stays on the paint for the later passes unless
        // the stroke pass clears it.
        if(hasShadow) {
            float radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    rs.getDisplayMetrics());

            float dx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    rs.getDisplayMetrics());
            float dy = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    rs.getDisplayMetrics());

            this.getPaint().setShadowLayer(radius, dx, dy, 0xFF000000);
            super.onDraw(canvas);

            setTextColor(textColor);
            this.getPaint().setStyle(Paint.Style.FILL);
        }

        if(hasBlur) {
            float radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    rs.getDisplayMetrics());
            // With zero offset, the 5dp black shadow sits centered behind the glyphs and reads as
            // a glow; it replaces any shadow set by the previous pass.
            this.getPaint().setShadowLayer(radius, 0, 0, 0xFF000000);
            super.onDraw(canvas);

            setTextColor(textColor);
            this.getPaint().setStyle(Paint.Style.FILL);
        }

        if(hasStroke) {
            // Clearing the shadow stops the outline from casting one. Cap, join, width and color
            // are saved so the outline settings do not carry into the final fill pass.
            this.getPaint().clearShadowLayer();

            Paint.Cap storedCap = this.getPaint().getStrokeCap();
            Paint.Join storedJoin = this.getPaint().getStrokeJoin();
            float storedStrokeWidth = this.getPaint().getStrokeWidth();
            int storedColor = this.getPaint().getColor();

            setTextColor(0xFF000000);
            // At density 2.0 this is a 6px stroke centered on the glyph edges. The fill pass then
            // draws over the inner half, which leaves about 3px of black outline showing.
            float strokeWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3f,
                    rs.getDisplayMetrics());

            this.getPaint().setStrokeWidth(strokeWidth);
            this.getPaint().setStyle(Paint.Style.STROKE);
            this.getPaint().setStrokeCap(Paint.Cap.ROUND);
            this.getPaint().setStrokeJoin(Paint.Join.ROUND);
            this.getPaint().setColor(0xFF000000);

            // The gradient runs from black to black over the view height, so the outline comes out
            // solid black.
            Shader shader = new LinearGradient(0.0f,
                    0.0f,
                    0.0f,
                    (float) this.getHeight(),
                    0xFF000000,
                    0xFF000000,
                    Shader.TileMode.CLAMP);

            this.getPaint().setShader(shader);
            super.onDraw(canvas);

            this.getPaint().setShader(null);
            this.getPaint().setStrokeCap(storedCap);
            this.getPaint().setStrokeJoin(storedJoin);
            this.getPaint().setStrokeWidth(storedStrokeWidth);
            this.getPaint().setColor(storedColor);
        }
        setTextColor(textColor);
        this.getPaint().setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Resources rs = this.getResources();
        // Adds twice 5dp of height, for example 20px at density 2.0, to give the effects room
        // beyond the text's normal bounds.
        if(hasShadow || hasBlur || hasStroke) {
            float blurBufferSpace = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    rs.getDisplayMetrics());

            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + (int) (2.0f * blurBufferSpace));
        }
    }

    public void setBlur(boolean blur) {
        hasBlur = blur;
    }

    public void setStoke(boolean stroked) {
        this.hasStroke = stroked;
    }

    public void setShadow(boolean shadow) {
        this.hasShadow = shadow;
    }

    /**
     * Entering drill mode uses a software layer, which draws the 40px normal blur mask. Leaving it
     * uses a hardware layer and the saved mask filter.
     */
    public void setDrillMode(boolean drillMode) {
        NLog.e("NPlayerTextView", "setDrillMode : " + drillMode);
        if(drillMode) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if(drillMode) {
            getPaint().setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        } else {
            getPaint().setMaskFilter(mDefaultMakFilter);
        }
        isDrillMode = drillMode;
        invalidate();
    }
}
