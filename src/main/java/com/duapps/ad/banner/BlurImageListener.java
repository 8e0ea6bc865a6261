/*
 * Image-load callback for a banner page's icon: hides the icon when loading fails, and on success
 * shows it and fills an overlay view with a blurred copy of the bitmap. The blur radius is 8 dip
 * converted to pixels with the owning banner's context; when blurring throws or yields null, the
 * overlay is hidden instead.
 */
package com.duapps.ad.banner;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.duapps.ad.base.image.BitmapUtils;
import com.duapps.ad.base.image.ImageLoadListener;
import com.duapps.ad.common.utils.DensityUtils;

class BlurImageListener implements ImageLoadListener {
    final ImageView imageView;
    final View overlayView;
    final BannerAdView.BannerPagerAdapter adapter;

    BlurImageListener(BannerAdView.BannerPagerAdapter bannerPagerAdapter, ImageView imageView, View blurView) {
        this.adapter = bannerPagerAdapter;
        this.imageView = imageView;
        this.overlayView = blurView;
    }

    @Override
    public void onLoadStarted(String imageUrl, View view) {

    }

    @Override
    public void onLoadFailed(String imageUrl, View view, int errorCode) {
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
        //对图标进行模糊处理
        imageView.setVisibility(View.VISIBLE);
        //模糊的图片
        Bitmap blur = null;
        try {
            //对图片进行模糊处理
            blur = BitmapUtils.blur(bitmap, DensityUtils.dipToPx(adapter.owner.context, 8));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A thrown exception also leaves blur null, so this check covers both failure paths.
        if (blur != null) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setBackgroundDrawable(new BitmapDrawable(adapter.owner.context.getResources(), blur));
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }
}
