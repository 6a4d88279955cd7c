/*
 * Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (swipe-reveal-layout, not served
 * from Maven Central). A small working replacement written from the app's callers: a row whose
 * second child (the main view) slides left, by dragging or by open/close, to reveal the first
 * child (the secondary view) laid out at the row's end. Only the members the app calls.
 */
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /** slideOffset runs from 0 (closed) to 1 (fully open). */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /** Told of open/close by ViewBinderHelper, apart from the app's own listener. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout view, boolean opened);
    }

    private SwipeListener swipeListener;
    private StateListener stateListener;
    private boolean opened;
    private float offset;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downX, downY, downOffset;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        moveTo(1f, animation);
    }

    public void close(boolean animation) {
        moveTo(0f, animation);
    }

    private View mainView() {
        return getChildCount() < 2 ? null : getChildAt(1);
    }

    private float revealWidth() {
        return getChildAt(0).getWidth();
    }

    private void setOffset(float value) {
        offset = Math.max(0f, Math.min(1f, value));
        View main = mainView();
        if (main != null) main.setTranslationX(-offset * revealWidth());
        if (swipeListener != null) swipeListener.onSlide(this, offset);
    }

    private void moveTo(final float target, boolean animation) {
        if (animator != null) animator.cancel();
        if (target > 0f && stateListener != null) stateListener.onStateChanged(this, true);
        if (!animation) {
            setOffset(target);
            settle(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled) settle(target);
            }
        });
        animator.start();
    }

    private void settle(float target) {
        opened = target > 0f;
        if (stateListener != null) stateListener.onStateChanged(this, opened);
        if (swipeListener == null) return;
        if (opened) swipeListener.onOpened(this);
        else swipeListener.onClosed(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (animator != null) animator.cancel();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (stateListener != null) stateListener.onStateChanged(this, true);
                }
                if (dragging && revealWidth() > 0) setOffset(downOffset - dx / revealWidth());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) moveTo(offset > 0.5f ? 1f : 0f, true);
                dragging = false;
                break;
            default:
                break;
        }
    }
}
