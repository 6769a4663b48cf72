/*
 * Binds a phone number to the current user in two steps: request an SMS verification code for the
 * entered number, then submit the number with that code. Each step runs its HTTP call on a
 * background thread and reports a result code to handler. Handler shows a message or, after a
 * successful bind, returns result 1 and closes. The shared field type tells handler which step a
 * message belongs to, so each step sets it before starting its thread. A 60-second countdown on
 * the code button starts after a successful send.
 */
package com.talvovia.ftx.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.MyCheck;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseAct {

	private ImageView btn_back;
	private ImageView btn_sub;
	@ViewInject(R.id.btn_yzm)
	private Button btn_yzm;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_yzm)
	private EditText et_yzm;
	private String phoneStr;
	private TimeCount time;
	/**
	 * Set only when the server confirms a code was sent; until then submit is ignored.
	 */
	private boolean isYzmOk = false; // 验证码是否已发送
	/**
	 * Read by handler on the main thread to decide how to read msg.what.
	 */
	private int type = 0; // 0 发送验证码 1 绑定手机号

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cleanWait();
			// In the send step, the server's errorcode values are passed through unchanged.
			if (type == 0) {
				switch (msg.what) {
				case 0:
					// Enables submission and locks the code button for 60 seconds through time.
					isYzmOk = true;
					time.start();//发送成功之后倒计时
					Toast.makeText(con, "验证码已通过短信发送至指定手机号", Toast.LENGTH_SHORT).show();
					break;
				case 99:
					toToast("目前注册的用户数已达上限");
					break;
				case 11:
					toToast("该手机号已被注册");
					break;
				case 6:
					Toast.makeText(con, "请输出正确的手机号", Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(con, "每小时最多发送3次验证码", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				// Bind step: 0 means the phone is bound, and setResult(1) lets the caller detect
				// success.
				switch (msg.what) {
				case 0:
					setResult(1);
					finish();
					break;
				case 11:
					toToast("该手机号已被注册");
					break;
				case 21:
					toToast("请填写有效的手机号");
					break;
				default:
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		// 60000 ms in total with 1000 ms ticks gives a one-minute countdown updated every second.
		time = new TimeCount(60000, 1000);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("绑定手机号");

		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(con.getResources().getDrawable(
				R.drawable.b_sub));

		btn_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting with no code entered, or before a successful send, does nothing and
				// shows no message.
				if (!TextUtils.isEmpty(et_yzm.getText() + "") && isYzmOk) {
					changePhone();
				}

			}
		});

	}

	// 点击获取验证码
	@OnClick(R.id.btn_yzm)
	public void sendYZM(View v) {
		// phoneStr is assigned before validation and is the number changePhone later sends.
		phoneStr = et_phone.getText().toString().trim();
		if (phoneStr.equals("")) {
			toToast("请输入手机号");
		} else if(!MyCheck.isTel(phoneStr)) {// 验证手机的正则
			toToast("请输入有效的手机号");
		}else {
			setYzm();
		}
	}

	/**
	 * 发送短信验证码
	 * 
	 */
	private void setYzm() {
		type = 0;
		new Thread() {

			@Override
			public void run() {
				try {
					String postUrl = con.getResources().getString(
							R.string.api_baseurl)
							+ "SendSMS.php";
					String postStr = mfu.getBasePostStr() + "*" + phoneStr
							+ "*" + "3";
					// postStr=baseNoSeck*phone*3
					String reqStr = mfu.getServerData(postUrl, postStr);
					// A null response and any exception both report 404, which falls to the
					// default server-busy message.
					if (reqStr != null) {
						JSONObject jo = new JSONObject(reqStr);
						int errorcode = jo.getInt("errorcode");
						mfu.sendMsg(handler, errorcode);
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

	/**
	 * 绑定手机号
	 */
	private void changePhone() {
		type = 1;
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {

				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "EditUserInfo.php";
						// The post string is base*userid*3*phone*code.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + "3" + "*" + phoneStr
								+ "*" + et_yzm.getText();
						// postStr=baseNoSeck*userid*3*phone*验证码
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("修改手机号====", reqStr);
						if (reqStr != null) {
							JSONObject jo = new JSONObject(reqStr);
							int errorcode = jo.getInt("errorcode");
						System.out.println("errorcode=============="+errorcode);
							// Server codes are translated to local codes 0 to 8 or 404. In the
							// bind branch of handler, only 0 has its own case among these, so the
							// rest show the default message.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 15) {
								mfu.sendMsg(handler, 2);
							} else if (errorcode == 21) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 16) {
								mfu.sendMsg(handler, 4);
							} else if (errorcode == 17) {
								mfu.sendMsg(handler, 5);
							} else if (errorcode == 19) {
								mfu.sendMsg(handler, 6);
							} else if (errorcode == 20) {
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 0) {
								mfu.sendMsg(handler, 0);// 成功
							} else if(errorcode == 24){
								mfu.sendMsg(handler, 8);
							}else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(404);
					}
				};
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	/**
	 * Countdown that keeps btn_yzm unclickable and shows the remaining seconds on each tick, then
	 * makes it clickable again with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_yzm.setText("重新获取验证码");
			btn_yzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_yzm.setClickable(false);
			// Integer division truncates, e.g. 59800 ms shows as 59.
			btn_yzm.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}
}
