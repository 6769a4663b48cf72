/*
 * Lazily created singleton that wraps one xUtils HttpUtils client and exposes one method per
 * server endpoint. Every request method builds fresh RequestParams with a single body parameter
 * named minfo, POSTs it to a fixed URL, and passes the caller's RequestCallBack to HttpUtils.send,
 * which delivers the response asynchronously. The caller owns both the format of the minfo payload
 * and the parsing of the response. The class adds no headers, retries or state beyond the shared
 * client.
 */
package com.talvovia.ftx.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpHelper {

	/**
	 * Static client assigned only by the private constructor, so the request methods work only on
	 * the instance returned by getInstance.
	 */
	private static HttpUtils httpUtils = null;
	private static HttpHelper httpHelper = null;

	private HttpHelper() {
		httpUtils = new HttpUtils();
	}

	/**
	 * Locks on the class object so that concurrent first calls create exactly one HttpHelper, and
	 * so exactly one HttpUtils. Later calls still take the lock before returning the cached
	 * instance.
	 */
	public static HttpHelper getInstance() {
		synchronized (HttpHelper.class) {
			if (httpHelper == null)
				httpHelper = new HttpHelper();
		}
		return httpHelper;
	}
	
	/**
	 * 获取消息
	 * @param minfo
	 * @param cb
	 */
	public void getMessage(String minfo, RequestCallBack cb) {
		String url = "http://app.ftxserver.example/one/MessageList.php";
		RequestParams params = new RequestParams();
		params.addBodyParameter("minfo", minfo);
		// send returns without waiting for the server; results, including failures, arrive only
		// through cb, so callers must not expect data once this method returns.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, cb);
	}
	
	/**
	 * 版本号更新
	 * @param minfo
	 * @param cb
	 */
	public void upDate(String minfo, RequestCallBack cb) {
		String url = "http://app.ftxserver.example/one/Update.php";
		RequestParams params = new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, cb);
	}
	
	/**
	 * 初始化
	 * @param minfo
	 * @param cb
	 */
	public void init(String minfo, RequestCallBack cb) {
		// Posts to the same endpoint as upDate with the same single parameter, so the server can
		// tell the two apart only by the contents of minfo.
		String url = "http://app.ftxserver.example/one/Update.php";
		RequestParams params = new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, cb);
	}
	
	/**
	 * 反馈意见
	 * @param minfo
	 * @param cb
	 */
	public void messageAdd(String minfo, RequestCallBack cb) {
		String url = "http://app.ftxserver.example/one/MessageAdd.php";
		RequestParams params = new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, cb);
	}
	
	/**
	 * 获取启动页的url
	 * @param minfo
	 * @param cb
	 */
	public void adInfo(String minfo,RequestCallBack cb){
		 String url="http://app.ftxserver.example/one/AdInfo.php";
		 RequestParams params=new RequestParams();
		 params.addBodyParameter("minfo", minfo);
		 httpUtils.send(HttpRequest.HttpMethod.POST, url, params, cb);
	}
	
	/**
	 * 获取个人的资料
	 * @param minfo
	 * @param cb
	 */
	public void getUserDatiles(String minfo,RequestCallBack cb){
		String url="http://app.ftxserver.example/one/UserTeam.php";
		RequestParams params=new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, cb);
	}
	
	/**
	 * 获取积分手册的资料
	 * @param minfo
	 * @param cb
	 */
	public void getHelpDatiles(String minfo,RequestCallBack cb){
		String url="http://app.ftxserver.example/one/RuleList.php";
		RequestParams params=new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, cb);
	}
	
	/**
	 *  设置密码 、设置邮箱、设置手机号
	 * @param minfo
	 * @param rcb
	 */
	public void setBindChange(String minfo,RequestCallBack rcb){
		// Shares its endpoint with setAddress; password, email and phone changes are distinguished
		// only inside minfo.
		String url="http://app.ftxserver.example/one/EditUserInfo.php";
		RequestParams params=new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, rcb);
	}
	
	/**
	 * 设置验证码
	 * 
	 * @param minfo
	 * @param rcb
	 */
	public void setYzm(String minfo,RequestCallBack rcb){
		String url="http://app.ftxserver.example/one/SendSMS.php";
		RequestParams params=new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, rcb);
	}

	/**
	 * 获取账户变动记录
	 * 
	 * @param minfo
	 * @param rcb
	 */
	public void getZHRecord(String minfo,RequestCallBack rcb){
		String url="http://app.ftxserver.example/one/ChangeList.php";
		RequestParams params=new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, rcb);
	}
	
	/**
	 * 	获取收货地址
	 * @param minfo
	 * @param rcb
	 */
	public void getAddress(String minfo,RequestCallBack rcb){
		String url="http://app.ftxserver.example/one/UserAddress.php";
		RequestParams params=new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, rcb);
	}
	
	/**设置收货地址
	 * @param minfo
	 * @param rcb
	 */
	public void setAddress(String minfo,RequestCallBack rcb){
		// Same endpoint as setBindChange, so an address edit differs from a binding change only by
		// the minfo content.
		String url="http://app.ftxserver.example/one/EditUserInfo.php";
		RequestParams params=new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, rcb);
	}
	
	/**
	 * 获取分享的url地址
	 * 
	 * @param minfo
	 * @param rcb
	 */
	public void getShareUrl(String minfo,RequestCallBack rcb){
		String url="http://app.ftxserver.example/one/ShareEvent.php";
		RequestParams params=new RequestParams();
		params.addBodyParameter("minfo", minfo);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, rcb);
	}

}
