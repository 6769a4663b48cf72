/*
 * Keeps the item list for a list adapter: setDataToAdapter swaps in the caller's list and
 * notifies, count and items are read from that list, and subclasses supply only getView.
 */
package com.talvovia.ftx.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器基类：保存数据列表，子类只需实现getView
 */
public abstract class BaseAdapter2<T> extends BaseAdapter {
	protected LayoutInflater layoutInflater;
	protected List<T> list = new ArrayList<T>();

	public BaseAdapter2(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置数据并刷新
	 */
	public void setDataToAdapter(List<T> list) {
		// A null list becomes empty, so getCount returns 0 instead of failing.
		if (list == null) {
			list = new ArrayList<T>();
		}
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when the list is replaced.
		return position;
	}
}
