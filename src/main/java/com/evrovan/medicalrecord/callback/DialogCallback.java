/*
 * Callback reporting a dialog's integer result code and untyped data.
 */
package com.evrovan.medicalrecord.callback;

public interface DialogCallback {
	
    public void dialogCallback(int resultCode, Object data);
}
