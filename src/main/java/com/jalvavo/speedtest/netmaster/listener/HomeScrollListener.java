package com.jalvavo.speedtest.netmaster.listener;

/**
 * Pull-up callbacks of LoadScrollView, implemented by FunctionFragment.
 */
public interface HomeScrollListener {

    void onScrollMove(float moveY, boolean moveRock);

    void onScrollFinished();

    void onLoadStateChanged(int state);

    void onScrollReset();
}
