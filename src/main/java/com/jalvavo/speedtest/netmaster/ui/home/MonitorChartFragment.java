/*
 * Shows network traffic history as a multi-line chart. onCreateView binds the chart view, and
 * onStart reloads the chart's data from NetworkTrafficUtils each time the fragment starts.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.ui.view.MultiLineChart;
import com.jalvavo.speedtest.netmaster.utils.NetworkTrafficUtils;

public class MonitorChartFragment extends Fragment {

    private MultiLineChart chart;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor_top_part_second,container,false);
        bindChart(view);
        initPlaceholder(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the chart includes traffic recorded while the fragment was
        // stopped.
        refreshChart();
    }

    private void bindChart(View view) {
        chart = (MultiLineChart) view.findViewById(R.id.netmaster_lineChart);
    }

    private void initPlaceholder(View view) {
    }

    /**
     * Needs onCreateView to have run first, because chart is assigned only in bindChart.
     */
    public void refreshChart() {
        chart.setLables(NetworkTrafficUtils.getTrafficChartData());
    }
}
