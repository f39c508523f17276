/*
 * First screen of the password-reset flow. It pre-fills the phone field from the "phone" extra
 * handed in by the caller. When the button is tapped, it checks the entered number with
 * CheckTextUtil.checkPhone and, if the check passes, passes it on under the same "phone" key to
 * GetCodeActivity; otherwise it shows a format-error toast.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.R;
import com.cyrero.utils.CheckTextUtil;

//忘记密码
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private TextView textview_title;
	private EditText phoneET;
	private Button input_phone_number;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetwd);
		// May be null when the caller supplies no "phone" extra.
		phone = getIntent().getStringExtra("phone");
		initview();
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("忘记密码 ");

		input_phone_number = (Button) findViewById(R.id.input_phone_number);
		input_phone_number.setOnClickListener(this);

		phoneET = (EditText) findViewById(R.id.update_old_pwd);

		// Only an exact empty string takes this branch; a null extra falls through to
		// setText(phone) in the else branch.
		if ("".equals(phone)) {
			phoneET.setText("");
		} else {
			phoneET.setText(phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_phone_number:
			// Read at click time, so a number the user edited after the pre-fill is what gets
			// checked and forwarded, not the extra from onCreate.
			String phone = phoneET.getText().toString();
			if (CheckTextUtil.checkPhone(phone)) {
				Intent intent = new Intent(this,GetCodeActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
			}else {
				showToast(this, "手机格式有误,请重新输入!");
			}
			break;
		default:
			break;
		}
	}
}
