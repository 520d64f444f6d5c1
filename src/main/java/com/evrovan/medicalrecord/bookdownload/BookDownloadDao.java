/*
 * Stores book data in SQLite: per-user shelf entries in book_shelf, and download records in
 * download_entry. Shelf methods filter by uid. Download rows are keyed by an entry id built from
 * the book id, an underscore and TYPE_CONTENT or TYPE_DIR, and queryFile uses that key to find a
 * file name. Every method catches its own exceptions and signals failure through null or false
 * instead of throwing.
 */
package com.evrovan.medicalrecord.bookdownload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicinelib.download.DownloadEntry;

import java.util.ArrayList;

/**
 *
 * 书籍下载到本地数据
 */
public class BookDownloadDao {

    private DataBaseHelper dataBaseHelper;

    /**
     * These suffixes are appended to a book id to form download entry ids, so one book can have a
     * content row and a directory row side by side.
     */
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_DIR = 1;

    public BookDownloadDao() {
        dataBaseHelper = DataBaseHelper.getInstance();
    }

    /**
     * 查询所有已收藏的图书
     * */
    public ArrayList<MedicalBook> queryAllBook(String uid) {
        // Null means the query failed; a user with an empty shelf gets an empty list.
        ArrayList<MedicalBook> bookList = null;
        try {
            // Newest create_time comes first. Columns are read by index 0 to 12 in this SELECT
            // order, so the column list and the reads must change together.
            String sql = String.format("SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? ORDER BY %s DESC",
                    "id", "type", "info",
                    "author", "fav_id", "img",
                    "num", "abs", "name",
                    "name1", "create_time",
                    "grade", "dynasty",
                    "book_shelf", "uid", "create_time");
            bookList = new ArrayList<>();
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(0);
                String type = cursor.getString(1);
                String info = cursor.getString(2);
                String author = cursor.getString(3);
                String favId = cursor.getString(4);
                String img = cursor.getString(5);
                int num = cursor.getInt(6);
                String desc = cursor.getString(7);
                String name = cursor.getString(8);
                String bookName = cursor.getString(9);
                long createTime = cursor.getLong(10);
                int grade = cursor.getInt(11);
                String dynasty = cursor.getString(12);
                MedicalBook medicalBook = new MedicalBook(bookId, type, info, author, favId, img, num,
                        desc, name, bookName, createTime, grade, dynasty);
                bookList.add(medicalBook);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            bookList = null;
        }
        return bookList;
    }


    /**
     * 查询某本收藏，用于查询某本书已经被收藏
     * */
    public MedicalBook queryBook(String uid, String bookId) {
        // Returns the first matching row, or null; null covers both no match and a query error.
        MedicalBook medicalBook = null;
        try {
            String sql = String.format("SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? and %s=?",
                    "id", "type", "info",
                    "author", "fav_id", "img",
                    "num", "abs", "name",
                    "name1", "create_time",
                    "grade", "dynasty",
                    "book_shelf", "uid",
                    "id");

            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(bookId)});
            if (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String type = cursor.getString(1);
                String info = cursor.getString(2);
                String author = cursor.getString(3);
                String favId = cursor.getString(4);
                String img = cursor.getString(5);
                int num = cursor.getInt(6);
                String des = cursor.getString(7);
                String name = cursor.getString(8);
                String bookName = cursor.getString(9);
                long createTime = cursor.getLong(10);
                int grade = cursor.getInt(11);
                String dynasty = cursor.getString(12);
                medicalBook = new MedicalBook(id, type, info, author, favId, img, num, des,
                        name, bookName, createTime, grade, dynasty);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            medicalBook = null;
        }
        return medicalBook;
    }


    /**
     * 保存图书
     * */
    public boolean saveBook(MedicalBook medicalBook, String uid) {
        // True means no exception was thrown, not that a row changed.
        boolean result = true;
        try {
            String sql = String.format("REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)" +
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    "book_shelf", "uid", "id",
                    "type", "info",
                    "author", "fav_id", "img",
                    "num", "abs", "name",
                    "name1", "create_time",
                    "grade", "dynasty");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            // The fourteen values follow the column order above, with uid first and then id. The
            // name column receives getBookName() and name1 receives getName(), so the reads in the
            // query methods must keep the same mapping.
            db.execSQL(sql, new Object[]{
                    String.valueOf(uid), medicalBook.getId(), medicalBook.getType(),  medicalBook.getInfo(),
                    medicalBook.getAuthor(), medicalBook.getFavId(), medicalBook.getImg(), medicalBook.getNum(),
                    medicalBook.getAbs(), medicalBook.getBookName(), medicalBook.getName(), medicalBook.getCreateTime(),
                    medicalBook.getGrade(), medicalBook.getDynasty()});
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 删除图书
     * */
    public boolean deleteBook(MedicalBook medicalBook, String uid) {
        // execSQL reports no row count, so true is returned even when the book was not on the
        // shelf.
        boolean result = true;
        try {
            String sql = String.format("DELETE FROM %s WHERE %s = ? AND %s = ?",
                    "book_shelf", "id", "uid");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            db.execSQL(sql, new Object[]{medicalBook.getId(), String.valueOf(uid)});
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 查询图书的文件名
     * */
    public String queryFile(String bookId, int type) {
        String fileName = null;
        try {
            // Looks up download_entry by entry id alone, with no uid filter.
            String sql = String.format("SELECT %s FROM %s WHERE %s = ?",
                    "file_name", "download_entry",
                    "entry_id");
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            // The key is bookId, an underscore and the type; book "b42" with TYPE_CONTENT gives
            // "b42_0".
            Cursor cursor = db.rawQuery(sql, new String[]{bookId + "_" + type});
            // When nothing was saved for that type, null is returned, as it is on any error.
            if (cursor.moveToNext()) {
                fileName = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }

    /**
     * 添加一个下载任务
     * */
    public boolean saveDownloadEntry(DownloadEntry downloadEntry) {
        boolean result = true;
        try {
            String sql = String.format("REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s)" +
                            "VALUES (?,?,?,?,?,?,?)", "download_entry",
                    "entry_id", "id", "data_url",
                    "total_length", "current_length",
                    "status", "file_name");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            // entry_id comes from getEntryId() and id from the plain book id, so each type of a
            // book gets its own row.
            db.execSQL(sql, new Object[]{
                    downloadEntry.getEntryId(), downloadEntry.getId(), downloadEntry.getDataUrl(),
                    downloadEntry.getTotalLength(), downloadEntry.getCurrentLength(),
                    downloadEntry.getStatus(), downloadEntry.getFileName()});
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 删除下载任务
     * */
    public boolean deleteEntry(DownloadEntry downloadEntry) {
        boolean result = true;
        try {
            String sql = String.format("DELETE FROM %s " +
                    "WHERE %s = ?", "download_entry", "entry_id");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            // Deletes only the row with this entry id and leaves the book's other type in place;
            // true again means only that nothing threw.
            db.execSQL(sql, new Object[]{downloadEntry.getEntryId()});
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }




}
