/*
 * Lays its children side by side, each exactly one view wide, and scrolls horizontally between
 * them as pages. onInterceptTouchEvent takes over horizontal drags from the children. onTouchEvent
 * scrolls with the finger, clamped to the first and last page. On release it chooses the page from
 * the fling velocity or the nearest position. snapToScreen starts a Scroller animation that
 * computeScroll advances frame by frame, records mCurScreen and tells the listener.
 */
package com.talvovia.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 分屏控件：子控件横向并排，每个占一屏宽，左右滑动或调用snapToScreen翻页。
 */
public class MyScrollLayout extends ViewGroup {
	/**
	 * A release must be faster than this to turn the page regardless of how far it was dragged.
	 */
	private static final int SNAP_VELOCITY = 600;// 翻页的最小滑动速度（像素/秒）

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;// 当前页
	/**
	 * Only a value above 0 and below the child count limits the page count.
	 */
	private int mPageSize = 0;// 页数，0表示按子控件个数
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	private boolean mIsBeingDragged = false;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置页数（页码指示点的个数）
	 */
	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	/**
	 * 记录当前页（不滚动）
	 */
	public void setPosition(int position) {
		// Only records the index, clamped; the view jumps there at the next layout that reports a
		// change.
		mCurScreen = clampScreen(position);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	private int getPageCount() {
		int count = getChildCount();
		// With 5 children, a page size of 3 gives 3 pages, and a page size of 8 gives 5.
		if (mPageSize > 0 && mPageSize < count) {
			return mPageSize;
		}
		return count;
	}

	private int clampScreen(int whichScreen) {
		// With no children max is -1, and the lower clamp then returns 0.
		int max = getPageCount() - 1;
		if (whichScreen > max) {
			whichScreen = max;
		}
		if (whichScreen < 0) {
			whichScreen = 0;
		}
		return whichScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every child is forced to exactly the layout's own width, which makes one child one page.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childHeightSpec;
			if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// With a non-exact height, the layout takes its tallest child's height, capped by the
			// limit when there is one.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(maxChildHeight, height)
					: maxChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// GONE children are skipped and take no slot; each other child starts one width to the
			// right of the previous one.
			child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
			childLeft += width;
		}
		// 宽度变化时直接停在当前页
		if (changed) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// Any running animation is dropped and the scroll jumps straight to the current page's
			// offset.
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * 滚动到离当前位置最近的一页
	 */
	public void snapToDestination() {
		int screenWidth = getWidth();
		if (screenWidth <= 0) {
			return;
		}
		// Rounds to the nearest page: with a width of 720, scrollX 1000 gives (1000+360)/720 = 1,
		// and 1100 gives 2.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	/**
	 * 滚动到第whichScreen页，并通知监听
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = clampScreen(whichScreen);
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// The duration is 2 ms per pixel, so a full 720 px page takes 1440 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		// The page and the listener call are updated even when no scroll is needed.
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current position and posts another redraw until the
		// animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastMotionX = mDownX;
			// A touch during an animation is intercepted at once, so the finger can catch the page
			// mid-scroll.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// 横向移动超过阈值且大于纵向移动时由本控件处理
			if (dx > mTouchSlop && dx > dy) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker follows a single gesture; it is obtained on demand and recycled on release.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mDownX = x;
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxScroll = (getPageCount() - 1) * getWidth();
			int newX = getScrollX() + deltaX;
			// Scrolling is clamped between 0 and the last page's offset, so the view never shows
			// past either end.
			if (newX < 0) {
				deltaX = -getScrollX();
			} else if (newX > maxScroll) {
				deltaX = maxScroll - getScrollX();
			}
			if (deltaX != 0) {
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right; the page checks keep a fling at
			// either end from leaving the range.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// 向右快速滑动：上一页
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getPageCount() - 1) {
				// 向左快速滑动：下一页
				snapToScreen(mCurScreen + 1);
			} else {
				// A slow release goes to whichever page is nearest.
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		// Every event is consumed, so the drag keeps coming here once this view handles it.
		return true;
	}
}
