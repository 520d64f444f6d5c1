package com.evrovan.medicalrecord.callback;

/**
 * Reports both an item selection and the end of a data load, saying whether it found nothing.
 */
public interface ListItemCallback {

    public void OnItemSelectedCallback(Object obj);
    
    public void OnDataLoadCallback(boolean empty);
}
