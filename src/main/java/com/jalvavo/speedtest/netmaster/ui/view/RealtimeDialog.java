/*
 * Dialog that shows the dialog_realtime layout and closes when its got_it view is tapped.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;

public class RealtimeDialog extends AppCompatDialog {
    private Context context;
    private TextView gotItButton;

    public RealtimeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_realtime);
        initViews();
    }

    private void initViews() {
        // findViewById only finds the view once the content is set, which is why onCreate calls
        // this after setContentView.
        gotItButton = (TextView) findViewById(R.id.got_it);
        gotItButton.setOnClickListener(new GotItClickListener(this));
    }
}
