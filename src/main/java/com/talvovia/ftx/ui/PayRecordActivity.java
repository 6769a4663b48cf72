/*
 * Shows a screen titled as the recharge record, sizing a back image from the screen width and
 * height.
 */
package com.talvovia.ftx.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.R;

public class PayRecordActivity extends BaseAct {

	@ViewInject(R.id.iv_back)
	private ImageView btn_back;

	@ViewInject(R.id.tv_tit)
	private TextView tv_tit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_record);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		// Width comes from 101 against 640 with sw, and height from 61 against 1136 with sh.
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(
				R.drawable.b_back));
		tv_tit.setText("充值记录");
	}
}
