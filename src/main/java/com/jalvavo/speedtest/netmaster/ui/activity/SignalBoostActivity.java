/*
 * Runs a timed, scripted signal-boost screen: onCreate builds a one-row list, then queues six
 * delayed messages on a weak-reference handler that rewrite that list step by step and finally
 * open SignalBoostResultActivity. The handler's inner class reads the activity's adapter and
 * boostView directly, so initViews and initList must run before scheduleSteps posts anything.
 * Leaving early through back or the home arrow goes to the main screen instead of the result
 * screen.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adapter.SafeLinearLayoutManager;
import com.jalvavo.speedtest.netmaster.adapter.SignalBoostAdapter;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.signal.SignalItem;
import com.jalvavo.speedtest.netmaster.ui.view.SignalBoostView;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SignalBoostActivity extends BaseAppCompatActivity {

    SignalBoostView boostView;
    RecyclerView recyclerView;
    SignalBoostAdapter adapter;
    List<SignalItem> items;
    /**
     * Created at field initialisation, before any view exists; it only receives messages once
     * scheduleSteps runs at the end of onCreate.
     */
    SignalBoostActivity.StepHandler handler = new SignalBoostActivity.StepHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_boost);
        // Removes the window background so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        initViews();
        initList();
        scheduleSteps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the boost animation on every resume, not only the first; onBackPressed and
        // message 6 are where it is stopped.
        boostView.startAnimation();

        AdManager.checkNow().preparePictures("YOUR_SIGNAL_AD_UNIT_ID", Picasso.with(this), true, true);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.signal_boost_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.signal_boost_title);

        boostView = (SignalBoostView) findViewById(R.id.signal_boost_view);
        recyclerView = (RecyclerView) findViewById(R.id.signal_recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void initList() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0.0F);
        }
        items = new ArrayList<>();
        // The list starts with a single check row whose second argument is -1; message 1 rewrites
        // index 0 and appends at index 1, so the handler's indices rely on this one entry.
        items.add(new SignalItem(getString(R.string.signal_item_check), -1));
        recyclerView.setLayoutManager(new SafeLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(true);
        adapter = new SignalBoostAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
    }

    // Messages 1 to 5 advance the step list, message 6 opens the result screen
    private void scheduleSteps() {
        // Delays are 800 * i, so messages 1 to 5 fire at 800, 1600, 2400, 3200 and 4000 ms, and
        // message 6 follows at 4200 ms, 200 ms after the last step.
        for (int i = 1; i < 6; i++) {
            handler.sendEmptyMessageDelayed(i, 800 * i);
        }
        handler.sendEmptyMessageDelayed(6, 4200);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

                break;

            default:
                break;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        AppUtil.launchMainWithScoreDialog(-1);

        boostView.stopAnimation();
        AdManager.checkNow().clearClickRecords();
        finish();
    }

    private class StepHandler extends WeakActivityHandler {
        public StepHandler(SignalBoostActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns early when isActivityGone reports true, so delayed messages that outlive the
            // screen touch no views.
            if (isActivityGone())
                return;
            // A signal level of 99 stops the script at whichever step is current: onBackPressed
            // sends the user to the main screen and finishes, so no result screen opens.
            if (99 == WifiUtils.getInstance().getSignalLevel()) {
                onBackPressed();
                finish();
                return;
            }
            // Each step relies on the list left by the previous one. Traced: after 1 it is [check
            // 0, calibrate -1]; after 2 [check 0, calibrate 0, optimize -1]; message 3 drops the
            // first row and appends select, giving [calibrate 0, optimize 0, select -1]; message 4
            // makes the same shift to [optimize 0, select 0, net -1]; message 5 sets net to 0.
            // From step 3 on the list stays at three rows.
            switch (msg.what) {
                case 1:
                    adapter.replaceItem(0, new SignalItem(getString(R.string.signal_item_check), 0), null);
                    adapter.addItem(1, new SignalItem(getString(R.string.signal_item_calibrate), -1));
                    AppLogger.debug("signal boost: ", "second");
                    break;
                case 2:
                    AppLogger.debug("signal boost: ", "third");
                    adapter.replaceItem(1, new SignalItem(getString(R.string.signal_item_calibrate), 0), null);
                    adapter.addItem(2, new SignalItem(getString(R.string.signal_item_optimize), -1));
                    break;
                case 3:
                    adapter.removeItem(0);
                    adapter.replaceItem(0, new SignalItem(getString(R.string.signal_item_calibrate), 0), null);
                    adapter.replaceItem(1, new SignalItem(getString(R.string.signal_item_optimize), 0), null);
                    adapter.addItem(2, new SignalItem(getString(R.string.signal_item_select), -1));
                    break;
                case 4:
                    adapter.removeItem(0);
                    adapter.replaceItem(0, new SignalItem(getString(R.string.signal_item_optimize), 0), null);
                    adapter.replaceItem(1, new SignalItem(getString(R.string.signal_item_select), 0), null);
                    adapter.addItem(2, new SignalItem(getString(R.string.signal_item_net), -1));
                    AppLogger.debug("signal boost: ", "fifth");
                    break;
                case 5:
                    AppLogger.debug("signal boost: ", "finish");
                    adapter.replaceItem(2, new SignalItem(getString(R.string.signal_item_net), 0), null);
                    break;
                case 6:
                    // The final step hands over to the result screen, stops the animation and
                    // finishes, so back from the result screen does not return here; the
                    // transition override follows startActivity so it applies to this switch.
                    startActivity(new Intent(SignalBoostActivity.this, SignalBoostResultActivity.class));
                    boostView.stopAnimation();
                    SignalBoostActivity.this.overridePendingTransition(R.anim.booster_scan_anim_fade, R.anim.booster_scan_anim_hold);
                    SignalBoostActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
