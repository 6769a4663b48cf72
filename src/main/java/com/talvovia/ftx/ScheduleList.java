/*
 * Shows the matches of one round of fixtures and lets the user step to the previous or next round.
 * onCreate builds the views, creates the main-thread Handler, then sends the first request with
 * rid 0. A worker thread posts the round id to the server, parses the schedule and round arrays,
 * and takes the current round id from the reply's nround. It hands the parsed lists to the main
 * thread, where message 0 installs a new adapter and setText finds that round in rList. The up and
 * next buttons take a neighbouring id from rList at r_index and request again.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.popwindowing.TimePop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ScheduleList extends BaseAct implements View.OnClickListener {
	private ImageView btn_back, btn_next,btn_up,btn_time;
	private TextView  tv_nround;
    private ListView lv_schedule;
    /**
     * Each entry holds the string keys id and roundnum; the order the server sends defines which
     * round counts as previous or next.
     */
    private ArrayList<Map<String, String>> rList = new ArrayList<Map<String, String>>();//轮次列表
    /**
     * One map per match, keyed as in the parsing loop; MyAdapter reads it on the main thread,
     * which is why it is only reassigned there.
     */
    private ArrayList<Map<String, String>> sList = new ArrayList<Map<String, String>>();
    private Handler handler;
    /**
     * Sent as the last field of each request: 0 on the first one, then replaced by the reply's
     * nround, and set by the up and next buttons just before they request again.
     */
    private int rid = 0;//赛程轮次id
    /**
     * Stays -1 until setText first finds rid in rList; if a later rid is not found, the index of
     * the previous round is kept.
     */
    private int r_index = -1;//查找本轮所在list位置 用于上下轮切换
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first so tv_nround and lv_schedule exist when message 0 arrives, and
		// the handler must exist before the worker thread sends to it.
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		reqScheduleList();
	}
	/**
	 * 查找赛事所在轮次，并在title处描述
	 */
	private void setText(){
	  // Linear search that parses each id with Integer.valueOf, which throws on a non-numeric id;
	  // e.g. ids 11, 12, 13 with rid 12 give r_index 1 and the title shows that entry's roundnum.
	  for(int i=0;i<rList.size();i++){
	    if(Integer.valueOf(rList.get(i).get("id")) == rid){
	      r_index = i;
	      tv_nround.setText("第" + rList.get(i).get("roundnum") + "轮");
	      break;
	    }
	  } 
	}
    /**
     * Handler
     */
    private void initHandler() {
        // A Handler built with no Looper binds to the thread that creates it, the main thread
        // here, so handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message, including unknown codes, first ends the waiting indicator.
                cleanWait();
                switch (msg.what) {
                case 0:
                	// A new adapter re-reads sList from its first row; setText after it updates
                	// the title and r_index for the round the server reported.
                	lv_schedule.setAdapter(new MyAdapter(con));
                	setText();
                    break;
                // Sent for errorcodes 6 and 7; the list, title and r_index keep their earlier
                // values.
                case 1:
                	Toast.makeText(con, "暂无赛事数据，敬请期待", Toast.LENGTH_SHORT).show();
                    break;
                // Covers a null reply, any errorcode other than 0, 6 and 7, and any exception in
                // the worker thread.
                case 404:
                    toToast("服务器繁忙，请稍后重试");
                    break;
                default:
                    break;
                }
            }
        };
    }
    /**
     * 请求赛程
     */
    private void reqScheduleList() {
        // Offline, only a notice is shown and no wait indicator is started, so no message is
        // needed to clear it.
        if (mfu.isOnLine(act)) {
            showWait();
            new Thread(){
                public void run(){
                    try{
                        String postUrl = con.getResources().getString(R.string.api_baseurl)+"ScheduleList.php";
                        // The body is the base string, then "*1*", then the round id; e.g. rid 12
                        // gives the base string followed by *1*12.
                        String postStr = mfu.getBasePostStr()+"*"+1+"*"+rid;
                        

                        String reqStr = mfu.getServerData(postUrl, postStr); 
                        System.out.println("赛事数据=============："+reqStr);
                        if(reqStr!=null){
                        	JSONObject jsonObj = new JSONObject(reqStr);
                        	int errorcode = jsonObj.getInt("errorcode");
                        			// Errorcodes 6 and 7 are shown to the user as no match data
                        			// yet, 0 is parsed, and any other code becomes message 404.
                        			if (errorcode == 6 || errorcode == 7) {
                        				mfu.sendMsg(handler, 1);
                        			} else if (errorcode == 0) {
                        				// data is read as text and parsed again, so it may arrive
                        				// as an embedded object or as a JSON-encoded string.
                        				String data = jsonObj.getString("data");
                        				JSONObject dataObj = new JSONObject(data);
                        				JSONArray s_list = dataObj.getJSONArray("schedule");
                        				JSONArray r_list = dataObj.getJSONArray("round");
                        				
                        				// Both lists are replaced wholesale by each reply, never
                        				// merged, so switching rounds leaves nothing from the
                        				// previous round. They are filled here and put in place on
                        				// the main thread, before message 0.
                        				final ArrayList<Map<String, String>> gotR = new ArrayList<Map<String, String>>();
                        				for(int i=0;i<r_list.length();i++){
                        					Map<String, String> map = new HashMap<String, String>();
                        					// An element that is not an object throws
                        					// ClassCastException, which the catch below turns into
                        					// message 404.
                        					JSONObject zu = (JSONObject) r_list.get(i);
                        					String id = zu.getString("id");
                        					String roundnum = zu.getString("roundnum");
                        					map.put("id", id);
                        					map.put("roundnum", roundnum);
                        					gotR.add(map);
                        				}
                        				
                        				final ArrayList<Map<String, String>> gotS = new ArrayList<Map<String, String>>();
                        				for (int i = 0; i < s_list.length(); i++) {
                        					Map<String, String> map = new HashMap<String, String>();
                        					JSONObject zu = (JSONObject) s_list.get(i);
                        					Log.i("赛程", zu + "");
                        					// getString throws if any of these fields is missing,
                        					// so one incomplete match fails the whole reply as 404
                        					// and the previous lists stay on screen.
                        					map.put("weekday", zu.getString("weekday"));
                        					map.put("matchid", zu.getString("matchid"));
                        					map.put("homename", zu.getString("homename"));
                        					map.put("awayname", zu.getString("awayname"));
                        					map.put("state", zu.getString("state"));
                        					map.put("point", zu.getString("point"));
                        					map.put("kickoff", zu.getString("kickoff"));
                        					map.put("homelogo", zu.getString("homelogo"));
                        					map.put("awaylogo", zu.getString("awaylogo"));
                        					map.put("awayid", zu.getString("awayid"));
                        					map.put("homeid", zu.getString("homeid"));
                        					gotS.add(map);
                        				}
                        				// The server's current round may differ from the one
                        				// requested, e.g. the first request sends 0; setText later
                        				// looks this id up in the new rList.
                        				rid = dataObj.getInt("nround");
                        				handler.post(new Runnable() {
                        					public void run() {
                        						rList = gotR;
                        						sList = gotS;
                        					}
                        				});
                        				mfu.sendMsg(handler, 0);
                        			} else {
                        				mfu.sendMsg(handler, 404);
                        			}
                        } else {
                        	mfu.sendMsg(handler, 404);
                        }

                    }catch(Exception e){
                        // Parsing errors land here too, before the lists are swapped, so the
                        // screen keeps the earlier round.
                        mfu.sendMsg(handler, 404);
                        e.printStackTrace();
                    }

                }
            }.start();
        } else {
            Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onClick(View v) {
        // The checks are separate ifs; a clicked view matches at most one of these buttons.
        if(v.equals(btn_back)){
            finish();
        }
        if(v.equals(btn_time)){
        	// Receives the shared etime and ntime values of ArrList and anchors the popup on the
        	// clicked button.
        	TimePop pop = new TimePop(ScheduleList.this, ArrList.etime, ArrList.ntime);
        	pop.showPop(v);
        }
        if(v.equals(btn_up)){
        	// Needs a round before r_index; e.g. r_index 0 shows the no-previous notice, and
        	// r_index -1 does too. r_index itself changes only when the reply arrives, so two taps
        	// before then pick the same neighbour.
        	if(r_index-1>=0){
        		rid = Integer.valueOf(rList.get(r_index-1).get("id"));
        		reqScheduleList();
        	}else{
        		toToast("已无上一轮");
        	}
        }
        if(v.equals(btn_next)){
        	// With three rounds and r_index 2, 3 is not below 3, so the no-next notice appears;
        	// with r_index -1 and a non-empty rList it moves to index 0.
        	if(r_index+1<rList.size()){
        		rid = Integer.valueOf(rList.get(r_index+1).get("id"));
        		reqScheduleList();
        	}else{
        		toToast("已无下一轮");
        	}
        }
    }

	private void initView() {
		// Button sizes are passed to getScaleSize against a reference width of 640 with sw and a
		// reference height of 1136 with sh.
		setContentView(R.layout.act_schedule_list);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),mfi.getScaleSize(61, 1136, sh));
        btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
        TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
        tv_tit.setText("赛程");
        btn_time = (ImageView) findViewById(R.id.iv_rbtn);
        mfi.addImg(btn_time, mfi.getScaleSize(104, 640, sw),mfi.getScaleSize(61, 1136, sh));
        btn_time.setImageDrawable(getResources().getDrawable(R.drawable.btn_time));
        btn_up = (ImageView) findViewById(R.id.iv_up);
        btn_next = (ImageView) findViewById(R.id.iv_next);
        mfi.addImg(btn_up, mfi.getScaleSize(160, 640, sw),mfi.getScaleSize(45, 1136, sh));
        mfi.addImg(btn_next, mfi.getScaleSize(160, 640, sw),mfi.getScaleSize(45, 1136, sh));
        tv_nround = (TextView) findViewById(R.id.tv_nround);
        lv_schedule = (ListView) findViewById(R.id.lv_schedule);
        btn_back.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        btn_up.setOnClickListener(this);
        btn_next.setOnClickListener(this);
	}
    /**
     * 创建列表
     *
     */
    class MyAdapter extends BaseAdapter {
        Context c;
        /**
         * The context is used only to inflate row layouts.
         */
        public MyAdapter(Context context) {
            c = context;
        }
        public int getCount() {
            // Reads the sList field on every call, so the adapter always sees whichever list was
            // last assigned.
            return sList.size();
        }
        public Object getItem(int position) {
            return sList.get(position);
        }
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across rounds.
            return position;
        }
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ScHolder holder;
            // Rows are inflated once and then reused with their ScHolder tag; the text and click
            // listener are rewritten on every bind so a reused row shows the current match.
            if (convertView == null) {
                holder = new ScHolder();
                convertView = LayoutInflater.from(c).inflate(R.layout.item_schedules_new, null);
                holder.tv_point= (TextView) convertView.findViewById(R.id.tv_point);
                holder.tv_point_kd = (TextView) convertView.findViewById(R.id.tv_point_kd);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_hname = (TextView) convertView.findViewById(R.id.tv_hname);
                holder.tv_aname = (TextView) convertView.findViewById(R.id.tv_aname);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.layout_body = (RelativeLayout) convertView.findViewById(R.id.layout_body);
                convertView.setTag(holder);
            } else {
                holder = (ScHolder) convertView.getTag();
            }
            final Map<String, String> map = sList.get(position);
            if (map != null) {
            	holder.tv_time.setText(map.get("kickoff"));
            	holder.tv_hname.setText(map.get("homename"));
            	holder.tv_aname.setText(map.get("awayname"));
            	// state must be numeric or this throws; 0 shows 0 and 0 with the not-started
            	// label, 7 shows the score as finished, and any other value shows it as in
            	// progress.
            	final int status = Integer.valueOf(map.get("state"));
            	if(status==0){
            		holder.tv_point.setText("0");
               	 	holder.tv_point_kd.setText("0");
               	 	holder.tv_status.setText("未开始");
            	}else if(status==7){
            		// point is split on the colon, e.g. "2:1" gives 2 for the home side and 1 for
            		// the away side; a value without a colon has no index 1 and throws.
            		String[] pointList = map.get("point").split("\\:");
               	 	holder.tv_point.setText(pointList[0]);
               	 	holder.tv_point_kd.setText(pointList[1]);
               	 	holder.tv_status.setText("已结束");
            	}else{
            		String[] pointList = map.get("point").split("\\:");
               	 	holder.tv_point.setText(pointList[0]);
               	 	holder.tv_point_kd.setText(pointList[1]);
               	 	holder.tv_status.setText("进行中");
            	}
            	holder.layout_body.setOnClickListener(new View.OnClickListener() { 
                    @Override
                    public void onClick(View v) {
                    	// A match that has not started only shows a notice; any other opens
                    	// ScheduleItem with its fields as strings, time being kickoff directly
                    	// followed by weekday.
                    	if(status!=0){
                    		Bundle b = new Bundle();
                    		b.putString("matchid", map.get("matchid"));
                            b.putString("time", map.get("kickoff") + map.get("weekday"));
                            b.putString("homename", map.get("homename"));
                            b.putString("awayname", map.get("awayname"));
                            b.putString("homeid", map.get("homeid"));
                            b.putString("awayid", map.get("awayid"));
                            b.putString("status", status+"");
                            b.putString("point", map.get("point"));
                            mfu.intentPage(ScheduleItem.class, b, act);
                    	}else{
                    		Toast.makeText(ScheduleList.this, "比赛尚未开始", Toast.LENGTH_SHORT).show();
                    	}
                        
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Keeps a row's views so getView skips findViewById when a row is reused.
     */
    class ScHolder {
    	public TextView tv_point;
        public TextView tv_point_kd;
        public TextView tv_time;
        public TextView tv_hname;
        public TextView tv_aname;
        public TextView tv_status;
        public RelativeLayout layout_body;
    }

}
