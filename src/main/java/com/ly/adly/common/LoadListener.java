/*
 * Reports the result of an asynchronous load: success hands over the built root view, and failure
 * hands over a code and a message.
 */
package com.ly.adly.common;

import android.view.ViewGroup;

public interface LoadListener {
    void onLoadSuccess(ViewGroup view);

    void onLoadFailed(int code, String err);
}
