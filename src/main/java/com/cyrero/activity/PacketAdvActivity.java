/*
 * Loads and saves the merchant's red-packet advertising slogan through one GET endpoint. onCreate
 * calls doSendAdv with empty content and isback false to fetch the current text, which the
 * listener puts in the input's hint. The save button sends the typed text with isback true, so
 * success shows a toast and closes the screen. The save path shows a progress indicator before the
 * request, and both listeners call stopPro.
 */
package com.cyrero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyrero.R;
import com.cyrero.utils.HttpConnUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存红包广告语
 *
 */
public class PacketAdvActivity extends BaseActivity implements View.OnClickListener {

	private TextView textview_title;
	private Button packet_ad_save;
	private EditText share_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet_adv);
		initview();
		// The fetch at start sends empty content and is silent on success; only the returned info
		// is used, as the hint.
		doSendAdv("", false);
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("红包广告语");
		packet_ad_save = (Button) findViewById(R.id.packet_ad_save);
		share_input = (EditText) findViewById(R.id.share_input);
		packet_ad_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.packet_ad_save:
			String advText = share_input.getText().toString();
			// Only a fully empty field is rejected here; whitespace-only text is still sent.
			if("".equals(advText)){
				showToast(this, "您还没有输入");
				return;
			}
			showPro(this, true);
			doSendAdv(advText,true);
			break;
		default:
			break;
		}
	}

	public void doSendAdv(String content, final boolean isback) {
		try {
			// The content is URL-encoded before HttpConnUtil.getUrl builds the query; Java
			// requires UTF-8 support, so the catch leaves the text unencoded only in theory.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("content", content);
		// With no logged-in user the id parameter is simply left out of the query.
		if (ZSBStoreApplication.USER != null) {
			parmaters.put("id", ZSBStoreApplication.USER.getUserId());
		}

		String url = HttpConnUtil.getUrl("supplieradvertisement", parmaters);
		url = url.substring(0, url.length() - 1);

		JsonObjectRequest initRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					showToast(PacketAdvActivity.this, getResources().getString(R.string.network_error_null));
				} else {
					try {
						// return 1 means success and 0 failure; any other value shows nothing, and
						// a missing key jumps to the catch without reaching stopPro.
						int returnMsg = response.getInt("return");
						String info = response.getString("info");
						if (returnMsg == 1) {
							if (isback) {
								showToast(PacketAdvActivity.this, "保存成功");
								// After finish the hint is still set, so a successful save both
								// closes the screen and updates the field.
								finish();
							}
							share_input.setHint(info);
						} else if (returnMsg == 0) {
							showToast(PacketAdvActivity.this, "保存失败");
						}
						stopPro();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopPro();
				showToast(PacketAdvActivity.this, getResources().getString(R.string.network_error_null));
			}
		});
		// A 15000 ms timeout applies through the retry policy built by HttpConnUtil.
		initRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(initRequest);
	}

}
