/*
 * Shows a phone-number sign-in form with two modes, code login and password login, chosen by two
 * tabs. The status field records the active tab: it decides which input must be filled before the
 * submit row is selected and which request a submit tap sends. A separate button requests a code,
 * and its ok reply starts a countdown animation. Both login replies reach onSuccess, and on ok,
 * login stores the account through AppManager and hands off to the subclass's gotoLogin. When the
 * screen is started from the forget-password or register flows, the form is never built.
 */
package com.evrovan.medicinelib.login;

import android.content.Context;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicinelib.R;
import com.evrovan.medicinelib.anims.AnimationExecutor;
import com.evrovan.medicinelib.anims.LoginCountDownAnimation;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.manager.AppManager;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.io.UnsupportedEncodingException;

public abstract class LoginActivity extends CommonActivity implements View.OnClickListener, AsyncNetWorkTask.Callback {
	/**
	 * Request codes echoed back as responseCode. onSuccess drops any reply whose code is not one
	 * of these three, and the two login codes share one handler.
	 */
	private static final int AUTHREQUESTCODE = 0;
	private static final int AUTHLOGINREQUESTCODE = 1;
	private static final int PASSWDLOGINREQUESTCODE = 2;
	private static final int COUNTDOWNSTEP = 1000;
	public static final String FROM = "from";
	public static final int FROMNORMAL = 0;
	public static final int FROMFORGETPASSWD = 1;
	public static final int FROMREGISTER = 2;
	/**
	 * Values of status; CHECKPASSWD is the starting mode set in init.
	 */
	private static final int CHECKPASSWD = 0;
	private static final int PASSWD = 1;
	
	/**
	 * Appended unencoded as the op and app values of each request URL, while uid and auth_code go
	 * through Uri.encode.
	 */
	protected static String AUTHOP = "";
	protected static String AUTHLOGINOP = "";
	protected static String PASSWDLOGINOP = "";
	protected static String APPNAME = "";
	private String phoneNumber;
	private int status;
	
	private TextView mRegister;
	private LinearLayout mPassWdLoginBtn;
	private EditText mEditPassWd;
	private EditText mEditCheckPassWd;
	private EditText mEditPhoneNumber;
	private ImageButton mDelete;
	private RelativeLayout mForgetPasswdBtn;
	private RelativeLayout mCheckpassWdContainer;
	private RelativeLayout mPassWdContainer;
	private LinearLayout mCheckPassWd;
	private LinearLayout mPassWd;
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
		
		int from = getIntent().getIntExtra(FROM, FROMNORMAL);
		if(from == FROMNORMAL){
			initTheme();
			setContentView(R.layout.activity_login);
			init();
		}else if(from == FROMFORGETPASSWD||from == FROMREGISTER){
			// reached from another login flow: skip the form
			gotoLogin();
			// Finishing right after gotoLogin means init never runs here, so the view fields and
			// both task fields stay null; onDestroy checks the tasks for null.
			this.finish();
		}
	}

	/**
	 * Must run after setContentView, because every field comes from findViewById on that layout.
	 */
	protected void init(){
		phoneNumber = "";
		imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mRegister = (TextView)findViewById(R.id.register);
		mRegister.setOnClickListener(this);
		mCheckPassWd = (LinearLayout)findViewById(R.id.top_check_passwd);
		mCheckPassWd.setOnClickListener(this);
		// The code tab starts selected, but the containers' first visibility is not set here and
		// comes from the layout.
		mCheckPassWd.setSelected(true);
		status = CHECKPASSWD;
		mPassWd = (LinearLayout)findViewById(R.id.top_passwd);
		mPassWd.setOnClickListener(this);

		mEditPassWd = (EditText)findViewById(R.id.loginpassWd);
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
		mEditPhoneNumber.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Keeps phoneNumber in step with the field. mDelete is found later in init, which
				// works because the watcher fires only on later edits.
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

		mDelete = (ImageButton)findViewById(R.id.delete);
		mDelete.setOnClickListener(this);

		mCheckpassWdContainer = (RelativeLayout)findViewById(R.id.checkpassWdContainer);
		mPassWdContainer = (RelativeLayout)findViewById(R.id.passWdContainer);
		mForgetPasswdBtn = (RelativeLayout)findViewById(R.id.forgetPasswd);
		mForgetPasswdBtn.setOnClickListener(this);
		
		mCheckBtnContainer = (RelativeLayout)findViewById(R.id.checkBtnContainer);
		// The container and the step value 1000 go to the countdown animation, which execute
		// starts after a code request returns ok.
		countDownExecutor = new AnimationExecutor(new LoginCountDownAnimation(mCheckBtnContainer,COUNTDOWNSTEP));
		
		mNewCheckCode = (Button)findViewById(R.id.newcheckcode);
		mNewCheckCode.setOnClickListener(this);
		
		mPassWdLoginBtn = (LinearLayout)findViewById(R.id.passWdLoginBtn);
		mPassWdLoginBtn.setOnClickListener(this);
	}
	
	/**
	 * Only the active mode's input counts. In code mode, a phone of "123" with a password typed
	 * but no code stays unselected; switching to password mode re-runs this and selects it.
	 */
	private void notifyLoginBtn(){
		String checkPasswd = mEditCheckPassWd.getText() != null?mEditCheckPassWd.getText().toString():"";
		String passWd = mEditPassWd.getText() != null?mEditPassWd.getText().toString():"";
		if(status == CHECKPASSWD){
			if("".equals(phoneNumber)||"".equals(checkPasswd)){
				mPassWdLoginBtn.setSelected(false);
			}else{
				mPassWdLoginBtn.setSelected(true);
			}
		}else if(status == PASSWD){
			if("".equals(phoneNumber)||"".equals(passWd)){
				mPassWdLoginBtn.setSelected(false);
			}else{
				mPassWdLoginBtn.setSelected(true);
			}
		}
	}
	
	@Override
	public void onSuccess(byte[] content, String url, int responseCode) {
		if(content!=null){
			// Replies with any other request code are dropped before parsing.
			if(responseCode != AUTHREQUESTCODE && responseCode != AUTHLOGINREQUESTCODE && responseCode != PASSWDLOGINREQUESTCODE){
				return;
			}
			try {
				String html;
				html = new String(content,"utf-8");
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(html);
				JsonObject json = element.getAsJsonObject();
				if(responseCode == AUTHREQUESTCODE){
					// Only "ok" starts the countdown. For "error", a message is shown only when
					// errno is present (-1 marks it absent), and other code values are silent.
					String ret = DefaultGsonUtil.getAsString(json,"code",null);
					if("ok".equals(ret)){
						countDownExecutor.execute();
					}else if("error".equals(ret)){
						int errno = DefaultGsonUtil.getAsInt(json, "errno", -1);
						if(errno != -1){
							AppUtil.ToastErrorMsg(this, errno, responseCode);
						}
					}
				}else if(responseCode == AUTHLOGINREQUESTCODE || responseCode == PASSWDLOGINREQUESTCODE){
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
				// Parse failures or a non-object reply are only logged, so the user gets no
				// message.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the password-change screen, this always hides the keyboard and finishes after handing
	 * off to the subclass.
	 */
	protected void login(JsonObject json){
		if(json != null){
			// person_id and iuid fall back to the typed phone number when the reply lacks them,
			// and verify_status falls back to "0".
			String personId = DefaultGsonUtil.getAsString(json,"person_id",phoneNumber != null?phoneNumber:"");
			String uid = DefaultGsonUtil.getAsString(json,"iuid",phoneNumber != null?phoneNumber:"");
			String verifyStatus = DefaultGsonUtil.getAsString(json,"verify_status","0");
			AppManager.LoginSubmit(getApplicationContext(),phoneNumber,personId,uid,verifyStatus);
			gotoLogin();
			if(imm!= null)imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			this.finish();
		}
	}
	
	private void errorResponse(JsonObject json){
		
	}

	@Override
	public void onFailure(Throwable error, String url, int requestCode) {
	}

	@Override
	public void onClick(View v) {
		// Each tab acts only when it is not already active. It flips both tabs' selected state,
		// swaps which input container is shown, and re-checks submit because the required field
		// has changed.
		if(v == mCheckPassWd){
			if(status != CHECKPASSWD){
				mPassWd.setSelected(false);
				status = CHECKPASSWD;
				mCheckPassWd.setSelected(true);
				mCheckpassWdContainer.setVisibility(View.VISIBLE);
				mPassWdContainer.setVisibility(View.GONE);
				notifyLoginBtn();
			}
		}else if(v == mPassWd){
			if(status != PASSWD){
				mCheckPassWd.setSelected(false);
				status = PASSWD;
				mPassWd.setSelected(true);
				mCheckpassWdContainer.setVisibility(View.GONE);
				mPassWdContainer.setVisibility(View.VISIBLE);
				notifyLoginBtn();
			}
		}else if(v == mDelete){
			mEditPhoneNumber.setText("");
		}else if(v == mForgetPasswdBtn){
			gotoForget();
		}else if(v == mRegister){
			gotoRegister();
		}else if(v == mPassWdLoginBtn){
			// The selected state is the enabled flag kept by notifyLoginBtn; taps while it is
			// unselected are ignored.
			if(mPassWdLoginBtn.isSelected()){
				// Flags the previous login request as stopped before the field is replaced, so
				// only the newest task is held and stopped in onDestroy.
				if(loginTask != null){
					loginTask.setStopped(true);
				}
				// The mode at tap time picks the request: code mode sends only the typed code, and
				// password mode sends only the MD5 of the password with a fixed suffix. Unlike the
				// password-change screen, no minimum length is checked.
				if(status == CHECKPASSWD){
					String authCode = mEditCheckPassWd.getText() != null?mEditCheckPassWd.getText().toString():"";
					loginTask = new AsyncNetWorkTask(this, AppUtil.getServicePath(this)+"&op="+AUTHLOGINOP+"&uid="+Uri.encode(phoneNumber)+"&auth_code="+Uri.encode(authCode)+"&app="+APPNAME, 
							false, AsyncNetWorkTask.GET, AUTHLOGINREQUESTCODE);
					loginTask.execute();
				}else if(status == PASSWD){
					String passwd = mEditPassWd.getText() != null?mEditPassWd.getText().toString():"";
					loginTask = new AsyncNetWorkTask(this, AppUtil.getServicePath(this)+"&op="+PASSWDLOGINOP+"&uid="+Uri.encode(phoneNumber)+"&auth_sec="+AppUtil.getMD5(passwd+"sfghfyllmx_rand")+"&app="+APPNAME, 
							false, AsyncNetWorkTask.GET, PASSWDLOGINREQUESTCODE);
					loginTask.execute();
				}
			}
		}else if(v == mNewCheckCode){
			// Flags any earlier code request as stopped so only the newest one is held.
			if(checkcodeTask != null){
				checkcodeTask.setStopped(true);
			}
			checkcodeTask = new AsyncNetWorkTask(this, AppUtil.getServicePath(this)+"&uid="+Uri.encode(phoneNumber)+"&op="+AUTHOP+"&app="+APPNAME, 
					false, AsyncNetWorkTask.GET, AUTHREQUESTCODE);
			checkcodeTask.execute();
		}
	}
	
	protected abstract void gotoRegister();

	protected abstract void gotoForget();

	/**
	 * Besides success handling, onCreate calls it before any view exists when the screen is
	 * reached from the other flows.
	 */
	protected abstract void gotoLogin();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tasks may be null, either because the buttons were never tapped or because init
		// never ran.
		if(checkcodeTask != null){
			checkcodeTask.setStopped(true);
		}
		if(loginTask != null){
			loginTask.setStopped(true);
		}
	}

}
