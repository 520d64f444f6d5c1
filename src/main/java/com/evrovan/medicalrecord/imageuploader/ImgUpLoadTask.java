package com.evrovan.medicalrecord.imageuploader;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.EntryMRItemDao;
import com.evrovan.medicalrecord.message.ImageSyncEvent;
import com.evrovan.medicalrecord.model.EntryMRItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;
import com.evrovan.medicinelib.util.IOUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ImgUpLoadTask {
    //上传图片的地址
    public static final String UPLOADIMG = AppUtil.getTcmUrl(
            "yun_file_upload","&content_type=binary&binary_type=MsgPic&file_suffix=jpg");

    //开启上传文件任务
    public static void startUpLoadImageTask() {
        //查询待上传的IMG
        List<EntryMRItem> pendingUpLoadEntryItems = (new EntryMRItemDao()).queryPendingImgUploadEntryItems();
        //图片上传操作
        List<EntryMRItem> pendingUpDateEntryItems = upLoadTask(pendingUpLoadEntryItems);
        //更新数据结构、删除本地文件
        updateTask(pendingUpDateEntryItems);
    }

    //上传图片
    public static List<EntryMRItem> upLoadTask(List<EntryMRItem> pendingUpLoadEntryItems) {
        // Only records for which doUpLoadTask returned true are collected; a record with no
        // successful upload, or one that threw, is not saved by updateTask.
        ArrayList<EntryMRItem> pendingUpDateEntryItems = new ArrayList<EntryMRItem>();
        for (EntryMRItem entryMRItem : pendingUpLoadEntryItems) {
            boolean upload = false;
            try {
                upload = doUpLoadTask(entryMRItem);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (upload) {
                //修改状态
                entryMRItem.setSync(EntryMRItem.UNSYNC);
                // Flagged unsynced and timestamped before saving, so the stored copy stays marked
                // unsynced unless updateTask gets an ok reply and calls updateSync.
                entryMRItem.setUpdateTimestamp(System.currentTimeMillis());
                pendingUpDateEntryItems.add(entryMRItem);
            }
        }

        return pendingUpDateEntryItems;
    }

    //处理md中的本地文件地址
    public static boolean doUpLoadTask(EntryMRItem entryMRItem) {
        // Separate flags make each JSON column get rewritten only when one of its own images
        // uploaded; the method returns true if either changed.
        boolean show_upload = false;
        boolean prescription_upload = false;
        String show = entryMRItem.getShow();
        //先对show中的文件地址进行处理
        if(show !=null){
            EntryItemShowing entryItemShowing = (new Gson()).fromJson(show, EntryItemShowing.class);
            HashMap<String ,String> imgUrls = entryItemShowing.getImgUrls();
            //"imgs":{"id1":"file://xxxx.jpg","id2":"file://xxxxx.jpg","id2":"http://xxxxx.jpg","id2": "http://xxxxx.jpg"}
            if(imgUrls != null){
                Set<HashMap.Entry<String, String>> entries = imgUrls.entrySet();
                for (HashMap.Entry<String, String> entry : entries) {
                    String value = entry.getValue();
                    if(value.startsWith("file://")){
                        String uri = value;
                        value = upload(uri);
                        if(value != null && (value.startsWith("http://") ||value.startsWith("https://"))){ //文件上传成功
                            // Stores local URI to uploaded URL so updateTask can announce the swap
                            // and delete the local file after saving.
                            entryMRItem.addPendingDeleteLocalFileUri(uri, value);
                            // setValue on an entry-set entry writes through to the map, so
                            // entryItemShowing itself holds the new URL when serialized.
                            entry.setValue(value);
                            show_upload = true;
                        }
                    }
                }
            }

            //如果有修改，同样修改show表
            if(show_upload)
                entryMRItem.setShow(AppUtil.toJson(entryItemShowing));
        }

        //再对prescription中的文件地址进行处理
        String prescription = entryMRItem.getPrescription();
        if(prescription != null){
            //封装成EntryItemPrescription类
            EntryItemPrescription entryItemPrescription = (new Gson()).fromJson(prescription, EntryItemPrescription.class);
            ArrayList<String> imgUrls = entryItemPrescription.getImgUrls();
            if(imgUrls != null){
                int len = imgUrls.size();
                for(int i =0 ;i < len; i++){
                    String value = imgUrls.get(i);
                    if(value.startsWith("file://")){
                        String uri = value;
                        value = upload(uri);
                        if(i < imgUrls.size()  && value != null && (value.startsWith("http://") ||value.startsWith("https://"))){ //文件上传成功
                            entryMRItem.addPendingDeleteLocalFileUri(uri, value);
                            imgUrls.set(i, value);
                            prescription_upload = true;
                        }
                    }
                }
            }

            //如果有修改，同样修改prescription
            if(prescription_upload)
                entryMRItem.setPrescription(AppUtil.toJson(entryItemPrescription));
        }

        return show_upload || prescription_upload;
    }

    /**
     * 文件上传
     */
    public static String upload(String uri) {
        try {
            // Reads the whole file into memory and POSTs it raw to UPLOADIMG; the JSON reply must
            // carry code "ok", and its "url" field is returned. A missing file, network failure,
            // non-ok code or any throwable yields null.
            byte[] content = IOUtil.readFromUri(Uri.parse(uri));
            String retstring = null;
            if(content != null){
                NetWorkTask task = new NetWorkTask(UPLOADIMG, NetWorkTask.POST, true);
                task.setPostData(content);
                byte[] bytes = task.execute();
                if(bytes !=null){
                    JsonParser jp = new JsonParser();
                    JsonElement je = jp.parse(new String(bytes, "utf-8"));
                    JsonObject jobj = je.getAsJsonObject();
                    String code = DefaultGsonUtil.getAsString(jobj, "code", null);
                    if("ok".equals(code)){
                        retstring = DefaultGsonUtil.getAsString(jobj, "url", null);
                        return retstring;
                    }
                }

            }
        } catch (Throwable e) {

        }
        return null;
    }

    public static void updateTask(List<EntryMRItem> pendingUpDateEntryItems) {
        for (EntryMRItem entryMRItem : pendingUpDateEntryItems) {
            try {
                (new EntryMRItemDao()).saveEntryMRItem(entryMRItem);//替换本地图片地址
                // Keys are local file URIs and values the uploaded URLs, as doUpLoadTask added
                // them.
                HashMap<String, String> endingDeleteLocalFileUris = entryMRItem.getPendingDeleteLocalFileUris();
                if(endingDeleteLocalFileUris != null){
                    ImageSyncEvent imageSyncEvent = new
                            ImageSyncEvent(entryMRItem.getId(),entryMRItem.getUid(),endingDeleteLocalFileUris);
                    EventBus.getDefault().post(imageSyncEvent);
                }

                //同步到服务器
                String content = AppUtil.toJson(entryMRItem);
                // The whole record is URL-encoded into a query parameter of a GET request, so the
                // URL grows with the record's size.
                content = URLEncoder.encode(content, "utf-8");
                String url = AppUtil.getServicePath(MedicalRecordApplication.getInstance())
                        + "&uid=" + AppConfig.UID
                        + "&op=" + "ya_consilia_update"
                        + "&content=" + content;
                NetWorkTask task = new NetWorkTask(url);
                byte[] data = task.execute();
                if(data != null){
                    JsonParser jp = new JsonParser();
                    JsonElement je = jp.parse(new String(data, "utf-8"));
                    JsonObject jobj = je.getAsJsonObject();
                    String code = DefaultGsonUtil.getAsString(jobj, "code", null);
                    if("ok".equals(code)){
                        (new EntryMRItemDao()).updateSync(entryMRItem.getId(), entryMRItem.getUid(), 0);
                    }
                }

                //删除本地的图片文件
                if(endingDeleteLocalFileUris != null){
                    // Local files are deleted whether or not the server sync succeeded, since the
                    // saved record already holds the uploaded URLs; a key that is not a file: URI
                    // makes File throw, ending this record in the catch.
                    for (HashMap.Entry<String, String> entry : endingDeleteLocalFileUris.entrySet()) {
                        String key = entry.getKey();
                        File file = new File(URI.create(key));
                        if(file.exists())   file.delete();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
