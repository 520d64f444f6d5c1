/*
 * Stores and reads note detail rows in the SQLite table note_detail, where every lookup is scoped
 * by a user uid together with a detail id or a carrier id. Each synchronous method opens the
 * database from the shared DataBaseHelper, builds SQL with String.format, and prints any Throwable
 * instead of rethrowing it. Each async method wraps a synchronous step in a Runnable for
 * DataManager.execute, and several report their results only as greenrobot EventBus events. Rows
 * carry a delete flag and a sync flag: normal reads skip rows whose delete flag is not 0, and the
 * unsynced query picks rows whose sync flag is 0.
 */
package com.evrovan.medicalrecord.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.NoteDataChangedEvent;
import com.evrovan.medicalrecord.message.NoteDetailDataChangedEvent;
import com.evrovan.medicalrecord.message.NoteDetailItemsEvent;
import com.evrovan.medicalrecord.message.NoteDetailNumEvent;
import com.evrovan.medicalrecord.message.NoteDetailSyncEvent;
import com.evrovan.medicalrecord.message.NoteEditDataEvent;
import com.evrovan.medicalrecord.model.NoteDetailItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NoteDetailDao {

    /**
     * Obtained once per DAO from DataBaseHelper.getInstance(), so every method here opens
     * databases through that same helper.
     */
    private DataBaseHelper dataBaseHelper;

    public NoteDetailDao(){
        dataBaseHelper = DataBaseHelper.getInstance();
    }

    /**
     * Writes one row for the item under the given uid, either inserting it or replacing an
     * existing one, and reports nothing back to the caller.
     */
    public void saveNoteDetail(final NoteDetailItem noteDetailItem, final String uid){
        try {
            // The integer columns (chapter number, the four positions, timestamp, sync and delete)
            // are formatted into the SQL text with %d, and the seven text columns stay as ?
            // placeholders. REPLACE INTO is SQLite's INSERT OR REPLACE: a row that clashes on a
            // unique key of note_detail is deleted first and this one is inserted in its place.
            String sql = String.format("REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES (?,?,?,%d,%d,%d,%d,%d,?,?,%d,%d,%d,?,?)",
                    "note_detail",
                    "note_detail_id", "note_detail_carrier_id",
                    "note_detail_uid", "note_detail_chapter_num",
                    "note_detail_chapter_position", "note_detail_book_position",
                    "note_detail_chapter_end_position", "note_detail_book_end_position",
                    "note_detail_article", "note_detail_content",
                    "note_detail_timestamp", "note_detail_sync",
                    "note_detail_delete", "note_detail_type",
                    "note_detail_carrier_type",
                    noteDetailItem.getChapterNum(), noteDetailItem.getChapterStartPosition(),
                    noteDetailItem.getBookStartPosition(), noteDetailItem.getChapterEndPosition(), noteDetailItem.getBookEndPosition(),
                    noteDetailItem.getTimeStamp(),
                    noteDetailItem.getSync(), noteDetailItem.getDelete());
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            // The bound values must follow the order of the ? placeholders: id, carrier id, uid,
            // article, content, type, carrier type. String.valueOf turns a null object into the
            // text "null", so a null uid is stored as the four letters null rather than as SQL
            // NULL.
            db.execSQL(sql, new Object[]{String.valueOf(noteDetailItem.getId()),
                    String.valueOf(noteDetailItem.getCarrierId()), String.valueOf(uid),
                    String.valueOf(noteDetailItem.getArticle()), String.valueOf(noteDetailItem.getContent()),
                    String.valueOf(noteDetailItem.getType()), String.valueOf(noteDetailItem.getCarrierType())});
        }catch (Throwable e){
            // A failed write is only printed, so the caller cannot tell whether the row was saved.
            e.printStackTrace();
        }
    }

    /**
     * Same write as saveNoteDetail, but run through DataManager.execute, and no event is posted
     * when it finishes.
     */
    public void asyncSaveNoteDetail(final NoteDetailItem noteDetailItem, final String uid){
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                saveNoteDetail(noteDetailItem,uid);
            }
        });
    }

    /**
     * With realDelete the row is removed outright. Otherwise it is kept with note_detail_delete=1
     * and note_detail_sync=0, so reads that filter on delete=0 no longer return it. The sync query
     * at asyncQueryNoSync still returns it, because that query filters only on sync=0.
     */
    public void deleteNoteDetailById(final String id, final String uid, final boolean realDelete){
        try {
            String sql = null;
            if(realDelete == true){
                sql = String.format("DELETE FROM %s WHERE %s=? AND %s=?", "note_detail",
                        "note_detail_id", "note_detail_uid");
            }else{
                // Both flag values are written into the text as constants, so only id and uid are
                // bound below. An id/uid pair with no matching row changes nothing and raises no
                // error.
                sql = String.format("UPDATE %s SET %s=%d,%s=%d WHERE %s=? AND %s=?", "note_detail",
                        "note_detail_delete", 1,
                        "note_detail_sync", 0,
                        "note_detail_id", "note_detail_uid");
            }

            if(sql != null) {
                SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
                // Bound in WHERE order, id first and then uid, which is the same order for both
                // statements above.
                db.execSQL(sql, new Object[]{String.valueOf(id), String.valueOf(uid)});
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The change events are posted only for a soft delete (realDelete false), and only after
     * deleteNoteDetailById has returned. A real delete runs silently.
     */
    public void asyncDeleteNoteDetailById(final String id, final String uid, final boolean realDelete){
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                deleteNoteDetailById(id,uid,realDelete);
                // The events are sent even when the update matched no row or failed, because
                // deleteNoteDetailById catches its own errors.
                if(realDelete == false) {
                    EventBus.getDefault().post(new NoteDataChangedEvent());
                    EventBus.getDefault().post(new NoteDetailDataChangedEvent(id,uid,NoteDetailDataChangedEvent.DELETE_TYPE));
                }
            }
        });
    }

    /**
     * Returns the first row matching both detailId and uid, or null when none matches. The
     * caller's detailId is reused as the item's id instead of being read back from the table.
     */
    public NoteDetailItem queryById(final String detailId, final String uid){
        NoteDetailItem noteDetailItem = null;
        String carrierId;
        long timeStamp;
        int sync, delete;
        String article, content, type, carrierType;
        int chapterStart, bookStart, chapterEnd, bookEnd;

        // The thirteen selected columns fix the cursor indexes read below: carrier id at 0, then
        // chapter number and the four positions at 1 to 5, article 6, content 7, timestamp 8,
        // delete 9, sync 10, type 11 and carrier type 12. This query has no delete filter, so
        // soft-deleted rows are returned too.
        String sql = String.format("SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? AND %s=?",
                "note_detail_carrier_id",
                "note_detail_chapter_num","note_detail_chapter_position",
                "note_detail_book_position","note_detail_chapter_end_position",
                "note_detail_book_end_position",
                "note_detail_article",
                "note_detail_content", "note_detail_timestamp",
                "note_detail_delete", "note_detail_sync",
                "note_detail_type", "note_detail_carrier_type",
                "note_detail",
                "note_detail_id","note_detail_uid");

        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(detailId), String.valueOf(uid)});
        while (cursor.moveToNext()) {
            carrierId = cursor.getString(0);
            int chapterNum = cursor.getInt(1);
            chapterStart = cursor.getInt(2);
            bookStart = cursor.getInt(3);
            chapterEnd = cursor.getInt(4);
            bookEnd =  cursor.getInt(5);
            article = cursor.getString(6);
            content = cursor.getString(7);
            timeStamp = cursor.getLong(8);
            delete = cursor.getInt(9);
            sync = cursor.getInt(10);
            type = cursor.getString(11);
            carrierType =  cursor.getString(12);
            noteDetailItem = new NoteDetailItem(detailId,carrierId, chapterNum, chapterStart, bookStart, chapterEnd, bookEnd,
                    article, content, timeStamp, sync, delete, type, carrierType);
            // Stops after the first row. If several rows shared the same id and uid, only the
            // first one the cursor returns would be used.
            break;
        }
        cursor.close();
        return noteDetailItem;
    }

    /**
     * Runs queryById and posts a NoteEditDataEvent only when a row was found. A missing row or an
     * exception posts nothing, so listeners get no reply in those cases.
     */
    public void asyncQueryById(final String detailId, final String uid){
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NoteDetailItem noteDetailItem = queryById(detailId,uid);
                    if(noteDetailItem != null){
                        EventBus.getDefault().post(new NoteEditDataEvent(noteDetailItem));
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads every row of one carrier for the uid whose delete flag is 0, sorted by chapter start
     * position, and posts the list as a NoteDetailItemsEvent.
     */
    public void asyncQuery(final String carrierId,final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<NoteDetailItem> noteDetailItems = new ArrayList<NoteDetailItem>();
                    String detailId = null;
                    long timeStamp;
                    int sync, delete;
                    String article, content, type, carrierType;
                    int chapterStart, bookStart, chapterEnd, bookEnd;

                    // The WHERE clause binds the carrier id and uid, and puts delete=0 into the
                    // text. Column 0 here is the detail id instead of the carrier id, because the
                    // carrier id is already known from the argument.
                    String sql = String.format("SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? AND %s=? AND %s=%d ORDER BY %s",
                            "note_detail_id",
                            "note_detail_chapter_num","note_detail_chapter_position",
                            "note_detail_book_position","note_detail_chapter_end_position",
                            "note_detail_book_end_position",
                            "note_detail_article",
                            "note_detail_content", "note_detail_timestamp",
                            "note_detail_delete", "note_detail_sync",
                            "note_detail_type", "note_detail_carrier_type",
                            "note_detail",
                            "note_detail_carrier_id",
                            "note_detail_uid", "note_detail_delete", 0,
                            "note_detail_chapter_position");

                    SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(carrierId), String.valueOf(uid)});
                    while (cursor.moveToNext()) {
                        detailId = cursor.getString(0);
                        int chapterNum = cursor.getInt(1);
                        chapterStart = cursor.getInt(2);
                        bookStart = cursor.getInt(3);
                        chapterEnd = cursor.getInt(4);
                        bookEnd = cursor.getInt(5);
                        article = cursor.getString(6);
                        content = cursor.getString(7);
                        timeStamp = cursor.getLong(8);
                        delete = cursor.getInt(9);
                        sync = cursor.getInt(10);
                        type = cursor.getString(11);
                        carrierType = cursor.getString(12);
                        // Each item takes carrierId from the method argument. Index 1 is
                        // chapterNum and index 12 is carrierType, the same layout as queryById
                        // apart from column 0.
                        NoteDetailItem noteDetailItem = new NoteDetailItem(detailId, carrierId, chapterNum, chapterStart, bookStart, chapterEnd, bookEnd,
                                article, content, timeStamp, sync, delete, type, carrierType);
                        noteDetailItems.add(noteDetailItem);
                    }
                    cursor.close();
                    // Posted even when no rows match, in which case the list is empty. If an
                    // exception is thrown, no event is posted.
                    EventBus.getDefault().post(new NoteDetailItemsEvent(noteDetailItems));
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects every row of the uid whose sync flag is 0, with no delete filter, so soft-deleted
     * rows are included. The result is posted as a NoteDetailSyncEvent.
     */
    public void asyncQueryNoSync(final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<NoteDetailItem> noteDetailItems = new ArrayList<NoteDetailItem>();
                    String detailId = null;
                    long timeStamp;
                    int sync, delete;
                    String carrierId;
                    String article, content, type, carrierType;
                    int chapterStart, bookStart, chapterEnd, bookEnd;

                    // Fourteen columns are selected: the carrier id is added last at index 13,
                    // because rows here can come from any carrier and it cannot be taken from an
                    // argument.
                    String sql = String.format("SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? AND %s=%d",
                            "note_detail_id",
                            "note_detail_chapter_num","note_detail_chapter_position",
                            "note_detail_book_position","note_detail_chapter_end_position",
                            "note_detail_book_end_position",
                            "note_detail_article",
                            "note_detail_content", "note_detail_timestamp",
                            "note_detail_delete", "note_detail_sync",
                            "note_detail_type", "note_detail_carrier_type",
                            "note_detail_carrier_id",
                            "note_detail",
                            "note_detail_uid", "note_detail_sync",
                            0);

                    SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                    while (cursor.moveToNext()) {
                        detailId = cursor.getString(0);
                        int chapterNum = cursor.getInt(1);
                        chapterStart = cursor.getInt(2);
                        bookStart = cursor.getInt(3);
                        chapterEnd = cursor.getInt(4);
                        bookEnd = cursor.getInt(5);
                        article = cursor.getString(6);
                        content = cursor.getString(7);
                        timeStamp = cursor.getLong(8);
                        delete = cursor.getInt(9);
                        sync = cursor.getInt(10);
                        type = cursor.getString(11);
                        carrierType = cursor.getString(12);
                        // Index 13 matches the position of note_detail_carrier_id in the SELECT
                        // list above, after carrier type.
                        carrierId = cursor.getString(13);
                        NoteDetailItem noteDetailItem = new NoteDetailItem(detailId, carrierId, chapterNum, chapterStart, bookStart, chapterEnd, bookEnd,
                                article, content, timeStamp, sync, delete, type, carrierType);
                        noteDetailItems.add(noteDetailItem);
                    }
                    cursor.close();
                    EventBus.getDefault().post(new NoteDetailSyncEvent(noteDetailItems));
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs updateSync through DataManager.execute. Nothing is posted when it finishes.
     */
    public void asyncUpdate(final String id, final String uid, final int sync){
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
               updateSync(id,uid,sync);
            }
        });
    }

    /**
     * Sets the sync flag of one row to the given value. The value is written into the SQL text
     * with %d, and id and uid are bound in that order. Passing 0 makes the row show up again in
     * asyncQueryNoSync.
     */
    public void updateSync(String id, String uid, int sync){
        try {
            String sql = String.format("UPDATE %s SET %s=%d WHERE %s=? AND %s=?",
                    "note_detail",
                    "note_detail_sync", sync, "note_detail_id",
                    "note_detail_uid");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(id), String.valueOf(uid)});
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Counts the uid's rows whose delete flag is 0 and posts the count as a NoteDetailNumEvent.
     * Soft-deleted rows are not counted.
     */
    public void asyncQueryNum(final String uid){
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=? AND %s=%d",
                            "note_detail", "note_detail_uid",
                            "note_detail_delete",0);

                    SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                    // COUNT(*) always yields exactly one row, so the loop runs once and num takes
                    // that count. The starting 0 is only a default before the row is read.
                    int num = 0;
                    while (cursor.moveToNext()) {
                        num = cursor.getInt(0);
                    }
                    cursor.close();
                    EventBus.getDefault().post(new NoteDetailNumEvent(num));

                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据carrierId和章节范围，查询笔记
     */
    public ArrayList<NoteDetailItem> queryByCarrierIdWithRange(String carrierId,final String uid, int chapterNum, int start, int end) {
        // Starts as null so that the catch block can return null. A caller therefore gets null on
        // failure and an empty list when nothing matches.
        ArrayList<NoteDetailItem> noteDetailItems = null;
        try {
            noteDetailItems = new ArrayList<NoteDetailItem>();
            String detailId = null;
            long timeStamp;
            int sync, delete;
            String article, content, type, carrierType;
            int chapterStart, bookStart, chapterEnd, bookEnd;

            // Selects rows that overlap the open range from start to end: the note must end after
            // start and begin before end. For example, with start=100 and end=200, a note at 50 to
            // 120 matches, a note at 200 to 250 fails because 200<200 is false, and a note at 80
            // to 100 fails because 100>100 is false. Results are sorted by chapter start position.
            String sql = String.format("SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? AND %s=? AND %s>%d AND %s<%d AND %s=%d ORDER BY %s",
                    "note_detail_id",
                    "note_detail_chapter_num","note_detail_chapter_position",
                    "note_detail_book_position","note_detail_chapter_end_position",
                    "note_detail_book_end_position",
                    "note_detail_article",
                    "note_detail_content", "note_detail_timestamp",
                    "note_detail_delete", "note_detail_sync",
                    "note_detail_type", "note_detail_carrier_type",
                    "note_detail",
                    "note_detail_carrier_id",
                    "note_detail_uid",
                    "note_detail_chapter_end_position", start,
                    "note_detail_chapter_position", end,
                    "note_detail_delete", 0,
                    "note_detail_chapter_position");
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(carrierId), String.valueOf(uid)});
            while (cursor.moveToNext()) {
                detailId = cursor.getString(0);
                int chapter = cursor.getInt(1);
                chapterStart = cursor.getInt(2);
                bookStart = cursor.getInt(3);
                chapterEnd = cursor.getInt(4);
                bookEnd = cursor.getInt(5);
                article = cursor.getString(6);
                content = cursor.getString(7);
                timeStamp = cursor.getLong(8);
                delete = cursor.getInt(9);
                sync = cursor.getInt(10);
                type = cursor.getString(11);
                carrierType = cursor.getString(12);
                // The carrier id comes from the argument, and the chapter comes from column 1 of
                // each row.
                NoteDetailItem noteDetailItem = new NoteDetailItem(detailId, carrierId, chapter, chapterStart, bookStart, chapterEnd, bookEnd,
                        article, content, timeStamp, sync, delete, type, carrierType);
                noteDetailItems.add(noteDetailItem);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            // Any rows already added are dropped, so a partial read is never returned.
            noteDetailItems = null;
        }
        return noteDetailItems;
    }

    /**
     * 删除该用户的条目
     */
    public void deleteItemByUid(String uid){
        // Hard-deletes every note_detail row of the uid, including rows that are soft-deleted or
        // not yet synced, and posts no event.
        try{
            String sql = String.format("DELETE FROM %s where %s=?",
                    "note_detail", "note_detail_uid");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(uid)});
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
