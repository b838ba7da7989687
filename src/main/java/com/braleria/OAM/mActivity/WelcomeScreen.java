/*
 * Shows the activity_welcome_screen layout and nothing else; it reads no input and returns no
 * result.
 */
package com.braleria.OAM.mActivity;

import android.os.Bundle;

import com.braleria.OAM.R;

public class WelcomeScreen extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
    }
}
