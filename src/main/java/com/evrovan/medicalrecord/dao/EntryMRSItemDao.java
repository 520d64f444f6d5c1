/*
 * Stores medical-record folder rows in the mrsitem table and reads them back, publishing results
 * on the default EventBus rather than returning them. Most public methods hand their work to
 * DataManager.execute and report through events: a save or a soft delete raises
 * EntryMRSItemDataChangedEvent, the full listing raises EntryMRSDrawEvent, rows with sync=1 raise
 * EntryMRSSyncEvent, and a lookup by id raises EntryMRSItemDrawEvent. Records in the mritem table
 * belong to a folder through their bagid and uid, and "-1" is the default folder that a soft
 * delete moves them into. The sync and deleted columns are integer flags, and deleted=1 hides a
 * folder from the listing and from the lookup by id.
 */
package com.evrovan.medicalrecord.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.EntryMRSDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRSDrawEvent;
import com.evrovan.medicalrecord.message.EntryMRSItemDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRSItemDrawEvent;
import com.evrovan.medicalrecord.message.EntryMRSSyncEvent;
import com.evrovan.medicalrecord.model.EntryMRSItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EntryMRSItemDao {
    /**
     * The shared helper instance; every read and write below opens its database through it.
     */
    private DataBaseHelper dataBaseHelper = null;

    public EntryMRSItemDao() {
        dataBaseHelper = DataBaseHelper.getInstance();
    }

    /**
     * Saves on the calling thread with no null checks and posts no event; trySaveEntryMRSItem
     * swallows any failure, so the caller cannot tell whether the row was written.
     */
    public void saveEntryMRSItem(EntryMRSItem entryMRSItem) {
        trySaveEntryMRSItem(entryMRSItem);
    }

    private boolean trySaveEntryMRSItem(EntryMRSItem entryMRSItem) {
        try {
            // REPLACE makes SQLite delete any existing row that clashes on a unique key and insert
            // this one, so a save also acts as an update; the bag id goes into the id column.
            String insertSql = "REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s) VALUES (?,?,?,?,?,?,?)";
            insertSql = String.format(insertSql, "mrsitem",
                    "id", "uid",
                    "name", "create_time",
                    "update_time", "sync",
                    "deleted");

            SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
            // String.valueOf turns a null bag id, uid or name into the text "null" rather than SQL
            // NULL; the two timestamps and two flags are bound as they are.
            sqLiteDatabase.execSQL(insertSql, new Object[]{
                    String.valueOf(entryMRSItem.getBagId()), String.valueOf(entryMRSItem.getUid()),
                    String.valueOf(entryMRSItem.getName()), entryMRSItem.getCreateTimeStamp(), entryMRSItem.getUpdateTimeStamp(),
                    entryMRSItem.getSync(), entryMRSItem.getDelete()});
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public void asyncSaveEntryMRSItem(final EntryMRSItem entryMRSItem) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                // Null items and items without a bag id or uid are dropped silently with no event,
                // so listeners hear only of rows that were written.
                if (entryMRSItem != null && entryMRSItem.getBagId() != null && entryMRSItem.getUid() != null) {
                    if (trySaveEntryMRSItem(entryMRSItem)) {
                        EventBus.getDefault().post(new EntryMRSItemDataChangedEvent(EntryMRSItemDataChangedEvent.UPDATE, entryMRSItem.getBagId(), entryMRSItem.getUid(), entryMRSItem));
                    }
                }
            }
        });
    }

    /**
     * The wildcard list lets callers pass any list, but every element must be an EntryMRSItem or
     * the cast below throws.
     */
    public void asyncSyncLocalEntryMRSItems(final List<? extends Object> entryMRSItems) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                if (entryMRSItems != null) {
                    for (Object object : entryMRSItems) {
                        EntryMRSItem entryMRSItem = (EntryMRSItem) object;
                        if (entryMRSItem.getBagId() != null && entryMRSItem.getUid() != null) {
                            // Each row is saved separately; a failed row is skipped quietly and
                            // the loop goes on.
                            saveEntryMRSItem(entryMRSItem);
                        }
                    }
                    // One event is posted for the whole list, even when it is empty or every save
                    // failed; a null list posts nothing.
                    EventBus.getDefault().post(new EntryMRSDataChangedEvent());
                }
            }
        });
    }

    /**
     * Builds the folder list for uid: first a built entry for the default folder "-1" holding its
     * live record count, then every stored folder not flagged deleted, newest update_time first,
     * each with its count of non-deleted records.
     */
    public void asyncQuery(final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<EntryMRSItem> mrsItems = new ArrayList<EntryMRSItem>();
                    //查询默认医案夹中的医案数量
                    String selectSql = "SELECT COUNT(*) as num FROM %s WHERE %s='%s' AND %s=? AND %s!='%s'";
                    // format fills in the table and column names and the literal values; only uid
                    // is bound, through the ? placeholder.
                    selectSql = String.format(selectSql, "mritem", "bagid", "-1",
                            "uid", "deleted", 1);
                    SQLiteDatabase sqLiteDatabase = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = sqLiteDatabase.rawQuery(selectSql, new String[]{String.valueOf(uid)});
                    // COUNT(*) without GROUP BY always returns exactly one row, so exactly one
                    // default-folder entry is added, with num 0 when it holds no records.
                    while (cursor.moveToNext()) {
                        int num = cursor.getInt(0);
                        long now = System.currentTimeMillis();
                        // This entry is built here rather than read from mrsitem: it has a fixed
                        // name, both times set to now, and sync and deleted set to 0.
                        EntryMRSItem entryMRSItem = new EntryMRSItem("-1", uid, "\u9ed8\u8ba4\u533b\u6848\u5939", now,
                                now, 0, 0, num);
                        mrsItems.add(entryMRSItem);
                    }
                    cursor.close();

                    // The subquery counts non-deleted records per (bagid, uid); the LEFT OUTER
                    // JOIN keeps folders that have no records, and IFNULL turns their missing
                    // count into 0. Example: a folder holding record A (deleted 0) and record B
                    // (deleted 1) gets num 1, and an empty folder gets 0.
                    selectSql = "SELECT t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,IFNULL(t2.num,0) as num FROM %s as t1 LEFT OUTER JOIN " +
                            "(SELECT COUNT(*) as num,%s,%s FROM %s WHERE %s!=%d GROUP BY %s,%s) as t2 " +
                            "ON (t1.%s=t2.%s AND t1.%s=t2.%s) WHERE t1.%s!=%d AND t1.%s=? ORDER BY t1.%s DESC";
                    selectSql = String.format(selectSql, "id", "uid",
                            "name", "create_time",
                            "update_time", "sync",
                            "deleted",
                            "mrsitem", "bagid", "uid", "mritem",
                            "deleted", 1, "bagid", "uid",
                            "id", "bagid", "uid", "uid",
                            "deleted", 1, "uid", "update_time");

                    sqLiteDatabase = dataBaseHelper.getReadableDatabase();
                    cursor = sqLiteDatabase.rawQuery(selectSql, new String[]{String.valueOf(uid)});

                    while (cursor.moveToNext()) {
                        String bagId = cursor.getString(0);
                        String userId = cursor.getString(1);
                        String name = cursor.getString(2);
                        long createTime = cursor.getLong(3);
                        long updateTime = cursor.getLong(4);
                        int sync = cursor.getInt(5);
                        int delete = cursor.getInt(6);
                        int num = cursor.getInt(7);
                        EntryMRSItem entryMRSItem = new EntryMRSItem(bagId, userId, name, createTime, updateTime, sync, delete, num);
                        mrsItems.add(entryMRSItem);
                    }
                    cursor.close();
                    // Posted only when both queries succeed; any exception is swallowed and no
                    // event follows.
                    EventBus.getDefault().post(new EntryMRSDrawEvent(mrsItems));
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Collects uid's folders with sync=1 whether deleted or not, so soft-deleted folders are
     * included; num is set to 0 because no record count is read.
     */
    public void asyncQueryNoSync(final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String selectSql = "SELECT %s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=%d AND %s=?";
                    selectSql = String.format(selectSql, "id", "uid",
                            "name", "create_time",
                            "update_time", "sync",
                            "deleted",
                            "mrsitem","sync",1, "uid");
                    List<EntryMRSItem> mrsItems = new ArrayList<EntryMRSItem>();
                    SQLiteDatabase sqLiteDatabase = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = sqLiteDatabase.rawQuery(selectSql, new String[]{String.valueOf(uid)});
                    while (cursor.moveToNext()) {
                        String bagId = cursor.getString(0);
                        String userId = cursor.getString(1);
                        String name = cursor.getString(2);
                        long createTime = cursor.getLong(3);
                        long updateTime = cursor.getLong(4);
                        int sync = cursor.getInt(5);
                        int delete = cursor.getInt(6);
                        mrsItems.add(new EntryMRSItem(bagId, userId, name, createTime, updateTime, sync, delete, 0));
                    }
                    cursor.close();

                    // Tagged 1 and posted only when at least one row matched; an empty result and
                    // an error both post nothing.
                    if(mrsItems.size() > 0){
                        EventBus.getDefault().post(new EntryMRSSyncEvent(mrsItems,1));
                    }

                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Only the first matching non-deleted row is posted; no match or an exception posts nothing.
     */
    public void asyncQueryById(final String id, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String selectSql = "SELECT %s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s!=%d AND %s=? AND %s=?";
                    selectSql = String.format(selectSql, "id", "uid",
                            "name", "create_time",
                            "update_time", "sync",
                            "deleted",
                            "mrsitem","deleted",1, "id", "uid");
                    List<EntryMRSItem> mrsItems = new ArrayList<EntryMRSItem>();
                    SQLiteDatabase sqLiteDatabase = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = sqLiteDatabase.rawQuery(selectSql, new String[]{String.valueOf(id), String.valueOf(uid)});
                    while (cursor.moveToNext()) {
                        String bagId = cursor.getString(0);
                        String userId = cursor.getString(1);
                        String name = cursor.getString(2);
                        long createTime = cursor.getLong(3);
                        long updateTime = cursor.getLong(4);
                        int sync = cursor.getInt(5);
                        int delete = cursor.getInt(6);
                        mrsItems.add(new EntryMRSItem(bagId, userId, name, createTime, updateTime, sync, delete, 0));
                    }
                    cursor.close();

                    if(mrsItems.size() > 0){
                        EventBus.getDefault().post(new EntryMRSItemDrawEvent(mrsItems.get(0)));
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Runs on the calling thread: sync is formatted into the SQL as a decimal integer, while id
     * and uid are bound; errors are printed, not thrown, and no event is posted.
     */
    public void updateSync(String id, String uid, int sync) {
        try {
            String udpateSql = "UPDATE %s SET %s=%d WHERE %s=? AND %s=?";
            udpateSql = String.format(udpateSql, "mrsitem",
                    "sync", sync,
                    "id", "uid");
            SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
            sqLiteDatabase.execSQL(udpateSql, new Object[]{String.valueOf(id), String.valueOf(uid)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void asyncUpateSync(final String id, final String uid, final int sync) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                updateSync(id, uid, sync);
            }
        });
    }

    /**
     * A soft delete (real false) flags the folder sync 1 and deleted 1, moves its records to the
     * default folder "-1" with sync 1, and posts a DELETE event. A hard delete (real true) removes
     * the folder row and sets sync 0 on uid's default-folder records, with no event. A null bagId
     * or uid does nothing.
     */
    public void delete(final String bagId, final String uid, final boolean real) {
        if (bagId != null && uid != null) {
            try {
                if (!real) {
                    SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
                    sqLiteDatabase.beginTransaction();
                    try {
                        String removeSql = "UPDATE %s SET %s=%d,%s=%d WHERE %s=? AND %s=?";
                        removeSql = String.format(removeSql, "mrsitem",
                                "sync", 1,
                                "deleted", 1,
                                "id",
                                "uid");
                        sqLiteDatabase.execSQL(removeSql, new Object[]{bagId, uid});

                        // Runs after the folder is flagged, in the same transaction, so if this
                        // statement fails the folder flag is rolled back as well.
                        removeSql = "UPDATE %s SET %s=%d,%s='%s' WHERE %s=? AND %s=?";
                        removeSql = String.format(removeSql, "mritem", "sync", 1,
                                "bagid", "-1",
                                "bagid", "uid");
                        sqLiteDatabase.execSQL(removeSql, new Object[]{bagId, uid});
                        // endTransaction commits only when this line has been reached.
                        sqLiteDatabase.setTransactionSuccessful();
                    } finally {
                        sqLiteDatabase.endTransaction();
                    }

                    // Posted after the transaction ends; if either update threw, the exception
                    // skips this post and is printed below.
                    EventBus.getDefault().post(new EntryMRSItemDataChangedEvent(EntryMRSItemDataChangedEvent.DELETE, bagId, uid, null));

                } else {
                    // Unlike the soft path, these two statements are not wrapped in a transaction,
                    // so each one commits on its own.
                    SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
                    String removeSql = "DELETE FROM %s WHERE %s=? AND %s=?";
                    removeSql = String.format(removeSql, "mrsitem", "id",
                            "uid");
                    sqLiteDatabase.execSQL(removeSql, new Object[]{bagId, uid});

                    // This resets sync on every default-folder record of uid, not only on the
                    // records that came from the removed folder.
                    removeSql = "UPDATE %s SET %s=%d WHERE %s='%s' AND %s=?";
                    removeSql = String.format(removeSql, "mritem", "sync", 0,
                            "bagid", "-1",
                            "uid");
                    sqLiteDatabase.execSQL(removeSql, new Object[]{uid});
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void asyncDelete(final String bagId, final String uid, final boolean real) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                delete(bagId, uid, real);
            }
        });
    }
}
