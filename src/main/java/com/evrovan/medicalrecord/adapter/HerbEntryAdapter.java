/*
 * Lists herb entries with a thumbnail, title and subtitle, returning no rows for a null list. A
 * new row view stores its three child views in a HerbEntryViewHolder tag. Each bind cancels any
 * load still running on that view, shows a placeholder, and when the item has a non-empty image
 * builds a resized-thumbnail URL from the prefix below and the item's image via
 * AppUtil.getSogouCloudImg.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.HerbEntryItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;

import java.util.ArrayList;

public class HerbEntryAdapter extends android.widget.BaseAdapter {

    /**
     * Prefix of a thumbnail resize and crop request; the item's image is appended after it by
     * AppUtil.getSogouCloudImg.
     */
    private static final String SOGOU_CLOUD_PREFIX = "http://img.sogoucdn" +
            ".com/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100" +
            "/h/100?appid=YOUR_APP_ID&url=";

    private ArrayList<HerbEntryItem> herbEntryItems;

    public HerbEntryAdapter(ArrayList<HerbEntryItem> herbEntryItems) {
        this.herbEntryItems = herbEntryItems;
    }

    @Override
    public int getCount() {
        return herbEntryItems == null ? 0 : herbEntryItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (herbEntryItems == null || position >= herbEntryItems.size()) {
            return null;
        }

        return herbEntryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null instead of a row when the list is null or the position is past its end.
        if (herbEntryItems == null || position >= herbEntryItems.size()) {
            return null;
        }

        // 0.拿到数据
        HerbEntryItem herbEntryItem = herbEntryItems.get(position);

        // 1.创建视图
        if (convertView == null) {
            // The holder is created only together with a freshly inflated view, so every view this
            // adapter returns carries one as its tag.
            convertView = LayoutInflater.from(MedicalRecordApplication
                    .getInstance().getApplicationContext())
                    .inflate(R.layout.herb_entry_item, parent, false);

            NetWorkImageView netWorkImageView = (NetWorkImageView) convertView.findViewById(R.id.herb_img);
            TextView mTitle = (TextView) convertView.findViewById(R.id.title);
            TextView mSubTitle = (TextView) convertView.findViewById(R.id.sub_title);

            HerbEntryViewHolder herbEntryViewHolder = new HerbEntryViewHolder(netWorkImageView, mTitle, mSubTitle);
            convertView.setTag(herbEntryViewHolder);
        }

        HerbEntryViewHolder herbEntryViewHolder = (HerbEntryViewHolder) convertView.getTag();
        // A load started for the row this view showed before must be cancelled, or its picture
        // could land on the new row.
        herbEntryViewHolder.netWorkImageView.cancel();

        herbEntryViewHolder.netWorkImageView.setImageResource(R.drawable.herb_list_holder);
        // An empty image string leaves the placeholder in place and starts no request.
        if (!"".equals(herbEntryItem.getImg())) {
            herbEntryViewHolder.netWorkImageView.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX, herbEntryItem.getImg()));
        }

        herbEntryViewHolder.mTitle.setText(herbEntryItem.getTitle());
        herbEntryViewHolder.mSubTitle.setText(herbEntryItem.getSubTitle());

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated view.
     */
    private static final  class HerbEntryViewHolder {
        private NetWorkImageView netWorkImageView;
        private TextView mSubTitle;
        private TextView mTitle;

        public HerbEntryViewHolder(NetWorkImageView netWorkImageView, TextView mTitle, TextView mSubTitle) {
            this.netWorkImageView = netWorkImageView;
            this.mSubTitle = mSubTitle;
            this.mTitle = mTitle;
        }
    }
}
