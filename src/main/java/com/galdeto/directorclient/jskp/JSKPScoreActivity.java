/*
 * Lets the user enter per-item scores for one teacher and send them to the server. onCreate reads
 * kpId, operId and operName from the intent and loads the item rows in the background. The reply
 * reaches the handler as message 0, and the handler builds the adapter, wires the submit button
 * and row clicks, and binds the list. Submitting turns each scored row into one URL, and upload()
 * requests them in sequence on a thread, posting 1, 2 or -1 back to the same handler. The
 * switch-teacher button first offers to save if nothing has been submitted yet, then opens the
 * next screen and finishes this one.
 */
package com.galdeto.directorclient.jskp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.CustomDialog;
import com.galdeto.directorclient.utils.LinearLayoutForListView;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 教师考评   填写具体分项得分
 */
public  class JSKPScoreActivity extends BaseActivity{

	private JSKPScoreAdapter mAdapter;
	private Button btnName;
	private LinearLayoutForListView lv;
	private TextView tvName;
	private Button btnSubmit;
	private ScrollView sv;
	private ProgressDialog dialog;
	private ProgressBar progress;
	private String url;
	private String kpId;
	private CustomDialog dialog2;
	private String operId;
	private String operName;
	/**
	 * Counts the submits made on this screen; only a value of 0 makes the switch-teacher button
	 * ask whether to save.
	 */
	private int saves=0;
	/**
	 * Rows in key order, held by reference in mAdapter as well, so an index here matches an
	 * adapter position.
	 */
	private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	private List<String> urls=new ArrayList<String>();
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		// Codes 1, -1 and 2 come from upload(). Any other code, including the default 0 of the
		// load message, is handled as the load reply.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==-1){
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==2){
				Toast.makeText(getApplicationContext(),"请填写评分", Toast.LENGTH_SHORT).show();
			}
			else{
				String jsonStr=msg.getData().getString("jsonStr");
				switch (VerificationTool.checkIfNotNull(jsonStr)) {
				case CodeList.DATA_EQUAL_NULL:
					Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
					break;
				case CodeList.VERIFY_OK:
					CommonJSONParser parser=new CommonJSONParser();
					Map<String,Object> map=parser.parse(jsonStr);
					Map<String,Map<String,String>> data=(Map<String, Map<String, String>>) map.get("List");
					list=new ArrayList<Map<String,String>>();
					Object[] key_arr=data.keySet().toArray();
					Arrays.sort(key_arr);
					for(Object key : key_arr){    
						list.add(data.get(key));
					}
					// A new adapter over the freshly sorted list. Entered scores live inside the
					// adapter by position, so replacing it would drop them.
					mAdapter=new JSKPScoreAdapter(JSKPScoreActivity.this, R.layout.activity_jskp_next3_item,R.id.tvXiangMu, R.id.edFenShu, list);
					urls=new ArrayList<String>();
					btnSubmit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							saves++;
							// Only this submit's scores are sent.
							urls=new ArrayList<String>();
							SharedPreferences sp=getSharedPreferences("info", Context.MODE_PRIVATE);
							String czId=sp.getString("yzid", "");
							String operId=getIntent().getStringExtra("operId");
							for(int i=0;i< list.size();i++){
								// A row is sent only if it is scorable and its field was edited;
								// getScore gives -1 for untouched rows. Example: three rows, two
								// marked 是, one of them given 8, yields one URL with pf=8.
								if(mAdapter.getItem(i).get("iskp").equals("是") && mAdapter.getScore(i)!=-1){
									String url=URLList.parse(URLList.URL_JSKP_NEXT4, "czid",czId , "operid",
											operId,"kpid",mAdapter.getItem(i).get("kpid"),"pfflag","1","pf",mAdapter.getScore(i)+"");
									urls.add(url);
								}
							}
							upload(urls);
						}
					});
					lv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked view's tag is read as a row position, matching the tag
							// the adapter's getView sets. Only scorable rows open the detail
							// screen.
							int position=(Integer) v.getTag();
							if(mAdapter.getItem(position).get("iskp").equals("是"))
								startActivity(new Intent(JSKPScoreActivity.this,JSKPInfoActivity.class).putExtra("title", mAdapter.getItem(position).get("kpname")).putExtra("kpId", mAdapter.getItem(position).get("kpid")).putExtra("pf", mAdapter.getItem(position).get("pf")).putExtra("operId", getIntent().getStringExtra("operId")));
						}
					});
					lv.setAdapter(mAdapter);
					break;
				default:
					break;
				}
			}
			progress.setVisibility(View.GONE);
			// Also reached after the initial load. Dismissing a dialog that is not showing has no
			// effect. A finishing screen's dialog is dismissed in onDestroy.
			if(!isFinishing()) dialog.dismiss();
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jskp_next3);
		setTitle(getIntent().getStringExtra("title"));
		// These three extras are also passed on by start() to the next screen.
		kpId=getIntent().getStringExtra("kpId");
		operId=getIntent().getStringExtra("operId");
		operName=getIntent().getStringExtra("operName");
		dialog2 = new CustomDialog(this, 300, 200, R.layout.layout_dialog2,R.style.Theme_dialog);
		dialog2.setCancelable(false);
		setView();
		SharedPreferences sp=getSharedPreferences("info", Context.MODE_PRIVATE);
		// The item list is scoped by the stored yzid and topdepid plus this kpId.
		url=URLList.parse(URLList.URL_JSKP_NEXT3, "czid",sp.getString("yzid", "") , "topdepid",sp.getString("topdepid", ""),"kpid",kpId);
		// Created here but shown only by upload(). It cannot be cancelled by the user, so the
		// handler's dismiss is what closes it.
		dialog=new ProgressDialog(this);
		dialog.setTitle("正在上传");
		dialog.setMessage("正在上传数据，请稍候……");
		dialog.setCancelable(false);
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				String jsonString=NetworkDataLoader.getStringResFromUrl(url);
				Message msg=new Message();
				Bundle b=new Bundle();
				b.putString("jsonStr", jsonString);
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	public void setView(){
		sv=(ScrollView)findViewById(R.id.list);
		sv.setSmoothScrollingEnabled(true);
		sv.fullScroll(View.FOCUS_UP);
		sv.fullScroll(View.FOCUS_DOWN);
		lv=(LinearLayoutForListView)findViewById(R.id.dataView);
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		progress=(ProgressBar)findViewById(R.id.progress);
		tvName=(TextView)findViewById(R.id.tvName);
		tvName.setText("当前教师："+operName);
		btnName=(Button)findViewById(R.id.btnName);
		btnName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isNetworkAvailable(JSKPScoreActivity.this)){
					// No submit yet, so ask before leaving: the confirm button sends the current
					// scores and then leaves, and the other button leaves without sending.
					if(saves==0){
						dialog2.show();
						((TextView) dialog2.findViewById(R.id.tvContent)).setText("是否保存当前考评");
						Button btnQd=(Button) dialog2.findViewById(R.id.btnQueDing);
						btnQd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog2.dismiss();
								saves++;
								// Uses the same row filter and URLs as the submit button. start()
								// runs right after upload() begins and does not wait for the
								// reply.
								urls=new ArrayList<String>();
								SharedPreferences sp=getSharedPreferences("info", Context.MODE_PRIVATE);
								String czId=sp.getString("yzid", "");
								String operId=getIntent().getStringExtra("operId");
								for(int i=0;i< list.size();i++){
									if(mAdapter.getItem(i).get("iskp").equals("是") && mAdapter.getScore(i)!=-1){
										String url=URLList.parse(URLList.URL_JSKP_NEXT4, "czid",czId , "operid",
												operId,"kpid",mAdapter.getItem(i).get("kpid"),"pfflag","1","pf",mAdapter.getScore(i)+"");
										urls.add(url);
									}
								}
								upload(urls);
								start();
							}
						});
						Button btnQx=(Button) dialog2.findViewById(R.id.btnQuXiao);
						btnQx.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog2.dismiss();
								start();	
							}
						});
					}
					else{
						start();
					}
				}else{
					// With no connected network the user stays on this screen.
					Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// 确定 in the switch-teacher dialog finishes this screen while its upload dialog shows.
		dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Opens JSPKSZActivity with the same title and teacher extras, then finishes this screen so
	 * Back does not return here.
	 */
	private void start() {
		startActivity(new Intent(JSKPScoreActivity.this,JSPKSZActivity.class).putExtra("title", getIntent().getStringExtra("title")).putExtra("kpId", kpId).putExtra("operName",operName).putExtra("operId", operId));
		finish();
	}
	//用线程上传
	protected void upload(final List<String> list) {
		// Shown on the main thread before the worker starts; the handler dismisses it when the
		// worker's message arrives.
		dialog.show();
		new Thread(){
			public void run() {
			String result="";
				// URLs are requested one after another, and each reply overwrites result, so only
				// the last reply decides the message. An empty list leaves result as "", which
				// gives code 2 and the prompt to enter a score.
				for(int i=0;i<list.size();i++)
					result=NetworkDataLoader.getStringResFromUrl(list.get(i));
				Message msg=new Message();
				// Both of these exact bodies count as success. Any other non-empty body, or no
				// reply (null), counts as failure.
				if("{\"Result\":\"1\"}".equals(result) || "{\"Result\":\"0\"}".equals(result)){
					msg.what=1;
				}
				else if("".equals(result)){
					msg.what=2;
				}
				else{
					msg.what=-1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	//判断网络
	public boolean isNetworkAvailable(Activity activity)
	{
	// Returns true as soon as any listed network is CONNECTED. A null manager or an empty list
	// gives false. Each network's state and type are printed to standard output during the scan.
	Context context = activity.getApplicationContext();
	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	if (connectivityManager == null)
	{
	return false;
	}
	else
	{
	NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
	if (networkInfo != null && networkInfo.length > 0)
	{
	for (int i = 0; i < networkInfo.length; i++)
	{
	System.out.println(i + "===状态===" + networkInfo[i].getState());
	System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
	//判断当前网络状态是否为连接状态
	if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
	{
	return true;
	}
	}
	}
	}
	return false;
	}
}
