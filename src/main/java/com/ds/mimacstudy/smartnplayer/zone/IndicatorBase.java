/*
 * Base view for page-dot indicators: the constructors call initAttributes, which sets colours and
 * sizes from the subclass's getType() and then lets XML attributes override them.
 * setupWithViewPager then counts the pager's pages and sizes the view to fit. It also registers a
 * listener that stores the selected page in currentPosition and redraws, so the selected page is
 * reflected on screen.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ds.mimacstudy.smartnplayer.R;

public abstract class IndicatorBase extends View {
    protected Context context;
    protected int pageCount;
    protected IndicatorType type;
    /**
     * Starts at 0 and changes only when the pager reports a newly selected page; subclasses read
     * it alongside pageCount.
     */
    protected int currentPosition;
    protected int defaultColor;
    protected int selectedColor;
    protected int radius;
    protected int lineWidth;
    protected int lineHeight;
    protected int strokeWidth;
    protected int strokeColor;
    protected int gap;

    public IndicatorBase(Context context) {
        super(context);
        this.context = context;
        initAttributes(null);
    }

    public IndicatorBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // getType() runs inside the superclass constructor, before any subclass field is
        // initialised, so an override must return a constant rather than read its own fields.
        type = getType();
        defaultColor = context.getResources().getColor(R.color.white);
        selectedColor = context.getResources().getColor(R.color.gray);
        strokeColor = context.getResources().getColor(R.color.gray);
        strokeWidth = AppUtils.convertDpToPx(1);
        // Defaults depend on type, e.g. LINE at 1 px per dp gives lineWidth 12, lineHeight 6 and
        // gap 6, while CIRCLE gives radius 4 and gap 8; fields for the other type stay 0.
        switch (type) {
            case LINE:
                lineWidth = AppUtils.convertDpToPx(12);
                lineHeight = lineWidth / 2;
                gap = lineWidth / 2;
                break;
            case CIRCLE:
                radius = AppUtils.convertDpToPx(4);
                gap = radius * 2;
                break;
        }
        // With no AttributeSet, as from the code-only constructor, the defaults above are final.
        if (attrs == null) {
            return;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorBase);
        defaultColor = a.getColor(R.styleable.IndicatorBase_p_defaultColor, defaultColor);
        selectedColor = a.getColor(R.styleable.IndicatorBase_p_selectedColor, selectedColor);
        strokeColor = a.getColor(R.styleable.IndicatorBase_p_strokeColor, strokeColor);
        radius = a.getDimensionPixelSize(R.styleable.IndicatorBase_p_radius, radius);
        // Each attribute overrides only its own field, so an XML lineWidth does not recompute
        // lineHeight or gap, which were derived from the default width; getDimensionPixelOffset
        // truncates here while the others round.
        lineWidth = a.getDimensionPixelOffset(R.styleable.IndicatorBase_p_lineWidth, lineWidth);
        lineHeight = a.getDimensionPixelSize(R.styleable.IndicatorBase_p_lineHeight, lineHeight);
        strokeWidth = a.getDimensionPixelSize(R.styleable.IndicatorBase_p_strokeWidth, strokeWidth);
        gap = a.getDimensionPixelSize(R.styleable.IndicatorBase_p_gap, gap);
    }

    protected abstract IndicatorType getType();

    protected Paint createFillPaint(int color) {
        final Paint paint = new Paint();

        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    /**
     * Only colour and style are set, so the stroke width stays at Paint's default unless the
     * caller sets it.
     */
    protected Paint createStrokePaint(int color) {
        final Paint paint = new Paint();

        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    /**
     * Needs the pager's adapter already set and this view already holding layout params, since
     * both are read directly.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Page count is read once here; later adapter changes do not resize the view.
        pageCount = viewPager.getAdapter().getCount();

        final ViewGroup.LayoutParams params = getLayoutParams();

        switch (type) {
            case LINE:
                // Three LINE pages with defaults at 1 px per dp: (12 + 6) * 3 - 6 + 2 = 50 px wide
                // and 6 px high, with no stroke added to the height.
                params.width = (lineWidth + gap) * pageCount - gap
                        + strokeWidth * 2;
                params.height = lineHeight;
                break;
            case CIRCLE:
                // Three CIRCLE pages with defaults: 4 * 2 * 3 + 8 * 2 + 2 = 42 px wide and 8 + 2 =
                // 10 px high.
                params.width = radius * 2 * pageCount + gap * (pageCount - 1)
                        + strokeWidth * 2;
                params.height = radius * 2 + strokeWidth * 2;
                break;
        }

        setLayoutParams(params);

        invalidate();
    }
}
