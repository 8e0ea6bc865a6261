/*
 * Passes every subclass's base context through LanguageUtils.wrapContext before AppCompatActivity
 * attaches it, so resources resolve through the wrapped context.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.jalvavo.speedtest.netmaster.utils.LanguageUtils;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

}
