package com.duapps.ad.banner;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.duapps.ad.AppResources;

class DescriptionViewFactory implements ViewSwitcher.ViewFactory {
    final BannerAdView owner;
    final String desc;

    DescriptionViewFactory(BannerAdView bannerAdView, String desc) {
        this.owner = bannerAdView;
        this.desc = desc;
    }

    @Override
    public View makeView() {
        // Each call overwrites the banner's shared field, so splitLines later reads the most
        // recently made view.
        owner.switcherTextView = new TextView(owner.context);
        owner.switcherTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        owner.switcherTextView.setTextColor(owner.getResources().getColor(AppResources.color.banner_desc_text_color));
        owner.switcherTextView.setMaxLines(1);
        owner.switcherTextView.setText(desc);
        return owner.switcherTextView;
    }
}
