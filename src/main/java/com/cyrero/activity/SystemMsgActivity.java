/*
 * Shows a pull-to-refresh list titled "系统消息", filled at creation through SystemMsgAdapter with ten
 * copies of one fixed string; tapping any row opens MsgDetailActivity.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrero.R;
import com.cyrero.adapter.SystemMsgAdapter;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends BaseActivity implements View.OnClickListener{
   private  TextView textview_title;
    private PullToRefreshListView list;
    private SystemMsgAdapter adapter;
    private List<String> mlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        initview();
    }

    private void initview(){
        textview_title = (TextView)findViewById(R.id.include_action_title);
        textview_title.setText("系统消息");
        list = (PullToRefreshListView)findViewById(R.id.pull_to_refresh);
        mlist = new ArrayList<String>();
        // The content is built locally with no request, and no refresh listener is registered on
        // the pull-to-refresh list.
        for(int i = 0;i<10;i++){
            mlist.add("有更新");
        }
        adapter = new SystemMsgAdapter(SystemMsgActivity.this,mlist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent carries no extras, so the detail screen gets no indication of which
                // row was tapped.
                Intent intent = new Intent(SystemMsgActivity.this,MsgDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
