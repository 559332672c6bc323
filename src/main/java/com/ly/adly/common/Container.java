/*
 * Contract for one placement. load prepares the view and reports through loadListener, show
 * displays it, and close, forceClose and destroy take it down; getTag identifies it.
 */
package com.ly.adly.common;

import android.app.Activity;

/**
 * A self-promotion placement that LyManager loads by name, shows, closes and destroys by tag.
 */
public interface Container {
    Object getTag();

    void show();

    void onShowed();

    void close();

    void destroy();

    void forceClose();

    /**
     * relativeTop is the top margin as a share of the screen height; scale scales the view.
     */
    void load(Activity activity, float relativeTop, float scale, LoadListener loadListener);
}
