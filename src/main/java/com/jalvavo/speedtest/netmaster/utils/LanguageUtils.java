/*
 * Switches the app's UI language. It maps display names to locale tags, applies a chosen locale or
 * the system locale to the application Resources configuration, and stores the choice in
 * PrefsHelper under pref_language, pref_country and pref_language_choose_auto. applySavedLanguage
 * replays that stored choice, and wrapContext builds a context with the stored locale on Android N
 * and later, so both rely on setLocale or useSystemLocale having written the preferences first. It
 * also classifies the current process by name. Exceptions are printed and swallowed, which leaves
 * the previous configuration in place.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;

public class LanguageUtils {


    /**
     * Keys are display names shown to the user; values are a language code, optionally followed by
     * a hyphen and a country code, which splitLocale separates.
     */
    public static ArrayMap<String, String> languageMap = new ArrayMap<String, String>();

    static {
        languageMap.put("English", "en");
        languageMap.put("Русский", "ru");
        languageMap.put("Português", "pt");
        languageMap.put("Español", "es");
        languageMap.put("Bahasa Indonesia", "in");
        languageMap.put("Deutsch", "de-DE");
        languageMap.put("Italiano", "it-IT");
        languageMap.put("Français", "fr-FR");
        languageMap.put("ไทย", "th");
        languageMap.put("العربية", "ar");
        languageMap.put("فارسی", "fa");
        languageMap.put("Türk", "tr");
        languageMap.put("日本語", "ja-JP");
        languageMap.put("ελληνικά", "el");
        languageMap.put("Dansk", "da");
        languageMap.put("Tiếng Việt", "vi");
        languageMap.put("Melayu", "ms");
        languageMap.put("हिंदी", "hi");
        languageMap.put("한국의", "ko-KR");
        languageMap.put("Polski", "pl-PL");
        languageMap.put("简体中文", "zh-CN");
        languageMap.put("繁体中文", "zh-HK");
        // Both puts use the same key, so the second replaces the first and that name maps to
        // zh-TW.
        languageMap.put("繁体中文", "zh-TW");
    }

    /**
     * Builds a Locale from language and country, applies it to the application Resources, then
     * persists it; an empty language leaves everything unchanged.
     */
    public static void setLocale(String languageName, String language, String country, Context context) {

        try {
            if (country == null) {
                country = "";
            }
            if (!TextUtils.isEmpty(language)) {
                Locale locale = new Locale(language, country);
                Resources resources = context.getApplicationContext().getResources();
                if (resources != null) {

                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Configuration conf = resources.getConfiguration();
                    if (conf != null) {
                        // From API 17 setLocale is used, which also sets the layout direction;
                        // older releases only have the public locale field.
                        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                            conf.setLocale(locale);
                        }
                        else {
                            conf.locale = locale;
                        }
                        resources.updateConfiguration(conf, dm);
                        // A display name marks an explicit user pick, so it is saved and automatic
                        // switching is turned off; replays from applySavedLanguage pass null and
                        // leave the flag as it is.
                        if (!TextUtils.isEmpty(languageName)) {
                            PrefsHelper.Store.getInstance(context.getApplicationContext()).put("pref_whole_langueg", languageName);
                            // disable auto-switching language
                            PrefsHelper.Store.getInstance(context.getApplicationContext()).put("pref_language_choose_auto", false);
                        }
                        PrefsHelper.Store.getInstance(context.getApplicationContext()).put("pref_language", language);
                        PrefsHelper.Store.getInstance(context.getApplicationContext()).put("pref_country", country);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void applyLocale(String languageName, Context context) {
        try {
            // For "Deutsch" this gives ["de", "DE"]; an unknown name gives null, and nothing is
            // applied.
            String[] localeArray = splitLocale(languageName);
            if (localeArray != null) {
                setLocale(languageName, localeArray[0], localeArray[1], context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public static void useSystemLocale(Context context) {
        try {
            Resources resources = context.getApplicationContext().getResources();
            if (resources != null) {
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                if (conf != null) {
                    if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                        conf.setLocale(Locale.getDefault());
                    }
                    else {
                        conf.locale = Locale.getDefault();
                    }
                    // These are read after the default was set, so they describe the system
                    // locale, for example "en" and "US", and are stored with the auto flag set to
                    // true.
                    String language = conf.locale.getLanguage();
                    String country = conf.locale.getCountry();
                    resources.updateConfiguration(conf, dm);
                    PrefsHelper.Store.getInstance(context.getApplicationContext()).put("pref_language_choose_auto", true);
                    PrefsHelper.Store.getInstance(context.getApplicationContext()).put("pref_language", language);
                    PrefsHelper.Store.getInstance(context.getApplicationContext()).put("pref_country", country);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Writes to WifiBoosterPrefs, a store separate from the PrefsHelper keys the other methods
     * read.
     */
    public static void saveLanguage(Context context, String language, String country) {
        WifiBoosterPrefs.getInstance().setSpSystemLan(context, language);
        WifiBoosterPrefs.getInstance().setSpSystemCountry(context, country);
    }

    /**
     * Gives "en-US" for English in the US, or just "en" when the default locale has no country.
     */
    public static String getCurrentLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            language += "-" + country;
        }
        return language;
    }

    /**
     * Reverse lookup that returns the first display name whose tag equals the argument ("de-DE"
     * gives "Deutsch") or null when none matches; the tag must include the country exactly as
     * stored, and a null argument throws NullPointerException.
     */
    public static String getLanguageName(String languageNestedName) {
        String locale = null;
        for (Map.Entry<String, String> entry : languageMap.entrySet()) {
            if (languageNestedName.equals(entry.getValue())) {
                locale = entry.getKey();
                break;
            }
        }
        return locale;
    }

    public static void applySavedLanguage(Context context) {
        try {
            boolean isAutoChoose = PrefsHelper.Store.getInstance(context.getApplicationContext()).get("pref_language_choose_auto", false);
            // In auto mode the current system default is applied again on every call.
            if (isAutoChoose) {
                useSystemLocale(context);
            } else {
                String language = PrefsHelper.Store.getInstance(context).get("pref_language", "");
                String country = PrefsHelper.Store.getInstance(context).get("pref_country", "");
                // With no saved language the system locale is applied; the setLocale call that
                // follows then returns without change because its language is empty.
                if (TextUtils.isEmpty(language)) {
                    useSystemLocale(context);
                }
                setLocale(null, language, country, context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public static String[] splitLocale(String languageNestedName) {
        String[] result = null;
        if (!TextUtils.isEmpty(languageNestedName)) {
            if (languageMap.containsKey(languageNestedName)) {
                result = new String[2];
                String temp = languageMap.get(languageNestedName);
                // "zh-CN" becomes ["zh", "CN"]; a tag without a hyphen gets an empty country, so
                // callers can always read both slots.
                if (temp.contains("-")) {
                    String[] temps = temp.split("-");
                    result[0] = temps[0];
                    result[1] = temps[1];
                } else {
                    result[0] = temp;
                    result[1] = "";
                }
            }
        }
        return result;
    }

    /**
     * @param context
     * @return a localized context for Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N to support full language languageConfig
     */
    public static Context wrapContext(Context context) {
        Context localizedContext = context;
        // Below N the same context is returned, and the locale comes only from the Resources
        // update done by setLocale or useSystemLocale.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            localizedContext = createLocaleContext(context);
        }
        return localizedContext;
    }

    @TargetApi(android.os.Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context) {
        Context localizedContext = context;
        try {
            Resources resources = context.getResources();
            String language = PrefsHelper.Store.getInstance(context).get("pref_language", "");
            String countryCode = PrefsHelper.Store.getInstance(context).get("pref_country", "");
            Locale locale = null;
            // An empty stored language falls back to the device default; any failure returns the
            // original context.
            if (TextUtils.isEmpty(language)) {
                locale = Locale.getDefault();
            } else {
                locale = new Locale(language, countryCode);
            }

            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            // On N and later resources are resolved against the locale list, so setting only the
            // primary locale would not be enough.
            configuration.setLocales(new LocaleList(locale));
            localizedContext = context.createConfigurationContext(configuration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localizedContext;
    }

    /**
     * Returns "ui" for the main process, whose name equals the package name, a tag for each of
     * three known ":" suffixes, and "others" for anything else or when no name is found.
     */
    public static String getProcessType(Context context) {

        String processName = AppUtil.getCurrentProcessName();
        if (processName == null) {
            // When the first lookup gives null, a second lookup keyed by this process id is tried.
            processName = AppUtil.getProcessCmdline(android.os.Process.myPid());
        }
        if (TextUtils.isEmpty(processName)) {
            return "others";
        }
        if (processName.equals(context.getPackageName())) {
            return "ui";
        } else if (processName.equals(context.getPackageName() + ":ScanService")) {
            return "scanservice";
        } else if (processName.equals(context.getPackageName() + ":remote_bg")) {
            return "remote_bg";
        } else if (processName.equals(context.getPackageName() + ":tclApplockLibService")) {
            return "applock";
        } else {
            return "others";
        }
    }
}
