/*
 * Lists the apps that MemoryUtils reports and shows a boost percentage, revealing the screen
 * through animations. onCreate runs initViews, which hides most views, then setupList, which picks
 * the list and the rate and binds the adapter. It then starts the bottom-up animation with a
 * BoosterAnimationListener and finally wires the listeners. startFadeAnimation and
 * startListAnimation start the image fade and the list slide-in. AppRemovalHandler removes rows as
 * messages arrive and keeps the app count label in step. Leaving through back or the up button
 * opens the main screen and clears ad click records.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adapter.AppListAdapter;
import com.jalvavo.speedtest.netmaster.adapter.SafeLinearLayoutManager;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.process.AppDetail;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BoosterActivity extends BaseAppCompatActivity {
    RecyclerView appRecyclerView;
    AppListAdapter appAdapter;

    Button boostButton;
    TextView improvedText;
    TextView analysisText;
    TextView appNumText;
    TextView boosterText;
    RelativeLayout animNeedLayout;
    RelativeLayout textLayout;
    RelativeLayout animNeedBottomLayout;
    RelativeLayout topLayout;
    ImageView waveImage;
    ImageView boosterImage;

    ActivityManager activityManager;

    /**
     * Percentage shown in improvedText and copied to speedImproved; it comes from saved prefs or
     * is derived from the app count.
     */
    int boostRate;
    int appCount;

    boolean initial = true;
    List<AppDetail> appList = new ArrayList<>();
    /**
     * Rows already removed by AppRemovalHandler, used to turn original list indices into current
     * adapter positions.
     */
    int removedCount = 0;
    int savedBoostRate;
    int selectedCount;
    boolean isBoostedAll = true;
    int speedImproved;
    int scanState;

    /**
     * Static, so the value from the latest intent is shared by all instances and outlives this
     * one.
     */
    static boolean fromCpuBoost = false;
    AppRemovalHandler removalHandler = new AppRemovalHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster);
        // Drops the window background so that only the layout paints the screen.
        getWindow().setBackgroundDrawable(null);

        Intent intent = getIntent();
        if (intent != null) {
            // Set only when an intent exists; otherwise the static keeps whatever value it already
            // had.
            fromCpuBoost = intent.getBooleanExtra("cpu_to_booster", false);
        }

        initViews();
        setupList();

        startBottomUpAnimation();

        setupListeners();
        AppLogger.trace("act", "start1");
    }

    private void initViews() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.booster_toolbar);
        setSupportActionBar(mToolbar);

        //list of applications
        appRecyclerView = (RecyclerView) findViewById(R.id.app_recycler_list);

        //buttons
        boostButton = (Button) findViewById(R.id.app_booster);

        improvedText = (TextView) findViewById(R.id.booster_improved_text);
        analysisText = (TextView) findViewById(R.id.booster_analysis_txt);
        appNumText = (TextView) findViewById(R.id.booster_app_num_txt);
        boosterText = (TextView) findViewById(R.id.booster_text);
        boosterImage = (ImageView) findViewById(R.id.booster_img);

        animNeedLayout = (RelativeLayout) findViewById(R.id.booster_anim_need);
        textLayout = (RelativeLayout) findViewById(R.id.booster_txt);
        animNeedBottomLayout = (RelativeLayout) findViewById(R.id.booster_anim_need_bottom);

        appRecyclerView.setVisibility(View.GONE);

        textLayout.setVisibility(View.INVISIBLE);
        textLayout.setVisibility(View.INVISIBLE);

        waveImage = (ImageView) findViewById(R.id.booster_wave_img);

        boosterImage.setVisibility(View.INVISIBLE);
        boosterText.setVisibility(View.INVISIBLE);
        improvedText.setVisibility(View.INVISIBLE);
        waveImage.setVisibility(View.INVISIBLE);

        topLayout = (RelativeLayout) findViewById(R.id.booster_top);
        setTitle(R.string.home_wifi_booster_title);

        boostButton.setVisibility(View.INVISIBLE);

    }

    private void setupList() {
        MemoryUtils.setEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0.0F);
        }

        // A non-empty cached list is reused as it is; otherwise the list is built fresh from the
        // application context.
        if (MemoryUtils.getCachedList().size() > 0) {
            appList = MemoryUtils.getCachedList();
            AppLogger.log("memList", "last true");
        } else {
            appList = MemoryUtils.getAppMemoryList(getApplicationContext(), false, true);
        }

        appCount = appList.size();
        // Starts with every listed app counted as selected.
        selectedCount = appCount;

        // With no apps the label is hidden but still gets the singular text; one app uses
        // boost_list_app, and more use boost_list_apps.
        if (appCount == 0) {
            appNumText.setVisibility(View.INVISIBLE);
            appNumText.setText(appCount + " " + getString(R.string.boost_list_app));
        } else if (appCount == 1) {
            appNumText.setText(appCount + " " + getString(R.string.boost_list_app));
            appNumText.setVisibility(View.VISIBLE);
        } else {
            appNumText.setText(appCount + " " + getString(R.string.boost_list_apps));
            appNumText.setVisibility(View.VISIBLE);
        }

        savedBoostRate = WifiBoosterPrefs.getInstance().getBoosterPercent();
        // A saved positive percentage wins, so the same rate is shown again on later opens.
        if (savedBoostRate > 0) {
            boostRate = savedBoostRate;
        } else {
            // A random value in [n, 2n] for n apps, capped at 47. For example, 10 apps give 10 to
            // 20, 30 apps give 30 to 60 cut to 47, and no apps give 0.
            boostRate = new Random().nextInt(appList.size() + 1) + appList.size();
            if (boostRate > 47) {
                boostRate = 47;
            }
        }

        improvedText.setText(boostRate + "%");
        speedImproved = boostRate;

        Map<String, String> evt = new HashMap<String, String>();
        evt.put("app_num", appCount + "");
        evt.put("boost_rate", boostRate + "");
        EventTracker.logEvent("boostscan", evt);

        //create
        appAdapter = new AppListAdapter(getBaseContext(), appList);
        appRecyclerView.setLayoutManager(new SafeLinearLayoutManager(this));
        appRecyclerView.setAdapter(appAdapter);
    }

    private void startBottomUpAnimation() {
        Animation animBottom = AnimationUtils.loadAnimation(this, R.anim.booster_bottom_up);
        animBottom.setAnimationListener(new BoosterAnimationListener(this));
        animNeedBottomLayout.startAnimation(animBottom);
    }

    final void startFadeAnimation() {
        Animation animFade = AnimationUtils.loadAnimation(this, R.anim.booster_anim_fade);
        animFade.setAnimationListener(new BoosterRevealListener(this));
        boosterImage.startAnimation(animFade);
    }

    /**
     * Rows slide in first, and the item animator set afterwards shortens remove animations to 100
     * ms.
     */
    final void startListAnimation() {
        showListWithAnimation(createItemAnimation());
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setRemoveDuration((long) 100);
        appRecyclerView.setItemAnimator(itemAnimator);
    }

    private void setupListeners() {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        //BOOST BUTTON
        boostButton.setOnClickListener(new BoosterStartClickListener(this));

        appAdapter.setOnItemClickListener(new BoosterItemClickListener(this));
    }

    /**
     * Each row plays anim starting 0.1 of its duration after the previous row, so with the 300 ms
     * set the rows start 30 ms apart; reverse order starts from the last row.
     */
    public void runListAnimation(Animation anim, boolean reverse) {
        anim.setAnimationListener(new BoosterFadeListener(this));

        LayoutAnimationController controller = new LayoutAnimationController(anim);
        controller.setDelay(.1f);
        controller.setOrder(reverse ? LayoutAnimationController.ORDER_REVERSE : LayoutAnimationController.ORDER_NORMAL);
        appRecyclerView.setLayoutAnimation(controller);

        // notifyDataSetChanged forces the relayout on which the scheduled layout animation plays.
        appRecyclerView.getAdapter().notifyDataSetChanged();
        appRecyclerView.scheduleLayoutAnimation();
    }

    public void showListWithAnimation(Animation anim) {
        appRecyclerView.setVisibility(View.VISIBLE);
        runListAnimation(anim, false);
    }

    /**
     * Each row starts three of its own heights below its place and slides up over 300 ms, slowing
     * as it lands.
     */
    private static AnimationSet createItemAnimation() {
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 3.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setStartOffset(0);
        set.addAnimation(animation);
        set.setDuration(300);
        return set;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button shares the back path, so both exits open the main screen and clear
                // click records.
                onBackPressed();
                return true;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        AppUtil.launchMainWithScoreDialog(-1);
        AdManager.checkNow().clearClickRecords();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the cached list that setupList prefers, after the superclass teardown.
        MemoryUtils.clearCachedList();
    }

    class AppRemovalHandler extends WeakActivityHandler {
        public AppRemovalHandler(BoosterActivity activity) {
            super(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the row's index in the original list, not its current adapter
            // position.
            int index = msg.what;
            // Once the activity is gone, the message is ignored and no views are touched.
            if (!isActivityGone()) {

                AppLogger.log("handleMessage index = " + index + ",  remove = " + BoosterActivity.this.removedCount);
                // earlier removals shift the remaining items up
                BoosterActivity.this.appAdapter.removeItem(index - BoosterActivity.this.removedCount);
                // With messages 0, 1, 2 the removed positions are 0 - 0, 1 - 1 and 2 - 2, all 0;
                // the arithmetic holds only when indices arrive in ascending order.
                BoosterActivity.this.removedCount++;

                appCount--;

                // Follows the same zero, one, many rule as setupList, except that at zero the
                // label is only hidden and its text is not rewritten.
                if (appCount == 0) {
                    appNumText.setVisibility(View.INVISIBLE);
                } else if (appCount == 1) {
                    appNumText.setText(appCount + " " + getString(R.string.boost_list_app));
                } else {
                    appNumText.setText(appCount + " " + getString(R.string.boost_list_apps));
                }

                appNumText.postInvalidate();

            }
        }
    }
}
