/*
 * Shows a splash image, then after two seconds either sends the user to the login screen or logs
 * in again with the account and password saved in the "info" preferences. The auto-login builds
 * one login URL per server base and hands all three to MyAsyncTask. MyAsyncTask tries them in
 * order on a background thread and records the base that answered in URLList.URL_LOGIN. Back on
 * the main thread, VerificationTool.checkLoginData classifies the reply. Failures return to
 * LoginActivity with the matching error code, while success stores the server's root URL and opens
 * MainActivity with the function list.
 */
package com.galdeto.directorclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.io.Serializable;
import java.util.Map;

public class WelActivity extends Activity {
	private BitmapDrawable bd;
	private RelativeLayout rel;
	/**
	 * Credentials and URLs are filled only on the saved-account path; DEVICE_ID is sent as the
	 * token parameter of every login URL.
	 */
	private String username,pwd,url_1,url_2,url_3,DEVICE_ID;
	/**
	 * Created on the main thread, so the delayed Runnable runs there and can start activities
	 * directly.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		rel = (RelativeLayout) findViewById(R.id.relWel);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_maintheme);
		bd = new BitmapDrawable(getResources(), bm);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); //取出IMEI
		// getDeviceId needs the phone-state permission at run time.
		DEVICE_ID = tm.getDeviceId();
		rel.setBackgroundDrawable(bd);
		
		//延迟两秒后尝试自动登录
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
				// A missing or empty "account" counts as no saved login.
				if (!sp.getString("account", "").equals("")) {
					//有缓存账号，读取
					username = sp.getString("account", "");
					pwd = sp.getString("pwd", "");
					// Arguments after the base URL are name/value pairs; the same pairs go to all
					// three bases so whichever server answers receives an identical request.
					url_1 = URLList.loginParse("http://www.primary-server.example:8000/","username",username,"pwd",pwd,"token",DEVICE_ID,"bbh",getVersionName(),"type","a","jkflag","1");
					url_2 = URLList.loginParse("http://203.0.113.10:8000/","username",username,"pwd",pwd,"token",DEVICE_ID,"bbh",getVersionName(),"type","a","jkflag","1");
					url_3 = URLList.loginParse("http://www.backup-server.example:8000/","username",username,"pwd",pwd,"token",DEVICE_ID,"bbh",getVersionName(),"type","a","jkflag","1");
					

					new MyAsyncTask().execute(url_1,url_2,url_3);
				} else {
					//无缓存账号
					backToLogin(CodeList.FIRST_TIME_LOGIN);
				}
			}
		}, 2000);
	}
	
	/**
	 * Sends the code as the "errorCode" extra and finishes the splash so Back does not return to
	 * it.
	 */
	private void backToLogin(int errorCode) {
		Intent intent = new Intent(WelActivity.this,LoginActivity.class);
		intent.putExtra("errorCode", errorCode);
		startActivity(intent);
		WelActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left within the two seconds does not log in.
		handler.removeCallbacksAndMessages(null);
		// Frees the pixel memory of the splash bitmap decoded in onCreate.
		bd.getBitmap().recycle();
	}
	
	/**
	 * 获取版本号
	 */
	private String getVersionName() { 
		// Stays empty when the package lookup fails, so an empty version is sent to the server and
		// to checkLoginData.
		String versionName = "";

		// 获取packagemanager的实例  
		PackageManager packageManager = getPackageManager();
		//getPackageName()是当前应用的包名
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	* 异步任务
	*/
	class MyAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Expects exactly three URLs and stops at the first non-null reply. For example, if
			// params[0] yields null and params[1] returns text, URL_LOGIN becomes the second base
			// and params[2] is never fetched. If all three fail, null is returned and URL_LOGIN
			// keeps its earlier value.
			String jsonStr = NetworkDataLoader.getStringResFromUrl(params[0]);
			System.out.println("Try 1...");
			if (jsonStr == null) {
				System.out.println("Try 1 Failed...\nTry 2...");
				jsonStr = NetworkDataLoader.getStringResFromUrl(params[1]);
				if (jsonStr == null) {
					System.out.println("Try 2 Failed...\nTry 3...");
					jsonStr = NetworkDataLoader.getStringResFromUrl(params[2]);
					if (jsonStr == null) {
						System.out.println("Try 3 Failed...");
					} else {
						URLList.URL_LOGIN = "http://www.backup-server.example:8000/";
					}
				} else {
					URLList.URL_LOGIN = "http://203.0.113.10:8000/";
				}
			} else {
				URLList.URL_LOGIN = "http://www.primary-server.example:8000/";
			}
			return jsonStr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread; result is null when every server failed, and checkLoginData
			// turns that into one of the codes below.
			int flag = VerificationTool.checkLoginData(result, getVersionName());
			switch (flag) {
			case CodeList.PWD_ERROR:
				backToLogin(CodeList.PWD_ERROR);
				break;
			case CodeList.NETWORK_ERROR:
				backToLogin(CodeList.NETWORK_ERROR);
				break;
			case CodeList.OUT_OF_VERSION:
				backToLogin(CodeList.OUT_OF_VERSION);
				break;
			case CodeList.LOGIN_SUCCESS:
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Object> map = parser.parse(result);
				// Assumes the reply holds a "List" object with a "urlstr" string and a "func"
				// object of string maps; funcList travels to MainActivity as a Serializable extra.
				Map<String, Object> list = (Map<String, Object>) map.get("List");
				Map<String, Map<String, String>> funcList = (Map<String, Map<String, String>>) map.get("func");
				URLList.URL_ROOT = (String) list.get("urlstr");
				Intent intent = new Intent(WelActivity.this,MainActivity.class)
					.putExtra("funcList", (Serializable) funcList)
					.putExtra("code",CodeList.AUTO_LOGIN);
				startActivity(intent);
				WelActivity.this.finish();
				break;

			// Any other flag leaves the splash screen open with no navigation.
			default:
				break;
			}
		}
	}
}
