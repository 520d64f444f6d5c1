/*
 * Opens the gallery or the camera as soon as it is created, depending on the type_src extra, and
 * works out a local file path for the returned image. It loads that file within 500x500 bounds
 * through BitmapUtils and POSTs the bytes to the upload_url extra with an AsyncNetWorkTask. The
 * activity is itself the task's callback. When the server replies with code "ok" and a url, it
 * posts an ImageUploadEvent on the EventBus carrying that url and the caller's request_code. A
 * network failure posts the local file URI instead, and each of these result paths ends in
 * finish().
 */
package com.evrovan.medicinelib.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicinelib.R;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.message.ImageUploadEvent;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.BitmapUtils;
import com.evrovan.medicinelib.util.DefaultGsonUtil;
import com.evrovan.medicinelib.util.DeviceUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 此Activity用于从相册或相机选择图片
 * 参数：uplod_url,request_code,multi_image,type_src
 * 需要由调用者指定
 */

public class ImagePickerActivity extends CommonActivity implements AsyncNetWorkTask.Callback {

    /**
     * These also serve as request codes for startActivityForResult, so onActivityResult tells
     * album results from camera results by them; any TYPE_SRC other than 0 opens the camera.
     */
    public static final int CODE_ALBUM = 0; //从相册选择图片
    public static final int CODE_CAMERA = 1; //从相机拍照

    /**
     * Intent extra keys set by the caller; the REQUEST_CODE value is passed back inside
     * ImageUploadEvent so the caller can match the upload to its own request.
     */
    public static final String UPLOAD_URL = "upload_url";
    public static final String REQUEST_CODE = "request_code";
    public static final String MULTI_IMAGE = "multi_image";
    public static final String TYPE_SRC = "type_src";


    /**
     * Bounds passed to BitmapUtils.loadBitmapFromFile before the image is encoded for upload.
     */
    private static final int MAX_IMAGE_WIDTH = 500;
    private static final int MAX_IMAGE_HEIGHT = 500;

    private String tempPicturePath;
    private String picturePath;
    private String uploadUrl;
    /**
     * The caller's code from the extras; in onActivityResult the parameter of the same name
     * shadows it, and there it means CODE_ALBUM or CODE_CAMERA.
     */
    private int requestCode;
    private boolean multiImage;

    /**
     * Kept so that starting a new upload can stop one already running.
     */
    private AsyncNetWorkTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        Intent intent = getIntent();
        // A new UUID name on each launch means a capture never overwrites an earlier file. The
        // camera writes to this path through EXTRA_OUTPUT; a recreated picker keeps its path.
        tempPicturePath = savedInstanceState != null
                ? savedInstanceState.getString("temp_picture_path")
                : AppUtil.getLocalPath(this, DeviceUtil.UUIDUtil.getUUID() + ".jpg");
        uploadUrl = intent.getStringExtra(UPLOAD_URL);
        requestCode = intent.getIntExtra(REQUEST_CODE, 0);
        multiImage = intent.getBooleanExtra(MULTI_IMAGE, false);
        int type = intent.getIntExtra(TYPE_SRC, 0);

        if (savedInstanceState != null) {
            // The picker launched before recreation still delivers its result here.
            return;
        }
        if (type == CODE_ALBUM) {
            openAblum();
        } else {
            openCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back; without it a recreated activity would make a new UUID path and
        // could not find the photo the camera wrote to the old one.
        outState.putString("temp_picture_path", tempPicturePath);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver resolver = getContentResolver();
        // Cleared first so that a null path after the branches means this result gave no usable
        // image.
        picturePath = null;

        if (requestCode == CODE_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri selectedImage = data.getData();
                    // A file URI carries the path itself; any other scheme, such as content, is
                    // resolved through the MediaStore DATA column.
                    if ("file".equals(selectedImage.getScheme())) {
                        picturePath = selectedImage.getPath();

                    } else {
                        // 通过MediaStore查询图片的文件路径
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = resolver.query(selectedImage,
                                filePathColumn, null, null, null);
                        try {
                            // A null cursor or a cursor with no row throws here; the outer catch
                            // swallows it and picturePath stays null, so the toast-and-finish
                            // branch runs.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote the image to the EXTRA_OUTPUT path, so the result intent's data
                // is not read.
                picturePath = tempPicturePath;
            }
        }

        if (picturePath != null) {
            Bitmap bitmap = BitmapUtils.loadBitmapFromFile(picturePath, 0, 0, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
            // A null bitmap means the file could not be decoded, so the activity closes without
            // uploading.
            if (bitmap == null) {
                Toast.makeText(this, "无法保存图片", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                uploadImage(bitmap);
            }
        } else {
            // A cancelled picker closes silently; only an OK result that yielded no path shows the
            // toast.
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, "无法获取图片路径", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }


    /**
     * 拉起相册，选择图片
     */
    private void openAblum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CODE_ALBUM);
    }

    /**
     * 拉起照相机，从摄像头获取图片
     */
    private void openCamera() {
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri tempImageUri = Uri.fromFile(new File(tempPicturePath));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
        startActivityForResult(cameraIntent, CODE_CAMERA);
    }

    /**
     * 上传图片至服务端
     */
    private void uploadImage(Bitmap bitmap) {
        // Stops any earlier task before replacing the reference.
        if (task != null) {
            task.setStopped(true);
        }
        task = new AsyncNetWorkTask(this, uploadUrl, false, AsyncNetWorkTask.POST);
        // The request body is the image bytes themselves.
        task.setPostData(BitmapUtils.bmpToByteArray(bitmap, true));
        task.execute();
    }


    @Override
    public void onSuccess(byte[] result, String host, int vid) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(new String(result, "utf-8"));
            JsonObject object = element.getAsJsonObject();
            String code = DefaultGsonUtil.getAsString(object, "code", null);
            String imgUrl = DefaultGsonUtil.getAsString(object, "url", null);
            // The event is posted only when code equals AppConfig.CODEOK and a url is present;
            // otherwise only a toast is shown.
            if (AppConfig.CODEOK.equals(code) && (imgUrl != null)) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(imgUrl);
                EventBus.getDefault().post(new ImageUploadEvent(urls, requestCode));
            } else {
                Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onFailure(Throwable error, String host, int vid) {
        ArrayList<String> urls = new ArrayList<>();
        Uri tempImageUri = Uri.fromFile(new File(picturePath));
        urls.add(tempImageUri.toString());
        EventBus.getDefault().post(new ImageUploadEvent(urls, requestCode));
        finish();
    }
}
