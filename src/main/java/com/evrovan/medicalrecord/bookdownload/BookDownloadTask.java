/*
 * Download task for a book's content: when finished it stores the entry through BookDownloadDao,
 * removes it by entry id on delete, and broadcasts progress as BookDownloadEvent.
 */
package com.evrovan.medicalrecord.bookdownload;

import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.download.DownloadTask;

import de.greenrobot.event.EventBus;

/**
 * 图书下载任务
 */
public class BookDownloadTask extends DownloadTask {
    public BookDownloadTask(DownloadEntry downloadEntry) {
        super(downloadEntry);
    }

    @Override
    protected void saveEntry() {
        // Only MedicalBook entries are saved. An entry of any other DownloadEntry type is skipped
        // silently, as is an unfinished one.
        if (entry != null && (entry instanceof MedicalBook)) {
            MedicalBook medicalBook = (MedicalBook) entry;
            if (medicalBook.getStatus() == DownloadEntry.FINISHED) {
                BookDownloadDao bookDownloadDao = new BookDownloadDao();
                bookDownloadDao.saveDownloadEntry(medicalBook);
            }
        }
    }

    @Override
    protected void deleteEntry() {
        // Deletion needs no MedicalBook check, because BookDownloadDao.deleteEntry works from any
        // entry's id.
        if (entry != null) {
            BookDownloadDao bookDownloadDao = new BookDownloadDao();
            bookDownloadDao.deleteEntry(entry);
        }
    }

    @Override
    protected void notifyUpdate() {
        if (entry != null)
            EventBus.getDefault().post(new BookDownloadEvent(entry));
    }

}
