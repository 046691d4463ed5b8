/*
 * Small replacement of the AndroidSwipeLayout UI library (as relocated to package swipe). The
 * first child is the bottom (back) view and the last child the surface view on top of it. The back
 * view sits against the drag edge; a horizontal drag away from that edge, or open(), slides the
 * surface aside by the back view's width and reveals it; a drag back, or close(), covers it again.
 * On release the layout settles open when the surface is past half way or is flung open. The back
 * view is INVISIBLE while fully closed. Listeners hear each step.
 */
package swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that swipes aside to reveal the view under it.
 */
public class SwipeLayout extends FrameLayout {

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private DragEdge dragEdge = DragEdge.Right;
    private boolean open;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;
    private boolean dragOpening;
    private boolean settling;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        // XML attributes such as drag_edge are not read here, unlike the library, so the edge
        // stays Right until setDragEdge is called.
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setDragEdge(DragEdge dragEdge) {
        if (this.dragEdge != dragEdge) {
            this.dragEdge = dragEdge;
            if (open) {
                close(false, false);
            }
            requestLayout();
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    /**
     * Slides the surface aside, revealing the back view.
     */
    public void open() {
        if (getSurfaceView() != null && (!open || settling)) {
            notifyStart(true);
            settle(true, true, true);
        }
    }

    public void close() {
        close(true, true);
    }

    /**
     * @param smooth animate the surface back rather than jump
     * @param notify tell the listeners
     */
    public void close(boolean smooth, boolean notify) {
        if (getSurfaceView() != null && (open || settling)) {
            if (notify) {
                notifyStart(false);
            }
            settle(false, smooth, notify);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView == null) {
            return;
        }
        int width = bottomView.getMeasuredWidth();
        // The back view stays in place while the surface slides over it, as in the library's
        // LayDown mode. This stub has no way to choose another show mode.
        int l = dragEdge == DragEdge.Right ? right - left - getPaddingRight() - width : getPaddingLeft();
        bottomView.layout(l, bottomView.getTop(), l + width, bottomView.getBottom());
        if (!dragging && !settling) {
            getSurfaceView().setTranslationX(open ? openTranslation() : 0);
            bottomView.setVisibility(open ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getSurfaceView() == null) {
            return false;
        }
        track(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDragIfHorizontal(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getSurfaceView() == null) {
            return super.onTouchEvent(ev);
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDragIfHorizontal(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    dragTo(downTranslation + ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        super.onTouchEvent(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downTranslation = getSurfaceView().getTranslationX();
            dragging = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && getBottomView() != null) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            getSurfaceView().animate().cancel();
            settling = false;
            getBottomView().setVisibility(VISIBLE);
            dragOpening = !open;
            notifyStart(dragOpening);
            return true;
        }
        return false;
    }

    private void dragTo(float translation) {
        float limit = openTranslation();
        float clamped = limit < 0 ? Math.max(limit, Math.min(0, translation)) : Math.min(limit, Math.max(0, translation));
        getSurfaceView().setTranslationX(clamped);
        notifyUpdate();
    }

    private void release() {
        dragging = false;
        velocityTracker.computeCurrentVelocity(1000);
        float xvel = velocityTracker.getXVelocity();
        float yvel = velocityTracker.getYVelocity();
        velocityTracker.recycle();
        velocityTracker = null;
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        float limit = openTranslation();
        boolean flungOpen = Math.abs(xvel) > minFlingVelocity && Math.signum(xvel) == Math.signum(limit);
        boolean flungClosed = Math.abs(xvel) > minFlingVelocity && Math.signum(xvel) == -Math.signum(limit);
        boolean pastHalf = Math.abs(getSurfaceView().getTranslationX()) > Math.abs(limit) / 2;
        boolean toOpen = flungOpen || (pastHalf && !flungClosed);
        if (toOpen != dragOpening) {
            notifyStart(toOpen);
        }
        settle(toOpen, true, true);
    }

    /**
     * Moves the surface to its open or closed place and, when notify is set, tells the listeners
     * once it is there.
     */
    private void settle(final boolean toOpen, boolean smooth, final boolean notify) {
        final View surface = getSurfaceView();
        final View bottomView = getBottomView();
        float target = toOpen ? openTranslation() : 0;
        open = toOpen;
        surface.animate().cancel();
        if (bottomView != null) {
            bottomView.setVisibility(VISIBLE);
        }
        if (!smooth) {
            settling = false;
            surface.setTranslationX(target);
            settled(toOpen, notify);
            return;
        }
        settling = true;
        surface.animate().translationX(target).setDuration(200)
                .setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                        if (notify) {
                            notifyUpdate();
                        }
                    }
                })
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            settling = false;
                            settled(toOpen, notify);
                        }
                    }
                });
    }

    private void settled(boolean isOpen, boolean notify) {
        if (!isOpen && getBottomView() != null) {
            getBottomView().setVisibility(INVISIBLE);
        }
        if (notify) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (isOpen) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    private void notifyStart(boolean opening) {
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (opening) {
                listener.onStartOpen(this);
            } else {
                listener.onStartClose(this);
            }
        }
    }

    private void notifyUpdate() {
        View surface = getSurfaceView();
        int leftOffset = surface.getLeft() + Math.round(surface.getTranslationX());
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onUpdate(this, leftOffset, surface.getTop());
        }
    }

    /**
     * How far the surface moves when open: the back view's width, leftwards for the right edge.
     */
    private float openTranslation() {
        View bottomView = getBottomView();
        int width = bottomView == null ? 0 : bottomView.getWidth();
        return dragEdge == DragEdge.Right ? -width : width;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /**
     * The edge the back view sits against.
     */
    public enum DragEdge {
        Left,
        Right
    }

    /**
     * Told as the layout opens and closes.
     */
    public interface SwipeListener {

        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }
}
