/*
 * Empty marker class with no fields, so only its type carries meaning.
 */
package com.evrovan.medicalrecord.message;

public class LocalAlbumStorageEvent {
}
