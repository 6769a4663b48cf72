/*
 * Supplies a ListView to PullToRefreshBase and tells it when the list is scrolled fully to the top
 * or bottom, which decides whether a down or up pull may start.
 */
package com.talvovia.ftx.views.pulltorefesh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// 与容器在布局里的id区分开
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// An empty or not yet laid-out list always allows a pull down.
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		// The first row counts as at the top when its top edge is at or below the top padding.
		return first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getCount();
		// An empty list never allows an up pull, so loading more needs at least one row.
		if (count == 0 || lv.getChildCount() == 0) {
			return false;
		}
		if (lv.getLastVisiblePosition() < count - 1) {
			return false;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// The last row counts as at the bottom when its bottom edge is within the height minus the
		// bottom padding.
		return last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
