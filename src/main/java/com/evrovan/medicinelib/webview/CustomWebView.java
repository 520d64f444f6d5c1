/*
 * A WebView that, once init is called, enables JavaScript, file and content access, and database
 * and DOM storage. It installs a DefaultWebViewClient and a chrome client that drives an external
 * progress bar, title view and optional fullscreen video container. The chrome client maps page
 * progress to the bar's width and writes shortened page titles to the title view. It sends
 * file-chooser requests through the parent CommonWebViewActivity and swaps the web view container
 * for the video container while a custom view is shown. None of this is configured until init
 * runs, and destroy drops the references to the activity, progress views and title view.
 */
package com.evrovan.medicinelib.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DeviceUtil;

public class CustomWebView extends WebView {

	private LinearLayout mProgressContainer;
	private View mProgressBar;
	private CommonWebViewActivity mContext;
	private TextView mTitleBar;
	private ViewGroup mWebViewContainer;
	private ViewGroup mVideoContainer;
	
	/**
	 * Progress bar geometry. maxWidth is the container width, or the screen width as a fallback;
	 * minWidth is 12 dip; scale is the pixels added per percent of progress.
	 */
	private float maxWidth;
	private float minWidth;
	private float scale;
	/**
	 * Set once a real container width has been measured. Until then each update measures again, so
	 * the screen-width fallback is replaced once layout has happened.
	 */
	private boolean progressInitFlag = false;
	/**
	 * Sentinel progress value that hides the bar instead of sizing it.
	 */
	private static final int PROGRESS_INVISIBLE = -1;
	
	@SuppressWarnings("deprecation")
	private void setLoadingProgress(int progress)
	{
		if(mProgressContainer != null && mProgressBar != null)
		{
			if(progress == PROGRESS_INVISIBLE)
			{
				mProgressContainer.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
			}
			else
			{
				mProgressContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				
				if(progressInitFlag == false)
				{
					maxWidth =  mProgressContainer.getWidth();
					if(maxWidth <= 0f)
					{
						//尚未取得容器宽度时以屏幕宽度代替
						maxWidth = DeviceUtil.ScreenWidthInPixels;
					}
					else
					{
						progressInitFlag = true;
					}
					minWidth = DeviceUtil.dip2px(12f);
					// Example: a 1080 px container with minWidth 36 px (12 dip at scale 3) gives
					// scale 10.44.
					scale = (maxWidth - minWidth) / 100f;
				}
				ViewGroup.LayoutParams lp = mProgressBar.getLayoutParams();
				if(progress < 100)
				{
					// Continuing the example, progress 50 sets the width to 36 + 522 = 558 px.
					lp.width = (int) (minWidth + scale * progress);
				}
				else
				{
					// At 100 the bar fills its container, and the block below then hides it.
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				mProgressBar.setLayoutParams(lp);
				
				//加载完成后隐藏进度条
				if(progress >= 100)
				{
					// Recursing with the sentinel takes the hide branch, so the recursion is only
					// one level deep.
					setLoadingProgress(PROGRESS_INVISIBLE);
				}
				
			}
		}
	}
	
	/**
	 * 
	 * @param context
	 * 			为CommonWebViewActivity,可通过setParentContext设置
	 */
	public void setParentContext(CommonWebViewActivity context)
	{
		// Without this, the file-chooser handlers do nothing, since they need the activity to
		// receive the callback and start the picker.
		mContext = context;
	}
	
	/**
	 * 设置video播放时父容器
	 * 
	 * @param container
	 */
	public void setVideoContainer(ViewGroup container)
	{
		// The chrome client shows fullscreen video itself only when both containers are non-null;
		// otherwise it uses WebChromeClient's default handling.
		mVideoContainer = container;
	}
	
	/**
	 * 设置webview的父容器
	 * 
	 * @param container
	 */
	public void setWebViewContainer(ViewGroup container)
	{
		mWebViewContainer = container;
	}
	
	protected void defaultSettings()
	{
		//允许访问content
		getSettings().setAllowContentAccess(true); 
		//允许访问文件
		getSettings().setAllowFileAccess(true);
		//设置可以支持js
		getSettings().setJavaScriptEnabled(true);
		//设置支持数据库
		getSettings().setDatabaseEnabled(true);
		//是否支持DOM存储
		getSettings().setDomStorageEnabled(true);
		//设置缓存模式
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}
	
	private void defaultSetWebViewClient()
	{
		setWebViewClient(new DefaultWebViewClient(this));
	}
	
	private void defaultSetWebChromeClient()
	{
		setWebChromeClient(new WebChromeClient() {
			private View view ;
			private CustomViewCallback callback;
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			    return super.onJsAlert(view, url, message, result);
			}

	        // The openFileChooser methods have no @Override because the SDK's WebChromeClient
	        // exposes no such method. Each one stores the callback in the activity, then opens a
	        // system picker whose result returns under FILECHOOSER_RESULTCODE.
	        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

	            if (null != mContext) 
	            {
	            	mContext.setValueCallback(uploadMsg);
	            	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		            i.addCategory(Intent.CATEGORY_OPENABLE);
		            i.setType("image/*");
		            mContext.startActivityForResult(
		            			Intent.createChooser(i,"File Chooser"), 
		            			CommonWebViewActivity.FILECHOOSER_RESULTCODE);
	            }
	        }

	        // This overload accepts any MIME type. The other two limit the picker to images
	        // whatever acceptType or capture they receive.
	        public void openFileChooser(ValueCallback uploadMsg, String acceptType) 
	        {
	        	if (null != mContext) 
	            {
	            	mContext.setValueCallback(uploadMsg);
	            	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		            i.addCategory(Intent.CATEGORY_OPENABLE);
		            i.setType("*/*");
		            mContext.startActivityForResult(
		            					Intent.createChooser(i, "File Browser"),
		            					CommonWebViewActivity.FILECHOOSER_RESULTCODE);
	            }
	        }

	        public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType,String capture)
	        {
	            if (null != mContext) 
	            {
	            	mContext.setValueCallback(uploadMsg);
	            	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		            i.addCategory(Intent.CATEGORY_OPENABLE);
		            i.setType("image/*");
		            mContext
		            		.startActivityForResult(
		            				Intent.createChooser(i,
		            					"File Chooser"),
		            					CommonWebViewActivity.FILECHOOSER_RESULTCODE);
	            }
	        }

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if(null != mVideoContainer && null != mWebViewContainer)
				{
					// If a callback is still held, this call only tells the page that the view is
					// hidden and clears the callback; the new view is not added.
					if(null != this.callback)
					{
						this.callback.onCustomViewHidden();
						this.callback = null;
					}
					else
					{
						// The view is detached from any earlier parent first, because addView
						// rejects a child that already has a parent.
						if(view.getParent() != null){

							ViewGroup parent = (ViewGroup)view.getParent();	
							
							parent.removeView(view);
						}
						
						// INVISIBLE rather than GONE keeps the web view container's layout space
						// while video plays.
						mWebViewContainer.setVisibility(View.INVISIBLE);

						mVideoContainer.addView(view);
						mVideoContainer.setVisibility(View.VISIBLE);

						this.view = view;
						this.callback = callback;
					}
				}
				else
				{
					super.onShowCustomView(view, callback);
				}
			}
			
			@Override
			public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) 
			{
				super.onShowCustomView(view, requestedOrientation, callback);
			}
			
			@Override
			public void onHideCustomView()
			{
				if(null != mVideoContainer && null != mWebViewContainer)
				{
					if (null != this.view) 
					{
						// The page is told the view is hidden before the view is removed. The view
						// and callback are then cleared so the next onShowCustomView starts fresh.
						if(null != this.callback)
						{
							this.callback.onCustomViewHidden();
							this.callback = null;	
						}
						mVideoContainer.removeView(this.view);

						mVideoContainer.setVisibility(View.GONE);
						mWebViewContainer.setVisibility(View.VISIBLE);
						this.view = null;
					}
				}
				else
				{
					super.onHideCustomView();
				}
			}

			@Override
			public View getVideoLoadingProgressView() {
				// Falls back to the web view's own context when no parent activity is set. The
				// empty frame fills its parent while video loads.
				FrameLayout mFL = new FrameLayout(null != mContext ? mContext : CustomWebView.this.getContext());
				mFL.setLayoutParams(new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.MATCH_PARENT));
				return mFL;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(null != mTitleBar && null != title)
				{
					// Null titles leave the title bar unchanged; others go through
					// AppUtil.cutCharacterByLength with a limit of 16.
					mTitleBar.setText(AppUtil.cutCharacterByLength(title, 16));
				}
				
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Every progress update reaches setLoadingProgress, which hides the bar once
				// progress reaches 100.
				setLoadingProgress(newProgress);
			}
			
		});
		
	}

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化webview,若不调用的话,默认的的setting,client都将无效,导致不能正常展示和使用webview
	 * 
	 * @param mProgressContainer
	 * 
	 * @param mProgressBar
	 * 
	 * @param mTitleBar
	 * 
	 */
	public void init(LinearLayout mProgressContainer,View mProgressBar,TextView mTitleBar)
	{
		// Passes null containers, so custom views get WebChromeClient's default handling.
		init(mProgressContainer, mProgressBar, mTitleBar,null,null);
	}
	
	/**
	 * 初始化webview
	 * @param mProgressContainer
	 * @param mProgressBar
	 * @param mTitleBar
	 * @param mWebViewContainer
	 * @param mVideoContainer
	 */
	public void init(LinearLayout mProgressContainer,View mProgressBar,TextView mTitleBar,
			ViewGroup mWebViewContainer,ViewGroup mVideoContainer)
	{
		this.mProgressContainer = mProgressContainer;
		this.mProgressBar = mProgressBar;
		this.mTitleBar = mTitleBar;
		
		this.mWebViewContainer = mWebViewContainer;
		this.mVideoContainer = mVideoContainer;
		// Settings are applied first, then the clients. A later setCustomWebViewClient call
		// replaces the DefaultWebViewClient installed here.
		defaultSettings();
		defaultSetWebViewClient();
		defaultSetWebChromeClient();
	}
	
	/**
	 * 使用自定义的client
	 * 
	 * @param client
	 *   		自定义的webview client
	 */
	public void setCustomWebViewClient(WebViewClient client)
	{
		setWebViewClient(client);
	}
	
	
	/**
	 * 释放对外部对象的引用后销毁
	 */
	@Override
	public void destroy()
	{
		// The two containers are kept; only the activity, progress and title references are
		// cleared before the platform teardown.
		mContext = null;
		mProgressContainer = null;
		mProgressBar = null;
		mTitleBar = null;
		super.destroy();
	}
	
	public TextView getTitleBar()
	{
		return mTitleBar;
	}
	
	@Override
	public void removeAllViews()
	{
		super.removeAllViews();
		
		if(mVideoContainer != null)
		{
			// Also empties the video container, so a fullscreen video view still inside it is
			// removed along with the web view's children.
			mVideoContainer.removeAllViews();
		}
	}
}
