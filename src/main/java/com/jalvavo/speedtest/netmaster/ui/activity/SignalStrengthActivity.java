package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.view.SignalStrengthView;
import com.jalvavo.speedtest.netmaster.utils.SignalDbmReader;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

/**
 * Shows the signal strength, read every second, in % or dBm (tap the circle to switch). A weak
 * signal a few seconds after opening brings up SignalStrengthTipsActivity once. The boost button
 * stores the strengths the boost result shows and opens SignalBoostActivity.
 */
public class SignalStrengthActivity extends BaseAppCompatActivity {

    private static final long TIPS_DELAY = 3000;
    private static final long RESULT_SINGLE_VALUE_TIME = 15 * 60 * 1000;

    SignalStrengthView signalView;
    /** Latest reading in dBm. */
    int currentSignal;
    /** Percent of the first reading on this screen, the "before" figure of the boost result. */
    private int firstPercent;
    /** Set by SignalStrengthHandler TIPS_DELAY ms after opening; the next weak reading opens the tips. */
    boolean tipsPending;
    SignalStrengthHandler handler = new SignalStrengthHandler(this);

    public static Intent newIntent(Context context) {
        return new Intent(context, SignalStrengthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_strength);
        signalView = (SignalStrengthView) findViewById(R.id.signal_strength_view);
        findViewById(R.id.signal_strength_close).setOnClickListener(new SignalStrengthCloseListener(this));
        findViewById(R.id.signal_strength_boost_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBoost();
            }
        });

        currentSignal = readSignalStrength();
        firstPercent = SignalDbmReader.dbmToPercent(currentSignal);
        updateSignalView(true);
        handler.sendEmptyMessageDelayed(2, TIPS_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(1);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    final int readSignalStrength() {
        return SignalDbmReader.readDbm(this);
    }

    /**
     * appear true places the circle at once (centred); false moves it toward an angle that grows
     * with the percentage.
     */
    final void updateSignalView(boolean appear) {
        int percent = SignalDbmReader.dbmToPercent(currentSignal);
        signalView.setPoint(new SignalStrengthView.SignalPoint(appear ? 0 : percent * 3.6f, currentSignal), appear);
        if (tipsPending && percent <= 25) {
            tipsPending = false;
            startActivity(new Intent(this, SignalStrengthTipsActivity.class));
        }
    }

    /**
     * Real strength is the latest reading. Within 15 min of the last boost result only that is
     * shown (fade -1); otherwise the first reading on this screen is shown before it.
     */
    final void startBoost() {
        WifiBoosterPrefs prefs = WifiBoosterPrefs.getInstance();
        prefs.setSignalRealStrength(SignalDbmReader.dbmToPercent(currentSignal));
        if (System.currentTimeMillis() - prefs.getLastSignalUsedTime() < RESULT_SINGLE_VALUE_TIME) {
            prefs.setSignalFadeStrength(-1);
        } else {
            prefs.setSignalFadeStrength(firstPercent);
        }
        EventTracker.logEvent("signal_boost");
        startActivity(new Intent(this, SignalBoostActivity.class));
        finish();
    }
}
