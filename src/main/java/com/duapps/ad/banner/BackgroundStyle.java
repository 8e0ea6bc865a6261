package com.duapps.ad.banner;

/**
 * 横幅广告背景的样式
 */
public enum  BackgroundStyle {
    /**
     * This is read when a page is built, so set it before pages appear.
     */
    STYLE_BLUE,//默认是蓝色
    STYLE_GREEN//绿色
}
