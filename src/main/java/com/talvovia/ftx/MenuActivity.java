/*
 * Shows the main menu: a two-page pager of icon buttons that open other screens, above a panel of
 * the user's team figures. Each time the screen starts, two background threads post to the server,
 * one for the user's team data and one for the message list. Each thread parses the JSON reply
 * into fields and posts a what code to a main-thread Handler. The Handler dismisses the wait
 * dialog, copies the fields into the static ArrList fields on code 0, and calls setTexts to redraw
 * the panel. The logo id, team name and user name are kept in shared preferences, so the last logo
 * can show before the first reply arrives.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.base.BaseApplication;
import com.talvovia.ftx.utils.SharedPreferencesUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MenuActivity <br>
 * 主菜单
 */
public class MenuActivity extends BaseAct implements View.OnClickListener {

	/**
	 * Created in initHandler on the main thread; the request threads post their result codes to
	 * it, so it must exist before onStart starts them.
	 */
	private Handler handler;

	/**
	 * Filled by userTeam from the server reply on a background thread, then read on the main
	 * thread by the Handler and setTexts; the empty and zero defaults are what the panel shows if
	 * no successful reply has arrived.
	 */
	private String teamname = "", username = "";
	private int tlogoid = 1, tpoint = 0, rpoint = 0, money = 0, zhcs = 0, tzhcs = 0, rrank = 0, trank = 0;
	private float bank = 0;
	private double tmoney = 0;
	private String userstars = "";
	private String stime = "", etime = "", ntime = "";

	/**
	 * Set by reqMessageList to "1" when any message has status "1", else "0"; setTexts uses it to
	 * pick the message icon.
	 */
	private String nmstatus = "0";

	private ImageView iv_team, iv_player, iv_zh, iv_ss, iv_sc, iv_jf, iv_help, iv_info, iv_set, iv_friends, iv_message,
			iv_activity, iv_honor, iv_tickling;
	private ImageView star_one, star_two, star_three, star_four;
	private TextView tv_tname, tv_uname;
	private ImageView iv_tlogo;
	private TextView tv_tpoint, tv_rpoint, tv_money, tv_bank, tv_zhcs, tv_tzhcs, tv_totalrank, tv_teammoney,
			tv_roundrank;

	/**
	 * The pager shows the two inflated menu pages held in viewList.
	 */
	private ViewPager viewPager;
	private List<View> viewList;
	private ImageView iv_pager1, iv_pager2;
	private ImageView iv_newmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initHandler();

		showWait();
	}

	/**
	 * 获取个人状态
	 */
	private void userTeam() {
		// Without a connection no thread starts and no message is posted, so only the toast
		// appears.
		if (mfu.isOnLine(act)) {
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "UserTeam.php";
						// The request body is the base post string, a star, then the user id.
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("个人信息", String.valueOf(reqStr));
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONObject jso = new JSONObject(data);
								Log.i("个人信息", data);
								tlogoid = jso.getInt("logoid");
								teamname = jso.getString("teamname");
								username = jso.getString("username");
								rpoint = jso.getInt("roundpoint");
								tpoint = jso.getInt("totalpoint");
								money = jso.getInt("money");

								// The bank value is read as a string and parsed, so a non-numeric
								// value throws and ends the thread in the catch below.
								bank = Float.valueOf(jso.getString("bank"));
								tmoney = jso.getDouble("teammoney");
								zhcs = jso.getInt("zhcs");
								tzhcs = jso.getInt("tzhcs");
								userstars = jso.getString("stars");
								stime = jso.getString("stime");
								etime = jso.getString("etime");
								ntime = jso.getString("ntime");
								rrank = jso.getInt("roundrank");
								trank = jso.getInt("totalrank");
								// Code 0 means success, 1 is sent for error code 7, and any other
								// error code or a null reply becomes 404.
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
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	/**
	 * Fetches the message list on a background thread and only derives nmstatus from it; the
	 * message contents are not kept.
	 */
	void reqMessageList() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "MessageList.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						LogUtils.d("消息接口：" + reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 3) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONArray arr = new JSONArray(data);
								// Reset before the scan, so a list with no status "1" entries (or
								// an empty list) leaves the icon in its plain state.
								nmstatus = "0";
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jso = (JSONObject) arr.get(i);
									if ("1".equals(jso.getString("status"))) {
										nmstatus = "1";
									}
								}
								mfu.sendMsg(handler, 0);
							} else {
								mfu.sendMsg(handler, 404);
							}
						}
					} catch (Exception e1) {
						// A parse or network exception is reported as 404, so the Handler still
						// clears the wait dialog and redraws.
						mfu.sendMsg(handler, 404);
						e1.printStackTrace();
					}
				}
			}.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the panel views, inflates both pager pages and wires every menu icon to onClick.
	 */
	private void initView() {
		setContentView(R.layout.act_menu);

		((TextView) findViewById(R.id.tv_season)).setText("CSL2016");
		((TextView) findViewById(R.id.tv_tit)).setText("梦幻中超");

		iv_pager1 = (ImageView) findViewById(R.id.iv_pager1);
		iv_pager2 = (ImageView) findViewById(R.id.iv_pager2);

		tv_roundrank = (TextView) findViewById(R.id.tv_roundrank);

		tv_tname = (TextView) findViewById(R.id.tv_teamName);
		tv_uname = (TextView) findViewById(R.id.tv_name);
		tv_tpoint = (TextView) findViewById(R.id.tv_tpoint);
		tv_rpoint = (TextView) findViewById(R.id.tv_rpoint);

		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);

		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_totalrank = (TextView) findViewById(R.id.tv_totalrank);
		tv_teammoney = (TextView) findViewById(R.id.tv_teammoney);

		star_one = (ImageView) findViewById(R.id.star_one);
		star_two = (ImageView) findViewById(R.id.star_two);
		star_three = (ImageView) findViewById(R.id.star_three);
		star_four = (ImageView) findViewById(R.id.star_four);

		iv_tlogo = (ImageView) findViewById(R.id.iv_tlogo);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewList = new ArrayList<View>();
		View view1 = LayoutInflater.from(this).inflate(R.layout.item_menu_one, null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.item_menu_two, null);

		// The icons are split across the two pages; each one is looked up in the page whose layout
		// holds it, so moving an icon between layouts means changing the view here too.
		iv_team = (ImageView) view1.findViewById(R.id.iv_team);
		iv_player = (ImageView) view1.findViewById(R.id.iv_player);
		iv_zh = (ImageView) view1.findViewById(R.id.iv_zh);
		iv_ss = (ImageView) view1.findViewById(R.id.iv_ss);
		iv_sc = (ImageView) view1.findViewById(R.id.iv_sc);
		iv_jf = (ImageView) view1.findViewById(R.id.iv_jf);
		iv_activity = (ImageView) view1.findViewById(R.id.iv_activity);

		iv_honor = (ImageView) view2.findViewById(R.id.iv_honor);
		iv_friends = (ImageView) view2.findViewById(R.id.iv_friends);
		iv_help = (ImageView) view2.findViewById(R.id.iv_help);
		iv_info = (ImageView) view1.findViewById(R.id.iv_info);
		iv_set = (ImageView) view2.findViewById(R.id.iv_set);
		iv_message = (ImageView) view1.findViewById(R.id.iv_message);
		iv_tickling = (ImageView) view2.findViewById(R.id.iv_tickling);
		iv_newmessage = (ImageView) view1.findViewById(R.id.iv_newmessage);

		viewList.add(view1);
		viewList.add(view2);

		viewPager.setAdapter(new MyPagerAdapter());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.i("page翻页", position + "" + positionOffsetPixels);
				// position is the leftmost visible page, so the dots flip only once page 1 is fully on
				// the left.
				if (position == 0) {
					iv_pager1.setImageResource(R.drawable.guide_dot_white);
					iv_pager2.setImageResource(R.drawable.guide_dot_black);
				} else {
					iv_pager1.setImageResource(R.drawable.guide_dot_black);
					iv_pager2.setImageResource(R.drawable.guide_dot_white);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		iv_team.setOnClickListener(this);
		iv_player.setOnClickListener(this);
		iv_zh.setOnClickListener(this);
		iv_ss.setOnClickListener(this);
		iv_sc.setOnClickListener(this);
		iv_jf.setOnClickListener(this);
		iv_help.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_set.setOnClickListener(this);
		iv_friends.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		iv_activity.setOnClickListener(this);

		iv_honor.setOnClickListener(this);
		iv_tickling.setOnClickListener(this);

		// The last saved logo id is read here so showLogo can draw it at once; the default "0"
		// matches no branch in showLogo and leaves the layout's image.
		String logoId = SharedPreferencesUtils.getInstance(this).getData("loginid", "0");
		tlogoid = Integer.parseInt(logoId);

		showLogo();
	}

	/**
	 * Serves the two pre-built pages: instantiateItem adds the stored view and returns that same
	 * object, so isViewFromObject can compare by identity, and destroyItem removes the view at
	 * that position.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 这是销毁一个元素时的一个方法，最后一个参数是被销毁的对象元素
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		/**
		 * 这个就是初始化并把一个元素添加到ViewPager中去，最后还要返回一个对象。
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Every message first dismisses the wait dialog, including codes with no case here such as
		// 3, which reqMessageList sends.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				cleanWait();
				switch (msg.what) {
				// Code 0 comes from both request threads, so this copy runs with whatever the
				// fields hold at that moment.
				case 0:
					ArrList.bank = bank;
					ArrList.username = username;
					ArrList.money = money;
					ArrList.teamname = teamname;
					ArrList.tpoint = tpoint;
					ArrList.rpoint = rpoint;
					ArrList.zhcs = zhcs;
					ArrList.tzhcs = tzhcs;
					ArrList.stime = stime;
					ArrList.etime = etime;
					ArrList.ntime = ntime;
					ArrList.totalrank = trank;
					ArrList.roundrank = rrank;
					ArrList.teammoney = tmoney;
					setTexts();
					break;
				case 1:
					setTexts();
					toToast("您的帐号已被封停");
					break;
				case 404:
					setTexts();
					toToast("服务器繁忙，请稍后重试");
					break;
				}
			}
		};
	}

	@SuppressLint("SimpleDateFormat")
	private void setTexts() {
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowTime = df.format(new Date());
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			// etime must match the pattern above; an empty or differently formatted value throws,
			// is caught, and the headings keep their layout text.
			c1.setTime(df.parse(etime));
			c2.setTime(df.parse(nowTime));
			int result = c1.compareTo(c2);
			// When etime is equal to or later than the current time, the two headings are
			// relabelled.
			if (result >= 0) {
				TextView tv_while_start = (TextView) findViewById(R.id.tv_while_start);
				TextView tv_while_b = (TextView) findViewById(R.id.tv_while_b);
				tv_while_b.setText("上轮积分");
				tv_while_start.setText("上轮排行");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty team name means the user has not created a team; onClick checks the same
		// condition.
		if ((teamname).equals("")) {
			tv_tname.setText("尚未创建球队");
		} else {
			tv_tname.setText(teamname);
		}

		tv_uname.setText(username);
		tv_tpoint.setText(tpoint + "");
		tv_rpoint.setText(rpoint + "");

		// Money is shown with a K suffix, bank and team money with an M suffix; the float bank of
		// 3 prints as "3.0M".
		tv_money.setText(money + "K");
		tv_bank.setText(bank + "M");

		tv_teammoney.setText(tmoney + "M");
		tv_roundrank.setText(rrank + "");

		tv_zhcs.setText(zhcs + "");
		tv_tzhcs.setText(tzhcs + "");
		tv_totalrank.setText(trank + "");

		// Each stars value from "0" to "3" sets its own visibility pattern; any other value leaves
		// the stars as they were.
		if (userstars.equals("0")) {
			star_one.setVisibility(View.GONE);
			star_two.setVisibility(View.GONE);
			star_three.setVisibility(View.GONE);
			star_four.setVisibility(View.VISIBLE);
		}
		if (userstars.equals("1")) {
			star_one.setVisibility(View.GONE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.GONE);
		}
		if (userstars.equals("2")) {
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.GONE);
			star_three.setVisibility(View.VISIBLE);
		}
		if (userstars.equals("3")) {
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.VISIBLE);
		}
		// Saved so the next onCreate can show this logo before the server replies.
		SharedPreferencesUtils.getInstance(this).saveData("loginid", tlogoid + "");
		SharedPreferencesUtils.getInstance(this).saveData("teamName", teamname);
		SharedPreferencesUtils.getInstance(this).saveData("username", username);
		
		showLogo();

		LogUtils.d("nmstatus:" + nmstatus);
		// Chooses the plain or highlighted message icon from nmstatus.
		if ("0".equals(nmstatus)) {
			iv_message.setImageResource(R.drawable.menu_message);
		} else {
			iv_message.setImageResource(R.drawable.ice_message_yes);
		}

	}

	/**
	 * True for two seconds after a first back press; the Timer thread resets it.
	 */
	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A second back press within the window clears ArrList.cplayers and asks the
			// application to finish all activities.
			if (isExit) {
				ArrList.cplayers.clear();
				((BaseApplication) getApplication()).finishAll();
			} else {
				isExit = true;
				Toast.makeText(con, "2秒内再按一次退出", Toast.LENGTH_SHORT).show();
				// Each first press starts a new Timer whose task sets isExit back to false after
				// 2000 ms.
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

	@Override
	public void onClick(View v) {
		if (v.equals(iv_team)) {
			// With no team the team icon opens team creation; otherwise it opens team management.
			if (teamname.equals("")) {
				startActivity(new Intent(this, TeamCreate.class));
			} else {
				startActivity(new Intent(this, TeamManage.class));
			}
		}
		if (v.equals(iv_player)) {
			// The player list receives extras naming this menu as its source and a fixed type
			// value.
			Bundle b = new Bundle();
			b.putString("from", "menu");
			b.putString("type", "10086");
			Intent intent = new Intent(this, PlayerList.class);
			intent.putExtras(b);
			startActivity(intent);
		}
		if (v.equals(iv_zh)) {
			// This screen needs a team, so without one the user only gets a toast.
			if (teamname.equals("")) {
				toToast("请先创建您的球队");
			} else {
				startActivity(new Intent(this, Zh.class));
			}
		}
		if (v.equals(iv_ss)) {
			startActivity(new Intent(this, EventList.class));
		}
		if (v.equals(iv_sc)) {
			startActivity(new Intent(this, ScheduleList.class));
		}
		if (v.equals(iv_jf)) {
			startActivity(new Intent(this, BoardEvent.class));
		}
		if (v.equals(iv_help)) {
			startActivity(new Intent(this, HelpList.class));
		}
		if (v.equals(iv_info)) {
			startActivity(new Intent(this, UserInfo.class));
		}
		if (v.equals(iv_set)) {
			startActivity(new Intent(this, Settings.class));
		}
		if (v.equals(iv_tickling)) {
			startActivity(new Intent(this, Tickling.class));
		}
		if (v.equals(iv_friends)) {
			startActivity(new Intent(this, FriendsList.class));
		}
		if (v.equals(iv_message)) {
			startActivity(new Intent(this, MessageList.class));
		}
		if (v.equals(iv_honor)) {
			startActivity(new Intent(this, HonorActivity.class));
		}
		if (v.equals(iv_activity)) {
			startActivity(new Intent(this, ActivityList.class));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		userTeam();
		reqMessageList();
	}

	/**
	 * Maps logo ids 1 to 20 to their drawables; any other id leaves the current image unchanged.
	 */
	private void showLogo() {
		Log.i("tlogoid", tlogoid + "");
		if (tlogoid == 1)
			iv_tlogo.setImageResource(R.drawable.team_logo1);
		if (tlogoid == 2)
			iv_tlogo.setImageResource(R.drawable.team_logo2);
		if (tlogoid == 3)
			iv_tlogo.setImageResource(R.drawable.team_logo3);
		if (tlogoid == 4)
			iv_tlogo.setImageResource(R.drawable.team_logo4);
		if (tlogoid == 5)
			iv_tlogo.setImageResource(R.drawable.team_logo5);
		if (tlogoid == 6)
			iv_tlogo.setImageResource(R.drawable.team_logo6);
		if (tlogoid == 7)
			iv_tlogo.setImageResource(R.drawable.team_logo7);
		if (tlogoid == 8)
			iv_tlogo.setImageResource(R.drawable.team_logo8);
		if (tlogoid == 9)
			iv_tlogo.setImageResource(R.drawable.team_logo9);
		if (tlogoid == 10)
			iv_tlogo.setImageResource(R.drawable.team_logo10);
		if (tlogoid == 11)
			iv_tlogo.setImageResource(R.drawable.team_logo11);
		if (tlogoid == 12)
			iv_tlogo.setImageResource(R.drawable.team_logo12);
		if (tlogoid == 13)
			iv_tlogo.setImageResource(R.drawable.team_logo13);
		if (tlogoid == 14)
			iv_tlogo.setImageResource(R.drawable.team_logo14);
		if (tlogoid == 15)
			iv_tlogo.setImageResource(R.drawable.team_logo15);
		if (tlogoid == 16)
			iv_tlogo.setImageResource(R.drawable.team_logo16);
		if (tlogoid == 17)
			iv_tlogo.setImageResource(R.drawable.team_logo17);
		if (tlogoid == 18)
			iv_tlogo.setImageResource(R.drawable.team_logo18);
		if (tlogoid == 19)
			iv_tlogo.setImageResource(R.drawable.team_logo19);
		if (tlogoid == 20)
			iv_tlogo.setImageResource(R.drawable.team_logo20);
	}

}
