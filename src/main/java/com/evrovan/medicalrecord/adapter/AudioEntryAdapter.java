/*
 * Binds audio album profiles to rows with a cover image, name and summary, caching the three views
 * in a ViewHolder created at inflation.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.AudioAlbumProfile;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;

import java.util.ArrayList;

/**
 * 音频列表
 */
public class AudioEntryAdapter extends BaseAdapter {
	private ArrayList<AudioAlbumProfile> items;
	
	/**
	 * Prefix combined with the cover URL by AppUtil.getSogouCloudImg to build a thumbnail address.
	 */
	private static final String SOGOU_CLOUD_PREFIX = "http://img.sogoucdn.com/v2/thumb/resize/zi/on/w/150/h/150/t/2/crop/xy/center/w/150/h/150?appid=YOUR_APP_ID&url=";
	
	public AudioEntryAdapter(ArrayList<AudioAlbumProfile> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null || position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions outside the list get no view.
		if (items != null && position < items.size()) {
			AudioAlbumProfile item = items.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(MedicalRecordApplication.getInstance())
						.inflate(R.layout.audio_entry_item, parent, false);
				NetWorkImageView mAudioImg = (NetWorkImageView) convertView.findViewById(R.id.audio_img);
				TextView mTitleText = (TextView) convertView.findViewById(R.id.audio_title);
				TextView mSummaryText = (TextView) convertView.findViewById(R.id.audio_summray);
				ViewHolder holder = new ViewHolder(mAudioImg, mTitleText, mSummaryText);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The pending load is cancelled and the default image shown first, so a recycled row
			// drops the previous cover; a null or empty URL keeps the default.
			holder.mAudioImg.cancel();
			holder.mAudioImg.setImageResource(R.drawable.audio_default);
			String imgUrl = item.getImgUrl();
			if (imgUrl != null && !"".equals(imgUrl)) {
				holder.mAudioImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX, item.getImgUrl()));
			}
			holder.mTitleText.setText(item.getName());
			holder.mSummaryText.setText(item.getSummary());
			return convertView;
		}
		return null;
	}

	@SuppressWarnings("unused")
	private static class ViewHolder {
		private NetWorkImageView mAudioImg;
		private TextView mTitleText;
		private TextView mSummaryText;
		
		public ViewHolder(NetWorkImageView mAudioImg, TextView mTitleText,
				TextView mSummaryText) {
			super();
			this.mAudioImg = mAudioImg;
			this.mTitleText = mTitleText;
			this.mSummaryText = mSummaryText;
		}
	}

}
