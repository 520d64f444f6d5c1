/*
 * Abstract base for change messages. It defines UPDATE, DELETE and READ codes (0 to 2) and a
 * mutable obsolete flag that starts false.
 */
package com.evrovan.medicalrecord.message;

public abstract class DataChangedEvent {

    public static final int UPDATE = 0;
    public static final int DELETE = 1;
    public static final int READ = 2;

    protected boolean obsolete;

    public void setObsolete(boolean obsolete) {
        this.obsolete = obsolete;
    }

    public boolean getObsolete() {
        return obsolete;
    }


}
