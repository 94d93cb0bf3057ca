/*
 * Shows a table of rows for one id and department at a chosen period, and lets the user step that
 * period back and forward. onCreate reads the id, department, date, period kind and step counter
 * from the launching Intent. loadData then builds a request URL, fetches it on a worker thread and
 * posts the reply to the handler on the main thread. The handler keeps only a reply whose URL
 * matches the field url, sorts the rows by key and binds them to the adapter with a column count
 * from getLength. Tapping an inner row opens JLCXShowActivity with the same period state.
 */
package com.galdeto.directorclient.jlcx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.directorclient.BaseActivity;
import com.galdeto.directorclient.R;
import com.galdeto.directorclient.utils.CalendarUtil;
import com.galdeto.directorclient.utils.CodeList;
import com.galdeto.directorclient.utils.CommonJSONParser;
import com.galdeto.directorclient.utils.NetworkDataLoader;
import com.galdeto.directorclient.utils.URLList;
import com.galdeto.directorclient.utils.VerificationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JLCXInfoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * URL of the latest request. The handler compares each reply against it, so only the result of
     * the newest loadData call is shown.
     */
    private String url;
    private String id;
    private String depId;
    /**
     * Period kind as received from the Intent. It is kept as a string so it can be passed on
     * unchanged to the next screen; flag holds its parsed value.
     */
    private String dateFlag;
    /**
     * Parsed period kind. It is passed to CalendarUtil to step the date and compared with
     * CodeList.OUTPUT_DAY to choose the date text; zero hides the relTop view.
     */
    private int flag = 0;

    private TextView dateText;
    private Button btnPrevious;
    private Button btnNext;

    private ListView mListView;

    // 数据适配器
    private JLCXInfoAdapter mAdapter;

    private ProgressBar progress;

    /**
     * Current period. loadData shows only its first seven characters unless the kind is
     * OUTPUT_DAY, so it must be at least that long.
     */
    private String date;

    /**
     * Step counter taken from the Intent, so it continues the count of the screen that opened this
     * one. Previous lowers it and Next raises it, and Next is refused at zero. For example, a
     * value of -2 allows two Next taps.
     */
    private int ms;

    CalendarUtil calendarUtil = CalendarUtil.getCalendarUtil();

    /**
     * Created on the main thread with the activity, so its messages run there and may touch the
     * views; replies are sent from the worker in loadData.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply for a period no longer shown is dropped.
            if (!url.equals(msg.getData().getString("url"))) return;

            String jsonStr = msg.getData().getString("jsonStr");
            // Only the two codes handled below change the list. For any other code, only the
            // progress bar is hidden.
            int flag = VerificationTool.checkIfNotNull(jsonStr);
            switch (flag) {
                case CodeList.DATA_EQUAL_NULL:
                    Toast.makeText(getApplicationContext(), "网络访问失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CodeList.VERIFY_OK:
                    CommonJSONParser parser = new CommonJSONParser();
                    Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
                            .parse(jsonStr).get("List");

                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    Object[] key_arr = data.keySet().toArray();
                    // Rows come out in the order of their keys sorted as strings. Keys such as
                    // item00, item01 sort numerically only while they have the same digit count.
                    Arrays.sort(key_arr);
                    for (Object key : key_arr) {
                        list.add((data.get(key)));
                    }

                    // The item00 row alone decides the column count for every row. The adapter is
                    // set again on each reply so the new list is shown.
                    mAdapter.bindData(list, getLength(data.get("item00")));
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            // Reached for failure, success and any other code. A stale reply returns before this
            // line, leaving the bar to the newer request.
            progress.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jlcx_next);
        setTitle(getIntent().getStringExtra("title"));

        setView();

        dateFlag = getIntent().getStringExtra("flag");
        // The flag extra must be an integer string, or Integer.parseInt throws.
        flag = Integer.parseInt(dateFlag);
        id = getIntent().getStringExtra("id");
        depId = getIntent().getStringExtra("depId");

        date = getIntent().getStringExtra("date");
        // Defaults to 0 when the extra is missing, which makes Next refuse to move at once.
        ms = getIntent().getIntExtra("ms", 0);

        if (flag == 0) {
            findViewById(R.id.relTop).setVisibility(View.GONE);
        }

        // Must exist before loadData, which clears it and whose reply binds to it.
        mAdapter = new JLCXInfoAdapter(this);
        loadData();
    }

    @Override
    public void setView() {
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(this);
        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.tvXiangMu);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btnPrevious) {
            // Previous has no lower limit. It moves the date by one period of the current kind and
            // lowers ms to match.
            date = calendarUtil.getPreviousDate(date, flag);
            ms--;
            loadData();
        } else if (v.getId() == R.id.btnNext) {
            if (ms == 0) {
                Toast.makeText(getApplicationContext(), "已经是最后一条了",
                        Toast.LENGTH_SHORT).show();
            } else {
                date = calendarUtil.getNextDate(date, flag);
                ms++;
                loadData();
            }
        }
    }

    /**
     * 加载指定日期（年、月）的数据
     */
    public void loadData() {
        progress.setVisibility(View.VISIBLE);
        // For OUTPUT_DAY the whole date string is shown; otherwise only its first seven
        // characters, so a ten-character value loses its last three.
        dateText.setText(flag == CodeList.OUTPUT_DAY ? date : date.substring(0, 7));

        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        // The operator id comes from the info preferences. A missing yzid puts an empty string
        // into the URL.
        url = URLList.parse(URLList.URL_JLCX_NEXT2, "operid",
                sp.getString("yzid", ""), "id", id, "depid", depId, "date",
                date);

        // Empties the bound list in place, so old rows vanish while the new request runs.
        mAdapter.clearData();
        // Copied into a final local so the worker and its reply keep this call's URL even if url
        // changes before the reply arrives.
        final String requested = url;
        new Thread() {
            @Override
            public void run() {
                String jsonString = NetworkDataLoader.getStringResFromUrl(requested);

                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("jsonStr", jsonString);
                // The URL travels with the reply so the handler can tell a stale result from the
                // latest one.
                b.putString("url", requested);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 根据传入对象的非空属性，计算需要展示的列数
     *
     * @param data 用于统计的Map对象
     * @return 属性数量
     */
    public int getLength(Map<String, String> data) {
        // Counts columns from the right. It starts at five and drops one for each empty trailing
        // field, stopping at the first filled one. For example, empty num3 and num2 with a filled
        // num1 give 3; all four fields empty give 1, so classid always shows.
        int length = 5;

        if (data.get("num3").equals("")) {
            length--;
            if (data.get("num2").equals("")) {
                length--;
                if (data.get("num1").equals("")) {
                    length--;
                    if (data.get("classname").equals("")) {
                        length--;
                    }
                }
            }
        }

        return length;
    }

    /**
     * Row ids equal positions in the adapter, so taps on the first and last rows do nothing. Other
     * rows open the detail screen for that row's classid and classname.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // 首行和末行不可点击
        if (parent.getItemIdAtPosition(position) == 0
                || parent.getItemIdAtPosition(position) == parent.getCount() - 1) {
        } else {
            Map<String, String> data = (Map<String, String>) parent
                    .getItemAtPosition(position);
            String classId = data.get("classid");
            String title = data.get("classname");

            // id and depId are forwarded from the Intent that opened this screen, while date and
            // ms carry the period now shown.
            startActivity(new Intent(this, JLCXShowActivity.class)
                    .putExtra("id", getIntent().getStringExtra("id"))
                    .putExtra("title", title)
                    .putExtra("depId", getIntent().getStringExtra("depId"))
                    .putExtra("classId", classId).putExtra("flag", dateFlag)
                    .putExtra("date", date).putExtra("ms", ms));
        }

    }

}
