/*
 * Scales a view evenly around a pivot given in the view's own pixels. A scale of 1 keeps its size,
 * and 0.5 halves it on both axes.
 */
package com.ly.common.utils;

import android.view.View;

public class ViewScaleUtils {

    public static void setScale(View view, float pivotX, float pivotY, float scale) {
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
