/*
 * Stores note carrier rows per user in the note_carrier table and reads them back joined with
 * record counts from note_detail. saveNoteBookItem, updateTimeStamp and updateSync run on the
 * calling thread and print any error. asyncSaveNoteBookItem and asyncQuery run through
 * DataManager.execute, and asyncQuery publishes its list as a NoteCarrierItemsEvent on the default
 * EventBus. updateTimeStamp clears the sync flag to 0, while updateSync writes any value it is
 * given.
 */
package com.evrovan.medicalrecord.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.NoteCarrierItemsEvent;
import com.evrovan.medicalrecord.model.NoteCarrierItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NoteCarrierDao {
    private DataBaseHelper dataBaseHelper = null;
    public NoteCarrierDao(){
        dataBaseHelper = DataBaseHelper.getInstance();
    }

    /**
     * REPLACE overwrites any row that clashes on a unique key; uid comes from the parameter, not
     * the item. String.valueOf stores a null text field as "null", while num, timestamp, sync and
     * delete are bound as they are.
     */
    public void saveNoteBookItem(NoteCarrierItem noteCarrierItem,String uid){
        try {
            String replaceSql = "REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            replaceSql = String.format(replaceSql, "note_carrier",
                       "note_carrier_id",
                    "note_carrier_uid",
                    "note_carrier_name",
                    "note_carrier_img",
                    "note_carrier_author",
                    "note_carrier_age",
                    "note_carrier_num",
                    "note_carrier_timestamp",
                    "note_carrier_sync",
                    "note_carrier_delete",
                    "note_carrier_type",
                    "note_carrier_desc");
            SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
            sqLiteDatabase.execSQL(replaceSql, new Object[]{
                    String.valueOf(noteCarrierItem.getId()),
                    String.valueOf(uid),
                    String.valueOf(noteCarrierItem.getName()),
                    String.valueOf(noteCarrierItem.getImg()),
                    String.valueOf(noteCarrierItem.getAuthor()),
                    String.valueOf(noteCarrierItem.getAge()),
                    noteCarrierItem.getNum(),
                    noteCarrierItem.getTimeStamp(),
                    noteCarrierItem.getSync(),
                    noteCarrierItem.getDelete(),
                    String.valueOf(noteCarrierItem.getType()),
                    String.valueOf(noteCarrierItem.getDesc())});
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void asyncSaveNoteBookItem(final NoteCarrierItem noteCarrierItem,final String uid){
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                // A null item, a null id or a null uid is dropped silently, and no event follows
                // whether or not the save runs.
                if(noteCarrierItem != null && noteCarrierItem.getId() != null && uid != null){
                    saveNoteBookItem(noteCarrierItem,uid);
                }
            }
        });
    }

    public void asyncQuery(final String uid){
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<NoteCarrierItem> noteCarrierItems = new ArrayList<NoteCarrierItem>();
                // Lists uid's non-deleted carriers that have at least one non-deleted note_detail
                // row, newest timestamp first. The subquery counts live detail rows per carrier
                // id, and the inner join drops carriers that have none. Example: a carrier with
                // three details, one of them deleted, shows num 2, and a carrier whose details are
                // all deleted is left out.
                String selectSql = "SELECT t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t2.num,t1.%s FROM %s as t1, (SELECT COUNT(*) as num,%s FROM %s WHERE %s=? AND %s=%d GROUP BY %s) as t2 WHERE t1.%s=? AND t1.%s = %d AND t2.num > %d AND t1.%s=t2.%s ORDER BY %s DESC";
                selectSql = String.format(selectSql, "note_carrier_id", "note_carrier_name", "note_carrier_img",
                        "note_carrier_author","note_carrier_age","note_carrier_timestamp","note_carrier_sync",
                        "note_carrier_delete","note_carrier_type","note_carrier_desc","note_carrier","note_detail_carrier_id",
                        "note_detail","note_detail_uid","note_detail_delete",0,"note_detail_carrier_id",
                        "note_carrier_uid","note_carrier_delete",0,0,"note_carrier_id","note_detail_carrier_id",
                        "note_carrier_timestamp");
                SQLiteDatabase sqLiteDatabase = dataBaseHelper.getReadableDatabase();
                // Both placeholders take uid: the first filters the detail rows, the second the
                // carriers.
                Cursor cursor = sqLiteDatabase.rawQuery(selectSql, new String[]{String.valueOf(uid), String.valueOf(uid)});
                while (cursor.moveToNext()){
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String img = cursor.getString(2);
                    String author = cursor.getString(3);
                    String age    = cursor.getString(4);
                    long timeStamp = cursor.getLong(5);
                    int sync = cursor.getInt(6);
                    int delete = cursor.getInt(7);
                    String type = cursor.getString(8);
                    int num = cursor.getInt(9);
                    String desc = cursor.getString(10);
                    // Argument order differs from column order: desc is read from the last column
                    // but passed sixth.
                    NoteCarrierItem noteCarrierItem = new NoteCarrierItem(id,name,img,author,age,desc,num,timeStamp,sync,delete,type);
                    noteCarrierItems.add(noteCarrierItem);
                }
                cursor.close();

                // Posted even when the list is empty; this runnable has no catch, so an exception
                // from the query ends it before any event.
                EventBus.getDefault().post(new NoteCarrierItemsEvent(noteCarrierItems));
            }
        });
    }

    public void updateTimeStamp(String id,String uid,long timeStamp){
        try {
            // Writes the new timestamp and resets the sync flag to 0 in one statement; both
            // numbers are formatted into the SQL as integers, and id and uid are bound.
            String replaceSql = "UPDATE %s SET %s=%d,%s=%d WHERE %s=? AND %s=?";
            replaceSql = String.format(replaceSql, "note_carrier",
                    "note_carrier_timestamp",
                    timeStamp,
                    "note_carrier_sync",
                    0,
                    "note_carrier_id",
                    "note_carrier_uid");
            SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
            sqLiteDatabase.execSQL(replaceSql, new Object[]{String.valueOf(id), String.valueOf(uid)});
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Only the sync flag changes, and the value is written as given with no range check.
     */
    public void updateSync(String id,String uid,int sync){
        try {
            String replaceSql = "UPDATE %s SET %s=%d WHERE %s=? AND %s=?";
            replaceSql = String.format(replaceSql, "note_carrier",
                    "note_carrier_sync",
                    sync,
                    "note_carrier_id",
                    "note_carrier_uid");
            SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
            sqLiteDatabase.execSQL(replaceSql, new Object[]{String.valueOf(id), String.valueOf(uid)});
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

}
