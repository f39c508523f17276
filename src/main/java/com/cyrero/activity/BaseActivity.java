/*
 * Base activity for the app's screens, giving subclasses a shared progress dialog, a toast helper
 * that can be called from any thread, title-bar text and color setters, a reusable alert dialog,
 * two-decimal formatting and a day-range check. onCreate requests window features and hides the
 * action bar before calling super, then builds the one AlertDialog that dialogShow reuses.
 * MyErrorListener ties Volley failures to the same progress dialog and toast helpers.
 */
package com.cyrero.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrero.R;
import com.cyrero.view.CustomProgressDialog;

import java.text.DecimalFormat;
import java.util.Date;

public class BaseActivity extends FragmentActivity {

	public AlertDialog dialog;
	/**
	 * Null means no progress dialog is held; showPro only creates one while this is null and
	 * stopPro sets it back, so repeated showPro calls never stack dialogs.
	 */
	private CustomProgressDialog progressDialog;
	private DecimalFormat df;

	protected void onCreate(Bundle savedInstanceState) {

		// Window features have to be requested before any content view is set; subclasses call
		// setContentView only after super.onCreate returns, so this order holds.
		requestWindowFeature(Window.FEATURE_PROGRESS);// 进度条
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 不确定进度
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		// Created once per activity and reused by every dialogShow call.
		dialog = new AlertDialog.Builder(this).create();
		super.onCreate(savedInstanceState);

	}

	/**
	 * Builds the dialog on this activity; a call while one is already held does nothing, so each
	 * shown dialog needs one stopPro to go away.
	 */
	public void showPro(Context context, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, cancelable);
			progressDialog.show();

		}
	}

	public void stopPro() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Posting through runOnUiThread lets Volley callbacks and worker threads call this directly.
	 */
	public void showToast(Context context, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home item closes the screen; true is returned for every item, so no item is passed
		// on as unhandled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	protected void onResume() {
		super.onResume();

	}

	public void setBarTitle(String title) {
		TextView bar_title = (TextView) findViewById(R.id.include_action_title);
		if (bar_title != null) {
			bar_title.setText(title);
		}
	}

	public void setBarColor(int color) {
		RelativeLayout bar = (RelativeLayout) findViewById(R.id.include_action);
		TextView bar_title = (TextView) findViewById(R.id.include_action_title);
		if (bar != null) {
			bar.setBackgroundColor(color);
		}
		if (bar_title != null) {
			// Orange and orange_hover backgrounds get white title text; any other color gets
			// text_black.
			if (color == this.getResources().getColor(R.color.orange) || color == this.getResources().getColor(R.color.orange_hover)) {
				bar_title.setTextColor(this.getResources().getColor(R.color.white));
			} else {
				bar_title.setTextColor(this.getResources().getColor(R.color.text_black));
			}
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Two decimals with no grouping, e.g. 1234.5 gives "1234.50" and 0.5 gives "0.50".
	 */
	public String getTwo(double number) {
		df = new DecimalFormat("######0.00");
		return df.format(number);

	}

	public boolean checkDate(Date date, Date date2) {

		// Whole days between the dates, truncated by integer division and made positive, so the
		// argument order doesn't matter; 31 days and 23 hours counts as 31 and passes, 32 days
		// fails.
		long diff = Math.abs((date.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24));

		if (diff <= 31) {
			return true;
		} else {

			return false;
		}

	}

	public void dialogShow(int layout, String title, String msg, boolean should_cancel, View.OnClickListener confirm_listener,
			View.OnClickListener cancel_listener) {
		// While the dialog is already showing, the call is ignored and its title, message and
		// listeners are dropped.
		if (!dialog.isShowing()) {
			dialog.show();
			// The layout must contain dialog_title, dialog_msg, dialog_ok and dialog_cancel, since
			// all four views are used without null checks.
			dialog.getWindow().setContentView(layout);

			TextView titleTV = (TextView) dialog.getWindow().findViewById(R.id.dialog_title);
			TextView msgTV = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
			TextView ok = (TextView) dialog.getWindow().findViewById(R.id.dialog_ok);
			TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.dialog_cancel);

			titleTV.setText(title);
			msgTV.setText(msg);
			// The confirm listener is not wrapped, so it must dismiss the dialog itself.
			ok.setOnClickListener(confirm_listener);
			// Without cancel the button is hidden; with cancel and no listener the button just
			// dismisses.
			if (!should_cancel) {
				cancel.setVisibility(View.GONE);
			} else {
				if (cancel_listener == null) {
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {
					cancel.setOnClickListener(cancel_listener);
				}

			}

		}
	}

	/**
	 * Shared Volley error listener that closes the progress dialog and shows the network error
	 * string.
	 */
	public class MyErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			stopPro();
			showToast(BaseActivity.this, getResources().getString(R.string.network_error_null));

		}

	}

}
