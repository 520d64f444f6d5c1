package com.evrovan.medicalrecord.callback;

/**
 * Reports both an item selection and the end of a data load, whether or not the load succeeded.
 */
public interface ListItemCallback {

    public void OnItemSelectedCallback(Object obj);
    
    public void OnDataLoadCallback(boolean success);
}
