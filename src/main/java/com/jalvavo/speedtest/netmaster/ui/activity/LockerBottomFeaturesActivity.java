/*
 * Shows a panel that slides up over the lock screen. It offers system toggles drawn as an icon
 * plus an alpha of 1 for on and 0.5 for off, shortcuts that start other screens, and a ring that
 * fills to the memory-used percent. onCreate finds the views and blurs the wallpaper into the
 * background. Each onResume re-reads every state, then registers click and touch listeners, the
 * hotspot and Bluetooth receivers and the ForegroundTracker callback, and starts the slide-up.
 * onPause unregisters the receivers and onStop clears the callback and detaches LockScreenUtils,
 * so each resume must register them again.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.constraint.ConstraintLayout;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.common.WifiConstants;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.listener.ForegroundTracker;
import com.jalvavo.speedtest.netmaster.listener.NetworkStateListener;
import com.jalvavo.speedtest.netmaster.ui.view.CircleProgressBar;
import com.jalvavo.speedtest.netmaster.ui.view.LockerBoosterView;
import com.jalvavo.speedtest.netmaster.utils.ActivityExitTracker;
import com.jalvavo.speedtest.netmaster.utils.BlurUtils;
import com.jalvavo.speedtest.netmaster.utils.BrightnessUtils;
import com.jalvavo.speedtest.netmaster.utils.LockScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.LockerNavigator;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;
import com.jalvavo.speedtest.netmaster.utils.WeakActivityHandler;
import com.jalvavo.speedtest.netmaster.utils.WifiApManager;
import com.jalvavo.speedtest.netmaster.utils.WifiSwitchUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.lang.reflect.Method;

/**
 * This is the bottom panel of the lock screen. It holds quick toggles (Wi-Fi, data, hotspot,
 * airplane, Bluetooth, torch, brightness), app shortcuts and a memory-usage ring. It follows Wi-Fi
 * changes through NetworkStateListener and hotspot and Bluetooth changes through broadcast receivers.
 */
public class LockerBottomFeaturesActivity extends BaseAppCompatActivity implements View.OnClickListener, NetworkStateListener {

    /**
     * Fixed once when the class loads. It picks the CameraManager torch path on API 23 and up, or
     * the legacy Camera path below, in both initViews and toggleTorch.
     */
    private final static boolean sdkAtLeastM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    /**
     * Set on every refreshStates from the flash system feature. When false, tapping the torch only
     * shows a toast.
     */
    private static boolean flashAvailable = false;
    /**
     * Static, so the torch state and its icon choice carry over to later instances of this
     * activity in the same process. Only toggleTorch changes it.
     */
    private static boolean torchOn = false;
    /**
     * Starts true, and refreshStates sets it false when there is no default adapter. No code in
     * this class sets it back to true.
     */
    private static boolean bluetoothAvailable = true;
    /**
     * Counts retries of the booster icon animation in RefreshHandler, which stops retrying once it
     * reaches 2. It is static and only ever incremented here.
     */
    private static int retryCount = 0;

    private WifiManager wifiManager = null;
    private ConnectivityManager connectivityManager = null;
    private BluetoothAdapter bluetoothAdapter;
    private CameraManager cameraManager;
    private Camera camera = null;
    /**
     * Created anew by each refreshStates and used for the delayed brightness refresh and the
     * booster icon start. It must exist before registerListeners and applyBrightness post to it.
     */
    private RefreshHandler refreshHandler;

    private ImageView wifiImg;
    private TextView wifiText;
    private ImageView dataImg;
    private ImageView flightImg;
    private ImageView bluetoothImg;
    private ImageView hotImg;
    private LinearLayout dataSwitch;
    private LinearLayout wifiSwitch;
    private LinearLayout hotSpotSwitch;
    private LinearLayout flightSwitch;
    private LinearLayout bluetoothSwitch;
    private ImageView calculatorImg;
    private ImageView speedImg;
    private ImageView securityImg;
    private LockerBoosterView boosterView;
    private ImageView torchImg;
    private SeekBar brightSeekBar;
    private CheckBox brightCheckBox;
    private CircleProgressBar memProgress;
    private View bottomBg;
    private ImageView arrowImg;
    private LinearLayout upperLayout;
    private RelativeLayout middleLayout;
    private ConstraintLayout bottomLayout;
    private View upperView;
    /**
     * The ring fills from animProgress up to targetProgress, one percent per step. animProgress is
     * never reset, so on later resumes the fill carries on from where it last stopped, and it
     * draws nothing new when the target is not higher.
     */
    private int animProgress = 0;
    private int targetProgress  = 0;

    /**
     * Tracks whether the hotspot is on. refreshStates and WifiApStateReceiver set it, and
     * toggleHotspot reads it to choose between stopping and starting.
     */
    private boolean hotSpotOn;
    private WifiApStateReceiver wifiApReceiver;
    private BluetoothStateReceiver bluetoothReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_bottom_features);
        // Must run before onResume, because refreshStates and registerListeners use the views and
        // managers it assigns.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshStates must come first. It creates refreshHandler and sets targetProgress and
        // bluetoothAvailable, and registerListeners relies on all three.
        refreshStates();
        registerListeners();
        startEnterAnimation();
    }

    /**
     * Plays a single Animation instance on all five panel parts so they move together. When it
     * ends, the listener clears the animation from each of the five views.
     */
    private void startEnterAnimation() {
        Animation upAnimation = AnimationUtils.loadAnimation(this, R.anim.booster_anim_up);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBg .clearAnimation();
                arrowImg .clearAnimation();
                upperLayout .clearAnimation();
                middleLayout .clearAnimation();
                bottomLayout .clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottomBg .startAnimation(upAnimation);
        arrowImg .startAnimation(upAnimation);
        upperLayout .startAnimation(upAnimation);
        middleLayout .startAnimation(upAnimation);
        bottomLayout .startAnimation(upAnimation);
    }

    /**
     * Gets Wi-Fi and connectivity managers from the application context, then finds every view.
     * cameraManager is assigned only on API 23 and up, so it stays null below that, where
     * toggleTorch uses the legacy Camera instead.
     */
    private void initViews() {
        wifiManager = (WifiManager) BoosterApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) BoosterApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiImg = (ImageView) findViewById(R.id.wifi_img);
        wifiText = (TextView) findViewById(R.id.wifi_text);
        hotImg = (ImageView) findViewById(R.id.hot_img);

        dataSwitch = (LinearLayout) findViewById(R.id.data_switch);
        wifiSwitch = (LinearLayout) findViewById(R.id.wifi_switch);
        hotSpotSwitch = (LinearLayout) findViewById(R.id.hot_switch);
        flightSwitch = (LinearLayout) findViewById(R.id.flight_switch);
        bluetoothSwitch = (LinearLayout) findViewById(R.id.bluetooth_switch);

        calculatorImg = (ImageView) findViewById(R.id.calculator);
        speedImg = (ImageView) findViewById(R.id.speed);
        securityImg = (ImageView) findViewById(R.id.security);
        boosterView = (LockerBoosterView) findViewById(R.id.locker_boo_icon);

        dataImg = (ImageView) findViewById(R.id.data_img);
        flightImg = (ImageView) findViewById(R.id.flight_img);
        bluetoothImg = (ImageView) findViewById(R.id.bluetooth_img);

        torchImg = (ImageView) findViewById(R.id.torch);
        brightSeekBar = (SeekBar) findViewById(R.id.bright_seekbar);
        brightCheckBox = (CheckBox) findViewById(R.id.bright_checkbox);
        memProgress = (CircleProgressBar) findViewById(R.id.locker_mem_progress);
        bottomBg = findViewById(R.id.locker_bottom_bg);
        arrowImg = (ImageView) findViewById(R.id.locker_arrow);
        upperLayout = (LinearLayout) findViewById(R.id.locker_upper_layout);
        middleLayout = (RelativeLayout) findViewById(R.id.locker_middle_layout);
        bottomLayout = (ConstraintLayout) findViewById(R.id.locker_bottom_layout);
        upperView = findViewById(R.id.locker_upper);
        if (sdkAtLeastM) {
            cameraManager = (CameraManager) BoosterApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
        }
        // Runs last because it draws into bottomBg, which must already be found.
        setWallpaperBackground();
    }

    /**
     * Takes the current wallpaper bitmap. It falls back to the bundled wallpaper when getDrawable
     * throws or its result is not a BitmapDrawable, since the failed cast is caught by the same
     * block. It then crops the lower part and sets a blurred copy as the background of bottomBg.
     */
    private void setWallpaperBackground() {
        Bitmap bitmap;
        Bitmap bitmapSrc = null;
        WallpaperManager manager = WallpaperManager.getInstance(this);
        try {
            bitmapSrc = ((BitmapDrawable) manager.getDrawable()).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the bundled wallpaper
            bitmapSrc = ((BitmapDrawable)getResources().getDrawable(R.drawable.screen_lock_wall_paper)).getBitmap();
        }

        // A wallpaper smaller than the screen in either dimension is also replaced. On a 1080x1920
        // screen, a 1080x1800 wallpaper fails the height test and the bundled image is used.
        if (bitmapSrc.getHeight() < ActivityExitTracker.getScreenHeight() || bitmapSrc.getWidth() < ActivityExitTracker.getScreenWidth()) {
            bitmapSrc = ((BitmapDrawable)getResources().getDrawable(R.drawable.screen_lock_wall_paper)).getBitmap();
        }

        // crop the lower part of the wallpaper and blur it as the panel background
        if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
            // The two fractions add up to 1. The +1 and -1 keep the crop inside the bitmap. For a
            // height of 2000, the crop starts at (int)1105.6+1 = 1106 and is (int)894.4-1 = 893
            // rows tall. Its last row is 1998, within rows 0 to 1999.
            bitmap = Bitmap.createBitmap(bitmapSrc, 0, (int)(0.5528 * bitmapSrc.getHeight()) + 1, bitmapSrc.getWidth(), (int)(0.44720000000000004 * bitmapSrc.getHeight()) - 1);
        } else {
            bitmap = null;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bottomBg .setBackground(new BitmapDrawable(BlurUtils.blur(this, bitmap)));
            bitmap.recycle();
        }
    }

    /**
     * Re-reads every toggle, brightness and memory on each resume, so changes made while the panel
     * was hidden are shown. Each toggle maps to its on or off drawable and to an alpha of 1 or
     * 0.5.
     */
    private void refreshStates() {
        refreshHandler = new RefreshHandler(this);
        flashAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (wifiManager.isWifiEnabled()) {
            // The Wi-Fi info is refreshed before getSsid so the name shown is the current
            // network's.
            WifiUtils.getInstance().refreshWifiInfo(BoosterApplication.getInstance());
            wifiText.setText(WifiUtils.getInstance().getSsid());
            wifiImg.setImageResource(R.drawable.locker_wifi_on);
            wifiSwitch.setAlpha(1f);
        } else {
            wifiText.setText(R.string.wifi_no_data);
            wifiImg.setImageResource(R.drawable.locker_wifi_off);
            wifiSwitch.setAlpha(0.5f);
        }

        // Reads the hotspot state through WifiApManager and stores it in hotSpotOn, which
        // toggleHotspot and the receiver depend on.
        hotSpotOn = WifiApManager.getInstance().getWifiApState() == WifiConstants.WIFI_AP_STATE_ENABLED;
        if (hotSpotOn) {
            hotImg.setImageResource(R.drawable.locker_hot_on);
            hotSpotSwitch.setAlpha(1f);
        } else {
            hotImg.setImageResource(R.drawable.locker_hot_off);
            hotSpotSwitch.setAlpha(0.5f);
        }

        updateBrightnessUi(BrightnessUtils.isAutoBrightness(this));

        // With no default adapter, Bluetooth is marked unavailable for the whole process. Its icon
        // is then forced to off, and registerListeners skips the Bluetooth receiver.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bluetoothAvailable = false;
        }

        if (bluetoothAvailable) {
            updateBluetoothState();
        } else {
            bluetoothImg.setImageResource(R.drawable.locker_bluetooth_off);
            bluetoothSwitch.setAlpha(0.5f);
        }

        // Airplane mode and mobile data are only read here. Their switches open system settings
        // rather than changing the state.
        updateFlightState();
        updateDataState();

        // Sets the target the ring fill thread in registerListeners counts up to.
        targetProgress = MemoryUtils.getMemUsedPercent(this);
    }

    /**
     * In auto mode the seek bar is disabled at half alpha and pinned at 100. In manual mode it is
     * enabled and shows the brightness from BrightnessUtils. Once setupBrightnessControls has
     * attached its listener, these setProgress calls also reach onProgressChanged, which passes
     * the value to BrightnessUtils.setBrightness whether or not the user made the change.
     */
    private void updateBrightnessUi(boolean isAutoBright) {
        if (isAutoBright) {
            brightSeekBar.setEnabled(false);
            brightSeekBar.setAlpha(0.5f);
            brightCheckBox.setChecked(true);
            brightSeekBar.setProgress(100);
            brightSeekBar.postInvalidate();
        } else {
            brightSeekBar.setEnabled(true);
            brightSeekBar.setAlpha(1f);
            brightCheckBox.setChecked(false);
            int brightnessValue = BrightnessUtils.getBrightness(this);
            brightSeekBar.setProgress(brightnessValue);
            brightSeekBar.postInvalidate();
        }
    }

    /**
     * Runs on every resume. Click listeners are simply replaced. The receivers are registered anew
     * each time, which pairs with the unregistering in onPause.
     */
    private void registerListeners() {
        EventTracker.track("locker_bottom");

        // Paired with LockScreenUtils.detach in onStop.
        LockScreenUtils.attach(this);
        // Makes this activity receive onBoosterStateChanged callbacks until onStop sets the
        // listener back to null.
        ForegroundTracker.getInstance().setListener(this);
        findViewById(R.id.locker_upper).setOnClickListener(this);
        dataSwitch.setOnClickListener(this);
        wifiSwitch.setOnClickListener(this);
        flightSwitch.setOnClickListener(this);
        bluetoothSwitch.setOnClickListener(this);
        hotSpotSwitch.setOnClickListener(this);
        calculatorImg.setOnClickListener(this);
        speedImg.setOnClickListener(this);
        findViewById(R.id.booster).setOnClickListener(this);
        securityImg.setOnClickListener(this);
        torchImg.setOnClickListener(this);
        setTouchFeedback();
        wifiApReceiver = new WifiApStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // The hotspot receiver is registered on every resume, whatever the device supports.
        registerReceiver(wifiApReceiver, filter);
        // Bluetooth receivers are registered only when an adapter exists. onPause checks the same
        // flag before unregistering.
        if (bluetoothAvailable) {
            bluetoothReceiver = new BluetoothStateReceiver();
            IntentFilter bluetoothFilter = new IntentFilter();
            bluetoothFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            bluetoothFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            registerReceiver(bluetoothReceiver, bluetoothFilter);
        }
        setupBrightnessControls();
        // Fills the ring on a background thread, one percent every 16 ms. For a target of 63 that
        // is 63 steps, about one second. The loop ends once animProgress reaches targetProgress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (animProgress < targetProgress) {
                    memProgress.setProgress(animProgress);
                    animProgress ++;
                    try {
                        Thread.sleep(16);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // Starts the booster icon animation 300 ms after the listeners are set, through
        // RefreshHandler. RefreshHandler retries it if it throws.
        refreshHandler.sendEmptyMessageDelayed(RefreshHandler.START_BOOSTER_ICON_ANIM, 300);
    }

    /**
     * Gives the four shortcut icons a 1.1x scale while pressed, reset on release or cancel. The
     * five switches instead pulse their inner icon on release.
     */
    private void setTouchFeedback() {
        calculatorImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        calculatorImg.setScaleX(1.1f);
                        calculatorImg.setScaleY(1.1f);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        calculatorImg.setScaleX(1f);
                        calculatorImg.setScaleY(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's click handling still
                // runs and onClick gets the tap.
                return false;
            }
        });

        speedImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        speedImg.setScaleX(1.1f);
                        speedImg.setScaleY(1.1f);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        speedImg.setScaleX(1f);
                        speedImg.setScaleY(1f);
                        break;
                }
                return false;
            }
        });

        securityImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        securityImg.setScaleX(1.1f);
                        securityImg.setScaleY(1.1f);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        securityImg.setScaleX(1f);
                        securityImg.setScaleY(1f);
                        break;
                }
                return false;
            }
        });

        torchImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        torchImg.setScaleX(1.1f);
                        torchImg.setScaleY(1.1f);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        torchImg.setScaleX(1f);
                        torchImg.setScaleY(1f);
                        break;
                }
                return false;
            }
        });

        // Each switch pulses its inner icon on ACTION_UP and returns false, so the switch's click
        // still reaches onClick.
        dataSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pulseView(dataImg);
                }
                return false;
            }
        });
        wifiSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pulseView(wifiImg);
                }
                return false;
            }
        });
        flightSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pulseView(flightImg);
                }
                return false;
            }
        });
        bluetoothSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pulseView(bluetoothImg);
                }
                return false;
            }
        });
        hotSpotSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pulseView(hotImg);
                }
                return false;
            }
        });
    }

    /**
     * Takes a plain Object because ObjectAnimator finds setScaleX and setScaleY on the target by
     * their property names. The four values are evenly spaced keyframes over 150 ms: they swell to
     * 1.6, shrink to 0.5 and return to 1. The lint suppression covers the property names, which
     * lint cannot match to an Object.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void pulseView(Object obj) {
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(obj, "scaleX", 1f, 1.6f, 0.5f, 1f);
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(obj, "scaleY", 1f, 1.6f, 0.5f, 1f);

        scaleXAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleYAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        scaleXAnimation.setDuration(150);
        scaleYAnimation.setDuration(150);
        scaleXAnimation.start();
        scaleYAnimation.start();
    }

    /**
     * Tapping the row around the checkbox forwards to performClick, so the whole row toggles auto
     * brightness. Every change to the seek bar's progress is written through
     * BrightnessUtils.setBrightness.
     */
    private void setupBrightnessControls() {
        findViewById(R.id.check_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brightCheckBox.performClick();
            }
        });

        brightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // From API 23, changing system settings needs the user to grant write-settings
                // access. Without it, the system page for this package opens in a new task, a
                // toast explains why, and the locker closes. Nothing is applied in that case.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.System.canWrite(LockerBottomFeaturesActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Toast.makeText(LockerBottomFeaturesActivity.this, R.string.locker_bright_permission, Toast.LENGTH_LONG).show();
                        LockScreenUtils.closeLocker();
                        AppLogger.debug("lockerBright", "no permission");
                    } else {
                        applyBrightness(isChecked);
                    }
                } else {
                    applyBrightness(isChecked);
                }
            }
        });

        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BrightnessUtils.setBrightness(LockerBottomFeaturesActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * A WeakActivityHandler bound to this activity. Messages that arrive after the activity is
     * gone are dropped by the isActivityGone check. It handles two messages: refreshing the
     * brightness controls and starting the booster icon animation.
     */
    @SuppressLint("HandlerLeak")
    private class RefreshHandler extends WeakActivityHandler {
        public final static int UPDATE_BRIGHTNESS_STATE = 1;
        public final static int START_BOOSTER_ICON_ANIM = 2;
        public RefreshHandler(Activity referencedObj) {
            super(referencedObj);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityGone()) {
                return;
            }
            switch (msg.what) {
                case UPDATE_BRIGHTNESS_STATE:
                    // Drops any copies still queued, so a burst of requests leads to only one UI
                    // refresh.
                    removeMessages(UPDATE_BRIGHTNESS_STATE);
                    updateBrightnessUi(BrightnessUtils.isAutoBrightness(LockerBottomFeaturesActivity.this));
                    break;
                case START_BOOSTER_ICON_ANIM:
                    removeMessages(START_BOOSTER_ICON_ANIM);
                    try {
                        // If the animation throws, it is posted again 100 ms later. The static
                        // counter allows two retries in all, so at most three attempts are made in
                        // the process's lifetime.
                        boosterView .startBoostAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (retryCount < 2) {
                            sendEmptyMessageDelayed(START_BOOSTER_ICON_ANIM, 100);
                            retryCount ++;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Switches auto brightness on or off, then schedules the control refresh 200 ms later and
     * cancels any refresh still pending. Two toggles within 200 ms therefore lead to a single
     * refresh, which reads the setting after both writes.
     */
    private void applyBrightness(boolean isAuto) {
        if (isAuto) {
            BrightnessUtils.enableAutoBrightness(this);
        } else {
            BrightnessUtils.disableAutoBrightness(this);
        }
        refreshHandler.removeMessages(RefreshHandler.UPDATE_BRIGHTNESS_STATE);
        refreshHandler.sendEmptyMessageDelayed(RefreshHandler.UPDATE_BRIGHTNESS_STATE, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // registerListeners registers both receivers on every resume, so they are unregistered on
        // every pause. Each unregister is wrapped in a try block because the receiver may not be
        // registered. The Bluetooth receiver is only registered when an adapter was found.
        try {
            unregisterReceiver(wifiApReceiver);
        } catch (Exception e) {}
        try {
            if (bluetoothAvailable) {
                unregisterReceiver(bluetoothReceiver);
            }
        } catch (Exception e) {}
    }

    /**
     * Opens the system wireless settings in a new, cleared task and then closes the locker through
     * LockScreenUtils. This activity itself is not finished here.
     */
    private void openWirelessSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        LockScreenUtils.closeLocker();
    }

    /**
     * Calls the getMobileDataEnabled method of ConnectivityManager by reflection, since it is not
     * part of the public API. Any exception is logged and the method reports false, which shows
     * the data switch as off.
     */
    private boolean isMobileDataEnabled(){
        Boolean mobileDataEnabled = false;
        Class cmClass = connectivityManager.getClass();
        try {
            Method method = cmClass.getMethod("getMobileDataEnabled");
            mobileDataEnabled = (Boolean)method.invoke(connectivityManager);
            AppLogger.debug("lockerTest", "get data state==" + mobileDataEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug("lockerTest", "get data state error");
        }

        return mobileDataEnabled;
    }

    private void updateDataState() {
        if (isMobileDataEnabled()) {
            dataImg.setImageResource(R.drawable.locker_data_on);
            dataSwitch.setAlpha(1f);
        } else {
            dataImg .setImageResource(R.drawable.locker_data_off);
            dataSwitch.setAlpha(0.5f);
        }
    }

    /**
     * Used only when bluetoothAdapter is non-null. refreshStates sets it, and both callers are
     * guarded by bluetoothAvailable.
     */
    private int getBluetoothState() {
        return bluetoothAdapter.getState();
    }

    /**
     * Both the adapter's state changes and A2DP connection changes lead to a fresh read of the
     * adapter's state. The intent extras are not used.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    || BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                updateBluetoothState();
            }
        }
    }

    /**
     * Only STATE_ON and STATE_OFF change the icon. During turning on or turning off, the previous
     * icon stays until the final state arrives.
     */
    private void updateBluetoothState() {
        int stats = getBluetoothState();
        switch (stats) {
            case BluetoothAdapter.STATE_ON:
                bluetoothImg .setImageResource(R.drawable.locker_bluetooth_on);
                bluetoothSwitch.setAlpha(1f);
                break;
            case BluetoothAdapter.STATE_OFF:
                bluetoothImg .setImageResource(R.drawable.locker_bluetooth_off);
                bluetoothSwitch.setAlpha(0.5f);
                break;
        }
    }

    /**
     * Reads the AIRPLANE_MODE_ON key with a default of 0. Any value other than 1 counts as off.
     */
    private boolean isAirplaneModeOff() {
        return (Settings.System.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 1);
    }

    private void updateFlightState() {
        if (isAirplaneModeOff()) {
            flightImg.setImageResource(R.drawable.locker_flight_off);
            flightSwitch.setAlpha(0.5f);
        }else {
            flightImg.setImageResource(R.drawable.locker_flight_on);
            flightSwitch.setAlpha(1f);
        }
    }

    /**
     * Clears the ForegroundTracker listener so no Wi-Fi callbacks reach this activity while it is
     * stopped. LockScreenUtils.detach pairs with attach in registerListeners.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ForegroundTracker.getInstance().setListener(null);
        LockScreenUtils.detach(this);
    }

    /**
     * The legacy camera keeps the torch on while the panel is stopped, and is released when the
     * panel is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Plays a slide-down on the five panel parts and a fade on the upper area. It finishes only
     * when the slide ends. The views are set to GONE right after clearAnimation so they do not
     * show again at their resting positions before finish takes effect, and the zero transition
     * avoids a second exit animation.
     */
    @Override
    public void onBackPressed() {
        Animation downAnimation = AnimationUtils.loadAnimation(this, R.anim.locker_anim_down);
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBg .clearAnimation();
                arrowImg .clearAnimation();
                upperLayout .clearAnimation();
                middleLayout .clearAnimation();
                bottomLayout .clearAnimation();
                bottomBg .setVisibility(View.GONE);
                arrowImg .setVisibility(View.GONE);
                upperLayout .setVisibility(View.GONE);
                middleLayout .setVisibility(View.GONE);
                bottomLayout .setVisibility(View.GONE);
                overridePendingTransition(0,0);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomBg .startAnimation(downAnimation);
        arrowImg .startAnimation(downAnimation);
        upperLayout .startAnimation(downAnimation);
        middleLayout .startAnimation(downAnimation);
        bottomLayout .startAnimation(downAnimation);

        Animation alphaGoneAnimation = AnimationUtils.loadAnimation(this, R.anim.booster_scanview_fade);
        upperView .startAnimation(alphaGoneAnimation);
    }

    @Override
    public void onClick(View v) {
        // Toggle taps act in place. Shortcut taps start another screen and finish this one, and
        // the data and airplane taps open system settings and close the locker.
        switch (v.getId()) {
            case R.id.locker_upper:
                onBackPressed();
                break;
            case R.id.data_switch:
                openWirelessSettings();
                break;
            case R.id.wifi_switch:
                // Flips Wi-Fi to the opposite of its current state through setWifiEnabled, which
                // also deals with an active hotspot.
                if (wifiManager.isWifiEnabled()) {
                    setWifiEnabled(false);
                } else {
                    setWifiEnabled(true);
                }
                break;
            case R.id.hot_switch:
                // The hotspot switch stays disabled until WifiApStateReceiver re-enables it on a
                // state of 3, 1 or 4, or toggleHotspot does when the call fails. This blocks
                // repeated taps while the hotspot changes state.
                hotSpotSwitch .setEnabled(false);
                toggleHotspot();
                break;
            case R.id.flight_switch:
                openAirplaneSettings();
                break;
            case R.id.bluetooth_switch:
                // Without an adapter, only a toast is shown.
                if (bluetoothAvailable) {
                    toggleBluetooth();
                } else {
                    Toast.makeText(this, R.string.locker_bluetooth_not, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.speed:
                openSpeedTest();
                break;
            case R.id.calculator:
                LockerNavigator.openCalculator(this);
                // The zero transition and finish follow each shortcut launch, as in the open
                // methods below, so the panel disappears without an animation.
                overridePendingTransition(0,0);
                finish();
                break;
            case R.id.booster:
                openBooster();
                break;
            case R.id.security:
                openWifiCheck();
                break;
            case R.id.torch:
                if (flashAvailable) {
                    toggleTorch();
                } else {
                    Toast.makeText(this, R.string.locker_bottom_torch, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the speed test with a "speed_entry" extra of 4, then finishes without a transition.
     */
    private void openSpeedTest() {
        Intent intent = new Intent(this, NBSpeedTestActivity.class);
        intent.putExtra("speed_entry", 4);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Starts the booster scan with a "booster_entry" extra of 5, then finishes without a
     * transition.
     */
    private void openBooster() {
        Intent intent = new Intent(this, BoosterScanActivity.class);
        intent.putExtra("booster_entry", 5);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Starts the Wi-Fi check with a "wifi_check_entry" extra of 5, then finishes without a
     * transition.
     */
    private void openWifiCheck() {
        Intent intent = new Intent(this, WifiCheckActivity.class);
        intent.putExtra("wifi_check_entry", 5);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Reached from toggleHotspot when no access point configuration exists. The hotspot screen is
     * started and this panel finishes.
     */
    private void openHotspotScreen() {
        startActivity(new Intent(this, WifiAPActivity.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * torchOn alone decides whether this call turns the torch on or off, so the icon follows the
     * flag even when the hardware call failed.
     */
    private void toggleTorch() {
        if (!torchOn) {
            // From API 23 the torch is set through CameraManager on camera id "0". Failures are
            // only printed, yet torchOn still flips. Below 23, the legacy Camera is opened and
            // kept in the field so the off branch or onDestroy can release it.
            if (sdkAtLeastM) {
                try {
                    cameraManager.setTorchMode("0", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Camera.open throws when another app holds the camera and returns null when there
                // is no back camera. Either failure is only printed, as on API 23.
                try {
                    if (camera == null)  {
                        camera = Camera.open();
                    }

                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            torchOn = true;
            torchImg .setImageResource(R.drawable.locker_torch_on);
        } else {
            if (sdkAtLeastM) {
                try {
                    cameraManager.setTorchMode("0", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (camera != null) {
                    // The preview is stopped before release, and the field is cleared so the next
                    // turn-on opens a fresh Camera.
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }

            torchOn = false;
            torchImg .setImageResource(R.drawable.locker_torch_off);
        }
    }

    private void openAirplaneSettings() {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        LockScreenUtils.closeLocker();
    }

    /**
     * A state in progress is treated as its target. Turning on counts as on and leads to disable,
     * and turning off counts as off and leads to enable. Other states do nothing.
     */
    private void toggleBluetooth() {
        int stats = getBluetoothState();
        switch (stats) {
            case BluetoothAdapter.STATE_TURNING_ON:
            case BluetoothAdapter.STATE_ON:
                bluetoothAdapter.disable();
                break;
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                bluetoothAdapter.enable();
                break;
        }
    }

    private void toggleHotspot() {
        if (hotSpotOn) {
            // A stop that fails sends no state broadcast, so the switch is enabled again here.
            hotSpotSwitch.setEnabled(!WifiApManager.getInstance().stopWifiAp());
        } else {
            // An existing access point configuration is reused when one exists. Otherwise the
            // hotspot screen opens, where the user names it and sets its password.
            WifiConfiguration config = WifiApManager.getInstance().getWifiApConfiguration();
            if (config != null) {
                // Restarts the hotspot with the stored SSID and pre-shared key. A result of 1
                // leaves the switch disabled, for WifiApStateReceiver to enable again. Any other
                // result enables it at once.
                int result = WifiApManager.getInstance().startWifiAp(config.SSID, config.preSharedKey, true, false);
                hotSpotSwitch.setEnabled(result != 1);
            } else {
                openHotspotScreen();
            }
        }
    }

    /**
     * When Wi-Fi is being turned on while the hotspot reports enabled, toggleHotspot runs first.
     * Since hotSpotOn was set true from that same state, this takes the stop branch. If
     * WifiManager refuses the change, WifiSwitchUtils.handleSwitchFailure is called.
     */
    private void setWifiEnabled(boolean enabled) {
        if (enabled && WifiApManager.getInstance().getWifiApState() == WifiConstants.WIFI_AP_STATE_ENABLED) {
            toggleHotspot();
        }

        if(!wifiManager.setWifiEnabled(enabled)) {
            WifiSwitchUtils.handleSwitchFailure();
        }

        // Only the off case updates the UI here. The on state is shown later, when
        // onBoosterStateChanged reports state 5.
        if (!enabled) {
            wifiText.setText(R.string.wifi_no_data);
            wifiSwitch.setAlpha(0.5f);
        }
    }

    @Override
    public void onBoosterStateChanged(int state) {
        // Only state 5 is acted on. Within it, the name and on icon are shown unless
        // WifiUtils reports a signal level of 99 (no network).
        if (state == 5) {
            if (WifiUtils.getInstance().getSignalLevel() != 99) {
                // As in refreshStates, the Wi-Fi info is refreshed before getSsid so the name
                // shown is current.
                WifiUtils.getInstance().refreshWifiInfo(BoosterApplication.getInstance());
                wifiText .setText(WifiUtils.getInstance().getSsid());
                wifiImg .setImageResource(R.drawable.locker_wifi_on);
                wifiSwitch.setAlpha(1f);
            } else {
                wifiText .setText(R.string.wifi_no_data);
                wifiImg.setImageResource(R.drawable.locker_wifi_off);
                wifiSwitch.setAlpha(0.5f);
            }
        }
    }


    /**
     * Listens for hotspot state broadcasts and reads the "wifi_state" extra, which defaults to 0.
     * After the modulo, 0 matches no branch and is ignored.
     */
    private class WifiApStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                int state = intent.getIntExtra("wifi_state", 0);
                // The modulo folds values that differ by multiples of ten onto one digit, so 13
                // and 3 are both handled as 3. Only 3 (shown as on), 1 (shown as off) and 4
                // (failed) change the UI. Other values are ignored.
                state = state % 10;
                if (3 == state) {
                    // Once the hotspot is already marked on, further on broadcasts return here and
                    // change nothing.
                    if (hotSpotOn) {
                        return;
                    }

                    hotSpotOn = true;
                    hotSpotSwitch .setEnabled(true);
                    hotImg .setImageResource(R.drawable.locker_hot_on);
                    hotSpotSwitch .setAlpha(1f);
                } else if (4 == state) {
                    // 14, the failed state: the switch can be tapped again.
                    hotSpotSwitch .setEnabled(true);
                } else if (1 == state) {
                    // Off clears hotSpotOn, so the next tap on the switch takes the start branch
                    // of toggleHotspot.
                    hotSpotOn = false;
                    hotSpotSwitch .setEnabled(true);
                    hotImg .setImageResource(R.drawable.locker_hot_off);
                    hotSpotSwitch .setAlpha(0.5f);
                }
            }
        }
    }
}
