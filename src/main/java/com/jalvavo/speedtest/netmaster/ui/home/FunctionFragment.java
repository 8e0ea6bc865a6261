/*
 * Drives the home screen. onCreateView builds the feature entries, the top pager and the
 * pull-to-load area, and each onStart refreshes the connection pictures, the boost card page and
 * the main native ad. Ads are shown through HomeHandler messages: onCreate can schedule an
 * animated first show after 5000 ms, a restart after onStop posts an unanimated one, and
 * MainAdLoadListener can show a late-loaded ad directly. The LoadScrollView reports pulls through
 * the HomeScrollListener callbacks, which move the rock and text, run the star ring and, on
 * release, either wait up to five seconds for the interstitial or slide the rock away at once.
 * Several package-visible fields, such as the dots, the stars and adHolder, are read or written by
 * the listener classes in this package.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.listener.HomeScrollListener;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.view.AdViewManager;
import com.jalvavo.speedtest.netmaster.ui.view.LoadScrollView;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Home page with the feature entries, a top pager and an ad area.
 * Pulling the scroll view loads the bottom interstitial ad,
 * see {@link #onScrollFinished()} and {@link #hideLoading()}.
 */
public class FunctionFragment extends Fragment implements HomeScrollListener {

    /**
     * Message codes that HomeHandler dispatches on: AD_ANIM shows the main ad with the scale-in
     * animation, and AD_NO_ANIM shows it in place. The values only need to differ from each other
     * and from LOAD_INTERSTITIAL_AD, which works out to 4099.
     */
    static final int AD_ANIM = 4097;
    static final int AD_NO_ANIM = 4098;
    /**
     * Posted with a 5000 ms delay while an interstitial is awaited; when it fires, HomeHandler
     * hides the loading rock. onStop removes it if it is still pending.
     */
    private final static int LOAD_INTERSTITIAL_AD = AD_NO_ANIM + 1;

    /**
     * Key under which AdManager loads and hands back the home native ad; MainAdLoadListener uses
     * it to fetch the loaded ad.
     */
    static final String MAIN_AD_ID = "YOUR_MAIN_AD_ID";
    /**
     * Key for the pull-to-load interstitial, used to load it, to check readiness and to clear its
     * listener in onStop.
     */
    static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_ID";

    private ViewPager topViewPager;
    private LinearLayout dotsContainer;
    /**
     * Always the first page of the top pager. refreshBackground, setTopTexts, showNoData and
     * refreshConnType write into its views, and onCreateView creates a new one each time.
     */
    HomeAdTopFragment1 topFragment;

    private TopPagerAdapter pagerAdapter;
    /**
     * showAdView destroys the previous view before building a new one, and onDestroyView destroys
     * the last one.
     */
    private AdViewManager adView = null;

    private RelativeLayout speedTestEntry;
    private RelativeLayout boosterEntry;
    private RelativeLayout hotspotEntry;
    private RelativeLayout wifiCheckEntry;
    private RelativeLayout vpnEntry;
    private RelativeLayout realTimeProtectEntry;
    private RelativeLayout familyEntry;
    private RelativeLayout signalStrengthEntry;


    private ImageView realTimeProtectIcon;
    /**
     * Read from the host activity's intent in onStart; when true, updateViewPager leaves the boost
     * card out.
     */
    private boolean needRefreshBoosterPercent = false;

    LinearLayout adContainer;
    private LinearLayout bottomAdContainer;

    private ImageView realtimeProtectNewIcon;
    private View familyLine;

    ImageView firstDot,
            secondDot,
            star1,
            star2,
            star3,
            star4;

    /**
     * Set in onCreate. MainAdLoadListener compares the time since then against 5000 ms, the same
     * delay initHandler gives the first animated ad.
     */
    long createTime;
    /**
     * Cleared at the start of each onScrollFinished and set there only when the interstitial is
     * already ready.
     */
    boolean interstitialReady;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * True from onCreate until the first onStop. The first onStart therefore leaves the ad to the
     * delayed AD_ANIM from initHandler, and every later onStart posts AD_NO_ANIM instead.
     */
    private boolean created = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.debug("fucMain", "FunctionFragment onCreate ... ");

        // initHandler schedules the first animated ad, and createTime is taken right after it, so
        // MainAdLoadListener can tell whether that 5000 ms delay has passed.
        initHandler();
        createTime = System.currentTimeMillis();

        created = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        AppLogger.debug("fucMain", "FunctionFragment onCreateView ... ");

        // onDestroyView nulls the handler, so a view recreated for the same fragment needs a new
        // one; this one gets no delayed AD_ANIM.
        if (handler == null) {
            handler = new HomeHandler(getActivity());
        }

        View parent = inflater.inflate(R.layout.function_frame_layout_ad, null);

        loadScrollView = (LoadScrollView) parent.findViewById(R.id.loadScrollView);
        // The scroll view reports moves, release, load-state changes and reset to this fragment.
        loadScrollView.setListener(this);

        // Top view pager; a boost card page is added in updateViewPager().
        topViewPager = (ViewPager) parent.findViewById(R.id.topViewPager);
        topFragment = new HomeAdTopFragment1();
        // Child fragment manager, so the pages belong to this fragment.
        pagerAdapter = new TopPagerAdapter(getChildFragmentManager());

        topViewPager.setAdapter(pagerAdapter);
        // The dots row is shown only when the boost card makes two pages.
        topViewPager.addOnPageChangeListener(new DotPageListener(this));
        dotsContainer = (LinearLayout) parent.findViewById(R.id.rlBottomDots);
        firstDot = (ImageView) parent.findViewById(R.id.dot1);
        secondDot = (ImageView) parent.findViewById(R.id.dot2);
        realTimeProtectIcon = (ImageView) parent.findViewById(R.id.realTimeProtect_icon);
        realtimeProtectNewIcon = (ImageView) parent.findViewById(R.id.realtime_protect_icon_new);

        speedTestEntry = (RelativeLayout) parent.findViewById(R.id.fc_speed_test);
        speedTestEntry.setOnClickListener(new SpeedTestClickListener(this));

        boosterEntry = (RelativeLayout) parent.findViewById(R.id.fc_booster);
        boosterEntry.setOnClickListener(new BoosterClickListener(this));

        signalStrengthEntry = (RelativeLayout) parent.findViewById(R.id.fc_signal_strength);
        // The signal entry works only when the preference enables it and the device runs API 17 or
        // higher; otherwise it is removed from the layout.
        if (WifiBoosterPrefs.getInstance().isSignalStrengthEnable() && Build.VERSION.SDK_INT >= 17) {
            signalStrengthEntry.setOnClickListener(new SignalClickListener(this));
        } else {
            signalStrengthEntry.setVisibility(View.GONE);
        }

        hotspotEntry = (RelativeLayout) parent.findViewById(R.id.fc_open_hot);
        hotspotEntry.setOnClickListener(new HotspotClickListener(this));

        wifiCheckEntry = (RelativeLayout) parent.findViewById(R.id.fc_wifi_check);
        wifiCheckEntry.setOnClickListener(new WifiSecurityClickListener(this));

        realTimeProtectEntry = (RelativeLayout) parent.findViewById(R.id.fc_realTimeProtect);
        realTimeProtectEntry.setOnClickListener(new RealtimeProtectClickListener(this));

        vpnEntry = (RelativeLayout) parent.findViewById(R.id.fc_vpn);
        vpnEntry.setOnClickListener(new VpnClickListener(this));

        boolean isShowVpnItem = true;

        // 中文环境去掉VPN入口
        if (!TextUtils.isEmpty(Build.CPU_ABI) && Build.CPU_ABI.contains("arm")) {
            // The first locale comes from getLocales on API 24 and up and from the older locale
            // field below that. A string form such as zh_CN hides the entry, while en_US keeps it.
            // If reading it throws, the entry stays shown.
            try {
                Locale locale;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = getActivity().getApplicationContext().getResources().getConfiguration().getLocales().get(0);
                } else {
                    locale = getActivity().getApplicationContext().getResources().getConfiguration().locale;
                }
                String language = locale.toString();
                if (language.contains("zh")) {
                    isShowVpnItem = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // An empty CPU ABI, or one without arm, hides the VPN entry whatever the locale.
            isShowVpnItem = false;
        }

        vpnEntry.setVisibility(isShowVpnItem ? View.VISIBLE : View.GONE);

        familyLine = parent.findViewById(R.id.family_line);
        // The family divider is always hidden, while the family entry below still gets its click
        // listener.
        familyLine.setVisibility(View.GONE);

        familyEntry = (RelativeLayout) parent.findViewById(R.id.fc_family);
        familyEntry.setOnClickListener(new FamilyClickListener(this));

        adContainer = (LinearLayout) parent.findViewById(R.id.home_ad_container);
        bottomAdContainer = (LinearLayout) parent.findViewById(R.id.llHomeAdBottom);

        star1 = (ImageView) parent.findViewById(R.id.iv_star1);
        star2 = (ImageView) parent.findViewById(R.id.iv_star2);
        star3 = (ImageView) parent.findViewById(R.id.iv_star3);
        star4 = (ImageView) parent.findViewById(R.id.iv_star4);

        loadingText = (TextView) parent.findViewById(R.id.loading_text);
        loadingRock = (RelativeLayout) parent.findViewById(R.id.loading_rock);
        // The rock and the loading text start hidden at their rest offsets.
        resetLoading();
        return parent;
    }

    /**
     * Plays the four stars one after another in an endless ring. When its animation starts, each
     * listener sets its star's picture, and when the animation ends it starts the next animation
     * on the next star; the fourth hands back to the first. Each call builds a fresh ring, and
     * onScrollMove calls it only when the loading text was hidden.
     */
    private void startStarAnimation() {
        final Animation star1Anim = AnimationUtils.loadAnimation(getContext(), R.anim.star_anim);
        final Animation star2Anim = AnimationUtils.loadAnimation(getContext(), R.anim.star_anim);
        final Animation star3Anim = AnimationUtils.loadAnimation(getContext(), R.anim.star_anim);
        final Animation star4Anim = AnimationUtils.loadAnimation(getContext(), R.anim.star_anim);

        star1.startAnimation(star1Anim);
        star1Anim.setAnimationListener(new StarOneAnimListener(this, star2Anim));
        star2Anim.setAnimationListener(new StarTwoAnimListener(this, star3Anim));
        star3Anim.setAnimationListener(new StarThreeAnimListener(this, star4Anim));
        star4Anim.setAnimationListener(new StarFourAnimListener(this, star1Anim));
    }


    /**
     * Turns Wi-Fi on through the application's WifiManager. Any exception is printed and
     * swallowed, so the caller learns nothing about the outcome.
     */
    final void enableWifi() {
        try {
            WifiManager wifiManager = (WifiManager) BoosterApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            AppLogger.log("wifiManager  setWifiEnabled ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AppLogger.debug("fucMain", "FunctionFragment onStart ... ");

        // Updates the network label and the pictures each time the page becomes visible.
        refreshConnType();

        disableFocus();

        if (!created) {
            AppLogger.debug("fucMain", "onStart send Ad no anim ");
            if (handler != null) {
                // Dropping a pending AD_ANIM keeps the ad from being shown twice, once animated
                // and once in place.
                handler.removeMessages(AD_ANIM);
                handler.sendEmptyMessage(AD_NO_ANIM);
            }
        }

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // A missing extra counts as false.
                needRefreshBoosterPercent = intent.getBooleanExtra("is_need_refresh_booster_percent", false);
            }
        }

        updateViewPager();

        // refreshBackground treats level 99 as off-line; both speed texts then show the no-data
        // string.
        if (WifiUtils.getInstance().getSignalLevel() == 99) {
            showNoData();
        }

    }

    /**
     * Rebuilds the top pager's pages on every onStart. The boost card becomes a second page, with
     * the dots shown and that page selected, only when first use and the last boost are both more
     * than 24 h ago, the stored percent is above zero and the intent did not ask for a refresh.
     * Example: first use three days ago, last boost 30 h ago, percent 40 and no extra give two
     * pages with page 1 selected; percent 0 gives one page and hidden dots.
     */
    private void updateViewPager() {
        long firstTime = WifiBoosterPrefs.getInstance().getFirstUseAppTime();
        // 24 * 3600 * 1000 is 86,400,000 and fits in an int before it is widened for the long
        // comparison.
        boolean isOver24H = System.currentTimeMillis() - firstTime > 24 * 3600 * 1000;

        long lastBoosterTime = WifiBoosterPrefs.getInstance().getLastBoosterTime();
        boolean isOver24HForBooster = System.currentTimeMillis() - lastBoosterTime > 24 * 3600 * 1000;

        int percent = WifiBoosterPrefs.getInstance().getBoosterPercent();

        AppLogger.debug("fucMain", "setViewPager isOver24H = " + isOver24HForBooster + ", fromBoostResult = " + needRefreshBoosterPercent + ", percent = " + percent);
        // An exception here is only logged, and the rest of onStart still runs.
        try {
            if (isOver24H && isOver24HForBooster && percent > 0 && !needRefreshBoosterPercent) {
                topFragments.clear();
                topFragments.add(topFragment);
                topFragments.add(new HomeAdTopFragment2());
                dotsContainer.setVisibility(View.VISIBLE);
                EventTracker.sendEvent("main_BoostCard");
            } else {
                topFragments.clear();
                topFragments.add(topFragment);
                dotsContainer.setVisibility(View.GONE);
            }

            // The adapter copies the list into its own, so later edits to topFragments reach it
            // only through another setItems.
            pagerAdapter.setItems(topFragments);
            pagerAdapter.notifyDataSetChanged();
            if (topFragments.size() > 1) {
                topViewPager.setCurrentItem(1);
            } else {
                topViewPager.setCurrentItem(0);
            }

        } catch (Exception e) {
            AppLogger.debug("fucMain", "setViewPager e = " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    /**
     * Takes focus away from the two main entries and both ad containers each time the page starts,
     * so none of them holds focus when the page appears.
     */
    private void disableFocus() {
        speedTestEntry.setFocusable(false);
        boosterEntry.setFocusable(false);
        bottomAdContainer.setFocusable(false);
        adContainer.setFocusable(false);

        adContainer.clearFocus();
        boosterEntry.clearFocus();
        speedTestEntry.clearFocus();
        bottomAdContainer.clearFocus();
    }

    /**
     * Runs from onCreate. The first animated ad is posted 5000 ms later only when isAdIdIsA is
     * true. Otherwise nothing is scheduled here, and the ad waits for a restart, showMainAd or a
     * late load through MainAdLoadListener.
     */
    private void initHandler() {
        handler = new HomeHandler(getActivity());

        boolean isAdIdA = WifiBoosterPrefs.getInstance().isAdIdIsA();

        if (isAdIdA) {
            handler.sendEmptyMessageDelayed(AD_ANIM, 5000);
        } else {
            AppLogger.debug("adTest", "ad test is B, no main ad show");
        }
    }

    /**
     * HomeHandler calls this before showing the ad. When the main-page ad is enabled, it starts a
     * load and reports whether the holder returned right away already carries a native ad. If the
     * result is false and the load is still running, the answer can arrive later through
     * MainAdLoadListener.
     */
    private boolean hasAd() {
        boolean hasAd = false;
        boolean isMainPageAd = WifiBoosterPrefs.getInstance().isMainPageAd();
        WifiBoosterPrefs.getInstance().isMainPageAd2();
        if (isMainPageAd) {
            loadAd();
            if (adHolder != null && adHolder.nativeAd != null) {
                hasAd = true;
            }
        }

        return hasAd;
    }

    AdHolder adHolder;

    private void loadAd() {
        // The returned holder may be null or empty. A later success arrives through
        // MainAdLoadListener.
        adHolder = AdManager.checkNow().loadAd(MAIN_AD_ID, new MainAdLoadListener(this));

    }

    /**
     * Set true by MainAdLoadListener on success and false on timeout or failure.
     */
    boolean adLoaded;
    LoadScrollView loadScrollView;

    //type:是否需要播放动画
    final void showAdView(int type) {
        boolean isMainPageAd = WifiBoosterPrefs.getInstance().isMainPageAd();
        WifiBoosterPrefs.getInstance().isMainPageAd2();

        if (isMainPageAd) {
            if (adView != null) {
                adView.destroy();
            }
            adView = new HomeProgressView(this, BoosterApplication.getAppContext(),
                    R.layout.home_ad_new_install, R.layout.home_ad_new_content, R.layout.home_ad_new_facebook);
            View adContent = adView.createAdView(adHolder);

            // Registration always uses AD_NO_ANIM, whatever type was passed.
            adView.registerAdView(AD_NO_ANIM);

            if (adContent == null) {
                AppLogger.debug("fucMain", "Failed to get view: " + adHolder.nativeAd.getAd());
            } else {
                // Clearing first keeps a single ad in the container when this runs again.
                adContainer.removeAllViews();
                adContainer.addView(adContent);

                if (type == AD_ANIM) {
                    AppLogger.debug("fucMain", "loadAdUI AD_ANIM type = " + type);
                    animateAdIn();
                } else if (type == AD_NO_ANIM) {
                    AppLogger.debug("fucMain", "loadAdUI AD_NO type = " + type + ", top1Fragment = " + topFragment);
                    if (topFragment != null) {
                        topFragment.updateRightPicture();
                    }

                    adContainer.setVisibility(View.VISIBLE);
                    loadScrollView.resetPull();
                }
            }
        }
    }

    /**
     * Scales the ad container from 40% to full size over 500 ms around the horizontal screen
     * center. At the same time it slides the bottom container down from one ad height above its
     * place; with a measured height of 300 px, the slide runs from -300 to 0.
     */
    private void animateAdIn() {

        adContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The pivot is half the screen width, for example 540 on a 1080 px wide screen.
        adContainer.setPivotX(ScreenUtils.widthPixels / 2);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(adContainer, "scaleX", 0.4f, 1.f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(adContainer, "scaleY", 0.4f, 1.f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new HomeAnimatorListener(this));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.setDuration(500);
        animatorSet.start();

        //广告向下平移动画
        adContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The unconstrained measure just above gives the content's full height even before layout;
        // its negation is the slide's start offset.
        int height1 = -adContainer.getMeasuredHeight();

        TranslateAnimation mShowAction = new TranslateAnimation(0.0f, 0.0f, height1, 0.0f);
        //开始动画
        mShowAction.setDuration(500);
        bottomAdContainer.startAnimation(mShowAction);
    }

    /**
     * Created in onCreate, and again in onCreateView when missing.
     */
    HomeHandler handler;

    /**
     * The label step is skipped while the top page has no views yet, but refreshBackground still
     * runs and makes its own check.
     */
    public void refreshConnType() {
        if (topFragment != null && topFragment.singleTypeText != null) {
            NetworkUtils.showNetworkType(topFragment.singleTypeText);
            AppLogger.debug("funMain", "setConnType  top1Fragment = " + topFragment);
        }

        refreshBackground();
    }

    /**
     * Writes both speed texts only when the top page's text views exist; topFragment itself must
     * already have been set by onCreateView.
     */
    public void setTopTexts(String upload, String download) {
        if (topFragment.uploadText != null && topFragment.downloadText != null) {
            topFragment.uploadText.setText(upload);
            topFragment.downloadText.setText(download);
        }
    }

    /**
     * Uses the same guard as setTopTexts and puts the no-data string in both texts.
     */
    public void showNoData() {
        if (topFragment.uploadText != null && topFragment.downloadText != null) {
            topFragment.uploadText.setText(R.string.wifi_no_data);
            topFragment.downloadText.setText(R.string.wifi_no_data);
        }
    }

    /**
     * Also called by refreshBackground for the off-line level.
     */
    public void hideAdContainer() {
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the main native ad (animated) if one is loaded; used by the ad icon's emoji rain.
     */
    public void showMainAd() {
        // Without a handler, which is the case between onDestroyView and onCreateView, the request
        // is dropped.
        if (handler != null) {
            handler.sendEmptyMessage(AD_ANIM);
        }
    }

    public void refreshBackground() {
        if (topFragment == null || topFragment.leftPicture == null || topFragment.rightPicture == null) {
            AppLogger.debug("fucMain", "refreshBg return =========");
            return;
        }

        // Level 99 uses the off-line pictures and hides the ad. Level 0 uses the Wi-Fi pictures
        // with a 16 dp right margin. Any other level uses the data pictures with the layout's
        // margin.
        ConstraintLayout.LayoutParams resetParams = (ConstraintLayout.LayoutParams) topFragment.rightPicture.getLayoutParams();
        // Restoring the layout's margin first undoes the 16 dp set in the Wi-Fi branch, so that
        // margin does not stay after leaving Wi-Fi.
        resetParams.rightMargin = topFragment.rightPictureEndMargin;
        topFragment.rightPicture.setLayoutParams(resetParams);
        if (WifiUtils.getInstance().getSignalLevel() == 99) {

            topFragment.leftPicture.setBackgroundResource(R.drawable.off_line_left);
            topFragment.rightPicture.setBackgroundResource(R.drawable.off_line_pic);
            hideAdContainer();

        } else if (WifiUtils.getInstance().getSignalLevel() == 0) {
            //wifi

            topFragment.leftPicture.setBackgroundResource(R.drawable.wifi_on_left);
            topFragment.rightPicture.setBackgroundResource(R.drawable.wifi_on_pic);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topFragment.rightPicture.getLayoutParams();
            lp.setMargins(0, 0, ScreenUtils.dpToPx(16.0F), 0);
            topFragment.rightPicture.setLayoutParams(lp);

            AppLogger.debug("fucMain", "refreshBg shouldSHowAd true");

            if (adHolder != null && adHolder.nativeAd != null) {
                AppLogger.debug("fucMain", "wifi has adContainer  ");
            }

        } else {
            //data

            topFragment.leftPicture.setBackgroundResource(R.drawable.data_on_left);
            topFragment.rightPicture.setBackgroundResource(R.drawable.data_on_pic);

            if (adHolder != null && adHolder.nativeAd != null) {
                AppLogger.debug("fucMain", "data has adContainer  ");
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debug("fucMain", "FunctionFragment onPause ...");
    }

    /**
     * Leaving the page drops a pending interstitial timeout and puts an unfinished pull back into
     * its refresh state with the rock hidden. It also detaches the interstitial listener and
     * clears created, so the next onStart posts AD_NO_ANIM.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (handler != null && handler.hasMessages(LOAD_INTERSTITIAL_AD)) {
            handler.removeMessages(LOAD_INTERSTITIAL_AD);
        }
        if (loadScrollView.isLoading()) {
            loadScrollView.showRefresh();
            loadingRock.setVisibility(View.GONE);
        }
        AdManager.checkNow().clearInterstitialListener(INTERSTITIAL_AD_ID);
        created = false;
        AppLogger.debug("fucMain", "FunctionFragment onStop ...");
    }

    @Override
    public void onDestroyView() {
        AppLogger.debug("fucMain", "FunctionFragment onDestroyView .. ");

        AdManager.checkNow().clearClickRecords();
        // From here until the next onCreateView the handler is null, and onStart and
        // onScrollFinished skip everything that needs it.
        if (handler != null) {
            handler.removeMessages(AD_ANIM);
            handler = null;
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Pages for the top pager; updateViewPager rebuilds the list and copies it into the adapter.
     */
    private List<Fragment> topFragments = new ArrayList<>();

    private TextView loadingText;
    RelativeLayout loadingRock;
    /**
     * Last state passed to onLoadStateChanged; it starts at 0.
     */
    private int loadingState;


    /**
     * States that LoadScrollView sends through onLoadStateChanged; any other value shows the
     * prepare text.
     */
    static final int SHOW_RELEASE = 1;
    static final int SHOW_LOADING = 2;

    @Override
    public void onScrollMove(float moveY, boolean moveRock) {
        if (loadingText.getVisibility() == View.GONE) {
            loadingRock.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            startStarAnimation();
        }
        AppLogger.verbose("scroll", "moveY:" + moveY);
        if (moveRock) {
            loadingRock.setTranslationY(ScreenUtils.dpToPx(110.0F) * moveY);
        }
        loadingText.setTranslationY(ScreenUtils.dpToPx(81.0F) * moveY);
    }

    @Override
    public void onScrollFinished() {
        interstitialReady = false;
        EventTracker.sendEvent("main_Bottom_adv");
        if (WifiBoosterPrefs.getInstance().isHomeSlideAd()) {
            AdManager.checkNow().loadInterstitialAd(BoosterApplication.getAppContext(), INTERSTITIAL_AD_ID);
            if (AdManager.checkNow().isAdReady(INTERSTITIAL_AD_ID)) {
                interstitialReady = true;
                hideLoading();
            } else if (handler != null) {
                // Give up waiting for the interstitial after five seconds.
                handler.sendEmptyMessageDelayed(LOAD_INTERSTITIAL_AD, 5000L);
                AdManager.checkNow().loadAd(INTERSTITIAL_AD_ID, new InterstitialLoadListener(this));
            }
        } else {
            hideLoading();
        }
    }

    @Override
    public void onLoadStateChanged(int state) {
        if (loadingState != state) {
            loadingState = state;
            switch (loadingState) {
                case SHOW_RELEASE:
                    loadingText.setText(R.string.function_release);
                    break;
                case SHOW_LOADING:
                    loadingText.setText(R.string.function_loading);
                    break;
                default:
                    loadingText.setText(R.string.function_prepare);
                    break;
            }
        }
    }

    /**
     * Slides the rock a full screen height upward in 200 ms; HomeAdAnimatorListener handles
     * the end.
     */
    final void hideLoading() {
        // Starting from 0 rather than from the current offset makes the rock jump to its unshifted
        // place before it slides; on a 1920 px tall screen it ends at -1920.
        ObjectAnimator animator = ObjectAnimator.ofFloat(loadingRock, "translationY",
                0.0F, -ScreenUtils.heightPixels);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200L);
        animator.addListener(new HomeAdAnimatorListener(this));
        animator.start();
        // The scroll view is told to show refresh right away, not when the 200 ms slide ends.
        loadScrollView.showRefresh();
    }

    @Override
    public void onScrollReset() {
        // Called when the scroll view returns to rest.
        resetLoading();
    }

    /**
     * Puts the rock 107 dp and the text 81 dp down and hides both; the hidden text is what lets
     * the next onScrollMove restart the stars.
     */
    private void resetLoading() {
        loadingRock.setTranslationY(ScreenUtils.dpToPx(107.0F));
        loadingText.setTranslationY(ScreenUtils.dpToPx(81.0F));
        loadingRock.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Pager adapter over its own copy of the pages; setItems with null keeps the current pages.
     */
    class TopPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> items = new ArrayList<>();

        public TopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<Fragment> fragments) {
            if (fragments != null) {
                items.clear();
                items.addAll(fragments);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * Once isActivityGone reports true, every message is ignored. AD_ANIM and AD_NO_ANIM each
     * start a fresh load through hasAd and show the ad only if a native ad came back at once.
     * LOAD_INTERSTITIAL_AD ends the wait for the interstitial by hiding the rock.
     */
    class HomeHandler extends WeakActivityHandler {

        public HomeHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityGone()) {
                return;
            }

            if (msg.what == AD_ANIM) {
                boolean b = hasAd();
                AppLogger.debug("fucMain", "handleMsg b =  " + b);
                if (b) {
                    showAdView(AD_ANIM);
                }
            } else if (msg.what == AD_NO_ANIM) {
                boolean b = hasAd();
                AppLogger.debug("fucMain", "handleMessage b = " + b);
                if (b) {
                    showAdView(AD_NO_ANIM);
                }
            } else if (msg.what == LOAD_INTERSTITIAL_AD) {
                hideLoading();
            }
        }
    }
}
