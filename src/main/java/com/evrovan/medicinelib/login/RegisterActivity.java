/*
 * Registers a new account from a phone number, a verification code and a password. Text watchers
 * keep the cached phone number and the submit button's selected state in step with the three
 * fields, and onClick starts AsyncNetWorkTask GET requests whose replies come back through
 * onSuccess, told apart by request code. A verification-code reply of "ok" starts the countdown on
 * the code button. A registration reply of "ok" stores login state through AppManager.LoginSubmit
 * and then hands off to the subclass's gotoLogin. The op and app query values come from protected
 * static strings that start empty.
 */
package com.evrovan.medicinelib.login;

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
import android.widget.Toast;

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

public abstract class RegisterActivity extends CommonActivity implements
		View.OnClickListener, AsyncNetWorkTask.Callback {
	/**
	 * These values are appended unencoded to the request URLs built in onClick, so an empty value
	 * sends an empty op or app parameter.
	 */
	protected static String AUTHOP = "";
	protected static String AUTHLOGINOP = "";
	protected static String PASSWDLOGINOP = "";
	protected static String REGISTEROP = "";//注册
	protected static String APPNAME = "";
	/**
	 * onSuccess uses these request codes to tell the code-request reply (0) from the registration
	 * reply (1).
	 */
	private static final int AUTHREQUESTCODE = 0;
	private static final int REGISTERREQUESTCODE = 1;

	private EditText mEditPassWd, mEditCheckPassWd, mEditPhoneNumber;
	private Button mNewCheckCode;
	private LinearLayout mPassWdLoginBtn;
	private View mBack,mRegisterProtocal;
	private ImageButton mDelete;
	private RelativeLayout mCheckBtnContainer;
	protected InputMethodManager imm;
	private String phoneNumber;
	private AsyncNetWorkTask checkcodeTask, registerTask;
	private AnimationExecutor countDownExecutor;
	private static final int COUNTDOWNSTEP = 1000;

	protected void initTheme() {
		{ // 注释该段代码后，在AndroidManifest.xml文件中对应的activity中设置android:theme，来对activity所用的主题来进行指定
			setTheme(R.style.default_theme);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied after super.onCreate but before setContentView, so the views
		// inflated from the layout pick it up.
		initTheme();
		setContentView(R.layout.activity_register);
		init();
	}

	private void init() {
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				INPUT_METHOD_SERVICE);
		// phoneNumber starts empty, so notifyLoginBtn treats the number as missing until the user
		// types.
		phoneNumber = "";
		mBack = this.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mEditPassWd = (EditText) findViewById(R.id.loginpassWd);
		mEditPassWd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Each edit re-checks whether all three fields are filled.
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
				// The number is cached for onClick and notifyLoginBtn, and the clear button is
				// shown only while the field holds text.
				phoneNumber = s != null ? s.toString() : "";
				if ("".equals(phoneNumber)) {
					mDelete.setVisibility(View.GONE);
				} else {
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
		// The countdown runs on the container of the code button and is started only when the
		// server confirms the code request.
		countDownExecutor = new AnimationExecutor(
				new LoginCountDownAnimation(mCheckBtnContainer, COUNTDOWNSTEP));
		mNewCheckCode = (Button) findViewById(R.id.newcheckcode);
		mNewCheckCode.setOnClickListener(this);
		mPassWdLoginBtn = (LinearLayout) findViewById(R.id.passWdLoginBtn);
		mPassWdLoginBtn.setOnClickListener(this);
		mBack = this.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mRegisterProtocal=this.findViewById(R.id.register_protocal);
		mRegisterProtocal.setOnClickListener(this);

	}

	@Override
	public void onSuccess(byte[] data, String url, int requestCode) {
		// An empty reply is ignored without any message.
		if (data == null)
			return;
		// Any parse failure, such as a body that is not a JSON object, is caught and only printed,
		// so the screen stays as it was.
		try {
			if (requestCode == AUTHREQUESTCODE) {
				String response = new String(data, "utf-8");
				JsonParser parser = new JsonParser();
				JsonElement el = parser.parse(response);
				JsonObject object = el.getAsJsonObject();
				// The reply carries "code" set to "ok" or "error"; on error, "errno" chooses the
				// toast text, and a missing errno (read as -1) shows nothing.
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if ("ok".equals(code)) {
					countDownExecutor.execute();
				} else if ("error".equals(code)) {
					int errno = DefaultGsonUtil
							.getAsInt(object, "errno", -1);
					if (errno != -1)
						AppUtil.ToastErrorMsg(this, errno, requestCode);
				}
			}else if(requestCode==REGISTERREQUESTCODE){
				String response = new String(data, "utf-8");
				JsonParser parser = new JsonParser();
				JsonElement el = parser.parse(response);
				JsonObject object = el.getAsJsonObject();
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if ("ok".equals(code)) {
					// A successful registration logs the user in at once, using the fields of this
					// same reply.
					login(object);
				} else if ("error".equals(code)) {
					int errno = DefaultGsonUtil
							.getAsInt(object, "errno", -1);
					if (errno != -1)
						AppUtil.ToastErrorMsg(this, errno, requestCode);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable t){
			t.printStackTrace();
		}

	}

	/**
	 * Network failures give the user no feedback.
	 */
	@Override
	public void onFailure(Throwable ex, String url, int requestCode) {
	}

	@Override
	public void onClick(View v) {
		if (v == mNewCheckCode) {
			// Any earlier code request is marked stopped before a new one replaces it.
			if (checkcodeTask != null) {
				checkcodeTask.setStopped(true);
			}
			// Only the phone number is URL-encoded; AUTHOP and APPNAME go in as they are.
			checkcodeTask = new AsyncNetWorkTask(this,
					AppUtil.getServicePath(this) + "&op=" + AUTHOP + "&app="
							+ APPNAME + "&uid=" + Uri.encode(phoneNumber), false,
					AsyncNetWorkTask.GET, AUTHREQUESTCODE);
			checkcodeTask.execute();
		} else if (v == mPassWdLoginBtn) {
			// notifyLoginBtn selects the button only when all three fields are non-empty, so a tap
			// on an incomplete form does nothing.
			if (mPassWdLoginBtn.isSelected()) {//检测有待完善正则匹配
				if (registerTask != null) {
					registerTask.setStopped(true);
				}
				// This field holds the verification code, which is sent as auth_code.
				String checkPasswd = mEditCheckPassWd.getText() != null ? mEditCheckPassWd
						.getText().toString() : "";
				String passWd = mEditPassWd.getText() != null ? mEditPassWd
						.getText().toString() : "";
				if (passWd != null) {
					// A password such as "12345" (five characters) is rejected with a toast, and
					// no request is sent.
					if (passWd.length() < 6)
						Toast.makeText(getApplicationContext(), "密码长度不足6位", Toast.LENGTH_SHORT).show();
					else {
						// The URL carries an MD5 digest of the password with a fixed suffix
						// appended, not the typed password itself.
						registerTask = new AsyncNetWorkTask(
								this,
								AppUtil.getServicePath(this) + "&op=" + REGISTEROP
										+ "&uid=" + Uri.encode(phoneNumber) + "&auth_sec="
										+ AppUtil.getMD5(passWd + "sfghfyllmx_rand")
										+ "&auth_code=" + Uri.encode(checkPasswd) + "&app="
										+ APPNAME, false, AsyncNetWorkTask.GET, REGISTERREQUESTCODE);
						registerTask.execute();
					}
				}
			}
		} else if (v == mDelete) {
			mEditPhoneNumber.setText("");
		} else if (v == mBack) {
			finish();
		}else if(v == mRegisterProtocal){
		    //注册协议
			gotoAgreement();
		}
	}

	/**
	 * The fallbacks are person_id and iuid default to the typed phone number, and verify_status
	 * defaults to "0". The phone number is also passed as the uid that names the per-account
	 * preference file, and the keyboard is hidden after gotoLogin.
	 */
	protected void login(JsonObject object) {
		if (object != null) {
			String personId = DefaultGsonUtil.getAsString(object, "person_id",
					phoneNumber != null ? phoneNumber : "");
			String euid = DefaultGsonUtil.getAsString(object, "iuid",
					phoneNumber != null ? phoneNumber : "");
			String verify = DefaultGsonUtil.getAsString(object, "verify_status", "0");
			AppManager
					.LoginSubmit(getApplicationContext(), phoneNumber, personId, euid,verify);
			gotoLogin();
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
		}
	}

	/**
	 * The button is selected only when the phone, code and password fields all hold text; a filled
	 * phone and password with an empty code leaves it unselected.
	 */
	private void notifyLoginBtn() {
		String tPhoneNumber = phoneNumber;
		String checkPasswd = mEditCheckPassWd.getText() != null ? mEditCheckPassWd
				.getText().toString() : "";
		String passWd = mEditPassWd.getText() != null ? mEditPassWd.getText()
				.toString() : "";
		if (!"".equals(tPhoneNumber) && !"".equals(checkPasswd)
				&& !"".equals(passWd)){
			mPassWdLoginBtn.setSelected(true);
		} else
			mPassWdLoginBtn.setSelected(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests are flagged stopped when the screen is destroyed, using the same flag
		// onClick sets before it replaces a task.
		if (checkcodeTask != null) {
			checkcodeTask.setStopped(true);
		}
		if (registerTask != null) {
			registerTask.setStopped(true);
		}
	}

	/**
	 * Subclasses choose the screen to open after registration succeeds and the agreement screen to
	 * open from the protocol link.
	 */
	protected abstract void gotoLogin();
	protected abstract void gotoAgreement();
}
