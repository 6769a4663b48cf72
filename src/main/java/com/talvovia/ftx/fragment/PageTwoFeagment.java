/*
 * Second menu page that reuses the fragment_page_one layout. Only iv_1 and iv_2 stay visible,
 * getting the feedback and settings images that open Tickling and Settings. The other ten buttons
 * get the same square size but are hidden, and no message request is made here.
 */
package com.talvovia.ftx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.R;
import com.talvovia.ftx.Settings;
import com.talvovia.ftx.Tickling;
import com.talvovia.ftx.base.BaseFragment;
import com.talvovia.ftx.utils.CommonTools;

public class PageTwoFeagment extends BaseFragment {

	@ViewInject(R.id.iv_1)
	private ImageView iv_1;

	@ViewInject(R.id.iv_2)
	private ImageView iv_2;

	@ViewInject(R.id.iv_3)
	private ImageView iv_3;

	@ViewInject(R.id.iv_4)
	private ImageView iv_4;

	@ViewInject(R.id.iv_5)
	private ImageView iv_5;

	@ViewInject(R.id.iv_6)
	private ImageView iv_6;

	@ViewInject(R.id.iv_7)
	private ImageView iv_7;

	@ViewInject(R.id.iv_8)
	private ImageView iv_8;

	@ViewInject(R.id.iv_9)
	private ImageView iv_9;

	@ViewInject(R.id.iv_10)
	private ImageView iv_10;

	@ViewInject(R.id.iv_11)
	private ImageView iv_11;

	@ViewInject(R.id.iv_12)
	private ImageView iv_12;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_page_one, container,
				false);
		// Injection must come before initViews, which reads iv_1 to iv_12.
		ViewUtils.inject(this, view);
		initViews();
		return view;
	}

	private void initViews() {
		// These two replace whatever images the shared layout gives the first two buttons.
		iv_1.setImageResource(R.drawable.menu_tickling);
		iv_2.setImageResource(R.drawable.menu_set);
		ImageView[] viewlist = { iv_3, iv_4, iv_5, iv_6, iv_7, iv_8, iv_9,
				iv_10, iv_11, iv_12 };
		// Uses the same formula as PageOneFragment: (screen height − 220dp − 50dp) / 4 gives the
		// side of every square button.
		int h = CommonTools.getScreentHeight(context);
		h -= CommonTools.dip2px(context, 220);
		h -= CommonTools.dip2px(context, 50);
		h /= 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h, h);
		iv_1.setLayoutParams(params);
		iv_1.setScaleType(ScaleType.FIT_CENTER);

		iv_2.setLayoutParams(params);
		iv_2.setScaleType(ScaleType.FIT_CENTER);
		for (ImageView iv : viewlist) {
			iv.setLayoutParams(params);
			iv.setScaleType(ScaleType.FIT_CENTER);
			// INVISIBLE, unlike GONE, keeps each view's space, so the two visible buttons stay
			// where they would sit in the full grid.
			iv.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick(R.id.iv_1)
	private void onclick1(View view) {
		startActivity(new Intent(context, Tickling.class));
	}

	@OnClick(R.id.iv_2)
	private void onclick2(View view) {
		Intent intent = new Intent(context, Settings.class);
		startActivity(intent);
	}

}
