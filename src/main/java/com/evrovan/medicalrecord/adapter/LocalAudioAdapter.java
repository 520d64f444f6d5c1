/*
 * Binds a list of AudioEntryItem objects to local_audio_item rows, each showing a cover image, a
 * title, a number, a duration, a download icon and a progress bar. Views are found once per
 * inflated row and kept in a ViewHolder stored as the row's tag. Every bind then resets those
 * views and refills them from the item at that position. The item's download status picks the
 * icon's drawable level and whether the progress bar shows, and a tap on the icon hands the item
 * to the AudioDownloadCallback given to the constructor, if there is one.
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
import com.evrovan.medicalrecord.callback.NetWorkImgCroppedCallbackImpl;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.download.DownloadEntry;

import java.util.ArrayList;

public class LocalAudioAdapter extends BaseAdapter{

    /**
     * Prefix passed with each item's image URL to AppUtil.getSogouCloudImg to build the address
     * the cover is loaded from.
     */
    private final static String SOGOU_CLOUD_PREFIX = "http://img.imagecdn.example/v2/thumb/resize/zi/on/w/150/h/150/t/2/crop/xy/center/w/150/h/150?appid=YOUR_APP_ID&url=";
    private ArrayList<AudioEntryItem> entryItems;
    /**
     * May be null; taps on the download icon then do nothing.
     */
    private AudioDownloadCallback callback;

    public LocalAudioAdapter(ArrayList<AudioEntryItem> entryItems, AudioDownloadCallback callback){
        this.entryItems = entryItems;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return entryItems.size();
    }

    @Override
    public Object getItem(int position) {
        return entryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of the list returns convertView unchanged, which is null when no
        // row is being recycled.
        if(position >= entryItems.size()){
            return convertView;
        }
        final AudioEntryItem entryItem = entryItems.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.local_audio_item, parent, false);
            NetWorkImageView mImageView = (NetWorkImageView)convertView.findViewById(R.id.audio_img);
            // The image callback is attached only when the row is first inflated, so it stays on
            // the view through every later bind.
            mImageView.setCallback(NetWorkImgCroppedCallbackImpl.getInstance());
            TextView mTitleText = (TextView)convertView.findViewById(R.id.audio_title);
            TextView mNumText = (TextView)convertView.findViewById(R.id.audio_play_num);
            TextView mDurationText = (TextView)convertView.findViewById(R.id.audio_play_duration);
            ImageView mDownloadIcon = (ImageView)convertView.findViewById(R.id.download_icon);
            ProgressBar mProgressBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
            ViewHolder viewHolder = new ViewHolder(mImageView, mTitleText, mNumText, mDurationText, mDownloadIcon, mProgressBar);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();

        // cancel() and the placeholder come before setUrl, so a reused row shows the default audio
        // image until this item's cover is set.
        holder.mImageView.cancel();
        holder.mImageView.setImageResource(R.drawable.audio_default);
        holder.mImageView.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX, entryItem.getImgUrl()));

        // The bar is hidden on every bind because a recycled row may still show it from an earlier
        // item; it is shown again below only for the statuses that need it.
        holder.mProgressBar.setVisibility(View.GONE);

        holder.mTitleText.setText(entryItem.getTitle());
        holder.mNumText.setText(entryItem.getNum() + "");
        holder.mDurationText.setText(AppUtil.getDurationShow(entryItem.getDuration()));
        // A new listener is set on each bind so it captures this position's entryItem and not the
        // item the row showed before.
        holder.mDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.downloadAudioCallback(entryItem);
                }
            }
        });

        // The icon's drawable must be a LevelListDrawable or this cast fails. Level 2 marks a
        // network or storage failure, 1 marks finished, and 0 covers every other status.
        LevelListDrawable levelListDrawable = (LevelListDrawable) holder.mDownloadIcon.getDrawable();
        int status = entryItem.getStatus();
        if(status == DownloadEntry.NETWORK_FAILED || status == DownloadEntry.STORAGE_FAILED){
           levelListDrawable.setLevel(2);
        }else if(status == DownloadEntry.FINISHED){
           levelListDrawable.setLevel(1);
        }else{
           levelListDrawable.setLevel(0);
        }


        // Max and progress come from the item's total and current length, so an item with 500 of
        // 2000 done shows the bar a quarter full.
        boolean showProgress = (status == DownloadEntry.IDLE || status == DownloadEntry.RUNNING
                || status == DownloadEntry.PAUSE || status == DownloadEntry.CANCEL);
        if(showProgress){
           holder.mProgressBar.setVisibility(View.VISIBLE);
           holder.mProgressBar.setMax(entryItem.getTotalLength());
           holder.mProgressBar.setProgress(entryItem.getCurrentLength());
        }
        return convertView;
    }

    private static class ViewHolder{
        private NetWorkImageView mImageView;
        private TextView mTitleText;
        private TextView mNumText;
        private TextView mDurationText;
        private ImageView mDownloadIcon;
        private ProgressBar mProgressBar;

        public ViewHolder(NetWorkImageView imageView, TextView titleText, TextView numText, TextView durationText, ImageView downloadIcon, ProgressBar progressBar){
            mImageView = imageView;
            mTitleText = titleText;
            mNumText = numText;
            mDurationText = durationText;
            mDownloadIcon = downloadIcon;
            mProgressBar = progressBar;
        }
    }
}
