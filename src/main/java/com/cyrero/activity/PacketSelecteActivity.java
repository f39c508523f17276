/*
 * Offers three ways to send a red packet, plus a button that opens the record screen
 * PacketDetailActivity. The balance received in the money extra is forwarded to SendPacketActivity
 * together with isluck and istime flags that choose the packet kind. A RESULT_OK reply to request
 * 10000 closes this screen.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrero.R;

public class PacketSelecteActivity extends BaseActivity implements View.OnClickListener {

    private TextView luck_packet,include_action_btn,denge_packet,time_packet;

    /**
     * Balance taken from the launching Intent; it is 0 when the money extra is absent.
     */
    private double banalce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet_selecte);
        banalce = getIntent().getDoubleExtra("money",0);
        setView();
    }

    private void setView(){
        setBarTitle("红包发放");
        include_action_btn = (TextView) findViewById(R.id.include_action_btn);
        include_action_btn.setText("发放记录");
        include_action_btn.setVisibility(View.VISIBLE);
        include_action_btn.setOnClickListener(this);
        luck_packet = (TextView) findViewById(R.id.luck_packet);
        luck_packet.setOnClickListener(this);
        denge_packet = (TextView) findViewById(R.id.denge_packet);
        denge_packet.setOnClickListener(this);
        time_packet = (TextView) findViewById(R.id.time_packet);
        time_packet.setOnClickListener(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.include_action_btn:
                Intent mIntent = new Intent(this,PacketDetailActivity.class);
                startActivity(mIntent);
                break;
            // denge_packet sends isluck false, luck_packet sends isluck true, and time_packet
            // sends isluck true plus istime true; only the time option passes istime.
            case R.id.denge_packet:
                Intent intent = new Intent(this,SendPacketActivity.class);
                intent.putExtra("money",banalce);
                intent.putExtra("isluck",false);
                startActivityForResult(intent, 10000);
                break;
            case R.id.luck_packet:
                Intent intent1 = new Intent(this,SendPacketActivity.class);
                intent1.putExtra("money",banalce);
                intent1.putExtra("isluck",true);
                startActivityForResult(intent1, 10000);
                break;
            case R.id.time_packet:
                Intent intent2 = new Intent(this,SendPacketActivity.class);
                intent2.putExtra("money",banalce);
                intent2.putExtra("istime",true);
                intent2.putExtra("isluck",true);
                startActivityForResult(intent2, 10000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from one of the three send screens finishes this one; a
        // cancelled send leaves the selector open.
        if (requestCode==10000&&resultCode==RESULT_OK)
            finish();
    }
}
