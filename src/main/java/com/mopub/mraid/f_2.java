/*
 * Relays a failed native MRAID command back to the bridge: onFailure passes the stored bridge, the
 * stored command and the exception's message to MraidBridge.access$1200.
 */
package com.mopub.mraid;

// ❇️ 自子类 - 命令错误监听
class f_2 implements MraidNativeCommandHandler.MraidCommandFailureListener{
    // ❇️ 命令
    final MraidJavascriptCommand a;
    // ❇️ 桥接
    final MraidBridge b;

    f_2(final MraidBridge mraidBridge, final MraidJavascriptCommand mraidJavascriptCommand){
        b = mraidBridge;
        a = mraidJavascriptCommand;
    }

    @Override
    public final void onFailure(final MraidCommandException error){
        MraidBridge.access$1200(b, a, error.getMessage());
    }

}
