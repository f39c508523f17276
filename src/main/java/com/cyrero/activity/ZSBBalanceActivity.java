/*
 * Shows the current account balance and opens the card list, top-up, red packet and advertising
 * screens. Each onResume passes queryBalance to the shared thread pool. The worker opens a TCP
 * socket, sends an AES-encrypted query framed with a two-byte length, reads a reply framed the
 * same way and decrypts it to JSON. The worker writes to views only through the Handler built in
 * init: it sends what 2 with the amount text, or -2 on any failure, and the Handler updates
 * now_banalce on the main thread. The worker also stores the numeric amount in banalce, and the
 * red packet button passes that on as the money extra.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.R;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.HttpConnUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONObject;

public class ZSBBalanceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last parsed balance. It is 0.0 before the first reply or after a result other than
     * "1", and stays unchanged if an exception is thrown before that branch. It is written on a
     * pool thread and read in onClick on the main thread.
     */
    private double banalce;
    private TextView now_banalce;
    private LinearLayout mine_card, charge_banalce, send_packet, Packet_ad;
    /**
     * Created in init during onCreate, before onResume starts a query, so the worker never finds
     * it unset; the no-argument Handler binds to the main thread's looper.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zsb_banalce);
        setView();
        init();
    }

    private void setView() {
        setBarTitle("增收宝余额");
        setBarColor(getResources().getColor(R.color.orange));
        now_banalce = (TextView) findViewById(R.id.now_banalce);//余额
        mine_card = (LinearLayout) findViewById(R.id.mine_card);//我的银行卡
        charge_banalce = (LinearLayout) findViewById(R.id.charge_banalce);//充值
        send_packet = (LinearLayout) findViewById(R.id.send_packet);//发红包
        Packet_ad = (LinearLayout) findViewById(R.id.Packet_ad);//推送广告
        Packet_ad.setOnClickListener(this);
        mine_card.setOnClickListener(this);
        charge_banalce.setOnClickListener(this);
        send_packet.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryBalance();
    }

    private void init() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the activity starts finishing are dropped, so a
                // closing screen is not updated.
                if (!isFinishing()) {
                    stopPro();
                    switch (msg.what) {
                        case 2:
                            now_banalce.setText((String) msg.obj);
                            break;
                        case -2:
                            now_banalce.setText("0.00");
                            showToast(ZSBBalanceActivity.this, "出现未知错误，查询失败...");
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_banalce:
                Intent intent = new Intent(this, ChargeBalanceActivity.class);
                startActivity(intent);
                break;

            case R.id.mine_card:
                Intent intent3 = new Intent(this, BankCardListActivity.class);
                startActivity(intent3);
                break;

            case R.id.send_packet:
                Intent intent4 = new Intent(this, PacketSelecteActivity.class);
                // The last known balance as a double; it is 0.0 if no query has finished yet.
                intent4.putExtra("money", banalce);
                startActivity(intent4);
                break;

            case R.id.Packet_ad:
                Intent intent5 = new Intent(this, PacketAdvActivity.class);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }

    //查询增收宝余额;
    public void queryBalance() {
        // Once the pool is shut down, no query runs and the displayed balance keeps its current
        // text.
        if (!ZSBStoreApplication.mThreadPool.isShutdown()) {
            ZSBStoreApplication.mThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    Socket socket = null;
                    OutputStream out = null;
                    InputStream in = null;
                    JSONObject obj = new JSONObject();
                    // The same key string encrypts the request, decrypts the reply and is sent in
                    // clear at the front of the frame.
                    String key = HttpConnUtil.leftadd0("B" + ZSBStoreApplication.USER.getUid(), 16);
                    try {
                        try {
                            // On a connection failure, -2 is sent and the method returns early;
                            // the finally block still runs, but every resource is null.
                            socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, 18888);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(-2);
                            e.printStackTrace();
                            return;
                        }
                        // A blocking read waits at most 20 seconds, then throws a
                        // SocketTimeoutException, which the outer catch turns into -2.
                        socket.setSoTimeout(20 * 1000);
                        out = socket.getOutputStream();
                        in = socket.getInputStream();
                        obj.put("user_type", "query");
                        obj.put("user_id", "B" + ZSBStoreApplication.USER.getUid());
                        String data = AESUtil.encrypt(obj.toString(), key);
                        if (data == null) {
                            handler.sendEmptyMessage(-2);
                            return;
                        }
                        // 报文: 2字节长度 + key + 密文
                        byte[] senBytes = (key + data).getBytes();
                        int nTotalLen = senBytes.length;
                        byte[] totalSendBytes = new byte[2 + nTotalLen];
                        totalSendBytes[0] = (byte) (nTotalLen / 256);
                        totalSendBytes[1] = (byte) (nTotalLen % 256);
                        System.arraycopy(senBytes, 0, totalSendBytes, 2, senBytes.length);
                        out.write(totalSendBytes);
                        out.flush();
                        byte[] revBytes = new byte[2];
                        in.read(revBytes);

                        // Masking with 0xFF reads the bytes as unsigned, so header bytes 0x01 and
                        // 0x2C give 1*256+44 = 300 expected bytes.
                        int char1 = revBytes[0] & 0xFF;
                        int char2 = revBytes[1] & 0xFF;
                        nTotalLen = char1 * 256 + char2;
                        revBytes = new byte[nTotalLen];
                        int nReadLen;
                        int nIdx = 0;
                        // Loops because one read may return fewer bytes than asked. It stops early
                        // at end of stream, and the unread part of the buffer stays zero-filled.
                        while (nIdx < nTotalLen) {
                            nReadLen = in.read(revBytes, nIdx, nTotalLen - nIdx);
                            if (nReadLen <= 0)
                                break;
                            nIdx += nReadLen;
                        }
                        String reData = new String(revBytes, "UTF-8");
                        reData = AESUtil.decrypt(reData, key);
                        JSONObject objR = new JSONObject(reData);
                        Message msg = Message.obtain();
                        // A result of "1" means success: amt is shown as text and parsed into
                        // banalce. Any other result shows the error toast and sets banalce to
                        // zero.
                        if ("1".equals(objR.getString("result"))) {
                            msg.what = 2;
                            msg.obj = objR.getString("amt");
                            banalce = Double.parseDouble(objR.getString("amt"));
                        } else {
                            msg.what = -2;
                            banalce = 0.0;
                        }
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(-2);
                        e.printStackTrace();
                    } finally {
                        // Each close has its own try, so a failure closing one resource does not
                        // skip the others.
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

}
