/*
 * Takes a top-up amount and a payment method, asks a server on port 18888 for a payment page, and
 * opens that page in WebActivity. onClick either opens the recharge history screen, or validates
 * the amount and calls doCharge with the amount in cents. doCharge encrypts the order on the
 * shared pool and sends it as a length-prefixed frame, then reads a reply framed the same way. The
 * worker posts what 1 with pay_url on success. It posts -1 on a refusal, an encryption failure or
 * any exception, and the handler shows a single failure toast for it.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyrero.R;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.Constants;
import com.cyrero.utils.HttpConnUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.json.JSONObject;

public class ChargeBalanceActivity extends BaseActivity implements View.OnClickListener {
    private EditText charge_money;
    private RadioGroup pay_type;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_balance);
        setBarTitle("充值");
        charge_money = (EditText) findViewById(R.id.charge_money);
        pay_type = (RadioGroup) findViewById(R.id.pay_type);
        findViewById(R.id.charge_submit).setOnClickListener(this);
        findViewById(R.id.charge_list).setOnClickListener(this);
        // Built on the main thread, so results posted from the pool worker update the UI there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Skips the web screen and toast when the reply arrives after the activity has
                // started finishing.
                if (isFinishing()) {
                    return;
                }
                stopPro();
                if (msg.what == 1) {
                    Intent intent = new Intent(ChargeBalanceActivity.this, WebActivity.class);
                    intent.putExtra("title", "充值");
                    intent.putExtra("url", (String) msg.obj);
                    startActivity(intent);
                } else {
                    showToast(ChargeBalanceActivity.this, "充值失败，请稍后重试");
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_list:
                startActivity(new Intent(this, ChargeBanalcelistActivity.class));
                break;
            case R.id.charge_submit:
                // amount stays 0 when parsing fails, so empty or non-numeric input gets the same
                // prompt as zero or a negative value.
                double amount = 0;
                try {
                    amount = Double.parseDouble(charge_money.getText().toString());
                } catch (NumberFormatException e) {
                }
                if (amount <= 0) {
                    showToast(this, "请输入充值金额");
                    return;
                }
                int checked = pay_type.getCheckedRadioButtonId();
                // Any checked id other than the weixin or yibao buttons, including -1 when nothing
                // is checked, falls through to CONSUME_TYPE_ZHIFUBAO.
                String type = checked == R.id.pay_weixin ? Constants.CONSUME_TYPE_WEIXIN
                        : checked == R.id.pay_yibao ? Constants.CONSUME_TYPE_YIBAO : Constants.CONSUME_TYPE_ZHIFUBAO;
                // Rounding avoids losing a cent to binary error: 19.99 * 100 is
                // 1998.9999999999998, which round turns into 1999, while a plain cast would give
                // 1998.
                doCharge(type, Math.round(amount * 100));
                break;
        }
    }

    //充值下单，端口18888: 2字节长度 + key + 密文
    private void doCharge(final String type, final long cents) {
        if (ZSBStoreApplication.mThreadPool.isShutdown()) {
            return;
        }
        showPro(this, true);
        ZSBStoreApplication.mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                // "B" plus the uid is left-padded with zeros to 16 characters, e.g. uid "123"
                // gives "000000000000B123"; leftadd0 only pads, so a longer uid gives a longer
                // key.
                String key = HttpConnUtil.leftadd0("B" + ZSBStoreApplication.USER.getUid(), 16);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("user_type", "recharge");
                    obj.put("user_id", "B" + ZSBStoreApplication.USER.getUid());
                    obj.put("transaction_type", type);
                    obj.put("pay_money", String.valueOf(cents));
                    obj.put("createtime", HttpConnUtil.getPacketTime());
                    String data = AESUtil.encrypt(obj.toString(), key);
                    // encrypt returns null on any cipher failure; returning inside the try still
                    // runs the finally block, where socket is null and nothing is closed.
                    if (data == null) {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, 18888);
                    socket.setSoTimeout(20 * 1000);
                    // The key and the Base64 text are ASCII, so the default-charset bytes match
                    // the characters one for one, and the prefix counts bytes.
                    byte[] senBytes = (key + data).getBytes();
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    // The frame length goes out as two big-endian bytes, the same layout the reply
                    // is read with through readUnsignedShort.
                    out.writeShort(senBytes.length);
                    out.write(senBytes);
                    out.flush();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // The reply length is read as 0 to 65535, and readFully blocks until that many
                    // bytes arrive; an early end of stream or the 20-second timeout throws
                    // instead.
                    byte[] revBytes = new byte[in.readUnsignedShort()];
                    in.readFully(revBytes);
                    JSONObject objR = new JSONObject(AESUtil.decrypt(new String(revBytes, "UTF-8"), key));
                    Message msg = Message.obtain();
                    if ("1".equals(objR.optString("result"))) {
                        msg.what = 1;
                        // getString throws when pay_url is missing, so even a result of "1" then
                        // ends in the catch block as -1.
                        msg.obj = objR.getString("pay_url");
                    } else {
                        msg.what = -1;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }
}
