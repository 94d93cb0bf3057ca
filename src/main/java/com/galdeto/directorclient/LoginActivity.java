/*
 * Shows the login form, prefilled from the "info" preferences, and hands the typed credentials to
 * LoginNextActivity, which does the network check. When that check fails, LoginNextActivity
 * reopens this screen with an "errorCode" extra. onCreate turns that extra into a toast, and for
 * an outdated version it also starts a forced Umeng update whose answer goes to updateListener.
 * The remember-password choice lives in isPassword, is toggled from either the icon or its row,
 * and travels on as an intent extra. The background bitmap decoded in onCreate is recycled in
 * onDestroy.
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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.utils.CodeList;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class LoginActivity extends Activity implements View.OnClickListener{
	
	//定义控件
	private LinearLayout iPasswordLayout,linBg,linInput;
	private ImageView ivLoginLoading;
	private ImageButton ibtnPassword;
	private EditText etUsername,etPassword;
	private Button btnLogin;
	private TextView tvVersionName;
	/**
	 * True means the credentials stay saved after a successful login. onCreate always resets it to
	 * true.
	 */
	private boolean isPassword =false;
	/**
	 * Kept so onDestroy can recycle the same bitmap that the background draws.
	 */
	private BitmapDrawable bd;

	private String username,password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_main);
		// Set by LoginNextActivity.backToLogin. When the extra is absent, as on a normal start,
		// the value is 0.
		int errorCode = getIntent().getIntExtra("errorCode", 0);
		switch(errorCode){
		case CodeList.PWD_ERROR:
			Toast.makeText(getApplicationContext(), "用户名/密码错误", Toast.LENGTH_SHORT).show();
			break;
		case CodeList.NETWORK_ERROR:
			Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			break;
		case CodeList.OUT_OF_VERSION:
			Toast.makeText(getApplicationContext(), "版本过期", Toast.LENGTH_SHORT).show();
			// Routes the update answer to updateListener below, which shows Umeng's dialog or a
			// toast.
			UmengUpdateAgent.forceUpdate(this);
			UmengUpdateAgent.setUpdateListener(updateListener);
			break;
		case CodeList.FIRST_TIME_LOGIN:
			Toast.makeText(getApplicationContext(), "初次登录", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// LoginNextActivity writes this file after a successful login. If remember-password was
		// off, it removes "account" and "pwd", so both fields then start as "".
		final SharedPreferences sp = getSharedPreferences("info",MODE_PRIVATE);		
		
		linBg = (LinearLayout) findViewById(R.id.linDlBeijing);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_maintheme);
		bd = new BitmapDrawable(getResources(), bm);
		linBg.setBackgroundDrawable(bd);
		//输入框背景设置
		linInput = (LinearLayout) findViewById(R.id.linDlShuRuKuang);
		// Alpha runs from 0 to 255, so 220 leaves the input box about 86% opaque.
		linInput.getBackground().setAlpha(220); //透明度
		etUsername = (EditText) findViewById(R.id.etUserName);
		etUsername.setText(sp.getString("account", ""));
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setText(sp.getString("pwd", ""));
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		ibtnPassword = (ImageButton) findViewById(R.id.ibtnPassword);
		ibtnPassword.setOnClickListener(this);
		// The checkbox starts checked on every creation, whatever was chosen last time.
		ibtnPassword.setBackgroundResource(R.drawable.checkbox_checked);	
		isPassword=true;
		iPasswordLayout = (LinearLayout) findViewById(R.id.linPassword);
		iPasswordLayout.setOnClickListener(this);
		//版本信息
		tvVersionName = (TextView) findViewById(R.id.tvVersionName);
		// The label is the resource text followed by the versionName. If the package lookup fails,
		// only the resource text shows.
		tvVersionName.setText(getText(R.string.login_version_name)+getVersionName());
		//加载中图层
		ivLoginLoading = (ImageView) findViewById(R.id.ivLoginLoading);
		// Hidden here because LoginNextActivity shows its own loading overlay while the request
		// runs.
		ivLoginLoading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLogin){
			// Trimming makes input of only spaces count as empty. The trimmed values are what get
			// sent and saved.
			username = etUsername.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			if ("".equals(username)){
				Toast.makeText(this, R.string.login_username_empty, Toast.LENGTH_LONG).show();
			}else if("".equals(password)){
				Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_LONG).show();
			}else{
				//加载提示
				btnLogin.setEnabled(false);
				// LoginNextActivity builds the login URLs from these extras and reads "isPassword"
				// to decide whether to keep the credentials.
				Intent intent = new Intent(this, LoginNextActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("isPassword", isPassword);
				startActivity(intent);
				// Finishing removes this screen. On failure LoginNextActivity starts a new
				// LoginActivity instead of returning here.
				finish();
			}
		}else if(v.getId() == R.id.ibtnPassword){
			// The icon and the whole linPassword row flip the same flag.
			setPasswordChecked(isPassword);
		}else if(v.getId() == R.id.linPassword){
			setPasswordChecked(isPassword);
		}
	}

	/**
	 * Flips the current state. For example, true shows checkbox_nor and leaves isPassword false,
	 * while false shows checkbox_checked and sets it true.
	 */
	private void setPasswordChecked(boolean isChecked){
		if (!isChecked){
			ibtnPassword.setBackgroundResource(R.drawable.checkbox_checked);
		}else{
			ibtnPassword.setBackgroundResource(R.drawable.checkbox_nor);
		}
		isPassword = !isChecked;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixels decoded in onCreate. Nothing may draw bd after this point.
		bd.getBitmap().recycle();
	}

	/**
	 * Returns "" when the package lookup throws, so callers never get null from this path.
	 */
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
	
	UmengUpdateListener updateListener = new UmengUpdateListener() {   
        @Override
        public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
            switch (updateStatus) {  
            // Statuses other than 0, 2 and 3 are ignored.
            case 0: // has update  
                Log.i("--->", "callback result");  
                UmengUpdateAgent.showUpdateDialog(LoginActivity.this, updateInfo);  
                break;  
            case 2: // none wifi  
            	Toast.makeText(LoginActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();  
                break;  
            case 3: // time out  
            	Toast.makeText(LoginActivity.this, "超时", Toast.LENGTH_SHORT).show();  
                break;  
            }  
        }  
    };
	
}
