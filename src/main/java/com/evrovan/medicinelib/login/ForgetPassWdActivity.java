/*
 * Lets a user set a new password by confirming a code sent to their phone number. init wires the
 * inputs so each edit re-checks whether the submit row is selected. Tapping the code button sends
 * one GET request, and tapping submit sends another that carries the hashed password and the typed
 * code. Both replies come back through onSuccess, told apart by request code. A successful change
 * goes through login, whose action depends on the from extra read at startup, while subclasses
 * supply gotoLogin and the static op and app strings are spliced into each request URL.
 */
package com.evrovan.medicinelib.login;

import android.content.Context;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicinelib.R;
import com.evrovan.medicinelib.anims.AnimationExecutor;
import com.evrovan.medicinelib.anims.LoginCountDownAnimation;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.manager.AppManager;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.io.UnsupportedEncodingException;

public abstract class ForgetPassWdActivity extends CommonActivity implements View.OnClickListener, AsyncNetWorkTask.Callback {
	/**
	 * Request codes handed to each AsyncNetWorkTask and returned as responseCode in onSuccess;
	 * they must stay distinct so the code reply and the change reply are routed apart.
	 */
	private static final int AUTHREQUESTCODE = 0;
	private static final int LOGINREQUESTCODE = 1;
	private static final int COUNTDOWNSTEP = 1000;
	public static final String FROM = "from";
	public static final String UID = "uid";
	public static final int FROMNORMAL = 0;
	public static final int FROMSETTING = 1;
	
	/**
	 * Appended unencoded as the op and app query values, unlike uid and auth_code, which go
	 * through Uri.encode; with these empty defaults the URL carries an empty op= value.
	 * AUTHLOGINOP and PASSWDLOGINOP are not read in this class.
	 */
	protected static String AUTHOP = "";
	protected static String AUTHLOGINOP = "";
	protected static String PASSWDLOGINOP = "";
	protected static String MODPASSWDOP = "";
	protected static String APPNAME = "";
	/**
	 * Read once from the intent; it decides whether the phone field is editable and what login
	 * does after a successful change.
	 */
	private int from;
	/**
	 * Account id sent as uid. While from is FROMNORMAL it follows the phone field; otherwise it is
	 * fixed in init.
	 */
	private String phoneNumber;
	
	private TextView mTopTitle;
	private View mBack;
	private TextView mLoginAndSetting;
	private LinearLayout mPassWdLoginBtn;
	private EditText mEditPassWd;
	private EditText mEditCheckPassWd;
	private EditText mEditPhoneNumber;
	private ImageButton mDelete;
	private RelativeLayout mCheckBtnContainer;
	private AnimationExecutor countDownExecutor;
	private Button mNewCheckCode;
	
	private AsyncNetWorkTask checkcodeTask;
	private AsyncNetWorkTask loginTask;
	
	protected InputMethodManager imm;
	
	protected void initTheme() {
		setTheme(R.style.default_theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTheme();
		setContentView(R.layout.activity_forget_pass_wd);
		
		init();
	}

	private void init(){
		imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mTopTitle = (TextView)findViewById(R.id.topTitle);
		mPassWdLoginBtn = (LinearLayout)findViewById(R.id.passWdLoginBtn);
		mPassWdLoginBtn.setOnClickListener(this);
		mLoginAndSetting = (TextView)findViewById(R.id.LoginAndSetting);
		Intent intent = getIntent();
		// A missing extra means FROMNORMAL. Any other value takes the settings branch below, but
		// login acts only for FROMNORMAL and FROMSETTING.
		from = intent.getIntExtra(FROM, FROMNORMAL);		
		if(from == FROMNORMAL){
			phoneNumber = "";
		}else{
			// opened from settings: the account is already known
			phoneNumber = intent.getStringExtra(UID);
			// Falls back to the account id held in AppConfig when the caller passes none.
			phoneNumber = phoneNumber == null?AppConfig.UID:phoneNumber;
			mTopTitle.setText("重新设置密码");
			mLoginAndSetting.setText("修改密码");
		}
		
		mEditPassWd = (EditText)findViewById(R.id.loginpassWd);
		// Each keystroke in the password or code field re-checks whether submit can be selected.
		mEditPassWd.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				notifyLoginBtn();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});

		mEditCheckPassWd = (EditText)findViewById(R.id.checkpassWd);
		mEditCheckPassWd.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				notifyLoginBtn();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});

		mEditPhoneNumber = (EditText)findViewById(R.id.phonenumber);
		if(from == FROMNORMAL){
			mEditPhoneNumber.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Keeps phoneNumber in step with the field. mDelete is assigned further down,
					// which works because this watcher fires only on edits made after init.
					phoneNumber = s != null?s.toString():"";
					if("".equals(phoneNumber)){
						mDelete.setVisibility(View.GONE);
					}else{
						mDelete.setVisibility(View.VISIBLE);
					}
					notifyLoginBtn();
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
				
			});
		}else{
			if(phoneNumber!=null){
				mEditPhoneNumber.setText(phoneNumber);
			}
			mEditPhoneNumber.setEnabled(false);
			// No watcher is attached in this branch, so the submit state is evaluated once by
			// hand; this needs both password fields, which are already found above.
			notifyLoginBtn();
		}

		mDelete = (ImageButton)findViewById(R.id.delete);
		mDelete.setOnClickListener(this);

		mCheckBtnContainer = (RelativeLayout)findViewById(R.id.checkBtnContainer);
		// The container and the step value 1000 are handed to the countdown animation, which
		// execute starts only after a code request returns ok.
		countDownExecutor = new AnimationExecutor(new LoginCountDownAnimation(mCheckBtnContainer,COUNTDOWNSTEP));
		
		mNewCheckCode = (Button)findViewById(R.id.newcheckcode);
		mNewCheckCode.setOnClickListener(this);
		
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {		
		if(v == mNewCheckCode){
			// Flags any earlier code request as stopped before the field is replaced, so only the
			// newest task is held and later stopped in onDestroy.
			if(checkcodeTask != null){
				checkcodeTask.setStopped(true);
			}
			checkcodeTask = new AsyncNetWorkTask(this, AppUtil.getServicePath(this)+"&uid="+Uri.encode(phoneNumber)+"&op="+AUTHOP+"&app="+APPNAME, 
					false, AsyncNetWorkTask.GET, AUTHREQUESTCODE);
			checkcodeTask.execute();
		}else if(v == mPassWdLoginBtn){
			// The selected state serves as the enabled flag set by notifyLoginBtn; taps while it
			// is unselected do nothing.
			if(mPassWdLoginBtn.isSelected()){
				if(loginTask != null){
					loginTask.setStopped(true);
				}
				String authCode = mEditCheckPassWd.getText() != null?mEditCheckPassWd.getText().toString():"";
				String passwd = mEditPassWd.getText() != null?mEditPassWd.getText().toString():"";
				if(passwd != null){
					// Only length is checked: "12345" (5 chars) shows a toast and sends nothing,
					// while "123456" goes ahead. The two fields are not compared with each other.
					if(passwd.length()<6){
						Toast.makeText(getApplicationContext(), "密码长度不足6位", Toast.LENGTH_SHORT).show();
					}else{
						// The password itself never appears in the URL; auth_sec is the MD5 of the
						// password with a fixed suffix appended, and auth_code is the code the
						// user typed.
						loginTask = new AsyncNetWorkTask(this, AppUtil.getServicePath(this)+"&op="+MODPASSWDOP+"&uid="+Uri.encode(phoneNumber)+"&auth_sec="+AppUtil.getMD5(passwd+"sfghfyllmx_rand")+"&auth_code="+Uri.encode(authCode)+"&app="+APPNAME, 
								false, AsyncNetWorkTask.GET, LOGINREQUESTCODE);
						loginTask.execute();
					}
				}
			}
		}else if(v == mDelete){
			mEditPhoneNumber.setText("");
		}else if(v == mBack){
			this.finish();
		}
	}

	@Override
	public void onSuccess(byte[] content, String url, int responseCode) {
		if(content!=null){
			// Replies that carry any other request code are ignored.
			if(responseCode != AUTHREQUESTCODE && responseCode != LOGINREQUESTCODE){
				return;
			}
			try {
				String html;
				html = new String(content,"utf-8");
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(html);
				JsonObject json = element.getAsJsonObject();
				if(responseCode == AUTHREQUESTCODE){
					// Only code "ok" starts the countdown. For "error", a message is shown only
					// when errno is present (the -1 default marks it absent), and any other code
					// value is silent.
					String ret = DefaultGsonUtil.getAsString(json,"code",null);
					if("ok".equals(ret)){
						countDownExecutor.execute();
					}else if("error".equals(ret)){
						int errno = DefaultGsonUtil.getAsInt(json, "errno", -1);
						if(errno != -1){
							AppUtil.ToastErrorMsg(this, errno, responseCode);
						}
					}
				}else if(responseCode == LOGINREQUESTCODE){
					String ret = DefaultGsonUtil.getAsString(json,"code",null);
					if("ok".equals(ret)){
						login(json);
					}else if("error".equals(ret)){
						int errno = DefaultGsonUtil.getAsInt(json, "errno", -1);
						if(errno != -1){
							AppUtil.ToastErrorMsg(this, errno, responseCode);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Throwable e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String url, int requestCode) {
	}
	
	/**
	 * In this class it is called only after an ok reply to the password-change request.
	 */
	protected void login(JsonObject json){
		if(json != null){
			if(from == FROMNORMAL){
				// person_id and iuid fall back to the phone number when absent, and verify_status
				// falls back to "0".
				String personId = DefaultGsonUtil.getAsString(json,"person_id",phoneNumber != null?phoneNumber:"");
				String uid = DefaultGsonUtil.getAsString(json,"iuid",phoneNumber != null?phoneNumber:"");
				String verifyStatus = DefaultGsonUtil.getAsString(json,"verify_status","0");
				AppManager.LoginSubmit(getApplicationContext(),phoneNumber,personId,uid,verifyStatus);
				// The normal flow records the session and hands off to the subclass without
				// finishing this activity, unlike the settings branch.
				gotoLogin();
				if(imm!= null)imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}else if(from == FROMSETTING){
				Toast.makeText(ForgetPassWdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}		
	}
	
	/**
	 * Selects submit only when phone, code and password are all non-empty; a filled phone and
	 * password with an empty code gives unselected.
	 */
	private void notifyLoginBtn(){
		String phone = phoneNumber;
		String checkPasswd = mEditCheckPassWd.getText() != null?mEditCheckPassWd.getText().toString():"";
		String passWd = mEditPassWd.getText() != null?mEditPassWd.getText().toString():"";
		if("".equals(phone)||"".equals(checkPasswd)||"".equals(passWd)){
			mPassWdLoginBtn.setSelected(false);
		}else{
			mPassWdLoginBtn.setSelected(true);
		}
	}

	protected abstract void gotoLogin();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tasks are still null if the user never tapped the buttons.
		if(checkcodeTask != null){
			checkcodeTask.setStopped(true);
		}
		if(loginTask != null){
			loginTask.setStopped(true);
		}
	}
}
