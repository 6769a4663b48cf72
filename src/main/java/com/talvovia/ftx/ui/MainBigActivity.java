/*
 * Shows a summary of the user's team (name, points, ranks, team money and a logo) above a two-page
 * ViewPager whose dot images follow the visible page. onCreate binds the views and shows the logo
 * id cached in preferences, so something appears before the network answers. Each onStart posts a
 * user-details request; on success the parsed values go into fields, and setTexts copies them into
 * static ArrList fields, fills labels and stars, and caches logo id, team name and user name.
 * Pressing back twice within two seconds ends the process.
 */
package com.talvovia.ftx.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvovia.ftx.ArrList;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.R;
import com.talvovia.ftx.fragment.PageOneFragment;
import com.talvovia.ftx.fragment.PageTwoFeagment;
import com.talvovia.ftx.utils.HttpHelper;
import com.talvovia.ftx.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainBigActivity extends BaseAct {
	private TextView tv_tname, tv_uname, tv_tpoint, tv_rpoint, tv_zhcs,
			tv_money, tv_bank, tv_totalrank, tv_teammoney, tv_tzhcs;
	/**
	 * Boxed so it can hold the Float parsed from the response's "bank" string before setTexts
	 * hands it to mfu.getOneFloat.
	 */
	private Float bank;
	private ImageView star_one, star_two, star_three, star_four, iv_tlogo;
	private PageOneFragment pageoneFragment;

	private String teamname, username, userstars, stime = "", etime = "", ntime = "";
	/**
	 * Filled only by a successful user-details response, except tlogoid, which initViews first
	 * reads from preferences.
	 */
	private int rpoint, tpoint, rrank, trank, zhcs, tzhcs, money, tlogoid;
	private double tmoney;

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;

	@ViewInject(R.id.iv_pager1)
	private ImageView iv_pager1;
	@ViewInject(R.id.iv_pager2)
	private ImageView iv_pager2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_big);
		ViewUtils.inject(this);
		showWait();
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initUserTeam();
	}

	/**
	 * Wires the pager, looks up the labels and shows a cached logo; it runs once, while
	 * initUserTeam repeats on every onStart.
	 */
	private void initViews() {
		TextView tv_season = (TextView) findViewById(R.id.tv_season);
		tv_season.setText("CSL2016");
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("梦幻中超");

		// Adapter positions match this list's order, so page 0 is pageoneFragment, which setTexts
		// later gives the team name.
		ArrayList<android.support.v4.app.Fragment> fragmentList = new ArrayList<android.support.v4.app.Fragment>();

		pageoneFragment = new PageOneFragment();
		fragmentList.add(pageoneFragment);
		fragmentList.add(new PageTwoFeagment());
		viewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {

			}

			// ViewPager reports the index of the leftmost visible page, so while dragging from
			// page 0 toward page 1 this stays 0 and the dots swap only once page 1 fills the
			// screen.
			@Override
			public void onPageScrolled(int page, float positionOffset,
					int positionOffsetPixels) {
				Log.i("page翻页", page + "" + positionOffsetPixels);
				if (page == 0) {
					iv_pager1.setImageResource(R.drawable.guide_dot_white);
					iv_pager2.setImageResource(R.drawable.guide_dot_black);
				} else {
					iv_pager1.setImageResource(R.drawable.guide_dot_black);
					iv_pager2.setImageResource(R.drawable.guide_dot_white);
				}
			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});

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
		// The cached id defaults to "0", which matches no branch in showLogo, so a first launch
		// keeps the layout's own image until the server replies.
		String loginid = SharedPreferencesUtils.getInstance(this).getData(
				"loginid", "0");
		tlogoid = Integer.parseInt(loginid);
		showLogo();
	}

	/**
	 * The post string is the base post string and the user id joined by '*'. Because this runs
	 * from onStart, coming back to the screen refreshes every value.
	 */
	private void initUserTeam() {
		String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
		HttpHelper.getInstance().getUserDatiles(postStr, new RequestCallBack() {

			@Override
			public void onFailure(HttpException error, String msg) {
				cleanWait();
				toToast("服务器繁忙，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				// The wait indicator shown in onCreate is dismissed on every outcome, success or
				// failure.
				cleanWait();
				if (responseInfo.result != null) {
					try {
						JSONObject jsonObj = new JSONObject("" + responseInfo.result);
						int errorcode = jsonObj.getInt("errorcode");
						// Errorcode 0 means success, 7 gets a separate message, and any other code
						// gets the same message as a failed request.
						if (errorcode == 0) {
							// The payload under "data" is itself a JSON string, so it is parsed a
							// second time.
							String data = jsonObj.getString("data");
							JSONObject jso = new JSONObject(data);
							Log.i("个人信息", data);
							tlogoid = jso.getInt("logoid");
							teamname = jso.getString("teamname");
							username = jso.getString("username");
							rpoint = jso.getInt("roundpoint");
							tpoint = jso.getInt("totalpoint");
							money = jso.getInt("money");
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
							setTexts();
						} else if (errorcode == 7) {
							toToast("您的帐号已被封停");
						} else {
							toToast("服务器繁忙，请稍后再试");
						}
					} catch (Exception e) {
						e.printStackTrace();
						toToast("服务器繁忙，请稍后再试");
					}
				} else {
					toToast("服务器繁忙，请稍后再试");
				}
			}
		});
	}

	/**
	 * Must run after a successful parse, because it reads every field that response set.
	 */
	private void setTexts() {
		// ArrList's static fields pass these values to other screens without handing them over in
		// intent extras.
		ArrList.bank = mfu.getOneFloat(bank);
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

		pageoneFragment.setTeamName(teamname);

		// An empty team name shows a placeholder message on the main label; the raw value still
		// goes to the fragment and to preferences.
		if (teamname.equals("")) {
			tv_tname.setText("尚未创建球队");
		} else {
			tv_tname.setText(teamname);
		}
		tv_uname.setText(username);
		tv_tpoint.setText(tpoint + "");
		tv_rpoint.setText(rpoint + "");
		tv_teammoney.setText(tmoney + "M");
		tv_zhcs.setText(zhcs + "");
		tv_totalrank.setText(trank + "");
		// Each stars value from "0" to "3" sets its own visibility mix; any other value leaves the
		// stars as they were.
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
		// Saving the logo id under "loginid" is what initViews reads on the next launch.
		SharedPreferencesUtils.getInstance(this).saveData("loginid",
				tlogoid + "");
		SharedPreferencesUtils.getInstance(this).saveData("teamName", teamname);
		SharedPreferencesUtils.getInstance(this).saveData("username", username);
		showLogo();
	}

	/**
	 * Ids 1 to 20 each pick the matching team_logo drawable; any other id leaves the image
	 * unchanged.
	 */
	private void showLogo() {
		Log.i("tlogoid", tlogoid + "");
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
	 * Serves fragments straight from the list given to the constructor, with list index equal to
	 * page position.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<android.support.v4.app.Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<android.support.v4.app.Fragment> list) {
			super(fm);
			this.list = list;
		}

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			return list.get(position);
		}
	}

	/**
	 * Set by the first back press; a timer clears it 2000 ms later, so only a second press inside
	 * that window exits.
	 */
	private boolean isExit = false;

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				// Clears the shared player list before killing the process, so nothing survives
				// into the next start.
				ArrList.cplayers.clear();
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				isExit = true;
				Toast.makeText(con, "2秒内再按一次退出", Toast.LENGTH_SHORT).show();
				// A new Timer per press runs the reset on its own background thread; it only
				// writes the boolean flag.
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
					}
				}, 2000);// 2秒后恢复退出标记
			}
		}
		// Returns false for every key, back included.
		return false;
	}

}
