/*
 * Read-only contract for a pull-to-zoom container with root view type T: header, zoom and root
 * views, styled attributes and state flags.
 */
package com.pritarix.citizens.ui.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    View getHeaderView();

    T getPullRootView();

    View getZoomView();

    void handleStyledAttributes(TypedArray typedArray);

    boolean isHideHeader();

    boolean isParallax();

    boolean isPullToZoomEnabled();

    boolean isZooming();
}
