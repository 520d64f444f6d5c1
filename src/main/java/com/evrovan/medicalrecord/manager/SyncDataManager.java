package com.evrovan.medicalrecord.manager;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.EntryMRItemDao;
import com.evrovan.medicalrecord.dao.EntryMRSItemDao;
import com.evrovan.medicalrecord.dao.NoteDetailDao;
import com.evrovan.medicalrecord.imageuploader.BackGroundImageUploaderService;
import com.evrovan.medicalrecord.imageuploader.EntryItemPrescription;
import com.evrovan.medicalrecord.imageuploader.EntryItemShowing;
import com.evrovan.medicalrecord.imageuploader.NetWorkTask;
import com.evrovan.medicalrecord.message.EntryMRSSyncEvent;
import com.evrovan.medicalrecord.message.EntryMRSyncEvent;
import com.evrovan.medicalrecord.message.NoteDetailSyncEvent;
import com.evrovan.medicalrecord.model.EntryMRItem;
import com.evrovan.medicalrecord.model.EntryMRSItem;
import com.evrovan.medicalrecord.model.NoteDetailItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据同步：把本地医案夹、医案和笔记的修改发送到服务器，登录后拉取用户的医案夹和医案。
 * Requests run one at a time, in the order given, on a thread of their own, and nothing is
 * reported back to the caller. Only a logged-in user is synced. A request that fails leaves its
 * row marked pending (mritem/mrsitem sync=1, note_detail sync=0), so syncData sends it again
 * after the next login.
 */
public class SyncDataManager {

    private static ExecutorService executor;
    // Subscribes to the pending lists that the DAOs' asyncQueryNoSync post.
    private static SyncDataManager receiver;

    private SyncDataManager() {
    }

    private static synchronized void execute(Runnable runnable) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }

    /**
     * 同步新建或修改的医案夹：ya_directory_update，成功后标记为已同步
     */
    public static void syncUpdateMRSItem(final EntryMRSItem entryMRSItem) {
        if (!AppConfig.LOGIN || entryMRSItem == null) {
            return;
        }
        final String bagId = entryMRSItem.getBagId();
        final String uid = entryMRSItem.getUid();
        send(getServicePath(uid, AppConfig.OP_MRS_UPDATE) + "&content=" + encode(AppUtil.toJson(entryMRSItem)), null,
                new Runnable() {
                    @Override
                    public void run() {
                        new EntryMRSItemDao().updateSync(bagId, uid, EntryMRSItem.SYNCED);
                    }
                });
    }

    /**
     * 同步删除的医案夹：ya_directory_del。The server moves the folder's cases to the default
     * folder itself, so once it answers ok the local row is removed for good and the default
     * folder's cases no longer count as pending (EntryMRSItemDao.delete with real=true).
     */
    public static void syncDeleteMRSItem(final String bagId, final String uid) {
        if (!AppConfig.LOGIN || bagId == null || uid == null) {
            return;
        }
        send(getServicePath(uid, AppConfig.OP_MRS_DELETE) + "&id=" + encode(bagId), null, new Runnable() {
            @Override
            public void run() {
                new EntryMRSItemDao().delete(bagId, uid, true);
            }
        });
    }

    /**
     * 同步保存的医案：ya_consilia_update，成功后标记为已同步。A case that still holds local
     * (file://) images is left to BackGroundImageUploaderService, which uploads them and then
     * sends the case with the image urls (ImgUpLoadTask.updateTask).
     */
    public static void syncUpdateMRItem(final EntryMRItem entryMRItem) {
        if (!AppConfig.LOGIN || entryMRItem == null || hasLocalImage(entryMRItem)) {
            return;
        }
        // Read now, because the screen may go on editing the item.
        final String id = entryMRItem.getId();
        final String uid = entryMRItem.getUid();
        send(getServicePath(uid, AppConfig.OP_MR_UPDATE) + "&content=" + encode(AppUtil.toJson(entryMRItem)), null,
                new Runnable() {
                    @Override
                    public void run() {
                        new EntryMRItemDao().updateSync(id, uid, EntryMRItem.SYNCED);
                    }
                });
    }

    /**
     * 同步删除的医案：ya_consilia_del，成功后删除本地记录
     */
    public static void syncDeleteMRItem(final String id, final String uid) {
        if (!AppConfig.LOGIN || id == null || uid == null) {
            return;
        }
        send(getServicePath(uid, AppConfig.OP_MR_DELETE) + "&id=" + encode(id), null, new Runnable() {
            @Override
            public void run() {
                new EntryMRItemDao().delete(id, uid, true);
            }
        });
    }

    /**
     * 同步笔记：ya_anno_add, sent as NoteEditActivity sends a correction (POST content=<json>),
     * then the note is marked synced (note_detail sync=1).
     */
    public static void syncUpdateNoteDetailItem(final NoteDetailItem noteDetailItem, final String uid) {
        if (!AppConfig.LOGIN || noteDetailItem == null || uid == null) {
            return;
        }
        final String id = noteDetailItem.getId();
        String url = AppUtil.getTcmUrlWithoutUid(AppConfig.OP_YA_ANNO_ADD, "&callback_id=" + id + "&uid=" + uid);
        send(url, ("content=" + encode(AppUtil.toJson(noteDetailItem))).getBytes(), new Runnable() {
            @Override
            public void run() {
                new NoteDetailDao().updateSync(id, uid, NoteDetailItem.SYNC);
            }
        });
    }

    /**
     * 同步删除的笔记：ya_anno_del，成功后删除本地记录
     */
    public static void syncDeleteNoteDetailItem(final String id, final String uid) {
        if (!AppConfig.LOGIN || id == null || uid == null) {
            return;
        }
        send(AppUtil.getTcmUrlWithoutUid(AppConfig.OP_YA_ANNO_DELETE, "&id=" + encode(id) + "&uid=" + uid), null,
                new Runnable() {
                    @Override
                    public void run() {
                        new NoteDetailDao().deleteNoteDetailById(id, uid, true);
                    }
                });
    }

    /**
     * 登录后的同步：先发送本地待同步的医案夹、医案和笔记，再拉取用户的医案夹和医案。
     * The DAOs' asyncQueryNoSync post the pending rows from DataManager's thread, where the
     * receiver queues one request for each. DataManager runs its tasks in order, so the task added
     * last queues the pulls behind all those requests, and what the server sends back already
     * holds the local changes.
     */
    public static void syncData(final String uid) {
        if (!AppConfig.LOGIN || uid == null) {
            return;
        }
        synchronized (SyncDataManager.class) {
            if (receiver == null) {
                receiver = new SyncDataManager();
                EventBus.getDefault().register(receiver);
            }
        }
        new EntryMRSItemDao().asyncQueryNoSync(uid);
        new EntryMRItemDao().asyncQueryNoSync(uid);
        new NoteDetailDao().asyncQueryNoSync(uid);
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                execute(new Runnable() {
                    @Override
                    public void run() {
                        pullMRSItems(uid);
                        pullMRItems(uid);
                    }
                });
            }
        });
        // Cases with local images are sent by the uploader once their images are up.
        Intent intent = new Intent(MedicalRecordApplication.getInstance(), BackGroundImageUploaderService.class);
        intent.putExtra(BackGroundImageUploaderService.UID, uid);
        intent.putExtra(BackGroundImageUploaderService.FROM, BackGroundImageUploaderService.FROMRECEIVER);
        MedicalRecordApplication.getInstance().startService(intent);
    }

    public void onEvent(EntryMRSSyncEvent event) {
        if (event.getEntryMRSItems() == null) {
            return;
        }
        for (EntryMRSItem entryMRSItem : event.getEntryMRSItems()) {
            if (entryMRSItem.getDelete() == EntryMRSItem.DELETED) {
                syncDeleteMRSItem(entryMRSItem.getBagId(), entryMRSItem.getUid());
            } else {
                syncUpdateMRSItem(entryMRSItem);
            }
        }
    }

    public void onEvent(EntryMRSyncEvent event) {
        if (event.getEntryMRItems() == null) {
            return;
        }
        for (EntryMRItem entryMRItem : event.getEntryMRItems()) {
            if (entryMRItem.getDelete() == EntryMRItem.DELETED) {
                syncDeleteMRItem(entryMRItem.getId(), entryMRItem.getUid());
            } else {
                syncUpdateMRItem(entryMRItem);
            }
        }
    }

    /**
     * The note rows carry no uid; they were queried for the current user.
     */
    public void onEvent(NoteDetailSyncEvent event) {
        if (event.getNoteDetailItems() == null) {
            return;
        }
        for (NoteDetailItem noteDetailItem : event.getNoteDetailItems()) {
            if (noteDetailItem.getDelete() == NoteDetailItem.DELETE) {
                syncDeleteNoteDetailItem(noteDetailItem.getId(), AppConfig.UID);
            } else {
                syncUpdateNoteDetailItem(noteDetailItem, AppConfig.UID);
            }
        }
    }

    // 拉取医案夹：ya_directory_list → {code, content:[folder]}
    private static void pullMRSItems(String uid) {
        JsonObject obj = request(getServicePath(uid, AppConfig.OP_MRS_LIST), null);
        JsonArray contents = DefaultGsonUtil.getAsJsonArray(obj, "content", null);
        if (contents == null) {
            return;
        }
        ArrayList<EntryMRSItem> entryMRSItems = new ArrayList<EntryMRSItem>();
        for (JsonElement element : contents) {
            EntryMRSItem entryMRSItem = EntryMRSItem.getEntryMRSItem(element.getAsJsonObject());
            if (entryMRSItem != null) {
                entryMRSItem.setSync(EntryMRSItem.SYNCED);
                entryMRSItems.add(entryMRSItem);
            }
        }
        new EntryMRSItemDao().asyncSyncLocalEntryMRSItems(entryMRSItems);
    }

    // 拉取医案：ya_consilia_list → {code, content:[case]}
    private static void pullMRItems(String uid) {
        JsonObject obj = request(getServicePath(uid, AppConfig.OP_MR_LIST), null);
        JsonArray contents = DefaultGsonUtil.getAsJsonArray(obj, "content", null);
        if (contents == null) {
            return;
        }
        ArrayList<EntryMRItem> entryMRItems = new ArrayList<EntryMRItem>();
        for (JsonElement element : contents) {
            EntryMRItem entryMRItem = EntryMRItem.getEntryMRItem(element.getAsJsonObject());
            if (entryMRItem != null) {
                entryMRItems.add(entryMRItem);
            }
        }
        new EntryMRItemDao().asyncSyncLocalEntryMRItems(entryMRItems);
    }

    /** Sends the request on the sync thread and, when the server answers ok, runs onOk there. */
    private static void send(final String url, final byte[] postData, final Runnable onOk) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (request(url, postData) != null) {
                        onOk.run();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String getServicePath(String uid, String op) {
        return AppUtil.getServicePath(MedicalRecordApplication.getInstance()) + "&uid=" + uid + "&op=" + op;
    }

    /**
     * Sends a GET, or a POST when postData is given, and returns the answer when its code is
     * "ok", null otherwise.
     */
    private static JsonObject request(String url, byte[] postData) {
        try {
            NetWorkTask task;
            if (postData != null) {
                task = new NetWorkTask(url, NetWorkTask.POST, true);
                task.setPostData(postData);
            } else {
                task = new NetWorkTask(url);
            }
            byte[] data = task.execute();
            if (data != null) {
                JsonElement element = new JsonParser().parse(new String(data, "utf-8"));
                JsonObject obj = element.getAsJsonObject();
                if ("ok".equals(DefaultGsonUtil.getAsString(obj, "code", null))) {
                    return obj;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the image urls from the show and prescription JSON as ImgUpLoadTask does, because
     * the parsed lists of an edited case are not brought up to date.
     */
    private static boolean hasLocalImage(EntryMRItem entryMRItem) {
        ArrayList<String> urls = new ArrayList<String>();
        try {
            EntryItemShowing entryItemShowing = new Gson().fromJson(entryMRItem.getShow(), EntryItemShowing.class);
            if (entryItemShowing != null && entryItemShowing.getImgUrls() != null) {
                urls.addAll(entryItemShowing.getImgUrls().values());
            }
            EntryItemPrescription entryItemPrescription = new Gson().fromJson(entryMRItem.getPrescription(), EntryItemPrescription.class);
            if (entryItemPrescription != null && entryItemPrescription.getImgUrls() != null) {
                urls.addAll(entryItemPrescription.getImgUrls());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        for (String url : urls) {
            if (url != null && url.startsWith(AppConfig.FILESCHEMA)) {
                return true;
            }
        }
        return false;
    }
}
