package com.evrovan.medicinelib.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicinelib.R;
import com.evrovan.medicinelib.adapter.DefaultSuggAdapter;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.model.DefaultSugg;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A search box over a WebView. Typing asks the suggestion service for suggType (reqtype) and
 * lists the keywords; submitting a query, by the search button, the keyboard's enter or a
 * suggestion, loads queryUrl + the encoded query. Subclasses set suggType, queryUrl and hint
 * before super.onCreate. An intent extra webview_open_url, if given, is loaded first.
 */
public class SearchWebViewActivity extends CommonWebViewActivity implements AsyncNetWorkTask.Callback {

	protected String suggType;
	protected String queryUrl;
	protected String hint;

	protected EditText mSearchQuery;
	protected View mSearchBtn;
	protected View mDelete;
	protected ListView mSugg;
	protected ArrayList<DefaultSugg> suggs;
	protected DefaultSuggAdapter suggAdapter;

	private AsyncNetWorkTask suggTask;
	private InputMethodManager imm;
	private ValueCallback mUploadMessage;

	@Override
	protected void initContentView() {
		initTheme();
		setContentView(R.layout.activity_search_web_view);
		init();
	}

	/**
	 * Binds the search box, then the web views through super.init, which also loads the first
	 * page. Subclasses with their own layout call this after setContentView.
	 */
	@Override
	protected void init() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mSearchQuery = (EditText) findViewById(R.id.searchquery);
		if (hint != null) {
			mSearchQuery.setHint(hint);
		}
		mSearchBtn = findViewById(R.id.search);
		mDelete = findViewById(R.id.delete);
		mSugg = (ListView) findViewById(R.id.sugg);

		suggs = new ArrayList<DefaultSugg>();
		suggAdapter = new DefaultSuggAdapter(suggs, this);
		mSugg.setAdapter(suggAdapter);
		mSugg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < suggs.size()) {
					String keyword = suggs.get(position).getContent();
					if (keyword != null) {
						mSearchQuery.setText(keyword);
						mSearchQuery.setSelection(keyword.length());
						search(keyword);
					}
				}
			}
		});

		mSearchQuery.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String query = s == null ? "" : s.toString();
				mDelete.setVisibility("".equals(query) ? View.GONE : View.VISIBLE);
				postSuggQuery(query);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search or enter key submits what is typed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					search(mSearchQuery.getText().toString());
					return true;
				}
				return false;
			}
		});
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(mSearchQuery.getText().toString());
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchQuery.setText("");
			}
		});

		super.init();
	}

	/**
	 * Installs the default client with a hook that reports each page start to onPageStarted.
	 */
	@Override
	protected void initWebView() {
		mWebView.setParentContext(this);
		mWebView.setCustomWebViewClient(new DefaultWebViewClient(mWebView) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				SearchWebViewActivity.this.onPageStarted(url);
			}
		});
	}

	@Override
	protected void loadUrl() {
		String url = getIntent().getStringExtra("webview_open_url");
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void setValueCallback(ValueCallback valueCallback) {
		mUploadMessage = valueCallback;
	}

	/**
	 * Called when the WebView starts a page: the suggestions give way to the page.
	 */
	protected void onPageStarted(String url) {
		hideSugg();
	}

	/**
	 * Loads queryUrl + the encoded query. An empty query or a missing queryUrl loads nothing.
	 */
	protected void search(String query) {
		if (query == null || "".equals(query.trim()) || queryUrl == null) {
			return;
		}
		String encoded;
		try {
			encoded = URLEncoder.encode(query, AppConfig.UTF8ENCODE);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		if (suggTask != null) {
			suggTask.setStopped(true);
			suggTask = null;
		}
		hideSugg();
		hideSoftInput();
		mWebView.loadUrl(queryUrl + encoded);
	}

	/**
	 * Asks for suggestions of suggType. Only the newest request is answered; an empty query just
	 * hides the list.
	 */
	protected void postSuggQuery(String query) {
		if (suggTask != null) {
			suggTask.setStopped(true);
			suggTask = null;
		}
		if (query == null || "".equals(query) || suggType == null || "".equals(suggType)) {
			hideSugg();
			return;
		}
		String url = AppUtil.getSUGGPath(getApplicationContext()) + "&uid=" + AppConfig.UID
				+ "&reqtype=" + suggType;
		try {
			url += "&querystr=" + URLEncoder.encode(query, AppConfig.UTF8ENCODE);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		suggTask = new AsyncNetWorkTask(this, url);
		suggTask.execute();
	}

	/**
	 * Reads {code, content:[{keyword, type, id}]}; rows without a keyword are skipped.
	 */
	@Override
	public void onSuccess(byte[] data, String url, int requestcode) {
		try {
			JsonObject json = new JsonParser().parse(new String(data, AppConfig.UTF8ENCODE)).getAsJsonObject();
			suggs.clear();
			if (AppConfig.CODEOK.equals(DefaultGsonUtil.getAsString(json, "code", null))) {
				JsonArray content = DefaultGsonUtil.getAsJsonArray(json, "content", null);
				if (content != null) {
					for (JsonElement element : content) {
						JsonObject item = element.getAsJsonObject();
						String keyword = DefaultGsonUtil.getAsString(item, "keyword", null);
						if (keyword != null) {
							suggs.add(new DefaultSugg(keyword,
									DefaultGsonUtil.getAsString(item, "type", null),
									DefaultGsonUtil.getAsString(item, "id", null)));
						}
					}
				}
			}
			suggAdapter.notifyDataSetChanged();
			mSugg.setVisibility(suggs.size() > 0 ? View.VISIBLE : View.GONE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable e, String url, int requestcode) {
	}

	protected void hideSugg() {
		if (mSugg != null) {
			mSugg.setVisibility(View.GONE);
		}
	}

	protected void hideSoftInput() {
		if (imm != null && mSearchQuery != null) {
			imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Back first closes the suggestion list, then steps through the web history.
	 */
	@Override
	protected void back() {
		if (mSugg != null && mSugg.getVisibility() == View.VISIBLE) {
			hideSugg();
		} else {
			super.back();
		}
	}

	/**
	 * Hands the file picked for a page's file input back to the page; null when nothing was
	 * picked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (suggTask != null) {
			suggTask.setStopped(true);
		}
		super.onDestroy();
	}
}
