/*
 * Binds a phone number after a third-party login, reusing the forgot-password layout. The fields
 * and their listeners are wired only when the launching intent carries BIND_UID. Text watchers
 * keep phoneNumber current and set the submit button's selected state. Tapping the code button
 * requests an auth code, and an ok reply starts the countdown animation. Submit sends the phone,
 * the code and a hash of the password; an ok reply returns RESULT_OK and finishes. Both network
 * tasks report to onSuccess, which tells them apart by request code, and both are stopped in
 * onDestroy.
 */
package com.evrovan.medicalrecord.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicinelib.anims.AnimationExecutor;
import com.evrovan.medicinelib.anims.LoginCountDownAnimation;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

/**
 * 第三方登陆登陆，绑定手机号，复用部分登录相关页面
 *
 */
public class BindPhoneActivity extends CommonActivity implements
		View.OnClickListener,ResponseCallBack {

	/**
	 * Request codes that tell replies apart in onSuccess: 0 for the auth-code request, 1 for the
	 * bind request.
	 */
	private static final int AUTHREQUESTCODE = 0;
	private static final int BINDPHONEREQUESTCODE = 1;
	/**
	 * Passed to the countdown animation as its step.
	 */
	private static final int COUNTDOWNSTEP = 1000;

	
	/**
	 * 网络的异步任务，checkcode，login
	 */
	private AsyncNetWorkTask checkcodeTask;
	/**
	 * Each task reference is flagged stopped before it is replaced and again in onDestroy.
	 */
	private AsyncNetWorkTask loginTask;
	private AnimationExecutor countDownExecutor;
	
	public static final String BIND_UID = "bind_uid"; //第三方登陆uid，用于绑定手机号时提交
	public static final String BIND_PHONE = "bind_phone";
	
	/**
	 * Read from the launching intent; whether it is present decides whether init wires the input
	 * views.
	 */
	private String bindUid; //第三方登陆uid
	/**
	 * 软键盘管理类
	 */
	protected InputMethodManager imm;

	private TextView mTopTitle,mLoginAndSetting;
	/**
	 * 底部 密码登陆按钮
	 */
	private LinearLayout mPassWdLoginBtn;
	/**
	 * 密码，重复密码，电话号码三个输入框
	 */
	private EditText mEditPassWd, mEditCheckPassWd,mEditPhoneNumber;
	/**
	 * 返回按钮，关闭此页面
	 */
	private View mBack;
	/**
	 * 号码一栏右侧的删除按钮
	 */
	private ImageButton mDelete;
	/**
	 * 验证码按钮包含部分可被隐藏或者倒数
	 */
	private RelativeLayout mCheckBtnContainer;
	/**
	 * 重新获取验证码
	 */
	private Button mNewCheckCode;

	/**
	 * 保留电话号码输入框的内容，方便处理各种事件
	 */
	private String phoneNumber;

	/**
	 * setTheme is called before setContentView so that the layout is inflated with this theme;
	 * init needs the content view in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTheme(R.style.theme);
        setContentView(R.layout.activity_forget_pass_wd);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		init();
	}

	/**
	 * 初始化控件，绑定监听器
	 */
	private void init() {
		mTopTitle = (TextView) findViewById(R.id.topTitle);
		mTopTitle.setText("绑定手机");
		mLoginAndSetting = (TextView) findViewById(R.id.LoginAndSetting);
		mLoginAndSetting.setText("绑定手机");
		
		mPassWdLoginBtn = (LinearLayout) findViewById(R.id.passWdLoginBtn);
		mPassWdLoginBtn.setOnClickListener(this);
		
		// Everything below is set up only when BIND_UID is present; without it, only the title and
		// the submit button are wired.
		Intent intent = getIntent();
		if(intent != null){
			bindUid = intent.getStringExtra(BIND_UID);
			if(bindUid != null){
				mEditPassWd = (EditText) findViewById(R.id.loginpassWd);
				mEditPassWd.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						notifyLoginBtn();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				
				mEditCheckPassWd = (EditText) findViewById(R.id.checkpassWd);
				mEditCheckPassWd.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						notifyLoginBtn();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				
				mEditPhoneNumber = (EditText) findViewById(R.id.phonenumber);
				mEditPhoneNumber.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// Caches the phone text for notifyLoginBtn and onClick, and shows the
						// delete button only while the text is non-empty. mDelete is looked up
						// further down, but this watcher runs only on later edits, by which time
						// it is set.
						phoneNumber = s != null?s.toString():"";
						if("".equals(phoneNumber)){
							mDelete.setVisibility(View.GONE);
						}else{
							mDelete.setVisibility(View.VISIBLE);
						}
						notifyLoginBtn();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});

				mDelete = (ImageButton) findViewById(R.id.delete);
				mDelete.setOnClickListener(this);
				mCheckBtnContainer = (RelativeLayout) findViewById(R.id.checkBtnContainer);
				
				// The countdown runs over the code-button container and starts only when the
				// auth-code reply is ok.
				countDownExecutor = new AnimationExecutor(new LoginCountDownAnimation(mCheckBtnContainer, COUNTDOWNSTEP));

				mNewCheckCode = (Button) findViewById(R.id.newcheckcode);
				mNewCheckCode.setOnClickListener(this);
				
				mBack = findViewById(R.id.back);
				mBack.setOnClickListener(this);
			}
		}

	}

	/**
	 * 判定密码登陆按钮是否可以使用
	 */
	private void notifyLoginBtn() {
		// The button's selected state serves as its enabled flag; onClick reads it back before
		// submitting.
		String phone = phoneNumber;
		String checkPasswd = mEditCheckPassWd.getText() != null?mEditCheckPassWd.getText().toString():"";
		String passwd = mEditPassWd.getText() != null?mEditPassWd.getText().toString():"";

		if ("".equals(phone) || "".equals(checkPasswd) || "".equals(passwd)) {
			mPassWdLoginBtn.setSelected(false);
		} else {
			mPassWdLoginBtn.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Submit acts only when the button is selected and a phone number has been cached.
		if (v == mPassWdLoginBtn) {
			if (mPassWdLoginBtn.isSelected()) {
				if (phoneNumber != null) {
					if(loginTask != null){
			    		loginTask.setStopped(true);
			    	}
					
					String checkPasswd = mEditCheckPassWd.getText() != null?mEditCheckPassWd.getText().toString():"";
					String passwd = mEditPassWd.getText() != null?mEditPassWd.getText().toString():"";

					if (passwd != null) {
						// A password of 5 characters only shows a toast; 6 or more sends the
						// request.
						if(passwd.length() < 6){
							Toast.makeText(getApplicationContext(), "密码长度不足6位",
									Toast.LENGTH_SHORT).show();
						}else{
							
							// Sends the phone number as bind_uid, the second field's text as
							// auth_code, and as auth_sec the MD5 of the password with a fixed
							// suffix appended. The first two values go through Uri.encode. The
							// reply arrives with BINDPHONEREQUESTCODE.
							loginTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
									com.evrovan.medicalrecord.util.AppUtil.getTcmUrl("sf_bind_phone", "&bind_uid=" + Uri.encode(phoneNumber)
											+ "&auth_code=" + Uri.encode(checkPasswd) + "&auth_sec=" + AppUtil.getMD5(passwd + "sfghfyllmx_rand")),false,0, BINDPHONEREQUESTCODE);
							
							loginTask.execute();
						}
					}

				}
			}
		}else if(v == mNewCheckCode){
			
			// Any earlier code request is flagged stopped, then a new one is sent for the current
			// phone number; its reply comes back with AUTHREQUESTCODE.
			if(checkcodeTask != null){
	    		checkcodeTask.setStopped(true);
	    	}
			
			checkcodeTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getServicePath(this) + "&uid=" + Uri.encode(phoneNumber) + "&op=get_authcode&app=ya", false, 0, AUTHREQUESTCODE);
			checkcodeTask.execute();
			
		}else if(v == mDelete){
			mEditPhoneNumber.setText("");
		} else {
			// Any other clicked view, here the back view, closes the screen.
			BindPhoneActivity.this.finish();
		}
	}

	/**
	 * 回调
	 * @param data
	 * @param url
	 * @param requestCode
	 */
	@Override
	public void onSuccess(Object data, String url, int requestCode) {
		// The reply is cast to JsonObject. "ok" and "error" are the only code values handled, and
		// an errno of -1 (absent) shows no toast. A bad cast or any other throwable is caught and
		// printed.
		if (data != null) {
			try {
				if (requestCode == AUTHREQUESTCODE) {
					
					JsonObject jsonObject = (JsonObject) data;
		            String codeString = DefaultGsonUtil.getAsString(jsonObject, "code",null);
		            if("ok".equals(codeString)){
		            	
		            	countDownExecutor.execute();
		            }else if("error".equals(codeString)){
		            	
		            	int errno = DefaultGsonUtil.getAsInt(jsonObject, "errno", -1);
		            	
		            	if(errno != -1){
		            		
		            		 AppUtil.ToastErrorMsg(BindPhoneActivity.this, errno, requestCode);
		            		
		            	}
		            }
		            
		            
				} else if (requestCode == BINDPHONEREQUESTCODE) {
					
					JsonObject jsonObject = (JsonObject) data;
		            String codeString = DefaultGsonUtil.getAsString(jsonObject, "code",null);
		            if("ok".equals(codeString)){
		            	Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
		            	
		            	// On a successful bind, the screen reports RESULT_OK, puts the bound
		            	// number under BIND_PHONE in the result intent, and finishes.
		            	Intent intent = new Intent();
		            	setResult(RESULT_OK,intent);
		            	intent.putExtra(BIND_PHONE, phoneNumber);
		            	finish();
		            	
		            	
		            }else if("error".equals(codeString)){
		            	
		            	int errno = DefaultGsonUtil.getAsInt(jsonObject, "errno", -1);
		            	
		            	if(errno != -1){
		            		
		            		// Bind errors go through the medicalrecord AppUtil with request code
		            		// 0, while auth-code errors go through the medicinelib AppUtil with
		            		// the real request code.
		            		com.evrovan.medicalrecord.util.AppUtil.ToastErrorMsg(getApplicationContext(), errno, 0);
		            		
		            	}
		            }
		            
		            
				}
			} catch (Throwable t) {

				t.printStackTrace();
			}

		}
	}

	@Override
	public void onFailure(Throwable error, String url, int requestCode) {

	}

	

	/**
	 * Hides the soft keyboard and flags both network tasks as stopped as the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
		
		if(checkcodeTask != null){
			checkcodeTask.setStopped(true);
		}
		
		if(loginTask != null){
			loginTask.setStopped(true);
		}
		
	}

}
