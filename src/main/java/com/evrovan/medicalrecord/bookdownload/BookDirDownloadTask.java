/*
 * Download task for a book directory: it records the finished entry in download_entry through
 * BookDownloadDao, removes that row by entry id on delete, and announces progress as
 * BookDirDownloadEvent.
 */
package com.evrovan.medicalrecord.bookdownload;

import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.download.DownloadTask;

import de.greenrobot.event.EventBus;

/**
 * 图书下载任务
 */
public class BookDirDownloadTask extends DownloadTask {
    public BookDirDownloadTask(DownloadEntry downloadEntry) {
        super(downloadEntry);
    }

    @Override
    protected void saveEntry() {
        // Unfinished entries are not persisted, so a partial download leaves no row for queryFile
        // to find.
        if (entry != null && entry.getStatus() == DownloadEntry.FINISHED) {
            BookDownloadDao bookDownloadDao = new BookDownloadDao();
            bookDownloadDao.saveDownloadEntry(entry);
        }
    }

    @Override
    protected void deleteEntry() {
        if (entry != null) {
            BookDownloadDao bookDownloadDao = new BookDownloadDao();
            bookDownloadDao.deleteEntry(entry);
        }
    }

    @Override
    protected void notifyUpdate() {
        if (entry != null)
            EventBus.getDefault().post(new BookDirDownloadEvent(entry));
    }

}
