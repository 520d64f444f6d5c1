/*
 * Lets the user search prescription templates and returns the chosen template's herbs to the
 * calling activity. Touching the search field enters search mode, which hides the result area and
 * shows the quit button. Text changes switch that button between search and cancel through
 * quitTag. Enter or the button in search state calls gotoSearch, which stops the previous task
 * before starting a new request. onSuccess rebuilds medicalTpls and switches between the result
 * and no-result views. Picking a template puts its herbs as JSON under HERBS and finishes with
 * RESULT_OK.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.MedicalTplAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.model.InputHerb;
import com.evrovan.medicalrecord.model.MedicalTpl;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MedicalTemplateActivity extends CommonActivity implements View.OnClickListener, ResponseCallBack
{
	/**
	 * Result extra key under which the selected template's herbs are returned as JSON.
	 */
	public static final String HERBS = "herbs";
	private static final String SEARCH = "搜索";
	private static final String CANCEL = "取消";
	private static final int  SEARCHTAG = 1;
	private static final int  CANCELTAG = 0;
	/**
	 * Mirrors the quit button's label: CANCELTAG while the field is empty, SEARCHTAG otherwise;
	 * onClick reads it to choose the action.
	 */
	private int  quitTag = CANCELTAG;
	private EditText mSearchQuery;
	private View result;
	private View noResult;
	private RelativeLayout mTop;
	private Button mQuitBtn;
	private ImageButton mBack;
	private ImageButton mDelete;
	private InputMethodManager imm;
	/**
	 * Holds only the latest search; the previous task is marked stopped before a new one starts,
	 * on quit, and on destroy.
	 */
	private AsyncNetWorkTask suggTask;
	private MedicalTplAdapter adapter;
	/**
	 * True from the first touch on the field until gotoQuit.
	 */
	private boolean isSuggShow;
	private ListView mSugg;
	private ArrayList<MedicalTpl> medicalTpls;
	private View resultContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_template);

		init();
	}

	private void init()
	{
		imm = (InputMethodManager) MedicalRecordApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		isSuggShow = false;
		
		mTop = (RelativeLayout) findViewById(R.id.top);
		mQuitBtn = (Button) findViewById(R.id.search);
		mQuitBtn.setOnClickListener(this);

		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mSearchQuery = (EditText) findViewById(R.id.searchquery);

		mSearchQuery.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only ACTION_DOWN is handled, so each key acts once. Back is consumed only in
				// search mode and otherwise falls through to normal back handling, while enter is
				// always consumed and searches even for empty text.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						if(isSuggShow)
						{
							gotoQuit();
							return true;
						}
					} else if(keyCode == KeyEvent.KEYCODE_ENTER)
					{
						if(null != mSearchQuery.getText())
						{
							String query = mSearchQuery.getText().toString();
							gotoSearch(query);
						}
						return true;
					}
				}

				return false;
			}
		});

		mSearchQuery.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Enters search mode when the touch is released; returning false still lets the
				// field handle the touch itself.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(!isSuggShow)
					{
						showSugg();
					}
				}
				return false;
			}
		});
		mSearchQuery.addTextChangedListener(new TextWatcher()
		{

			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// mDelete is assigned further down in init, but this only runs on later text
				// changes, by which point it is set.
				if(s != null)
				{
					String query = s.toString();
					if("".equals(query))
					{
						// Empty text hides the clear button and turns the quit button into cancel;
						// any text does the reverse.
						mDelete.setVisibility(View.GONE);
						mQuitBtn.setText(CANCEL);
						quitTag = CANCELTAG;
					} else
					{
						mDelete.setVisibility(View.VISIBLE);
						mQuitBtn.setText(SEARCH);
						quitTag = SEARCHTAG;
					}
				}
			}
		});

		mDelete = (ImageButton) findViewById(R.id.delete);
		mDelete.setOnClickListener(this);

		result = findViewById(R.id.result);
		noResult = findViewById(R.id.no_result);
		resultContainer = findViewById(R.id.result_container);
		
		mSugg = (ListView) findViewById(R.id.templateLists);
		medicalTpls = new ArrayList<MedicalTpl>();
		adapter = new MedicalTplAdapter(medicalTpls);
		mSugg.setAdapter(adapter);
		
		mSugg.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                // Positions past the end of medicalTpls are ignored.
                if(position < medicalTpls.size())
                {
        			MedicalTpl medicalTpl = medicalTpls.get(position);
        			goBack(medicalTpl);
                }
			}
		});
	}

	private void showSugg()
	{
		isSuggShow = true;
		resultContainer.setVisibility(View.GONE);
		mQuitBtn.setVisibility(View.VISIBLE);
	}

	private void goBack(MedicalTpl medicalTpl)
	{
		Intent intent = new Intent();
		// The soft keyboard is hidden before finishing so it does not stay open over the caller.
		intent.putExtra(HERBS, AppUtil.toJson(medicalTpl.getHerbs()));

		this.setResult(RESULT_OK, intent);

		imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);

		this.finish();
	}

	private void gotoQuit()
	{
		isSuggShow = false;
		
		if(suggTask != null)
		{
			suggTask.setStopped(true);
		}
		
		// Clearing the text also fires onTextChanged, which hides the clear button and resets
		// quitTag to CANCELTAG.
		mSearchQuery.setText("");
		resultContainer.setVisibility(View.VISIBLE);
		mQuitBtn.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
	}

	private void gotoSearch(String query)
	{
		imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
		
		// The query is appended URL-encoded as UTF-8, e.g. "a b" becomes "a+b", after the op, app
		// and uid parameters.
		String url = com.evrovan.medicinelib.util.AppUtil.getServicePath(MedicalRecordApplication.getInstance()) + "&op=ya_presc_search&app=ya&uid=" + AppConfig.UID;
		if(suggTask != null)
		{
			suggTask.setStopped(true);
		}
		try
		{
			url += "&query=" + URLEncoder.encode(query, "utf-8");
            // This constructor passes no request code, and onSuccess does not check one.
            suggTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), url);
            suggTask.execute();
		} catch(Throwable e)
		{
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == mBack)
		{
			HashMap<String,String> keys=new HashMap<String, String>();
		    keys.put("page", "MedicalTemplateActivity");
		    MobClickAgentUtil.onEvent(this, "back", keys);;
			
			finish();
		} else if(v == mQuitBtn)
		{
			// Cancel leaves search mode; search reads the field's text, which may be empty, and
			// sends it.
			if(quitTag == CANCELTAG)
			{
				gotoQuit();
			} else if(quitTag == SEARCHTAG)
			{
				String query = null;
				if(null != mSearchQuery.getText())
				{
					query =  mSearchQuery.getText().toString();
				}
				
				if(null != query)
				{
					MobClickAgentUtil.onEvent(this, "medical_tpl_search");
					gotoSearch(query);
				}
			}
		} else if(v == mDelete)
		{
			mSearchQuery.setText("");
		}
	}
	
	@Override
	public void onSuccess(Object data, String url, int requestCode)
	{
		if(data != null)
		{
			JsonObject object = (JsonObject) data;
			String code = DefaultGsonUtil.getAsString(object, "code", null);
			// The list is cleared on any non-null response, so a code other than "ok" ends in the
			// no-result view.
			medicalTpls.clear();
			
			if("ok".equals(code))
			{
				JsonArray contents = DefaultGsonUtil.getAsJsonArray(object, "content", null);
				if(contents == null)
				{
					// 解析错误
				} else
				{
					// Parsing stops at the first template without a name or herb array, or with no
					// herbs; templates read before it are kept, e.g. [A valid, B without herb, C
					// valid] yields only A.
					for(JsonElement jsonElement : contents)
					{
						object = jsonElement.getAsJsonObject();

						String name = DefaultGsonUtil.getAsString(object, "name", null);
						JsonArray herb = DefaultGsonUtil.getAsJsonArray(object, "herb", null);
						
						if(name != null && herb != null)
						{
							ArrayList<InputHerb> herbs = new ArrayList<InputHerb>();
							for(JsonElement jsonHerb : herb)
							{
								object = jsonHerb.getAsJsonObject();

								String herbName = DefaultGsonUtil.getAsString(object, "name", "");
								// A herb without a weight gets -1.00f, and one without a name gets
								// an empty name.
								float herbWeight = DefaultGsonUtil.getAsFloat(object, "weight", -1.00f);
								InputHerb inputHerb = new InputHerb(herbName, herbWeight);
								herbs.add(inputHerb);
							}
							
							if(herbs.size() > 0)
							{
								MedicalTpl medicalTpl = new MedicalTpl(name, herbs);
								medicalTpls.add(medicalTpl);
							} else
							{
								break;
							}
						} else
						{
							break;
						}
					}
				}
			}
			
			if(medicalTpls.size() > 0)
			{
				result.setVisibility(View.VISIBLE);
				noResult.setVisibility(View.GONE);
			} else
			{
				result.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
			}
            // The result area is shown again even though search mode hid it, so results appear
            // while search mode is still on.
            resultContainer.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(Throwable e, String url, int requestCode)
	{
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Marks an in-flight search stopped when the screen is destroyed.
		if(suggTask != null)
		{
			suggTask.setStopped(true);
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
}
