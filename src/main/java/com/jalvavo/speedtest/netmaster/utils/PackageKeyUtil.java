/*
 * Returns one of two fixed key strings: the first when the running package name equals the app's
 * own id, the second otherwise or when an exception is thrown, for example on a null context.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;

public class PackageKeyUtil {
    public  static String getPackageKey(Context context){
        try {
            String pkgName = context.getPackageName();
            if (pkgName.equals("com.jalvavo.speedtest.netmaster")) {
               return "xlLupV7muxkfq+gG9kkNnrFinvaRnDrRqC7ydCFVP34=";
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return "W2uQMmqTNDehDCz3c23wXjG8uqS5OEZIK4U2929ZYt0=";
    }
}
