/*
 * Runs a timed rain of emoji pictures. startRain first clears any earlier rain and rebuilds a pool
 * of image views from the added drawables. It then subscribes an Rx chain that ticks every
 * dropFrequency ms and passes each tick through flatMap, map and filter helper objects that are
 * given this layout. Results are delivered on the main thread, where onImageReady attaches each
 * view and animates its fall. stopRain unsubscribes, clears animations and removes every child.
 * The pool and the subscription are the state shared by these methods and the helpers.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Overlay that lets the added emoji pictures fall from the top to the bottom. Every dropFrequency
 * ms a wave takes free views from imagePool; the rain lasts duration ms and each fall dropDuration
 * ms. A fallen view goes back to the pool (EmojiAnimationEndListener).
 */
public class EmojiRainLayout extends FrameLayout {

    private static final int POOL_SIZE = 24;
    private static final int EMOJI_SIZE_DP = 36;

    /**
     * Length of one rain in ms.
     */
    int duration = 3000;
    private int dropDuration = 2400;
    private int dropFrequency = 500;

    /**
     * Package-visible and recreated on every startRain, so views from an earlier rain are never
     * reused. It holds at most POOL_SIZE views.
     */
    Pools.SynchronizedPool<ImageView> imagePool;
    private final List<Drawable> emojis = new ArrayList<>();
    private final Random random = new Random();
    private Subscription subscription;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts every task to the main looper, so observeOn delivers on the UI thread, where views may
     * be added and animated.
     */
    private final Scheduler mainScheduler = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    });

    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoji(int resId) {
        emojis.add(ContextCompat.getDrawable(getContext(), resId));
    }

    public void clearEmojis() {
        emojis.clear();
    }

    public int getDuration() {
        return duration;
    }

    public boolean isRaining() {
        return subscription != null && !subscription.isUnsubscribed();
    }

    public void startRain() {
        // Stopping first keeps at most one subscription alive and removes the previous rain's
        // views before the pool is rebuilt.
        stopRain();
        initImagePool();
        // take uses integer division: with 3000 and 500 that is 6 ticks, the first at 500 ms and
        // the last at 3000 ms. A duration shorter than dropFrequency gives 0 ticks, so nothing
        // falls.
        subscription = Observable.interval(dropFrequency, TimeUnit.MILLISECONDS)
                .take(duration / dropFrequency)
                .flatMap(new EmojiDurationMapper(this))
                .map(new EmojiImageFactory(this))
                .filter(new EmojiVisibilityFilter(this))
                .observeOn(mainScheduler)
                .subscribe(new EmojiImageConsumer(this), new ErrorPrinter(this));
    }

    public void stopRain() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Animations are cleared before removal because setFillAfter would otherwise hold each
        // view at its end position.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
    }

    private void initImagePool() {
        imagePool = new Pools.SynchronizedPool<>(POOL_SIZE);
        // With no drawables the pool stays empty, which avoids the modulo by zero in the loop
        // below.
        if (emojis.isEmpty()) {
            return;
        }
        int size = ScreenUtils.dpToPx(EMOJI_SIZE_DP);
        for (int i = 0; i < POOL_SIZE; i++) {
            ImageView view = new ImageView(getContext());
            // Drawables are assigned in turn: with 3 emojis, views 0, 3, 6 and so on get the first
            // one.
            view.setImageDrawable(emojis.get(i % emojis.size()));
            view.setLayoutParams(new LayoutParams(size, size));
            imagePool.release(view);
        }
    }

    /**
     * Starts one fall from a random point above the top to a random point below the bottom.
     */
    void onImageReady(ImageView view) {
        // A view taken from the pool may still be attached from an earlier fall, so it is added
        // only once.
        if (view.getParent() == null) {
            addView(view);
        }
        int size = view.getLayoutParams().height;
        // Keeps the picture fully inside the width. The floor of 1 is needed because nextInt
        // requires a positive bound, for example when the layout is narrower than one emoji.
        int width = Math.max(getWidth() - size, 1);
        float startX = random.nextInt(width);
        float endX = random.nextInt(width);
        // Vertically the fall runs from one emoji size above the top, fully hidden, to one size
        // below the bottom.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, startX, Animation.ABSOLUTE, endX,
                Animation.ABSOLUTE, -size, Animation.ABSOLUTE, getHeight() + size);
        // The fall time is random, from dropDuration up to just under 1.5 times it: with 2400 that
        // is 2400 to 3599 ms.
        animation.setDuration(dropDuration + random.nextInt(dropDuration / 2));
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new EmojiAnimationEndListener(this, view));
        view.startAnimation(animation);
    }
}
