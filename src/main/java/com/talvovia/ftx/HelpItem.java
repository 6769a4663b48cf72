/*
 * Shows one help entry and returns to HelpList from either the back icon or the hardware back key.
 * The entry's title and body arrive as the rulename and ruletext extras set by HelpList's row
 * click.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpItem extends BaseAct implements View.OnClickListener {
	private ImageView btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			mfu.intentPage(HelpList.class, null, act);
		}
	}

	private void initView() {
		setContentView(R.layout.act_help_item);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(
				61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		((TextView) findViewById(R.id.tv_tit)).setText("帮助");

		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_text = (TextView) findViewById(R.id.tv_text);

		// The launching intent must carry extras: getExtras returns null otherwise, and the next
		// line would throw.
		Bundle b = getIntent().getExtras();
		String name = b.getString("rulename");
		String text = b.getString("ruletext");

		System.out.println("name=============:" + name);
		System.out.println("text=============:" + text);
		tv_name.setText(name);
		tv_text.setText(text);

		btn_back.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mfu.intentPage(HelpList.class, null, act);
		}
		// Returns false for every key, so the key is reported as unhandled even after back has
		// opened HelpList.
		return false;
	}

}
