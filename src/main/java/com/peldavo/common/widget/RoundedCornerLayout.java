/*
 * RelativeLayout that clips its children to a rounded rectangle on every draw. init converts the
 * 20 dp default radius to pixels, and setType later changes the radius and triggers a redraw.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class RoundedCornerLayout extends RelativeLayout {
	
	public static int TYPE_NONE = 0;
	public static int TYPE_RECTANGLE = 1;
	public static int TYPE_CIRCLE = 2;
	private static final float CORNER_RADIUS = 20;
	
    private float cornerRadius;
	
	public RoundedCornerLayout(Context context) {
		super(context);
        init(context, null, 0);
	}

	public RoundedCornerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs, 0);
	}
	
	public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                CORNER_RADIUS, context.getResources().getDisplayMetrics());
		// Software rendering is forced because older Android versions cannot clipPath to an
		// arbitrary path on hardware-accelerated canvases.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
    @Override
    protected void dispatchDraw (Canvas canvas) {
        // The clip sits between save and restoreToCount, so it limits only the children's drawing
        // and not what is drawn after.
        int save = canvas.save();
        Path path = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

	public void setType(int type) {
		// These radii are used as pixels without init's dp conversion: at density 2, init gives 40
		// px while TYPE_RECTANGLE sets 20. An unknown type leaves the radius unchanged but still
		// redraws.
		if(type == TYPE_NONE)
			cornerRadius = 0;
		else if(type == TYPE_RECTANGLE)
			cornerRadius = CORNER_RADIUS;
		else if(type == TYPE_CIRCLE)
			cornerRadius = 100;
		invalidate();
	}
}
