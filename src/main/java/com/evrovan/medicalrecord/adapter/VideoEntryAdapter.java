/*
 * Binds VideoEntryItem records to rows with a network-loaded thumbnail, a length, a title and a
 * view count. getView inflates a row and stores its views in a ViewHolder tag once. On each bind
 * it resets the thumbnail to a default drawable and, when the item has an image URL, requests the
 * image through a resize prefix. A fallback bitmap for failed loads is decoded on first use and
 * shared by all rows.
 */
package com.evrovan.medicalrecord.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.VideoEntryItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;

import java.util.ArrayList;

public class VideoEntryAdapter extends BaseAdapter {
	
	/**
	 * Prefix passed to AppUtil.getSogouCloudImg together with each item's image URL to build the
	 * thumbnail request.
	 */
	private static final String SOGOU_CLOUD_FIX = "http://img.sogoucdn.com/v2/thumb/resize/zi/on/w/225/h/126/t/2/crop/xy/center/w/225/h/126?appid=YOUR_APP_ID&url=";
	
	private ArrayList<VideoEntryItem> items;
	/**
	 * Decoded once, on the first getView call with a valid position, and then given to each newly
	 * inflated image view.
	 */
	private Bitmap failedBitmap;
	
	public VideoEntryAdapter(ArrayList<VideoEntryItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(items != null && position < items.size()) {
			VideoEntryItem item = items.get(position);
			if(failedBitmap == null) {
				failedBitmap = BitmapFactory.decodeResource(MedicalRecordApplication.getInstance().getResources(), R.drawable.video_fail);
			}
			
			if(convertView == null) {
				convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.video_entry_item, parent, false);
				NetWorkImageView imageView = (NetWorkImageView) convertView.findViewById(R.id.video_img);
				imageView.setFailedBitmap(failedBitmap);
				TextView mVideoLength = (TextView) convertView.findViewById(R.id.video_length);
				TextView mVideoTitle = (TextView) convertView.findViewById(R.id.video_title);
				TextView mVideoAudiences = (TextView) convertView.findViewById(R.id.video_audiences);
				
				// The holder avoids repeated findViewById calls; reused rows read their views back
				// from this tag.
				convertView.setTag(new ViewHolder(imageView, mVideoLength, mVideoTitle, mVideoAudiences));
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The recycled image view is cancelled and reset to the default before any new URL is
			// set, so items with a null or empty URL keep the default.
			holder.imageView.cancel();
			holder.imageView.setImageResource(R.drawable.video_default);
			if(item.getImgUrl() != null && !"".equals(item.getImgUrl())) {
				holder.imageView.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_FIX, item.getImgUrl()));
			}
			holder.mVideoLength.setText(item.getVideoLength());
			holder.mVideoTitle.setText(item.getTitle());
			// The view count is shown followed by a fixed unit character.
			holder.mVideoAudiences.setText(item.getAudiences() + "次");
		} else {
			convertView = null;
		}
		return convertView;
	}
	
	private static class ViewHolder {
		
		private NetWorkImageView imageView;
		private TextView mVideoLength;
		private TextView mVideoTitle;
		private TextView mVideoAudiences;
		
		public ViewHolder(NetWorkImageView imageView, TextView mVideoLength, TextView mVideoTitle, TextView mVideoAudiences) {
			this.imageView = imageView;
			this.mVideoLength = mVideoLength;
			this.mVideoTitle = mVideoTitle;
			this.mVideoAudiences = mVideoAudiences;
		}
		
	}

}
