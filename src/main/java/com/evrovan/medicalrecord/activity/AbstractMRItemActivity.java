package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.EntryMRItemDao;
import com.evrovan.medicalrecord.imageuploader.BackGroundImageUploaderService;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.message.EntryMRItemDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRItemDrawEvent;
import com.evrovan.medicalrecord.message.ImageDeleteEvent;
import com.evrovan.medicalrecord.message.ImageSyncEvent;
import com.evrovan.medicalrecord.model.EntryMRItem;
import com.evrovan.medicalrecord.model.EntryMRSItem;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.message.ImageUploadEvent;
import com.evrovan.medicinelib.util.AppUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the medical record screen: it holds the record being edited, loads it, saves and
 * deletes it and syncs it with the server, and hands the events about the record and its images
 * to the hooks the screen implements.
 * Extras: "from" (0 a new record, 1 an existing one) and "mrItemId" (the existing record's id).
 */
public abstract class AbstractMRItemActivity extends CommonActivity {

    public static final String FROM = "from";
    public static final String MRITEMID = "mrItemId";

    /**
     * 医案来源：0 新建，1 已有医案
     */
    protected int from;
    protected EntryMRItem entryMRItem;
    private String mrItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initContent starts the query, so its answer is not missed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called once the content view is set. A new record is created here and init() draws it
     * straight away. For an existing record init() runs first and drawMRItem follows when the
     * record has been read from the database.
     */
    protected void initContent() {
        Intent intent = getIntent();
        from = intent.getIntExtra(FROM, 0);
        mrItemId = intent.getStringExtra(MRITEMID);
        if (from == 0 || mrItemId == null) {
            from = 0;
            entryMRItem = createEntryMRItem();
            mrItemId = entryMRItem.getId();
            init();
        } else {
            init();
            new EntryMRItemDao().asyncQueryById(mrItemId, AppConfig.UID);
        }
    }

    /**
     * A new record starts in the default folder, as a first visit dated now, with sex and age
     * unset (-1).
     */
    private EntryMRItem createEntryMRItem() {
        long timeStamp = System.currentTimeMillis();
        String id = AppUtil.getMD5("mritem" + timeStamp + AppConfig.MID);
        EntryMRItem item = new EntryMRItem(id, AppConfig.UID);
        item.setBagId(EntryMRSItem.DEFAULT_BAG_ID);
        item.setBagName(EntryMRSItem.DEFAULT_BAG_NAME);
        item.setSubSequent(EntryMRItem.FIRST);
        item.setSex(-1);
        item.setAge(-1);
        item.setCreateTimestamp(timeStamp);
        item.setUpdateTimestamp(timeStamp);
        item.setJudgeTime(timeStamp);
        item.setSync(EntryMRItem.UNSYNC);
        item.setEditType(EntryMRItem.ADDTYPE);
        return item;
    }

    /**
     * Finds the views and fills what does not depend on a stored record.
     */
    protected abstract void init();

    /**
     * Fills the views from a record read from the database; entryMRItem is already set to it.
     */
    protected void drawMRItem(EntryMRItem entry) {
    }

    /**
     * After the record was saved (event type 0) or deleted (type 1).
     */
    protected void onPostEntryMRItemDataChanged(EntryMRItemDataChangedEvent event) {
    }

    /**
     * Images picked and uploaded for requestCode (1 showing, 2 prescription).
     */
    protected void onImageUpload(ArrayList<String> images, int requestCode) {
    }

    /**
     * Local images of this record were uploaded: each local uri is mapped to its url.
     */
    protected void onImageUpdate(HashMap<String, String> update) {
    }

    /**
     * The image browser deleted url from the images of requestCode.
     */
    protected void onImageDelete(String url, int requestCode) {
    }

    /**
     * Stamps the update time, marks the record pending and saves it. The sync follows when the
     * database reports the save (onEventMainThread(EntryMRItemDataChangedEvent)).
     */
    protected void saveEntryMRItem(EntryMRItem entry) {
        if (entry == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        if (entry.getCreateTimestamp() <= 0) {
            entry.setCreateTimestamp(timeStamp);
        }
        entry.setUpdateTimestamp(timeStamp);
        entry.setSync(EntryMRItem.UNSYNC);
        entry.setDelete(EntryMRItem.UNDELETE);
        new EntryMRItemDao().asyncSaveEntryMRItem(entry);
    }

    /**
     * Marks the record deleted; the server is told when the database reports it.
     */
    protected void delete(String id, String uid) {
        new EntryMRItemDao().asyncDelete(id, uid, false);
    }

    public void onEventMainThread(EntryMRItemDrawEvent event) {
        EntryMRItem entry = event.getEntryMRItem();
        if (entry != null && entry.getId() != null && entry.getId().equals(mrItemId)) {
            entryMRItem = entry;
            entryMRItem.setEditType(EntryMRItem.EDITTYPE);
            drawMRItem(entryMRItem);
        }
    }

    public void onEventMainThread(EntryMRItemDataChangedEvent event) {
        if (entryMRItem == null || event.getId() == null || !event.getId().equals(entryMRItem.getId())
                || !String.valueOf(event.getUid()).equals(entryMRItem.getUid())) {
            return;
        }
        // The first screen that handles the event marks it obsolete and syncs it, so a record
        // open twice is sent once.
        if (!event.getObsolete()) {
            event.setObsolete(true);
            if (event.getEventType() == EntryMRItemDataChangedEvent.UPDATE) {
                SyncDataManager.syncUpdateMRItem(event.getEntryMRItem());
                // Uploads the record's local images, then sends it with their urls. FROMRECEIVER
                // queues a new pass on every start; a normal start queues one per service lifetime.
                Intent intent = new Intent(this, BackGroundImageUploaderService.class);
                intent.putExtra(BackGroundImageUploaderService.UID, event.getUid());
                intent.putExtra(BackGroundImageUploaderService.FROM, BackGroundImageUploaderService.FROMRECEIVER);
                startService(intent);
            } else if (event.getEventType() == EntryMRItemDataChangedEvent.DELETE) {
                SyncDataManager.syncDeleteMRItem(event.getId(), event.getUid());
            }
        }
        if (event.getEventType() == EntryMRItemDataChangedEvent.UPDATE) {
            entryMRItem.setEditType(EntryMRItem.EDITTYPE);
        }
        onPostEntryMRItemDataChanged(event);
    }

    public void onEventMainThread(ImageUploadEvent event) {
        if (event.getUrls() != null && event.getUrls().size() > 0) {
            onImageUpload(event.getUrls(), event.getRequestCode());
        }
    }

    public void onEventMainThread(ImageSyncEvent event) {
        if (entryMRItem != null && event.getImages() != null && String.valueOf(event.getId()).equals(entryMRItem.getId())
                && String.valueOf(event.getUid()).equals(entryMRItem.getUid())) {
            onImageUpdate(event.getImages());
        }
    }

    public void onEventMainThread(ImageDeleteEvent event) {
        if (event.getUrl() != null) {
            onImageDelete(event.getUrl(), event.getRequestCode());
        }
    }
}
