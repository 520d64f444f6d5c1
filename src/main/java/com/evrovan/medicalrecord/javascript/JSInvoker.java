/*
 * Forwards calls from page JavaScript in a WebView to a native JSCallback. Script calls
 * action(name, json) or editPrescription(json). Each recognised name maps to one CODE_ constant,
 * and the call is posted to the WebView, so the callback runs on the UI thread rather than on the
 * JavaScript bridge thread. The JSON string is handed on as received, without parsing, and names
 * that match no branch do nothing.
 */
package com.evrovan.medicalrecord.javascript;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evrovan.medicalrecord.callback.JSCallback;

public class JSInvoker {

    /**
     * Passed as the first callback argument so the receiver can tell which page action fired; each
     * value is sent by exactly one place below, and CODE_EDIT_PRESCRIPTION is sent only by
     * editPrescription.
     */
    public static final int CODE_EDIT_PRESCRIPTION = 0;
    public static final int CODE_SHARE = 1;
    public static final int CODE_SHARE_VIEW = 2;
    public static final int CODE_SHOWPATENT_BY_HERB = 3;
    public static final int CODE_SHOWPRESC_BY_HERB = 4;
    public static final int CODE_SHIFANG = 5;
    public static final int CODE_VIDEO_INFO = 6;
    public static final int CODE_VIDEO_PLAY = 7;

    /**
     * Both fields are set once in the constructor; the WebView is used only for its post queue.
     */
    private JSCallback callback;
    private WebView mWebView;

    public JSInvoker(JSCallback callback, WebView mWebView) {
        this.callback = callback;
        this.mWebView = mWebView;
    }

    @JavascriptInterface
    public void action(final String arg) {}

    /**
     * The action name is compared with equals called on each literal, so a null action matches
     * nothing and does not throw. For example, action "videoPlay" with jsondata "{...}" posts a
     * Runnable that calls callback.JSCallback(7, "{...}").
     */
    @JavascriptInterface
    public void action(String action, final String jsondata) {
        if ("getAnnotation".equals(action)) {
            // Methods marked JavascriptInterface are called on a background thread, so every
            // branch posts its work to the WebView's UI thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        } else if ("editAnnotation".equals(action)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        } else if ("share".equals(action)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    callback.JSCallback(CODE_SHARE, jsondata);
                }
            });
        } else if("showShareView".equals(action)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    callback.JSCallback(CODE_SHARE_VIEW, jsondata);
                }
            });
        } else if ("showPatentByHerb".equals(action)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    callback.JSCallback(CODE_SHOWPATENT_BY_HERB, jsondata);
                }
            });
        } else if ("showPrescriptionByHerb".equals(action)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    callback.JSCallback(CODE_SHOWPRESC_BY_HERB, jsondata);
                }
            });
        } else if ("shifang".equals(action)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    callback.JSCallback(CODE_SHIFANG, jsondata);
                }
            });
        } else if ("videoInfo".equals(action)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    callback.JSCallback(CODE_VIDEO_INFO, jsondata);
                }
            });
        } else if ("videoPlay".equals(action)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    callback.JSCallback(CODE_VIDEO_PLAY, jsondata);
                }
            });
        }
    }

    /**
     * Separate entry point from the page; it posts CODE_EDIT_PRESCRIPTION with the given data, in
     * the same way as the branches of action.
     */
    @JavascriptInterface
    public void editPrescription(final String prescriptionData) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                callback.JSCallback(CODE_EDIT_PRESCRIPTION, prescriptionData);
            }
        });
    }
}
