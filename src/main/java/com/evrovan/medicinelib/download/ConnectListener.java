package com.evrovan.medicinelib.download;

/**
 * check addressable listener
 */
public interface ConnectListener {

    /**
     * check addressable success callback
     * 
     * @param entry
     * @param resourceSize
     */
    void onConnectSuccess(DownloadEntry entry, int resourceSize);

    /**
     * check addressable failed callback
     * 
     * @param entry
     */
    void onConnectFailed(DownloadEntry entry);
}
