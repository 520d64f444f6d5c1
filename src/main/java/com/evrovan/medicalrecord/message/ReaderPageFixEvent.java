/*
 * Message with no fields; its type alone is the signal it carries.
 */
package com.evrovan.medicalrecord.message;

public class ReaderPageFixEvent {
    public ReaderPageFixEvent() {}
}
