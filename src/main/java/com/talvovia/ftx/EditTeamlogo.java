/*
 * Lets the user pick one of twenty team logos, shown four per page across five swipeable pages,
 * and posts the choice to the server's EditUserInfo.php. initView inflates the five page layouts,
 * registers every logo image as a click target and gives the pager an adapter over the page list.
 * A logo click stores its number in logoid and calls reqEditInfo, which posts on a background
 * thread and turns the server's errorcode into a small message code for the handler built in
 * initHandler. The handler clears the wait indicator and shows a toast, or on success returns to
 * UserInfo.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditTeamlogo extends BaseAct implements View.OnClickListener {

	private ImageView btn_back,btn_sub,btn_help;

	private EditText et_one, et_two, et_three;
	// 新旧密码
	private LinearLayout layout_newpsw, layout_twopsw;
	private String nameStr = "", telStr = "", oldpswStr, newpswStr,
			conpswStr;
	/**
	 * Number of the logo last clicked, 1 to 20; the request thread reads it when it builds the
	 * post string.
	 */
	private int logoid = 1;
	
	private ViewPager viewPager;
	/**
	 * Holds the five pages in display order; the adapter reads it by position.
	 */
	private List<View> viewList;//view数组
	/**
	 * Each iv_tlogoN maps to logoid N in onClick.
	 */
	private ImageView iv_tlogo1,iv_tlogo2,iv_tlogo3,iv_tlogo4,iv_tlogo5;//球队logo选定图标
	private ImageView iv_tlogo6,iv_tlogo7,iv_tlogo8,iv_tlogo9,iv_tlogo10;
	private ImageView iv_tlogo11,iv_tlogo12,iv_tlogo13,iv_tlogo14,iv_tlogo15;
	private ImageView iv_tlogo16,iv_tlogo17,iv_tlogo18,iv_tlogo19,iv_tlogo20;
	
	/**
	 * Built in initHandler; the worker thread reports back only through it.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initHandler();
	}

	private void initHandler() {
		// A Handler made with no Looper binds to the creating thread's looper, here the main
		// thread from onCreate, so handleMessage may show toasts and change pages.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs before the switch so the wait indicator is dismissed for every code,
				// including ones with no case.
				cleanWait();
				switch (msg.what) {
				// Catch-all sent for an unknown errorcode, a null reply or any exception in the
				// request thread.
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				case 2: // 昵称格式错误
					toToast("昵称格式不符合要求");
					break;
				case 3:
					toToast("请填写有效的手机号");
					break;
				case 4:
					toToast("旧密码格式不符合要求");
					break;
				case 5:
					toToast("新密码格式不符合要求");
					break;
				case 6:
					toToast("两次输入密码不一致");
					break;
				case 7:
					toToast("旧密码有误");
					break;
				case 8:
					toToast("昵称不能包含敏感词");
					break;
				// Success: leave for the UserInfo page.
				case 0:
					mfu.intentPage(UserInfo.class, null, act);
					break;
				}
			}
		};
	}

	private void reqEditInfo() {
		// When offline, only a toast is shown: no wait indicator and no thread.
		if (mfu.isOnLine(act)) {
			showWait();
			// The network call runs off the main thread, and its result returns only as a message
			// to handler.
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "EditUserInfo.php";
						// Fields are joined with '*': base string, user id, a fixed 4, then
						// logoid; choosing logo 7 gives base*userid*4*7.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + 4 + "*" + logoid;
						System.out.println("球队logoid=========："+postStr);
						String reqStr = mfu.getServerData(postUrl, postStr);
						// A null reply is treated the same as a busy server.
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							System.out.println("errorcode=============="+errorcode);

							// Server codes map to handler codes, e.g. errorcode 20 sends 7, which
							// shows the wrong old password toast; 0 sends 0 and any unlisted code
							// sends 404.
							if (errorcode == 7){
								mfu.sendMsg(handler, 1);
							}else if (errorcode == 15) {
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
								mfu.sendMsg(handler, 0);
							} else if (errorcode == 24) {
								mfu.sendMsg(handler, 8);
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
		// View.equals is identity here, so at most one of these separate if blocks matches a given
		// click.
		if (v.equals(btn_back)) {
			mfu.intentPage(UserInfo.class, null, act);
		}
		// logoid is set before reqEditInfo so the new thread reads the value just chosen.
		if (v.equals(iv_tlogo1)) {
			logoid = 1;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo2)) {
			logoid = 2;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo3)) {
			logoid = 3;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo4)) {
			logoid = 4;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo5)) {
			logoid = 5;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo6)) {
			logoid = 6;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo7)) {
			logoid = 7;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo8)) {
			logoid = 8;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo9)) {
			logoid = 9;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo10)) {
			logoid = 10;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo11)) {
			logoid = 11;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo12)) {
			logoid = 12;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo13)) {
			logoid = 13;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo14)) {
			logoid = 14;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo15)) {
			logoid = 15;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo16)) {
			logoid = 16;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo17)) {
			logoid = 17;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo18)) {
			logoid = 18;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo19)) {
			logoid = 19;
			reqEditInfo();
		}
		if (v.equals(iv_tlogo20)) {
			logoid = 20;
			reqEditInfo();
		}
	}

	private void initView() {
		setContentView(R.layout.act_editteamlogo);

		btn_back = (ImageView) findViewById(R.id.iv_back);
		// Back button size comes from mfi.getScaleSize with 101 of 640 against sw and 61 of 1136
		// against sh.
		mfi.addImg(btn_back,
				mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));

		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("球队标志");

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewList = new ArrayList<View>();
		
		// Inflated with no parent; the adapter attaches the page later, so the logos are looked up
		// on the page view rather than on the activity.
		View view1 = LayoutInflater.from(this).inflate(R.layout.item_teamlogo1, null);
		iv_tlogo1 = (ImageView) view1.findViewById(R.id.iv_tlogo1);
		iv_tlogo2 = (ImageView) view1.findViewById(R.id.iv_tlogo2);
		iv_tlogo3 = (ImageView) view1.findViewById(R.id.iv_tlogo3);
		iv_tlogo4 = (ImageView) view1.findViewById(R.id.iv_tlogo4);
		
		View view2 = LayoutInflater.from(this).inflate(R.layout.item_teamlogo2, null);
		iv_tlogo5 = (ImageView) view2.findViewById(R.id.iv_tlogo5);
		iv_tlogo6 = (ImageView) view2.findViewById(R.id.iv_tlogo6);
		iv_tlogo7 = (ImageView) view2.findViewById(R.id.iv_tlogo7);
		iv_tlogo8 = (ImageView) view2.findViewById(R.id.iv_tlogo8);
		
		View view3 = LayoutInflater.from(this).inflate(R.layout.item_teamlogo3, null);
		iv_tlogo9 = (ImageView) view3.findViewById(R.id.iv_tlogo9);
		iv_tlogo10 = (ImageView) view3.findViewById(R.id.iv_tlogo10);
		iv_tlogo11 = (ImageView) view3.findViewById(R.id.iv_tlogo11);
		iv_tlogo12 = (ImageView) view3.findViewById(R.id.iv_tlogo12);
		
		View view4 = LayoutInflater.from(this).inflate(R.layout.item_teamlogo4, null);
		iv_tlogo13 = (ImageView) view4.findViewById(R.id.iv_tlogo13);
		iv_tlogo14 = (ImageView) view4.findViewById(R.id.iv_tlogo14);
		iv_tlogo15 = (ImageView) view4.findViewById(R.id.iv_tlogo15);
		iv_tlogo16 = (ImageView) view4.findViewById(R.id.iv_tlogo16);
		
		View view5 = LayoutInflater.from(this).inflate(R.layout.item_teamlogo5, null);
		iv_tlogo17 = (ImageView) view5.findViewById(R.id.iv_tlogo17);
		iv_tlogo18 = (ImageView) view5.findViewById(R.id.iv_tlogo18);
		iv_tlogo19 = (ImageView) view5.findViewById(R.id.iv_tlogo19);
		iv_tlogo20 = (ImageView) view5.findViewById(R.id.iv_tlogo20);
		
		// Add order fixes page order: logos 1 to 4 on page 0 through 17 to 20 on page 4.
		viewList.add(view1);// 添加view
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
		viewList.add(view5);
		// Set after the list is filled because getCount returns the list size.
		viewPager.setAdapter(new MyPagerAdapter());
		
		
		btn_back.setOnClickListener(this);
		iv_tlogo1.setOnClickListener(this);
		iv_tlogo2.setOnClickListener(this);
		iv_tlogo3.setOnClickListener(this);
		iv_tlogo4.setOnClickListener(this);
		iv_tlogo5.setOnClickListener(this);
		iv_tlogo6.setOnClickListener(this);
		iv_tlogo7.setOnClickListener(this);
		iv_tlogo8.setOnClickListener(this);
		iv_tlogo9.setOnClickListener(this);
		iv_tlogo10.setOnClickListener(this);
		iv_tlogo11.setOnClickListener(this);
		iv_tlogo12.setOnClickListener(this);
		iv_tlogo13.setOnClickListener(this);
		iv_tlogo14.setOnClickListener(this);
		iv_tlogo15.setOnClickListener(this);
		iv_tlogo16.setOnClickListener(this);
		iv_tlogo17.setOnClickListener(this);
		iv_tlogo18.setOnClickListener(this);
		iv_tlogo19.setOnClickListener(this);
		iv_tlogo20.setOnClickListener(this);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to UserInfo; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mfu.intentPage(UserInfo.class, null, act);
		}
		return false;
	}
	
	/**
	 * Uses each page view itself as the pager's key object.
	 */
	public class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches by identity, which holds because instantiateItem returns the very view it
			// added.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in viewList and is reused when the page is
			// instantiated again.
			container.removeView(viewList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

}
