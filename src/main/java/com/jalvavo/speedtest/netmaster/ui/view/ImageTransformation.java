/*
 * Rounds a bitmap's corners for Picasso. It paints the source through a shader into a rounded
 * rectangle on a new bitmap of the same size, so everything outside that rectangle stays
 * transparent, including a margin band on every side. key joins radius, margin and scope, so
 * Picasso's cache keeps results of different settings apart.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners by radius px, inset by margin px.
 */
public class ImageTransformation implements Transformation {

    public enum TransformScope {
        ALL
    }

    private final int radius;
    private final int margin;
    private final TransformScope scope;

    public ImageTransformation(int radius, int margin, TransformScope scope) {
        this.radius = radius;
        this.margin = margin;
        this.scope = scope;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP only matters outside the source's edges, and the rectangle lies within the source,
        // so only real pixels are sampled.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "ImageTransformation(radius=" + radius + ", margin=" + margin + ", scope=" + scope + ")";
    }
}
