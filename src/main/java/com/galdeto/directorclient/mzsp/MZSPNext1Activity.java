/*
 * Lets the user pick the current or the next week for one department. onCreate reads the
 * department id and name, then seturl fetches that department's date info on a worker thread. The
 * handler fills in the two week labels and only then attaches click listeners to the two rows.
 * Tapping before a successful reply therefore does nothing. Each row opens MZSPNextActivity with
 * its own year and week, starting at day "1".
 */
package com.galdeto.directorclient.mzsp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.Map;

public class MZSPNext1Activity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The c_ fields hold the current year and week and the n_ fields the next ones, all taken from
	 * the date reply.
	 */
	private String url, depname, depid, c_year, c_week, n_year, n_week;
	private RelativeLayout reltd, relyd;
	private TextView tvtd, tvyd;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mzsp_next1_main);
		setTitle("选择日期");
		// setView runs before the extras are read so that seturl can show the progress bar
		// straight away.
		setView();
		depid = getIntent().getStringExtra("depId");
		depname = getIntent().getStringExtra("title");
		seturl(depid);
	}

	private void seturl(final String depid) {
		progress.setVisibility(View.VISIBLE);
		// The date URL depends only on the department id.
		url = URLList.parse(URLList.URL_MZSP_DATE, "depid", depid);
		System.out.println("URL-------->" + url);
		// The fetch runs on a worker thread, and its result goes back to the main thread through
		// handler.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("jsonStr", jsonString);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final String jsonStr = msg.getData().getString("jsonStr");
			// The flag decides between the failure toast and parsing; any other code only hides
			// the progress bar.
			int flag = VerificationTool.checkIfNotNull(jsonStr);

			switch (flag) {

			case CodeList.DATA_EQUAL_NULL:
				Toast.makeText(MZSPNext1Activity.this.getApplicationContext(),
						"网络访问失败", Toast.LENGTH_SHORT).show();
				break;

			case CodeList.VERIFY_OK:

				CommonJSONParser parser = new CommonJSONParser();
				final Map<String, Object> map = parser.parse(jsonStr);

				// Here "List" is one flat map holding year, weekday, nextyear and nextweekday,
				// unlike the department list.
				final Map<String, String> datelist = (Map<String, String>) map
						.get("List");
				c_year = datelist.get("year");
				c_week = datelist.get("weekday");
				n_year = datelist.get("nextyear");
				n_week = datelist.get("nextweekday");

				System.out.println(c_week + c_year + n_week + n_year);
				// Each label reads as the year, then 年 第, then the week number, then 周.
				tvtd.setText(c_year + "年 第" + c_week + "周");
				tvyd.setText(n_year + "年 第" + n_week + "周");
				// The listeners read the fields when clicked, so a later reply would change which
				// week they open.
				reltd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(MZSPNext1Activity.this,MZSPNextActivity.class)
												.putExtra("title", depname)
												.putExtra("depId", depid)
												.putExtra("c_year", c_year)
												.putExtra("c_week", c_week)
												.putExtra("day", "1"));
					}
				});

				relyd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(MZSPNext1Activity.this, MZSPNextActivity.class)
							.putExtra("title", depname)
							.putExtra("depId", depid)
							.putExtra("c_year", n_year)
							.putExtra("c_week", n_week)
							.putExtra("day", "1"));
					}
				});
				break;
			default:
				break;
			}
			// Hidden after every reply, including failure.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void setView() {
		tvtd = (TextView) findViewById(R.id.tvTd);
		tvyd = (TextView) findViewById(R.id.tvYd);
		reltd = (RelativeLayout) findViewById(R.id.relTd);
		relyd = (RelativeLayout) findViewById(R.id.relYd);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
}
