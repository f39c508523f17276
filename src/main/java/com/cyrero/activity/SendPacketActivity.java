/*
 * Lets a merchant pay for and send a red packet in one of three modes (timed, lucky or equal),
 * chosen by intent extras, and refunds the payment when sending fails. Tapping Confirm checks the
 * form and turns the shown total into cents. doPacketRecharge then pays that amount over an
 * AES-encrypted socket exchange with a length prefix, and posts the reply to the handler as code 1
 * or -1. Code 1 calls sendPacket, an HTTP POST on the shared Volley queue; a rejected or failed
 * post becomes code 4. Code 4 calls refuseMOney to cancel the payment by order_id, which reports
 * back as code 3 or -3. The worker threads reach the UI only through the handler, while the form
 * values, order_id and the refund counter live in fields between steps.
 */
package com.cyrero.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyrero.R;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.HttpConnUtil;
import com.cyrero.utils.MD5Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects the count, amount, range, slogan and send time for a packet. It also drives
 * the pay, send and refund steps through the message codes handled in onCreate.
 */
public class SendPacketActivity extends BaseActivity implements View.OnClickListener {
    private TextView sure;//确定

    private ProgressDialog progressDialog;
    /**
     * Form values copied as raw text in onClick, parsed again when the packet is sent. strMd5 is
     * computed once in setView and sent as the "code" parameter.
     */
    private String money, number, distanse, adv, time, strMd5;
    /**
     * Set from the payment reply in handler case 1. It is the id that refuseMOney cancels, so
     * refunds can only be retried once it is non-null.
     */
    private String order_id;//支付返回的流水号

    //日期时间
    private Dialog datedialog;
    private TextView text_money;
    private Dialog timedialog;
    private DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());
    private EditText edit_number, edit_money, edit_distance, packet_ad, send_time;//编辑框
    private RelativeLayout time_layout;//时间布局
    /**
     * Shows the total with a leading "￥". onClick and the refund paths parse this text, with the
     * sign stripped, as the amount to pay or refund.
     */
    private TextView packet_money;//计算金额
    /**
     * Lucky mode treats the entered amount as the total. In the other two modes the amount is per
     * packet and the total is amount times count.
     */
    private boolean isLuck;//拼手气
    /**
     * Timed mode hides the slogan field, shows the time picker row and sends a time string with
     * the packet.
     */
    private boolean isTime;//定时
    /**
     * Merchant balance in yuan, taken from the "money" extra with a default of 0. onClick compares
     * it in cents against the packet total.
     */
    private double banalce;//商家余额
    private Handler handler;
    private String date;//日期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mode flags and balance must be read before setView, because setView picks the title,
        // labels and visible fields from them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_packet);
        isLuck = getIntent().getBooleanExtra("isluck", false);
        isTime = getIntent().getBooleanExtra("istime", false);
        banalce = getIntent().getDoubleExtra("money", 0);
        setView();
        // Each code comes from a worker thread or a Volley callback: 1 payment accepted, -1
        // payment failed, 4 payment taken but the packet was not published, 3 refund accepted, -3
        // refund failed. Nothing runs once the activity is finishing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isFinishing()) {
                    switch (msg.what) {
                        case 1: //支付成功返回正确
                            //发放红包
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            //支付成功
                            order_id = (String) msg.obj;
                            // Falls back to a default slogan only when adv is null. An empty
                            // slogan field gives "" here, so it is sent as is.
                            if (adv == null) {
                                adv = "小店与您共享生活";
                            }
                            // Timed packets get ":59" appended to the picked time. Otherwise an
                            // empty time is sent, so the packet is not scheduled.
                            if (!isTime) {
                                time = "";
                            } else {
                                time = time + ":59";
                            }
                            // Timed and lucky packets send the entered amount as the total with a
                            // per-packet amount of 0. Equal packets send amount times count as the
                            // total and the entered amount as the per-packet value, e.g. 2.5 each
                            // for 4 packets sends 10.0 and 2.5.
                            if (isTime) {
                                sendPacket(Double.parseDouble(money), Integer.parseInt(number), 0, Double.parseDouble(distanse), strMd5, adv, time, order_id);
                            } else if (isLuck) {
                                sendPacket(Double.parseDouble(money), Integer.parseInt(number), 0, Double.parseDouble(distanse), strMd5, adv, time, order_id);
                            } else {
                                sendPacket(Double.parseDouble(money) * Integer.parseInt(number), Integer.parseInt(number), Double.parseDouble(money), Double.parseDouble(distanse), strMd5, adv, time, order_id);
                            }
                            break;
                        // The server would not publish the packet after payment succeeded, so the
                        // button is enabled again and the amount shown in packet_money is refunded
                        // against order_id.
                        case 4://支付成功服务器返回失败
                            showToast(SendPacketActivity.this, "红包发放失败");
                            sure.setClickable(true);
                            sure.setBackground(getResources().getDrawable(R.color.background_red));
                            refuseMOney(order_id, Double.parseDouble(packet_money.getText().toString().replace("￥", "")), "red_packet");
                            stopPro();
                            break;
                        case -1:
                            stopPro();
                            showToast(SendPacketActivity.this, "交易失败");
                            sure.setClickable(true);
                            sure.setBackground(getResources().getDrawable(R.color.background_red));
                            break;

                        // The refund went through, so the failure counter is reset for the next
                        // attempt and the button is enabled again.
                        case 3:
                            showToast(SendPacketActivity.this, "红包发放失败");
                            refundFailures = 0;
                            sure.setClickable(true);
                            sure.setBackground(getResources().getDrawable(R.color.background_red));
                            stopPro();
                            break;
                        // A failed refund is retried while the counter stays at 2 or below, so
                        // there are at most three refund attempts. After the first, second and
                        // third failure the counter reads 1, 2 and 3, and at 3 the counter is
                        // reset and the button is enabled without another try.
                        case -3:
                            refundFailures++;
                            if (refundFailures > 2) {
                                refundFailures = 0;
                                sure.setClickable(true);
                                sure.setBackground(getResources().getDrawable(R.color.background_red));
                                stopPro();
                            } else if (order_id != null) {
                                //退款
                                refuseMOney(order_id, Double.parseDouble(packet_money.getText().toString().replace("￥", "")), "red_packet");
                            }
                            break;
                        default:
                            break;

                    }
                }
            }
        };
    }


    /**
     * The success dialog. It is a field so that its button listener can dismiss it.
     */
    private Dialog dialog;

    /**
     * 发放红包成功
     */
    private void showDialog(String titles) {

        dialog = new Dialog(SendPacketActivity.this, R.style.MyDialogStyle);
        dialog.show();
        dialog.setContentView(R.layout.common_success_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView sure = (TextView) dialog.findViewById(R.id.sure);
        title.setText(titles);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Finds the views, sets titles and labels by mode, attaches the input filters and total
     * calculators, and computes strMd5 once.
     */
    private void setView() {
        datedialog = new Dialog(this, R.style.MyDialogStyle);
        timedialog = new Dialog(this, R.style.MyDialogStyle);
        text_money = (TextView) findViewById(R.id.text_money);
        sure = (TextView) findViewById(R.id.sure);
        sure.setOnClickListener(this);
        packet_money = (TextView) findViewById(R.id.packet_money);
        // Timed mode keeps the layout's default amount label. The other two modes relabel it as
        // total or single amount.
        if (isTime) {
            setBarTitle("定时红包");
        } else if (isLuck) {
            setBarTitle("拼手气红包");
            text_money.setText("总金额(元)");
        } else {
            setBarTitle("等额红包");
            text_money.setText("单个金额(元)");
        }
        edit_number = (EditText) findViewById(R.id.edit_number);
        edit_money = (EditText) findViewById(R.id.edit_money);
        edit_distance = (EditText) findViewById(R.id.edit_distance);
        packet_ad = (EditText) findViewById(R.id.packet_ad);
        time_layout = (RelativeLayout) findViewById(R.id.time_layout);
        send_time = (EditText) findViewById(R.id.send_time);
        // Tapping the time field opens the date dialog and then the time dialog, which writes the
        // chosen time back into this field.
        send_time.setFocusable(true);
        if (isTime) {
            packet_ad.setVisibility(View.GONE);
            time_layout.setVisibility(View.VISIBLE);
        } else {
            packet_ad.setVisibility(View.VISIBLE);
            time_layout.setVisibility(View.GONE);
        }

        send_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // Keeps the range field a plain decimal with at most two fraction digits. Each setText
        // here runs this watcher again with the corrected text.
        edit_distance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) { //包涵小数点
                    // Cuts extra fraction digits, e.g. "1.234": the dot is at 1, 5-1-1=3 > 2, so
                    // the text is cut to its first 4 characters, "1.23".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {//小数超过2位
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        edit_distance.setText(s);
                        edit_distance.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0." with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {//首字母以点开始
                    s = "0" + s;
                    edit_distance.setText(s);
                    edit_distance.setSelection(2);
                }

                // A leading zero may only be followed by a dot. For example "05" is reset to "0"
                // and the watcher returns.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edit_distance.setText(s.subSequence(0, 1));
                        edit_distance.setSelection(1);
                        return;
                    }
                }
                // A second dot is removed by dropping the last character, e.g. "1.2." becomes
                // "1.2".
                if (s.toString().indexOf(".") >= 0) {
                    if (s.toString().indexOf(".", s.toString().indexOf(".") + 1) > 0) {
                        edit_distance.setText(s.toString().substring(0, s.toString().length() - 1));
                        edit_distance.setSelection(s.toString().length() - 1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //计算全部金额
        edit_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //非拼手气红包
                if (!isLuck) {
                    if (!"".equals(edit_money.getText().toString())
                            && !"".equals(edit_number.getText().toString())) {
                        double all_money = Double.parseDouble(edit_money.getText().toString()) * Integer.parseInt(edit_number.getText().toString());
                        packet_money.setText("￥" + getTwo(all_money));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //计算全部金额
        edit_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same two-decimal rules as the range field, then updates the shown
                // total from the valid text.
                if (s.toString().contains(".")) { //包涵小数点
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {//小数超过2位
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        edit_money.setText(s);
                        edit_money.setSelection(s.length());
                    }
                }

                if (s.toString().trim().substring(0).equals(".")) {//首字母以点开始
                    s = "0" + s;
                    edit_money.setText(s);
                    edit_money.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edit_money.setText(s.subSequence(0, 1));
                        edit_money.setSelection(1);
                        return;
                    }
                }

                // When a second dot is present, the last character is dropped. Otherwise the total
                // is recomputed: the amount alone in lucky mode, or amount times count when a
                // count has been entered, e.g. 1.5 x 3 gives "￥" plus getTwo(4.5).
                if (s.toString().indexOf(".") >= 0
                        && s.toString().indexOf(".", s.toString().indexOf(".") + 1) > 0) {
                    edit_money.setText(s.toString().substring(0, s.toString().length() - 1));
                    edit_money.setSelection(s.toString().length() - 1);
                } else {
                    if (!"".equals(s.toString())) {
                        if (isLuck) {
                            packet_money.setText("￥" + getTwo(Double.parseDouble(s.toString())));
                        } else {
                            if (!"".equals(edit_number.getText().toString())) {
                                double all_money = Double.parseDouble(s.toString()) * Integer.parseInt(edit_number.getText().toString());
                                packet_money.setText("￥" + getTwo(all_money));
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A digest of the user id, a fixed string and HttpConnUtil.gethour(), taken once when the
        // screen opens and sent as the packet's "code".
        strMd5 = MD5Utils.strToMD5(ZSBStoreApplication.USER.getUserId() + "SALT_PLACEHOLDER" + HttpConnUtil.gethour());

    }

    /**
     * Counts consecutive failed refund replies (code -3). It is reset to 0 after a refund succeeds
     * or after the third failure.
     */
    private int refundFailures = 0;


    /**
     * Opens the date picker only if it is not already showing, preset to the day given by
     * HttpConnUtil. The month is lowered by 1 because DatePicker months are zero-based.
     */
    public void showDateDialog() {
        if (!datedialog.isShowing()) {
            datedialog.setContentView(R.layout.common_datetime);
            final DatePicker datepicker = (DatePicker) datedialog
                    .findViewById(R.id.datepicker);
            datepicker.updateDate(Integer.parseInt(HttpConnUtil.getYear()), Integer.parseInt(HttpConnUtil.getMouth()) - 1, Integer.parseInt(HttpConnUtil.getDay()));
            TextView sure = (TextView) datedialog.findViewById(R.id.sure);
            TextView cancle = (TextView) datedialog.findViewById(R.id.cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datedialog.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getMonth is zero-based, hence the +1. Month and day are padded to two
                    // digits, so month 3 day 7 gives "-03-07". The result is stored in date, and
                    // the time dialog is opened next.
                    int y = datepicker.getYear();
                    int m = datepicker.getMonth() + 1;
                    int d = datepicker.getDayOfMonth();
                    if (m < 10) {
                        date = y + "-0" + m + "-" + (d < 10 ? "0" : "") + d;
                    } else {
                        date = y + "-" + m + "-" + (d < 10 ? "0" : "") + d;
                    }
                    showTimeDialog();
                    datedialog.dismiss();

                }
            });
            datedialog.show();
        }
    }

    //选择时间
    public void showTimeDialog() {
        if (!timedialog.isShowing()) {
            timedialog.setContentView(R.layout.common_time);
            final TimePicker timepicker = (TimePicker) timedialog
                    .findViewById(R.id.timePicker);
            timepicker.setIs24HourView(false);
            TextView sure = (TextView) timedialog.findViewById(R.id.sure);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a number of the form yyyyMMddHHmm from date and the zero-padded hour
                    // and minute. For example hour 9, minute 5 appends "0905". getCurrentHour
                    // returns 0 to 23 even though the picker shows a 12-hour view.
                    long chosenTime;
                    int h = timepicker.getCurrentHour();
                    int m = timepicker.getCurrentMinute();
                    if (m < 10) {
                        if (h < 10) {
                            chosenTime = Long.parseLong(date.replace("-", "") + "0" + h + "0" + m);
                        } else {
                            chosenTime = Long.parseLong(date.replace("-", "") + h + "0" + m);
                        }
                    } else {
                        if (h < 10) {
                            chosenTime = Long.parseLong(date.replace("-", "") + "0" + h + m);
                        } else {
                            chosenTime = Long.parseLong(date.replace("-", "") + h + m);
                        }
                    }
                    // The current time from HttpConnUtil, with dashes, spaces and colons removed,
                    // is compared as a number against the chosen one. A time in the past is
                    // replaced by the current time, and a toast says the time must be later.
                    long now = Long.parseLong(HttpConnUtil.getTime().replace("-", "").replace(" ", "").replace(":", ""));
                    if (now > chosenTime) {
                        send_time.setText(HttpConnUtil.getTime());
                        showToast(SendPacketActivity.this,"选择时间应为当前时间之后");
                    }else{
                        // Hour and minute are written without padding here, e.g. "9:5". The
                        // handler later adds ":59" to this text for timed packets.
                        send_time.setText(date + " " + h + ":" + m);
                    }
                    timedialog.dismiss();
                }
            });
            timedialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure://确定
                number = edit_number.getText().toString();
                money = edit_money.getText().toString();
                distanse = edit_distance.getText().toString();
                adv = packet_ad.getText().toString();
                time = send_time.getText().toString();
                if (!"".equals(number) && !"0".equals(number)) { //红包个数
                    if (!"".equals(money)) {//金额不能为空
                        if (Double.parseDouble(money) <= 0) {//红包金额不能为0
                            showToast(this, "红包金额不能为0");
                        } else {
                            if (!"".equals(distanse)) {//距离不能为空
                                if (Double.parseDouble(distanse) <= 0) { //距离不能为0
                                    showToast(this, "距离不能为0");
                                } else {
                                    if ("".equals(time) && isTime) {
                                        showToast(this, "时间不能为空");
                                    } else {


                                        //把钱乘100并装换成整数
                                        String str = packet_money.getText().toString().replace("￥", "");
                                        // Rounds the shown total to whole cents, e.g. "￥12.345"
                                        // gives round(1234.5) = 1235.
                                        String money_cent = String.valueOf(Math.round(Double.parseDouble(str) * 100));
                                        //拼手气红包判断
                                        if (isLuck && (Integer.parseInt(money_cent) / Integer.parseInt(number)) < 1) {
                                            showToast(this, "单个红包最小为0.01");
                                        } else {
                                            //判断余额
                                            if (Double.parseDouble(money_cent) > Math.round(banalce * 100)) {
                                                showToast(this, "余额不足，请及时充值");
                                            } else {
                                                // The button is disabled while the payment runs. The
                                                // handler enables it again on any failure code.
                                                showPro(this,true);
                                                doPacketRecharge(money_cent);
                                                sure.setClickable(false);
                                                sure.setBackground(getResources().getDrawable(R.color.gary));
                                            }

                                        }
                                    }
                                }
                            } else {
                                showToast(this, "距离不能为空");
                            }
                        }
                    } else {
                        showToast(this, "红包金额不能为空");
                    }
                } else {
                    showToast(this, "红包个数不能为0个");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 红包充值
     *
     * @param money
     */

    public void doPacketRecharge(final String money) {
        if (!ZSBStoreApplication.mThreadPool.isShutdown()) {
            progressDialog = ProgressDialog.show(SendPacketActivity.this, "", "请稍等...", false, true);

            ZSBStoreApplication.mThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    Socket socket = null;
                    OutputStream out = null;
                    InputStream br = null;
                    JSONObject obj = new JSONObject();
                    // The AES key comes from leftadd0 applied to "B" plus the uid with 16. The
                    // same text is sent ahead of the cipher text in each frame.
                    String key = HttpConnUtil.leftadd0("B" + ZSBStoreApplication.USER.getUid(), 16);
                    try {
                        socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, 18888);
                        out = socket.getOutputStream();
                        br = socket.getInputStream();
                        obj.put("user_id", "B" + ZSBStoreApplication.USER.getUid());
                        obj.put("user_type", "red_packet");
                        obj.put("user_phone", ZSBStoreApplication.USER.getUser_email());
                        obj.put("createtime", HttpConnUtil.getPacketTime());
                        obj.put("transaction_type", com.cyrero.utils.Constants.TRANSACTION_TYPE);
                        obj.put("pay_money", money);
                        String data = AESUtil.encrypt(obj.toString(), key);

                        if (data == null) { //返回错误
                            handler.sendEmptyMessage(-1);
                            return;
                        } else {
                            // Each frame is a 2-byte big-endian length followed by the body. For a
                            // 300-byte body the prefix bytes are 1 and 44.
                            byte[] contentBytes = (key + data).getBytes();

                            int contentBytesLen = contentBytes.length;
                            byte[] senBytes = new byte[2 + contentBytesLen];
                            senBytes[0] = (byte) (contentBytesLen / 256);
                            senBytes[1] = (byte) (contentBytesLen % 256);
                            System.arraycopy(contentBytes, 0, senBytes, 2, contentBytesLen);

                            out.write(senBytes);
                            out.flush();

                            /*得到请求*/
                            byte[] revBytesLen = new byte[2];
                            br.read(revBytesLen);
                            // The bytes are masked with 0xff so that prefix bytes above 127 are
                            // not read as negative. The loop below keeps reading until the full
                            // length arrives or the stream ends.
                            int nTotalLen = (revBytesLen[0] & 0xff) * 256 + (revBytesLen[1] & 0xff);
                            byte[] revBytes = new byte[nTotalLen];
                            int nIdx = 0;
                            while (nIdx < nTotalLen) {
                                int nReadLen = br.read(revBytes, nIdx, nTotalLen - nIdx);
                                if (nReadLen <= 0) {
                                    break;
                                }
                                nIdx += nReadLen;
                            }
                            data = new String(revBytes, "UTF-8");
                            data = AESUtil.decrypt(data, key);
                            JSONObject obj1 = new JSONObject(data);
                            Message msg = Message.obtain();
                            String result = obj1.getString("result");
                            // Only a "result" of "1" counts as paid. Any other value, or any
                            // exception while sending, decrypting or parsing, is reported as -1.
                            if ("1".equals(result)) {
                                msg.what = 1;
                                msg.obj = obj1.getString("order_id");
                            } else {
                                msg.what = -1;
                            }
                            handler.sendMessage(msg);

                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(-1);
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The input stream and the socket are closed after the try block, and the
                    // output stream in its finally.
                    if (br != null) {
                        try {
                            br.close();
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
            });
        }

    }

    /**
     * 发放红包
     *
     * @param money
     */
    public void sendPacket(final double money, final int number, final double singerMoney, final double distanse, final String code, final String title, final String time, final String order_id) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://www.shop.example/".concat("index.php?"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    handler.sendEmptyMessage(4);
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getInt("return") == 1) {
                            showDialog("发送成功");
                            stopPro();
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(4);
                        e.printStackTrace();
                    }
                }
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopPro();
                handler.sendEmptyMessage(4);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Amounts are sent as Java double text, e.g. 10.0. The form's strings come from
                // onClick and the handler, and order_id links the packet to the payment.
                Map<String, String> par = new HashMap<String, String>();
                par.put("ctl", "ajax");
                par.put("act", "merchantbonustobesent");
                par.put("businessId", ZSBStoreApplication.USER.getUserId());
                par.put("bonusValue", money + "");
                par.put("bonuscount", number + "");
                par.put("singlemoney", singerMoney + "");
                par.put("range", distanse + "");
                par.put("code", code + "");
                par.put("title", title + "");
                par.put("time", time + "");
                par.put("transactionId", order_id);
                par.put("user_type", "03");
                return par;
            }
        };
        stringRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy());
        ZSBStoreApplication.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Cancels the earlier payment for order_id on the thread pool, using the same framed,
     * encrypted exchange as doPacketRecharge. The reply becomes handler code 3 on success, or -3
     * on any failure, which the handler may retry.
     */
    public void refuseMOney(final String order_id, final double money, final String type) {
        if (!ZSBStoreApplication.mThreadPool.isShutdown()) {
            // The create time comes from the device clock in the form yyyyMMddHHmmss.
            // doPacketRecharge uses HttpConnUtil.getPacketTime instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            final String date = sdf.format(new Date());
            // Converts the refund amount from yuan to cents, e.g. 12.34 becomes "1234".
            final String money_cent = String.valueOf(Math.round(money * 100));
            ZSBStoreApplication.mThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    Socket socket = null;
                    OutputStream out = null;
                    InputStream br = null;
                    JSONObject obj = new JSONObject();
                    String key = HttpConnUtil.leftadd0("B" + ZSBStoreApplication.USER.getUid(), 16);
                    try {
                        socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, 18888);
                        out = socket.getOutputStream();
                        br = socket.getInputStream();
                        // Marks this request as a cancel. or_order_id and or_user_type name the
                        // payment being reversed.
                        obj.put("user_type", "cancel");
                        obj.put("user_id", "B" + ZSBStoreApplication.USER.getUid());
                        obj.put("or_order_id", order_id);
                        obj.put("createtime", date);
                        obj.put("or_user_type", type);
                        obj.put("pay_money", money_cent);
                        String data = AESUtil.encrypt(obj.toString(), key);
                        if (data == null) { //返回错误
                            handler.sendEmptyMessage(-3);
                            return;
                        } else {
                            byte[] contentBytes = (key + data).getBytes();
                            int contentBytesLen = contentBytes.length;
                            byte[] senBytes = new byte[2 + contentBytesLen];
                            senBytes[0] = (byte) (contentBytesLen / 256);
                            senBytes[1] = (byte) (contentBytesLen % 256);
                            System.arraycopy(contentBytes, 0, senBytes, 2, contentBytesLen);
                            out.write(senBytes);
                            out.flush();

                            /*得到请求*/
                            byte[] revBytesLen = new byte[2];
                            br.read(revBytesLen);
                            int nTotalLen = (revBytesLen[0] & 0xff) * 256 + (revBytesLen[1] & 0xff);
                            byte[] revBytes = new byte[nTotalLen];
                            int nIdx = 0;
                            while (nIdx < nTotalLen) {
                                int nReadLen = br.read(revBytes, nIdx, nTotalLen - nIdx);
                                if (nReadLen <= 0) {
                                    break;
                                }
                                nIdx += nReadLen;
                            }
                            data = new String(revBytes, "UTF-8");
                            data = AESUtil.decrypt(data, key);
                            JSONObject obj1 = new JSONObject(data);
                            Message msg = Message.obtain();
                            String result = obj1.getString("result");
                            // Only a "result" of "1" counts as refunded. Every other case,
                            // including exceptions, reaches the handler as -3.
                            if ("1".equals(result)) {
                                msg.what = 3;
                            } else {
                                msg.what = -3;
                            }
                            handler.sendMessage(msg);

                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(-3);
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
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
            });
        }

    }
}
