/*
 * Supplies a list of full-width image rows, one per URL in imgUrls, each a LinearLayout holding a
 * single NetWorkImageView in a 16:9 box. The constructor fixes the row width once from the screen
 * width, and getCustomItemView uses it for both the row and the image. getView reuses a row by
 * taking the image view back from the row's tag and giving it the URL for that position.
 */
package com.evrovan.medicalrecord.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.util.DeviceUtil;

import java.util.ArrayList;

public class ImageRationAdapter extends BaseAdapter{

    private Activity activity;
    private ArrayList<String> imgUrls;
    /**
     * Row width in pixels: the screen width less two margins of 15 and two of 12, each passed
     * through DeviceUtil.dip2px. It is computed once in the constructor, so a later change in
     * screen width does not reach an existing adapter.
     */
    private float width;

    public ImageRationAdapter(Activity activity, ArrayList<String> imgUrls){
        this.activity = activity;
        this.imgUrls = imgUrls;
        width = DeviceUtil.ScreenWidthInPixels - DeviceUtil.dip2px(15) * 2 - DeviceUtil.dip2px(12) * 2;
    }

    @Override
    public int getCount() {
        return imgUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imgUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
           convertView = getCustomItemView();
        }
        String imgUrl = imgUrls.get(position);
        // The row's tag is the image view set in getCustomItemView, so only rows built there can
        // come back here as convertView.
        NetWorkImageView imageView = (NetWorkImageView)convertView.getTag();
        // On a recycled row, cancel() is called and the placeholder is set before the new URL, so
        // the row starts from the placeholder rather than the image of the position it showed
        // before.
        imageView.cancel();
        imageView.setImageResource(R.drawable.rest);
        imageView.setUrl(imgUrl);
        return convertView;
    }

    private View getCustomItemView(){
        LinearLayout linearLayout = new LinearLayout(MedicalRecordApplication.getInstance());
        AbsListView.LayoutParams llLayoutParams = new AbsListView.LayoutParams((int)width, AbsListView.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(llLayoutParams);
        NetWorkImageView mImageView = new NetWorkImageView(MedicalRecordApplication.getInstance());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cast applies to width before the multiply, so the height uses integer division: for
        // example, a width of 918 gives 918 * 9 / 16 = 516 pixels.
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams((int)width, (int)width * 9 / 16);
        imageLayoutParams.topMargin = DeviceUtil.dip2px(10);
        imageLayoutParams.bottomMargin = DeviceUtil.dip2px(10);
        mImageView.setLayoutParams(imageLayoutParams);
        linearLayout.addView(mImageView);
        // The image view is stored as the row's tag so getView can reach it without a view lookup.
        linearLayout.setTag(mImageView);
        return linearLayout;
    }
}
