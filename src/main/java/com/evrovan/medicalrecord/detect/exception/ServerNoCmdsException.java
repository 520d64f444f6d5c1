/*
 * A checked exception type that only passes an optional message and cause up to Exception.
 */
package com.evrovan.medicalrecord.detect.exception;

public class ServerNoCmdsException extends Exception {

    private static final long serialVersionUID = -5932969935887758832L;

    public ServerNoCmdsException() {
        super();

    }

    public ServerNoCmdsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

    }

    public ServerNoCmdsException(String detailMessage) {
        super(detailMessage);
    }

}
