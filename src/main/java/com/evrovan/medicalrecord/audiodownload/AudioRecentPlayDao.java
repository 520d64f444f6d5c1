/*
 * Keeps a per-user list of recently played audio in the audio_recent table, held to NUM rows.
 * addRecentAudio stamps each row with the current time, queryAll reads the list newest first
 * together with any download progress, and deleteOldest drops the row with the smallest stamp. The
 * async methods run this work through DataManager.execute and report through EventBus events. The
 * sync methods return values directly and swallow their own errors.
 */
package com.evrovan.medicalrecord.audiodownload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.AudioEntryRecentNumEvent;
import com.evrovan.medicalrecord.message.AudioRecentEvent;
import com.evrovan.medicalrecord.model.AudioEntryItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 *
 * 最近播放音频数据
 */
public class AudioRecentPlayDao {

    private DataBaseHelper dataBaseHelper;

    /**
     * Upper bound on recent rows per user; asyncUpdateRencentAudios trims back to it after each
     * insert.
     */
    private static final int NUM = 20;

    public AudioRecentPlayDao() {
        dataBaseHelper = DataBaseHelper.getInstance();
    }

    /**
     * 同步查询所有的音频最近播放
     * */
    public ArrayList<AudioEntryItem> queryAll(String uid) {
        ArrayList<AudioEntryItem> audioEntryItemList = null;
        try {

            // 同步查询所有音频，无下载记录时状态取 7
            String sql = String.format("SELECT t1.%s,t1.%s,t1.%s,t1.%s,t1.%s," +
                            "t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s,t1.%s," +
                            "IFNULL(t2.%s,0) as currentLength,IFNULL(t2.%s,0) as totalLength," +
                            "IFNULL(t2.%s,%d) as status,IFNULL(t2.%s,'') as filename " +
                            "FROM %s as t1 LEFT JOIN %s as t2 ON (t1.%s=t2.%s) WHERE t1.%s=? ORDER BY t1.%s DESC",
                    "id", "title",
                    "img", "num",
                    "duration", "summary",
                    "class", "dataUrl",
                    "audioIndex", "albumId",
                    "lastId", "nextId",
                    "currentLength",
                    "totalLength", "status",
                    7, "filename",
                    "audio_recent", "audio_download", "id",
                    "id", "uid",
                    "timestamp");

            audioEntryItemList = new ArrayList<>();
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            // The LEFT JOIN keeps every recent row even when there is no matching audio_download
            // row, and IFNULL then supplies lengths 0, status 7 and an empty filename. Rows come
            // back with the newest timestamp first, and a null uid binds as the text "null".
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            while (cursor.moveToNext()) {
                // Indexes 0 to 15 follow the SELECT list order, so adding or moving a selected
                // column means renumbering these reads.
                String audioId = cursor.getString(0);
                String audioTitle = cursor.getString(1);
                String audioCoverUrl = cursor.getString(2);
                int audioNum = cursor.getInt(3);
                int audioDur = cursor.getInt(4);
                String audioSummary = cursor.getString(5);
                String audioClass = cursor.getString(6);
                String audioDataUrl = cursor.getString(7);
                int audioIndex = cursor.getInt(8);
                String audioAlbumId = cursor.getString(9);
                String audioLastId = cursor.getString(10);
                String audioNextId = cursor.getString(11);
                int currentLength = cursor.getInt(12);
                int totalLength = cursor.getInt(13);
                int status = cursor.getInt(14);
                String name = cursor.getString(15);
                // The constructor takes fields in a different order than they are read: album id
                // comes before data url, and total length before current length. Match arguments
                // by name, not by position.
                AudioEntryItem audioEntryItem = new AudioEntryItem(audioId, audioTitle, audioCoverUrl,
                        audioNum, audioDur, audioSummary, audioClass, audioAlbumId, audioDataUrl, audioIndex,
                        audioLastId, totalLength, currentLength, status, name, audioNextId);
                audioEntryItemList.add(audioEntryItem);
            }
            cursor.close();

        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure yields null rather than a partial list, while a user with no rows gets
            // an empty list.
            audioEntryItemList = null;
        }
        return audioEntryItemList;
    }


    /**
     * 异步查询最近的
     * */
    public void asyncQueryAll(final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                // Posts only on success, so a failed query produces no AudioRecentEvent at all.
                ArrayList<AudioEntryItem> audioEntryItemList = queryAll(uid);
                if (audioEntryItemList != null) EventBus.getDefault().post(
                        new AudioRecentEvent(audioEntryItemList));
            }
        });
    }


    /**
     * 异步插入新纪录
     * */
    public void asyncUpdateRencentAudios(final String uid, final AudioEntryItem audioEntryItem) {
        // The insert runs before the count, so the new row is included. One insert adds at most
        // one row, so a single deleteOldest brings 21 back to 20, provided the table held no more
        // than 20 before.
        DataManager.execute(new Runnable() {
            @Override
            public void run() {

                // 插入新纪录
                addRecentAudio(uid, audioEntryItem);

                // 超出上限时删除最旧纪录
                if (queryTotalNum(uid) > NUM) deleteOldest(uid);
            }
        });
    }


    public void asyncQueryTotalNum(final String uid) {

        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                // The count is posted even after a failure, in which case it is 0.
                int num = queryTotalNum(uid);
                EventBus.getDefault().post(new AudioEntryRecentNumEvent(num));
            }
        });

    }

    /**
     * 获取总数
     * */
    public int queryTotalNum(String uid) {
        // 0 is also the failure value, so a query error looks the same as a user with no recent
        // audio.
        int num = 0;
        try {
            String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=?", "audio_recent", "uid");
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            // COUNT(*) yields exactly one row, so this loop reads once.
            while (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            num = 0;
        }
        return num;
    }

    /**
     * 删除最旧纪录
     * */
    public void deleteOldest(String uid) {
        try {
            // The subquery picks the id with the smallest timestamp for this user, and LIMIT 1
            // keeps a single id even when stamps tie. The outer uid check limits the delete to
            // this user's rows with that id.
            String sql = String.format("DELETE FROM %s " +
                            "WHERE %s=? AND %s IN ( " +
                            "SELECT %s FROM %s WHERE %s=? ORDER BY %s LIMIT 1 )",
                    "audio_recent", "uid",
                    "id", "id", "audio_recent",
                    "uid", "timestamp");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            // The uid is bound twice, once for the outer WHERE and once for the subquery, in that
            // placeholder order.
            db.execSQL(sql, new Object[]{String.valueOf(uid), String.valueOf(uid)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步插入
     */
    public void addRecentAudio(String uid, AudioEntryItem entryItem) {
        try {
            // Each play writes the row again with a fresh timestamp, which puts it at the front of
            // queryAll's ordering and keeps it away from deleteOldest.
            String sql = String.format("REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    "audio_recent", "id",
                    "uid", "title",
                    "img", "num",
                    "duration", "summary",
                    "class", "dataUrl",
                    "audioIndex", "albumId",
                    "timestamp", "lastId",
                    "nextId");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            // Values are bound by position and must match the column list order; the timestamp is
            // the current time in milliseconds.
            db.execSQL(sql, new Object[]{entryItem.getId(), String.valueOf(uid), entryItem.getTitle(), entryItem.getImgUrl(),
                    entryItem.getNum(), entryItem.getDuration(), entryItem.getSummary(), entryItem.getClassName(),
                    entryItem.getDataUrl(), entryItem.getIndex(), entryItem.getAlbumId(), System.currentTimeMillis(),
                    entryItem.getLastId(), entryItem.getNextId()});
        } catch (Throwable e) {
            // Failures are only printed, so the caller cannot tell whether the row was written.
            e.printStackTrace();
        }
    }

}
