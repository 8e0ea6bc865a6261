/*
 * Second home top page: shows the stored booster percentage and a button that opens the booster
 * scan through BoostCardClickListener.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

public class HomeAdTopFragment2 extends Fragment {

    private TextView percentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_ad_top_frag2,null);

        // Kept as a field because onStart writes to it after the view is built.
        percentText = (TextView)view.findViewById(R.id.top_percent);
        TextView button = (TextView) view.findViewById(R.id.top_button);
        button.setOnClickListener(new BoostCardClickListener(this));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read in onStart rather than onCreateView, so the value is refreshed each time the page
        // starts again; for example a stored 35 shows as "35%".
        int percent = WifiBoosterPrefs.getInstance().getBoosterPercent();
        percentText.setText(percent + "%");
    }
}
