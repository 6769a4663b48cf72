/*
 * Shows a screen listing football players fetched from a server, filtered by position, club and a
 * maximum value the user types. Position buttons refetch at once through showPosBtn, the club
 * dialog only records a club id, and the submit button records the typed value and refetches.
 * reqPlayerList sends the filters from a background thread, parses the JSON reply into row maps
 * and passes them to the Handler, which on the main thread swaps them into alist and attaches a
 * new PlayerAdapter. Only the unfiltered list is paged: the Handler raises defPage after each
 * unfiltered page, and a scroll listener asks for the next page when the list is scrolled to its
 * end. Tapping a row opens PlayerItem_new with the player id and the from value received in the
 * intent.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerList_new extends BaseAct implements View.OnClickListener{
	
	/**
	 * Rows currently shown, each map holding the string fields parsed in reqPlayerList. Message 0
	 * replaces the whole list on the main thread, and PlayerAdapter reads this field directly.
	 */
	private ArrayList<Map<String, String>> alist = new ArrayList<Map<String,String>>();
	private ImageView btn_back;
	/**
	 * Read from the launching intent's extras in initVars and passed on unchanged to
	 * PlayerItem_new when a row is tapped.
	 */
	private String from = "menu";
	private LinearLayout btn_posall;
	private LinearLayout btn_posqf;
	private LinearLayout btn_posqw;
	private LinearLayout btn_poshw;
	private LinearLayout btn_posmj;
	private TextView tv_posall;
	private TextView tv_posqf;
	private TextView tv_posqw;
	private TextView tv_poshw;
	private TextView tv_posmj;
	private LinearLayout btn_club;
	private TextView tv_club;
	private EditText et_val;
	private LinearLayout btn_sub;
	/**
	 * Club filter, where 0 means all clubs and matches the last entry in club_list. The club
	 * dialog sets it, and it is sent with the next request.
	 */
	private int s_clubid= 0;
	/**
	 * Position filter: 1 to 4 pick one of the four position buttons and 5 means all positions.
	 * Only the values 1 to 5 are ever assigned.
	 */
	private int s_pos = 5;
	/**
	 * Club choices built once in initVars, each map holding an id and a name. alertClubs lists
	 * them in insertion order.
	 */
	private ArrayList<Map<String, String>> club_list = new ArrayList<Map<String,String>>();
	private Handler handler;
	/**
	 * Value limit sent to the server as typed, where "0" means no limit. It changes only when
	 * submit is pressed with non-empty text, so clearing the box keeps the previous limit.
	 */
	private String maxval = "0";
	private ListView lv;
	/**
	 * Page number for the next unfiltered request. It starts at 1, the handler raises it after
	 * each unfiltered page is shown, and any filtered request resets it to 1.
	 */
	private int defPage = 1;
	/**
	 * Index just past the last visible row, set by the paging scroll listener; for example, first
	 * visible row 10 with 8 rows on screen gives 18.
	 */
	private int lastItem = 0;
	/**
	 * First visible row saved before the next page is requested. It is restored after the new
	 * adapter is attached, so the list does not jump back to the top.
	 */
	private int lvpos = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();
		initView();
		initHandler();
	}
	
	/**
	 * 请求球员列表
	 */
	private void reqPlayerList(){
		// With no connection nothing is sent and only a toast is shown. The wait indicator is
		// opened only on the online path, and the handler's cleanWait closes it for each message
		// the thread sends.
		if(mfu.isOnLine(act)){
			showWait();
			// Network and parsing run off the main thread, and each outcome, exceptions included,
			// reaches the UI only as a Handler message.
			new Thread(){
				@Override
				public void run() {
					try{
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "PlayerList.php";
						// Fields are joined with "*" in a fixed order: base string, club id,
						// position, maxval, page. The server reads them by position, so the order
						// must not change. A filtered request asks for page 1, as only
						// unfiltered lists are paged.
						if(s_clubid != 0 || s_pos != 5 || !maxval.equals("0")) defPage = 1;
						String postStr = mfu.getBasePostStr()+"*"+s_clubid+"*"+s_pos+"*"+maxval+"*"+defPage;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if(reqStr != null){
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if(errorcode == 0){
								// Club 0, position 5 and maxval "0" together mean no filter, and
								// only then is the list paged. Page 1 replaces the list and later
								// pages append to it. Any filter replaces the list and resets
								// defPage to 1, so one response holds the whole filtered result.
								// The rows are gathered in a copy that message 0 puts in place on
								// the main thread, so the shown list never changes under its
								// adapter.
								ArrayList<Map<String, String>> got = new ArrayList<Map<String, String>>(alist);
								if(s_clubid == 0 && s_pos == 5 && maxval.equals("0")){
									if(defPage == 1){
										got.clear();
									}
								}else{
									got.clear();
									defPage = 1;
								}
								// The rows sit two levels deep: the top-level data field is itself
								// a JSON string, and its own data field is the string form of the
								// row array, so each level is parsed again.
								String data = jsonObj.getString("data");
								String data2 = new JSONObject(data).getString("data");
								JSONArray arr = new JSONArray(data2);
								for(int j=0;j<arr.length();j++){
									Map<String, String> map = new HashMap<String, String>();
									JSONObject obj = arr.getJSONObject(j);
									map.put("playerid", obj.getString("playerid"));
									map.put("name", obj.getString("name"));
									map.put("pos", obj.getString("pos"));
									map.put("clubid", obj.getString("clubid"));
									map.put("clubname", obj.getString("clubname"));
									map.put("val", obj.getString("val"));
									// The server's tpoint field is stored under the key point,
									// which is the key the adapter reads.
									map.put("point", obj.getString("tpoint"));
									map.put("status", obj.getString("status"));
									got.add(map);
								}
								// Message 0 carries the new list in msg.obj, and the handler casts
								// it back and makes it the shown list.
								handler.obtainMessage(0, got).sendToTarget();
							}else if(errorcode == 100){
								// Code 100 becomes message 1 and code 101 becomes message 2. Any
								// other code, a null reply or a parse failure becomes message 404.
								mfu.sendMsg(handler, 1);
							}else if(errorcode == 101){
								mfu.sendMsg(handler, 2);
							}else{
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					}catch(Exception e){
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			toToast("请检查您的网络连接");
		}
	}
	/**
	 * 初始化Handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message and closes the wait indicator that reqPlayerList opened.
				cleanWait();
				switch (msg.what) {
				case 0:
					alist = (ArrayList<Map<String, String>>) msg.obj;
					// A new adapter is attached each time instead of notifying the old one,
					// because alist now refers to a different list object. Attaching it resets the
					// scroll position.
					lv.setAdapter(new PlayerAdapter(con));
					// With no filter the paging listener is installed and defPage moves on. For
					// example, after page 1 is shown defPage becomes 2, so the next bottom scroll
					// asks for page 2 and its rows are appended to a copy of alist.
					if(s_clubid == 0 && s_pos == 5 && maxval.equals("0")){
						// 无筛选条件时滚动到底部加载下一页
						lv.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// lastItem equal to the list size means the last row is on screen.
								// The next page is requested once
								// scrolling stops at the bottom.
								if(lastItem == alist.size() && scrollState == SCROLL_STATE_IDLE){
									lvpos = lv.getFirstVisiblePosition();
									reqPlayerList();
								}
							}
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
								lastItem = firstVisibleItem + visibleItemCount;
							}
						});
						// Restores the first visible row that was saved when the page request was
						// made.
						lv.setSelectionFromTop(lvpos,0);
						defPage++;
					}else{
						// A filtered list arrives in one response, so an empty listener replaces
						// the paging one and bottom scrolls no longer request more pages.
						lv.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
							}
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
							}
						});
					}
					break;
				case 1:
					toToast("暂无球员数据，敬请期待");
					break;
				case 2:
					toToast("已至最后一页");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		// Each position button acts only when it changes s_pos. showPosBtn then restyles the
		// buttons and refetches, so tapping the button already chosen sends no request.
		if(v.equals(btn_posall)){
			if(s_pos!=5){
				s_pos = 5;
				showPosBtn();
			}
		}
		if(v.equals(btn_posqf)){
			if(s_pos!=1){
				s_pos = 1;
				showPosBtn();
			}
		}
		if(v.equals(btn_posqw)){
			if(s_pos!=2){
				s_pos = 2;
				showPosBtn();
			}
		}
		if(v.equals(btn_poshw)){
			if(s_pos!=3){
				s_pos = 3;
				showPosBtn();
			}
		}
		if(v.equals(btn_posmj)){
			if(s_pos!=4){
				s_pos = 4;
				showPosBtn();
			}
		}
		// Choosing a club only records s_clubid; the list is refetched on the next position change
		// or submit.
		if(v.equals(btn_club)){
			alertClubs();
		}
		if(v.equals(btn_sub)){
			// Empty text leaves maxval as it was. Any other text is sent as typed, with no check
			// that it is a number.
			String c_maxval = et_val.getText().toString().trim();
			if(!c_maxval.equals("")){
				maxval = c_maxval;
			}
			reqPlayerList();
		}
		if(v.equals(btn_back)){
			finish();
		}
	}
	private void initView(){
		setContentView(R.layout.act_players);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("球员");
		btn_posall = (LinearLayout) findViewById(R.id.btn_posall);
		btn_posqf = (LinearLayout) findViewById(R.id.btn_posqf);
		btn_posqw = (LinearLayout) findViewById(R.id.btn_posqw);
		btn_poshw = (LinearLayout) findViewById(R.id.btn_poshw);
		btn_posmj = (LinearLayout) findViewById(R.id.btn_posmj);
		tv_posall = (TextView) findViewById(R.id.tv_posall);
		tv_posqf = (TextView) findViewById(R.id.tv_posqf);
		tv_posqw = (TextView) findViewById(R.id.tv_posqw);
		tv_poshw = (TextView) findViewById(R.id.tv_poshw);
		tv_posmj = (TextView) findViewById(R.id.tv_posmj);
		btn_club = (LinearLayout) findViewById(R.id.btn_club);
		tv_club = (TextView) findViewById(R.id.tv_club);
		et_val = (EditText) findViewById(R.id.et_val);
		btn_sub = (LinearLayout) findViewById(R.id.btn_sub);
		lv = (ListView) findViewById(R.id.lv_playerlist);
		
		btn_posall.setOnClickListener(this);
		btn_posqf.setOnClickListener(this);
		btn_posqw.setOnClickListener(this);
		btn_poshw.setOnClickListener(this);
		btn_posmj.setOnClickListener(this);
		btn_club.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		// Styles the buttons for the starting position 5 and starts the first list request.
		showPosBtn();
	}
	private void initVars(){
		// The launching intent must carry extras: with none, getExtras returns null and this line
		// throws.
		from = getIntent().getExtras().getString("from");
		addClubs("154", "广州恒大淘宝");
		addClubs("19", "山东鲁能泰山");
		addClubs("31", "上海绿地申花");
		addClubs("30", "辽宁盘锦宏运");
		addClubs("25", "天津泰达权健");
		addClubs("77", "江苏国信舜天");
		addClubs("20", "北京国安");
		addClubs("206", "上海上港");
		addClubs("214", "石家庄永昌");
		addClubs("167", "广州富力");
		addClubs("21", "长春亚泰");
		addClubs("24", "河南建业");
		addClubs("29", "杭州绿城");
		addClubs("76", "重庆力帆");
		addClubs("28", "贵州茅台");
		addClubs("126", "上海申鑫");
		// The id "0" entry stands for all clubs and sets s_clubid back to 0, the unfiltered value.
		addClubs("0", "全部俱乐部");
	}
	private void addClubs(String clubid,String clubname){
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", clubid);
		map.put("name", clubname);
		club_list.add(map);
	}
	/**
	 * Builds a dialog listing club_list. Tapping an entry sets s_clubid and the club label and
	 * closes the dialog, while btn_qx closes it with no change.
	 */
	private void alertClubs(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.alert_clubs, null);
		RelativeLayout layout_mian = (RelativeLayout) v.findViewById(R.id.layout_main);
		ViewGroup.LayoutParams lp = layout_mian.getLayoutParams();
		// The dialog body is sized from sw and sh with integer division; for example, 720 by 1280
		// gives 540 by 853.
		lp.width = sw*3/4;
		lp.height = sh*2/3;
		LinearLayout layout_total = (LinearLayout) v.findViewById(R.id.layout_total);
		for(int i=0;i<club_list.size();i++){
			final Map<String, String> map = club_list.get(i);
			View v2 = inflater.inflate(R.layout.item_clubs, null);
			LinearLayout item = (LinearLayout) v2.findViewById(R.id.layout_item);
			TextView tv_clubname = (TextView) v2.findViewById(R.id.tv_clubname); 
			tv_clubname.setText(map.get("name"));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Parsed with Integer.valueOf; every id in club_list is a digit string.
					s_clubid = Integer.valueOf(map.get("id"));
					tv_club.setText(map.get("name"));
					alert.dismiss();
				}
			});
			layout_total.addView(v2);
		}
		ImageView btn_qx = (ImageView) v.findViewById(R.id.btn_qx);
		mfi.addImg(btn_qx, mfi.getScaleSize(400, 640, sw),mfi.getScaleSize(75, 1136, sh));
		btn_qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.setContentView(v);
	}
	/**
	 * Gives the button for s_pos the selected background and chun_bai text colour, and the other
	 * four the plain background and chun_hei, then refetches.
	 */
	private void showPosBtn(){
		switch (s_pos) {
		case 1:
			btn_posall.setBackgroundResource(R.drawable.players_pos_select);
			btn_posqf.setBackgroundResource(R.drawable.players_pos_selected);
			btn_posqw.setBackgroundResource(R.drawable.players_pos_select);
			btn_poshw.setBackgroundResource(R.drawable.players_pos_select);
			btn_posmj.setBackgroundResource(R.drawable.players_pos_select);
			tv_posall.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posqf.setTextColor(getResources().getColor(R.color.chun_bai));
			tv_posqw.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_poshw.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posmj.setTextColor(getResources().getColor(R.color.chun_hei));
			break;
		case 2:
			btn_posall.setBackgroundResource(R.drawable.players_pos_select);
			btn_posqf.setBackgroundResource(R.drawable.players_pos_select);
			btn_posqw.setBackgroundResource(R.drawable.players_pos_selected);
			btn_poshw.setBackgroundResource(R.drawable.players_pos_select);
			btn_posmj.setBackgroundResource(R.drawable.players_pos_select);
			tv_posall.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posqf.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posqw.setTextColor(getResources().getColor(R.color.chun_bai));
			tv_poshw.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posmj.setTextColor(getResources().getColor(R.color.chun_hei));
			break;
		case 3:
			btn_posall.setBackgroundResource(R.drawable.players_pos_select);
			btn_posqf.setBackgroundResource(R.drawable.players_pos_select);
			btn_posqw.setBackgroundResource(R.drawable.players_pos_select);
			btn_poshw.setBackgroundResource(R.drawable.players_pos_selected);
			btn_posmj.setBackgroundResource(R.drawable.players_pos_select);
			tv_posall.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posqf.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posqw.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_poshw.setTextColor(getResources().getColor(R.color.chun_bai));
			tv_posmj.setTextColor(getResources().getColor(R.color.chun_hei));
			break;
		case 4:
			btn_posall.setBackgroundResource(R.drawable.players_pos_select);
			btn_posqf.setBackgroundResource(R.drawable.players_pos_select);
			btn_posqw.setBackgroundResource(R.drawable.players_pos_select);
			btn_poshw.setBackgroundResource(R.drawable.players_pos_select);
			btn_posmj.setBackgroundResource(R.drawable.players_pos_selected);
			tv_posall.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posqf.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posqw.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_poshw.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posmj.setTextColor(getResources().getColor(R.color.chun_bai));
			break;
		case 5:
			btn_posall.setBackgroundResource(R.drawable.players_pos_selected);
			btn_posqf.setBackgroundResource(R.drawable.players_pos_select);
			btn_posqw.setBackgroundResource(R.drawable.players_pos_select);
			btn_poshw.setBackgroundResource(R.drawable.players_pos_select);
			btn_posmj.setBackgroundResource(R.drawable.players_pos_select);
			tv_posall.setTextColor(getResources().getColor(R.color.chun_bai));
			tv_posqf.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posqw.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_poshw.setTextColor(getResources().getColor(R.color.chun_hei));
			tv_posmj.setTextColor(getResources().getColor(R.color.chun_hei));
			break;
		default:
			break;
		}
		// Runs after every branch, so each call refreshes the list with the current filters.
		reqPlayerList();
	}
	/**
	 * Reads the activity's alist directly, so it shows whichever list the handler last installed.
	 */
	class PlayerAdapter extends BaseAdapter {
		Context context;
		public PlayerAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return alist.size();
		}
		@Override
		public Object getItem(int position) {
			return alist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled. A new row inflates item_players and stores its child views
			// in a ViewHolder tag, while a reused row takes them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_players, null);
				holder.tv_pos = (TextView) convertView
						.findViewById(R.id.tv_pos);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_cname = (TextView) convertView
						.findViewById(R.id.tv_clubname);
				holder.tv_val = (TextView) convertView
						.findViewById(R.id.tv_val);
				holder.tv_point = (TextView) convertView
						.findViewById(R.id.tv_point);
				holder.iv_status = (ImageView) convertView
						.findViewById(R.id.iv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = alist.get(position);
			if(map!=null){
				String pname = map.get("name");
				String cname = map.get("clubname");
				String status = map.get("status");
				// The numbers are parsed only for display: val as a Float, so "12" shows as
				// "12.0", and point and pos as ints. A non-numeric value throws here.
				Float val = Float.valueOf(map.get("val"));
				int point = Integer.valueOf(map.get("point"));
				int pos = Integer.valueOf(map.get("pos"));
				// Statuses 1 to 4 each show their own icon. Any other status hides the icon, which
				// also clears one left over from a recycled row.
				if(status.equals("1")){
					holder.iv_status.setVisibility(View.VISIBLE);
					mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
				}else if(status.equals("2")){
					holder.iv_status.setVisibility(View.VISIBLE);
					mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
				}else if(status.equals("3")){
					holder.iv_status.setVisibility(View.VISIBLE);
					mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
				}else if(status.equals("4")){
					holder.iv_status.setVisibility(View.VISIBLE);
					mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
				}else{
					holder.iv_status.setVisibility(View.GONE);
				}
				holder.tv_name.setText(pname);
				holder.tv_cname.setText(cname);
				holder.tv_val.setText(val+"");
				holder.tv_point.setText(point+"");
				// Positions 1 to 3 get their own label and colour; any other value, 4 included,
				// gets the fourth label and colour.
				if(pos==1){
					holder.tv_pos.setText("前锋");
					holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				}else if(pos==2){
					holder.tv_pos.setText("前卫");
					holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				}else if(pos==3){
					holder.tv_pos.setText("后卫");
					holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
				}else{
					holder.tv_pos.setText("门将");
					holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
				}
			}
			// A new listener is set on each bind, so a recycled row opens the player for its
			// current position through the captured map.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle b = new Bundle();
					b.putString("from", from);
					b.putString("playerid", map.get("playerid"));
					mfu.intentPage(PlayerItem_new.class,b,act);
				}
			});
			return convertView;
		}
	}
	/**
	 * Child views of one row, found once when the row is inflated and stored as its tag.
	 */
	class ViewHolder {
		public TextView tv_pos;
		public TextView tv_name;
		public TextView tv_cname;
		public TextView tv_val;
		public TextView tv_point;
		public ImageView iv_status;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity. Returning false for every key leaves the event unconsumed by
		// this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
}
