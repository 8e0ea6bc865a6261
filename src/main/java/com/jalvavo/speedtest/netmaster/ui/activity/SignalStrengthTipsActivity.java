package com.jalvavo.speedtest.netmaster.ui.activity;

import android.os.Bundle;

import com.jalvavo.speedtest.netmaster.R;

/**
 * Tips for a weak signal, opened once by SignalStrengthActivity; the close button returns to it.
 */
public class SignalStrengthTipsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_strength_tips);
        findViewById(R.id.signal_tips_close).setOnClickListener(new SignalStrengthTipsCloseListener(this));
    }
}
