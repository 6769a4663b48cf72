/*
 * A vertical LinearLayout that wraps a subclass-made view between a header tip and a footer tip,
 * both kept at height 0 and hidden until a pull. Touch handling finds a vertical drag that starts
 * beyond the touch slop while the child is at its top, or at its bottom in BOTH mode. updatePull
 * then sizes the tip by finger distance divided by FRICTION and picks the pull or release state.
 * onRelease either starts a refresh through the listener or resets. While refreshing, all pulls
 * are ignored until the caller calls onRefreshComplete.
 */
package com.talvovia.ftx.views.pulltorefesh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载容器：竖向排列 头部提示、可刷新的控件、底部提示。
 * 控件在顶部时下拉超过阈值后松开，调用onPullDownToRefresh；
 * 控件最后一行显示到底时上拉超过阈值后松开，调用onPullUpToRefresh（按Mode允许的方向）。
 * 刷新中不再响应拉动，onRefreshComplete恢复初始状态。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 允许的拉动方向
	 */
	public static enum Mode {
		/** 只允许下拉（在顶部时） */
		PULL_FROM_START,
		/** 两个方向都允许 */
		BOTH;
	}

	/**
	 * 下拉、上拉分别回调
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// 状态
	private static final int STATE_RESET = 0;
	/**
	 * States move from RESET to PULL_TO_REFRESH and RELEASE_TO_REFRESH as the finger moves, to
	 * REFRESHING on release past the threshold, and back to RESET through reset().
	 */
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/**
	 * A 120 px finger move gives a 60 px pull distance.
	 */
	private static final float FRICTION = 2.0f;// 手指移动距离与拉出距离之比
	/**
	 * At density 2 this is 120 px of pull, so the finger must move 240 px.
	 */
	private static final int THRESHOLD_DP = 60;// 触发刷新的拉出距离
	private static final int MAX_PULL_DP = 120;// 提示区域最大高度

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private int mState = STATE_RESET;
	private boolean mIsBeingDragged = false;
	private boolean mPullFromStart = true;// 当前拉动方向：true下拉，false上拉
	private float mInitialMotionX;
	private float mInitialMotionY;
	private int mTouchSlop;
	private int mThreshold;
	private int mMaxPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		// Movement below the touch slop is not treated as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds dp to the nearest pixel.
		mThreshold = (int) (THRESHOLD_DP * density + 0.5f);
		mMaxPull = (int) (MAX_PULL_DP * density + 0.5f);

		mHeaderView = createTipView(context);
		mFooterView = createTipView(context);
		// This is called from the constructor, before subclass field initializers run, so an
		// override must not depend on its own fields.
		mRefreshableView = createRefreshableView(context, attrs);

		// super.addView is used directly with index -1, so the children stack as header, content
		// and footer; the content's weight of 1 takes all height the tips leave.
		super.addView(mHeaderView, -1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterView, -1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createTipView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/**
	 * 创建被包裹的可刷新控件
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新控件是否已在顶部（可以下拉）
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 可刷新控件是否已显示到底部（可以上拉）
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		// null falls back to pulling down only.
		mMode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * 刷新结束，恢复初始状态
	 */
	public final void onRefreshComplete() {
		// Clears the drag flag as well as the state, so the next touch starts fresh.
		mIsBeingDragged = false;
		reset();
	}

	private void reset() {
		mState = STATE_RESET;
		setTipHeight(mHeaderView, 0);
		setTipHeight(mFooterView, 0);
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	private void setTipHeight(TextView tip, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tip.getLayoutParams();
		// Layout params are set only when the height changes, so repeated moves at the same
		// distance do not request a new layout.
		if (lp != null && lp.height != height) {
			lp.height = height;
			tip.setLayoutParams(lp);
		}
	}

	private boolean isPullEnabled() {
		return mState != STATE_REFRESHING;
	}

	/**
	 * 判断这次移动是否开始拉动，开始时记下方向
	 */
	private boolean checkStartDrag(float x, float y) {
		float dy = y - mInitialMotionY;
		float dx = x - mInitialMotionX;
		// The move must pass the slop and be more vertical than horizontal; a downward pull does
		// not check the mode because both modes allow it.
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && isReadyForPullStart()) {
				mPullFromStart = true;
				return true;
			}
			if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mPullFromStart = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * 按手指位置更新拉出距离和提示
	 */
	private void updatePull(float y) {
		float dy = y - mInitialMotionY;
		// A 200 px downward move gives 100 px; at density 2 that is below the 120 px threshold, so
		// the tip says 下拉刷新; a move in the other direction gives 0.
		int distance = (int) ((mPullFromStart ? dy : -dy) / FRICTION);
		if (distance < 0) {
			distance = 0;
		}
		TextView tip = mPullFromStart ? mHeaderView : mFooterView;
		tip.setVisibility(View.VISIBLE);
		// The tip stops growing at mMaxPull, but the threshold test below uses the unclipped
		// distance.
		setTipHeight(tip, Math.min(distance, mMaxPull));
		if (distance >= mThreshold) {
			mState = STATE_RELEASE_TO_REFRESH;
			tip.setText(mPullFromStart ? "松开刷新" : "松开加载更多");
		} else {
			mState = STATE_PULL_TO_REFRESH;
			tip.setText(mPullFromStart ? "下拉刷新" : "上拉加载更多");
		}
	}

	/**
	 * 松开手指：超过阈值则开始刷新，否则恢复
	 */
	private void onRelease() {
		mIsBeingDragged = false;
		// Without a listener a release past the threshold only resets, since nobody would end the
		// refresh.
		if (mState == STATE_RELEASE_TO_REFRESH && mOnRefreshListener2 != null) {
			mState = STATE_REFRESHING;
			TextView tip = mPullFromStart ? mHeaderView : mFooterView;
			tip.setText(mPullFromStart ? "正在刷新..." : "正在加载...");
			// During the refresh the tip stays at threshold height until onRefreshComplete resets
			// it.
			setTipHeight(tip, mThreshold);
			if (mPullFromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		} else {
			reset();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing the layout neither intercepts nor handles touches, so the child gets
		// them all.
		if (!isPullEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = event.getX();
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a drag starts this returns true, and the later moves of the gesture come to
			// onTouchEvent instead of the child.
			if (!mIsBeingDragged && checkStartDrag(event.getX(), event.getY())) {
				mIsBeingDragged = true;
				updatePull(event.getY());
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
		if (!isPullEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 子控件没有处理按下事件时（例如列表为空）由这里接收后续事件
			mInitialMotionX = event.getX();
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			// The rest of the gesture is claimed only when a pull in some direction is possible
			// now.
			return isReadyForPullStart() || mMode == Mode.BOTH && isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				updatePull(event.getY());
				return true;
			}
			if (checkStartDrag(event.getX(), event.getY())) {
				mIsBeingDragged = true;
				updatePull(event.getY());
				return true;
			}
			// Returning true without a drag keeps the later moves coming here, so a drag can still
			// start later in the same gesture.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// The tip is updated with the lift position first, so the release decision uses
				// the final distance.
				updatePull(event.getY());
				onRelease();
				return true;
			}
			return false;
		}
		return false;
	}
}
