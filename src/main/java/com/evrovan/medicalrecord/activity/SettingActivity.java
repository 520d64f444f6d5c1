/*
 * Shows the settings screen, whose rows and actions depend on the login flag read from the intent,
 * with the config value as the default. When logged in, init starts a user-info request and a
 * note-count query. onSuccess fills in the nickname, avatar and phone and WeChat binding state,
 * caches nickname and avatar URL in preferences, and unlocks the password and bind-phone rows
 * through isUserInfoLoaded. WeChat binding takes two steps: ShareUtil.login reports a third-party
 * token to loginCallback, which sends a bind request that onSuccess answers. Phone binding returns
 * through onActivityResult, and EventBus handlers refresh the note count until onDestroy
 * unregisters.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.LoginCallback;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.NetWorkImgCroppedCallbackImpl;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.NoteDetailDao;
import com.evrovan.medicalrecord.login.BindPhoneActivity;
import com.evrovan.medicalrecord.login.ForgetPassWdActivity;
import com.evrovan.medicalrecord.login.LoginActivity;
import com.evrovan.medicalrecord.manager.AppManager;
import com.evrovan.medicalrecord.message.NoteBookDataDeleteEvent;
import com.evrovan.medicalrecord.message.NoteDataChangedEvent;
import com.evrovan.medicalrecord.message.NoteDetailNumEvent;
import com.evrovan.medicalrecord.model.ThirdPartyLogin;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.util.ShareUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

public class SettingActivity extends CommonActivity implements
        View.OnClickListener, LoginCallback, ResponseCallBack {

    /**
     * Intent extra key for the login flag read in init; when the extra is absent, AppConfig.LOGIN
     * is used instead.
     */
    public static final String LOGIN = "login";

    private RelativeLayout mPasswdBtn;
    private RelativeLayout mUsBtn;
    private RelativeLayout mContactBtn;
    private RelativeLayout mShareBtn;
    private RelativeLayout mBindPhoneBtn;
    private RelativeLayout mBindWeChatBtn;
    private LinearLayout mLogBtn;
    private ImageButton mBack;
    private TextView mTextContent;
    private NetWorkImageView mHeadIcon;
    private TextView mTitle;
    private TextView mBindPhoneContent;
    private TextView mBindWeChatContent;
    private TextView mPassWdContent;
    private RelativeLayout mNoteBtn;
    private TextView mNoteNum;
    private View mContainer;
    private View mBindContainer;

    /**
     * Fixed once in init; it decides which rows are shown, whether the user-info and note-count
     * queries run, and whether the log row logs out or opens LoginActivity.
     */
    private boolean login;

    /**
     * Kept in fields so onDestroy and later requests can flag them stopped; user info and WeChat
     * binding use separate fields, so starting one never stops the other.
     */
    private AsyncNetWorkTask userTask;
    private AsyncNetWorkTask bindTask;
    /**
     * Set by the first non-null user-info response, even one whose code is not "ok"; until then,
     * taps on the password and bind-phone rows do nothing.
     */
    private boolean isUserInfoLoaded = false;

    private SharedPreferences mPreferences;

    /**
     * Filled from the user-info response and, for the phone, also from a successful
     * BindPhoneActivity result.
     */
    private boolean isPhoneBind = false;
    private boolean isWeChatBind = false;

    /**
     * Passed as the "uid" extra when the password-change screen opens; it stays null until a
     * response or a bind result supplies a number.
     */
    private String phoneNumber;

    /**
     * Passed to AsyncNetWorkTask and handed back to onSuccess, which branches on them.
     */
    private static final int USERDATA_REQUEST = 0;
    private static final int BINDWECHAT_REQUEST = 1;
    /**
     * Request code for BindPhoneActivity, which comes back through onActivityResult, a different
     * path from the network codes above.
     */
    public static final int BINDREQUESTCODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before init, so events that follow the note-count query started there
        // can be delivered; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_setting);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Each task field is null if its request never started, so both are checked before being
        // flagged stopped.
        if (userTask != null) {
            userTask.setStopped(true);
        }
        if (bindTask != null) {
            bindTask.setStopped(true);
        }
    }

    private void init() {
        // The preferences file is named after the current user id, so each account keeps its own
        // cached nickname and avatar URL.
        mPreferences = this.getSharedPreferences(AppConfig.UID,
                Context.MODE_PRIVATE);

        login = getIntent().getBooleanExtra(LOGIN, AppConfig.LOGIN);

        mBack = (ImageButton) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mHeadIcon = (NetWorkImageView) findViewById(R.id.head_icon);
        mHeadIcon.setCallback(NetWorkImgCroppedCallbackImpl.getInstance());

        mPasswdBtn = (RelativeLayout) findViewById(R.id.passwd_container);
        mUsBtn = (RelativeLayout) findViewById(R.id.me_container);
        mContactBtn = (RelativeLayout) findViewById(R.id.contact_container);
        mShareBtn = (RelativeLayout) findViewById(R.id.share_container);

        mBindPhoneBtn = (RelativeLayout) findViewById(R.id.bind_phone_container);
        mBindWeChatBtn = (RelativeLayout) findViewById(R.id.bind_wechat_container);
        mNoteBtn = (RelativeLayout) findViewById(R.id.note_container);
        mLogBtn = (LinearLayout) findViewById(R.id.log);
        mTextContent = (TextView) findViewById(R.id.log_content);
        mBindPhoneContent = (TextView) findViewById(R.id.bind_phone_status);
        mBindWeChatContent = (TextView) findViewById(R.id.bind_wechat_status);
        mPassWdContent = (TextView) findViewById(R.id.passwd_content);
        mNoteNum = (TextView) findViewById(R.id.note_num);

        mBack.setOnClickListener(this);
        mPasswdBtn.setOnClickListener(this);
        mUsBtn.setOnClickListener(this);
        mContactBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mLogBtn.setOnClickListener(this);
        mBindPhoneBtn.setOnClickListener(this);
        mBindWeChatBtn.setOnClickListener(this);
        mNoteBtn.setOnClickListener(this);

        // When logged out, the password and notes rows are hidden and the log row keeps its layout
        // text; when logged in, its label becomes the logout text.
        if (login == false) {
            mPasswdBtn.setVisibility(View.GONE);
            mNoteBtn.setVisibility(View.GONE);
        } else {
            mTextContent.setText("退出登录");
            mNoteBtn.setVisibility(View.VISIBLE);
        }

        mBindContainer = findViewById(R.id.bind_container);
        mContainer = findViewById(R.id.container);
        // 如果在未登录状态下，“绑定”模块不显示
        if (login == false) {
            mBindContainer.setVisibility(View.GONE);
            // Once the bind section is hidden, the top margin of the container below it is set to
            // zero so no empty gap is left above it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
            params.topMargin = 0;
            mContainer.setLayoutParams(params);
        } else {
            // userTask carries the user-info request, so any earlier task is stopped before the
            // field is replaced.
            if (userTask != null) {
                userTask.setStopped(true);
            }
            // The reply reaches onSuccess with USERDATA_REQUEST through
            // MedicalRecordResponseCallback, which wraps this activity.
            userTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(
                    this), AppUtil.getTcmUrl("get_userinfo", ""), false,
                    0, USERDATA_REQUEST);
            userTask.execute();
        }

        if (login) {
            // The count query runs asynchronously; the label is set only by the NoteDetailNumEvent
            // handler.
            new NoteDetailDao().asyncQueryNum(AppConfig.UID);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by object identity against the views stored in init.
        if (v == mPasswdBtn) {
            if (isUserInfoLoaded) {
                // Example: a response with an empty phone leaves isPhoneBind false, so a tap opens
                // BindPhoneActivity instead of the password-change screen; a non-empty phone opens
                // ForgetPassWdActivity with from=1 and that number as uid.
                if (isPhoneBind && phoneNumber != null
                        && !"".equals(phoneNumber)) {
                    // 跳转到修改密码页面
                    MobClickAgentUtil.onEvent(this, "setting_mod_passwd");
                    Intent intent = new Intent(this,
                            ForgetPassWdActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("uid", phoneNumber);
                    startActivity(intent);
                } else {
                    // 跳转到绑定手机页面
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("bind_uid", AppConfig.UID);
                    startActivityForResult(intent, BINDREQUESTCODE);
                }
            }
        } else if (v == mUsBtn) {
            MobClickAgentUtil.onEvent(this, "setting_aboutus");
            Intent intent = new Intent(this, ToolbarWebViewActivity.class);
            // The about page URL carries the app version and the install channel as query
            // parameters.
            intent.putExtra("webview_open_url",
                    "http://tcm.example/zhongyibang/yian/aboutus?ver="
                            + AppConfig.VERSION + "&channel="
                            + AppUtil.getChannel(this));
            startActivity(intent);
        } else if (v == mContactBtn) {
            MobClickAgentUtil.onEvent(this, "setting_contactus");
            Intent intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
        } else if (v == mShareBtn) {
            MobClickAgentUtil.onEvent(this, "setting_share");
            Intent intent = new Intent(this, ToolbarWebViewActivity.class);
            String share = "/zhongyibang/yian/recommend";
            String url = AppUtil.getHtmlUrl(share, "");
            intent.putExtra("webview_open_url", url);
            startActivity(intent);
        } else if (v == mLogBtn) {
            // A logged-in tap hands logout to AppManager; this activity does not finish itself
            // here.
            if (login) {
                MobClickAgentUtil.onEvent(this, "setting_logout");
                AppManager.LogOut(getApplicationContext());
            } else {
                MobClickAgentUtil.onEvent(this, "setting_login");
                Intent intent = new Intent(SettingActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        } else if (v == mBack) {
            finish();
        } else if (v == mBindWeChatBtn) {
            MobClickAgentUtil.onEvent(this, "setting_bind_wechat");
            // This activity is passed as the LoginCallback, so the result of the third-party login
            // arrives in loginCallback.
            ShareUtil.login(this, 3, this);
        } else if (v == mBindPhoneBtn) {
            // Ignored until user info has loaded; the outcome comes back through onActivityResult
            // with BINDREQUESTCODE.
            if (isUserInfoLoaded) {
                MobClickAgentUtil.onEvent(this, "setting_bind_phone");
                Intent intent = new Intent(this, BindPhoneActivity.class);
                intent.putExtra("bind_uid", AppConfig.UID);
                startActivityForResult(intent, BINDREQUESTCODE);
            }
        } else if (v == mNoteBtn) {
            MobClickAgentUtil.onEvent(this, "setting_note");
            Intent intent = new Intent(this, NoteListActivity.class);
            startActivity(intent);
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
        MobClickAgentUtil.onPause(this);
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        // A null reply is ignored entirely, so isUserInfoLoaded stays false and the gated rows
        // stay inactive.
        if (data != null) {
            if (requestCode == USERDATA_REQUEST) {
                // Set before the code check, so a reply that is not "ok" still unlocks the rows,
                // with the default binding state.
                isUserInfoLoaded = true;
                JsonObject object = (JsonObject) data;
                String code = DefaultGsonUtil.getAsString(object, "code", null);
                if ("ok".equals(code)) {
                    object = DefaultGsonUtil.getAsJsonObject(object, "content",
                            null);
                    if (object != null) {
                        String nickname = DefaultGsonUtil.getAsString(object,
                                "nickname", "");
                        String headUrl = DefaultGsonUtil.getAsString(object,
                                "headurl", "");
                        String phoneNumber = DefaultGsonUtil.getAsString(object,
                                "phone", "");
                        boolean wechat = DefaultGsonUtil.getAsBoolean(object,
                                "wechat", false);
                        // An empty phone means unbound: the password row label changes to the
                        // bind-phone text, matching what onClick does in that case.
                        if (!"".equals(phoneNumber)) {
                            this.phoneNumber = phoneNumber;
                            isPhoneBind = true;
                            mBindPhoneContent.setText("已绑定");
                        } else {
                            isPhoneBind = false;
                            mPassWdContent.setText("绑定手机");
                        }

                        if (wechat) {
                            isWeChatBind = true;
                            mBindWeChatContent.setText("已绑定");
                        }

                        // Empty values leave the layout defaults on screen, but both values are
                        // still written below, so an empty value replaces one cached earlier.
                        if (nickname.length() > 0) {
                            mTitle.setText(nickname);
                        }

                        if (headUrl.length() > 0) {
                            mHeadIcon.setUrl(headUrl);
                        }

                        // commit writes synchronously on the calling thread.
                        mPreferences.edit().putString("nickname", nickname)
                                .putString("head_url", headUrl).commit();
                    }
                }
            } else if (requestCode == BINDWECHAT_REQUEST) {
                JsonObject object = (JsonObject) data;
                String code = DefaultGsonUtil.getAsString(object, "code", null);
                if ("ok".equals(code)) {
                    isWeChatBind = true;
                    mBindWeChatContent.setText("已绑定");
                } else {
                    // A missing "errno" gives 0, which is still passed to ToastErrorMsg.
                    int errorNo = DefaultGsonUtil.getAsInt(object, "errno", 0);
                    AppUtil.ToastErrorMsg(getApplicationContext(), errorNo,
                            Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable e, String url, int requestCode) {
    }

    @Override
    public void loginCallback(boolean success, ThirdPartyLogin login) {
        // The bind request is sent only with success plus a non-null token and open id; otherwise
        // nothing happens and no message is shown.
        if (success && login != null && login.getToken() != null
                && login.getOpenId() != null) {
            // The bind request runs in its own task, so a pending user-info load is not stopped.
            if (bindTask != null) {
                bindTask.setStopped(true);
            }
            // The open id and token are appended as the bind_uid and access_token query
            // parameters.
            bindTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(
                    this),
                    AppUtil.getTcmUrl("sf_bind_wechat", "&bind_uid="
                            + login.getOpenId() + "&access_token="
                            + login.getToken()), false,
                    0, BINDWECHAT_REQUEST);
            bindTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, so a cancelled bind leaves the state as it was; the returned
        // "bind_phone" extra becomes the number used by the next password tap.
        if (requestCode == BINDREQUESTCODE && resultCode == RESULT_OK) {
            isPhoneBind = true;
            mBindPhoneContent.setText("已绑定");
            mPassWdContent.setText("修改密码");
            phoneNumber = data.getStringExtra("bind_phone");
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver these on the main thread, which is why
     * they can update views directly.
     */
    public void onEventMainThread(NoteDetailNumEvent event) {
        if (event != null) {
            int num = event.getNum();
            // Example: a count of 3 shows "3" followed by the notes suffix.
            mNoteNum.setText(num + "篇笔记");
        }
    }

    public void onEventMainThread(NoteDataChangedEvent event) {
        // Note changes and notebook deletions both re-run the count query, and only while logged
        // in, as in init.
        if (event != null && login) {
            new NoteDetailDao().asyncQueryNum(AppConfig.UID);
        }
    }

    public void onEventMainThread(NoteBookDataDeleteEvent event) {
        if (event != null && login) {
            new NoteDetailDao().asyncQueryNum(AppConfig.UID);
        }
    }
}
