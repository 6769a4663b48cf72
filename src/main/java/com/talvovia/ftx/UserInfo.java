/*
 * Profile screen for the signed-in user. It shows name, phone, money, team money, a maskable user
 * id and the team logo, and lets the user edit them or log out. onCreate builds the layout and
 * then starts two background requests. One reads the team logo id into tlogoid; the other fills
 * the shared map. Both post what-codes to a main-thread Handler, which renders the map and logo on
 * 0 and toasts on 404. Returning from a phone screen with result 1 repeats both requests.
 */
package com.talvovia.ftx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.ui.AddressActivity;
import com.talvovia.ftx.ui.BindPhoneActivity;
import com.talvovia.ftx.ui.ChangePhoneActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo extends BaseAct implements View.OnClickListener {
	private ImageView btn_back, btn_name, btn_out, btn_cz, btn_tel, btn_psw,
			iv_dhzxbtn, iv_yincang, iv_tlogo,iv_cdkey;
	private RelativeLayout rl_name, rl_tel, rl_psw, rl_money, rl_dhm,
			rl_teamlogo;
	private TextView tv_name, tv_tel, tv_money, tv_email, tv_bank,tv_cdkey;
	/**
	 * Created before either request starts, so the worker threads always have a target to post to.
	 */
	private Handler handler;
	/**
	 * Null until the first successful user-info reply; onClick and the handler check for null so
	 * nothing reads it early.
	 */
	private Map<String, String> map;
	/**
	 * Defaults to 1, so team_logo1 shows if the team request fails but the user info arrives.
	 */
	private int tlogoid = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because it sets the content view that ViewUtils.inject needs to
		// find address_button for the @OnClick method.
		initView();
		ViewUtils.inject(this);

		// The handler must exist before either request thread can post to it.
		initHandler();
		userTeam();
		reqUserInfo();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, including what-code 1 (errorcode 7), which has no case
				// below.
				cleanWait();
				switch (msg.what) {
				case 0:
					// Both requests send 0. If the team reply comes first, map is still null and
					// nothing is drawn; the logo appears once user info arrives. If user info
					// comes first, the later team reply redraws with the new tlogoid.
					if (map != null) {
						tv_name.setText(map.get("name"));
						tv_tel.setText(map.get("tel"));
						tv_money.setText(map.get("money") + "K");
						// The team money arrives as text and must parse as a number; the result
						// goes through getOneFloat before the "M" suffix.
						float bank = Float.valueOf(map.get("bank"));
						tv_bank.setText(mfu.getOneFloat(bank) + "M");
						setTexts();
					}
					break;
				case 404:
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT)
							.show();
					break;
				}

			}
		};
	}

	/**
	 * Maps tlogoid 1..20 to the drawable with the same number, e.g. logoid 7 gives team_logo7; any
	 * other value leaves the image as it was.
	 */
	private void setTexts() {
		if (tlogoid == 1) {
			iv_tlogo.setImageResource(R.drawable.team_logo1);
		}
		if (tlogoid == 2) {
			iv_tlogo.setImageResource(R.drawable.team_logo2);
		}
		if (tlogoid == 3) {
			iv_tlogo.setImageResource(R.drawable.team_logo3);
		}
		if (tlogoid == 4) {
			iv_tlogo.setImageResource(R.drawable.team_logo4);
		}
		if (tlogoid == 5) {
			iv_tlogo.setImageResource(R.drawable.team_logo5);
		}
		if (tlogoid == 6) {
			iv_tlogo.setImageResource(R.drawable.team_logo6);
		}
		if (tlogoid == 7) {
			iv_tlogo.setImageResource(R.drawable.team_logo7);
		}
		if (tlogoid == 8) {
			iv_tlogo.setImageResource(R.drawable.team_logo8);
		}
		if (tlogoid == 9) {
			iv_tlogo.setImageResource(R.drawable.team_logo9);
		}
		if (tlogoid == 10) {
			iv_tlogo.setImageResource(R.drawable.team_logo10);
		}
		if (tlogoid == 11) {
			iv_tlogo.setImageResource(R.drawable.team_logo11);
		}
		if (tlogoid == 12) {
			iv_tlogo.setImageResource(R.drawable.team_logo12);
		}
		if (tlogoid == 13) {
			iv_tlogo.setImageResource(R.drawable.team_logo13);
		}
		if (tlogoid == 14) {
			iv_tlogo.setImageResource(R.drawable.team_logo14);
		}
		if (tlogoid == 15) {
			iv_tlogo.setImageResource(R.drawable.team_logo15);
		}
		if (tlogoid == 16) {
			iv_tlogo.setImageResource(R.drawable.team_logo16);
		}
		if (tlogoid == 17) {
			iv_tlogo.setImageResource(R.drawable.team_logo17);
		}
		if (tlogoid == 18) {
			iv_tlogo.setImageResource(R.drawable.team_logo18);
		}
		if (tlogoid == 19) {
			iv_tlogo.setImageResource(R.drawable.team_logo19);
		}
		if (tlogoid == 20) {
			iv_tlogo.setImageResource(R.drawable.team_logo20);
		}
	}

	/**
	 * Does nothing but toast when offline, so map stays as it was.
	 */
	private void reqUserInfo() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con
								.getResources()
								.getString(R.string.api_baseurl)
								+ "GetUserInfo.php";
						System.out.println("postUrl========" + postUrl);
						// The request body is the base post string, then "*", then the user id;
						// userTeam sends the same body.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();
						System.out.println("postStr========" + postStr);
						String reqStr = mfu.getServerData(postUrl, postStr);
						// the response carries the password, so only its presence is logged
						System.out.println("获取个人信息请求===========" + (reqStr != null));
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							// A missing key or malformed JSON throws here or in the getString
							// calls below, and the catch turns it into a 404 message.
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								// Filled in a local map that replaces the field only when complete.
								Map<String, String> map = new HashMap<String, String>();
								JSONObject obj = new JSONObject(data);
								map.put("bank", obj.getString("teammoney"));
								// The user id is stored under "email"; onClick shows it when the
								// mask is toggled off.
								map.put("email", obj.getString("userid"));
								map.put("name", obj.getString("name"));
								// Kept only so onClick can check for a blank password, which marks
								// an account that cannot change its password here.
								map.put("psw", obj.getString("password"));
								String tel = obj.getString("tel");
								// Any phone value shorter than 11 characters, including empty, is
								// replaced by the placeholder, which onClick compares against to
								// choose binding or changing.
								if (tel.equals("") || tel.length() < 11) {
									tel = "暂未设置";
								}
								map.put("tel", tel);
								map.put("money", obj.getString("money"));
								UserInfo.this.map = map;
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
			}.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only tlogoid is written here; the drawing happens when the handler gets code 0 and map is
	 * already loaded.
	 */
	private void userTeam() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "UserTeam.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out.println("个人信息========="+reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONObject jso = new JSONObject(data);
								// getInt throws if the reply has no logoid, and the catch reports
								// 404.
								tlogoid = jso.getInt("logoid");
								mfu.sendMsg(handler, 0);
							} else if (errorcode == 7) {
								mfu.sendMsg(handler, 1);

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
		} else {
			toToast("请检查您的网络");
		}
	}

	@Override
	public void onClick(View v) {
		// The rows that read the loaded user info do nothing until it has arrived.
		if (v.equals(iv_yincang) && map != null) {
			// The check compares against the mask itself, so any other text, including the
			// layout's initial text, is masked on the next click.
			if (tv_email.getText().toString().equals("*********")) {
				tv_email.setText(map.get("email"));
				iv_yincang.setImageResource(R.drawable.ic_img_kai);
			} else {
				tv_email.setText("*********");
				iv_yincang.setImageResource(R.drawable.ic_img_bi);
			}
		}
		if (v.equals(btn_back)) {
			finish();
		}
		if (v.equals(btn_out)) {
			// Logout empties the shared player list and sets the stored userid to 0 before opening
			// the login screen. commit writes synchronously, so the value is saved before
			// navigation.
			ArrList.cplayers.clear();
			SharedPreferences sp = getSharedPreferences("SpFTX", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("userid", 0);
			editor.commit();
			mfu.intentPage(LoginMain.class, null, act);
		}
		if (v.equals(rl_name)) {
			Bundle b = new Bundle();
			b.putInt("tag", 1);
			mfu.intentPage(EditInfo.class, b, act);
		}
		if (v.equals(rl_tel) && map != null) {
			Log.i("手机号", map.get("tel"));
			if ("暂未设置".equals(map.get("tel"))) {
				// Request code 1 matches the check in onActivityResult, so either phone screen can
				// trigger a reload.
				startActivityForResult(new Intent(this,
						BindPhoneActivity.class), 1);
			} else {
				startActivityForResult(new Intent(this,
						ChangePhoneActivity.class), 1);
			}
		}
		if (v.equals(rl_teamlogo)) {
			Bundle b = new Bundle();
			b.putInt("tag", 4);
			mfu.intentPage(EditTeamlogo.class, b, act);
		}

		if (v.equals(rl_psw) && map != null) {
			// A blank stored password stops here with a toast instead of opening the edit screen.
			if (map.get("psw").trim().equals("")) {
				toToast("第三方登录的帐号请于第三方修改密码");
				return;
			}
			Bundle b = new Bundle();
			b.putInt("tag", 3);
			mfu.intentPage(EditInfo.class, b, act);
		}
		if (v.equals(rl_money)) {
			startActivity(new Intent(this, ReConsum.class));
		}
		if (v.equals(rl_dhm)) {
			mfu.intentPage(Cdkey.class, null, act);
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		setContentView(R.layout.act_userinfo_xinban);

		iv_yincang = (ImageView) findViewById(R.id.iv_yincang);
		iv_yincang.setOnClickListener(this);

		btn_back = (ImageView) findViewById(R.id.iv_back);
		// Each size is a design number scaled against 640 for widths or 1136 for heights; the same
		// pairs repeat for every icon (68×69) and row button (115×60).
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));

		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("我的信息");

		ImageView iv_name = (ImageView) findViewById(R.id.iv_name);
		mfi.addImg(iv_name, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn_name = (ImageView) findViewById(R.id.iv_namebtn);
		mfi.addImg(btn_name, mfi.getScaleSize(115, 640, sw),
				mfi.getScaleSize(60, 1136, sh));

		ImageView iv_tel = (ImageView) findViewById(R.id.iv_tel);
		mfi.addImg(iv_tel, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		btn_tel = (ImageView) findViewById(R.id.iv_telbtn);
		mfi.addImg(btn_tel, mfi.getScaleSize(115, 640, sw),
				mfi.getScaleSize(60, 1136, sh));

		ImageView iv_psw = (ImageView) findViewById(R.id.iv_psw);
		mfi.addImg(iv_psw, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));
		rl_psw = (RelativeLayout) findViewById(R.id.rl_psw);
		btn_psw = (ImageView) findViewById(R.id.iv_pswbtn);
		mfi.addImg(btn_psw, mfi.getScaleSize(115, 640, sw),
				mfi.getScaleSize(60, 1136, sh));

		ImageView iv_money = (ImageView) findViewById(R.id.iv_money);
		mfi.addImg(iv_money, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));
		rl_money = (RelativeLayout) findViewById(R.id.rl_money);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_cz = (ImageView) findViewById(R.id.iv_moneybtn);
		mfi.addImg(btn_cz, mfi.getScaleSize(115, 640, sw),
				mfi.getScaleSize(60, 1136, sh));

		ImageView iv_bank = (ImageView) findViewById(R.id.iv_bank);
		mfi.addImg(iv_bank, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));
		tv_bank = (TextView) findViewById(R.id.tv_bank);

		ImageView iv_email = (ImageView) findViewById(R.id.iv_email);
		mfi.addImg(iv_email, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));
		tv_email = (TextView) findViewById(R.id.tv_email);
		
		ImageView iv_cdkey = (ImageView) findViewById(R.id.iv_cdkey);
		mfi.addImg(iv_cdkey, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));
		ImageView iv_address = (ImageView) findViewById(R.id.iv_address);
		mfi.addImg(iv_address, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));
		tv_cdkey = (TextView) findViewById(R.id.tv_cdkey);

		iv_dhzxbtn = (ImageView) findViewById(R.id.iv_dhzxbtn);
		mfi.addImg(iv_dhzxbtn, mfi.getScaleSize(115, 640, sw),
				mfi.getScaleSize(60, 1136, sh));
		rl_dhm = (RelativeLayout) findViewById(R.id.rl_dhm);

		ImageView iv_teaname = (ImageView) findViewById(R.id.iv_teaname);
		mfi.addImg(iv_teaname, mfi.getScaleSize(68, 640, sw),
				mfi.getScaleSize(69, 1136, sh));

		iv_tlogo = (ImageView) findViewById(R.id.iv_tlogo);
		rl_teamlogo = (RelativeLayout) findViewById(R.id.rl_teamlogo);
		btn_cz = (ImageView) findViewById(R.id.iv_moneybtn);
		mfi.addImg(btn_cz, mfi.getScaleSize(115, 640, sw),
				mfi.getScaleSize(60, 1136, sh));

		// What is left of sw after the scaled 228-unit logout button and 50 dp is halved, so the
		// two side images get equal width.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50.0F)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		btn_out = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_out, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_out.setImageDrawable(con.getResources().getDrawable(
				R.drawable.btn_out));

		btn_back.setOnClickListener(this);
		btn_out.setOnClickListener(this);
		btn_name.setOnClickListener(this);
		btn_tel.setOnClickListener(this);
		btn_psw.setOnClickListener(this);
		btn_cz.setOnClickListener(this);
		iv_dhzxbtn.setOnClickListener(this);
		rl_teamlogo.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_psw.setOnClickListener(this);
		rl_money.setOnClickListener(this);
		rl_dhm.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from request 1 reloads; a cancelled phone screen leaves the shown
		// data as is.
		if (requestCode == 1 && resultCode == 1) {
			userTeam();
			reqUserInfo();
		}
	}
	/**
	 * Bound by ViewUtils.inject in onCreate, not by the setOnClickListener calls in initView.
	 */
	@OnClick(R.id.address_button)
	private void addressOnClick(View view) {
		startActivity(new Intent(this,AddressActivity.class));
	}
}
