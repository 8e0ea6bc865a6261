/*
 * Runs a full-screen lock-screen page over the device wallpaper, with weather, a boost shortcut, a
 * camera shortcut, a search mode and an optional banner. onCreate inflates the layout into
 * contentRoot and wraps it in a SwipeLayout. A swipe in either direction closes the page, after
 * possibly launching the unlock boost. Two receivers for ACTION_CLOSE_SYSTEM_DIALOGS are
 * registered in onCreate and unregistered in onDestroy. Weather runs through CityLookupManager: a
 * located city triggers current and daily forecast requests, whose results are cached in AppPrefs
 * under keys ending in the city key, and WeatherPanel is then told to show the current weather for
 * that key. searchVisible switches the page between its normal and search layouts.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ScreenActivity;
import com.jalvavo.ads.callback.AdEventCallback;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.config.AppConfig;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.receiver.HomeTabReceiver;
import com.jalvavo.speedtest.netmaster.receiver.HomekeyReceiver;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.panel.BoostPanel;
import com.jalvavo.speedtest.netmaster.ui.panel.LockerPanel;
import com.jalvavo.speedtest.netmaster.ui.panel.LockerSearchPanel;
import com.jalvavo.speedtest.netmaster.ui.panel.WeatherPanel;
import com.jalvavo.speedtest.netmaster.ui.view.SwipeLayout;
import com.jalvavo.speedtest.netmaster.utils.ActivityExitTracker;
import com.jalvavo.speedtest.netmaster.utils.AppPrefs;
import com.jalvavo.speedtest.netmaster.utils.KeyboardUtils;
import com.jalvavo.speedtest.netmaster.utils.LockScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.LockerNavigator;
import com.jalvavo.speedtest.netmaster.utils.StatusBarUtils;
import com.jalvavo.speedtest.netmaster.weather.CityLookupManager;
import com.jalvavo.speedtest.netmaster.weather.WeatherApi;
import com.jalvavo.speedtest.netmaster.weather.bean.CurrentWeatherForecastsEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.DailyForecastsBean;
import com.jalvavo.speedtest.netmaster.weather.bean.SearchCityEntity;
import com.mopub.mobileads.MoPubView;
import com.ultralad.ads.AdController;
import com.ultralad.ads.config.AdConfigProvider;

import adcore.model.AdLoadRequest;
import adcore.model.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockScreenProtectActivity extends BaseAppCompatActivity implements LockerSearchPanel.LockerSearchListener,WeatherApi.WeatherCallback<DailyForecastsBean>,CityLookupManager.CityLookupListener {

    private ImageView boostIcon, photoIcon;
    private LinearLayout normalLayout, searchLayout;
    private LinearLayout bottomLayout;
    /**
     * True while the search layout is shown. toggleSearch flips it, and the back key uses it to
     * close search.
     */
    private boolean searchVisible;
    private ViewGroup contentRoot, rootLayout;
    private TextView weatherTemperature;
    private LockerPanel weatherPanel, boostPanel, searchPanel;
    private SwipeLayout swipeLayout;
    /**
     * Touch coordinates on bottomLayout from ACTION_DOWN and the latest ACTION_MOVE, compared on
     * ACTION_UP to detect an upward drag.
     */
    private float downX, downY, moveX, moveY;
    private CityLookupManager weatherLoader;
    private HomeTabReceiver homeTabReceiver;
    private HomekeyReceiver mHomeKeyReceiver;

    private MoPubView bannerView;
    /**
     * -1 when no instance is alive, set to 0 in onCreate and raised by one in every onStart. Being
     * static, it is shared by all instances of this activity.
     */
    private static int launchCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchCount = 0;
        AppLogger.d("lockscreen_dev","start");
        contentRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_lock_screen_protect, null);
        initViews();
        initListeners();
        registerHomeTabReceiver();
        registerHomeKeyReceiver();

        // The banner is requested only when the ad configuration's bannerCount is positive.
        // Otherwise bannerView stays null, which onDestroy checks before destroying it.
        if (AdConfigProvider.getInstance(getApplicationContext()).getConfig().bannerCount > 0) {
            loadBanner(ScreenActivity.Companion.getBannerAdUnitId());
        }
    }

    private void loadBanner(String unitId) {
        bannerView = (MoPubView) contentRoot.findViewById(R.id.banner_mopubview);
        bannerView.setAdUnitId(unitId);
        bannerView.loadAd();
    }

    private void registerHomeKeyReceiver(){
        // Listens for the same ACTION_CLOSE_SYSTEM_DIALOGS broadcast as homeTabReceiver; both are
        // unregistered in onDestroy.
        mHomeKeyReceiver = new HomekeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(mHomeKeyReceiver,intentFilter);

    }

    @Override protected void onStart() {
        super.onStart();
        AppLogger.d("lock","count:"+launchCount);
        // Trace: onCreate sets 0, and the first onStart sees 0 and raises it to 1. So locker_show
        // fires on the second onStart, when the page returns after being stopped. At that point
        // the weather error event is logged if the temperature text still shows the no-data
        // string, or if weatherPanel or the text is null.
        if(launchCount==1) {
            EventTracker.logEvent("locker_show");
            if (weatherPanel != null && weatherTemperature.getText() != null) {
                if (weatherTemperature.getText().toString().equals(getString(R.string.wifi_no_data))) {
                    EventTracker.logEvent("locker_weather_error");
                }
            } else {
                EventTracker.logEvent("locker_weather_error");
            }
        }

        launchCount++;
    }

    /**
     * The banner and the home-tab receiver are released only if they were created. weatherLoader
     * is used without a check, so onDestroy depends on initViews having run in onCreate.
     * launchCount goes back to -1 before the superclass call.
     */
    @Override protected void onDestroy() {

        if(bannerView != null) {
            bannerView.destroy();
        }

        if(homeTabReceiver != null) {
            this.unregisterReceiver(homeTabReceiver);
        }
        AppLogger.d("lock","onDestroy");
        weatherLoader.removeListener(this);
        weatherLoader.release();
        releasePanels();
        if(mHomeKeyReceiver != null) {
            this.unregisterReceiver(mHomeKeyReceiver);
        }
        LockScreenUtils.clear();
        launchCount = -1;
        super.onDestroy();
    }

    private void releasePanels() {
        if (searchPanel != null) {
            searchPanel.release();
        }
        if (weatherPanel != null) {
            weatherPanel.release();
        }
        if (boostPanel != null) {
            boostPanel.release();
        }
    }

    /**
     * Views are found in contentRoot, but SwipeLayout wraps it and becomes the content view, so
     * swipes over the whole page reach the swipe listener.
     */
    private void initViews() {
        boostIcon = (ImageView) contentRoot.findViewById(R.id.lock_boost);
        photoIcon = (ImageView) contentRoot.findViewById(R.id.lock_photo);
        normalLayout = (LinearLayout) contentRoot.findViewById(R.id.screenlock_normal_layout);
        searchLayout = (LinearLayout) contentRoot.findViewById(R.id.screenlock_search_pager);
        rootLayout = (ViewGroup) contentRoot.findViewById(R.id.screenlock_root_layout);
        bottomLayout = (LinearLayout) contentRoot.findViewById(R.id.lock_bottom);
        weatherTemperature = (TextView) contentRoot.findViewById(R.id.screenlock_weather_temperture);
        swipeLayout = new SwipeLayout(this);
        swipeLayout.setContent(contentRoot);
        swipeLayout.setSwipeFlag(false);
        swipeLayout.setSwipeListener(new SwipeLayout.SwipeListener() {
            @Override public void onSwipe(float xvel, float yvel) {
                unlockBoostIfNeeded(LockScreenProtectActivity.this);
                finish();
            }

            @Override public void onReverseSwipe(float xvel, float yvel) {
                unlockBoostIfNeeded(LockScreenProtectActivity.this);
                finish();
            }
        });
        setContentView(swipeLayout);
        StatusBarUtils.setStatusBarStyle(this,false);

        // The wallpaper, or the bundled fallback image, is set on the window's content frame
        // behind the SwipeLayout. A failure here is only printed.
        Drawable drawable = loadWallpaperBackground();
        if (drawable != null) {
            try {
                getWindow().getDecorView().findViewById(android.R.id.content).setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both layouts get a top margin equal to the status bar height so they start below it. If
        // that dimension is not found, getStatusBarHeight returns -1 and the margin becomes -1.
        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams)normalLayout.getLayoutParams();
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams)searchLayout.getLayoutParams();
        params1.setMargins(0,getStatusBarHeight(),0,0);
        params2.setMargins(0, getStatusBarHeight(), 0, 0);
        normalLayout.setLayoutParams(params1);
        searchLayout.setLayoutParams(params2);
        // All three panels share contentRoot. searchPanel is typed as LockerPanel and cast back to
        // LockerSearchPanel for search calls, and this activity is its search listener.
        boostPanel = new BoostPanel(this, contentRoot);
        weatherPanel = new WeatherPanel(this, contentRoot);
        searchPanel = new LockerSearchPanel(this, contentRoot);
        ((LockerSearchPanel) searchPanel).setSearchListener(this);
        weatherLoader = new CityLookupManager(this);
        weatherLoader.addListener((CityLookupManager.CityLookupListener) this);
        // An empty saved city key also forces a lookup. Otherwise 7200000 ms is the two hours
        // measured from the last weather_time write for that key. The located city arrives in
        // onCityLocated.
        String caCityKey = getWeatherCityKey();
        //判断离上次刷新天气是否大于两个小时
        if (TextUtils.isEmpty(caCityKey) || System.currentTimeMillis() - AppPrefs.getInstance().getLong("weather_time" + caCityKey) >= 7200000) {
            weatherLoader.startLookup(-1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppPrefs.getInstance().isBackgroundEnabled()) {
            // Paired with setStopped(true) in onStop, and done only while background mode is
            // enabled.
            LockerNavigator.setStopped(false);
        }
    }

    private void initListeners() {
        if (AppPrefs.getInstance().isBackgroundEnabled()) {
            LockerNavigator.setStopped(false);
        }
        // Opens the booster scan in a fresh task, cleared by CLEAR_TASK, with an extra marking the
        // lock-screen origin, then closes this page.
        boostIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(LockScreenProtectActivity.this,BoosterScanActivity.class);
                intent.putExtra("from_lock_protect_to_boost",true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Without camera permission, only the request (code 1) is made and the page stays open, so
        // the camera opens on a later tap once permission is granted.
        photoIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    if (ContextCompat.checkSelfPermission(LockScreenProtectActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(LockScreenProtectActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // An upward drag of more than 5 pixels between DOWN and the last MOVE opens the bottom
        // features page with no transition. Example: down at y=400 and last move at y=380 gives
        // -20, which qualifies. A tap with no MOVE leaves moveY equal to downY and does nothing.
        // ACTION_UP falls through into default, which only breaks. Returning true consumes every
        // event so the whole gesture reaches this listener.
        bottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        moveX = downX;
                        moveY = downY;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = motionEvent.getX();
                        moveY = motionEvent.getY();

                        break;
                    case MotionEvent.ACTION_UP:
                        if(moveY-downY <0 && Math.abs(moveY-downY)>5){
                            AppLogger.log("lockBottomTest","show");
                            startActivity(new Intent(LockScreenProtectActivity.this,LockerBottomFeaturesActivity.class));
                            LockScreenUtils.attach(LockScreenProtectActivity.this);
                            overridePendingTransition(0,0);

                        }
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * NEW_TASK lets a context that is not an activity start the page. A launch failure is printed,
     * not thrown.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, LockScreenProtectActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: unlock boost enabled, then time since the last boost longer than the
     * set hours, then background enabled. A stored 0 hours falls back to 6, giving 6 × 3600000L =
     * 21600000 ms. The long literal keeps the product in long arithmetic. When all checks pass,
     * the ad is loaded only if ads are allowed and it is not already ready, and
     * UnlockBoostActivity starts either way.
     */
    private void unlockBoostIfNeeded(Context context) {
        AppLogger.log("UnlockBoostTag","");
        if (!AppPrefs.getInstance().isUnlockBoostEnabled()) {
            return;
        }

        long lastBoost = AppPrefs.getInstance().getLastBoostTime();
        AppLogger.log("UnlockBoostTag",lastBoost+"");
        int unlockBoostTime = AppPrefs.getInstance().getUnlockBoostHours();
        if (unlockBoostTime == 0) {
            unlockBoostTime = 6;
        }
        if ((System.currentTimeMillis() - lastBoost) > unlockBoostTime * 3600000L) {
            if (!AppPrefs.getInstance().isBackgroundEnabled()) {
                AppLogger.log("UnlockBoostTag","is not bg");
                return;
            }

            // prepare the Ad
            if (AppPrefs.getInstance().isUnlockBoostAdEnabled()) {
                AdRequest request = new AdRequest(AppConfig.AdConfig.getUnlockBoostPlacement());
                if (!AdController.getInstance(this).isReady(request)) {
                    AdLoadRequest loadRequest = new AdLoadRequest(request, new AdEventCallback());
                    AdController.getInstance(this).load(loadRequest);
                    AppLogger.log("UnlockBoostTag","prepare Ad");
                }
            }
            // unlock boost
            UnlockBoostActivity.start(context);
        }
    }

    /**
     * Back closes search while it is open. Otherwise back and menu return false without reaching
     * the superclass.
     */
    @Override public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && searchVisible) {
            toggleSearch();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onStop() {
        // Search is deactivated on every stop, matching the activate call in toggleSearch, even if
        // search is not showing.
        super.onStop();
        if (AppPrefs.getInstance().isBackgroundEnabled()) {
            LockerNavigator.setStopped(true);
        }

        ((LockerSearchPanel)searchPanel).deactivate();
    }

    /**
     * Every finish() call in this class goes through here, including swipes, the home receiver and
     * the shortcuts, so each exit uses the hold animation.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.booster_scan_anim_hold);
    }

    /**
     * Keyboard, layout visibility and panel activation change together so they always match
     * searchVisible.
     */
    @Override public void toggleSearch() {
        if (searchVisible) {
            searchVisible = false;
            hideSearchKeyboard();
            normalLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            ((LockerSearchPanel) searchPanel).deactivate();
        } else {
            searchVisible = true;
            showSearchKeyboard();
            normalLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            ((LockerSearchPanel)searchPanel).activate();
        }
    }

    private void showSearchKeyboard() {
        EditText editText = (EditText) contentRoot.findViewById(R.id.screenlock_search_content);
        KeyboardUtils.showKeyboard(editText);
    }

    private void hideSearchKeyboard() {
        EditText editText = (EditText) contentRoot.findViewById(R.id.screenlock_search_content);
        KeyboardUtils.hideKeyboard(editText);
    }

    /**
     * Crops the wallpaper from its top-left corner to the screen size. Any throwable falls back to
     * the bundled drawable, such as a wallpaper that is not a BitmapDrawable failing the cast, or
     * a bitmap smaller than the screen making createBitmap throw.
     */
    private Drawable loadWallpaperBackground() {
        Drawable drawable;
        try {
            BitmapDrawable wallpaperDrawable = (BitmapDrawable) WallpaperManager.getInstance(this).getDrawable();
            Bitmap bitmap = wallpaperDrawable.getBitmap();
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, ActivityExitTracker.getScreenWidth(), ActivityExitTracker.getScreenHeight());
            drawable = new BitmapDrawable(bitmap);
        } catch (Throwable t) {
            drawable = getResources().getDrawable(R.drawable.screen_lock_wall_paper);
        }
        return drawable;
    }

    /**
     * Looks up the platform dimen status_bar_height by name; returns -1 when it is not found.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void registerHomeTabReceiver(){
        // Pressing home closes the page through the overridden finish().
        homeTabReceiver = new HomeTabReceiver() {
            @Override
            public void onHomeTabPressed() {
                AppLogger.d("screenOn","home");
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(homeTabReceiver,intentFilter);

    }

    /**
     * The locale string is sent as the language. Both requests start independently, and the city
     * is saved as the current key whatever they return, so the next onCreate's two-hour check
     * reads this key.
     */
    @Override
    public void onCityLocated(SearchCityEntity searchCityEntity) {
        String language = getResources().getConfiguration().locale.toString();
        fetchCurrentWeather(searchCityEntity, language);
        fetchDailyForecast(searchCityEntity, language);
        saveWeatherCity(searchCityEntity);
    }

    /**
     * Only the first returned entry is used. It is stamped with the city key, cached, and its
     * timestamp write restarts the two-hour window. The panel refresh is posted 500 ms later
     * through a Handler created in the callback.
     */
    private void fetchCurrentWeather(final SearchCityEntity city, String language) {
        Map<String, String> params = new HashMap<>();
        params.put("language", language);
        params.put("locationKey", city.Key);

        WeatherApi.getInstance().getCurrentWeather(params, new WeatherApi.WeatherCallback<CurrentWeatherForecastsEntity[]>() {
            @Override
            public void onSuccess(CurrentWeatherForecastsEntity[] currentWeatherForecastsEntities) {
                if (currentWeatherForecastsEntities == null || currentWeatherForecastsEntities.length == 0) {
                    return;
                }

                CurrentWeatherForecastsEntity currentWeatherForecastsEntity = currentWeatherForecastsEntities[0];
                currentWeatherForecastsEntity.cityKey = city.Key;
                AppPrefs.getInstance().putObject("share_key_current_weather" + city.Key, currentWeatherForecastsEntity);
                AppPrefs.getInstance().putLong("weather_time" + city.Key, System.currentTimeMillis());

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((WeatherPanel)weatherPanel).updateWeather(city.Key);
                    }
                }, 500);
            }
        }, true);
    }

    /**
     * Present only because the activity implements WeatherCallback<DailyForecastsBean>. Daily data
     * is handled by the anonymous callback in fetchDailyForecast.
     */
    @Override
    public void onSuccess(DailyForecastsBean dailyForecastsBean) {

    }

    private void fetchDailyForecast(final SearchCityEntity city, String language) {
        Map<String, String> params = new HashMap<>();
        params.put("language", language);
        params.put("locationKey", city.Key);
        WeatherApi.getInstance().getDailyForecasts(params, new WeatherApi.WeatherCallback<DailyForecastsBean>() {
            @Override
            public void onSuccess(DailyForecastsBean dailyForecastsBean) {
                if (dailyForecastsBean == null) {
                    return;
                }

                //服务器返回的数据为List格式
                List dailyForecasts = dailyForecastsBean.DailyForecasts;
                // A missing or empty list leaves the cache and timestamp unchanged. A non-empty
                // list is stored and also updates weather_time, so either request alone restarts
                // the two-hour window.
                if (dailyForecasts == null || dailyForecasts.size() == 0) {
                    return;
                }
                AppPrefs.getInstance().putList("share_key_weatherforecasts" + city.Key, dailyForecasts);
                //更新日天气信息的刷新时间
                AppPrefs.getInstance().putLong("weather_time" + city.Key, System.currentTimeMillis());
            }
        }, true);
    }

    private String getWeatherCityKey() {
        return AppPrefs.getInstance().getString("share_key_current_weather_city_key");
    }

    /**
     * Replaces the saved city list with a one-entry list holding only this city.
     */
    private void saveWeatherCity(SearchCityEntity city) {
        List<SearchCityEntity> cityList = new ArrayList<>();
        cityList.add(city);
        AppPrefs.getInstance().putList("share_key_weather_city_list", cityList);
        AppPrefs.getInstance().putString("share_key_current_weather_city_key", city.Key);
    }
}
