/*
 * Collects a bank name and card number and binds the card for the signed-in merchant over a plain
 * socket to port 5566. The boolean "type" extra picks debit or credit, which sets both the title
 * and the cardType code "00" or "01". onClick validates the input, and doBindCard runs the
 * exchange on the shared thread pool. The worker reports back through the handler: what 1 toasts
 * the server message and closes, 2 toasts the server's refusal, and 3 follows any exception.
 */
package com.cyrero.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.cyrero.R;
import com.cyrero.utils.AESUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
    private EditText card_name, card_num;
    private boolean type;//true 储蓄卡, false 信用卡
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        // A missing extra defaults to true, so the screen opens as the debit-card variant.
        type = getIntent().getBooleanExtra("type", true);
        setBarTitle(type ? "添加储蓄卡" : "添加信用卡");
        card_name = (EditText) findViewById(R.id.card_name);
        card_num = (EditText) findViewById(R.id.card_num);
        findViewById(R.id.add_card_btn).setOnClickListener(this);
        // Created on the main thread in onCreate, so messages sent from the pool worker run their
        // UI work on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The socket reply can arrive after the user has left; a finishing activity skips
                // the progress and toast work.
                if (isFinishing()) {
                    return;
                }
                stopPro();
                if (msg.what == 1) {
                    showToast(AddBankCardActivity.this, (String) msg.obj);
                    finish();
                } else if (msg.what == 2) {
                    showToast(AddBankCardActivity.this, (String) msg.obj);
                } else {
                    showToast(AddBankCardActivity.this, "网络异常");
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        String name = card_name.getText().toString().trim();
        // Every space is removed from the number, e.g. "6222 0202 0000" becomes "622202020000",
        // while the name is only trimmed at its ends.
        String num = card_num.getText().toString().replace(" ", "");
        if ("".equals(name) || "".equals(num)) {
            showToast(this, "请输入银行名称和卡号");
            return;
        }
        doBindCard(name, num);
    }

    public void doBindCard(final String name, final String num) {
        // submit on a shut-down pool would throw RejectedExecutionException, so this returns
        // early, before the progress dialog is shown.
        if (ZSBStoreApplication.mThreadPool.isShutdown()) {
            return;
        }
        showPro(this, true);
        ZSBStoreApplication.mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, 5566);
                    socket.setSoTimeout(20 * 1000);
                    PrintWriter pw = new PrintWriter(new BufferedWriter(
                            new OutputStreamWriter(socket.getOutputStream(), "utf-8")), true);
                    BufferedReader buf = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // The numeric user id is zero-padded to 16 characters, e.g. 42 gives
                    // "0000000000000042", which is 16 ASCII bytes and so a 128-bit AES key.
                    String key = String.format("%016d", Integer.valueOf(ZSBStoreApplication.USER.getId()));
                    JSONObject j = new JSONObject();
                    j.put("user_type", "bindCard");
                    j.put("merchant_id", ZSBStoreApplication.USER.getUid());
                    j.put("cardName", name);
                    j.put("bankCardNum", num);
                    j.put("cardType", type ? "00" : "01");
                    // One line carries the 16-character key followed by the Base64 ciphertext; the
                    // writer was built with autoflush, so println sends it at once.
                    pw.println(key + AESUtil.encrypt(j.toString(), key));
                    // 接收返回字符串
                    String rev = "";
                    String returnData;
                    // Reads until the server closes its side; if it never does, the 20-second read
                    // timeout throws and the handler gets code 3.
                    while ((returnData = buf.readLine()) != null) {
                        rev += returnData;
                    }
                    // A reply that does not decrypt to valid JSON throws here and is reported as
                    // code 3.
                    JSONObject obj = new JSONObject(AESUtil.decrypt(rev, key));
                    Message msg = Message.obtain();
                    // Only result "1" counts as success; any other or missing value gives code 2,
                    // with the server's msg, or an empty string if it has none.
                    msg.what = "1".equals(obj.optString("result")) ? 1 : 2;
                    msg.obj = obj.optString("msg");
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                } finally {
                    // Runs on success and on every failure path, so the socket is closed once the
                    // worker ends.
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
