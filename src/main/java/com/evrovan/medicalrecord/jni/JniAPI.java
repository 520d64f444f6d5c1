/*
 * Loads the jniapi native library and exposes its one key getter.
 */
package com.evrovan.medicalrecord.jni;

public class JniAPI {
	static {
		System.loadLibrary("jniapi");
	}
	public static native String getSecureKey();
	
}
