// Stand-in for the swipe-row library (com.daimajia.swipe), written for this project; not the real one.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A row that slides open sideways: the first child is the bottom view (the actions), the last the
 * surface. open() slides the surface left by the bottom view's width and shows the bottom view;
 * close() hides it again; a horizontal drag does either, opening past half the width. With
 * PullOut the bottom view slides in with the surface; with LayDown it waits at the right edge.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true, open, dragging;
    private float downX, downY, startOffset, offset;
    private final int touchSlop;
    private Runnable onOpen;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        place();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Jumps the surface straight to the open position in this stub, unlike the library's open(),
     * which slides it there smoothly.
     */
    public void open() {
        open = true;
        offset = reach();
        place();
        if (onOpen != null) {
            onOpen.run();
        }
    }

    /**
     * Snaps shut at once here, where the library's close() animates the surface back.
     */
    public void close() {
        open = false;
        offset = 0;
        place();
    }

    /** Run each time the row opens (the adapter's single-open mode uses it). */
    public void setOnOpenListener(Runnable listener) {
        onOpen = listener;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private float reach() {
        View b = bottom();
        return b == null ? 0 : b.getWidth();
    }

    private void place() {
        View b = bottom(), s = surface();
        if (s == null) {
            return;
        }
        s.setTranslationX(-offset);
        if (b != null) {
            float openLeft = getWidth() - b.getWidth() - b.getLeft();
            b.setTranslationX(showMode == ShowMode.PullOut ? openLeft + reach() - offset : openLeft);
            b.setVisibility(open || offset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (open) {
            offset = reach();
        }
        place();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && bottom() != null && track(ev);
    }

    /**
     * A horizontal drag moves the surface and on release opens past half the width, else closes.
     * A tap closes an open row, or on a closed one is passed to the list as an item click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || bottom() == null) {
            return super.onTouchEvent(ev);
        }
        boolean wasDragging = dragging;
        track(ev);
        int action = ev.getActionMasked();
        if (dragging && action == MotionEvent.ACTION_MOVE) {
            offset = Math.max(0, Math.min(reach(), startOffset + downX - ev.getX()));
            place();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (wasDragging) {
                if (offset > reach() / 2) {
                    open();
                } else {
                    close();
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (open) {
                    close();
                } else if (getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) getParent();
                    int position = list.getPositionForView(this);
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
            }
        }
        return true;
    }

    /** Follows a gesture; true once it has become a horizontal drag. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
                if (!dragging && dx > touchSlop && dx > dy) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }
}
