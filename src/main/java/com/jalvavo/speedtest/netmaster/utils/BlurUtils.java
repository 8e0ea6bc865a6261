/*
 * Blurs a bitmap cheaply and returns a small result. The source is scaled to an eighth each way,
 * then a radius-3 box blur runs along rows and then columns, twice over. The source bitmap is not
 * modified, and the context is not read.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur for the locker background: the bitmap is scaled down to an eighth and box-blurred twice in
 * plain Java; the small result is stretched back when drawn.
 */
public class BlurUtils {

    private static final int SCALE = 8;
    private static final int RADIUS = 3;

    public static Bitmap blur(Context context, Bitmap source) {
        // A 1000x600 source becomes 125x75. The floor of 1 keeps a source under 8 px from giving a
        // size of 0.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        // copy gives a mutable ARGB_8888 bitmap, which setPixels requires.
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Repeating the box pass spreads the blur further and gives a smoother falloff than a
        // single pass.
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxBlur(pixels, width, height, true);
            pixels = boxBlur(pixels, width, height, false);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    private static int[] boxBlur(int[] in, int width, int height, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window covers up to 7 pixels and is clipped at the edges, so edge pixels
                // average fewer: the first pixel in a line averages 4.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[horizontal ? line * width + k : k * width + line];
                    // An unsigned shift keeps alpha in 0-255; a signed shift would turn alpha
                    // above 127 negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                // Each channel is averaged on its own and stays within 0-255, so the shifted
                // channels never overlap.
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return out;
    }
}
