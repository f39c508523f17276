/*
 * Shows one day's transaction report as a paged pull-to-refresh list of ten rows per page. Each
 * load runs on the shared thread pool: it sends an AES-encrypted JSON query over a raw socket,
 * decrypts the reply into Report objects and posts them to a main-thread Handler. The Handler
 * calls loadMyReports, which either replaces the list or appends a later page, and switches
 * pull-up off at the last page. Pulling down reloads page 1, and pulling up asks for the page
 * after reportPage.
 */
package com.cyrero.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrero.R;
import com.cyrero.adapter.ReportAdapter;
import com.cyrero.entity.Report;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.HttpConnUtil;
import com.cyrero.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TodayReportActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2{
    private TextView textview_title;
    private PullToRefreshListView list;
    private ListView mlistview;
    private List<Report> mlist;
    private ReportAdapter reportadapter;
    /**
     * Date string used as both start and end of the query. It comes from the intent extra "day",
     * or from HttpConnUtil.getToday() when that extra is absent.
     */
    private String day;
    /**
     * reportPage is the last page shown, and pull-up requests reportPage + 1.
     */
    private int reportPage = 1,type=1;
    private boolean end,start;
    /**
     * Receives worker-thread results: what 2 carries a page of reports, 3 means a failed request,
     * and 4 means no request was sent.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todayreport);
        initview();

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 2:
                        stopPro();
                        Bundle bundle2 = msg.getData();

                        List<Report> stores = (List<Report>)bundle2.getSerializable("list");
                        int total = bundle2.getInt("total");

                        int page = bundle2.getInt("page");
                        // Rounds up to whole pages of ten: total 25 gives (25 + 9) / 10 = 3 pages,
                        // total 30 also gives 3, and total 0 gives 0.
                        int page_total = (total + 9) / 10;
                        loadMyReports(page, page_total, stores);
                        break;
                    case 3:
                        stopPro();
                        list.onRefreshComplete();
                        showToast(TodayReportActivity.this,"请求超时，请稍后重试");
                        break;
                    case 4:
                        stopPro();
                        list.onRefreshComplete();
                        break;

                }
            }
        };
        // The handler must exist before this call because doShowDetail can send to it at once.
        // initview must run first because it sets day.
        doShowDetail(day, day, 1, 10);
        showPro(TodayReportActivity.this,true);
    }

    private void initview(){
        textview_title = (TextView) findViewById(R.id.include_action_title);
        textview_title.setText("当日报表明细");
        list = (PullToRefreshListView)findViewById(R.id.pull_to_refresh);
        mlistview = list.getRefreshableView();
        // BOTH enables pull-down to reload and pull-up to load the next page. loadMyReports
        // narrows this to pull-down only when there is nothing more to fetch.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setOnRefreshListener(this);
        mlistview = list.getRefreshableView();
        day = getIntent().hasExtra("day") ? getIntent().getStringExtra("day") : HttpConnUtil.getToday();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        sendLoadreport(false);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        sendLoadreport(true);
    }

    /**
     * Queries one page of transactions between two dates and always reports back through handler
     * as message 2, 3 or 4. It needs a logged-in user and a running thread pool; otherwise it
     * sends 4 so the spinner and progress dialog stop.
     */
    public void doShowDetail(final String start_date, final String end_date, final int page, final int rows){
        if(ZSBStoreApplication.USER == null){
            handler.sendEmptyMessage(4);
            showToast(this, "您还没有登陆");
        }else if(ZSBStoreApplication.mThreadPool.isShutdown()){
            handler.sendEmptyMessage(4);
        }else{
            ZSBStoreApplication.mThreadPool.submit(new Runnable(){
                @Override
                public void run() {
                    Socket socket = null;
                    PrintWriter out = null;
                    BufferedReader br = null;
                    try {
                        socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
                        // Reads block for at most 20 seconds; a timeout throws and is reported as
                        // message 3.
                        socket.setSoTimeout(20*1000);
                        out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(socket.getOutputStream(),"utf-8")), true);
                        br =  new BufferedReader(new InputStreamReader(socket.getInputStream()));

                        // the user id, zero-padded to 16 digits, serves as the AES key and prefixes the request
                        String key = String.format("%016d" , Integer.valueOf(ZSBStoreApplication.USER.getId()));
                        JSONObject json = new JSONObject();
                        json.put("user_type", "queryTransactionList");//请求内容类型
                        json.put("user_id", ZSBStoreApplication.USER.getUid());
                        json.put("page", page);
                        json.put("rows", rows);
                        json.put("start_date", start_date);
                        json.put("end_date", end_date);
                        String temp = json.toString();
                        String request = AESUtil.encrypt(temp, key);
                        // The request sent is the plain key followed by the encrypted JSON on one
                        // line. The PrintWriter was built with auto-flush, so println sends it
                        // immediately.
                        request = key+""+request;
                        out.println(request);
                        temp = "";
                        String line;
                        // Reads the reply until the server closes the connection, joining the
                        // lines with no separator before decryption.
                        while((line = br.readLine()) != null){
                            temp += line;
                        }
                        temp = AESUtil.decrypt(temp, key);
                        json = new JSONObject(temp);

                        int total = json.getInt("total");
                        int now_page = json.getInt("page");

                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        // "rows" is read as a string and parsed again by Gson's JsonParser, which
                        // must yield an array; each element becomes one Report.
                        JsonArray jsonArray = parser.parse(json.getString("rows")).getAsJsonArray();
                        List<Report> packets = new ArrayList<Report>();
                        for (JsonElement element : jsonArray) {
                            Report packet = gson.fromJson(element, Report.class);
                            packets.add(packet);
                        }
                        Message msg = Message.obtain();
                        msg.what=2;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable)packets);
                        bundle.putInt("total", total);
                        bundle.putInt("page", now_page);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } catch (SocketException e) {
                        showToast(TodayReportActivity.this, "请求异常");
                        handler.sendEmptyMessage(3);
                        e.printStackTrace();
                    } catch (Exception e) {
                        showToast(TodayReportActivity.this, "网络异常");
                        handler.sendEmptyMessage(3);
                        e.printStackTrace();
                    }  finally {
                        if (out != null) {
                            try {out.close();} catch (Exception e) {}
                        };
                        if (br != null) {
                            try {br.close();} catch (Exception e) {}
                        };
                        if (socket != null) {
                            try {socket.close();} catch (Exception e) {}
                        };
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread with one page of results and merges it into mlist.
     */
    public void loadMyReports(int page,int page_total,List<Report> stores) {
        list.onRefreshComplete();
        // An empty page only installs an empty adapter the first time and disables pull-up; an
        // existing list is left as it is.
        if(stores == null || stores.isEmpty()){
            if(reportadapter == null){
                reportadapter = new ReportAdapter(TodayReportActivity.this, null);
                mlistview.setAdapter(reportadapter);
                list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }else{
            list.setMode(PullToRefreshBase.Mode.BOTH);
            // Appends only when the page comes after the one last shown, such as page 2 when
            // reportPage is 1; a pull-down reply for page 1 replaces the list. A null mlist, as
            // after an offline refresh, also forces replacement.
            if(page > reportPage && mlist != null){
                mlist.addAll(stores);
            }else{
                this.mlist = stores;
            }
            reportPage = page;
            if(reportadapter == null){
                reportadapter = new ReportAdapter(TodayReportActivity.this, stores);
                mlistview.setAdapter(reportadapter);
            }else{
                reportadapter.setStores(mlist);
            }
            // Pull-up is turned off on the last page: total 25 gives page_total 3, so page 3
            // leaves only pull-down.
            if(page == page_total || stores.isEmpty()){
                list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else{
                list.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // Scrolls to the first row of the new page: after appending ten rows to ten the
            // selection is 10, and after a replacement it is 0.
            mlistview.setSelection(mlist.size() - stores.size());
        }
    }

    /**
     * Handles both pull gestures; isLoad is true for pull-up.
     */
    public void sendLoadreport(boolean isLoad) {
        // When offline, the list is emptied without a request. mlist is set to null so the next
        // page that arrives replaces the list rather than appending to it; reportPage is not
        // reset.
        if(!NetworkUtil.CheckNet(this))
        {
                list.onRefreshComplete();
                mlist = null;
                if(reportadapter == null){
                    reportadapter = new ReportAdapter(TodayReportActivity.this, null);
                    mlistview.setAdapter(reportadapter);
                }else{
                    reportadapter.setStores(null);
                }
        }else{

            if(isLoad){
                doShowDetail(day, day, reportPage + 1, 10);
            }else{
                doShowDetail(day, day, 1, 10);
            }
        }
    }
}
