/*
 * Stores and loads EntryMRItem records in the SQLite table "mritem", reached through the shared
 * DataBaseHelper instance. Most public methods hand their work to DataManager.execute and return
 * nothing; they report results by posting EventBus events. Writes post data-changed events, and
 * reads post draw or sync events carrying the rows they loaded. A row is soft-deleted by setting
 * deleted to 1 and sync to 1. The list and lookup queries then skip it, but the pending-sync query
 * still returns it. queryPendingImgUploadEntryItems is the one query that runs on the caller's
 * thread and returns its list directly.
 */
package com.evrovan.medicalrecord.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.EntryMRDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRDrawEvent;
import com.evrovan.medicalrecord.message.EntryMRItemDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRItemDrawEvent;
import com.evrovan.medicalrecord.message.EntryMRSDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRSyncEvent;
import com.evrovan.medicalrecord.model.EntryMRItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EntryMRItemDao {
    /**
     * Single database helper shared by every method here; each call asks it for a readable or
     * writable database at the moment it runs.
     */
    private DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance();

    /**
     * Upserts one item on the caller's thread. With REPLACE, a row that clashes with the new one
     * on a unique key is removed and the new row is inserted. Otherwise a plain insert happens. No
     * event is posted here; the async wrapper does that.
     */
    public void saveEntryMRItem(EntryMRItem entryMRItem) {
        // There are 16 columns: 8 text values use ? placeholders and 8 numeric values use %d. The
        // ? order in VALUES (id, uid, name, then disease through bagid) must match bindArgs
        // exactly.
        String sqlPattern = "REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)"
                + " VALUES (?,?,?,%d,%d,%d,?,?,?,?,?,%d,%d,%d,%d,%d)";
        // Format arguments: the table name, the 16 column names, then the 8 numbers in %d order
        // (age, sex, subsequent, create, update, sync, deleted, judge_time), 25 in total.
        String sql = String.format(sqlPattern, "mritem", "id", "uid",
                "name", "age", "sex", "subsequent",
                "disease", "judge", "show", "prescription",
                "bagid", "create_time", "update_time", "sync",
                "deleted", "judge_time",
                Integer.valueOf(entryMRItem.getAge()), Integer.valueOf(entryMRItem.getSex()),
                Integer.valueOf(entryMRItem.getSubSequent()),
                Long.valueOf(entryMRItem.getCreateTimestamp()), Long.valueOf(entryMRItem.getUpdateTimestamp()),
                Integer.valueOf(entryMRItem.getSync()), Integer.valueOf(entryMRItem.getDelete()),
                Long.valueOf(entryMRItem.getJudgeTime()));
        // Text values are bound as arguments; null is stored as "null" text
        Object[] bindArgs = new Object[]{String.valueOf(entryMRItem.getId()), String.valueOf(entryMRItem.getUid()),
                String.valueOf(entryMRItem.getName()), String.valueOf(entryMRItem.getDisease()),
                String.valueOf(entryMRItem.getJudge()), String.valueOf(entryMRItem.getShow()),
                String.valueOf(entryMRItem.getPrescription()), String.valueOf(entryMRItem.getBagId())};
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        // Runs on whatever thread called saveEntryMRItem, so callers on the UI thread should use
        // asyncSaveEntryMRItem instead.
        db.execSQL(sql, bindArgs);
    }

    /**
     * Saves on a DataManager worker. A null item, or one with a null id or uid, is skipped
     * silently, and no events are posted for it.
     */
    public void asyncSaveEntryMRItem(final EntryMRItem entryMRItem) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (entryMRItem != null) {
                        if (entryMRItem.getId() != null && entryMRItem.getUid() != null) {
                            saveEntryMRItem(entryMRItem);

                            // Three events are posted only after the write has finished, so
                            // listeners that re-query see the new row. The last event carries the
                            // saved item itself.
                            EventBus.getDefault().post(new EntryMRDataChangedEvent());
                            EventBus.getDefault().post(new EntryMRSDataChangedEvent());
                            EventBus.getDefault().post(new EntryMRItemDataChangedEvent(
                                    EntryMRItemDataChangedEvent.UPDATE, entryMRItem.getId(), entryMRItem.getUid(),
                                    entryMRItem));
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable, including SQL errors, is caught and printed so it does not
                    // escape the worker task.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bulk-saves items from a list typed as Object, casting each element to EntryMRItem. There is
     * no transaction around the loop. If an element fails the cast or is null, the exception ends
     * the loop, and rows saved before it stay in place.
     */
    public void asyncSyncLocalEntryMRItems(final List<? extends Object> entryMRItems) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (entryMRItems != null) {
                        for (Object obj : entryMRItems) {
                            EntryMRItem entryMRItem = (EntryMRItem) obj;
                            // Items without an id or uid are skipped one by one without stopping
                            // the loop.
                            if (entryMRItem.getId() != null && entryMRItem.getUid() != null) {
                                saveEntryMRItem(entryMRItem);

                            }
                        }
                        // The two change events are posted once, after the loop, even when the
                        // list is empty but non-null. Per-item events are not posted here.
                        EventBus.getDefault().post(new EntryMRDataChangedEvent());
                        EventBus.getDefault().post(new EntryMRSDataChangedEvent());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Posts a sync event for the user's entries that are marked as pending sync
    public void asyncQueryNoSync(final String uid) {
        // The sync flag value 1 is formatted into the SQL, while uid is bound. A null uid becomes
        // the text "null" through String.valueOf.
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sqlPattern = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
                            + " FROM %s WHERE %s = %d AND %s=?";
                    String sql = String.format(sqlPattern, "id", "name", "age",
                            "sex", "subsequent", "disease", "judge",
                            "show", "prescription", "bagid",
                            "create_time", "update_time", "deleted",
                            "judge_time", "mritem", "sync", 1,
                            "uid");
                    // Deleted rows are not filtered out, so soft-deleted items pending sync are
                    // included, with their deleted flag copied by setDelete.
                    List<EntryMRItem> entryMRItems = new ArrayList<EntryMRItem>();
                    SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String name = cursor.getString(1);
                        int age = cursor.getInt(2);
                        int sex = cursor.getInt(3);
                        int subsequent = cursor.getInt(4);
                        String disease = cursor.getString(5);
                        String judge = cursor.getString(6);
                        String show = cursor.getString(7);
                        String prescription = cursor.getString(8);
                        String bagId = cursor.getString(9);
                        long createTime = cursor.getLong(10);
                        long updateTime = cursor.getLong(11);
                        int delete = cursor.getInt(12);
                        long judgeTime = cursor.getLong(13);
                        // uid comes from the method argument, not from a column, since the WHERE
                        // clause already fixes it.
                        EntryMRItem entryMRItem = new EntryMRItem(id, uid, subsequent, bagId, createTime, updateTime,
                                name, sex, age, disease, judge, show, prescription, judgeTime);
                        entryMRItem.setDelete(delete);
                        entryMRItems.add(entryMRItem);
                    }
                    cursor.close();
                    // The sync event is posted only when at least one pending row exists, so an
                    // empty result produces no event.
                    if (entryMRItems.size() > 0) {
                        EventBus.getDefault().post(new EntryMRSyncEvent(entryMRItems, 1));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scans non-deleted rows for every user, with no uid filter, and returns those that still
     * reference local image files. It returns an empty list when none match and null if anything
     * throws.
     */
    public List<EntryMRItem> queryPendingImgUploadEntryItems() {
        List<EntryMRItem> entryMRItems = null;
        try {
            // There are 15 selected columns: this query adds uid at index 14 because rows from
            // different users are mixed.
            String sqlPattern = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s != %d";
            String sql = String.format(sqlPattern, "id", "name", "age",
                    "sex", "subsequent", "disease", "judge",
                    "show", "prescription", "bagid", "create_time",
                    "update_time", "sync", "judge_time", "uid",
                    "mritem", "deleted", 1);
            entryMRItems = new ArrayList<EntryMRItem>();
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                boolean pendingUpload = false;
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                int age = cursor.getInt(2);
                int sex = cursor.getInt(3);
                int subsequent = cursor.getInt(4);
                String disease = cursor.getString(5);
                String judge = cursor.getString(6);
                String show = cursor.getString(7);
                String prescription = cursor.getString(8);
                String bagId = cursor.getString(9);
                long createTime = cursor.getLong(10);
                long updateTime = cursor.getLong(11);
                int sync = cursor.getInt(12);
                long judgeTime = cursor.getLong(13);
                String uid = cursor.getString(14);

                final EntryMRItem entryMRItem = new EntryMRItem(id, uid, subsequent, bagId, createTime, updateTime,
                        name, sex, age, disease, judge, show, prescription, judgeTime, sync);

                ArrayList<String> prescriptionImgs = entryMRItem.getPrescriptionImgs();
                for (String imgUrl : prescriptionImgs) {
                    if (imgUrl.startsWith("file://")) {
                        entryMRItems.add(entryMRItem);
                        pendingUpload = true;
                        break;
                    }
                }
                if (!pendingUpload) {
                    int type = entryMRItem.getType();
                    switch (type) {
                        case 1 :
                            ArrayList<String> imgUrls = entryMRItem.getImgUrls();
                            for (String imgUrl : imgUrls) {
                                if (imgUrl.startsWith("file://")) {
                                    entryMRItems.add(entryMRItem);
                                    break;
                                }
                            }
                            break;
                    }
                }
            }
            cursor.close();
        } catch (Throwable e) {
            // On failure the partial list is dropped and null is returned, so callers must tell
            // null apart from an empty list.
            entryMRItems = null;
        }

        return entryMRItems;
    }

    /**
     * Loads all non-deleted items of one user, newest update_time first, and posts them tagged
     * ENTRYMR.
     */
    public void asyncQuery(final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sqlPattern = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE"
                            + " %s != %d AND %s=? ORDER BY %s DESC";
                    String sql = String.format(sqlPattern, "id", "name", "age",
                            "sex", "subsequent", "disease", "judge",
                            "show", "prescription", "bagid",
                            "create_time", "update_time", "sync",
                            "judge_time", "mritem", "deleted",
                            1, "uid", "update_time");
                    List<EntryMRItem> entryMRItems = new ArrayList<EntryMRItem>();
                    SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String name = cursor.getString(1);
                        int age = cursor.getInt(2);
                        int sex = cursor.getInt(3);
                        int subsequent = cursor.getInt(4);
                        String disease = cursor.getString(5);
                        String judge = cursor.getString(6);
                        String show = cursor.getString(7);
                        String prescription = cursor.getString(8);
                        String bagId = cursor.getString(9);
                        long createTime = cursor.getLong(10);
                        long updateTime = cursor.getLong(11);
                        int sync = cursor.getInt(12);
                        long judgeTime = cursor.getLong(13);

                        final EntryMRItem entryMRItem = new EntryMRItem(id, uid, subsequent, bagId, createTime,
                                updateTime, name, sex, age, disease, judge, show, prescription, judgeTime, sync);
                        entryMRItems.add(entryMRItem);
                    }
                    cursor.close();

                    // Posted even when no rows match, so a listener receives an empty list rather
                    // than nothing.
                    EventBus.getDefault().post(new EntryMRDrawEvent(EntryMRDrawEvent.ENTRYMR, entryMRItems));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one item by id and uid, together with the name of its folder.
     */
    public void asyncQueryById(final String id, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The LEFT OUTER JOIN with mrsitem matches t1.bagid to t2.id within the same
                    // uid. IFNULL returns '' when no folder row matches, so column 13 is never SQL
                    // null.
                    String sqlPattern = "SELECT t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,"
                                        + "t1.%s,t1.%s,t1.%s,IFNULL(t2.%s,''),t1.%s FROM %s as t1 LEFT OUTER JOIN %s as t2 "
                                        + "ON (t1.%s=t2.%s AND t1.%s=t2.%s) WHERE t1.%s != %d AND t1.%s=?"
                                        + " AND t1.%s=?";
                    String sql = String.format(sqlPattern, "id", "name", "age",
                            "sex", "subsequent", "disease", "judge",
                            "show", "prescription", "bagid",
                            "create_time", "update_time", "sync", "name",
                            "judge_time", "mritem", "mrsitem",
                            "bagid", "id", "uid", "uid",
                            "deleted", 1, "uid",
                            "id");
                    List<EntryMRItem> entryMRItems = new ArrayList<EntryMRItem>();
                    SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
                    // Bind order is uid then id, matching the two trailing placeholders t1.uid=?
                    // AND t1.id=?.
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(id)});
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String name = cursor.getString(1);
                        int age = cursor.getInt(2);
                        int sex = cursor.getInt(3);
                        int subsequent = cursor.getInt(4);
                        String disease = cursor.getString(5);
                        String judge = cursor.getString(6);
                        String show = cursor.getString(7);
                        String prescription = cursor.getString(8);
                        String bagId = cursor.getString(9);
                        long createTime = cursor.getLong(10);
                        long updateTime = cursor.getLong(11);
                        int sync = cursor.getInt(12);
                        String bagName = cursor.getString(13);
                        long judgeTime = cursor.getLong(14);

                        // A bagId of "-1" has its joined name replaced by the fixed label below,
                        // whatever the join returned.
                        if ("-1".equals(bagId)) {
                            bagName = "默认医案夹";
                        }

                        final EntryMRItem entryMRItem = new EntryMRItem(id, uid, subsequent, bagId, createTime,
                                updateTime, name, sex, age, disease, judge, show, prescription, judgeTime, sync);
                        entryMRItem.setBagName(bagName);
                        entryMRItems.add(entryMRItem);
                    }
                    cursor.close();

                    if (entryMRItems.size() > 0) {
                        // Only the first row is posted. When nothing matches, no event is sent.
                        // Exceptions in this task are swallowed without printing.
                        EventBus.getDefault().post(new EntryMRItemDrawEvent(entryMRItems.get(0)));
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Same as asyncQuery, but also restricted to one bagId. It is tagged ENTRYMRBYBAG so listeners
     * can tell the two result kinds apart.
     */
    public void asyncQueryByBagId(final String bagId, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sqlPattern = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
                            + " FROM %s WHERE %s != %d AND %s=?"
                            + " AND %s=?"
                            + " ORDER BY %s DESC";
                    String sql = String.format(sqlPattern, "id", "name", "age",
                            "sex", "subsequent", "disease", "judge",
                            "show", "prescription", "bagid",
                            "create_time", "update_time", "sync",
                            "judge_time", "mritem", "deleted",
                            1, "uid", "bagid",
                            "update_time");
                    List<EntryMRItem> entryMRItems = new ArrayList<EntryMRItem>();
                    SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
                    // Arguments are bound as uid then bagId, matching the order of the two ?
                    // placeholders.
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(bagId)});
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String name = cursor.getString(1);
                        int age = cursor.getInt(2);
                        int sex = cursor.getInt(3);
                        int subsequent = cursor.getInt(4);
                        String disease = cursor.getString(5);
                        String judge = cursor.getString(6);
                        String show = cursor.getString(7);
                        String prescription = cursor.getString(8);
                        String bagId = cursor.getString(9);
                        long createTime = cursor.getLong(10);
                        long updateTime = cursor.getLong(11);
                        int sync = cursor.getInt(12);
                        long judgeTime = cursor.getLong(13);

                        final EntryMRItem entryMRItem = new EntryMRItem(id, uid, subsequent, bagId, createTime,
                                updateTime, name, sex, age, disease, judge, show, prescription, judgeTime, sync);
                        entryMRItems.add(entryMRItem);
                    }
                    cursor.close();

                    EventBus.getDefault().post(new EntryMRDrawEvent(EntryMRDrawEvent.ENTRYMRBYBAG, entryMRItems));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs updateSync on a DataManager worker; no event is posted afterwards.
     */
    public void asyncUpdateSync(final String id, final String uid, final int sync) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                updateSync(id, uid, sync);
            }
        });
    }

    /**
     * Sets the sync flag of one row. The int is formatted directly into the SQL, while id and uid
     * are bound. If no row matches, the statement changes nothing and reports no error.
     */
    public void updateSync(final String id, final String uid, final int sync) {
        try {
            String sqlPattern = "UPDATE %s SET %s=%d WHERE %s=? AND %s=?";
            String sql = String.format(sqlPattern, "mritem", "sync", sync,
                    "id", "uid");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(id), String.valueOf(uid)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when id or uid is null. Soft delete (realDelete false) sets deleted=1 and
     * sync=1. The row then drops out of the list queries but is returned by asyncQueryNoSync, so
     * the removal can be synced. Real delete removes the row.
     */
    public void delete(final String id, final String uid, final boolean realDelete) {
        if (id != null && uid != null) {
            try {
                String sql = null;
                if (!realDelete) {
                    String sqlPattern = "UPDATE %s SET %s=%d,%s=%d WHERE %s=? AND %s=?";
                    sql = String.format(sqlPattern, "mritem", "deleted",
                            1, "sync", 1, "id",
                            "uid");
                } else {
                    String sqlPattern = "DELETE FROM %s WHERE %s=? AND %s=?";
                    sql = String.format(sqlPattern, "mritem", "id",
                            "uid");
                }
                SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
                // Both statements take exactly two placeholders, id then uid, so one argument
                // array serves both branches.
                db.execSQL(sql, new Object[]{id, uid});
                // Events follow only a soft delete. A real delete changes the table silently.
                if (!realDelete) {
                    EventBus.getDefault().post(new EntryMRDataChangedEvent());
                    EventBus.getDefault().post(new EntryMRSDataChangedEvent());
                    EventBus.getDefault().post(new EntryMRItemDataChangedEvent(
                            EntryMRItemDataChangedEvent.DELETE, id, uid, null));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs delete on a DataManager worker instead of the caller's thread.
     */
    public void asyncDelete(final String id, final String uid, final boolean realDelete) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                delete(id, uid, realDelete);
            }
        });
    }

    /**
     * Prints "%123%": in a format string each %% produces a literal percent sign, and %s inserts
     * "123".
     */
    public static void main(String[] args) {
        System.out.println(String.format("%%%s%%", "123"));
    }

}
