package com.talvovia.ftx.ui;

import android.os.Bundle;

import com.talvovia.ftx.BaseAct;

/**
 * Runs only the base class's creation step, with no layout or views.
 */
public class ShortItemActivity extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
