/*
 * Binds a list of article entries to three row layouts: a date section header, an article without
 * an image, and an article with an image. The row kind comes from each item's type, which
 * getItemViewType returns directly, so the ListView only recycles rows into others of the same
 * layout. Child views are looked up again on each bind instead of being cached in a holder.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.FineArticleItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;

import java.util.ArrayList;

/**
 * 精选文章列表-Adapter
 */
public class ArticleAdapter extends BaseAdapter {
	private ArrayList<FineArticleItem> items;
	
	/**
	 * Prefix passed together with the article image URL to AppUtil.getSogouCloudImg to build the
	 * thumbnail address.
	 */
	private static final String SOGOU_CLOUD_FIX = "http://img.sogoucdn.com/v2/thumb/resize/zi/on/w/200/h/200/t/2/crop/xy/center/w/200/h/200?appid=YOUR_APP_ID&url=";
	
	public ArticleAdapter(ArrayList<FineArticleItem> items) {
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
	public int getViewTypeCount() {
		// Must equal the number of distinct view types the items report, here three.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type is read straight from the item, so items must be non-null here and every type
		// must lie in the range 0 to 2.
		return items.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items != null && position < items.size()) {
			FineArticleItem item = items.get(position);
			// view types: 0 date header, 1 article without image, 2 article with image
			if (convertView == null) {
				// An unrecognized type gets no view.
				if (getItemViewType(position) == FineArticleItem.SECTION) {
					convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(
							R.layout.fine_article_entry_item_section_header, parent, false);
				} else if (getItemViewType(position) == FineArticleItem.NOIMG) {
					convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(
							R.layout.fine_article_entry_item_no_img, parent, false);
				} else if (getItemViewType(position) == FineArticleItem.IMG) {
					convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(
							R.layout.fine_article_entry_item_img, parent, false);
				} else {
					return null;
				}
			}
			View mDivider = convertView.findViewById(R.id.divider);
			// Reset to visible first because a recycled row may still have the divider hidden from
			// a first item.
			mDivider.setVisibility(View.VISIBLE);
			if (item.getIsFirst()) {
				mDivider.setVisibility(View.GONE);
			}
			if (getItemViewType(position) == FineArticleItem.SECTION) {
				TextView mDate = (TextView) convertView.findViewById(R.id.date);
				//时间戳转日期格式
				mDate.setText(AppUtil.getUpdateTime2(System.currentTimeMillis(), item.getDateStamp(), true));
			} else if (getItemViewType(position) == FineArticleItem.NOIMG) {
				TextView mTitle = (TextView) convertView.findViewById(R.id.article_title);
				mTitle.setText(item.getTitle());
				
				TextView mAudience = (TextView) convertView.findViewById(R.id.audiences);
				mAudience.setText(item.getAudiences() + "人 阅读");
				
				TextView mSource = (TextView) convertView.findViewById(R.id.sources);
				mSource.setText(item.getSource());
			} else if (getItemViewType(position) == FineArticleItem.IMG) {
				NetWorkImageView mImg = (NetWorkImageView) convertView.findViewById(R.id.article_img);
				// Any pending load on the recycled view is cancelled and the placeholder shown
				// before a new URL is set, so a row never shows the previous article's picture; an
				// empty image URL keeps the placeholder.
				mImg.cancel();
				mImg.setImageResource(R.drawable.holder);
				if (item.getImg() != null && !"".equals(item.getImg())) {
					mImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_FIX, item.getImg()));
				}
				
				TextView mTitle = (TextView) convertView.findViewById(R.id.article_title);
				mTitle.setText(item.getTitle());
				
				TextView mAudience = (TextView) convertView.findViewById(R.id.audiences);
				mAudience.setText(item.getAudiences() + "人 阅读");
				
				TextView mSource = (TextView) convertView.findViewById(R.id.sources);
				mSource.setText(item.getSource());
			}
			return convertView;
		}
		return null;
	}
}
