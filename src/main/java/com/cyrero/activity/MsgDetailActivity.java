/*
 * Shows the system-message detail screen: onCreate inflates activity_msg_detail and initview sets
 * the shared title text, while onClick is empty so no view reacts.
 */
package com.cyrero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrero.R;

/**
 * 消息详情
 *
 */
public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView textview_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		initview();
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("系统消息");

	}

	@Override
	public void onClick(View v) {
		
	}

}
