/*
 * Turns a two-child FrameLayout into a swipeable row: horizontal drags move the second child by
 * translationX between zero and minus the first child's width. onInterceptTouchEvent records the
 * down point and takes over once startDragIfSwiped sees a real horizontal move; onTouchEvent then
 * follows the finger and on release calls setOpen, which close and ViewBinderHelper also use and
 * which tells one listener when the open flag changes.
 */
package smartdata.com.elock.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row that slides its main view (second child) to the left to reveal the secondary view (first
 * child, placed at the right edge beneath it). Released past half way it opens, else it closes.
 */
public class SwipeRevealLayout extends FrameLayout {
    interface OnStateChangeListener {
        void onStateChanged(boolean open);
    }

    private final int touchSlop;
    private float downX, downY, startTranslation;
    private boolean dragging, open;
    private OnStateChangeListener listener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void close(boolean animation) {
        setOpen(false, animation);
    }

    void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    void setOpen(boolean open, boolean animation) {
        View main = getChildAt(1);
        // Open means the main view is shifted left by exactly the secondary view's width: for a
        // 120-pixel secondary view the target is -120.
        float target = open ? -getChildAt(0).getWidth() : 0;
        // Cancels a running slide first so it cannot keep moving the view after the new position
        // is set.
        main.animate().cancel();
        if (animation)
            main.animate().translationX(target);
        else
            main.setTranslationX(target);
        // The listener fires only when the flag changes, so binding the same state again raises no
        // callback.
        if (this.open != open) {
            this.open = open;
            if (listener != null)
                listener.onStateChanged(open);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width of the secondary view is known only now.
        if (open && !dragging)
            getChildAt(1).setTranslationX(-getChildAt(0).getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startTranslation = getChildAt(1).getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfSwiped(ev);
        }
        // Returns true only once a drag has started, which takes the rest of the gesture from the
        // children; taps still reach them.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiped(ev);
                if (dragging) {
                    // Offset is the starting translation plus finger travel, clamped to [-width,
                    // 0]: starting at 0 with width 120, moving 150 pixels left gives -150, held at
                    // -120.
                    float x = startTranslation + ev.getX() - downX;
                    getChildAt(1).setTranslationX(Math.max(-getChildAt(0).getWidth(), Math.min(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the width it opens: with width 120, a translation of -70 opens and
                    // -50 closes.
                    setOpen(getChildAt(1).getTranslationX() < -getChildAt(0).getWidth() / 2f, true);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfSwiped(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Horizontal travel must exceed both the system touch slop and the vertical travel, so
        // mostly vertical moves stay with a scrolling parent; once a drag starts, ancestors are
        // told not to intercept the rest of it.
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
