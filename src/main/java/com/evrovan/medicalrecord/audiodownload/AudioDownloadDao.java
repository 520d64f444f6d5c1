/*
 * Persists downloaded audio entries in the audio_download table and their albums in
 * album_download, using the database handed out by DataBaseHelper. Each synchronous method formats
 * table and column names into a SQL template and binds the values as parameters. It catches every
 * Throwable and reports failure as 0, null or false instead of throwing. Each async method runs
 * its synchronous partner on DataManager.execute and posts the outcome to the default EventBus, so
 * callers get results by subscribing to the event type. Deleting an album also deletes its
 * entries.
 */
package com.evrovan.medicalrecord.audiodownload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.AudioAlbumQueryDataEvent;
import com.evrovan.medicalrecord.message.AudioEntryDownloadNumEvent;
import com.evrovan.medicalrecord.message.DeleteLocalAudioEvent;
import com.evrovan.medicalrecord.message.LocalAlbumQueryEvent;
import com.evrovan.medicalrecord.message.LocalAlbumStorageEvent;
import com.evrovan.medicalrecord.message.LocalAlbumsQueryEvent;
import com.evrovan.medicalrecord.message.LocalAudioItemQueryEvent;
import com.evrovan.medicalrecord.message.LocalAudioQueryEvent;
import com.evrovan.medicalrecord.model.AudioAlbumProfile;
import com.evrovan.medicalrecord.model.AudioEntryItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AudioDownloadDao {

    /**
     * Taken from the DataBaseHelper singleton when the DAO is built, so DataBaseHelper.init must
     * have run first, as the application's onCreate does.
     */
    private DataBaseHelper dataBaseHelper;

    public AudioDownloadDao() {
        dataBaseHelper = DataBaseHelper.getInstance();
    }

    /******************* 单集下载请求 ********************/
    /**
     * 查总个数
     * 
     * @param uid
     *            当前用户的id
     */
    public int queryTotalNum(String uid) {
        // Counts the rows of audio_download; COUNT(*) yields a single row, so the loop reads it
        // once. Any error leaves the result at 0, which callers cannot tell apart from an empty
        // table.
        int result = 0;
        try {
            final String sql_format = "SELECT COUNT(*) FROM %s";
            final String sql = String.format(sql_format, "audio_download",
                    "uid");
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            int num = 0;
            while (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
            cursor.close();
            result = num;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public void asyncQueryTotalNum(final String uid) {
        // The count event is posted even when the query failed, carrying 0.
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                int num = queryTotalNum(uid);
                EventBus.getDefault().post(new AudioEntryDownloadNumEvent(num));
            }
        });
    }

    /**
     * 全部音频
     * 
     * @param uid
     *            当前用户的id
     */
    public ArrayList<AudioEntryItem> queryAll(String uid) {
        ArrayList<AudioEntryItem> list = null;
        try {
            // The sixteen selected columns are read back by position, 0 to 15, so adding or
            // reordering a column means updating every getX index below. For example, audioIndex
            // is position 11 and becomes the entry's index. Rows come newest first, by the
            // timestamp that saveEntry writes.
            final String sql_format = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s ORDER BY %s DESC";
            final String sql = String.format(sql_format, "id", "dataUrl",
                    "class", "summary", "filename", "title", "img",
                    "duration", "currentLength", "totalLength", "num",
                    "audioIndex", "status", "albumId", "lastId", "nextId",
                    "audio_download", "timestamp");
            // The list is created before the query, so no rows gives an empty list, while any
            // failure gives null.
            list = new ArrayList<AudioEntryItem>();
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String dataUrl = cursor.getString(1);
                String className = cursor.getString(2);
                String summary = cursor.getString(3);
                String fileName = cursor.getString(4);
                String title = cursor.getString(5);
                String imgUrl = cursor.getString(6);
                int duration = cursor.getInt(7);
                int currentLength = cursor.getInt(8);
                int totalLength = cursor.getInt(9);
                int num = cursor.getInt(10);
                int index = cursor.getInt(11);
                int status = cursor.getInt(12);
                String albumId = cursor.getString(13);
                String lastId = cursor.getString(14);
                String nextId = cursor.getString(15);
                // The constructor's argument order differs from the column order; check it against
                // AudioEntryItem before changing either.
                AudioEntryItem item = new AudioEntryItem(id, title, imgUrl,
                        num, duration, summary, className, albumId, dataUrl,
                        index, lastId, totalLength, currentLength, status,
                        fileName, nextId);
                list.add(item);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public void asyncQueryAll(final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<AudioEntryItem> items = queryAll(uid);
                // A failed query posts nothing, so subscribers get no event at all in that case.
                if (items != null) {
                    EventBus.getDefault().post(new LocalAudioQueryEvent(items));
                }
            }
        });
    }

    /**
     * 根据id查询
     * 
     * @param id
     *            音频id
     * @param uid
     *            当前用户id
     */
    public AudioEntryItem queryById(String id, String uid) {
        AudioEntryItem audioEntryItem = null;
        try {
            // The id column is not selected because the id argument is reused for the built item.
            // albumId leads the list here, which shifts every position compared with queryAll.
            final String sql_format = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=?";
            final String sql = String.format(sql_format, "albumId",
                    "dataUrl", "class", "summary", "filename",
                    "title", "img", "duration", "currentLength",
                    "totalLength", "num", "audioIndex", "status", "lastId",
                    "nextId", "audio_download", "id");

            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            // String.valueOf turns a null id into the text "null", matching how saveEntry stores a
            // null id.
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
            // If several rows match, the last one read wins; no row leaves the result null.
            while (cursor.moveToNext()) {
                String albumId = cursor.getString(0);
                String dataUrl = cursor.getString(1);
                String className = cursor.getString(2);
                String summary = cursor.getString(3);
                String fileName = cursor.getString(4);
                String title = cursor.getString(5);
                String imgUrl = cursor.getString(6);
                int duration = cursor.getInt(7);
                int currentLength = cursor.getInt(8);
                int totalLength = cursor.getInt(9);
                int num = cursor.getInt(10);
                int index = cursor.getInt(11);
                int status = cursor.getInt(12);
                String lastId = cursor.getString(13);
                String nextId = cursor.getString(14);
                audioEntryItem = new AudioEntryItem(id, title, imgUrl, num,
                        duration, summary, className, albumId, dataUrl, index,
                        lastId, totalLength, currentLength, status, fileName,
                        nextId);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            audioEntryItem = null;
        }
        return audioEntryItem;
    }

    public void asyncQueryById(final String id, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                AudioEntryItem audioEntryItem = queryById(id, uid);
                // Unlike the other async queries, a miss or failure still posts an event, built
                // with the empty constructor, so a subscriber always hears back.
                if (audioEntryItem != null) {
                    EventBus.getDefault().post(
                            new LocalAudioItemQueryEvent(audioEntryItem));
                } else {
                    EventBus.getDefault().post(new LocalAudioItemQueryEvent());
                }
            }
        });
    }

    /**
     * 根据专辑id查询该专辑下的所有音频
     * 
     * @param albumId
     *            该音频所属专辑id
     */
    public ArrayList<AudioEntryItem> queryByAlbumId(String albumId, String uid) {
        ArrayList<AudioEntryItem> list = null;
        try {
            // Entries of one album come back in ascending audioIndex order; albumId is not
            // selected because the argument fills it in.
            final String sql_format = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? ORDER BY %s";
            final String sql = String.format(sql_format, "id", "dataUrl",
                    "class", "summary", "filename", "title", "img",
                    "duration", "currentLength", "totalLength", "num",
                    "audioIndex", "status", "lastId", "nextId",
                    "audio_download", "albumId", "audioIndex");
            // Created before the query, so an album with no stored entries returns an empty list,
            // and a failure replaces it with null.
            list = new ArrayList<AudioEntryItem>();
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(albumId) });
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String dataUrl = cursor.getString(1);
                String className = cursor.getString(2);
                String summary = cursor.getString(3);
                String fileName = cursor.getString(4);
                String title = cursor.getString(5);
                String imgUrl = cursor.getString(6);
                int duration = cursor.getInt(7);
                int currentLength = cursor.getInt(8);
                int totalLength = cursor.getInt(9);
                int num = cursor.getInt(10);
                int index = cursor.getInt(11);
                int status = cursor.getInt(12);
                String lastId = cursor.getString(13);
                String nextId = cursor.getString(14);
                AudioEntryItem item = new AudioEntryItem(id, title, imgUrl,
                        num, duration, summary, className, albumId, dataUrl,
                        index, lastId, totalLength, currentLength, status,
                        fileName, nextId);
                list.add(item);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public void asyncQueryByAlbumId(final String albumId, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                // Posts AudioAlbumQueryDataEvent whenever the query did not fail, including with
                // an empty list.
                final ArrayList<AudioEntryItem> downloadEntries = queryByAlbumId(
                        albumId, uid);
                if (downloadEntries != null) {
                    EventBus.getDefault().post(
                            new AudioAlbumQueryDataEvent(downloadEntries));
                }
            }
        });
    }

    /**
     * 保存音频entry记录
     * 
     * @param entry
     *            要存入的音频数据实例
     * @param uid
     *            用户id
     * @return 存入音频数据是否成功
     */
    public boolean saveEntry(AudioEntryItem entry, String uid) {
        try {
            // REPLACE INTO inserts the row or, when it collides on a unique or primary key,
            // deletes the old row and inserts this one, so saving an entry again overwrites it.
            // The 18 columns and 18 placeholders pair up by position with the value array below.
            final String sql_format = "REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            final String sql = String.format(sql_format, "audio_download",
                    "id", "uid", "albumId", "dataUrl", "class",
                    "summary", "filename", "title", "img",
                    "timestamp", "duration", "currentLength", "totalLength",
                    "num", "audioIndex", "status", "lastId", "nextId");

            // timestamp is set to the current time on every save, and queryAll sorts on it, so a
            // re-saved entry moves to the front of that list. Failures return false without any
            // logging.
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            // null text values are stored as the string "null"
            db.execSQL(sql, new Object[] {
                    String.valueOf(entry.getId()), String.valueOf(AppConfig.MID),
                    String.valueOf(entry.getAlbumId()),
                    String.valueOf(entry.getDataUrl()), String.valueOf(entry.getClassName()),
                    String.valueOf(entry.getSummary()), String.valueOf(entry.getFileName()),
                    String.valueOf(entry.getTitle()), String.valueOf(entry.getImgUrl()),
                    System.currentTimeMillis(),
                    entry.getDuration(), entry.getCurrentLength(),
                    entry.getTotalLength(), entry.getNum(), entry.getIndex(),
                    entry.getStatus(), String.valueOf(entry.getLastId()),
                    String.valueOf(entry.getNextId()) });

        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /******************* 专辑下载请求 ********************/

    /**
     * 查询所有保存的专辑
     * 
     * @param uid
     *            当前用户的id
     */
    public ArrayList<AudioAlbumProfile> queryAllAlbums(String uid) {
        ArrayList<AudioAlbumProfile> list = null;
        try {
            // Albums are sorted by title in descending text order, not by save time.
            final String sql_format = "SELECT %s,%s,%s,%s,%s,%s,%s FROM %s ORDER BY %s DESC";
            final String sql = String.format(sql_format, "id", "title",
                    "img", "summary", "class", "favorId", "total",
                    "album_download", "title");
            list = new ArrayList<AudioAlbumProfile>();
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String imgUrl = cursor.getString(2);
                String summary = cursor.getString(3);
                String className = cursor.getString(4);
                String favorId = cursor.getString(5);
                int total = cursor.getInt(6);
                // Column order is id, title, img, summary, class, favorId, total, but the
                // constructor takes id, name, summary, imgUrl, total, favorId, className, so title
                // feeds the name.
                AudioAlbumProfile album = new AudioAlbumProfile(id, name,
                        summary, imgUrl, total, favorId, className);
                list.add(album);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        }
        // null means the query failed; an empty list means nothing is stored.
        return list;
    }

    public void asyncQueryAllAlbums(final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<AudioAlbumProfile> albums = queryAllAlbums(uid);
                // Posts nothing on failure; an empty table still posts an empty list.
                if (albums != null) {
                    EventBus.getDefault()
                            .post(new LocalAlbumsQueryEvent(albums));
                }
            }
        });
    }

    /**
     * 根据专辑id查询
     * 
     * @param id
     *            专辑id
     * @param uid
     *            当前用户id
     */
    public AudioAlbumProfile queryAlbumById(String id, String uid) {
        AudioAlbumProfile audioAlbumProfile = null;
        try {
            // The album id is not selected because the argument is reused; with no matching row
            // the result stays null.
            final String sql_format = "SELECT %s,%s,%s,%s,%s,%s FROM %s WHERE %s=? ";
            final String sql = String.format(sql_format, "title", "img",
                    "summary", "class", "favorId", "total",
                    "album_download", "id");
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String imgUrl = cursor.getString(1);
                String summary = cursor.getString(2);
                String className = cursor.getString(3);
                String favorId = cursor.getString(4);
                int total = cursor.getInt(5);
                audioAlbumProfile = new AudioAlbumProfile(id, name, summary,
                        imgUrl, total, favorId, className);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            audioAlbumProfile = null;
        }
        return audioAlbumProfile;
    }

    public void asyncQueryAlbumById(final String id, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                AudioAlbumProfile albumProfile = queryAlbumById(id, uid);
                // Only a found album is posted; a miss or failure leaves subscribers without an
                // event.
                if (albumProfile != null) {
                    EventBus.getDefault().post(
                            new LocalAlbumQueryEvent(albumProfile));
                }
            }
        });
    }

    /**
     * 保存专辑
     * 
     * @param profile
     *            一个专辑
     * @param uid
     *            用户uid
     */
    public boolean saveAlbum(AudioAlbumProfile profile, String uid) {
        boolean result = false;
        try {
            // A null profile returns false without touching the database.
            if (profile != null) {

                // Nine columns pair with nine placeholders by position. The profile's name goes
                // into title, getTotalNum into total, and timestamp is the save time. REPLACE
                // overwrites a stored album on a key conflict.
                final String sql_format = "REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES (?,?,?,?,?,?,?,?,?)";
                final String sql = String.format(sql_format,
                        "album_download", "id", "uid", "title", "img",
                        "summary", "class", "favorId", "timestamp",
                        "total");
                SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
                db.execSQL(sql, new Object[] {
                        String.valueOf(profile.getId()), String.valueOf(AppConfig.MID),
                        String.valueOf(profile.getName()), String.valueOf(profile.getImgUrl()),
                        String.valueOf(profile.getSummary()), String.valueOf(profile.getClassName()),
                        String.valueOf(profile.getFavorId()), System.currentTimeMillis(),
                        profile.getTotalNum() });

                result = true;
            }

        } catch (Throwable e) {
            // Any failure, including one from getWritableDatabase, reports false.
            result = false;
        }
        return result;
    }

    public void asyncSaveAlbum(final AudioAlbumProfile profile, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = saveAlbum(profile, uid);
                // LocalAlbumStorageEvent carries no data and is posted only on a successful save.
                if (result) {
                    EventBus.getDefault().post(new LocalAlbumStorageEvent());
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public boolean deleteAudioById(String id, String uid) {
        try {
            final String sql_format = "DELETE FROM %s WHERE %s=?";
            final String sql = String.format(sql_format, "audio_download",
                    "id");
            SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            // Deleting an id with no matching row is not an error, so the method still returns
            // true.
            db.execSQL(sql, new Object[] { String.valueOf(id) });
        } catch (Throwable e) {
            Log.d("requestUri", e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void asyncDeleteAudioById(final String id, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = deleteAudioById(id, uid);
                // The DELETEAUDIO kind lets subscribers of DeleteLocalAudioEvent tell this apart
                // from an album deletion.
                if (result) {
                    EventBus.getDefault().post(
                            new DeleteLocalAudioEvent(DeleteLocalAudioEvent.DELETEAUDIO));
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public boolean deleteAlbumById(String id, String uid) {
        try {
            // Removes the album row first and then every entry whose albumId matches, as two
            // separate statements with no transaction. If the second one throws, the album row is
            // already gone and the method returns false.
            final SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
            final String sql_format = "DELETE FROM %s WHERE %s=?";
            String sql = String.format(sql_format, "album_download", "id");
            db.execSQL(sql, new Object[] { String.valueOf(id) });
            sql = String.format(sql_format, "audio_download", "albumId");
            db.execSQL(sql, new Object[] { String.valueOf(id) });
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void asyncDeletAlbumById(final String id, final String uid) {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = deleteAlbumById(id, uid);
                if (result) {
                    // DELETEALBUM marks this as an album deletion on the shared
                    // DeleteLocalAudioEvent type.
                    EventBus.getDefault().post(
                            new DeleteLocalAudioEvent(DeleteLocalAudioEvent.DELETEALBUM));
                }
            }
        });
    }
}
