/*
 * Registers a new account with a phone number, password and SMS code. The code button checks the
 * phone number and asks the server to send an SMS; on success the handler starts TimeCount, which
 * locks that button for sixty seconds. The submit button validates all four fields locally before
 * reqRegister posts them. Both worker threads turn the server's errorcode into a handler message,
 * and the handler shows the matching toast. On success the new user id is saved in shared
 * preferences, and the screen moves to HelpList for an id not yet recorded on this device, or to
 * MenuActivity for one already recorded.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.ui.FuWuTiaoKuanActivity;
import com.talvovia.ftx.utils.MyCheck;

import org.json.JSONObject;

public class Register extends BaseAct implements View.OnClickListener {
	private ImageView btn_back, btn_help, btn_sub;
	private String phoneStr = "", pswStr = "", pswStr2 = "", yzm = "";
	private EditText et_email, et_psw, et_psw2, et_yanzm;
	/**
	 * Written by the registration thread before it sends message 0; the handler reads it on the
	 * main thread.
	 */
	private static int userid = 0;

	/**
	 * One per screen, so a finished screen is not kept alive through it.
	 */
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Runs after initView has set the content view, so xUtils can find tv_fwtk and bind
		// fwtkOnClick to it.
		ViewUtils.inject(this);
		initHandler();

		findViewById(R.id.rl_jpyc).setOnClickListener(this);
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				cleanWait();
				switch (msg.what) {
				case 0:
					// The id is saved under "userid" on every success, while "useridstr"
					// separately keeps each id registered on this device, joined by "*".
					SharedPreferences sp = getSharedPreferences("SpFTX", MODE_PRIVATE);
					SharedPreferences.Editor spe = sp.edit();
					spe.putInt("userid", userid);
					spe.commit();
					String userids = sp.getString("useridstr", "");
					if (userids.equals("")) {
						userids = userid + "";
						spe.putString("useridstr", userids);
						spe.commit();
						mfu.intentPage(HelpList.class, null, act);
					} else {
						// A single stored id has no separator and is compared directly.
						if (userids.indexOf("*")==-1) {
							if(Integer.valueOf(userids).intValue()==userid){
								mfu.intentPage(MenuActivity.class, null, act);
							}else{
								userids += "*" + userid;
								spe.putString("useridstr", userids);
								spe.commit();
								mfu.intentPage(HelpList.class, null, act);
							}
						}else{
							// The separator is escaped because split takes a regular expression.
							// With "12*34" and userid 34 the loop matches at index 1 and opens
							// MenuActivity; with userid 56 no index matches, so at the last index
							// the list becomes "12*34*56" and HelpList opens.
							String[] useridList = userids.split("\\*");	 	
							for (int i = 0; i < useridList.length; i++) {
								if(Integer.valueOf(useridList[i]).intValue() == userid ){
									mfu.intentPage(MenuActivity.class, null, act);
									break;
								}
								if(i==useridList.length-1){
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
					toToast("请输入有效的手机号码");
					break;
				case 2:
					toToast("密码格式不符合要求");
					break;
				case 3:
					toToast("目前注册的用户数已达上限");
					break;
				case 6:
					toToast("每台设备最多允许绑定3个帐号");
					break;
				case 7:
					toToast("两次输入密码不一致");
					break;
				case 8:
					toToast("该手机号已被注册");
					break;
				case 100:
					Toast.makeText(con, "请输出正确的手机号", Toast.LENGTH_SHORT).show();
					break;
				case 101:
					Toast.makeText(con, "每小时最多发送3次验证码", Toast.LENGTH_SHORT).show();
					break;
				case 102:
					// The countdown starts only once the server confirms the SMS was sent, so a
					// failed request leaves the button usable.
					time.start();
					Toast.makeText(con, "验证码已通过短信发送至指定手机号", Toast.LENGTH_SHORT).show();
					break;
				case 404:
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					break;

				}
			}
		};
	}

	private void reqRegister() {
		if (mfu.isOnLine(act)) {
			showWait();
			threadOne = new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "Register.php";
						// Fields follow the base post string, joined with "*", in the order phone,
						// password, confirmation, code.
						String postStr = mfu.getBasePostStr() + "*" + phoneStr + "*" + pswStr + "*" + pswStr2 + "*" + yzm;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Server codes are remapped to the handler's own message numbers, for
							// example server 6 becomes message 1 and server 100 becomes message 6;
							// any code not listed becomes 404.
							if (errorcode == 100) {
								mfu.sendMsg(handler, 6);
							} else if (errorcode == 99) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 6) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 7) {
								mfu.sendMsg(handler, 2);
							} else if (errorcode == 8) {
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 11) {
								mfu.sendMsg(handler, 8);
							} else if (errorcode == 0) {
								// Success carries the new user id as the integer data field; it is
								// stored before the message is sent so the handler sees it.
								userid = jsonObj.getInt("data");
								mfu.sendMsg(handler, 0);
							} else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			};
			threadOne.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void alertHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		View v = LayoutInflater.from(this).inflate(R.layout.alert_help, null);
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		// Set after show(), because the dialog installs its own layout when first shown and would
		// replace a view set before that.
		alert.setContentView(v);
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs rather than else-if, so a click still reaches the id switch below
		// unless a validation step returns first.
		if (v.equals(btn_back)) {
			mfu.intentPage(LoginMain.class, null, act);
		}
		if (v.equals(btn_help)) {
			alertHelp();
		}
		if (v.equals(btn_sub)) {
			// Validation stops at the first failure, in this order: phone present and valid,
			// password present and in the allowed format, confirmation present and equal, code
			// present; only then is the request sent.
			phoneStr = et_email.getText().toString().trim();
			if (phoneStr.equals("")) {
				toToast("请输入手机号");
				return;
			} else {
				if (!MyCheck.isTel(phoneStr)) {
					toToast("请输入有效的手机号码");
					return;
				}
			}
			pswStr = et_psw.getText().toString().trim();
			if (pswStr.equals("")) {
				toToast("请输入密码");
				return;
			} else {
				if (!MyCheck.isPsw(pswStr)) {
					toToast("密码格式不符合要求");
					return;
				}
			}
			pswStr2 = et_psw2.getText().toString().trim();
			if (pswStr2.equals("")) {
				toToast("请输入确认密码");
				return;
			} else {
				if (!pswStr.equals(pswStr2)) {
					toToast("两次输入密码不一致");
					return;
				}
			}
			yzm = et_yanzm.getText().toString().trim();
			if (yzm.equals("")) {
				toToast("请输入验证码");
				return;
			}
			reqRegister();
		}
		switch (v.getId()) {
		case R.id.rl_jpyc:

			// 收起键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		default:
			break;
		}
	}

	private TimeCount time;
	private Button btn_yzm;

	private void initView() {
		setContentView(R.layout.activity_login3);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("注册");
		btn_help = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_help, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_help.setImageDrawable(getResources().getDrawable(R.drawable.b_help));

		LinearLayout layout_input = (LinearLayout) findViewById(R.id.layout_input);
		layout_input.setPadding(mfu.dip2px(con, 20), mfi.getNewSize(sh, 1.7, 2), mfu.dip2px(con, 20), 0);

		et_email = (EditText) findViewById(R.id.et_email);
		et_psw = (EditText) findViewById(R.id.et_psw);
		et_psw2 = (EditText) findViewById(R.id.et_psw2);
		et_yanzm = (EditText) findViewById(R.id.et_yanzm);

		// The width left beside the submit button after subtracting its scaled width and 50dp,
		// halved so the two side images share it equally.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));

		// 一分钟倒计时
		time = new TimeCount(60000, 1000);
		btn_yzm = (Button) findViewById(R.id.btn_yzm);
		btn_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Read again here because the SMS request uses the phone field on its own,
				// independent of the submit button.
				phoneStr = et_email.getText().toString().trim();
				if (phoneStr.equals("")) {
					toToast("请输入手机号");
					return;
				} else {
					if (!MyCheck.isTel(phoneStr)) {
						toToast("请输入有效的手机号码");
						return;
					}
				}
				new Thread() {
					@Override
					public void run() {
						try {
							String postUrl = con.getResources().getString(R.string.api_baseurl) + "SendSMS.php";
							String postStr = mfu.getBasePostStr() + "*" + phoneStr + "*" + 1;
							String reqStr = mfu.getServerData(postUrl, postStr);
							if (reqStr != null) {
								JSONObject jsonObj = new JSONObject(reqStr);
								int errorcode = jsonObj.getInt("errorcode");
								// Server 6 and 8 map to messages 100 and 101, server 11 reuses
								// message 8 from registration, and success maps to 102, which
								// starts the countdown.
								if (errorcode == 6) {
									mfu.sendMsg(handler, 100);
								} else if (errorcode == 99) {
									mfu.sendMsg(handler, 3);
								} else if (errorcode == 8) {
									mfu.sendMsg(handler, 101);
								} else if (errorcode == 11) {
									mfu.sendMsg(handler, 8);
								} else if (errorcode == 0) {
									mfu.sendMsg(handler, 102);
								} else {
									mfu.sendMsg(handler, 404);
								}
							} else {
								mfu.sendMsg(handler, 404);
							}
						} catch (Exception e) {
							mfu.sendMsg(handler, 404);
							e.printStackTrace();
						}
					}
				}.start();
			}
		});

		btn_back.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the back key is handled, returning to the login screen; every key, handled or
			// not, returns false.
			mfu.intentPage(LoginMain.class, null, act); // 按返回键跳转
			break;

		default:
			break;
		}
		return false;
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			btn_yzm.setText("重新获取验证码");
			btn_yzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Set on each tick, so the button stays disabled until onFinish; with 59000 ms left it
			// shows "59秒后可重新发送".
			btn_yzm.setClickable(false);
			btn_yzm.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}

	private Thread threadOne;

	@OnClick(R.id.tv_fwtk)
	public void fwtkOnClick(View view) {
		Intent intent = new Intent(this, FuWuTiaoKuanActivity.class);
		startActivity(intent);
	}
}
