/*
 * Turns the HKNativeAd held by an AdHolder into a filled Android view. The layout and binder are
 * chosen by the runtime class of the object from getAd(): a Google install or content ad,
 * com.facebook.ads.ac, MoPub NativeAd or com.duapps.ad.g. Several calls share state in fields.
 * createAdView stores the ad and the built view, and bindViewsForType caches child views.
 * registerAdView later reads all of these, so it must follow createAdView for the same ad.
 * Subclasses implement onAdRendered, and destroy releases the media view and drops the built view.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adlibary.AdHolder;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hawk.android.adsdk.ads.HKNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public abstract class AdViewManager {

    /**
     * The view returned by the latest createAdView. registerAdView registers it for clicks and
     * bindFacebookAd searches it for the ad-choices container, so it must be assigned before
     * either of them runs.
     */
    private View adView;

    private Context context;

    private HKNativeAd nativeAd;

    /**
     * Looked up only for type 3 in bindViewsForType. registerAdView adds it as a click target and
     * destroy releases it, so it may be null or still hold the view of an earlier ac ad.
     */
    private MediaView mediaView;

    /**
     * Child views that bindViewsForType caches from the layout just inflated. The bind methods
     * fill them, and registerAdView passes some of them as click targets.
     */
    private ImageView iconView;
    private ImageView imageView;
    private TextView titleView;
    private TextView bodyView;
    private TextView ctaView;

    /* Layout used for Du ads; initialized to the Facebook layout. */

    private int layoutId;

    /**
     * createAdView casts the inflated install and content roots to NativeAppInstallAdView and
     * NativeContentAdView. Binding therefore fails unless these layouts use those classes as their
     * root.
     */
    private int installLayoutId;
    private int contentLayoutId;
    private int facebookLayoutId;

    private static String TAG="adlibrary_AdViewManager";
    public AdViewManager(Context context, int installLayoutId, int contentLayoutId, int facebookLayoutId) {
        this.context = context;
        this.installLayoutId = installLayoutId;
        this.contentLayoutId = contentLayoutId;
        this.facebookLayoutId = facebookLayoutId;
        this.layoutId = facebookLayoutId;
    }

    /**
     * Returns the view for the holder's ad. Each branch inflates or builds a view, stores it in
     * adView and fills it. The Google and ac branches then report through onAdRendered; the MoPub
     * and com.duapps.ad.g branches do not.
     */
    public View createAdView(AdHolder adHolder){

        nativeAd = adHolder.nativeAd;
        if(nativeAd != null){
            Object object = nativeAd.getAd();
            if(object == null){
                return null;
            }
            if( object instanceof NativeAppInstallAd){
                adView = View.inflate(context, installLayoutId, null);
                // Views must be cached before binding, because bindInstallAd and bindContentAd
                // read the cached fields instead of searching adView.
                bindViewsForType(1,adView);
                final NativeAppInstallAd googleAd = (NativeAppInstallAd) object;
                // Binding errors are only printed, so onAdRendered still runs and the possibly
                // half-filled view is returned.
                try {
                    bindInstallAd(googleAd,(NativeAppInstallAdView) adView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                onAdRendered(1, 1, 0);
            }else if (object instanceof NativeContentAd){
                adView = View.inflate(context, contentLayoutId, null);
                bindViewsForType(2,adView);
                final NativeContentAd googleAd = (NativeContentAd) object;
                try {
                    bindContentAd(googleAd,(NativeContentAdView)adView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                onAdRendered(1, 1, 0);
            }else if (object instanceof com.facebook.ads.ac){
                adView = View.inflate(context, facebookLayoutId, null);
                bindViewsForType(3,adView);
                final com.facebook.ads.ac facebookAd =  (com.facebook.ads.ac) object;
                try {
                    bindFacebookAd(facebookAd);
                }catch (Exception e){
                    e.printStackTrace();
                }
                onAdRendered(1, 1, 1);
            }else if (object instanceof NativeAd){
                adView = bindMopubAd(object);
                try {
                    // The big image is forced visible on the MoPub view. If that layout lacks
                    // full_ad_big_img, the exception is caught and printed.
                    adView.findViewById(R.id.full_ad_big_img).setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (object instanceof com.duapps.ad.g){
                adView = bindDuAd(object);
            }
        }
        // If nativeAd is null or the object matches no branch, adView is not reassigned. The view
        // from the previous call is then returned, or null before the first build and after
        // destroy.
        return adView ;
    }

    /**
     * Caches the shared text and icon views of the inflated layout. It then shows the big image
     * for types 1 and 2, or the media view for type 3. Any other type leaves imageView and
     * mediaView as they were.
     */
    private void bindViewsForType(int type,View adView){
        iconView = (ImageView) adView.findViewById(R.id.full_ad_small_icon);
        titleView = (TextView) adView.findViewById(R.id.full_ad_title);
        bodyView = (TextView) adView.findViewById(R.id.full_ad_title_des);
        ctaView = (TextView) adView.findViewById(R.id.full_ad_button_install);
        switch (type){
            case 1:
                imageView = (ImageView) adView.findViewById(R.id.full_ad_big_img);
                imageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                imageView = (ImageView) adView.findViewById(R.id.full_ad_big_img);
                imageView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mediaView = (MediaView) adView.findViewById(R.id.full_native_ad_media);
                mediaView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Registers adView for clicks with whichever API owns the ad. It uses the stored adView and
     * the cached child views, so it only works after createAdView.
     */
    public void registerAdView(int viewId){
        if( nativeAd != null && nativeAd.getAd()!= null ){
            // Every ad class other than ac goes through the HKNativeAd wrapper. An ac ad is
            // registered directly on the ad object with an explicit list of click views.
            if(!(nativeAd.getAd() instanceof com.facebook.ads.ac)){
                nativeAd.unregisterView();
                nativeAd.registerViewForInteraction(adView);
            }else{
                com.facebook.ads.ac facebookAd =  (com.facebook.ads.ac)nativeAd.getAd();
                facebookAd.x();
                List<View> clickViews = new ArrayList<>();
                // Title and body become clickable only when viewId is 4098 and the isFbAdTouchArea
                // preference is on. Otherwise only the icon, media and call-to-action views are
                // passed.
                if(viewId == 4098 && WifiBoosterPrefs.getInstance().isFbAdTouchArea()){
                    clickViews.add(titleView);
                    clickViews.add(bodyView);
                }
                clickViews.add(iconView);
                clickViews.add(mediaView);
                clickViews.add(ctaView);
                facebookAd.a(adView,clickViews);
            }

        }

    }

    /**
     * Tells the Google install-ad view which cached child shows each asset and writes the texts.
     * It then loads the icon and the first image with Picasso, which shows commercial_default_img
     * while loading or on error.
     */
    private void bindInstallAd( NativeAppInstallAd installAd, NativeAppInstallAdView installAdView){
        installAdView.setHeadlineView(titleView);
        installAdView.setBodyView(bodyView);
        installAdView.setIconView(iconView);
        installAdView.setImageView(imageView);
        installAdView.setCallToActionView(ctaView);

        // String.valueOf turns a null asset into the text "null" instead of failing.
        String title = String.valueOf(installAd.getHeadline());
        String body = String.valueOf(installAd.getBody());
        String cta = String.valueOf(installAd.getCallToAction());

        titleView.setText(title);
        bodyView.setText(body);
        ctaView.setText(cta);

        Picasso.with(context)
                .load(installAd.getIcon().getUri())
                .transform(new ImageTransformation(2,0, ImageTransformation.TransformScope.ALL))
                .placeholder(R.drawable.commercial_default_img)
                .error(R.drawable.commercial_default_img)
                .into(iconView);

        List<com.google.android.gms.ads.formats.NativeAd.Image> imgList = installAd.getImages();
        if(imgList.size() >0){
            Picasso.with(context).load(imgList.get(0).getUri())
                    .placeholder(R.drawable.commercial_default_img)
                    .error(R.drawable.commercial_default_img)
                    .into(imageView);
        }

    }

    /**
     * Same steps as bindInstallAd for a content ad, except that the logo takes the icon slot
     * through setLogoView. A missing logo gets the default drawable directly.
     */
    private void bindContentAd(NativeContentAd contentAd,NativeContentAdView contentAdView){
        contentAdView.setHeadlineView(titleView);
        contentAdView.setBodyView(bodyView);
        contentAdView.setLogoView(iconView);
        contentAdView.setImageView(imageView);
        contentAdView.setCallToActionView(ctaView);

        String title = String.valueOf(contentAd.getHeadline());
        String body = String.valueOf(contentAd.getBody());
        String cta = String.valueOf(contentAd.getCallToAction());

        titleView.setText(title);
        bodyView.setText(body);
        ctaView.setText(cta);

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = contentAd.getLogo();
        if(logoImage == null){
            iconView.setImageResource(R.drawable.commercial_default_img);
        }else {
            Picasso.with(context)
                    .load(logoImage.getUri())
                    .transform(new ImageTransformation(2, 0, ImageTransformation.TransformScope.ALL))
                    .placeholder(R.drawable.commercial_default_img)
                    .error(R.drawable.commercial_default_img)
                    .into(iconView);
        }

        List<com.google.android.gms.ads.formats.NativeAd.Image> imgList = contentAd.getImages();
        if(imgList.size() >0){
            Picasso.with(context).load(imgList.get(0).getUri())
                    .placeholder(R.drawable.commercial_default_img)
                    .error(R.drawable.commercial_default_img)
                    .into(imageView);
        }


    }

    /**
     * Fills the views that bindViewsForType type 3 cached from the ac ad and adds an ad-choices
     * view to adView's container. It needs adView to be assigned first, which createAdView does
     * before calling it.
     */
    private void bindFacebookAd(com.facebook.ads.ac facebookAd){

        String title = facebookAd.h();
        facebookAd.l();
        String body = facebookAd.j();
        String cta = facebookAd.k();


        titleView.setText(title);
        bodyView.setText(body);
        ctaView.setText(cta);

        com.facebook.ads.ac.a(facebookAd.e(),iconView);
        mediaView.setNativeAd(facebookAd);
        LinearLayout adChoicesContainer = (LinearLayout)adView.findViewById(R.id.ad_choices_container);
        adChoicesContainer.setVisibility(View.VISIBLE);
        adChoicesContainer.addView(new com.facebook.ads.b_2(context, facebookAd, true));
    }


    /**
     * Builds the com.duapps.ad.g view through local lookups and leaves the cached fields
     * untouched. It is protected, so subclasses may override it.
     */
    protected View bindDuAd(Object object){
            View convertView = View.inflate(context, layoutId, null);

            ImageView smallImage = (ImageView) convertView.findViewById(R.id.full_ad_small_icon);

            TextView ad_title = (TextView) convertView.findViewById(R.id.full_ad_title);
            MediaView largeImage = (MediaView) convertView.findViewById(R.id.full_native_ad_media);
            TextView ad_des = (TextView) convertView.findViewById(R.id.full_ad_title_des);
            TextView ad_button = (TextView) convertView.findViewById(R.id.full_ad_button_install);
            ImageView largeImageCustom = (ImageView) convertView.findViewById(R.id.full_ad_big_img);


            com.duapps.ad.g nativeAd = (com.duapps.ad.g) object;
            ad_title.setText(nativeAd.h());
            ad_des.setText( nativeAd.i());
            ad_button.setText(nativeAd.l());

            if (nativeAd.j() != null) {
                String url = nativeAd.j();
                // NO_STORE and NO_CACHE make Picasso neither read nor write its memory cache.
                // fit().centerCrop() sizes each bitmap to its target view.
                Picasso.with(context).load(url)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).fit().centerCrop()
                        .placeholder(R.drawable.commercial_default_img)
                        .error(R.drawable.commercial_default_img)
                        .into(smallImage, new BaiduIconAdListener(this));
            }

            AppLogger.debug("adViewTest","nativeAd.getImageUrl()==null ==> "+(nativeAd.k()==null));

            // The big image view is made visible whenever the URL is non-null and the layout has
            // the view. An empty URL is only logged and nothing is loaded.
            if (nativeAd.k() != null && largeImageCustom != null) {
                String imgUrl = nativeAd.k();
                largeImageCustom.setVisibility( View.VISIBLE );
                AppLogger.debug("adViewTest","nativeAd.getImageUrl()=="+imgUrl);
                if(!TextUtils.isEmpty(imgUrl)) {

                    Picasso.with(context).load(imgUrl)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).fit().centerCrop()
                            .placeholder(R.drawable.commercial_default_img)
                            .error(R.drawable.commercial_default_img)
                            .into(largeImageCustom,new BaiduAdListener(this));
                }else{
                    AppLogger.debug("adViewTest","BAIDU imgUrl error");
                }
            }

            return convertView;

    }

    /**
     * Lets MoPub inflate its own view with no parent, then prepares and renders that same view.
     * None of the layout ids held by this class are used here.
     */
    protected View bindMopubAd( Object obj ){
        NativeAd mopubAd = (com.mopub.nativeads.NativeAd)obj;
        View mopubView = mopubAd.createAdView(context,null);
        mopubAd.prepare(mopubView);
        mopubAd.renderAdView(mopubView);

        return mopubView;
    }


    /**
     * Maps each MoPub asset onto the same full_ad_* ids the other layouts use, so one layout
     * resource can serve MoPub too. The privacy icon goes to full_ad_corner_icon.
     */
    public static ViewBinder createViewBinder(int layoutId){
        ViewBinder viewBinder = new ViewBinder.Builder(layoutId)
                .callToActionId(R.id.full_ad_button_install)
                .titleId(R.id.full_ad_title)
                .textId(R.id.full_ad_title_des)
                .iconImageId(R.id.full_ad_small_icon)
                .mainImageId(R.id.full_ad_big_img)
                .privacyInformationIconImageId(R.id.full_ad_corner_icon)
                .build();
        return  viewBinder;
    }

    /**
     * Called with (1, 1, 0) after a Google ad is bound and with (1, 1, 1) after an ac ad. This
     * class never calls it for MoPub or com.duapps.ad.g ads.
     */
    public abstract void onAdRendered(int outPutType,int inPutType,int isFacebook);

    /**
     * Releases the media view through a() and prints any error, then clears adView. nativeAd and
     * the cached child views are kept.
     */
    public void destroy(){
        if(mediaView != null){
            try{
                mediaView.a();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        adView = null;
    }
}
