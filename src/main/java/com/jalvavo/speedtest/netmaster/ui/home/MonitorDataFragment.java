/*
 * Top panel of the data monitor: shows the used and total traffic figures when a SIM is ready, or
 * a no-SIM message otherwise. onCreateView binds the views and hooks the notification icon to
 * NotifyClickListener. onStart calls refreshData, which toggles the two groups of views and
 * formats both byte counts as K, M or G text. On API 23 and later, the used figure turns the alert
 * color when it exceeds a daily allowance: the configured one, or an average of the earlier days.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.NetworkTrafficUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.Calendar;

public class MonitorDataFragment extends Fragment {
    TextView                dataUsed;
    TextView                dataUnit;
    TextView                dataTotal;
    ImageView               dataNotiIcon;
    TextView                dataDescribe;
    ConstraintLayout        textContainer;
    ConstraintLayout        allContainer;
    TextView                noSimText;
    ImageView               noSimIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor_top_part_first,container,false);
        bindViews(view);
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start so the figures stay current after returning to the screen.
        refreshData();
    }

    private void bindViews(View view) {
        dataUsed = (TextView) view.findViewById(R.id.data_used);
        dataUnit = (TextView) view.findViewById(R.id.data_unit);
        dataTotal = (TextView) view.findViewById(R.id.data_total);
        dataNotiIcon = (ImageView) view.findViewById(R.id.data_noti) ;
        dataDescribe = (TextView) view.findViewById(R.id.data_describe);
        textContainer = (ConstraintLayout) view.findViewById(R.id.data_text);
        allContainer = (ConstraintLayout) view.findViewById(R.id.data_all);
        noSimText = (TextView) view.findViewById(R.id.data_no_sim_text);
        noSimIcon = (ImageView) view.findViewById(R.id.data_no_sim);

        dataNotiIcon.setOnClickListener(new NotifyClickListener(this));
    }




    public void refreshData(){

        // Both branches set every toggled view explicitly, so a later refresh fully reverses an
        // earlier one when the SIM state changes.
        if(AppUtil.isSimReady()){
            dataDescribe.setVisibility(View.VISIBLE);
            textContainer.setVisibility(View.VISIBLE);
            allContainer.setVisibility(View.VISIBLE);
            noSimIcon.setVisibility(View.GONE);
            noSimText.setVisibility(View.GONE);

            long currentData = NetworkTrafficUtils.getTotalTraffic();
            long total = NetworkTrafficUtils.getTrafficSum();

            updateUsedText(currentData);
            updateTotalText(total);
        }else{
            dataDescribe.setVisibility(View.GONE);
            textContainer.setVisibility(View.GONE);
            allContainer.setVisibility(View.GONE);
            noSimIcon.setVisibility(View.VISIBLE);
            noSimText.setVisibility(View.VISIBLE);
        }

    }

    private void updateUsedText(long currentData){
        String showUsedData;
        String showUsedDataU;

        if (Build.VERSION.SDK_INT >= 23){
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            AppLogger.log("monitorTest","day=="+day);
            // Day 1 is skipped because the fallback average divides by day - 1, which would be
            // zero; the text color is then left as it was.
            if(day > 1){
                // The stored limit is multiplied up from megabytes to bytes; for example 50
                // becomes 52,428,800.
                long dailyUsed = WifiBoosterPrefs.getInstance().getDataUseDailyL() * 1024L * 1024L;

                if (dailyUsed == 0) {
                    // no configured daily limit: average the usage of the previous days
                    dailyUsed = (NetworkTrafficUtils.getTrafficSum() - currentData) /(day - 1);
                }

                // A zero or negative allowance never triggers the alert color. Example: on day 11,
                // with a period sum of 1,100 MB and a current figure of 100 MB, the average is
                // (1100 - 100) / 10 = 100 MB; 100 is not greater than 100, so the text stays
                // white.
                if (dailyUsed > 0 && currentData > dailyUsed) {
                    dataUsed.setTextColor(getResources().getColor(R.color.data_monitor));
                    dataUnit.setTextColor(getResources().getColor(R.color.data_monitor));
                } else {
                    dataUsed.setTextColor(getResources().getColor(R.color.white));
                    dataUnit.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }

        // Thresholds use 1024-based units; for example 1,572,864 bytes is not below 1024*1024, so
        // it shows as 1.5 with the M unit.
        if (currentData < 1024 * 1024) { // < 1M
            // String.format uses the default locale, so the decimal separator follows the device
            // setting.
            showUsedData = String.format("%.1f", currentData / 1024.0);
            showUsedDataU = getString(R.string.app_used_data_K);
        } else if (currentData < 1024 * 1024 * 1024) { // < 1G
            showUsedData = String.format("%.1f", currentData / (1024.0 * 1024.0));
            showUsedDataU = getString(R.string.app_used_data_M);
        } else { // >= 1G
            // Gigabytes get two decimals; for example 1,610,612,736 bytes shows as 1.50.
            showUsedData = String.format("%.2f", currentData / (1024.0 * 1024.0 * 1024.0));
            showUsedDataU = getString(R.string.app_used_data_G);
        }
        dataUsed.setText(showUsedData);
        dataUnit.setText(showUsedDataU);

    }

    /**
     * Uses the same 1024-based thresholds as the used figure, but appends the unit to the number,
     * since a single view shows the total.
     */
    private void updateTotalText(long total){
        String showTotalData;
        if (total < 1024 * 1024) { // < 1M
            showTotalData = String.format("%.1f", total / 1024.0) + getString(R.string.app_used_data_K);
        } else if (total < 1024 * 1024 * 1024) { // < 1G
            showTotalData = String.format("%.1f", total / (1024.0 * 1024.0)) + getString(R.string.app_used_data_M);
        } else { // >= 1G
            showTotalData = String.format("%.2f", total / (1024.0 * 1024.0 * 1024.0)) + getString(R.string.app_used_data_G);
        }
        dataTotal.setText(showTotalData);
    }
}
