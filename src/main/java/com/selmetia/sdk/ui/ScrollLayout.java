/*
 * Lays the children out as full-size pages in a row and shows one page by scrolling the view
 * itself by multiples of its width. Touch handling takes over horizontal drags that pass the touch
 * slop and moves the content with the finger. On release it picks a page from the fling speed or
 * the position, and the Scroller then animates there through computeScroll.
 */
package com.selmetia.sdk.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child fills the layout, side by side. A swipe snaps to the neighbouring
 * page (or back) and tells the OnViewChangeListener when the page changes.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Pixels per second; a release faster than this flips one page whatever the position.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private OnViewChangeListener listener;
	private int currentScreen;
	private float lastX;
	private boolean dragging;

	public ScrollLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly the layout's measured size, so each page fills the
		// view.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Example: with width 1080, child 2 is placed from x 2160 to x 3240.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-aligning only when no animation is running keeps a snap in progress from jumping;
		// after a resize, this restores the current page's offset.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** Shows the page at once, without telling the listener. */
	public void setToScreen(int index) {
		scroller.forceFinished(true);
		// Clamped to the range 0 to childCount - 1; with no children, min gives -1 and max turns
		// it into 0.
		currentScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	private void snapToScreen(int index) {
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		int delta = index * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, so a 540 px snap takes 540 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// The listener fires as the snap starts, before the animation ends, and not at all when
		// the snap returns to the same page.
		if (index != currentScreen) {
			currentScreen = index;
			if (listener != null) {
				listener.onViewChange(index);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs; each step scrolls and asks for
		// another draw, which calls this method again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			// A touch during an animation is intercepted at once, so the user can catch the moving
			// page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		default:
			// Up, cancel and any other action end the drag.
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX - x is positive when the finger moves left, which scrolls the content right
			// toward the next page.
			scrollBy((int) (lastX - x), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back one page; snapToScreen clamps
			// the result at the first page.
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(currentScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(currentScreen + 1);
			} else {
				// Nearest page by its centre: with width 1000 and scrollX 1600, (1600 + 500) /
				// 1000 = 2.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker is recycled after each gesture and obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Consuming every event makes the rest of the gesture keep arriving here.
		return true;
	}
}
