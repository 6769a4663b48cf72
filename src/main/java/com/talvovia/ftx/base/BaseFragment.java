/*
 * Base fragment that keeps the host activity, builds MinfoImg and MinfoUtils helpers for it, and
 * adds a slide transition to every startActivity. onAttach runs before onCreate in the fragment
 * lifecycle, so the helpers receive the activity that was already stored.
 */
package com.talvovia.ftx.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.MinfoImg;
import com.talvovia.ftx.utils.MinfoUtils;

public class BaseFragment extends Fragment {
	
	protected Activity context;
	protected MinfoImg mfi;
	protected MinfoUtils mfu;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.i("onAttach");
		this.context = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mfi = new MinfoImg(context);
		mfu = new MinfoUtils(context);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The transition is applied to the host activity after the start call, using in_left and
		// out_right.
		context.overridePendingTransition(R.anim.in_left, R.anim.out_right);
	}

}
