package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvavo.speedtest.netmaster.R;

/**
 * Dialog-styled screen that explains the data-usage notifications; opened from the data card's
 * notify icon (NotifyClickListener) and closed by its button.
 */
public class NotifyTipsDialogActivity extends BaseAppCompatActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, NotifyTipsDialogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_tips);
        findViewById(R.id.notify_tips_close).setOnClickListener(new NotifyTipsCloseListener(this));
    }
}
