/*
 * A checked exception type that only passes an optional message and cause up to Exception.
 */
package com.evrovan.medicalrecord.detect.exception;

public class HosterOfflineException extends Exception {

    private static final long serialVersionUID = 575148880025140974L;

    public HosterOfflineException() {
        super();

    }

    public HosterOfflineException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

    }

    public HosterOfflineException(String detailMessage) {
        super(detailMessage);
    }

}
