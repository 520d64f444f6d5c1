/*
 * Base activity for screens that show one CustomWebView under a title bar with a back button and a
 * progress strip. onCreate applies the theme, inflates the shared layout and binds the views. It
 * then hands the progress and title views to the web view and calls the subclass's initWebView and
 * loadUrl, in that order. Back navigation walks the page history first and closes the activity
 * only when no history is left. onDestroy detaches and destroys the web view.
 */
package com.evrovan.medicinelib.webview;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.medicinelib.R;
import com.evrovan.medicinelib.common.CommonActivity;

public abstract class CommonWebViewActivity extends CommonActivity {

	/**
	 * Request code that the web view's file chooser passes to startActivityForResult.
	 */
	public static final int FILECHOOSER_RESULTCODE = 0;
	public static final String JSINVOKER = "JSInvoker";
	
	protected CustomWebView mWebView;
	protected TextView mTitleBar;
	protected boolean isFinished;
	protected ImageButton mBack;
	private View mProgressBar;
	private LinearLayout mProgressBarContainer;
	
	protected void initTheme()
	{
		setTheme(R.style.default_theme);	
	}
	
	protected void init()
	{
		isFinished = false;
		mWebView = (CustomWebView) findViewById(R.id.webview);
		
		//进度条与标题栏的Container
		mProgressBarContainer = (LinearLayout) findViewById(R.id.progress_r1);
		mProgressBar = findViewById(R.id.progress_bar);
		mTitleBar = (TextView) findViewById(R.id.title);
		// Installs the default settings and clients before initWebView runs, so anything a
		// subclass sets there replaces them.
		mWebView.init(mProgressBarContainer, mProgressBar, mTitleBar);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
				
			}
		});
		initWebView();
		loadUrl();
	}
	
	protected void back()
	{
		if(mWebView.canGoBack())
		{
			mWebView.goBack();
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Called after super.finish so the closing transition uses these animations.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	protected void initContentView() {
		initTheme();
		setContentView(R.layout.activity_base_web_view);
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// The web view is removed from its parent before being destroyed. Its removeAllViews
			// override also empties the video container.
			ViewParent view = mWebView.getParent();
			if(view != null)
			{
				ViewGroup parent  = (ViewGroup)view;
				parent.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		//返回键监听
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			back();
			// Returns false after handling back, so the key event is reported as not consumed.
			ret = false;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	protected abstract void initWebView();
	protected abstract void loadUrl();
	/**
	 * Receives the callback from the web view's file chooser so the subclass can deliver the
	 * picked file when the result arrives.
	 */
	protected abstract void setValueCallback(ValueCallback valueCallback);


}
