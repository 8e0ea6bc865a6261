/*
 * Lists an auto-detection entry followed by fixed language names and marks the current choice,
 * using the stored language name, or the current locale's name when nothing has been chosen.
 * Tapping a row applies the matching locale (or the system locale for auto), sends an
 * event_broad_language broadcast limited to this package, restarts MainActivity in a cleared task
 * and closes. attachBaseContext wraps the base context through LanguageUtils, so this screen
 * itself is shown in the stored language. Selection lives in each LanguageItem's selected flag,
 * which the adapter reads to draw the highlight.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.LanguageUtils;
import com.jalvavo.speedtest.netmaster.utils.PrefsHelper;

import java.util.ArrayList;

public class MultiLanguageActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private LanguageAdapter adapter;
    private Intent mainIntent, broadcastIntent;

    /**
     * These display names are compared with the stored preference in buildLanguageItems and are
     * passed unchanged to LanguageUtils.applyLocale.
     */
    private String[] languageNames = new String[]{"English", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "Portugu\u00eas", "Espa\u00f1ol",
            "Bahasa Indonesia", "Deutsch", "Italiano", "Fran\u00e7ais", "\u0e44\u0e17\u0e22",
            "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "\u0641\u0627\u0631\u0633\u06cc", "T\u00fcrk",
            "\u65e5\u672c\u8a9e", "\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "Dansk", "Ti\u1ebfng Vi\u1ec7t",
            "Melayu", "\u0939\u093f\u0902\u0926\u0940", "\ud55c\uad6d\uc758", "Polski", "\u7b80\u4f53\u4e2d\u6587",
            "\u7e41\u4f53\u4e2d\u6587"};

    /**
     * One list row: its display name and whether it shows the selected style.
     */
    private class LanguageItem {
        boolean selected = false;
        String name;

        LanguageItem(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }

    /**
     * Reads languageItems directly, so changes to selection show up only after
     * notifyDataSetChanged.
     */
    private class LanguageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return languageItems.size();
        }

        public LanguageItem getItemAt(int position) {
            return languageItems.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MultiLanguageActivity.this).inflate(R.layout.item_language, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.textview);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LanguageItem languageItem = getItemAt(position);
            viewHolder.nameView.setText(languageItem.name);
            // A selected row gets the highlight color and a visible icon; other rows use the
            // normal color and have the icon GONE.
            if (languageItem.selected) {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.new_background_color));
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.language_text));
                viewHolder.iconView.setVisibility(View.GONE);
            }
            return convertView;
        }


        class ViewHolder {
            private TextView nameView;
            private ImageView iconView;
        }
    }

    private ArrayList<LanguageItem> languageItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multilanguage);

        applyTaskDescription();

        Toolbar toolbar = (Toolbar) findViewById(R.id.language_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.change_language);
            actionBar.setElevation(0.0F);
        }
        initData();
        initListView();
    }

    protected void applyTaskDescription() {
        // TaskDescription needs API 21 or later; below that, the recents entry keeps its default
        // look.
        if (Build.VERSION.SDK_INT >= 21) {//5.0
            int color = getResources().getColor(R.color.task_description_bg);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getString(R.string.app_name), null, color);
            setTaskDescription(taskDescription);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    protected void initData() {
        buildLanguageItems();
    }

    protected void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every flag first so exactly one row is marked selected after the tap.
        clearSelection();
        LanguageItem languageItem = languageItems.get(position);
        languageItem.selected = true;
        // Matches by the localized auto-detection label, which is also what is stored as the
        // preference, so buildLanguageItems can later recognise the auto choice.
        if (languageItem.name.equals(getString(R.string.auto_detection))) {
            PrefsHelper.Store.getInstance(this).put("pref_whole_langueg", getString(R.string.auto_detection));
            LanguageUtils.useSystemLocale(this);
        } else {
            LanguageUtils.applyLocale(languageItem.name, this);

        }
        broadcastIntent = new Intent();
        broadcastIntent.setAction("event_broad_language");
        // Setting the package limits delivery to receivers inside this app.
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
        mainIntent = new Intent(MultiLanguageActivity.this, MainActivity.class);
        mainIntent.putExtra("switch_language", true);
        // Clearing the task makes every screen start again under the new locale.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        adapter.notifyDataSetChanged();
        finish();
    }

    private void clearSelection() {
        for (LanguageItem languageItem : languageItems) {
            languageItem.selected = false;
        }
    }

    private void buildLanguageItems() {
        // Defaults to "" when no language has ever been chosen.
        String chosedLanguage = PrefsHelper.Store.getInstance(this).get("pref_whole_langueg", "");

        //no explicit choice: use the name of the current locale
        if (TextUtils.isEmpty(chosedLanguage) || (chosedLanguage != null && chosedLanguage.equals(getString(R.string.auto_detection)))) {
            chosedLanguage = LanguageUtils.getLanguageName(LanguageUtils.getCurrentLocale());
        }
        // When the auto flag is set, only the auto row is selected, even if a language name also
        // matches. Example: stored "Deutsch" with auto false selects the Deutsch row and leaves
        // the auto row unselected.
        boolean auto = PrefsHelper.Store.getInstance(this).get("pref_language_choose_auto", false);
        languageItems.add(new LanguageItem(getString(R.string.auto_detection), auto));
        for (String language : languageNames) {
            if (language.equals(chosedLanguage) && !auto) {
                languageItems.add(new LanguageItem(language, true));
            } else {
                languageItems.add(new LanguageItem(language, false));
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context must be wrapped before super.attachBaseContext so that resources resolve in
        // the chosen locale.
        newBase = LanguageUtils.wrapContext(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen without restarting MainActivity or sending the language
        // broadcast.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
