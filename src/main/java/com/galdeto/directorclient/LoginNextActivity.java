/*
 * Runs the login that LoginActivity deferred. It shows a loading overlay, builds the same login
 * query against three server bases, and tries them in order on a background task. The base of the
 * first server that answers is stored in URLList.URL_LOGIN. VerificationTool.checkLoginData
 * classifies the reply. Errors restart LoginActivity with an error code. Success parses the JSON,
 * sets URLList.URL_ROOT, saves the user fields into the "info" preferences and opens MainActivity
 * with the function menu.
 */
package com.galdeto.directorclient;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.io.Serializable;
import java.util.Map;

public class LoginNextActivity extends Activity {

	private RelativeLayout rel;
	private ImageView ivLoginLoading;
    /**
     * Complete login URLs, one per server, tried in this order.
     */
    private String url_1, url_2, url_3;
    private String username,password;
	/**
	 * Taken from the intent. It is false when the extra is missing, and then the credentials are
	 * not kept.
	 */
	private boolean isPassword =false;
	private BitmapDrawable bd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_next_main);
		rel = (RelativeLayout) findViewById(R.id.relWel);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_maintheme);
		bd = new BitmapDrawable(getResources(), bm);
		rel.setBackgroundDrawable(bd);
		//加载中图层
		ivLoginLoading = (ImageView) findViewById(R.id.ivLoginLoading);
		ivLoginLoading.setVisibility(View.VISIBLE);
		//获取用户名,密码
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		isPassword = intent.getBooleanExtra("isPassword",false);
		//请求方式
		String op_type = "a";
		String jkflag = "1";
		//设备标识
 		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
 		// Sent to the server as the "token" parameter.
 		String DEVICE_ID = tm.getDeviceId();
 		//当前版本
		String currentVersion = getVersionName();
        String url = "http://www.director-login.example:8000/";
		String url2 = "http://203.0.113.17:8000/";
        String url3 = "http://www.director-backup.example:8000/";
        // All three URLs carry identical parameters. Only the base differs.
        url_1 = URLList.loginParse(url, "username", username, "pwd", password,"token", DEVICE_ID,"bbh",currentVersion,"type",op_type,"jkflag",jkflag);
        url_2 = URLList.loginParse(url2, "username", username, "pwd", password,"token", DEVICE_ID,"bbh",currentVersion,"type",op_type,"jkflag",jkflag);
        url_3 = URLList.loginParse(url3, "username", username, "pwd", password,"token", DEVICE_ID,"bbh",currentVersion,"type",op_type,"jkflag",jkflag);
		//网络访问
		new MyAsyncTask().execute(url_1,url_2,url_3);
	}
	
	/**
	 * 
	 * @param flag flag：100代表用户名密码错误，101代表网络连接异常
	 */
	private void backToLogin(int flag){
		// The new LoginActivity reads "errorCode" to choose its toast. finish drops this screen so
		// Back does not return to it.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("errorCode",flag);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap decoded in onCreate, as LoginActivity does.
		bd.getBitmap().recycle();
	}
	
	private String getVersionName() {
		// 获取packagemanager的实例
		String version = "";
    	PackageManager packageManager = getPackageManager();
    	// getPackageName()是你当前类的包名
    	PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return version;
    }
	
	/**
	 * doInBackground runs on a worker thread. onPostExecute runs on the UI thread, so only it
	 * touches views and starts activities.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String>{

		protected void onPreExecute() {
            super.onPreExecute();
            
        }
		
		@Override
        protected String doInBackground(String... params) {
            String jsonStr;
            // Each fallback runs only when the previous attempt returned null. For example, if
            // server 1 gives null and server 2 answers, URL_LOGIN becomes server 2's base and
            // server 3 is never contacted. If all three return null, URL_LOGIN stays as it was.
            jsonStr =NetworkDataLoader.getStringResFromUrl(params[0]);
            System.out.println("Try 1...");
            if (jsonStr == null){
            		System.out.println("Try 1 Failed...\nTry 2...");
            		jsonStr = NetworkDataLoader.getStringResFromUrl(params[1]);
                if (jsonStr == null){
                		System.out.println("Try 2 Failed...\nTry 3...");
                		jsonStr = NetworkDataLoader.getStringResFromUrl(params[2]);
                    if (jsonStr == null){
                    		System.out.println("Try 3 Failed...");
					}else{
						//修改Url根目录
						URLList.URL_LOGIN = "http://www.director-backup.example:8000/";
					}
				}else{
					//修改Url根目录
					URLList.URL_LOGIN = "http://203.0.113.17:8000/";
				}
			}else{
				//修改Url根目录
				URLList.URL_LOGIN = "http://www.director-login.example:8000/";
			}
			// A null result is passed on unchanged. checkLoginData decides which code it maps to.
			return jsonStr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//数据校验
			ivLoginLoading.setVisibility(View.GONE);
			// Passing the app's own versionName is what lets the check report OUT_OF_VERSION.
			int flag = VerificationTool.checkLoginData(result,getVersionName());
			switch(flag){
			case CodeList.PWD_ERROR://用户名或密码错误
				backToLogin(CodeList.PWD_ERROR);
				break;
			case CodeList.NETWORK_ERROR://物理网络断开
				backToLogin(CodeList.NETWORK_ERROR);
				break;
			case CodeList.OUT_OF_VERSION:
				backToLogin(CodeList.OUT_OF_VERSION);
				break;
			case CodeList.LOGIN_SUCCESS://用户名与密码访问成功
				//解析json
				CommonJSONParser parser = new CommonJSONParser();
				Map<String,Object> map = parser.parse(result);
				// "List" holds the user fields and "urlstr". "func" holds the menu entries that
				// MainActivity turns into its grid.
				Map<String,Object> list = (Map<String, Object>) map.get("List");
				//获取菜单功能返回 数据
				Map<String,Map<String,String>> funcList = (Map<String, Map<String, String>>) map.get("func");
				// Set before MainActivity starts, so later requests use the root the server
				// returned.
				URLList.URL_ROOT = (String) list.get("urlstr");
				SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				//存储用户基本信息
				editor.putString("account", username);
				editor.putString("pwd", password);
				editor.putString("yzid", (String) list.get("JsId"));
				editor.putString("name", (String) list.get("Name"));
				editor.putString("sex", (String) list.get("sex"));
				editor.putString("img", (String) list.get("img"));
				editor.putString("topdepid", (String) list.get("topdepid"));
				editor.putString("qx1", (String) list.get("qx1"));
				// With remember-password off, putString with null removes the "account" and "pwd"
				// written above. The other user fields are saved either way.
				if (!isPassword) {
					editor.putString("account", null);
					editor.putString("pwd", null);
					isPassword=true;
				}
				// commit writes synchronously, so MainActivity reads the new values when it
				// starts.
				editor.commit();
				// The map is cast to Serializable so it can travel as an extra. MainActivity reads
				// it back under "funcList".
				Intent intent = new Intent(LoginNextActivity.this,MainActivity.class).putExtra("funcList", (Serializable)funcList).putExtra("code",CodeList.FIRST_TIME_LOGIN);
				startActivity(intent);
				finish();
			default:
				break;
			}
			
		}
	}
}
