/*
 * Adds nothing to its base, so it carries only the inherited obsolete flag.
 */
package com.evrovan.medicalrecord.message;

public class EntryMRSDataChangedEvent extends DataChangedEvent {
}
