/*
 * Shows one event's points table and lets the user narrow it to chosen rounds, open a team, view
 * the prize or sign up. onCreate reads the intent extras, builds the views and starts the first
 * request. reqBoadrList posts eventid, rid and page from a worker thread, parses the reply into
 * row and round maps, and signals the Handler. The Handler clears the wait indicator and turns
 * each message code into a list refresh, a toast or a page change. The round filter dialog
 * rewrites rid and resets page to 1 before requesting again, so rid, page, bList, rList and srList
 * are shared by dialogs, worker threads and the adapter.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.popwindowing.AlertMyDialog;
import com.talvovia.ftx.popwindowing.JlDialog;
import com.talvovia.ftx.views.pulltorefesh.PullToRefreshBase;
import com.talvovia.ftx.views.pulltorefesh.PullToRefreshBase.Mode;
import com.talvovia.ftx.views.pulltorefesh.PullToRefreshBase.OnRefreshListener2;
import com.talvovia.ftx.views.pulltorefesh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分榜
 */
public class BoardList extends BaseAct implements OnClickListener{
	private String eventid="0";
	private String eventname="";
	private String desc="";
	private int kind=1;
	private ArrayList<Map<String, String>> bList=new ArrayList<Map<String,String>>();
	private ArrayList<Map<String, String>> rList=new ArrayList<Map<String,String>>();
	/**
	 * Round filter sent to the server: "0" before any filtering and again when the checkbox dialog
	 * is confirmed with nothing ticked, otherwise a comma-separated list such as "3,4,5".
	 */
	private String rid="0";
	/**
	 * Rounds ticked in the filter dialog, each map holding only "id"; the list lives on the
	 * activity, so ticks survive closing and reopening the dialog.
	 */
	private ArrayList<Map<String, String>> srList=new ArrayList<Map<String,String>>();
	private int from=1;//得分榜从哪来：1表示来自赛事列表，2标识来自赛事积分榜
	/**
	 * Type 1 turns on two-way pull paging in initView, and type 2 makes a successful load prompt
	 * for sign-up when ticket is "0".
	 */
	private int type=-1;//联赛类型
	/**
	 * Sent as the last request field; pull-up raises it, while pull-down and both filter
	 * confirmations set it back to 1.
	 */
	private int page=1;
	/**
	 * Written by the worker thread before message 0 is sent and read by the Handler when it
	 * handles that message.
	 */
	private String ticket;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type must be read before initView(), which uses it to decide whether pull-to-refresh
		// paging is turned on. It is the league's kind; TeamOhter reopens this screen with "kind"
		// alone, so that stands in for a missing "type".
		type=getIntent().getExtras().getInt("type", getIntent().getExtras().getInt("kind"));
		Log.i("联赛类型",type+"");
		initView();
		adapter=new MyAdapter(this);
		lv_board.setAdapter(adapter);
		reqBoadrList();
	}
	/**
	 * 请求得分榜
	 */
	private void reqBoadrList() {
		// Offline, only a toast is shown; no wait indicator appears and no message reaches the
		// handler.
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run() {
					try {
						sleep(500);
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"BoardList.php";
						// Fields are joined with '*': base string, eventid, rid, user id, page,
						// e.g. rid "3,4,5" on page 2 ends in "*3,4,5*<userid>*2".
						String postStr=mfu.getBasePostStr()+"*"+eventid+"*"+rid+"*"+mfu.getUserid()+"*"+page;
						Log.i("eventid",eventid+"**"+rid);
						String reqStr=mfu.getServerData(postUrl, postStr);
						interrupt();
						Log.i("积分榜******", reqStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							// Code 100 becomes message 1 (event banned), 9 becomes 2 (no table
							// yet), 0 is parsed and any other code becomes 404.
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==100){
								mfu.sendMsg(handler, 1);//封停
							}else{
								if(errorcode==9){
									mfu.sendMsg(handler, 2);//暂无积分榜
								}else{
									if(errorcode==0){
										
										String data=jsonObj.getString("data");
										JSONObject dataObj=new JSONObject(data);
										String boardlist=dataObj.getString("boardlist");
										String roundlist=dataObj.getString("roundlist");
										ticket=dataObj.getString("ticket");
										Log.i("是否报名*****", ticket);
										// Page 1 replaces the list and later pages append to it.
										// Only pull-up (type 1) ever raises page, so for other
										// types every reply replaces the rows. The rows are
										// gathered in copies that are put in place on the main
										// thread, so the shown list never changes under its adapter.
										final ArrayList<Map<String, String>> gotB=new ArrayList<Map<String,String>>(bList);
										final ArrayList<Map<String, String>> gotR=new ArrayList<Map<String,String>>(rList);
										if(page==1){
											gotB.clear();
										}
										JSONArray arr1=new JSONArray(boardlist);
										for(int i=0;i<arr1.length();i++){
											Map<String, String> map=new HashMap<String, String>();
											JSONObject jsonItem=(JSONObject) arr1.get(i);
											// paiming counts from 1 within this reply only, so on
											// page 2 it restarts at 1; the adapter shows
											// position+1 instead.
											map.put("paiming", (i+1)+"");
											map.put("teamname", jsonItem.getString("teamname"));
											map.put("userid", jsonItem.getString("userid"));
											map.put("username", jsonItem.getString("username"));
											map.put("point", jsonItem.getString("point"));
											gotB.add(map);
										}
										//处理轮次
										if(page==1){
											gotR.clear();
										}
										JSONArray arr2=new JSONArray(roundlist);
										for(int i=0;i<arr2.length();i++){
											Map<String, String> map=new HashMap<String, String>();
											JSONObject jsonItem=(JSONObject) arr2.get(i);
											map.put("id", jsonItem.getString("id"));
											map.put("roundnum", jsonItem.getString("roundnum"));
											gotR.add(map);
										}
										// Both the Runnable and the empty message go to the same
										// Handler, so the swap runs before case 0 calls
										// notifyDataSetChanged and the adapter sees the new rows.
										handler.post(new Runnable() {
											public void run() {
												bList=gotB;
												rList=gotR;
											}
										});
										handler.sendEmptyMessage(0);
									}else{
										mfu.sendMsg(handler, 404);//数据请求异常
									}
								}
							}
						}
					} catch (Exception e) {
						// Bad JSON, a missing key or any other failure during the request ends as
						// message 404.
						mfu.sendMsg(handler, 404);//数据请求异常
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every message, including sign-up results, first ends the wait indicator and any
			// running pull refresh.
			cleanWait();
			lv_board.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// With type 2, every successful load while ticket is "0" opens the sign-up prompt
				// again.
				if(type==2){
					if("0".equals(ticket)){
						showMyDialog("您尚未报名");
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:
				toToast("该赛事已被封停");
				// A banned event leaves this screen for BoardEvent.
				mfu.intentPage(BoardEvent.class, null, act);
				break;
			case 2:
				toToast("暂无积分榜数据，敬请期待");
				break;
			case 12:
				Toast.makeText(con, "您的帐号已被封停", Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(con, "本赛季已全部结算", Toast.LENGTH_SHORT).show();
				break;
			case 14:
				Toast.makeText(con, "您已参与本轮，请勿重复申请", Toast.LENGTH_SHORT).show();
				break;
			case 15:
				Toast.makeText(con, "财富值不足，您可以参加活动获取个人财富", Toast.LENGTH_SHORT).show();
				break;
			case 16:
				Toast.makeText(con, "您已成功参与本轮", Toast.LENGTH_SHORT).show();
				break;
			case 17:
				toToast("非转会期不能报名参与");
				break;
			case 404:
				toToast("服务器繁忙，请稍后重试");
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * 筛选的Dialog
	 */
	private void alertSx(){
		// The dialog offers two filters: a typed start and end round confirmed by bt_ok, or ticked
		// round rows confirmed by btn_qd. Both rebuild rid, reset page to 1 and request again.
		LayoutInflater inflater=LayoutInflater.from(this);
		final View v=inflater.inflate(R.layout.alert_rounds, null);
		final Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.show();
		final EditText et_start=(EditText) v.findViewById(R.id.et_start);
		final EditText et_end=(EditText) v.findViewById(R.id.et_end);
		Button bt_ok=(Button) v.findViewById(R.id.bt_ok);
		RelativeLayout layout_mian=(RelativeLayout) v.findViewById(R.id.layout_main);
		LayoutParams lp=layout_mian.getLayoutParams();
		lp.height=sh*2/3;
		final LinearLayout layout_total=(LinearLayout) v.findViewById(R.id.layout_total);
		bt_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v_ok) {
				String str_start=et_start.getText()+"";
				String str_end=et_end.getText()+"";
				// Both fields must be non-blank, otherwise the click does nothing.
				if(!TextUtils.isEmpty(str_start.trim())&&!TextUtils.isEmpty(str_end.trim())){
					// The last entry of rList is taken as the highest round. Start and end must
					// both be at most its roundnum; with no rounds loaded that is 0.
					String roundnum=rList.isEmpty()?"0":rList.get(rList.size()-1).get("roundnum");
					int int_start=Integer.parseInt(str_start);
					int int_end=Integer.parseInt(str_end);
					int int_round=Integer.parseInt(roundnum);
					// Checks run in order: end before start, then either bound above the highest
					// round, then a bound of zero or less, which closes nothing and shows no
					// toast.
					if(int_end<int_start){
						toToast("结束轮次不能小于开始轮次");
					}else{
						if(int_start>int_round||int_end>int_round){
							toToast("不能查询大于本轮次的比赛");
						}else{
							if(int_start<=0||int_end<=0){
								return;
							}else{
								rid="";
								// This path builds rid from round numbers, while the checkbox path
								// below uses each round's "id" value. Example: start 3 and end 5
								// give "3,4,5," and the substring drops the trailing comma to
								// leave "3,4,5".
								for(int i=int_start;i<=int_end;i++){
									rid+=i+",";
								}
								rid=rid.substring(0, rid.length()-1);
								page=1;
								reqBoadrList();
								dialog.dismiss();
							}
						}
					}
				}
			}
		});
		// One row per loaded round; rows whose id is already in srList start ticked.
		for(int i=0;i<rList.size();i++){
			final Map<String, String> map=rList.get(i);
			View v2=inflater.inflate(R.layout.item_rounds, null);
			LinearLayout item=(LinearLayout) v2.findViewById(R.id.layout_item);
			TextView tv_rname=(TextView) v2.findViewById(R.id.tv_rname);
			tv_rname.setText("第"+map.get("roundnum")+"轮");
			final ImageView iv_checkbox=(ImageView) v2.findViewById(R.id.iv_checkbox);
			mfi.addImg(iv_checkbox, mfi.getScaleSize(60, 640, sw), mfi.getScaleSize(60, 1136, sh));
			// Shadows the rid field; this is the round's id, used both for the initial tick and
			// for toggling.
			final String rid=map.get("id");
			for(int j=0;j<srList.size();j++){
				if(srList.get(j).get("id").equals(rid)){
					iv_checkbox.setImageDrawable(con.getResources().getDrawable(R.drawable.checkbox_yes));
					break;
				}
			}
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap removes the round if its id is found, otherwise adds it once the loop
					// reaches the last entry. Example: with srList [4], tapping 7 adds it and
					// tapping 4 unticks and removes it.
					if(srList.size()>0){
						for(int m=0;m<srList.size();m++){
							if(srList.get(m).get("id").equals(rid)){
								iv_checkbox.setImageDrawable(con.getResources().getDrawable(R.drawable.checkbox_no));
								srList.remove(m);
								return;
							}else{
								if(m==srList.size()-1){
									Map<String, String> sMap=new HashMap<String, String>();
									sMap.put("id", rid);
									srList.add(sMap);
									iv_checkbox.setImageDrawable(con.getResources().getDrawable(R.drawable.checkbox_yes));
									return;
								}
							}
						}
					}else{
						iv_checkbox.setImageDrawable(con.getResources().getDrawable(R.drawable.checkbox_yes));
						Map<String, String> map=new HashMap<String, String>();
						map.put("id", rid);
						srList.add(map);
					}
				}
			});
			layout_total.addView(v2);
		}
		TextView btn_yes=(TextView) v.findViewById(R.id.btn_qd);
		btn_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ids are joined in the order they were ticked, e.g. ticks on 12 then 15 give
				// "12,15".
				if(srList.size()>0){
					rid="";
					for(int i=0;i<srList.size();i++){
						rid+=srList.get(i).get("id")+",";
					}
					rid=rid.substring(0, rid.length()-1);
				}else{
					rid="0";
				}
				dialog.dismiss();
				page=1;
				reqBoadrList();
			}
		});
		TextView btn_no=(TextView) v.findViewById(R.id.btn_qx);
		btn_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	public void hsaixuan(int start, int end) {
	}
	class getData extends AsyncTask<Void, Integer, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			return null;
		}
		
	}
	/**
	 * Caches a row's views in its tag so findViewById runs only when a row is first inflated.
	 */
	class ScHolder{
		public ImageView iv_jt;
		public TextView tv_tname;
		public TextView tv_uname;
		public TextView tv_pm;
		public TextView tv_point;
		public LinearLayout layout_body;
	}
	/**
	 * Reads the bList field on every call, so swapping that field on the main thread and then
	 * notifying is enough to show new data.
	 */
	class MyAdapter extends BaseAdapter{
		Context c;
		
		
		public MyAdapter(Context c) {
			super();
			this.c = c;
		}

		@Override
		public int getCount() {
			return bList.size();
		}

		@Override
		public Object getItem(int position) {
			return bList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScHolder holder;
			if(convertView==null){
				holder=new ScHolder();
				convertView=LayoutInflater.from(c).inflate(R.layout.item_borads, null);
				holder.iv_jt=(ImageView) convertView.findViewById(R.id.iv_jt);
				holder.tv_tname=(TextView) convertView.findViewById(R.id.tv_itemtname);
				holder.tv_uname=(TextView) convertView.findViewById(R.id.tv_itemuname);
				holder.tv_pm=(TextView) convertView.findViewById(R.id.tv_itempm);
				holder.tv_point=(TextView) convertView.findViewById(R.id.tv_itempoint);
				holder.layout_body=(LinearLayout) convertView.findViewById(R.id.layout_body);
				convertView.setTag(holder);
			}else{
				holder=(ScHolder) convertView.getTag();
			}
			final Map<String, String> map=bList.get(position);
			if(map!=null){
				holder.tv_tname.setText(map.get("teamname"));
				holder.tv_uname.setText(map.get("username"));
				// The rank comes from the list position, not paiming, so it continues across
				// appended pages: after 20 rows, page 2's first row shows 21.
				holder.tv_pm.setText((position+1)+"");
				holder.tv_point.setText(map.get("point"));
				mfi.addImg(holder.iv_jt, mfi.getScaleSize(13, 640, sw), mfi.getScaleSize(25, 1136, sh));
				// Set again on each bind so a recycled row opens the team for the map it now
				// shows, not the one it was inflated for.
				holder.layout_body.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The extras repeat the ones initView reads, plus the tapped row's userid.
						Bundle b=new Bundle();
						b.putString("eventid", eventid);
						b.putString("name", eventname);
						b.putString("jl", desc);
						b.putInt("kind", kind);
						b.putString("userid", map.get("userid"));
						b.putInt("from", from);
						mfu.intentPage(TeamOhter.class, b, act);
					}
				});
			}
			return convertView;
		}
		
	}

	/**
	 * 获奖奖励的弹出界面
	 */
	private void alertJl() {
		LogUtils.i("kind:" + getIntent().getExtras().getInt("kind"));
		// Kind 3 shows the "jl" text, falling back to a fixed message when it is empty; every
		// other kind opens JlDialog with eventid and the current rid.
		if (3 == getIntent().getExtras().getInt("kind")) {
			String jlStr=getIntent().getExtras().getString("jl");
			if(jlStr.equals("")){
				jlStr="创建者什么都奖励都没有留下";
			}
			new AlertMyDialog(this, jlStr);
		}else {
			new JlDialog().showDialog(this, mfi, mfu, sw, sh, eventid, rid);
		}
	}
	@Override
	public void onClick(View v) {
		if(v.equals(btn_back)){
			// Back goes to EventList when from is 1 and to BoardEvent for any other value;
			// onKeyDown repeats the same choice.
			if (from == 1) {
				mfu.intentPage(EventList.class, null, act);
			} else {
				mfu.intentPage(BoardEvent.class, null, act);
			}
		}
		if(v.equals(btn_jl)){
			alertJl();
		}
		if(v.equals(btn_sx)){
			alertSx();
		}
	}
	private TextView tv_eventname;
	private TextView tv_season;
	private ImageView btn_back;
	private ImageView btn_jl;
	private ImageView btn_sx;
	private PullToRefreshListView lv_board;
	/**
	 * Copies the intent extras into the fields the adapter and the back handling use later; any
	 * exception is only printed.
	 */
	private void initView() {
		try {
			setContentView(R.layout.act_board_list);
			Bundle b=getIntent().getExtras();
			eventid=b.getString("eventid");
			eventname=b.getString("name");
			desc=b.getString("jl");
			kind=b.getInt("kind");
			from=b.getInt("from");
			btn_back=(ImageView) findViewById(R.id.iv_back);
			mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
			btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
			TextView tv_title=(TextView) findViewById(R.id.tv_tit);
			tv_title.setText("积分榜");
			
			tv_season=(TextView) findViewById(R.id.tv_season_c);
			tv_season.setText("CSL2016");
			
			tv_eventname=(TextView) findViewById(R.id.tv_eventname);
			tv_eventname.setText(eventname);
			
			ImageView iv_elogo=(ImageView) findViewById(R.id.iv_elogo);
			mfi.addImg(iv_elogo, mfi.getScaleSize(70, 640, sw), mfi.getScaleSize(105, 1136, sh));
			// Kind 1 and 2 each get their own logo, and every other kind shares a third.
			if(kind==1){
				iv_elogo.setImageDrawable(getResources().getDrawable(R.drawable.event_pt));
			}else{
				if(kind==2){
					iv_elogo.setImageDrawable(getResources().getDrawable(R.drawable.event_hj));
				}else{
					iv_elogo.setImageDrawable(getResources().getDrawable(R.drawable.event_qt));
				}
			}
			lv_board=(PullToRefreshListView) findViewById(R.id.lv_board);
			// Only type 1 pages; pull-down reloads page 1, replacing the rows, and pull-up asks
			// for the next page, which is appended.
			if(type==1){
				lv_board.setMode(Mode.BOTH);
				lv_board.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page=1;
						reqBoadrList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						reqBoadrList();
					}
				});
			}
			
			btn_jl=(ImageView) findViewById(R.id.btn_left);
			mfi.addImg(btn_jl, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
			btn_jl.setImageDrawable(getResources().getDrawable(R.drawable.btn_jiang));
			
			btn_sx=(ImageView) findViewById(R.id.btn_right);
			mfi.addImg(btn_sx, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
			btn_sx.setImageDrawable(getResources().getDrawable(R.drawable.btn_sx));
			
			// s_bot gets the width left in sw after 50 dp and the two button widths set above.
			int sbot_w=sw-mfu.dip2px(con, 50.0F)-mfi.getScaleSize(228, 640, sw)*2;
			ImageView s_bot=(ImageView) findViewById(R.id.iv_sbot);
			mfi.addImg(s_bot, sbot_w, mfi.getScaleSize(48, 1136, sh));
			
			btn_back.setOnClickListener(this);
			btn_jl.setOnClickListener(this);
			btn_sx.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key navigates; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回按钮的时候：
			if (from == 1) {
				mfu.intentPage(EventList.class, null, act);
			} else {
				mfu.intentPage(BoardEvent.class, null, act);
			}
		}
		return false;
	}
	/**
	 * 显示报名的Dialog
	 */
	private void showMyDialog(String content){
		// The content view is set on the dialog after show(); "报名" dismisses it and starts
		// baoming, the other button only dismisses it.
		Builder builder = new Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		View v =LayoutInflater.from(this).inflate(R.layout.item_dialog_jiaru, null);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		TextView tv_yes = (TextView) v.findViewById(R.id.tv_yes);
		TextView tv_no = (TextView) v.findViewById(R.id.tv_no);
		tv_content.setText(content);
		tv_yes.setText("报名");
		tv_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				alert.dismiss();
				baoming();
			}
		});
		tv_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				alert.dismiss();
			}
		});
		alert.setContentView(v);
	}
	/**
	 *报名
	 */
	private void baoming(){
		// Posts the base string and user id. Code 7 becomes message 12, 90 becomes 13, 91 becomes
		// 14, 92 becomes 15, 0 becomes 16 and 93 becomes 17. Any other code, a null reply or an
		// exception becomes 404. The table is not reloaded afterwards.
		showWait();
		new Thread(){
			public void run() {
				try {
					String postUrl = con.getResources().getString(
							R.string.api_baseurl)
							+ "BuyTicket.php";
					String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
					String reqStr = mfu.getServerData(postUrl, postStr);
					if (reqStr != null) {
						JSONObject jsonObj = new JSONObject(reqStr);
						int errorcode = jsonObj.getInt("errorcode");
						if (errorcode == 7) {
							mfu.sendMsg(handler, 12);// 帐号封停
						} else {
							if (errorcode == 90) {
								mfu.sendMsg(handler, 13);// 本赛季已结算
							} else {
								if (errorcode == 91) {
									mfu.sendMsg(handler, 14);// 已参与本轮
								} else {
									if (errorcode == 92) {
										mfu.sendMsg(handler, 15);// 财富值不足
									} else {
										if (errorcode == 0) {
											mfu.sendMsg(handler, 16);// 购票成功
										} else {
											if (errorcode == 93) {
												mfu.sendMsg(handler, 17);// 非转会期不能报名
											} else {
												mfu.sendMsg(handler, 404);// 数据请求异常
											}
										}
									}
								}
							}
						}
					} else {
						mfu.sendMsg(handler, 404);// 数据请求异常
					}
				} catch (Exception e) {
					mfu.sendMsg(handler, 404);// 数据请求异常
					e.printStackTrace();
				}
			}
		}.start();
	}
}
