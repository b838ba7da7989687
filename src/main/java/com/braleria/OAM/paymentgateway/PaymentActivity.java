/*
 * Full-screen host with no title bar that keeps the screen on while it shows payment_activity.
 * Back presses go to the BackPressHandler that GateWayWebViewFragment registers through
 * setBackHandler; normal back handling runs only when there is no handler or the handler answers
 * true.
 */
package com.braleria.OAM.paymentgateway;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.braleria.OAM.R;

@SuppressLint("Registered")
public class PaymentActivity extends  FragmentActivity {

    private GateWayWebViewFragment.BackPressHandler backHandler;

    @Override
    public void onBackPressed() {
        if(backHandler == null || backHandler.shouldAllowBack()){
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.payment_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setBackHandler(GateWayWebViewFragment.BackPressHandler backHandler) {
        this.backHandler = backHandler;
    }
}
