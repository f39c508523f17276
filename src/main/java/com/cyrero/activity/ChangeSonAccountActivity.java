/*
 * Screen that renames a sub-account: it reads the sub-account id from the "id" intent extra,
 * checks the typed name against the logged-in user's email, then sends a GET to
 * business_edit_number carrying id and email. On a success status the screen closes.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSonAccountActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView textview_title;
	
	/**
	 * Null if the starting intent carried no "id" extra; it is sent as is.
	 */
	private String id;//传过来的id
	//新账号 
	private EditText new_account;
	//确认修改按钮
	private Button change_account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_changgesonaccount);
		
		initview();
		
		id = getIntent().getStringExtra("id");
	}
	
	private void initview(){
		textview_title = (TextView)findViewById(R.id.include_action_title);
		textview_title.setText("修改子帐号");
		
		change_account = (Button)findViewById(R.id.update_name_btn);
		change_account.setOnClickListener(this);
		
		// The new-name field uses the update_old_pwd view id from this layout.
		new_account = (EditText)findViewById(R.id.update_old_pwd);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.update_name_btn:
			String son_account = new_account.getText().toString();
			// Input must be exactly 13 characters and start with the user's email, so it can only
			// pass when that email is 11 characters; the last two characters are not checked here.
			if(son_account.length()!=13){
				showToast(this, "子帐号只能为十三位字符!");
			}else{
				// Reads ZSBStoreApplication.USER, which must be set, i.e. a user is logged in.
				if (!son_account.substring(0,11).equals(ZSBStoreApplication.USER.getUser_email())) {
					showToast(this, "您输入的不是主账号+数字或字母!");
				} else{
					//验证成功 可以修改子账号
					showPro(this,true);
					doUpdateAccount(id,son_account);
				}
			}
			break;
		}
		
	}
	
	
	 public void doUpdateAccount(String id,String son_account){
	    	Map<String,String> parmaters=new HashMap<String,String>();
	    	parmaters.put("id", id);
	    	parmaters.put("email",son_account);
	    	// HttpConnUtil.getUrl builds the request URL from the action name and the two
	    	// parameters.
	    	String url = HttpConnUtil.getUrl("business_edit_number", parmaters);
	    	JsonObjectRequest updateRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (response == null) {
						showToast(ChangeSonAccountActivity.this, ChangeSonAccountActivity.this.getResources().getString(R.string.network_error_null));
					} else {
						int status;
						try {
							// A "return" of 1 toasts success and closes the screen, 0 toasts
							// failure, and any other value only closes the progress dialog.
							status = response.getInt("return");
							if (status == 1) {
								showToast(ChangeSonAccountActivity.this, "修改成功");
								ChangeSonAccountActivity.this.finish();
							} else if (status == 0) {
								showToast(ChangeSonAccountActivity.this, "修改失败");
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
					showToast(ChangeSonAccountActivity.this, "请求异常");
					stopPro();
				}
			});
	    	// 15000 ms is handed to the shared retry-policy helper.
	    	updateRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
			// Volley delivers the callbacks above on the main thread, so they can touch the views
			// and dialogs.
			ZSBStoreApplication.REQUEST_QUEUE.add(updateRequest);
	    }

	

}
