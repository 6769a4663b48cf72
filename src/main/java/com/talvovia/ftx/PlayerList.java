/*
 * Shows a server-fed list of players that can be narrowed by club, position and a value cap, and,
 * when no filter is set, extended page by page as the user scrolls. The position buttons, the club
 * dialog and the value field only set the filter fields. showPosBtn repaints the buttons and
 * always calls reqPlayerList. That call runs the request on a worker thread and posts the parsed
 * rows to the handler, which swaps them in on the main thread and fits a new adapter and scroll
 * listener. The back button and the back key both choose their target from the "from" and "type"
 * extras.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import com.talvovia.ftx.event.Event;
import com.talvovia.ftx.ui.ShortListActivity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns all filter, paging and list state; the inner adapter and the handler read
 * that state directly rather than getting copies.
 */
public class PlayerList extends BaseAct implements View.OnClickListener {
  private ListView lv;
  private Handler handler;
  /**
   * Rows currently shown, one map of strings per player. Message 0 replaces this list as a whole,
   * and PlayerAdapter reads it on every call.
   */
  private ArrayList<Map<String, String>> alist = new ArrayList<>();
  private LinearLayout btn_posall, btn_posqf, btn_posqw, btn_poshw, btn_posmj, btn_club, btn_sub;
  private TextView tv_posall, tv_posqf, tv_posqw, tv_poshw, tv_posmj, tv_club;
  private EditText et_val;
  private String from = "menu";
  /**
   * s_clubid 0 means no club filter. s_pos 5 means all positions, and 1 to 4 are the single
   * positions the adapter labels.
   */
  private int s_clubid = 0, s_pos = 5;
  private ImageView btn_back;
  private ArrayList<Map<String, String>> club_list = new ArrayList<>();
  /**
   * Value cap sent to the server exactly as typed; "0" counts as no cap in the paging checks.
   */
  private String maxval = "0";
  /**
   * defPage is the next page to ask for. lastItem is the index just past the last visible row,
   * kept up to date by onScroll. lvpos is the first visible row saved before a page load, so the
   * view can return to it.
   */
  private int defPage = 1, lastItem = 0, lvpos = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // initVars must run first, because it reads the "from" extra and fills club_list. initView
    // builds the views and, through showPosBtn, starts the first request.
    initVars();
    initView();
    initHandler();
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Closes the screen when an OpenIdEvent is posted on the default bus; the registration in
   * onCreate and the unregistration in onDestroy limit this to the activity's lifetime.
   */
  public void onEvent(Event.OpenIdEvent event) {
    finish();
  }

  private void reqPlayerList() {
    // With no connection only a toast is shown, and the filter and page fields are left unchanged.
    if (mfu.isOnLine(act)) {
      // The wait indicator is cleared by cleanWait at the top of handleMessage, so each branch
      // below that sends a message also ends the wait.
      showWait();
      new Thread() {
        public void run() {
          try {
            String postUrl = con.getResources().getString(R.string.api_baseurl) + "PlayerList.php";
            // Club id, position, value cap and page follow the base string as '*'-separated fields
            // in this order. A filtered request asks for page 1, as only unfiltered lists are paged.
            if (s_clubid != 0 || s_pos != 5 || !maxval.equals("0")) defPage = 1;
            String postStr = mfu.getBasePostStr() + "*" + s_clubid + "*" + s_pos + "*" + maxval + "*" + defPage;
            String reqStr = mfu.getServerData(postUrl, postStr);
            if (reqStr != null) {
              JSONObject jsonObj = new JSONObject(reqStr);
              // Error code 0 means rows follow, 100 becomes message 1 (no data yet), 101 becomes
              // message 2 (last page), and anything else becomes 404.
              int errorcode = jsonObj.getInt("errorcode");
              if (errorcode == 0) {
                // Paging is used only with no filter (all clubs, all positions, cap "0"); then
                // page 1 starts a fresh list and later pages append. Any filtered request replaces
                // the list and resets the page to 1, so going back to no filter reloads from the
                // first page. The rows are gathered in a copy that message 0 puts in place on the
                // main thread, so the shown list never changes under its adapter.
                final ArrayList<Map<String, String>> got = new ArrayList<>(alist);
                if (s_clubid == 0 && s_pos == 5 && maxval.equals("0")) {
                  if (defPage == 1) got.clear();
                } else {
                  got.clear();
                  defPage = 1;
                }
                // The payload is nested: "data" holds a JSON string for an object whose own "data"
                // holds the array text. Each element's fields are copied as strings, and "tpoint"
                // is stored under the key "point".
                String data = jsonObj.getString("data");
                JSONObject jsonData = new JSONObject(data);
                String data2 = jsonData.getString("data");
                JSONArray arr = new JSONArray(data2);
                for (int j = 0; j < arr.length(); j++) {
                  Map<String, String> map = new HashMap<>();
                  JSONObject playerObj = arr.getJSONObject(j);
                  map.put("playerid", playerObj.getString("playerid"));
                  map.put("name", playerObj.getString("name"));
                  map.put("pos", playerObj.getString("pos"));
                  map.put("clubid", playerObj.getString("clubid"));
                  map.put("clubname", playerObj.getString("clubname"));
                  map.put("val", playerObj.getString("val"));
                  map.put("point", playerObj.getString("tpoint"));
                  map.put("status", playerObj.getString("status"));
                  got.add(map);
                }
                // Hands the finished copy to the main thread as msg.obj; the handler casts it back
                // in case 0.
                handler.obtainMessage(0, got).sendToTarget();
              } else if (errorcode == 100) mfu.sendMsg(handler, 1);
              else if (errorcode == 101) mfu.sendMsg(handler, 2);
              else mfu.sendMsg(handler, 404);
            } else mfu.sendMsg(handler, 404);
          } catch (Exception e) {
            // Any parse or network exception, such as a missing key, sends 404. Rows parsed before
            // the failure are dropped, because the copy is never posted.
            mfu.sendMsg(handler, 404);
            e.printStackTrace();
          }
        }
      }.start();
    } else toToast("请检查您的网络连接");
  }

  @SuppressLint("HandlerLeak")
  private void initHandler() {
    // Built in onCreate on the main thread, so handleMessage runs there and may touch the views.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        cleanWait();
        switch (msg.what) {
          case 0:
            // A new adapter is set on every success. setAdapter resets the scroll position, which
            // is why lvpos is restored below for paged lists.
            alist = (ArrayList<Map<String, String>>) msg.obj;
            lv.setAdapter(new PlayerAdapter(con));
            if (s_clubid == 0 && s_pos == 5 && maxval.equals("0")) {
              // Loads the next page once the last row is visible and scrolling stops. With 20
              // rows, first visible 12 and 8 visible, lastItem is 20, which equals alist.size(),
              // so the next page is requested.
              lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                  if (lastItem == alist.size() && scrollState == SCROLL_STATE_IDLE) {
                    lvpos = lv.getFirstVisiblePosition();
                    reqPlayerList();
                  }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                  lastItem = firstVisibleItem + visibleItemCount;
                }
              });
              // Scrolls back to the row that was first visible when the load was triggered.
              lv.setSelectionFromTop(lvpos, 0);
              // Advances only after an unfiltered success. After page 1 is shown, defPage becomes
              // 2, so the next scroll-to-end asks for page 2.
              defPage++;
            } else lv.setOnScrollListener(new AbsListView.OnScrollListener() {
              @Override
              public void onScrollStateChanged(AbsListView view, int scrollState) {

              }

              @Override
              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

              }
            });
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

  /**
   * Each branch is tested separately. Position buttons act only when they change s_pos, and
   * showPosBtn then reloads. Picking a club only sets s_clubid; it takes effect on the next submit
   * or position change.
   */
  public void onClick(View v) {
    if (v.equals(btn_posall) && s_pos != 5) {
      s_pos = 5;
      showPosBtn();
    }
    if (v.equals(btn_posqf) && s_pos != 1) {
      s_pos = 1;
      showPosBtn();
    }
    if (v.equals(btn_posqw) && s_pos != 2) {
      s_pos = 2;
      showPosBtn();
    }
    if (v.equals(btn_poshw) && s_pos != 3) {
      s_pos = 3;
      showPosBtn();
    }
    if (v.equals(btn_posmj) && s_pos != 4) {
      s_pos = 4;
      showPosBtn();
    }
    if (v.equals(btn_club)) alertClubs();
    if (v.equals(btn_sub)) {
      String c_maxval = et_val.getText().toString().trim();
      // An empty field leaves maxval at its previous value, so clearing the text does not by
      // itself remove a cap.
      if (!c_maxval.equals("")) maxval = c_maxval;
      reqPlayerList();
    }
    if (v.equals(btn_back)) {
      // A "type" of "10086" just closes this screen; this is the value the adapter passes when it
      // opens PlayerItem. Any other type opens the screen named by "from", with MenuActivity as
      // the fallback.
      Bundle b = getIntent().getExtras();
      String type = b.getString("type");
      if ("10086".equals(type)) {
        finish();
      } else {
        if (from.equals("cteam")) mfu.intentPage(TeamCreate.class, null, act);
        else if (from.equals("mteam")) mfu.intentPage(TeamManage.class, null, act);
        else if (from.equals("tteam")) mfu.intentPage(Zh.class, null, act);
        else mfu.intentPage(MenuActivity.class, null, act);
      }
    }
  }

  private void initView() {
    setContentView(R.layout.act_players);
    btn_back = (ImageView) findViewById(R.id.iv_back);
    mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
    btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
    TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
    tv_tit.setText("球员");

    ImageView iv_rbtn = findViewById(R.id.iv_rbtn);
    mfi.addImg(iv_rbtn, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
    iv_rbtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_mingdan));

    // The right-hand icon opens ShortListActivity and leaves this screen's state as it is.
    iv_rbtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(PlayerList.this, ShortListActivity.class);
        startActivity(intent);
      }
    });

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
    // With s_pos still at its initial 5, this highlights "all" and fires the first request.
    showPosBtn();
  }

  /**
   * The club entries are added in the order the dialog lists them. The last entry, id "0", clears
   * the club filter.
   */
  private void initVars() {
    Bundle be = getIntent().getExtras();
    from = be.getString("from");
    addClubs("154", "广州恒大淘宝");
    addClubs("19", "山东鲁能泰山");
    addClubs("31", "上海绿地申花");
    addClubs("30", "辽宁宏运");
    addClubs("25", "天津泰达亿利");
    addClubs("77", "江苏苏宁");
    addClubs("20", "北京国安乐视");
    addClubs("206", "上海上港");
    addClubs("214", "石家庄永昌");
    addClubs("167", "广州富力");
    addClubs("21", "长春亚泰");
    addClubs("24", "河南建业");
    addClubs("29", "杭州绿城");
    addClubs("76", "重庆力帆");
    addClubs("209", "河北华夏幸福");
    addClubs("227", "延边富德");
    addClubs("0", "全部俱乐部");
  }

  private void addClubs(String clubid, String clubname) {
    Map<String, String> map = new HashMap<>();
    map.put("id", clubid);
    map.put("name", clubname);
    club_list.add(map);
  }

  /**
   * The dialog is shown before its content is set, and the content is sized to the screen. When sw
   * is 1080 and sh is 1920, the main layout is 810 by 1280.
   */
  private void alertClubs() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final AlertDialog alert = builder.create();
    alert.setCancelable(true);
    alert.show();
    LayoutInflater inflater = LayoutInflater.from(this);
    View v = inflater.inflate(R.layout.alert_clubs, null);
    RelativeLayout layout_mian = (RelativeLayout) v.findViewById(R.id.layout_main);
    ViewGroup.LayoutParams lp = layout_mian.getLayoutParams();
    lp.width = (sw * 3) / 4;
    lp.height = (sh * 2) / 3;
    LinearLayout layout_total = (LinearLayout) v.findViewById(R.id.layout_total);
    for (int i = 0; i < club_list.size(); i++) {
      final Map<String, String> map = club_list.get(i);
      View v2 = inflater.inflate(R.layout.item_clubs, null);
      LinearLayout item = (LinearLayout) v2.findViewById(R.id.layout_item);
      TextView tv_clubname = (TextView) v2.findViewById(R.id.tv_clubname);
      tv_clubname.setText(map.get("name"));
      item.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Every id in club_list is numeric text, so Integer.valueOf parses each one. The label
          // is updated, but no request is sent here.
          s_clubid = Integer.valueOf(map.get("id"));
          tv_club.setText(map.get("name"));
          alert.dismiss();
        }
      });
      layout_total.addView(v2);
    }
    ImageView btn_qx = (ImageView) v.findViewById(R.id.btn_qx);
    mfi.addImg(btn_qx, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
    btn_qx.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        alert.dismiss();
      }
    });
    alert.setContentView(v);
  }

  /**
   * Gives the button for s_pos the selected background and chun_bai text, and all the others the
   * plain background and chun_hei text. An s_pos outside 1 to 5 leaves the buttons as they are.
   */
  private void showPosBtn() {
    switch (s_pos) {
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
      default:
        break;
    }
    // Every call reloads, so a caller that only needs to repaint the buttons still triggers a
    // network request.
    reqPlayerList();
  }

  /*
   * 按键监听
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key uses the same navigation as the back button. The method returns false for every
    // key, including back.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        Bundle b = getIntent().getExtras();
        String type = b.getString("type");
        if ("10086".equals(type)) {
          finish();
        } else {
          if (from.equals("cteam")) mfu.intentPage(TeamCreate.class, null, act);
          else if (from.equals("mteam")) mfu.intentPage(TeamManage.class, null, act);
          else if (from.equals("tteam")) mfu.intentPage(Zh.class, null, act);
          else mfu.intentPage(MenuActivity.class, null, act);
        }
        break;
    }
    return false;
  }

  /**
   * Caches a row's views in its tag, so a recycled row skips the findViewById lookups.
   */
  class ViewHolder {
    public TextView tv_pos;
    public TextView tv_name;
    public TextView tv_cname;
    public TextView tv_val;
    public TextView tv_point;
    public ImageView iv_status;
  }

  /**
   * Reads the outer alist directly. The handler replaces alist and sets a new adapter together, so
   * the count and the rows stay in step.
   */
  class PlayerAdapter extends BaseAdapter {
    Context c;

    public PlayerAdapter(Context context) {
      c = context;
    }

    public int getCount() {
      return alist.size();
    }

    public Object getItem(int position) {
      return alist.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = LayoutInflater.from(c).inflate(R.layout.item_players, null);
        holder.tv_pos = (TextView) convertView.findViewById(R.id.tv_pos);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_cname = (TextView) convertView.findViewById(R.id.tv_clubname);
        holder.tv_val = (TextView) convertView.findViewById(R.id.tv_val);
        holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
        holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final Map<String, String> map = alist.get(position);
      if (map != null) {
        String pname = map.get("name");
        String cname = map.get("clubname");
        String status = map.get("status");
        // The value is printed through Float, so a server value of "12" shows as "12.0". A
        // non-numeric val, point or pos throws here.
        Float val = Float.valueOf(map.get("val"));
        int point = Integer.valueOf(map.get("point"));
        int pos = Integer.valueOf(map.get("pos"));
        // Status codes 1 to 4 each pick an icon. Any other code hides the icon, which must be set
        // explicitly because a recycled row may still show the previous row's icon.
        if (status.equals("1")) {
          holder.iv_status.setVisibility(View.VISIBLE);
          mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
          holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
        } else if (status.equals("2")) {
          holder.iv_status.setVisibility(View.VISIBLE);
          mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
          holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
        } else if (status.equals("3")) {
          holder.iv_status.setVisibility(View.VISIBLE);
          mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
          holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
        } else if (status.equals("4")) {
          holder.iv_status.setVisibility(View.VISIBLE);
          mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
          holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
        } else holder.iv_status.setVisibility(View.GONE);
        holder.tv_name.setText(pname);
        holder.tv_cname.setText(cname);
        holder.tv_val.setText(val + "");
        holder.tv_point.setText(point + "");
        // Positions 1 to 3 get their own label and color; 4 and any other value fall to the last
        // label and color.
        if (pos == 1) {
          holder.tv_pos.setText("前锋");
          holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
        } else if (pos == 2) {
          holder.tv_pos.setText("前卫");
          holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
        } else if (pos == 3) {
          holder.tv_pos.setText("后卫");
          holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
        } else {
          holder.tv_pos.setText("门将");
          holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
        }
      }
      // The listener is set on every bind, so it captures this row's map and not the one the
      // recycled view showed before. It opens PlayerItem with "from", type "10086" and the player
      // id.
      convertView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
          Bundle b = new Bundle();
          b.putString("from", from);
          b.putString("type", "10086");
          b.putString("playerid", map.get("playerid"));
          Intent intent = new Intent(PlayerList.this, PlayerItem.class);
          intent.putExtras(b);
          startActivity(intent);
        }
      });
      return convertView;
    }
  }

}
