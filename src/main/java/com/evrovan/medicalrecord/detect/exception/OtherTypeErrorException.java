/*
 * A checked exception type that only passes an optional message and cause up to Exception.
 */
package com.evrovan.medicalrecord.detect.exception;

public class OtherTypeErrorException extends Exception {

    private static final long serialVersionUID = 3550940241580287728L;

    public OtherTypeErrorException() {
        super();

    }

    public OtherTypeErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

    }

    public OtherTypeErrorException(String detailMessage) {
        super(detailMessage);
    }

}
