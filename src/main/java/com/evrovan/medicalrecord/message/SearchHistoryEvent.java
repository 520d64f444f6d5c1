/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.evrovan.medicalrecord.message;

public class SearchHistoryEvent {}
