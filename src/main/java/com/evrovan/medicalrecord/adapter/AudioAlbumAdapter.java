/*
 * Binds the episodes of an audio album to rows showing title, play count, duration and a download
 * icon with a progress bar. Each row's views are cached in a ViewHolder at inflation. On every
 * bind the row's state is reset and then set again from the item's download status. Clicking the
 * icon hands the item to the optional AudioDownloadCallback given at construction.
 */
package com.evrovan.medicalrecord.adapter;

import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadCallback;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicinelib.download.DownloadEntry;

import java.util.ArrayList;

/**
 * 音频-多集
 */
public class AudioAlbumAdapter extends BaseAdapter {
	private ArrayList<AudioEntryItem> items;
	private AudioDownloadCallback callback;
	
	public AudioAlbumAdapter(ArrayList<AudioEntryItem> items) {
		// Without a callback, clicks on the download icon are ignored.
		this(items, null);
	}
	
	public AudioAlbumAdapter(ArrayList<AudioEntryItem> items, AudioDownloadCallback callback) {
		this.items = items;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return items == null || position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (items != null && position < items.size()) {
			final AudioEntryItem item = items.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(MedicalRecordApplication.getInstance())
						.inflate(R.layout.audio_album_item, parent, false);
				View mDivider = convertView.findViewById(R.id.divider);
				TextView mTitleText = (TextView) convertView.findViewById(R.id.audio_title);
				TextView mNumText = (TextView) convertView.findViewById(R.id.audio_play_num);
				TextView mDurationText = (TextView) convertView.findViewById(R.id.audio_play_duration);
				ImageView mDownloadIcon = (ImageView) convertView.findViewById(R.id.download_icon);
				ProgressBar mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
				ViewHolder holder = new ViewHolder(mTitleText, mNumText, mDurationText, mDivider, mDownloadIcon, mProgressBar);
				convertView.setTag(holder);
			}
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// Divider and progress bar are reset because the view may be recycled from another
				// row.
				holder.mDivider.setVisibility(View.VISIBLE);
				holder.mProgressBar.setVisibility(View.GONE);
				holder.mTitleText.setText(item.getTitle());
				holder.mNumText.setText("" + item.getNum());
				holder.mDurationText.setText(AppUtil.getDurationShow(item.getDuration()));
				// The icon's drawable must be a LevelListDrawable; level 2 marks a network or
				// storage failure, 1 a finished download, and 0 every other status.
				LevelListDrawable levelListDrawable = (LevelListDrawable) holder.mDownloadIcon.getDrawable();
				int status = item.getStatus();
				// download icon level depends on the item's download status
				if (status == DownloadEntry.NETWORK_FAILED || status == DownloadEntry.STORAGE_FAILED) {
					levelListDrawable.setLevel(2);
				} else if (status == DownloadEntry.FINISHED) {
					levelListDrawable.setLevel(1);
				} else {
					levelListDrawable.setLevel(0);
				}
				// The bar shows only for idle, running, paused or cancelled downloads, for example
				// total 1000 and current 250 fills a quarter; finished or failed items keep it
				// hidden.
				if (status == DownloadEntry.IDLE || status == DownloadEntry.RUNNING 
						|| status == DownloadEntry.PAUSE || status == DownloadEntry.CANCEL) {
					holder.mProgressBar.setVisibility(View.VISIBLE);
					holder.mProgressBar.setMax(item.getTotalLength());
					holder.mProgressBar.setProgress(item.getCurrentLength());
				}
				// The listener is set again on every bind, so a recycled icon reports the item
				// currently shown and not the one the row was created for.
				holder.mDownloadIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) {
							callback.downloadAudioCallback(item);
						}
					}
				});
				// The first item hides its divider.
				if (item.isFirst()) {
					holder.mDivider.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		return null;
	}
	
	@SuppressWarnings("unused")
	private static class ViewHolder {
		private TextView mTitleText;
		private TextView mNumText;
		private TextView mDurationText;
		private View mDivider;
		private ImageView mDownloadIcon;
		private ProgressBar mProgressBar;
		
		public ViewHolder(TextView mTitleText, TextView mNumText,
				TextView mDurationText, View mDivider, ImageView mDownloadIcon, ProgressBar mProgressBar) {
			super();
			this.mTitleText = mTitleText;
			this.mNumText = mNumText;
			this.mDurationText = mDurationText;
			this.mDivider = mDivider;
			this.mDownloadIcon = mDownloadIcon;
			this.mProgressBar = mProgressBar;
		}
	}
}
