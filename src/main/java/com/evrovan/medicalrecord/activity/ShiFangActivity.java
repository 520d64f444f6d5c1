/*
 * Photographs a prescription, sends it for recognition and opens the matching prescription page.
 * The camera writes to imguri; onActivityResult restarts the progress animation and starts an
 * AsyncIOTask that reads the file; onIOComplete compresses the bytes and posts them to the OCR
 * link; onSuccess parses the JSON reply and opens a web page for the match id. Every failure path
 * stops the animation and opens ShiFangErrorActivity. Each async stage stops the previous task of
 * its kind before replacing it, and onDestroy stops both tasks and the animation.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.anims.AnimationExecutor;
import com.evrovan.medicinelib.anims.ProgressBarAnimation;
import com.evrovan.medicinelib.async.AsyncIOTask;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.BitmapUtils;
import com.evrovan.medicinelib.util.DeviceUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ShiFangActivity extends CommonActivity implements AsyncIOTask.Callback,
        AsyncNetWorkTask.Callback {

    /**
     * Passed to setReadTimeOut and setConnectTimeOut of the OCR upload task.
     */
    private static final int OCRREADTIME = 60000;
    private static final int OCRCONNECTTIME = 10000;
    private ImageButton mBackbtn;
    private ImageButton mCameraBtn;
    private RelativeLayout mProgressContainer;
    private View mProgressBar;

    private AnimationExecutor progressBarAnimationExecutor;

    /**
     * All three codes are 1; they are told apart by the callback they arrive in: onActivityResult,
     * onIOComplete, or onSuccess and onFailure.
     */
    private static final int NETWORK_OCR_REQUEST = 1;
    private static final int SYSTEM_CAMERA_REQUESTCODE = 1;
    private static final int SYSTEM_CAMERA_REQUESTCODE_IO = 1;
    private static final String IMGNAME = "zhongyibang.jpg";
    /**
     * Output file for the camera and input file for the IO task; init sets it before any capture
     * can start.
     */
    private Uri imguri;

    /**
     * Built once when the class loads, from AppConfig.MID and VERSION; the uid is appended for
     * each request in onIOComplete.
     */
    private static final String OCRLINK = "http://tcm.example/sgtcm/?mid="
            + AppConfig.MID + "&ver=" + AppConfig.VERSION
            + "&content_type=binary&op=match_pic&app=ya&os=android";

    /**
     * Ends with "&id=" so the match id can be appended directly, followed by the uid.
     */
    private static final String PRESCRPBELINK = "http://tcm.example/shifang/prescription.php?mid="
            + AppConfig.MID + "&app=ya&os=android&ver=" + AppConfig.VERSION
            + "&id=";

    private Button mInputBtn;

    /**
     * Extra telling how the screen was opened; FROMERROR makes it open the camera at once.
     */
    public static final String FROM = "from";
    public static final int FROMNORMAL = 0;
    public static final int FROMERROR = 1;
    public static final int FROMMR = 2;

    private AsyncIOTask ioTask;

    private WebView mWebView;

    private AsyncNetWorkTask ocrTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shifang);
        init();
        // A relaunch from the error screen's retake button goes straight to the camera.
        if (getIntent().getIntExtra(FROM, 0) == FROMERROR) {
            CallSystemCamera();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The same check for an existing instance that receives the intent; setIntent is not
        // called, so getIntent still returns the earlier intent.
        if (intent.getIntExtra(FROM, 0) == FROMERROR) {
            CallSystemCamera();
        }
    }

    private void CallSystemCamera() {
        // 调用摄像头
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("camerasensortype", 1);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        // EXTRA_OUTPUT makes the camera app write the full image to imguri, which is the file the
        // IO task reads later.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
        startActivityForResult(intent, SYSTEM_CAMERA_REQUESTCODE);
    }

    private void init() {
        // Prefers a file under the pictures directory; when that returns null, it falls back to a
        // path inside the package data directory.
        File file = AppUtil.getExtenalFilePath(Environment.DIRECTORY_PICTURES,
                "ya", IMGNAME);
        if (file != null) {
            imguri = Uri.fromFile(file);
        } else {
            imguri = Uri.fromFile(new File("/data/data/" + getPackageName(),
                    IMGNAME));
        }

        mWebView = (WebView) findViewById(R.id.loading_container);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("file:///android_asset/html/loading.html");

        mBackbtn = (ImageButton) findViewById(R.id.back);
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> keys = new HashMap<String, String>();
                keys.put("page", "ShiFangActivity");
                MobClickAgentUtil.onEvent(ShiFangActivity.this, "back", keys);
                finish();
            }
        });
        mProgressContainer = (RelativeLayout) findViewById(R.id.progress_container);
        mProgressBar = findViewById(R.id.progress_bar);

        mCameraBtn = (ImageButton) findViewById(R.id.camera);
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallSystemCamera();
            }
        });

        mInputBtn = (Button) findViewById(R.id.input_btn);
        mInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShiFangActivity.this,
                        ShiFangFormActivity.class);
                startActivity(intent);
            }

        });

        // Created once and reused for every upload by calling stop and then executeNow.
        progressBarAnimationExecutor = new AnimationExecutor(
                new ProgressBarAnimation(mWebView, mProgressContainer,
                        mProgressBar, DeviceUtil.dip2px(100),
                        (int) DeviceUtil.ScreenWidthInPixels
                                - DeviceUtil.dip2px(30), 500, 70000));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ioTask != null) {
            ioTask.setStopped(true);
        }

        if (ocrTask != null) {
            ocrTask.setStopped(true);
        }

        progressBarAnimationExecutor.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture does nothing, so no earlier photo is uploaded again.
        if (requestCode == SYSTEM_CAMERA_REQUESTCODE
                && resultCode == RESULT_OK) {
            // 拍照取回的图片
            if (ioTask != null) {
                ioTask.setStopped(true);
            }
            // Stopping first means every upload restarts the animation from the beginning.
            progressBarAnimationExecutor.stop();
            progressBarAnimationExecutor.executeNow();
            ioTask = new AsyncIOTask(ShiFangActivity.this, imguri,
                    SYSTEM_CAMERA_REQUESTCODE_IO);
            ioTask.execute();
        }
    }

    @Override
    public void onSuccess(byte[] data, String url, int requestcode) {
        if (requestcode == NETWORK_OCR_REQUEST) {
            progressBarAnimationExecutor.stop();
            try {
                // A reply without "code" makes obj.get return null and the call after it throw;
                // like non-object JSON, this falls into the Throwable catch and the error page.
                String response = new String(data, "utf-8");
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(response);
                JsonObject obj = element.getAsJsonObject();
                String code = obj.get("code").getAsString();
                if ("ok".equals(code)) {
                    // Example: match_id "42" opens PRESCRPBELINK followed by "42&uid=" and the
                    // current uid.
                    String match_id = obj.get("match_id").getAsString();
                    Intent intent = new Intent(ShiFangActivity.this,
                            ToolbarWebViewActivity.class);
                    intent.putExtra(
                            "webview_open_url",
                            PRESCRPBELINK + match_id + "&uid=" + AppConfig.UID);
                    startActivity(intent);
                } else {
                    // 错误页面
                    gotoError();
                }
            } catch (UnsupportedEncodingException e) {
                // 错误页面
                gotoError();
                e.printStackTrace();
            } catch (Throwable e) {
                gotoError();
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(Throwable ex, String url, int requestcode) {
        if (requestcode == NETWORK_OCR_REQUEST) {
            progressBarAnimationExecutor.stop();
            // 错误页面
            gotoError();
        }
    }

    @Override
    public void onIOComplete(byte[] data, int requestcode) {
        if (requestcode == SYSTEM_CAMERA_REQUESTCODE_IO) {
            // A null result from compression sends no request and goes to the error page.
            byte[] bos = BitmapUtils.compressImage(data);
            // When compression yields null, no request is sent and the error screen is shown.
            if (bos != null) {
                if (ocrTask != null) {
                    ocrTask.setStopped(true);
                }
                ocrTask = new AsyncNetWorkTask(ShiFangActivity.this, OCRLINK
                        + "&uid=" + AppConfig.UID, false, 1,
                        NETWORK_OCR_REQUEST);
                ocrTask.setPostData(bos);
                ocrTask.setConnectTimeOut(OCRCONNECTTIME);
                ocrTask.setReadTimeOut(OCRREADTIME);
                ocrTask.execute();
            } else {
                progressBarAnimationExecutor.stop();
                // 错误页面
                gotoError();
            }
        }
    }

    /**
     * This activity is not finished, so it stays below the error screen in the back stack.
     */
    private void gotoError() {
        Intent intent = new Intent(ShiFangActivity.this,
                ShiFangErrorActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobClickAgentUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobClickAgentUtil.onPause(this);
    }

}
