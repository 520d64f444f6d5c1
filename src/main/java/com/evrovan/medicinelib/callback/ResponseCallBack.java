package com.evrovan.medicinelib.callback;

/**
 * Receives the result or error of a request, along with its URL and request code.
 */
public interface ResponseCallBack {
    void onSuccess(final Object result, String url, int requestCode);

    void onFailure(final Throwable error, String url, int requestCode);
}
