/*
 * Applies ImageLoader results to a NetworkImageView. An error shows the error image if one is set.
 * A response shows its bitmap when present, or else the default image if one is set. An immediate
 * response with animation enabled is not applied here; it is posted to the view through g, which
 * calls onResponse again as non-immediate.
 */
package com.mopub.volley.toolbox;

import com.mopub.volley.VolleyError;

// ❇️ 自内部类 - 图片响应监听
class f_2 implements ImageLoader.ImageListener{
    // ❇️ 网络图片View
    final NetworkImageView b;
    // ❇️ 是否推迟立即到达的响应
    final boolean a;

    f_2(final NetworkImageView mView, final boolean shouldAnimate){
        b = mView;
        a = shouldAnimate;

    }

    // ❇️ 执行错误请求
    @Override
    public final void onErrorResponse(final VolleyError volleyError){
        if (b.mErrorImageId != 0){
            b.setImageResource(b.mErrorImageId);
        }
    }

    // ❇️ 执行响应
    @Override
    public final void onResponse(final ImageLoader.ImageContainer container, final boolean responseIsImmediate){
        if (responseIsImmediate && a){
            b.post(new g(this, container));
            return;
        }
        if (container.getBitmap() != null){
            b.setImageBitmap(container.getBitmap());
        } else if (b.mDefaultImageId != 0){
            b.setImageResource(b.mDefaultImageId);
        }
    }

}
