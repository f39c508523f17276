/*
 * Displays one confirmed order passed in the launching Intent under "order". onCreate reads it
 * before initview, which fills the text views from it and shows the balance-payment row only when
 * part of the order was not paid directly.
 */
package com.cyrero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.R;
import com.cyrero.entity.Order;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView textview_title;


	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// The order has to be read before initview, because initview reads every field from it.
		order = (Order) getIntent().getSerializableExtra("order");
		initview();
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("已确认订单详情");
		TextView order_number = (TextView) findViewById(R.id.order_number);
		TextView phone_number = (TextView) findViewById(R.id.phone_number);
		TextView store_name = (TextView) findViewById(R.id.store_name);
		TextView balance_pay = (TextView) findViewById(R.id.balance_pay);
		TextView consume_money = (TextView) findViewById(R.id.consume_money);
		TextView offline_pay = (TextView) findViewById(R.id.offline_pay);
		TextView pay_time = (TextView) findViewById(R.id.pay_time);
		TextView pay_type = (TextView) findViewById(R.id.store_pay_type);
		LinearLayout layout_banance_pay = (LinearLayout) findViewById(R.id.layout_banance_pay);
		order_number.setText(order.getOrder_id());
		phone_number.setText(order.getPhone());
		// The balance part is the order total minus the amount paid; for example 100.00 minus
		// 80.00 gives 20.00, which shows the row with getTwo(20.0), while 0 or a negative
		// difference hides the row.
		double money = order.getOrder_money() - order.getPay_money();
		if (money > 0) {
			layout_banance_pay.setVisibility(View.VISIBLE);
			balance_pay.setText(getTwo(money));
		} else {
			layout_banance_pay.setVisibility(View.GONE);
		}
		// Transaction type "02" shows offline payment; any other value, including null (since
		// equals is called on the literal), shows online payment.
		if ("02".equals(order.getTransaction_type())) {
			pay_type.setText("线下支付");
		} else {
			pay_type.setText("线上支付");
		}

		consume_money.setText(getTwo(order.getOrder_money()));
		offline_pay.setText(getTwo(order.getPay_money()));
		pay_time.setText(order.getOrder_time());
		store_name.setText(order.getMerchant_name());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
