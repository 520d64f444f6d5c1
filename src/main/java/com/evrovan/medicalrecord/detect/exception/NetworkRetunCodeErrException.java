/*
 * A checked exception type whose constructors only forward an optional detail message and cause to
 * Exception.
 */
package com.evrovan.medicalrecord.detect.exception;

public class NetworkRetunCodeErrException extends Exception {

    private static final long serialVersionUID = -2585830238719813318L;

    public NetworkRetunCodeErrException() {
        super();

    }

    public NetworkRetunCodeErrException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

    }

    public NetworkRetunCodeErrException(String detailMessage) {
        super(detailMessage);
    }

}
