/*
 * Empty marker class: an instance carries no data, only its type.
 */
package com.evrovan.medicalrecord.message;

public class BookFavEvent {
}
