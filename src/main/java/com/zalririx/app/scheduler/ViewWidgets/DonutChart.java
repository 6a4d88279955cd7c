/*
 * Draws a ring chart as a stack of child views, one arc per segment, each animated from zero to
 * its share of a total. setSegments sorts the given segments, rebuildViews replaces every child
 * with one SegmentView and one ObjectAnimator per segment, and then each arc is animated except,
 * in overlap mode, those equal to the total. The discrete strategy lays arcs end to end around the
 * ring and uses the sum of values as the total. The overlap strategy starts all arcs at the top,
 * uses the largest value as the total, and draws smaller arcs over larger ones. onSizeChanged
 * fixes a square area that onLayout gives to every child.
 */
package com.zalririx.app.scheduler.ViewWidgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DonutChart extends ViewGroup {

    public enum DrawStrategy {
        DRAW_STRATEGY_OVERLAP,
        DRAW_STRATEGY_DISCRETE,
    }

    /**
     * Holds a value and a color resource id, which SegmentView resolves with ContextCompat;
     * segments are ordered by value alone, which setSegments uses to sort them.
     */
    public static class Segment implements Comparable<Segment> {
        int color;
        int value;

        public Segment(int value, int color) {
            this.value = value;
            this.color = color;
        }


        @Override
        public int compareTo(Segment segment) {
            return Integer.compare(this.value, segment.value);
        }
    }

    /**
     * segmentViews and animators are parallel lists: index i of each belongs to the same segment,
     * which setSegments relies on when it starts the animators.
     */
    List<Segment> segments = new ArrayList<>();
    List<ObjectAnimator> animators = new ArrayList<>();
    List<SegmentView> segmentViews = new ArrayList<>();

    /**
     * Square drawing area in this view's coordinates, set in onSizeChanged and used to place every
     * child.
     */
    private final RectF bounds = new RectF();
    DrawStrategy strategy = DrawStrategy.DRAW_STRATEGY_DISCRETE;
    /**
     * Gap between a child's edge and its arc, one fifteenth of the square side; SegmentView reads
     * it when it is sized.
     */
    private float inset;

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // segments is still empty here, so this only leaves the chart with no children.
        rebuildViews();
    }

    /**
     * Animates the Percent property from 0, so the arc grows from nothing to percent over half a
     * second.
     */
    private void animateTo(ObjectAnimator objectAnimator, float percent) {
        objectAnimator.setFloatValues(0, percent);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    private void rebuildViews() {
        removeAllViews();
        segmentViews.clear();
        animators.clear();

        // Overlapping segments share the largest value as their total, discrete ones add up
        int total = 0;
        for (Segment segment : segments) {
            if (strategy == DrawStrategy.DRAW_STRATEGY_OVERLAP) {
                total = Math.max(segment.value, total);
            } else {
                total += segment.value;
            }
        }

        // Each view keeps a link to the one built before it, so a discrete arc can start where
        // that one ends.
        SegmentView previousView = null;
        for (Segment segment : segments) {
            final SegmentView view = new SegmentView(getContext(), segment.value, total, segment.color, previousView, this.strategy);
            if (strategy == DrawStrategy.DRAW_STRATEGY_DISCRETE) {
                // Discrete segments arrive in ascending order, so inserting each at index 0 draws
                // the largest first and the smallest last; overlap segments arrive in descending
                // order and are appended, which again draws the largest first so smaller arcs stay
                // visible on top.
                addView(view,0);
            } else {
                addView(view);
            }
            segmentViews.add(view);

            ObjectAnimator animator = new ObjectAnimator();
            animator.setTarget(view);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Setting sweepAngle alone does not redraw the view, so each frame asks for a
                    // draw here.
                    view.invalidate();
                }
            });
            // Animated value is a percentage, stored on the view as a sweep angle in degrees
            animator.setProperty(new Property<SegmentView, Float>(Float.class, "Percent") {
                @Override
                public Float get(SegmentView object) {
                    return object.sweepAngle;
                }

                @Override
                public void set(SegmentView object, Float value) {
                    // Example: 25 percent becomes 25 / 100 * 360 = 90 degrees.
                    object.sweepAngle = value / 100.f * 360;
                }
            });
            animators.add(animator);
            previousView = view;
        }
    }

    public void setSegments(List<Segment> segments, DrawStrategy strategy) {
        this.strategy = strategy;
        this.segments.clear();
        this.segments.addAll(segments);
        // Sorting here decides the drawing order and, for discrete arcs, the order in which they
        // follow one another around the ring.
        if (strategy == DrawStrategy.DRAW_STRATEGY_DISCRETE) {
            Collections.sort(this.segments);
        } else {
            Collections.sort(this.segments, Collections.reverseOrder());
        }
        rebuildViews();

        for (int i = 0; i < segmentViews.size(); i++) {
            SegmentView segmentView = segmentViews.get(i);
            // In overlap mode an arc whose value equals the total keeps its full 360 degree sweep
            // without animation. Every other arc animates to its own percentage: for example,
            // value 30 of total 120 gives a 90 degree sweep, which is passed on as 25 percent.
            if(!(segmentView.value == segmentView.total && strategy == DrawStrategy.DRAW_STRATEGY_OVERLAP)) {
                ObjectAnimator objectAnimator = animators.get(i);
                animateTo(objectAnimator, segmentView.sweepAngle / 360.f * 100.f);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (View view: segmentViews) {
            // Children fill the square area, not the whole view, and draw their arcs in their own
            // coordinates.
            view.layout((int) bounds.left, (int) bounds.top,(int) bounds.right, (int) bounds.bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float width = (float) w - (getPaddingLeft() + getPaddingRight());
        float height = (float) h - (getPaddingTop() + getPaddingBottom());
        // Example: a 400 by 300 view with 10 px padding on each side gives a 280 px square at (10,
        // 10) and an inset of about 18.7 px.
        float sizeF = Math.min(width, height);
        bounds.set(0, 0, sizeF, sizeF);
        bounds.offsetTo(getPaddingLeft(), getPaddingTop());

        // inset must be set before the child layout below, because laying out a child at a new
        // size runs its onSizeChanged, which reads inset.
        inset = sizeF / 15;
        for (View view: segmentViews) {
            view.layout((int) bounds.left, (int) bounds.top,(int) bounds.right, (int) bounds.bottom);
        }
    }

    /**
     * One arc of the ring, drawn as a stroke with round ends inside the child's square.
     */
    class SegmentView extends View {
        int value;
        int total;
        int color;
        Paint paint;
        float sweepAngle;
        float endAngle;
        DrawStrategy strategy;
        SegmentView previous;
        private final RectF bounds = new RectF();

        public SegmentView(Context context, int value, int total, int color, SegmentView previousView, DrawStrategy strategy) {
            super(context);
            this.value = value;
            this.total = total;
            this.color = color;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(ContextCompat.getColor(context, color));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);

            this.strategy = strategy;
            previous = previousView;
            // Full sweep in degrees before any animation; setSegments reads it back to compute the
            // animation's target percent.
            sweepAngle =  (float) value * 360/ (float) total;
            // For discrete arcs the end angle accumulates: with sweeps of 60 and 90 degrees, the
            // second arc ends at 150.
            endAngle =  sweepAngle + ((strategy == DrawStrategy.DRAW_STRATEGY_DISCRETE && previousView != null)? previousView.endAngle : 0 );
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Discrete segments continue where the previous one ended; arcs start at the top
            float startAngle = (strategy == DrawStrategy.DRAW_STRATEGY_DISCRETE && previous != null)? previous.endAngle : 0;
            // Refreshed on every draw, so the next discrete arc starts at this arc's current end,
            // even while it is still animating.
            endAngle = startAngle + sweepAngle;
            canvas.drawArc(bounds, 270 + startAngle, sweepAngle, false, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Shrinking by inset keeps the stroke inside the view: for a 280 px child the arc
            // rectangle is about 242.7 px wide and the stroke about 20.2 px, half of which lies
            // outside the rectangle.
            bounds.set(inset, inset, w - inset, h - inset);
            paint.setStrokeWidth(bounds.width()/12);
        }
    }
}
