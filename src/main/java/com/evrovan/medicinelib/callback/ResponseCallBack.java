package com.evrovan.medicinelib.callback;

/**
 * Receives the result or error of a request, along with its host and vid.
 */
public interface ResponseCallBack {
    void onSuccess(final Object result, String host, int vid);

    void onFailure(final Throwable error, String host, int vid);
}
