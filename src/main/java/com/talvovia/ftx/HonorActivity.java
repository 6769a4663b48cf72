/*
 * Shows six honour badges for one user's team. onCreate builds the handler first, then the views,
 * then starts userTeam. userTeam's worker thread posts to UserTeam.php, copies the team summary
 * into the activity's fields and sends the handler code 0, 1 or 404. The handler, created on the
 * main thread, clears the wait indicator and, on code 0, paints each badge from earned(). A
 * subclass overrides honorUserid and share to show and share another user's honours.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovia.ftx.popwindowing.SharePop;

import org.json.JSONObject;

/**
 * 我的荣誉: six badges earned from the team summary that UserTeam.php already gives; a tap on a
 * badge opens its help dialog, the share button shares the honours (SharePop type "1").
 */
public class HonorActivity extends BaseAct implements View.OnClickListener {
	private ImageView btn_back, btn_share;
	private TextView tv_title;
	/**
	 * Index i here, in the ids array, in the names array and in earned() is the same badge;
	 * onClick maps each index to its own help dialog.
	 */
	private TextView[] badges = new TextView[6];
	private Handler handler;
	/**
	 * Protected because the subclass passes it to its share popup as the player name; it stays
	 * empty until a successful response.
	 */
	protected String username = "";
	private String teamname = "";
	/**
	 * Until a response is parsed these stay 0, and with an empty teamname earned() gives false for
	 * all six badges.
	 */
	private int tpoint, rrank, trank, stars;
	private double tmoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_honor);
		initHandler();
		initView();
		userTeam();
	}

	/** 荣誉所属用户 */
	protected String honorUserid() {
		return mfu.getUserid() + "";
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_share = (ImageView) findViewById(R.id.btn_share);
		tv_title = (TextView) findViewById(R.id.tv_title);
		int[] ids = { R.id.tv_honor1, R.id.tv_honor2, R.id.tv_honor3, R.id.tv_honor4, R.id.tv_honor5, R.id.tv_honor6 };
		for (int i = 0; i < ids.length; i++) {
			badges[i] = (TextView) findViewById(ids[i]);
			badges[i].setOnClickListener(this);
		}
		btn_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				cleanWait();
				switch (msg.what) {
				case 0:
					// With an empty username the title is just 荣誉; otherwise the name and 的 come
					// before it.
					tv_title.setText(("".equals(username) ? "" : username + "的") + "荣誉");
					boolean[] got = earned();
					String[] names = { "组建球队", "百分球队", "本轮百强", "星级球队", "总榜十强", "亿元阵容" };
					for (int i = 0; i < badges.length; i++) {
						badges[i].setText(names[i] + (got[i] ? "（已获得）" : "（未获得）"));
						badges[i].setBackgroundColor(got[i] ? 0xFFF9A825 : 0xFFBDBDBD);
						// The selected flag keeps the earned state on the view itself, and onClick
						// reads it for the fourth badge.
						badges[i].setSelected(got[i]);
					}
					break;
				case 1:
					toToast("该球队已被封停");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				}
			}
		};
	}

	/** 六枚徽章：建队、总积分100、本轮排名前100、获得星级、总排名前10、球队身价100M以上 */
	private boolean[] earned() {
		// A rank of 0 counts as unranked, so only ranks 1 to 100, or 1 to 10, earn those badges;
		// for example totalrank 10 earns the fifth badge and 11 does not.
		return new boolean[] { !"".equals(teamname), tpoint >= 100, rrank > 0 && rrank <= 100, stars > 0,
				trank > 0 && trank <= 10, tmoney >= 100 };
	}

	private void userTeam() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "UserTeam.php";
						// The request body is the base post string and the honour user's id,
						// joined by "*".
						String postStr = mfu.getBasePostStr() + "*" + honorUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("荣誉", String.valueOf(reqStr));
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 0) {
								JSONObject jso = new JSONObject(jsonObj.getString("data"));
								username = jso.getString("username");
								teamname = jso.getString("teamname");
								tpoint = jso.getInt("totalpoint");
								rrank = jso.getInt("roundrank");
								trank = jso.getInt("totalrank");
								stars = jso.getInt("stars");
								// Each getter throws on a missing key, so fields read before that
								// key keep their new values while the catch reports 404.
								tmoney = jso.getDouble("teammoney");
								mfu.sendMsg(handler, 0);
							} else if (errorcode == 7) {
								// Error code 7 shows the banned-team toast; any other nonzero code
								// shows the busy toast.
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

	/** 分享荣誉：自己的为类型"1" */
	protected void share(View v, String url) {
		new SharePop(this).showPop(v, "1", url);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			finish();
		} else if (v.equals(btn_share)) {
			// The share link is ShareTeam.php with a fixed minfo prefix, then "*" and the id whose
			// honours are on screen.
			share(v, con.getResources().getString(R.string.api_baseurl) + "ShareTeam.php?minfo=7000000002*" + honorUserid());
		} else if (v.equals(badges[0])) {
			alertHonorZhang1();
		} else if (v.equals(badges[1])) {
			alertHonorZhang2();
		} else if (v.equals(badges[2])) {
			alertHonorZhang3();
		} else if (v.equals(badges[3])) {
			// 第四枚徽章获得后显示点亮的说明
			if (v.isSelected()) {
				alertHonorLiangZhang4();
			} else {
				alertHonorZhang4();
			}
		} else if (v.equals(badges[4])) {
			alertHonorZhang5();
		} else if (v.equals(badges[5])) {
			alertHonorZhang6();
		}
	}
}
