/*
 * Bundles helpers that one context-bound instance offers to screens: a blocking dialog, rounding
 * and dp/px conversion, club image lookup, device and network checks, page switching and a form
 * POST to the server. The context passed to the constructor serves every method that needs
 * resources, a dialog or an activity start. The private "SpFTX" preferences file it opens backs
 * the stored user id. getServerData wraps its post string in a single "minfo" form field via
 * getParam and returns the response body or null. getBasePostStr builds a star-joined description
 * of the app and device.
 */
package com.talvovia.ftx.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.talvovia.ftx.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 项目通用类
 */
public class MinfoUtils {
	private Context context;
	private SharedPreferences sp;
// 构造函数
	public MinfoUtils(Context context) {
		this.context = context;
		// Opened once here in private mode; getUserid reads from it.
		sp = context.getSharedPreferences("SpFTX", Context.MODE_PRIVATE);// 获取SharedPreferences对象
	}
	// 等待弹出框
	public AlertDialog insDialog(boolean isSetWindow,int y) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The builder sets no title or content. The dialog cannot be dismissed by the user, so the
		// caller must keep the returned dialog and dismiss it itself.
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);// 设置窗体不可关闭
		if(isSetWindow){
			// y is applied only when isSetWindow is true, as a vertical pixel offset from the
			// window's default position.
			Window win = dialog.getWindow();  
	        WindowManager.LayoutParams params = win.getAttributes();  
	        params.y = y;// 设置窗体的纵向位置  
	        win.setAttributes(params);  
		}
		dialog.show();
		return dialog;
	}

	// 保留一位小数
	public float getOneFloat(float val){
		// Math.round on the scaled value rounds half up to an int, and dividing by 10 restores one
		// decimal: 3.14 becomes 31.4, rounds to 31, and returns 3.1.
		return (float)Math.round(val*10)/10;
	}
	// 计算球员身价总和
	public float getPlayersValue(ArrayList<Map<String, String>> playerList) {
		float val = 0;
		for (int i = 0; i < playerList.size(); i++) {
			// Each map must hold a numeric "val"; a missing key or non-numeric text makes
			// parseFloat throw. An empty list sums to 0.
			val += Float.parseFloat(playerList.get(i).get("val"));
		}
		// Rounding happens once on the total, not per player.
		return getOneFloat(val);
	}

	// 根据球队ID和type返回资源id
	public int getClubimg(int clubid, int tag) {
		// Fallback for any club id that has no case below.
		int r_drawable = R.drawable.ic_launcher;
		// For a listed club, tag 1 picks its qy_ image and any other tag picks a logo_ image.
		switch (clubid) {
		case 19:
			if (tag == 1) {
				r_drawable = R.drawable.qy_19;
			} else {
				r_drawable = R.drawable.logo_19;
			}
			break;
		case 20:
			if (tag == 1) {
				r_drawable = R.drawable.qy_20;
			} else {
				r_drawable = R.drawable.logo_20;
			}
			break;
		case 21:
			if (tag == 1) {
				r_drawable = R.drawable.qy_21;
			} else {
				r_drawable = R.drawable.logo_21;
			}
			break;
		case 24:
			if (tag == 1) {
				r_drawable = R.drawable.qy_24;
			} else {
				r_drawable = R.drawable.logo_24;
			}
			break;
		case 25:
			if (tag == 1) {
				r_drawable = R.drawable.qy_25;
			} else {
				r_drawable = R.drawable.logo_25;
			}
			break;
		case 28:
			if (tag == 1) {
				r_drawable = R.drawable.qy_28;
			} else {
				r_drawable = R.drawable.logo_28;
			}
			break;
		case 29:
			if (tag == 1) {
				r_drawable = R.drawable.qy_29;
			} else {
				r_drawable = R.drawable.logo_29;
			}
			break;
		case 30:
			if (tag == 1) {
				r_drawable = R.drawable.qy_30;
			} else {
				r_drawable = R.drawable.logo_30;
			}
			break;
		case 31:
			if (tag == 1) {
				r_drawable = R.drawable.qy_31;
			} else {
				r_drawable = R.drawable.logo_31;
			}
			break;
		case 76:
			if (tag == 1) {
				r_drawable = R.drawable.qy_76;
			} else {
				r_drawable = R.drawable.logo_76;
			}
			break;
		case 77:
			if (tag == 1) {
				r_drawable = R.drawable.qy_77;
			} else {
				r_drawable = R.drawable.logo_77;
			}
			break;
		case 126:
			if (tag == 1) {
				r_drawable = R.drawable.qy_126;
			} else {
				r_drawable = R.drawable.logo_126;
			}
			break;
		case 154:
			if (tag == 1) {
				r_drawable = R.drawable.qy_154;
			} else {
				r_drawable = R.drawable.logo_154;
			}
			break;
		case 167:
			if (tag == 1) {
				r_drawable = R.drawable.qy_167;
			} else {
				r_drawable = R.drawable.logo_167;
			}
			break;
		case 206:
			if (tag == 1) {
				r_drawable = R.drawable.qy_206;
			} else {
				r_drawable = R.drawable.logo_206;
			}
			break;
		case 209:
			if (tag == 1) {
				r_drawable = R.drawable.qy_209;
			} else {
				r_drawable = R.drawable.logo_28;
			}
			break;
		case 214:
			if (tag == 1) {
				r_drawable = R.drawable.qy_214;
			} else {
				r_drawable = R.drawable.logo_214;
			}
			break;
		case 227:
			if (tag == 1) {
				r_drawable = R.drawable.qy_227;
			} else {
				r_drawable = R.drawable.logo_28;
			}
			break;
		}
		return r_drawable;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest integer: 45 px
		// at density 2.0 gives 22.5 + 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which the cast truncates to
		// 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public int getUserid() {
		// Returns 0 when no user id has been stored yet.
		return sp.getInt("userid", 0);
	}

	public List<NameValuePair> getParam(String mPostStr) {
		// The whole post string travels as one form field named "minfo".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("minfo",
				mPostStr));
		return params;
	}

	public String getServerData(String mURL, String mPostStr)
			throws JSONException {
		// A new DefaultHttpClient is built per call, and the call blocks until the response is
		// read, so it must run off the UI thread.
		HttpPost httpRequest = new HttpPost(mURL);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(getParam(mPostStr),
					"UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// Only status 200 yields the body; any other status falls through to null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 链接正常
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here covers both a non-200 response and any exception, which are only printed, so
		// callers cannot tell the two apart.
		return null;
	}

	// 获取基础接口参数
	public String getBasePostStr() {
		SIMCardInfo cardinfo = new SIMCardInfo(context);// 获取手机sim卡信息 phoneNum
																	// phoneImsi
																	// devicesID
		// 获取用户手机号码
		String phoneNum;
		// The phone number is preferred. When it is null or empty the IMSI stands in, and when
		// that is also missing fifteen zeros are sent, so the last field is never empty.
		if (cardinfo.getPhoneNumber() == null
				|| cardinfo.getPhoneNumber().length() == 0) {
			phoneNum = cardinfo.getPhoneImsi();
		} else {
			phoneNum = cardinfo.getPhoneNumber();
		}
		if (phoneNum == null || phoneNum.equals("")) {
			phoneNum = "000000000000000";
		}
		// Joins eight fields with "*" in a fixed order: app id, device id, app version, "android"
		// plus the release, manufacturer, model, SDK level and the phone field.
		return context.getResources().getString(R.string.appid) + "*"
				+ cardinfo.getDeviceId() + "*"// 设备ID
				+ context.getResources().getString(R.string.version) + "*"// 版本号
				+ "android" + DeviceInfo.getVersionReleaseInfo() + "*"// 操作系统
				+ DeviceInfo.getManufacturerInfo() + "*" // 生产厂家
				+ DeviceInfo.getModleInfo() + "*" // 机型（手机型号）
				+ DeviceInfo.getVersionSDKInfo() + "*" // android sdk 版本号
				+ phoneNum;
	}

	// 判断网络是否连接正常
	public Boolean isOnLine(Activity mAct) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mAct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that reports itself unavailable, counts as offline.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}

	// 发送消息
	public void sendMsg(Handler handler, int msgtag) {
		// Carries only the what tag, with no arguments or object attached.
		Message m = new Message();
		m.what = msgtag;
		handler.sendMessage(m);
	}

	// 页面跳转，并关闭当前页面
	@SuppressLint("InlinedApi")
	public void intentPage(Class<?> mClass, Bundle bundle, Activity act) {
		// setClass below makes the intent explicit, so mClass alone decides the target activity.
		Intent it = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
		it.setClass(context,mClass);
		if (bundle != null) {
			it.putExtras(bundle);
		}
		// The stored context starts the new page, and act is finished afterwards, so going back
		// does not return to it.
		context.startActivity(it);
		act.finish();
	}

	// 转换字符串
	public String changeStr(String mStr) {
		String str = "";
		// getBytes uses the platform default charset, so non-ASCII characters turn into negative
		// signed bytes.
		byte[] strByte = mStr.getBytes();
		for (int i = 0; i < strByte.length; i++) {
			// Each byte is written as a signed decimal followed by "#": "Ab" becomes "65#98#".
			str += strByte[i] + "#";
		}
		// trim removes no trailing "#", and empty input gives an empty string.
		return str.trim();
	}
}
