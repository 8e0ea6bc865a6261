/*
 * Helpers that decide when the booster display needs a refresh and ask BoosterService for it
 * through explicit intents. They also map a speed value to a drawable name and resource id, run a
 * slide-and-fade view animation, and nudge per-category notification priorities in
 * WifiBoosterPrefs within the range 1 to 10.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.CycleInterpolator;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.math.BigDecimal;
import java.util.Calendar;

public class BoosterUtil {
    /**
     * Returns false whenever WifiUtils reports signal level 99; otherwise true if the notification
     * is shown, or if the app is in the background with the floating window shown.
     */
    public static boolean isBoosterNotiNeeded(){
        int signalLevel = WifiUtils.getInstance().getSignalLevel();
        if(signalLevel == 99){
            return false;
        }
        if(WifiBoosterPrefs.getInstance().isNotificationShow()
                ||(WifiBoosterPrefs.getInstance().isBackGround() && WifiBoosterPrefs.getInstance().isFloatWinShow())){
            return true;
        }
        return false;
    }

    public static void refreshBoosterIfNeeded(){
        if(isBoosterNotiNeeded()){
            sendBoosterRefresh(false,false);
        }
    }

    public static void refreshFloatWindowIfVisible(boolean visible) {
        if(WifiBoosterPrefs.getInstance().isFloatWinShow()){
            sendBoosterRefresh(true,visible);
        }
    }

    /**
     * booster_refresh_action marks the intent as a refresh; floatwindow_visible_refresh is added
     * only when the first flag is true, so plain refreshes carry no visibility value at all. Start
     * failures are logged and dropped.
     */
    public static void sendBoosterRefresh(boolean isHasFloatwindowVisibleFlag,boolean floatWindowVisible){
        Intent i = new Intent(BoosterApplication.getAppContext(), BoosterService.class);
        i.setPackage(BoosterApplication.getAppContext().getPackageName());
        i.putExtra("booster_refresh_action",true);

        if(isHasFloatwindowVisibleFlag){
            i.putExtra("floatwindow_visible_refresh",floatWindowVisible);
        }

        try {
            BoosterApplication.getAppContext().startService(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same explicit intent as sendBoosterRefresh, carrying booster_stop_refresh_action instead.
     */
    public static void stopBoosterRefresh() {
        Intent i = new Intent(BoosterApplication.getAppContext(), BoosterService.class);
        i.setPackage(BoosterApplication.getAppContext().getPackageName());
        i.putExtra("booster_stop_refresh_action",true);
        try {
            BoosterApplication.getAppContext().startService(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Values up to 997 get kb names; above that the value is divided by 1024 and gets mb names.
     */
    public static String  getSpeedIconName(float speed){
        String iconName = "";
        if(!(speed <= 997)){
            float f = speed/1024;
            AppLogger.debug("tasks","speed:" + f);

            // Up to 5 keeps one decimal, rounded half up, and the name encodes tenths: 3000 gives
            // 2.93, rounded 2.9, name ic_speed_mb029; 998 gives 0.97, which rounds to 1.0 and,
            // like anything up to 1, maps to ic_speed_mb010.
            if(f <= 5){
                float tempF = new BigDecimal(f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                AppLogger.debug("tasks","speed after:" + tempF);
                if(tempF <= 1){
                    iconName = "ic_speed_mb010";
                }else{
                    int f2 = (int) (tempF * 10);
                    iconName = "ic_speed_mb0"+f2;
                }
            }else{
                // Above 5 rounds to a whole number, still written in tenths: 20000 gives 19.53,
                // rounded 20, name ic_speed_mb200; a result of 100 or more caps at ic_speed_mb999.
                float r = Math.round(f);
                if(r < 10){
                    int f2 = (int) (r * 10);
                    iconName = "ic_speed_mb0"+f2;
                }else if(r < 100){
                    int f2 = (int) (r * 10);
                    iconName = "ic_speed_mb"+f2;
                }else{
                    iconName = "ic_speed_mb999";
                }
            }
            AppLogger.debug("tasks","current:" + speed + " final:" + iconName);
        } else{
            int f = (int) speed;
            // Values in (0, 1] are raised to 1 so tiny nonzero speeds show kb001; 0 gives kb000.
            if(speed > 0 && speed <=1){
                 f = 1;
            }
            if(f < 10){
                iconName = "ic_speed_kb00"+f;
            }else{
                // From 10 up the value snaps to a grid of 7: a multiple stays, a remainder above 3
                // rounds up to the next multiple, otherwise the lower multiple plus 3 is used.
                // Example: 50 has remainder 1 and becomes 49 + 3 = 52 (ic_speed_kb052); 55 has
                // remainder 6 and becomes 56.
                int finalValue = 7;
                if(f%7 == 0){
                    finalValue = f;
                }else if(f%7 > 3){
                   finalValue =  f/7*7+7;
                }else {
                    finalValue =  f/7*7+3;
                }

                if(finalValue < 100){
                    iconName = "ic_speed_kb0"+finalValue;
                }else {
                    iconName = "ic_speed_kb"+finalValue;
                }

            }
            AppLogger.debug("tasks","current:" + f + " final:" + iconName);
        }
        return iconName;
    }

    public static int getSpeedIconResId(float speed){
        // getIdentifier returns 0 when no drawable has the generated name.
        int icon = BoosterApplication.getAppContext().getResources().getIdentifier(BoosterUtil.getSpeedIconName(speed),
                "drawable", BoosterApplication.getAppContext().getPackageName());
        return icon;
    }


    public static void startViewAnimation(View view, int direction) {
        if (view != null) {
            try {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator animatorX = null;
                // Direction 1 slides from -50 to twice the screen width minus 40 dp; direction 2
                // slides from -50 to 200. Repeat count 1 plays each animator twice, 800 ms per
                // pass.
                if (direction == 1) {
                    animatorX = ObjectAnimator.ofFloat(view, "translationX", -50, (BoosterApplication.getAppContext().getResources().getDisplayMetrics().widthPixels - dpToPx(40)) * 2);
                } else if (direction == 2) {
                    animatorX = ObjectAnimator.ofFloat(view, "translationX", -50, 200);
                }
                animatorX.setDuration(800);
                animatorX.setRepeatCount(1);
                animatorX.start();

                // Under CycleInterpolator the alpha follows one sine cycle per pass, rising from 0
                // toward 1 and falling back instead of ending at 1.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                alpha.setDuration(800);
                //term次数为1
                alpha.setInterpolator(new CycleInterpolator(1));
                alpha.setRepeatCount(1);
                alpha.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rounding as AppUtil.dpToPx, taking the density from the application context.
     */
    public static int dpToPx(int dp) {
        float dsty = BoosterApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) ((dp * dsty) + 0.5f);
    }

    public static boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        AppLogger.verbose("quick charge: hour", "" + hour);
        // false from 1:00 to 7:59
        return hour < 1 || hour > 7;
    }

    /**
     * Unknown categories change nothing; each known one reads its stored priority, adjusts it and
     * writes it back.
     */
    public static void updateNotificationPriority(String notiCategory, boolean isGoDown) {

        if ("booster_noti_twenty".equals(notiCategory)) {
            double mPriority = calculatePriority(isGoDown, WifiBoosterPrefs.getInstance().getBoosterTwentyNotiPriority());
            WifiBoosterPrefs.getInstance().setBoosterTwentyNotiPriority(mPriority);
        } else if ("booster_noti_ten".equals(notiCategory)) {
            double mPriority = calculatePriority(isGoDown, WifiBoosterPrefs.getInstance().getBoosterTenNotiPriority());
            WifiBoosterPrefs.getInstance().setBoosterTenNotiPriority(mPriority);
        } else if ("speed_noti".equals(notiCategory)) {
            double mPriority = calculatePriority(isGoDown, WifiBoosterPrefs.getInstance().getSpeedNotiPriority());
            WifiBoosterPrefs.getInstance().setSpeedNotiPriority(mPriority);
        } else if ("security_noti".equals(notiCategory)) {
            double mPriority = calculatePriority(isGoDown, WifiBoosterPrefs.getInstance().getSecurityNotiPriority());
            WifiBoosterPrefs.getInstance().setSecurityNotiPriority(mPriority);
        } else if ("monitor_noti".equals(notiCategory)){
            double mPriority = calculatePriority(isGoDown, WifiBoosterPrefs.getInstance().getMonitorNotiPriority());
            WifiBoosterPrefs.getInstance().setMonitorNotiPriority(mPriority);
        }  else if ("data_warn_noti".equals(notiCategory)){
            double mPriority = calculatePriority(isGoDown, WifiBoosterPrefs.getInstance().getDataWarnNotiPriority());
            WifiBoosterPrefs.getInstance().setDataWarnNotiPriority(mPriority);
        }
    }

    /**
     * Going down subtracts 1.3 and going up adds 1.6, then the result is clamped to [1, 10]: 9.5
     * up gives 10, 1.5 down gives 0.2 and becomes 1, 5.0 down gives 3.7.
     */
    private static double calculatePriority(boolean isGoDown, double mPriority) {
        if (isGoDown) {
            mPriority -= 1.3;
        } else {
            mPriority += 1.6;
        }
        mPriority = mPriority < 1 ? 1 : mPriority;
        mPriority = mPriority > 10 ? 10 : mPriority;
        AppLogger.info("noti_pull_live", "new priority==" + mPriority);
        return mPriority;
    }
}
