/*
 * Base Container that owns a ContainerUI, lays out its view, adds it to the activity window's
 * decor view on show, removes it on close and releases it on destroy. A subclass is expected to
 * create containerUI and call addContainer before show, then callLoadSuccess to register with
 * LyManager and notify the listener. forceClose blocks later show calls but not onShowed or close.
 */
package com.ly.adly.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ly.adly.LyManager;
import com.ly.common.utils.ScreenUtils;
import com.ly.common.utils.ViewScaleUtils;

public abstract class ContainerAbs implements Container {

    /**
     * Nothing here sets it back to false, so once forced the container never shows again.
     */
    protected boolean forceClose = false;

    protected Object tag = null;
    protected Activity activity = null;
    protected ContainerUI containerUI = null;

    /**
     * A null tag becomes "tag" so getTag never returns null for LyManager's equals checks; all
     * such containers share that tag.
     */
    public ContainerAbs(Object tag) {
        this.tag = tag;
        if (this.tag == null) {
            this.tag = "tag";
        }
    }

    @Override
    public void show() {
        if (forceClose) {
            return;
        }
        if (containerUI == null) {
            return;
        }
        try {
            // activity is set only by addContainer; showing earlier hits a null activity, the
            // exception is caught and nothing appears. The view is removed from any old parent
            // first because addView rejects a view that already has one.
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (containerUI.getView().getParent() != null) {
                ((ViewGroup) containerUI.getView().getParent()).removeView(containerUI.getView());
            }
            decor.addView(containerUI.getView());
            containerUI.onShowed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowed() {
        if (containerUI == null) {
            return;
        }
        containerUI.onShowed();
    }

    /**
     * Network work is cancelled before detaching; containerUI is kept, so a later show can attach
     * it again.
     */
    @Override
    public void close() {
        if (containerUI != null) {
            containerUI.cancelNetWork();
            if (containerUI.getView().getParent() != null) {
                ((ViewGroup) containerUI.getView().getParent()).removeView(containerUI.getView());
            }
        }
    }

    /**
     * Afterwards containerUI is null, so show, onShowed, close and repeated destroy do nothing.
     */
    @Override
    public void destroy() {
        close();

        if (containerUI == null) {
            return;
        }
        containerUI.destroyView();
        containerUI = null;
    }

    @Override
    public void forceClose() {
        forceClose = true;
    }

    /**
     * The top margin is a fraction of screen height, e.g. height 1920 with relativeTop 0.25 gives
     * 480, and the view is centered horizontally. The activity is stored only when containerUI
     * exists.
     */
    protected void addContainer(Activity activity, float relativeTop, float scale) {
        if (containerUI == null) {
            return;
        }
        this.activity = activity;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight(activity) * relativeTop);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerUI.getView().setLayoutParams(layoutParams);
        ViewScaleUtils.setScale(containerUI.getView(),
                ScreenUtils.getScreenWidth(activity) / 2, 0, scale);
    }

    /**
     * LyManager.init replaces the manager's static activity with this one; the container joins the
     * shown list before the listener runs, and containerUI must still be set.
     */
    protected void callLoadSuccess(LoadListener loadListener) {
        LyManager.init(activity).addContainer(this);
        loadListener.onLoadSuccess(containerUI.getView());
    }

    /**
     * The fallback is repeated in case a subclass sets tag to null after construction.
     */
    @Override
    public Object getTag() {
        if (tag == null) {
            tag = "tag";
        }
        return tag;
    }
}
