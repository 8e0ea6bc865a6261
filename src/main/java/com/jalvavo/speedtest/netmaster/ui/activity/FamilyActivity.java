/*
 * Fills a page of four app recommendations and wires one button to each. Each onResume re-checks
 * whether the music package is installed (only while the music-ad preference is on), sets the icon
 * and name of the first and third slots, then rebuilds the items list of (store URL, button label,
 * package) triples. It then restyles the description text and gives every button its label and a
 * FamilyItemClickListener carrying its index. The list is filled on the first resume and
 * overwritten in place afterwards, so button i always matches items entry i.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.ArrayList;

/**
 * Shows four recommended apps, each item being (itemUrl, itemAction, itemPack),
 * with a button that opens the app or its store page.
 */
public class FamilyActivity extends BaseAppCompatActivity {
    //ad contents
    ArrayList<String[]> items = new ArrayList<>();
    /**
     * Filled in initViews in buttonIds order, so index i here is the same slot as items.get(i) and
     * the index handed to that button's listener.
     */
    ArrayList<Button> buttons = new ArrayList<>();

    private Toolbar toolbar;
    /**
     * Exactly four ids; bindButtons loops over a fixed count of 4, so this array, buttons and
     * items must each hold at least four entries.
     */
    private int[] buttonIds = new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
    private TextView contentText;
    private ImageView appIconOne;
    private TextView appNameOne;
    private ImageView appIconThree;
    private TextView appNameThree;

    private int pageIndex;


    /**
     * Only refreshed in onResume while the music-ad preference is on; buildItems and
     * updateContentText read it only in that same case.
     */
    private boolean musicInstalled = false;//music app has been installed or not

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adwall_layout);
        // Views must be looked up here, because onResume writes to them before anything else
        // touches them.
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0.0F);
        }

        for (int id : buttonIds) {
            Button button = (Button) findViewById(id);
            buttons.add(button);
        }

        contentText = ((TextView) findViewById(R.id.content1));

        appIconOne = (ImageView) findViewById(R.id.icon1);
        appNameOne = ((TextView) findViewById(R.id.app_name_1));

        appNameThree = ((TextView) findViewById(R.id.app_name_3));
        appIconThree = (ImageView) findViewById(R.id.app_icon_3);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Three slot layouts: music ad on and music installed shows the security app first and
        // music third; music ad on but not installed swaps them so music comes first; music ad off
        // shows the security app first and the flashlight third.
        if (WifiBoosterPrefs.getInstance().isMusicAd()) {
            musicInstalled = AppUtil.isAppInstalled(this, "com.jalvavo.music");
            if (musicInstalled) {
                appIconOne.setImageResource(R.drawable.icon1);
                appNameOne.setText(getString(R.string.app_hisecurity));
                appIconThree.setImageResource(R.drawable.icon5);
                appNameThree.setText(getString(R.string.app_music_name));
            } else {
                appIconOne.setImageResource(R.drawable.icon5);
                appNameOne.setText(getString(R.string.app_music));
                appIconThree.setImageResource(R.drawable.icon1);
                appNameThree.setText(getString(R.string.app_hisecurity));
            }
        } else {
            appIconOne.setImageResource(R.drawable.icon1);
            appNameOne.setText(getString(R.string.app_hisecurity));
            appIconThree.setImageResource(R.drawable.icon3);
            appNameThree.setText(getString(R.string.app_flashlight));
        }

        // Must run after musicInstalled is updated above, because buildItems uses it both to order
        // the list and to choose the music entry's open or install label.
        buildItems();

        updateContentText();

        pageIndex = 0;
        // Rebinding after every rebuild makes button labels reflect install state at this resume,
        // e.g. after the user returns from the store.
        bindButtons();
    }

    /**
     * Builds three fixed entries plus one variable entry: music when the music-ad preference is
     * on, flashlight otherwise. Each entry's second element is the open or install label, decided
     * by an install check made at the moment of building.
     */
    private void buildItems() {
        String[] hisecurity_item = new String[]{
                //itemUrl: store page of the app, with a referrer parameter
                "https://play.google.com/store/apps/details?id=com.jalvavo.antivirus.applock.wifi" +
                        "&referrer=utm_source%3Dnetbooster%26utm_medium%3Dfamily%26utm_term%3Dfamily%26utm_content" +
                        "%3Dfamily%26utm_campaign%3Dfamily",
                //itemAction: Determine what kind of action should execute when user click Button
                AppUtil.isAppInstalled(this, "com.jalvavo.antivirus.applock.wifi") ? getString(R.string.app_open) : getString(R.string.app_install),
                //itemPack: Package name
                "com.jalvavo.antivirus.applock.wifi"};

        String[] musicbooster_item = new String[]{
                "https://play.google.com/store/apps/details?id=com.jalvavo.proxy.freevpn" +
                        "&referrer=utm_source%3Dnetbooster%26utm_campaign%3Dfamily",
                AppUtil.isAppInstalled(this, "com.jalvavo.proxy.freevpn") ? getString(R.string.app_open) : getString(R.string.app_install), "com.jalvavo.proxy.freevpn"
        };


        String[] alarm_item = new String[]{
                "https://play.google.com/store/apps/details?id=com.health.alarm.wakeup.clock" +
                        "&referrer=utm_source%3Dnet%2520booster%26utm_medium%3Dfamily%26utm_term%3Dfamily%26utm_content" +
                        "%3Dfamily%26utm_campaign%3Dfamily",
                AppUtil.isAppInstalled(this, "com.health.alarm.wakeup.clock") ? getString(R.string.app_open) : getString(R.string.app_install), "com.health.alarm.wakeup.clock"
        };
        //number of items built on an earlier resume
        int oldSize = items.size();

        // With the music ad on, an installed music app moves to third place, behind the security
        // and VPN entries; when it is not installed it goes first, matching the first slot chosen
        // in onResume.
        if (WifiBoosterPrefs.getInstance().isMusicAd()) {
            String[] music_item = new String[]{
                    WifiBoosterPrefs.getInstance().getMusicUrl(),
                    musicInstalled ? getString(R.string.app_open) : getString(R.string.app_install), "com.jalvavo.music"};
            if (musicInstalled) {
                // A non-empty list can only hold the four entries added on an earlier resume, so
                // set() replaces them and keeps the size at four; adding again would push the list
                // to eight.
                if (oldSize > 0) {
                    items.set(0, hisecurity_item);
                    items.set(1, musicbooster_item);
                    items.set(2, music_item);
                    items.set(3, alarm_item);
                } else {
                    items.add(hisecurity_item);
                    items.add(musicbooster_item);
                    items.add(music_item);
                    items.add(alarm_item);
                }
            } else {
                if (oldSize > 0) {
                    items.set(0, music_item);
                    items.set(1, musicbooster_item);
                    items.set(2, hisecurity_item);
                    items.set(3, alarm_item);
                } else {
                    items.add(music_item);
                    items.add(musicbooster_item);
                    items.add(hisecurity_item);
                    items.add(alarm_item);
                }
            }

        } else {
            String[] flashlight_item = new String[]{
                    "https://play.google.com/store/apps/details?id=com.jalvavo.camera.flashlight.torch.compass" +
                            "&referrer=utm_source%3Dnetbooster%26utm_medium%3Dfamily%26utm_term%3Dfamily%26utm_content" +
                            "%3Dfamily%26utm_campaign%3Dfamily",
                    AppUtil.isAppInstalled(this, "com.jalvavo.camera.flashlight.torch.compass") ? getString(R.string.app_open) : getString(R.string.app_install),
                    "com.jalvavo.camera.flashlight.torch.compass"
            };
            // Same rule as above: overwrite the four earlier entries on later resumes and add them
            // only on the first.
            if (oldSize > 0) {
                items.set(0, hisecurity_item);
                items.set(1, musicbooster_item);
                items.set(2, flashlight_item);
                items.set(3, alarm_item);
            } else {
                items.add(hisecurity_item);
                items.add(musicbooster_item);
                items.add(flashlight_item);
                items.add(alarm_item);
            }
        }


    }

    /**
     * bind button click event & text.
     */
    private void bindButtons() {
        for (int i = 0; i < 4; i++) {
            // Element 1 of each entry is the open or install label.
            buttons.get(i).setText(items.get(i)[1]);
            // A new listener replaces the previous one, so each click uses the index and items
            // from the latest resume.
            buttons.get(i).setOnClickListener(new FamilyItemClickListener(this, i));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * '(Sponsored)' need to present in different style.
     */
    private void updateContentText() {
        // Default description, used when the music ad is off and also when music is installed.
        String hisTxt = this.getString(R.string.app_hisecurity_content) + "(" + this.getString(R.string.startup_activity_ad_sponsored) + ")";
        if (WifiBoosterPrefs.getInstance().isMusicAd()) {
            if (musicInstalled) {
                hisTxt = this.getString(R.string.app_hisecurity_content) + "(" + this.getString(R.string.startup_activity_ad_sponsored) + ")";
            } else {
                hisTxt = this.getString(R.string.app_music_content) + "(" + this.getString(R.string.startup_activity_ad_sponsored) + ")";
            }
        }

        // The split point is one character before the first "(". With "Abc(Sp)", indexOf gives 3
        // and end becomes 2, so the size-12 span covers "Ab" and the size-10 span covers "c(Sp)".
        int end = hisTxt.indexOf("(") - 1;
        SpannableString sb = new SpannableString(hisTxt);
        sb.setSpan(new TextAppearanceSpan(this, R.style.discover_hisecurity_size_12), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The smaller style runs from end through the final character, which includes the whole
        // "(Sponsored)" suffix.
        sb.setSpan(new TextAppearanceSpan(this, R.style.discover_hisecurity_size_10), end, hisTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(sb);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so no menu selection is passed on to the default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
