/*
 * Empty marker class: an instance holds no fields, so only its type carries meaning.
 */
package com.evrovan.medicalrecord.message;

public class ImageSaveEvent {
}
