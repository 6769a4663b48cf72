package com.talvovia.ftx;

import android.view.View;

import com.talvovia.ftx.popwindowing.SharePop;

/**
 * 他人的荣誉: the honours of the user whose id comes in the extra "userid"; shared as SharePop type
 * "2" with that user's name.
 */
public class HonorOtherActivity extends HonorActivity {

	@Override
	protected String honorUserid() {
		return getIntent().getStringExtra("userid");
	}

	@Override
	protected void share(View v, String url) {
		SharePop pop = new SharePop(this);
		pop.setPlayerName(username);
		pop.showPop(v, "2", url);
	}
}
