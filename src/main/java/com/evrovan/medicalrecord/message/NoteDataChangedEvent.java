/*
 * Signals that note data changed, optionally scoped by carrier id and a detail-only flag. The
 * shorter constructors chain to the full one with null and false as defaults.
 */
package com.evrovan.medicalrecord.message;

public class NoteDataChangedEvent {

    private String carrierId;
    private boolean detailOnly;


    /**
     * With no arguments, the carrier id is null and detailOnly is false.
     */
    public NoteDataChangedEvent() {
        this(null,false);
    }

    public NoteDataChangedEvent(String carrierId) {
        this(carrierId,false);
    }

    public NoteDataChangedEvent(String carrierId, boolean detailOnly) {
        this.carrierId = carrierId;
        this.detailOnly = detailOnly;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public boolean isDetailOnly() {
        return detailOnly;
    }
}
