/*
 * Shows the home screen: the user id, name and avatar from the "info" preferences, a grid of
 * enabled functions built from the "funcList" extra, and a notice popup filled from the server.
 * Two plain threads post Messages to one Handler. what==1 refreshes the avatar and binds the grid
 * adapter, and any other value fills the notice dialog from the seturl reply. progress is shown
 * before each thread starts and hidden by the handler. Universal Image Loader is set up in
 * onCreate before any displayImage call uses options. A second Back press within two seconds
 * finishes the activity.
 */
package com.galdeto.directorclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.sz.SZMainActivity;
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.CustomDialog;
import com.galdeto.directorclient.utils.ExitApplication;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener{
	//定义控件
		private GridView mGridView;
		private ProgressBar progress;
		private ImageView ivImg,ivSetting;
		private TextView tvId,tvName;
		private MainPageAdapter mAdapter;
		/**
		 * Time of the last Back press. It starts at 0, so the first press always shows the toast.
		 */
		private long exitTime;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private CustomDialog dialog;
		/**
		 * url is the notice request. imgUrl is the avatar URL read in onCreate, compared by the
		 * handler. content is the notice text.
		 */
		private String url,imgUrl,content;
		
		/**
		 * Created on the main thread, so handleMessage runs there and can update views.
		 */
		@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1){
					// Redisplays the avatar only if the stored "img" changed after onCreate
					// recorded imgUrl.
					if (!imgUrl.equals(getSharedPreferences("info", Activity.MODE_PRIVATE).getString("img", ""))){
						imageLoader.displayImage(getSharedPreferences("info", Activity.MODE_PRIVATE).getString("img", ""), ivImg, options);
					}
					String jsonStr = msg.getData().getString("jsonStr");
					// Here jsonStr is the literal "refresh" posted by onCreate's thread. The
					// adapter already holds data from bindData, and this only attaches it to the
					// grid.
					int flag = VerificationTool.checkIfNotNull(jsonStr);
					switch(flag){
					case CodeList.VERIFY_OK:
						mGridView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}else{
					// Reply from the seturl thread. It may be null when the request failed.
					String jsonStr;
					jsonStr = msg.getData().getString("jsonStr");
					int flag = VerificationTool.checkIfNotNull(jsonStr);
					// 确定 closes the notice whatever the reply, so a failed request leaves no popup in the way.
					Button btnQd = (Button) dialog.findViewById(R.id.btnQueDing);
					btnQd.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();								
						}
					});
					switch(flag){
					case CodeList.VERIFY_OK://数据请求成功
						CommonJSONParser parser = new CommonJSONParser();
						Map<String,Object> map = parser.parse(jsonStr);
						Map<String,Map<String,String>> data;
						// Expects a reply shaped like {"List":{"info":{"a_3":text}}}. a_3 becomes
						// the dialog body.
						data = (Map<String, Map<String, String>>) map.get("List");
						content = data.get("info").get("a_3");
						TextView mMessage = (TextView)dialog.findViewById(R.id.tvContent);
						mMessage.setText(content);
						break;
					case CodeList.DATA_EQUAL_NULL://请求出错
						// On failure only a toast appears. The dialog stays open and the button
						// set above still closes it.
						Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
				// Runs after either message, so progress disappears when the first of the two
				// pending messages is handled.
				progress.setVisibility(View.GONE);
			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);		
		setView();
		
		// Must run before the displayImage call below, which needs options and an initialised
		// loader.
		initImageLoader(this);
		
		ExitApplication.getInstance().addActivity(this);
		
		mAdapter = new MainPageAdapter(this);
		//获取用户信息
		SharedPreferences sp = getSharedPreferences("info",Activity.MODE_PRIVATE);
		tvId.setText(sp.getString("account", ""));
		tvName.setText(sp.getString("name", "游客"));
		imageLoader.displayImage(sp.getString("img", ""), ivImg, options);
		imgUrl = sp.getString("img", "");
		
		// Cannot be dismissed with Back. The handler wires its button to close it.
		dialog=new CustomDialog(MainActivity.this, 300, 300, R.layout.layout_dialog, R.style.Theme_dialog);
		dialog.setCancelable(false);
		//获取功能数据
		Map<String,Map<String,String>> funcList = (Map<String, Map<String, String>>)getIntent().getSerializableExtra("funcList");
		//GridView主页面数据适配
		mAdapter.bindData(dataConsChange(funcList));
		progress.setVisibility(View.VISIBLE);
		// This thread does no network work. It only posts the what=1 message so the grid is bound
		// through the handler.
		new Thread(){
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", "refresh");
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			};
		}.start();
		//公告弹窗初始化
		seturl();
		// Shown at once. Its text is filled when the what=2 message arrives.
		dialog.show();
	}

	/**
	 * 公告访问url
	 */
	private void seturl() {
		progress.setVisibility(View.VISIBLE);
		SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
		// Appends the "yzid" saved at login (the JsId from the reply) and "&xjflag=2" to
		// URLList.URL_TZ.
		url = URLList.URL_TZ + sp.getString("yzid", "") + "&xjflag=2";
		System.out.println("URL-------->"+url);
		new Thread(){
			
			public void run() {
				// Runs off the main thread. A null result is still posted, and the handler then
				// reports the failure.
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.what = 2;
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		progress.setVisibility(View.VISIBLE);
 		// Reloads the avatar from preferences on every resume, so a changed "img" shows after
 		// coming back from another screen.
 		imageLoader.displayImage(getSharedPreferences("info", Activity.MODE_PRIVATE).getString("img", ""), ivImg, options);
		progress.setVisibility(View.GONE);
	}

	private void setView() {	
		//缩略图
		ivImg = (ImageView)findViewById(R.id.ivZjmTouXiang);
		ivSetting = (ImageView)findViewById(R.id.ivSetting);
		ivSetting.setOnClickListener(this);
		//id
		tvId = (TextView)findViewById(R.id.tvId);
		//名字
		tvName = (TextView)findViewById(R.id.tvName);
		//进度条
		progress = (ProgressBar)findViewById(R.id.progress);
		//gridview
		mGridView = (GridView)findViewById(R.id.mGridView);
	}
	
	/**
	 * Stays null until initImageLoader builds it.
	 */
	DisplayImageOptions options;
	  
	//Universal-Image-Loader
    public void initImageLoader(Context context) {
        // Used below as the unlimited disk cache location.
        File cacheDir = StorageUtils.getCacheDirectory(context);

        // Create configuration for ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .memoryCacheExtraOptions(480, 800)
        .threadPoolSize(3)//线程池内加载的数量 
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .tasksProcessingOrder(QueueProcessingType.FIFO)
        .denyCacheImageMultipleSizesInMemory()   
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
        .memoryCacheSize(2 * 1024 * 1024)    
        .memoryCacheSizePercentage(13)
        .diskCache(new UnlimitedDiscCache(cacheDir))
        .diskCacheSize(50 * 1024 * 1024)   
        .diskCacheFileCount(100) // 缓存的文件数量  
        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .imageDownloader(new BaseImageDownloader(context))
        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
        .writeDebugLogs()
        .build();
        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);
        
        //初始化Option
        options = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.ic_launcher) // resource or drawable  
        .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable  
        .showImageOnFail(R.drawable.ic_error) // resource or drawable  
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer())
        .handler(new Handler())
        .build();
    }
	 
	/**
	 * Builds the grid rows. For example, {func1 flag "1", func2 flag "0", func3 flag "1"} yields
	 * func1 with id "1" and func3 with id "3".
	 */
	private List<Map<String,String>> dataConsChange(Map<String,Map<String,String>> funcList){
		List<Map<String,String>> data = new ArrayList<Map<String,String>>();
		// Relies on keys being exactly "func1" to "funcN", where N is the map size.
		for (int i=1;i<=funcList.size();i++){
			Map<String,String> map = funcList.get("func"+i);
			if (map.get("flag").equals("1")){
				// The id is the 1-based position in funcList, not in the filtered list. The entry
				// map itself is changed.
				map.put("id", i+"");
				data.add(map);
			}
		}
		System.out.println(data);
		return data;
	}

	@Override
	public void onClick(View v) {
		// Opens settings on top. This activity stays in the back stack.
		if (v.getId() == R.id.ivSetting){
			Intent intent = new Intent(this,SZMainActivity.class);
			startActivity(intent);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // If the first press came at time t, a press at t+1500 finishes, while one at t+2500
            // shows the toast again and resets exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this.getApplicationContext(), "再按一次 退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
            	finish();
            }
            // Consuming the event stops the default Back handling, so the first press does not
            // close the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
