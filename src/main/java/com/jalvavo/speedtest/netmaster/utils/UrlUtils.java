package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.util.Patterns;

import com.jalvavo.speedtest.netmaster.R;

import java.net.URLEncoder;

/**
 * Tells typed addresses from search words, and builds the search page for the words from the
 * search_engine_url setting (one %s for the encoded words).
 */
public class UrlUtils {

    public static boolean isSearchText(String text) {
        String trimmed = text.trim();
        return trimmed.contains(" ") || !Patterns.WEB_URL.matcher(trimmed).matches();
    }

    /**
     * Null when the words cannot be encoded.
     */
    public static String toSearchUrl(Context context, String text) {
        try {
            return String.format(context.getString(R.string.search_engine_url), URLEncoder.encode(text.trim(), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
