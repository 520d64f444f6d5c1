/*
 * Callback taking an integer type plus any number of untyped values.
 */
package com.evrovan.medicalrecord.callback;

public interface JSCallback {

    public void JSCallback(int type, Object... values);
}
