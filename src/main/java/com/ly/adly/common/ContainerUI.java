/*
 * A container's root view, plus hooks for when it is shown, for cancelling its network work and
 * for tearing it down.
 */
package com.ly.adly.common;

import android.view.ViewGroup;

/**
 * The view of a container, and the network work behind it.
 */
public interface ContainerUI {
    ViewGroup getView();

    void onShowed();

    void cancelNetWork();

    void destroyView();
}
