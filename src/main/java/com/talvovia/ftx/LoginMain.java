/*
 * Shows the login screen and routes a signed-in user onward. Buttons open the account login and
 * register pages or start a QQ, Weibo or WeChat login through ThreadLogin. A successful
 * third-party result arrives as an OpenIdEvent over EventBus and posts message 100 to the static
 * handler, which calls reqServer. reqServer posts to the server on a worker thread and sends a
 * result code back to the handler. On success the handler stores the user id and opens either the
 * help page for a new user or the main menu. onCreate must register with EventBus and build the
 * handler before any event is handled.
 */
package com.talvovia.ftx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.talvovia.ftx.base.BaseApplication;
import com.talvovia.ftx.event.Event;
import com.talvovia.ftx.ui.MainBigActivity;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.ThreadLogin;
import com.ypy.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * @类名 LoginMain
 * @功能描述 主登录页面
 */
public class LoginMain extends BaseAct implements View.OnClickListener {
	private ImageView btn_login, btn_reg, btn_qq, btn_wb, btn_wx;
	private Thread threadOne;
	/**
	 * Public and static so the worker thread and outside code can post to it; it is replaced each
	 * time onCreate runs.
	 */
	public static Handler handler;
	/**
	 * Static, so it is written by the worker thread or setUserid and read when message 0 is
	 * handled.
	 */
	private static int userid = 0;
	private boolean isExit = false;
	private Event.OpenIdEvent event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		EventBus.getDefault().register(this);
		initView();
		initHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only an event whose isOK is true triggers the request; the stored field is read later when
	 * message 100 is handled.
	 */
	public void onEvent(Event.OpenIdEvent event) {
		this.event = event;
		if (event != null) {
			if (event.getIsOK()) {
				handler.sendEmptyMessage(100);
			}
		}
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs for every message, so it dismisses the wait shown by reqServer whatever the
				// outcome.
				cleanWait();
				switch (msg.what) {
				case 0:
					Log.i("登录******", "userid:" + userid);
					SharedPreferences sp = getSharedPreferences("SpFTX", BaseAct.MODE_PRIVATE);
					SharedPreferences.Editor spe = sp.edit();
					spe.putInt("userid", userid);
					spe.commit();
					int h;
					// 已登录过的用户id以"*"分隔保存，新用户先进入帮助页
					String userids = sp.getString("useridstr", "");
					if (userids.equals("")) {
						userids = userid + "";
						spe.putString("useridstr", userids);
						spe.commit();
						mfu.intentPage(HelpList.class, null, act);
					} else {
						// With one stored id, for example "12": user 12 goes straight to the menu,
						// while user 7 turns the list into "12*7" and goes to the help page.
						if (userids.indexOf("*") == -1) {
							if (Integer.valueOf(userids) == userid) {
								h = CommonTools.getScreentHeight(LoginMain.this);
								// A screen taller than 2100 pixels selects the large-screen main
								// activity.
								if(h > 2100){
									mfu.intentPage(MainBigActivity.class, null, act);
								}else{
									mfu.intentPage(MenuActivity.class, null, act);
								}
							} else {
								userids += "*" + userid;
								spe.putString("useridstr", userids);
								spe.commit();
								mfu.intentPage(HelpList.class, null, act);
							}
						} else {
							// The asterisk is escaped because split takes a regex. With "12*7" and
							// user 5, no entry matches, so at the last index the list becomes
							// "12*7*5".
							String[] useridList = userids.split("\\*");
							for (int i = 0; i < useridList.length; i++) {
								if (Integer.valueOf(useridList[i]) == userid) {
									h = CommonTools.getScreentHeight(LoginMain.this);
									if(h > 2100){
										mfu.intentPage(MainBigActivity.class, null, act);
									}else{
										mfu.intentPage(MenuActivity.class, null, act);
									}
									break;
								} else if (i == useridList.length - 1) {
									userids += "*" + userid;
									spe.putString("useridstr", userids);
									spe.commit();
									mfu.intentPage(HelpList.class, null, act);
								}
							}
						}
					}
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				case 2:
					toToast("每台设备最多允许绑定3个帐号");
					break;
				case 3:
					toToast("目前注册的用户数已达上限");
					break;
				case 100:
					// Depends on onEvent having stored the event before it posted 100.
					reqServer(event.getLoginType(), event.getOpenid());
					break;
				case 404:
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	private void reqServer(final int loginType, final String loginOpenid) {

		if (mfu.isOnLine(act)) {
			showWait();
			threadOne = new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "Login.php";
						// Fields are joined with "*", and two empty fields sit between the login
						// type and the openid.
						String postStr = mfu.getBasePostStr() + "*" + loginType + "*" + "*" + "*" + loginOpenid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							Log.i("登录结果", reqStr);
							JSONObject jsonObj = new JSONObject(reqStr);
							// Codes map to handler messages: 0 means success, 99 goes to 3, 100 to
							// 1, 101 to 2, and anything else, a null reply or an exception goes to
							// 404.
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 0) {
								// Assigned before the message is sent so the handler reads the new
								// id.
								userid = jsonObj.getInt("data");
								mfu.sendMsg(handler, 0);
							} else if (errorcode == 99) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 100) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 101) {
								mfu.sendMsg(handler, 2);
							} else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
						Log.i("解析错误", "解析错误");
					}

				}
			};
			threadOne.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	public static void setUserid(int id) {
		LoginMain.userid = id;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_login)) {
			mfu.intentPage(Login.class, null, act);
		}
		if (v.equals(btn_qq)) {
			ThreadLogin.QQLogin(this);
		}
		if (v.equals(btn_wb)) {
			ThreadLogin.WBLogin(this);
		}
		if (v.equals(btn_wx)) {
			ThreadLogin.WXLogin(this);
		}
		if (v.equals(btn_reg)) {
			mfu.intentPage(Register.class, null, act);
		}
	}

	private void initView() {
		setContentView(R.layout.activity_login1);
		((TextView) findViewById(R.id.tv_tit)).setText("梦幻中超");
		LinearLayout layout_logo = (LinearLayout) findViewById(R.id.layout_logo);
		layout_logo.setPadding(0, mfi.getNewSize(sh, 1.5, 2), 0, mfi.getNewSize(sh, 1.5, 2));
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);

		// Sizes are scaled from a 640 by 1136 design to the actual screen width and height.
		mfi.addImg(iv_logo, mfi.getScaleSize(580, 640, sw), mfi.getScaleSize(243, 1136, sh));

		btn_login = (ImageView) findViewById(R.id.btn_login);
		btn_qq = (ImageView) findViewById(R.id.btn_qq);
		btn_wb = (ImageView) findViewById(R.id.btn_wb);
		btn_wx = (ImageView) findViewById(R.id.btn_wx);
		btn_reg = (ImageView) findViewById(R.id.btn_reg);

		mfi.addImg(btn_login, mfi.getScaleSize(548, 640, sw), mfi.getScaleSize(84, 1136, sh));
		mfi.addImg(btn_reg, mfi.getScaleSize(548, 640, sw), mfi.getScaleSize(84, 1136, sh));

		btn_login.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_wb.setOnClickListener(this);
		btn_wx.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press arms isExit and a timer clears it after 2000 ms. A second press in
		// that window finishes all activities.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				BaseApplication app = (BaseApplication) getApplication();
				app.finishAll();
			} else {
				isExit = true;
				Toast.makeText(con, "2秒内再按一次退出", Toast.LENGTH_SHORT).show();
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}
		}
		return false;
	}
}
