package com.evrovan.medicalrecord.message;

/**
 * Adds nothing to its base, so it carries only the inherited obsolete flag.
 */
public class EntryMRDataChangedEvent extends DataChangedEvent{
}
