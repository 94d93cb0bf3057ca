/*
 * Lists the entries for one department, using the depId from the intent and the saved "yzid"
 * operator id. It loads them the same way as the main list. Tapping a row either deletes its reply
 * (flag "1") or opens a dialog to add one. Both actions post to URL_ROOT plus URL_JZJY_NEXT2 on a
 * worker thread, then fetch the list again from the same url. The handler then gets both the list
 * JSON and the post result, with msg.what set to 1 for a delete and 2 for a reply. The first load
 * leaves what at 0, so it shows no result toast.
 */
package com.galdeto.directorclient.jzjy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JZJYShowActivity extends BaseActivity implements OnItemClickListener
{
	
	private ListView mListView;
	private ProgressBar progress;
	private JZJYShowAdapter mAdapter;
	
	private String depId;
	private String url;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			int flag = VerificationTool.checkIfNotNull(jsonStr);
			switch(flag)
			{
			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				break;
			case CodeList.VERIFY_OK:
				// After a delete or a reply the toast says whether the server confirmed it ("1").
				boolean done = "1".equals(msg.getData().getString("result"));
				// The result toast appears only when the new list JSON passes the check. If the
				// fetch after posting fails, the user sees the network failure toast instead, even
				// if the post went through.
				if(msg.what == 1)
				{
					Toast.makeText(JZJYShowActivity.this, done ? "已删除" : "删除失败", Toast.LENGTH_SHORT).show();
					
				}else if(msg.what == 2)
				{
					Toast.makeText(JZJYShowActivity.this, done ? "回复成功" : "回复失败", Toast.LENGTH_SHORT).show();
				}
		       
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
		        Arrays.sort(key_arr);
		        for (Object key : key_arr)
		        {
		            list.add(data.get(key));
		        }
		        mAdapter.bindData(list);
		        mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jzjy_next1);
		setTitle(getIntent().getStringExtra("title"));
		setView();
		mAdapter = new JZJYShowAdapter(this);
		depId = getIntent().getStringExtra("depId");
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// Kept in a field so that the first load and each fetch after a post use the same query.
		url = URLList.parse(URLList.URL_JZJY_NEXT1, "operid",sp.getString("yzid", ""),"depid",depId);
		progress.setVisibility(View.VISIBLE);
		
		new Thread()
		{
			@Override
			public void run()
			{
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void setView()
	{
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		// id names the entry, hfid names its reply, and flag says whether a reply exists.
		String s_id = data.get("id");
		String hfid = data.get("hfid");
		String flag = data.get("flag");
		replyOrDelete(s_id, hfid, flag);
    }
	
	/**
	 * A flag of "1" deletes the reply by hfid. Any other value adds a reply to s_id. A null flag
	 * throws here.
	 */
	private void replyOrDelete(final String s_id,String hfid,String flag)
	{
		if(flag.equals("1"))
		{
			// 删除回复
			deleteReply(hfid);
		}else
		{
			// 添加回复
			addReply(s_id);
		}
	}
	
	/**
	 * The dialog's text box gives the reply. Blank or whitespace-only input shows a toast and
	 * sends nothing.
	 */
	private void addReply(final String id)
	{
		final EditText et = new EditText(this);
		Dialog alertDialog = new AlertDialog.Builder(this).
				setTitle("回复信息").
				setView(et).
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String content = et.getText().toString().trim();
						if(content.equals(""))
						{
							Toast.makeText(JZJYShowActivity.this, "回复不能为空", Toast.LENGTH_SHORT).show();
						}else
						{
							SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
							final String operId = sp.getString("yzid", "");
							final String s_url = URLList.URL_ROOT+URLList.URL_JZJY_NEXT2;
							
							new Thread()
							{
								@Override
								public void run() {
									// A reply is posted as flag "1" with the entry id, the
									// operator id and the trimmed text.
									String result = NetworkDataLoader.upload(null, s_url,
											new String[]{"id",id},
											new String[]{"flag","1"},
											new String[]{"operid",operId},
											new String[]{"content",content}
											);
									Message msg = new Message();
									msg.what = 2;
									// Fetched on the same thread after the post returns, so the
									// refreshed list already shows the change.
									String jsonString = NetworkDataLoader.getStringResFromUrl(url);
									Bundle b = new Bundle();
									b.putString("jsonStr", jsonString);
									b.putString("result", result);
									msg.setData(b);
									handler.sendMessage(msg);
								}
							}.start();
						}
					}
				}).
				setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).
				create();
				alertDialog.show();
	}
	
	/**
	 * Asks for confirmation first. id here is the hfid passed in from replyOrDelete.
	 */
	private void deleteReply(final String id)
	{
		Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle("确定删除？").
                setMessage("您确定删除该条信息吗？").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
						final String operId = sp.getString("yzid", "");
						final String s_url = URLList.URL_ROOT+URLList.URL_JZJY_NEXT2;
			
						new Thread()
						{
							@Override
							public void run() {
								// A delete is posted as flag "3" with the reply id and the
								// operator id.
								String result = NetworkDataLoader.upload(null, s_url,
										new String[]{"id",id},
										new String[]{"flag","3"},
										new String[]{"operid",operId}
										);
								Message msg = new Message();
								msg.what = 1;
								String jsonString = NetworkDataLoader.getStringResFromUrl(url);
								Bundle b = new Bundle();
								b.putString("jsonStr", jsonString);
								b.putString("result", result);
								msg.setData(b);
								handler.sendMessage(msg);
							}
						}.start();
					}
				}).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).
                create();
		alertDialog.show();
	}
}
