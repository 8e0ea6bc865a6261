/*
 * Runnable that the image listener posts to the view; run replays the stored container with
 * responseIsImmediate false, so the listener applies it directly instead of posting again.
 */
package com.mopub.volley.toolbox;

// ❇️ 自内部类 - 推迟响应
class g implements Runnable{
    // ❇️ 图片监听
    final f_2 b;
    // ❇️ 图片容器
    final ImageLoader.ImageContainer a;

    g(final f_2 imageResponseListener, final ImageLoader.ImageContainer imageContainer){
        b = imageResponseListener;
        a = imageContainer;

    }

    // ❇️ 执行任务
    @Override
    public final void run(){
        b.onResponse(this.a, false);
    }

}
