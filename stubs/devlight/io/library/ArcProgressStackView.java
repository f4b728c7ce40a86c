/*
 * Stand-in for devlight's ArcProgressStackView (com.github.devlight.arcprogressstackview), which Maven
 * Central does not serve: a view that draws one ring per model, outermost first, each a full circle in
 * the model's background colour with an arc of its progress (0..100) in the model's colour from the
 * top, clockwise (the models' titles are not drawn). animateProgress eases every ring from the
 * progress last drawn to its model's.
 */
package devlight.io.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ArcProgressStackView extends View {
    private static final long ANIMATION_DURATION = 350;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<Model> models = new ArrayList<>();
    private boolean rounded;
    private boolean shadowed;
    private boolean animated;
    private ValueAnimator animator;
    private float fraction = 1f;

    public ArcProgressStackView(Context context) {
        super(context);
    }

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<Model> getModels() {
        return models;
    }

    public void setModels(List<Model> models) {
        this.models = models;
        for (Model model : models) {
            model.view = this;
            model.start = model.progress;
        }
        invalidate();
    }

    public void setIsRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    public void setIsShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        invalidate();
    }

    public void setIsAnimated(boolean animated) {
        this.animated = animated;
    }

    public void animateProgress() {
        if (animator != null) {
            animator.cancel();
        }
        if (!animated) {
            invalidate();
            return;
        }
        for (Model model : models) {
            model.start = model.drawn;
        }
        fraction = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0 || models.isEmpty()) {
            return;
        }
        float stroke = size / (2f * (models.size() + 1) + 4f);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            float radius = size / 2f - stroke / 2f - i * stroke * 1.25f;
            if (radius <= 0) {
                break;
            }
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.clearShadowLayer();
            paint.setColor(model.bgColor);
            canvas.drawOval(oval, paint);
            model.drawn = model.start + (model.progress - model.start) * fraction;
            float progress = Math.max(0f, Math.min(100f, model.drawn));
            if (progress > 0f) {
                paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                if (shadowed) {
                    paint.setShadowLayer(stroke / 3f, 0f, stroke / 6f, 0x40000000);
                }
                paint.setColor(model.color);
                canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint);
            }
        }
    }

    public static class Model {
        private final int bgColor;
        private final int color;
        private float progress;
        private float start;
        private float drawn;
        private ArcProgressStackView view;

        public Model(String title, float progress, int bgColor, int color) {
            this.progress = progress;
            this.start = progress;
            this.drawn = progress;
            this.bgColor = bgColor;
            this.color = color;
        }

        /** Sets the progress (0..100); the view shows it at once unless animateProgress eases it there. */
        public void setProgress(float progress) {
            this.progress = progress;
            if (view != null && (view.animator == null || !view.animator.isRunning())) {
                start = progress;
                view.invalidate();
            }
        }
    }
}
