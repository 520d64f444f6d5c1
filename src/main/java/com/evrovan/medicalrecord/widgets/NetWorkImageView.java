/*
 * Shows an image fetched by URL through Universal Image Loader, and lets the load be cancelled,
 * squared, replaced on failure or rewritten before display. setUrl hands the view and a load
 * listener to the shared ImageLoader. The nested listener later applies the result back to the
 * view, asking the optional Callback to transform a loaded bitmap or to report a failure. Static
 * downloadImage loads a bitmap for a listener with no view attached.
 */
package com.evrovan.medicalrecord.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NetWorkImageView extends ImageView
{
	/**
	 * The default options cache in memory and on disk and decode as RGB_565, which uses two bytes
	 * per pixel.
	 */
	private static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	private String url;
	/**
	 * Only the two-argument setUrl sets this, so cancel() flags the listener from the last load
	 * started that way. A listener passed to the three-argument form is not tracked.
	 */
	private NetWorkImageLoadListener listener;
	private boolean square;
	private Callback callback;
	private Bitmap failedBitmap;

	public NetWorkImageView(Context context)
	{
		super(context);
	}

	public NetWorkImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NetWorkImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	public void setUrl(String url)
	{
		this.setUrl(url, defaultOptions);
	}

	public void setUrl(String url, DisplayImageOptions options)
	{
		this.listener = new NetWorkImageLoadListener();
		this.setUrl(url, options, listener);
	}

	public void setUrl(String url, DisplayImageOptions options, NetWorkImageLoadListener netWorkListener)
	{
		// A null URL is ignored, leaving the previous URL and image in place.
		if (url != null)
		{
			this.url = url;
			ImageLoader.getInstance().displayImage(url, this, options, netWorkListener);
		}
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * Marks the tracked listener cancelled so a late completion is not shown, then cancels the
	 * loader's task for this view. Returns this for chaining.
	 */
	public NetWorkImageView cancel()
	{
		if (listener != null)
		{
			listener.setCancel(true);
		}
		ImageLoader.getInstance().cancelDisplayTask(this);

		return this;
	}

	public void setSquare(boolean square)
	{
		this.square = square;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (square)
		{
			// Square mode measures with the width spec for both dimensions, so the height follows
			// the width constraints.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		} else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
	}

	public static void downloadImage(String url, ImageLoadingListener listener)
	{
		downloadImage(url, defaultOptions, listener);
	}

	public static void downloadImage(String url, DisplayImageOptions options, ImageLoadingListener listener)
	{
		ImageLoader.getInstance().loadImage(url, options, listener);
	}

	/**
	 * 图片加载网络回调
	 */
	private static class NetWorkImageLoadListener implements ImageLoadingListener
	{
		private boolean cancel;
		private boolean cancelReload;
		private Handler handler;

		public NetWorkImageLoadListener()
		{
			cancel = false;
			cancelReload = false;
			handler = new Handler();
		}

		public boolean getCancel()
		{
			return cancel;
		}

		public void setCancel(boolean cancel)
		{
			this.cancel = cancel;
		}

		@Override
		public void onLoadingStarted(String url, View view)
		{

		}

		@Override
		public void onLoadingFailed(String url, View view, FailReason reason)
		{
			// The view is cast without a check, since this listener is only attached by setUrl,
			// which passes this class. Unlike completion, failure does not consult the cancel
			// flag.
			NetWorkImageView imageview = (NetWorkImageView) view;
			if (imageview != null)
			{
				// 当加载图片失败时，如果有failedBitmap， 则加载之
				Bitmap failedBitmap = imageview.getFailedBitmap();
				if (failedBitmap != null)
				{
					imageview.setImageBitmap(failedBitmap);
				}
				if (imageview.callback != null)
				{
					imageview.callback.onLoadImageFailed();
				}
			}

		}

		@Override
		public void onLoadingComplete(String url, final View view, Bitmap bitmap)
		{
			if (!this.cancel && view != null)
			{
				NetWorkImageView imageview = (NetWorkImageView) view;
				if (imageview.callback != null)
				{
					bitmap = imageview.callback.onLoadImageFinished(bitmap);
				}

				imageview.setImageBitmap(bitmap);
			}

		}

		@Override
		public void onLoadingCancelled(String url, View view)
		{

		}
	}

	public interface Callback
	{
		void onLoadImageFailed();

		Bitmap onLoadImageFinished(Bitmap bmp);
	}

	public Bitmap getFailedBitmap()
	{
		return failedBitmap;
	}

	public void setFailedBitmap(Bitmap failedBitmap)
	{
		this.failedBitmap = failedBitmap;
	}

}
