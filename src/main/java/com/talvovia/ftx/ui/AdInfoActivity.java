/*
 * Splash screen that shows an ad image for three seconds and then moves on to the next screen. The
 * image comes from a cached local file if one exists, and otherwise from a URL stored under
 * "adPath" in preferences. If neither exists, it moves on at once. The routing lives in handler
 * and is repeated in onKeyDown: it starts NotificationService and opens LoginMain, or, when the
 * "isLogin" extra is true, one of two main screens chosen by screen height.
 */
package com.talvovia.ftx.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.LoginMain;
import com.talvovia.ftx.MenuActivity;
import com.talvovia.ftx.NotificationService;
import com.talvovia.ftx.R;
import com.talvovia.ftx.base.BaseApplication;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class AdInfoActivity extends BaseAct {

	@ViewInject(R.id.iv_img)
	private ImageView iv_img;
	private String adinfo;

	/**
	 * Runs on the main thread and ignores msg.what, so the immediate message and the delayed one
	 * route the same way.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.d("====handler");
			boolean isLogin = getIntent().getExtras().getBoolean("isLogin");
			if(isLogin) {
				Intent service = new Intent(con, NotificationService.class);

				startService(service);
				// Screens taller than 2100 pixels get MainBigActivity, and all others get
				// MenuActivity.
				if(CommonTools.getScreentHeight(AdInfoActivity.this) > 2100) {
					mfu.intentPage(MainBigActivity.class ,null,act);
				} else {
					mfu.intentPage(MenuActivity.class ,null,act);
				}
			}else {
				Intent service = new Intent(con, NotificationService.class);

				startService(service);
				mfu.intentPage(LoginMain.class ,null,act);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adinfo);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		File fad = new File(BaseApplication.BASE_PATH + "minfoFtx.jpg");
		if (!fad.exists()) {
			// An empty result means no ad URL has been stored.
			adinfo = SharedPreferencesUtils.getInstance(this).getData("adPath", "");
			if(!TextUtils.isEmpty(adinfo)) {
				ImageLoader.getInstance().displayImage(adinfo, iv_img);
			} else {
				// With no image to show, it routes right away and closes the splash without
				// waiting.
				handler.sendEmptyMessage(0);
				finish();
				return;
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(BaseApplication.BASE_PATH + "minfoFtx.jpg");
			iv_img.setImageBitmap(bitmap);
		}
		
		// obtainMessage() gives what 0, which is the code onKeyDown removes, so pressing back
		// cancels this timer and stops a second navigation.
		handler.sendMessageDelayed(handler.obtainMessage(), 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back routes the same way the timer does, in its place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.d("====back");
			handler.removeMessages(0);
			boolean isLogin = getIntent().getExtras().getBoolean("isLogin");
			if(isLogin) {
				Intent service = new Intent(con, NotificationService.class);

				startService(service);
				if(CommonTools.getScreentHeight(this) > 2100) {
					mfu.intentPage(MainBigActivity.class ,null,act);
				} else {
					mfu.intentPage(MenuActivity.class ,null,act);
				}
			}else {
				Intent service = new Intent(con, NotificationService.class);

				startService(service);
				mfu.intentPage(LoginMain.class ,null,act);
			}
		}
		return false;
	}

}
