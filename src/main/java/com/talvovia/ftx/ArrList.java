/*
 * Holds app-wide state in static fields that any class can read or overwrite: the user's team
 * names, funds and points, the chosen player lists and the trade pair, round times and ranks. Two
 * helpers derive totals from cplayers. The values last as long as the process, and nothing here
 * locks between readers and writers.
 */
package com.talvovia.ftx;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//公共list
public class ArrList {
	//inter数据更新标识
	public static HashMap<String, String> updateMap = null;
	//inter信息更新标识
	public static boolean isUpdate = false;
	//报名球队名称
	public static String teamname = ""; 	//国际队名
	public static String tmp_teamname = ""; //国内队名
	//用户名
	public static String username = "匿名"; 
	//资金
	public static float  bank = 0;			//余额（会员）
	public static int    money = 0; 		//额度（队员）
	public static int    rpoint = 0;		//真实积分
	public static int    tpoint = 0;		//交易积分
	public static int    zhcs = 0;			//转会次数
	public static int    tzhcs = 0;			//锁定转会次数

	
	//三位数据
	public static int    s_clubid = 0; 		//球员本人club_id标记
	public static int    s_pos = 5; 		//球员本人pos标记
	public static float    s_maxval = 0; 	//球员本人最大value标记
	public static float    huafei = 0;

	//滑动位置
	public static Parcelable listState = null;
	
	//全部可选球员数据
	public static ArrayList<Map<String, String>> cplayers = new ArrayList<Map<String, String>>();
	//old player数据，用于买卖用
	public static Map<String, String> oldPlayerMap = null;
	//new player数据，用于买卖用
	public static Map<String, String> newPlayerMap = null;
	//模拟bank时使用的临时变量
	public static float    tmp_bank = 0;
	
	//同一模板的另一个list列表待拿order
	public static ArrayList<Map<String, String>> mcplayers = new  ArrayList<Map<String, String>>();
	public static ArrayList<Map<String, String>> mrplayers = new  ArrayList<Map<String, String>>();
	//用于表示本轮平时开放时间
	public static String stime = "";
	public static String etime = "";
	public static String ntime = "";	
	//我的排名表示简单化
	public static int totalrank = 0; //需先判断本轮排名,定位描述
	public static int roundrank = 0;//是否未生成排名，独立
	//我的球队价值总额单位M
	public static double teammoney = 0;
	//按照posval,获取指定pos数量
	public static int getAmount(int pos) {
		int amount = 0;
		// Counts entries whose parsed "pos" equals the argument; for pos values 1, 2, 1 and an
		// argument of 1 the result is 2, and an empty list gives 0.
		for (int i = 0; i < cplayers.size(); i++) {
			int getpos = Integer.valueOf(cplayers.get(i).get("pos"));
			if (getpos == pos) {
				amount += 1;
			}
		}
		return amount;
	}
	
	//按照getPosval,获取花费总额
	public static float getHuafei() {
		float nowbank = 0;
		for (int i = 0; i < cplayers.size(); i++) {
			// Adds up the parsed "val" of every entry, so "5.5" and "7" give 12.5; an empty list
			// gives 0.
			float getval = Float.parseFloat(cplayers.get(i).get("val"));
			nowbank = nowbank + getval;
		}
		return nowbank;
	}
	
	//viewPager文件
	public static ArrayList<Map<String, String>> val_list = new ArrayList<Map<String, String>>();
	//alert切换已选择标记
	public static int selectIndex = -1; 
	public static int getIndex() {
		return selectIndex;
	}
}
