/*
 * The view's state is a zoom factor over the fit-to-view scale plus a centre given as fractions of
 * the picture. applyState turns that state into the image matrix. Pinches, drags, the zoom
 * animation, setZoom and UseLifeline change the state and then call applyState. Taps are mapped
 * back through the inverse matrix, and onDraw draws the rings and the lifeline spot in picture
 * pixels through the same matrix.
 */
package com.garbevan.finddifanimal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * Shows a picture fitted to the view, zoomed by a pinch and panned by a drag between the minimum
 * and maximum zoom. Taps go to the TapListeners in the picture's own pixels, and found differences
 * are drawn as rings over the picture.
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final long ZOOM_DURATION = 300;
    private static final float MARK_RADIUS_DP = 30f;

    private final Matrix matrix = new Matrix();
    /**
     * A factor over the scale that fits the whole picture in the view; at 1 the whole picture
     * shows.
     */
    private float zoom = MIN_ZOOM;
    // The point of the picture shown at the view's centre, as fractions of its width and height.
    private float centerX = 0.5f;
    private float centerY = 0.5f;

    private final ArrayList<TapListener> tapListeners = new ArrayList<>();
    private OnTouchImageViewListener touchListener;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    /**
     * Where the gesture began, used to tell a drag from a tap.
     */
    private final PointF downPoint = new PointF();
    private final PointF lastPoint = new PointF();
    private boolean dragged;
    private ValueAnimator zoomAnimator;

    /**
     * Each entry is {x, y, radius} in picture pixels.
     */
    final ArrayList<float[]> marks = new ArrayList<>();
    float[] lifeline;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lifelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix that applyState sets.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous scale event, so it multiplies the
                // current zoom.
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                moved();
                return true;
            }
        });
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.RED);
        lifelinePaint.setColor(Color.argb(150, 255, 214, 0));
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchListener = listener;
    }

    public void addEventListener(TapListener listener) {
        tapListeners.add(listener);
    }

    /** Shows the same part of the picture, at the same zoom, as the other view. */
    public void setZoom(TouchImageView other) {
        // The centre is copied as fractions, so views whose pictures differ in size show the same
        // relative part; applyState then clamps it for this view.
        zoom = other.zoom;
        centerX = other.centerX;
        centerY = other.centerY;
        applyState();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    /** Animates the zoom to the given value, kept within the minimum and maximum. */
    public void ZoomAnimationClick(float target) {
        if (zoomAnimator != null) zoomAnimator.cancel();
        // The animation starts from the current zoom. Each frame sets only the zoom and keeps the
        // centre, which applyState then clamps.
        zoomAnimator = ValueAnimator.ofFloat(zoom, clamp(target, MIN_ZOOM, MAX_ZOOM));
        zoomAnimator.setDuration(ZOOM_DURATION);
        zoomAnimator.addUpdateListener(animation -> {
            zoom = (float) animation.getAnimatedValue();
            applyState();
            moved();
        });
        zoomAnimator.start();
    }

    /** Marks a found difference: a ring of the given radius around the point, in picture pixels. */
    public void AddPoint(float x, float y, float radius) {
        marks.add(new float[]{x, y, radius});
        // Finding the exact point the lifeline shows removes its spot.
        if (lifeline != null && lifeline[0] == x && lifeline[1] == y) lifeline = null;
    }

    public void drawPoints() {
        invalidate();
    }

    /** Shows where a difference is: the picture moves to it and a spot covers it until it is found. */
    public void UseLifeline(float x, float y) {
        lifeline = new float[]{x, y};
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            // Picture pixels become fractions here: x 500 in a picture 2000 wide gives 0.25. At
            // zoom 1, applyState brings the centre back to 0.5.
            centerX = x / drawable.getIntrinsicWidth();
            centerY = y / drawable.getIntrinsicHeight();
        }
        applyState();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix depends on the view size; while that size is zero applyState does nothing, so
        // the first layout sets the matrix.
        applyState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(x, y);
                lastPoint.set(x, y);
                dragged = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes a pinch, never a tap.
                dragged = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two fingers, lifting index 0 leaves index 1, and lifting any other leaves
                // index 0. Resetting lastPoint to the remaining finger keeps the next move from
                // jumping.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastPoint.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that stay within touchSlop of the down point still count as a tap.
                if (!dragged && Math.hypot(x - downPoint.x, y - downPoint.y) > touchSlop) dragged = true;
                // Panning happens only with one finger and no pinch, because the scale detector
                // already moves the picture during a pinch.
                if (dragged && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    pan(x - lastPoint.x, y - lastPoint.y);
                    moved();
                }
                lastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) tap(x, y);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marks.isEmpty() && lifeline == null) return;
        canvas.save();
        // Drawing through the matrix lets the rings follow zoom and pan. The spot's 30 dp radius
        // is in picture pixels, so it grows with the zoom.
        canvas.concat(matrix);
        float density = getResources().getDisplayMetrics().density;
        if (lifeline != null) canvas.drawCircle(lifeline[0], lifeline[1], MARK_RADIUS_DP * density, lifelinePaint);
        for (float[] mark : marks) {
            // A ring of radius 50 gets a stroke 10 wide.
            markPaint.setStrokeWidth(mark[2] / 5);
            canvas.drawCircle(mark[0], mark[1], mark[2], markPaint);
        }
        canvas.restore();
    }

    private void tap(float x, float y) {
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, for example at a zero scale, the tap is dropped.
        if (!matrix.invert(inverse)) return;
        inverse.mapPoints(point);
        EventObject event = new EventObject(this);
        // Iterating over a copy lets a listener add listeners while it is being told.
        for (TapListener listener : new ArrayList<>(tapListeners)) listener.TapEventEvent(event, point[0], point[1]);
    }

    private void pan(float dx, float dy) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        float scale = scale(drawable);
        // A drag of dx view pixels moves the centre by dx over the shown picture width. For
        // example, 100 px to the right on a picture shown 2000 px wide lowers centerX by 0.05.
        centerX -= dx / (drawable.getIntrinsicWidth() * scale);
        centerY -= dy / (drawable.getIntrinsicHeight() * scale);
        applyState();
    }

    private void zoomAround(float newZoom, float focusX, float focusY) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        float[] focus = {focusX, focusY};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // The focus is taken into picture pixels using the matrix from before the zoom changes.
        inverse.mapPoints(focus);
        zoom = clamp(newZoom, MIN_ZOOM, MAX_ZOOM);
        float scale = scale(drawable);
        // Keeps the picture point under the focus where it is.
        centerX = (getWidth() / 2f - focusX) / (drawable.getIntrinsicWidth() * scale) + focus[0] / drawable.getIntrinsicWidth();
        centerY = (getHeight() / 2f - focusY) / (drawable.getIntrinsicHeight() * scale) + focus[1] / drawable.getIntrinsicHeight();
        applyState();
    }

    private float scale(Drawable drawable) {
        // A 2000×1000 picture in a 1000×500 view fits at 0.5, so zoom 2 gives a scale of 1.
        return Math.min(getWidth() / (float) drawable.getIntrinsicWidth(),
                getHeight() / (float) drawable.getIntrinsicHeight()) * zoom;
    }

    /** Keeps the centre inside the picture and sets the matrix from the zoom and the centre. */
    private void applyState() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0) return;
        float scale = scale(drawable);
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        // halfView is half the view as a fraction of the shown picture. A 1000 px view over a
        // picture shown 2000 wide gives 0.25, so centerX stays within 0.25 to 0.75.
        centerX = clampCenter(centerX, getWidth() / (2f * width));
        centerY = clampCenter(centerY, getHeight() / (2f * height));
        matrix.setScale(scale, scale);
        // This puts the centre point at the view's middle: centre 0.5 of a shown width of 2000 in
        // a 1000 px view gives an x offset of 500 - 1000 = -500.
        matrix.postTranslate(getWidth() / 2f - centerX * width, getHeight() / 2f - centerY * height);
        setImageMatrix(matrix);
        invalidate();
    }

    private static float clampCenter(float center, float halfView) {
        // A picture no larger than the view on this axis is centred.
        return halfView >= 0.5f ? 0.5f : clamp(center, halfView, 1 - halfView);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private void moved() {
        if (touchListener != null) touchListener.onMove();
    }
}
