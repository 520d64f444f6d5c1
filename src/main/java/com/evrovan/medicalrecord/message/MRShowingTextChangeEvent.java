/*
 * Empty marker class: it carries no data, only its type.
 */
package com.evrovan.medicalrecord.message;

public class MRShowingTextChangeEvent {
}
