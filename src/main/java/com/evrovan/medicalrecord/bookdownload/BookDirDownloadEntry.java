/*
 * Download entry for a book's directory file, identified by the book id plus a type suffix.
 */
package com.evrovan.medicalrecord.bookdownload;

import com.evrovan.medicinelib.download.DownloadEntry;

/**
 * 图书目录下载条目
 */
public class BookDirDownloadEntry extends DownloadEntry {

    public BookDirDownloadEntry(String bookId) {
        super.id = bookId;
    }

    @Override
    public String getEntryId() {
        // Book "b42" becomes "b42_1", which is the key queryFile(bookId, TYPE_DIR) looks up.
        return id + "_" + BookDownloadDao.TYPE_DIR;
    }
}
