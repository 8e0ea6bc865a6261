/*
 * Shows native ads as an auto-advancing banner: a pager of ad pages, each with an icon, title,
 * call-to-action and a text switcher that cycles the description line by line. After start(), one
 * background thread polls the ad object at the configured interval and posts each cached ad to the
 * handler, which appends it as a page, scrolls to it and restarts the switcher. Two empty polls in
 * a row hide the banner, stop polling and schedule a reload every half hour. Executor tasks reach
 * the views only by posting messages, while listener callbacks from the poll run on its thread;
 * destroy() shuts every executor down.
 */
package com.duapps.ad.banner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.duapps.ad.AdListener;
import com.duapps.ad.AppResources;
import com.duapps.ad.NativeAd2;
import com.duapps.ad.banner.view.DepthPageTransformer;
import com.duapps.ad.banner.view.ShimmerLJYFrameLayout;
import com.duapps.ad.base.AdConfig;
import com.duapps.ad.base.AdLog;
import com.duapps.ad.base.image.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 横幅推广的广告示例。
 */
public class BannerAdView extends RelativeLayout {

    int placementId;
    private NativeAd2 nativeAd;
    /**
     * Milliseconds between the end of one poll and the start of the next; replaced from AdConfig
     * each time startAutoPlay runs.
     */
    private int refreshInterval = 10 * 1000;
    private ScheduledExecutorService loadExecutor;
    /**
     * The pager adapter made in resetPager holds this same list object, so ads appended in showAd
     * become pages without being handed over again.
     */
    private List<NativeAd2> adList = new ArrayList<>();
    private BannerAdViewPager viewPager;
    /**
     * Lines of the current description as laid out in switcherTextView; null or empty means the
     * next switch tick must split them again.
     */
    ArrayList<String> descList;
    /**
     * Counts switch ticks for the current ad; the line shown is this value modulo the number of
     * lines.
     */
    int switcherCount = 0;
    private ScheduledExecutorService switchExecutor;
    /**
     * The page most recently inflated by the adapter; showAd registers the newest ad's clickable
     * area on it.
     */
    private View itemView;
    private BannerPagerAdapter pagerAdapter;
    /**
     * Consecutive empty polls; the poll gives up when it finds this already at 1.
     */
    private int failCount = 0;
    TextView switcherTextView;
    /**
     * Created only after polling gives up, and then keeps triggering a reload every half hour
     * until destroy.
     */
    private ScheduledExecutorService refillExecutor;
	private int adType;
    /**
     * 页面的模式样式
     */
    private BackgroundStyle bgStyle = BackgroundStyle.STYLE_BLUE;
    /**
     * 关闭按钮样式
     */
    private CloseStyle closeStyle = CloseStyle.STYLE_BOTTOM;

    Context context;
    boolean visible = true;
    boolean switchPaused = false;
    /**
     * Volatile because executor threads read it before scheduling more work.
     */
    private volatile boolean destroyed = false;
    private BannerListener listener = null;
    /**
     * Cleared by loadAd and set after the first onAdLoaded or onError, so the listener hears at
     * most one outcome per loadAd.
     */
    private boolean errorReported = false;
    private ImageView closeImageView;
    private TextView descTextView;
    TextSwitcher descSwitcher;
    /**
     * Created with the view, so messages run on the constructing thread's looper.
     */
    Handler handler = new BannerHandler(this);

    private AdListener adEventListener = new AdEventListener(this);

    private View.OnClickListener closeListener = new CloseClickListener(this);

    public BannerAdView(Context context, int id, int adType, BannerListener listener) {
        super(context);
        this.context = context;
        this.placementId = id;
        this.adType = adType;
        this.listener = listener;
        // Loading starts here; ads are only polled and shown after start().
        loadAd();

    }

    /**
     * 拉取广告
     */
    private void loadAd() {
        this.errorReported = false;
        nativeAd = new NativeAd2(context, placementId, adType);
        // With no ad cached yet, a fill is requested and the empty pager is built so the hierarchy
        // exists before the first page arrives.
        if (nativeAd != null && !nativeAd.hasCachedAd()) {
            nativeAd.fill();
            initViewPager();
            resetPager();
        }
        if (nativeAd != null) {
            nativeAd.setListener(adEventListener);
        }

    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        View rootView = LayoutInflater.from(context).inflate(AppResources.layout.duapps_ad_banner_layout,
                null);
        viewPager = (BannerAdViewPager) rootView.findViewById(AppResources.id.viewpager);

        viewPager.setPagingEnabled(false);

        addView(rootView);
    }

    /**
     * 显示下一个广告信息，有动画有效果
     *
     * @param msg
     */
    void showAd(Message msg) {
        // Runs on the handler thread for message 1; msg.obj is the ad the poll took from the
        // cache.
        adList.add((NativeAd2) msg.obj);
        // The adapter reports every item as changed, so all pages are rebuilt against the grown
        // list.
        pagerAdapter.notifyDataSetChanged();
        if (adList != null && adList.size() > 0 && itemView != null && adEventListener != null) {
            NativeAd2 curAd = adList.get(adList.size() - 1);
            if(curAd != null){
            	curAd.registerView(itemView.findViewById(AppResources.id.banner_rl));
            	curAd.setListener(adEventListener);
            }
            
        }
        // Moving to the last index plays the page transformer and the slow overshoot scroll
        // installed by resetPager.
        viewPager.setCurrentItem(adList.size() - 1);
    }

    /**
     * 重置广告池信息
     */
    private void resetPager() {
        // Both the pager's views and the shared list are cleared before a new adapter binds to the
        // list.
        viewPager.removeAllViews();
        adList.clear();
        pagerAdapter = new BannerPagerAdapter(adList, viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // true makes the pager draw its pages in reverse order while the transformer runs.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        //设置扩展动画
        setPagerScrollDuration(viewPager, 3000);
    }

    /**
     * 开始自动播放
     */
    public void start() {
        startAutoPlay();
    }

    /**
     * 设置整个广告页面的背景, 默认蓝色样式。
     *
     * @param bgStyle {@link BackgroundStyle}
     */
    public void setBgStyle(BackgroundStyle bgStyle) {
        // Only pages inflated afterwards use the new background; existing pages keep theirs until
        // rebuilt.
        switch (bgStyle) {
            case STYLE_BLUE:
                this.bgStyle = BackgroundStyle.STYLE_BLUE;
                break;
            case STYLE_GREEN:
                this.bgStyle = BackgroundStyle.STYLE_GREEN;
                break;
            default:
                this.bgStyle = BackgroundStyle.STYLE_BLUE;
                break;
        }
    }

    /**
     * 设置页面关闭按钮样式，默认年在底部
     *
     * @param st {@link CloseStyle}
     */
    public void setCloseStyle(CloseStyle st) {
        // Like the background style, this affects only pages inflated after the call.
        switch (st) {
            case STYLE_TOP:
                this.closeStyle = CloseStyle.STYLE_TOP;
                break;
            case STYLE_BOTTOM:
                this.closeStyle = CloseStyle.STYLE_BOTTOM;
                break;
            default:
                this.closeStyle = CloseStyle.STYLE_BOTTOM;
                break;
        }
    }

    /**
     * 绑定数据，初始化{@link TextSwitcher}
     *
     * @param descSwitcher {@link TextSwitcher}
     */
    private void setupSwitcher(TextSwitcher descSwitcher, String desc) {

        // Kept so the handler can set the next line; each new page replaces it, so only the latest
        // page's switcher cycles.
        this.descSwitcher = descSwitcher;
        // The factory fills the switcher's child views with the full description, which the first
        // switch tick then splits into lines.
        descSwitcher.setFactory(new DescriptionViewFactory(this, desc));
        descSwitcher.setInAnimation(context, AppResources.anim.banner_enter_bottom);
        descSwitcher.setOutAnimation(context, AppResources.anim.banner_leave_top);
    }

    /**
     * 自动播放横幅推广广告
     */
    final void startAutoPlay() {
        AdLog.debug("BannerAdView", "autoPlay");
        // The miss counter and visibility flag are reset so a restart after giving up can show the
        // banner again.
        failCount = 0;
        visible = true;
        // Builds the pager when none exists yet, as happens when loadAd found an ad already
        // cached.
        if (pagerAdapter == null || pagerAdapter == null) {
            initViewPager();
            resetPager();
        }
        refreshInterval = AdConfig.getBannerRefreshInterval(context);

        // Any earlier polling loop is shut down first so only one runs.
        stopLoad();

        if (!destroyed) {
            // First poll after 3 s, then refreshInterval ms after each poll ends; with 10000 the
            // polls run at about 3 s, 13 s and 23 s.
            loadExecutor = Executors.newScheduledThreadPool(1);
            loadExecutor.scheduleWithFixedDelay(new AdLoadRunnable(),
                    3000, refreshInterval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 切割字符串，显示在每一行。。。
     * 适配
     * @param textView textView
     * @return list
     */
    List<String> splitLines(TextView textView) {
        // Slices the text at the layout's line bounds, one string per laid-out line; "abc def"
        // wrapped after the space gives "abc " and "def". Before layout getLayout is null, so the
        // list is empty and the caller retries on a later tick.
        List<String> results = new ArrayList<>();
        if (textView != null) {
            Layout layout = textView.getLayout();
            int lineCount = textView.getLineCount();
            StringBuilder sb = new StringBuilder(textView.getText().toString());
            if (layout != null && sb != null) {
                for (int i = 0; i < lineCount; i++) {
                    final int start = layout.getLineStart(i);
                    final int end = layout.getLineEnd(i);
                    results.add(sb.subSequence(start, end).toString());
                }
            }
        }
        return results;
    }

    /**
     * 设置扩展动画时长
     *
     * @param viewPager {@link ViewPager}
     * @param duration  时长
     */
    private void setPagerScrollDuration(ViewPager viewPager, final int duration) {
        try {
            // Swaps the pager's private scroller by reflection so every page change,
            // setCurrentItem included, takes duration ms with a mild overshoot of tension 0.6.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Interpolator interpolator = new OvershootInterpolator(0.6f);
            ScrollerWithDuration scroller = new ScrollerWithDuration(viewPager.getContext(), interpolator);
            //原来的mScroller实际是ViewPager中的内部类, 这里改掉
            scrollerField.set(viewPager, scroller);
            scroller.setScrollDuration(duration);
        } catch (NoSuchFieldException e) {
            // If the field is missing or inaccessible, the pager keeps its default scroller and
            // speed.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 延时3秒显示广告
     */
    final void scheduleShow() {
        // Message 5 shows the view only if visible is still true 3 s later, so a hide posted in
        // between wins.
        Message msg = Message.obtain();
        msg.what = 5;
        handler.sendMessageDelayed(msg, 3 * 1000L);
    }

    /**
     * 定期滚动文本切换器，默认3s
     */
    final void startSwitcher() {
        // Any running switch loop is dropped so only one posts ticks.
        if (switchExecutor != null) {
            switchExecutor.shutdown();
            switchExecutor = null;
        }
        if (!destroyed) {
            switchExecutor = Executors.newScheduledThreadPool(1);
            // A tick every 3 s starting now; each posts message 2 two seconds later, so text
            // changes come about every 3 s, offset by 2 s.
            switchExecutor.scheduleWithFixedDelay(new SwitcherRunnable(),
                    0, 3000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 重置文本切换器相关信息
     */
    final void resetDescription() {
        // Nulling the list makes the next switch tick split the new page's text instead of reusing
        // the old lines.
        descList.clear();
        descList = null;
        descSwitcher.setText("");
        switcherTextView.setText("");
        switcherCount = 0;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Set first so executor tasks still running see it and schedule nothing new.
        destroyed = true;
        // shutdown cancels each executor's periodic task; a run already in progress finishes.
        stopLoad();
        stopSwitcher();
        stopRefill();
    }

    /**
     * Shares the view's monitor with the poll's refill setup, so the two cannot interleave.
     */
    private synchronized void stopRefill() {
        if (refillExecutor != null) {
            refillExecutor.shutdown();
            refillExecutor = null;
        }
    }

    /**
     * 停止相关线程
     */
    private void stopLoad() {
        if (loadExecutor != null) {
            loadExecutor.shutdown();
            loadExecutor = null;
        }
    }

    final void stopSwitcher() {
        // Marks the loop paused; a later tick that finds several lines clears this and starts the
        // loop again.
        switchPaused = true;
        if (switchExecutor != null) {
            switchExecutor.shutdown();
            switchExecutor = null;
        }
    }

    private class RefillRunnable implements Runnable {
        public void run() {
            // Fires every half hour once polling gave up; message 3, two seconds later, restarts
            // auto play.
            handler.sendEmptyMessageDelayed(3, 2000L);
        }
    }

    /**
     * Builds one page per ad in the shared list without copying it, so getCount follows adList
     * directly.
     */
    class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

        // 供外部的图片加载回调访问所属的横幅视图
        final BannerAdView owner = BannerAdView.this;

        List<NativeAd2> ads = null;
        ViewPager pager = null;

        BannerPagerAdapter(List<NativeAd2> list, ViewPager pager) {
            ads = list;
            this.pager = pager;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 初始化每一个item
         *
         * @param view  {@link ViewGroup}
         * @param index 下标
         * @return {@link View}
         */
        @Override
        public Object instantiateItem(ViewGroup view, final int index) {
            // A null ad slot yields no page and a null key.
            final NativeAd2 curAd = ads.get(index);
            View v = null;
            if (curAd != null) {
                // Also stored in itemView so showAd can register the newest ad on it.
                itemView = LayoutInflater.from(context).inflate(AppResources.layout.duapps_ad_banner_item, null);

                //控制布局的背景颜色
                RelativeLayout bannerRelativeLayout
                        = (RelativeLayout) itemView.findViewById(AppResources.id.banner_rl);

                if (bgStyle == BackgroundStyle.STYLE_GREEN) {
                    bannerRelativeLayout.setBackgroundResource(AppResources.drawable.banner_ad_green_bg_selector);
                } else {
                    bannerRelativeLayout.setBackgroundResource(AppResources.drawable.banner_ad_bg_selector);
                }
                //控制关闭按钮的位置
                if (closeStyle == CloseStyle.STYLE_TOP) {
                    closeImageView = (ImageView) itemView.findViewById(AppResources.id.banner_close_top_iv);
                    closeImageView.setVisibility(VISIBLE);
                    View v1 = itemView.findViewById(AppResources.id.banner_close_bottom_iv);
                    v1.setVisibility(GONE);
                } else {
                    closeImageView = (ImageView) itemView.findViewById(AppResources.id.banner_close_bottom_iv);
                    closeImageView.setVisibility(VISIBLE);
                    View v2 = itemView.findViewById(AppResources.id.banner_close_top_iv);
                    v2.setVisibility(GONE);
                }

                closeImageView.setOnClickListener(closeListener);

                ImageView iconImg = (ImageView) itemView.findViewById(AppResources.id.banner_icon);
                TextView title = (TextView) itemView.findViewById(AppResources.id.banner_title);
                descTextView = (TextView) itemView.findViewById(AppResources.id.banner_desc);
                TextView btnCallToAction = (TextView) itemView.findViewById(AppResources.id.banner_btn);
                View blurView = itemView.findViewById(AppResources.id.banner_blur);
                //绑定信息
                descTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

                TextSwitcher switcher = (TextSwitcher) itemView.findViewById(AppResources.id.banner_desc_ts);

                // 控制闪光动画
                ShimmerLJYFrameLayout shimmerLayout = (ShimmerLJYFrameLayout) itemView.findViewById(AppResources.id.banner_shimmer);
                // Each shimmer sweep takes 2 s and restarts from the beginning when it repeats.
                shimmerLayout.setDuration(2000);
                shimmerLayout.setRepeatMode(ValueAnimator.RESTART);


                // The callback hides the icon on failure, or fills the blur view with a blurred
                // copy of the icon.
                ImageLoader.getInstance().displayImage(curAd.getIconUrl(), iconImg, new BlurImageListener(this,iconImg,blurView));

                title.setText(curAd.getTitle());
                descTextView.setText(curAd.getDescription());

                btnCallToAction.setText(curAd.getCallToAction());

                setupSwitcher(switcher, curAd.getDescription());

                shimmerLayout.startShimmer();


                shimmerLayout.setOnClickListener(this);

                // The page root's id equals its position in the list.
                itemView.setId(index);
                view.addView(itemView);
                v = itemView;
            }
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page.
            return POSITION_NONE;
        }

        @Override
        public void onClick(View v) {
        }
    }

    private class SwitcherRunnable implements Runnable {

        @Override
        public void run() {
            // Changes no views itself; it runs on the switch executor's thread and posts message 2
            // to the handler, delayed 2 s.
            handler.sendEmptyMessageDelayed(2, 2 * 1000L);
        }
    }

    private class AdLoadRunnable implements Runnable {

        @Override
        public void run() {
            // Runs on the load executor's thread, so every listener callback below arrives on that
            // thread.
            if (nativeAd == null) {
                AdLog.debug("BannerAdView", "nativeAd==null");
                if (listener != null && !errorReported) {
                    listener.onError("nativead is null");
                    errorReported = true;
                }
            }
            // A cached ad resets the miss count and is posted as message 1 for display.
            if (nativeAd != null && nativeAd.hasCachedAd()) {
                failCount = 0;
                NativeAd2 curAd = nativeAd.getCachedAd();
                if (curAd != null) {
                    if (listener != null && !errorReported) {
                        listener.onAdLoaded();
                        errorReported = true;
                    }
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = curAd;
                    handler.sendMessage(msg);

                } else {
                    if (listener != null && !errorReported) {
                        listener.onError("no ad");
                        errorReported = true;
                    }
                }
            } else {
                // Trace: the first empty poll requests a fill and sets failCount to 1; if the next
                // poll is still empty, the banner gives up below.
                if (failCount < 1) {
                    if (nativeAd != null) {
                        AdLog.debug("BannerAdView", "拉取广告");
                        failCount++;
                        nativeAd.fill();
                    }
                } else {
                    if (nativeAd != null) {

                        if (listener != null && !errorReported) {
                            listener.onError("no ad");
                            errorReported = true;
                        }
                        // Polling and switching stop before the refill is scheduled.
                        stopLoad();
                        stopSwitcher();
                        if (!destroyed) {
                            // Checked again under the view's monitor, which stopRefill also takes,
                            // so a second refill loop is not started while one exists.
                            synchronized (BannerAdView.this) {
                                if (refillExecutor == null && !destroyed) {
                                    //半小时后重新拉取，半小时之内都不会显示该广告
                                    AdLog.debug("BannerAdView", "没有广告了，半小时后再拉取");
                                    refillExecutor = Executors.newScheduledThreadPool(1);
                                    // First reload 30 minutes after giving up, then every 30
                                    // minutes after that.
                                    refillExecutor.scheduleWithFixedDelay(new RefillRunnable(),
                                            30 * 60 * 1000L, 30 * 60 * 1000L, TimeUnit.MILLISECONDS);
                                }
                            }
                            // Message 4 clears visible and hides the view on the handler thread.
                            Message msg = Message.obtain();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

        }
    }
}
