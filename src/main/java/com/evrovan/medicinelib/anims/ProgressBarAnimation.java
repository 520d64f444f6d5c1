/*
 * Grows a progress bar in fixed steps while a WebView is shown. Each step widens the bar through
 * its layout params and requests a layout. The animation counts as done just before the bar would
 * reach 90% of its full width. stop resets the width and hides both the WebView and the bar
 * container, while complete leaves the bar as it is.
 */
package com.evrovan.medicinelib.anims;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class ProgressBarAnimation extends Animation {

    private WebView mWebView;
    private RelativeLayout mProgressContainer;
    private View mProgressBar;
    private RelativeLayout.LayoutParams params;
    private int currentWidth;
    private int initWidth;
    private int totalWidth;
    private int interval;
    private int totalTime;
    private int step;
    private int frequency;

    public ProgressBarAnimation(WebView mWebView,
                                RelativeLayout mProgressContainer,
                                View mProgressBar,
                                int initWidth,
                                int totalWidth,
                                int interval,
                                int totalTime) {
        this.mWebView = mWebView;
        this.mProgressContainer = mProgressContainer;
        this.mProgressBar = mProgressBar;
        this.initWidth = initWidth;
        this.totalWidth = totalWidth;
        currentWidth = initWidth;
        this.interval = interval;
        this.totalTime = totalTime;
        // Example: initWidth 0, totalWidth 1000, interval 50 and totalTime 2000 give frequency 40
        // and step 25; isComplete turns true once currentWidth reaches 875, after 35 steps.
        this.frequency = totalTime / interval;
        this.step = (totalWidth - initWidth) / frequency;
        // The bar's own LayoutParams object is kept and changed in place, so each width change
        // takes effect only after requestLayout.
        params = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
    }


    @Override
    public boolean isComplete() {
        // Stops short of the full width; the remainder is left for the actual page load
        return currentWidth + step >= 0.9 * totalWidth;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public void animate() {
        if (!mWebView.isShown()) {
            mWebView.setVisibility(View.VISIBLE);
        }
        if (!mProgressContainer.isShown()) {
            mProgressContainer.setVisibility(View.VISIBLE);
        }
        currentWidth += step;
        params.width = currentWidth;
        mProgressBar.requestLayout();
    }

    @Override
    public void stop() {
        currentWidth = initWidth;
        params.width = currentWidth;
        mProgressBar.requestLayout();
        mWebView.setVisibility(View.GONE);
        mProgressContainer.setVisibility(View.GONE);
    }

    @Override
    public void complete() {

    }
}
