package com.duapps.ad.banner;

/**
 * 横幅广告的关闭按钮的样式
 */
public enum  CloseStyle {
    /**
     * This is read when a page is built, so set it before pages appear.
     */
    STYLE_TOP,//关闭按钮在顶部
    STYLE_BOTTOM//关闭按钮在底部
}
