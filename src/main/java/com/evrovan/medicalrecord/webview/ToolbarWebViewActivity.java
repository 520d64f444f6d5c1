/*
 * Toolbar web view screen that turns script calls from the page into native actions: opening
 * prescription screens, filling or showing a ShareDialog, and playing a video whose address is
 * resolved in the background. The JSInvoker bridge registered in initWebView passes page calls to
 * JSCallback, which picks the action by an integer type. Video needs two calls in order: type 6
 * resolves the address into videoUrl and prepares the VideoView, and type 7 plays only after that
 * address has arrived.
 */
package com.evrovan.medicalrecord.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ShiFangFormActivity;
import com.evrovan.medicalrecord.activity.ToolPatentPrescListActivity;
import com.evrovan.medicalrecord.activity.ToolPrescListActivity;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.callback.JSCallback;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.detect.Detect;
import com.evrovan.medicalrecord.detect.DetectTask;
import com.evrovan.medicalrecord.detect.Resource;
import com.evrovan.medicalrecord.detect.ResultData;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.javascript.JSInvoker;
import com.evrovan.medicalrecord.service.MediaPlayService;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.List;

public class ToolbarWebViewActivity extends com.evrovan.medicinelib.webview.CommonWebViewActivity implements JSCallback, ShareCallback {
    protected ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    protected View share;
    protected ShareDialog dialog;

    @Override
    protected void initTheme() {
        setTheme(R.style.theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setValueCallback(ValueCallback callback) {
        mUploadMessage = callback;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initWebView() {
        mWebView.setParentContext(this);
        String userAgent = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(userAgent + " zhongyiRose " + AppUtil.getVersion(getApplicationContext()));
        mWebView.addJavascriptInterface(new JSInvoker(this, mWebView), "JSInvoker");
    }

    @Override
    protected void initContentView() {
        initTheme();
        // The share button found here, and video_container and close_video found later in
        // initVideo, are looked up by id in this layout.
        setContentView(R.layout.activity_toolbar_web_view);
        init();
        dialog = new ShareDialog(this, this);
        share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobClickAgentUtil.onEvent(ToolbarWebViewActivity.this, "show_share");
                dialog.show();
            }
        });
    }

    @Override
    protected void loadUrl() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("webview_open_url");
        if (url != null) {
            // No URL extra means nothing is loaded, and a byte array extra sends the URL as a POST
            // body.
            byte[] postData = intent.getByteArrayExtra("webview_open_bytes");
            if (postData == null)
                mWebView.loadUrl(url);
            else
                mWebView.postUrl(url, postData);
        }
    }

    @Override
    public void JSCallback(int type, Object... datas) {
        // Types 0 to 7 each map to one action, and any other type is ignored. Type 0 expects at
        // least one argument. It clears the activities above an existing ShiFangFormActivity and
        // marks the request with from=1.
        if (type == 0) {
            Intent intent = new Intent(this, ShiFangFormActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        //设置标志位
            intent.putExtra("from", 1);
            intent.putExtra("prescriptionData", datas[0].toString());
            startActivity(intent);
        } else if (type == 1) {
            if (datas.length == 0)
                return;
            String json = (String) datas[0];
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
            String title = DefaultGsonUtil.getAsString(jsonObject, "title", null);
            String content = DefaultGsonUtil.getAsString(jsonObject, "content", null);
            String img = DefaultGsonUtil.getAsString(jsonObject, "imgUrl", null);
            if (title != null && content != null) {
                // Title and content are both required. An imgUrl that is missing or empty falls
                // back to a fixed default image, and the share link is the current URL. The dialog
                // is only filled here and opens when the user taps the button that is now shown.
                if (img == null || "".equals(img))
                    img = "http://img02.sogoucdn.com/app/a/200574/26877d609538ddc09bb5d47f2e54942a.jpg";
                dialog.setTitle(title);
                dialog.setContent(content);
                dialog.setUrl(mWebView.getUrl());
                dialog.setImg(img);
                share.setVisibility(View.VISIBLE);
            }

        } else if (type == 2) {
            // Type 2 opens the dialog at once instead of showing the button, so the event is
            // logged here, even for a call without data. The summary field becomes the content,
            // and the default image is always used.
            MobClickAgentUtil.onEvent(this, "show_share");
            if (datas.length == 0)
                return;
            String json = (String) datas[0];
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
            String title = DefaultGsonUtil.getAsString(jsonObject, "title", null);
            String content = DefaultGsonUtil.getAsString(jsonObject, "summary", null);
            if (title != null && content != null) {
                dialog.setTitle(title);
                dialog.setContent(content);
                dialog.setUrl(mWebView.getUrl());
                dialog.setImg("http://img02.sogoucdn.com/app/a/200574/26877d609538ddc09bb5d47f2e54942a.jpg");
                dialog.show();
            }

        } else if (type == 3) {
            // Types 3 to 5 ignore calls without arguments. Types 3 and 4 send datas[0] as the data
            // extra with from=1 to the patent and regular prescription list screens.
            if (datas == null || datas.length == 0) {
                return;
            }
            Intent intent = new Intent(this, ToolPatentPrescListActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("data", (String) datas[0]);
            startActivity(intent);
        } else if (type == 4) {
            if (datas == null || datas.length == 0) {
                return;
            }
            Intent intent = new Intent(this, ToolPrescListActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("data", (String) datas[0]);
            startActivity(intent);
        } else if (type == 5) {
            if (datas == null || datas.length == 0) {
                return;
            }
            // Unlike type 0, this opens the form without from or any intent flag and passes only
            // prescriptionData.
            Intent intent = new Intent(this, ShiFangFormActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("prescriptionData", (String) datas[0]);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type == 6) {
            // Clearing videoUrl first means a type 7 call that arrives while the new address is
            // still resolving does nothing, instead of replaying an older video.
            videoUrl = null;
            if (datas.length == 0)
                return;
            String url = (String) datas[0];
            initVideo(url);
        } else if (type == 7) {
            // The MediaPlayService is started with type 1 through the application context before
            // the video container is shown and played.
            if (videoUrl != null) {
                Intent clickIntent = new Intent(MedicalRecordApplication.getInstance(), MediaPlayService.class);
                clickIntent.putExtra("type", 1);
                MedicalRecordApplication.getInstance().startService(clickIntent);
                videoContainer.setVisibility(View.VISIBLE);
                videoView.start();
            }
        }
    }

    /**
     * These are set by initVideo and read by type 7 and onPause. All of them stay null until the
     * first type 6 call.
     */
    private RelativeLayout videoContainer;
    private VideoView videoView;
    private String videoUrl;
    private View videoLoading;

    private void initVideo(String url) {
        if (url == null) {
            return;
        }
        // The views are looked up again and the listeners replaced on every call, so repeated type
        // 6 calls reuse the same VideoView.
        videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        videoView = (VideoView) videoContainer.findViewById(R.id.video_view);
        videoLoading = videoContainer.findViewById(R.id.video_loading);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoLoading.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.close_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only pauses and hides, so a later type 7 call continues from the paused
                // position.
                videoView.pause();
                videoContainer.setVisibility(View.GONE);
            }
        });

        Resource source = new Resource(url,
                "");
        DetectTask detectTask = new DetectTask(this, source,
                new Detect.Listeners() {
                    @Override
                    public void onSuccess(List<ResultData> resultData) {
                        try {
                            // Takes the first video of the first result. An empty list at either
                            // level throws, ends in the failure toast and leaves videoUrl null.
                            videoUrl = resultData.get(0).getVideos().get(0);
                            videoView.setVideoPath(videoUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ToolbarWebViewActivity.this, "视频加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String err, Throwable throwable) {
                        Log.d("video load err", err);
                        throwable.printStackTrace();
                        Toast.makeText(ToolbarWebViewActivity.this, "视频加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
        // From API 11 AsyncTask.execute runs tasks one at a time on a single thread, so the thread
        // pool lets detection run alongside other tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            detectTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            detectTask.execute();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void shareCallback(boolean isSuccess) {
        // A successful share closes the dialog, and a failed one leaves it open.
        if (isSuccess) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobClickAgentUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A playing video is paused with the activity, and onResume does not restart it.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        MobClickAgentUtil.onPause(this);
    }
}
