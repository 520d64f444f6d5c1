/*
 * A bottom-sheet dialog with four share targets whose title, content, link, image and share type
 * are set through setters. Tapping a target reads those fields at click time and calls
 * ShareUtil.share with the tag number of the tapped view. It also records an analytics event.
 * show() opens the sheet only when a network connection exists. The Qzone entry's visibility can
 * be set before or after the layout exists.
 */
package com.evrovan.medicalrecord.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.util.ShareUtil;

public class ShareDialog extends Dialog {

    private String title;
    private String content;
    private String url; // 分享的url
    private String img; // 分享的图片
    private int shareType;
    /**
     * Defaults to 0, which equals View.VISIBLE. It holds the visibility requested before onCreate
     * so that onCreate can apply it.
     */
    private int qzoneVisibility;
    private Activity activity;
    private ShareCallback shareCallback;

    public ShareDialog(Activity activity, ShareCallback shareCallback) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.shareCallback = shareCallback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);

        // Full width, wrap-content height and bottom gravity make the dialog sit at the bottom of
        // the screen like a sheet.
        Window window = getWindow();
        window.setWindowAnimations(R.style.bottom_in_out);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        View weixin = findViewById(R.id.weixin_icon);
        View weixinFriends = findViewById(R.id.weixin_friends);
        View qq = findViewById(R.id.qq_ic);
        View qzone = findViewById(R.id.q_zone_ic);

        // Each tag is the type number sent to ShareUtil.share and used in the event name. For
        // example, tapping weixin_friends sends type 4 and logs "share_type_4".
        weixin.setTag(Integer.valueOf(3));
        weixinFriends.setTag(Integer.valueOf(4));
        qq.setTag(Integer.valueOf(1));
        qzone.setTag(Integer.valueOf(2));

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The url field itself is modified, so the endsWith check keeps repeated taps from
                // appending the suffix twice. Calling setUrl again resets it.
                if (url != null && !url.endsWith("&appsourse=zhongyian")) {
                    url += "&appsourse=zhongyian";
                }
                int type = (Integer) view.getTag();
                int st = shareType == 0 ? 4 : shareType; // 未设置时使用类型4
                if (type == 4) { // 微信朋友圈不显示title
                    ShareUtil.share(activity, content, content, url, img, type, st, shareCallback);
                } else {
                    ShareUtil.share(activity, title, content, url, img, type, st, shareCallback);
                }

                MobClickAgentUtil.onEvent(activity, "share_type_" + type);
            }
        };

        weixin.setOnClickListener(listener);
        weixinFriends.setOnClickListener(listener);
        qq.setOnClickListener(listener);
        qzone.setOnClickListener(listener);

        // Applies any showQzone or hideQzone call made before the layout existed.
        qzone.setVisibility(qzoneVisibility);
    }

    @Override
    public void show() {
        if (AppUtil.isNetworkConnected()) {
            super.show();
        } else {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, "网络连接失败", 0).show();
        }
    }

    /**
     * Before onCreate the view is not found, so the request is stored in qzoneVisibility. After
     * onCreate the view is changed directly and the field is left untouched.
     */
    public void showQzone() {
        View qzone = findViewById(R.id.q_zone_ic);
        if (qzone != null) {
            qzone.setVisibility(View.VISIBLE);
        } else {
            qzoneVisibility = View.VISIBLE;
        }
    }

    public void hideQzone() {
        View qzone = findViewById(R.id.q_zone_ic);
        if (qzone != null) {
            qzone.setVisibility(View.GONE);
        } else {
            qzoneVisibility = View.GONE;
        }
    }

    /**
     * The setters below only store values. Because the click listener reads them at tap time,
     * changes take effect even while the dialog is showing.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

}
