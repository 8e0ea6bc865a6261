// Stand-in for Facebook Audience Network's NativeAd (obfuscated name ac): a type the mediation SDK could hand over; never made here.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public abstract class ac {
    /** Title. */
    public abstract String h();

    /** Body text. */
    public abstract String j();

    /** Call to action. */
    public abstract String k();

    /** Social context. */
    public abstract String l();

    /** Icon. */
    public abstract Image e();

    /** Cover image. */
    public abstract Image f();

    /** Unregisters the ad's views. */
    public void x() {
    }

    /** Registers the view and the views that take clicks. */
    public void a(View view, List<View> clickViews) {
    }

    /** Downloads the image into the view; the stand-in fetches nothing. */
    public static void a(Image image, ImageView view) {
    }

    public abstract static class Image {
        /** The image URL. */
        public abstract String a();
    }
}
