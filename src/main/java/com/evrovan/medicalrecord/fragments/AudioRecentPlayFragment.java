/*
 * Lists the user's recently played audio and opens a track's detail screen on tap. Every
 * onCreateView inflates a new layout and empty list. Every onResume sends an asynchronous query
 * for the current user, whose answer arrives as an AudioRecentEvent and replaces the list.
 * Download requests from rows go to DownloadService, and AudioDownloadEvents update the matching
 * row in place.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ToolAudioDetailActivity;
import com.evrovan.medicalrecord.activity.ToolAudioEntryActivity;
import com.evrovan.medicalrecord.adapter.LocalAudioAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadCallback;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadEvent;
import com.evrovan.medicalrecord.audiodownload.AudioRecentPlayDao;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.message.AudioRecentEvent;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.service.DownloadService;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AudioRecentPlayFragment extends Fragment implements View.OnClickListener, AudioDownloadCallback{
	
	private View mContainer;
	private View mBack;
	
	private ToolAudioEntryActivity parentActivity;
	
	private ListView mLocalAudioList;
	private ArrayList<AudioEntryItem> audioEntryItems;
	private LocalAudioAdapter audioAdapter;

	@Override
	public void onAttach(Activity activity) {
		// The host must be ToolAudioEntryActivity; back navigation goes through it.
		parentActivity = (ToolAudioEntryActivity)activity;
		
		super.onAttach(activity);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Registered from onCreate to onDestroy, so events can arrive while no view exists; the
		// download handler null-checks the list and adapter.
		EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
    }
    
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view, list and adapter are built every time, so the list starts empty until the
		// next query result arrives.
		mContainer = inflater.inflate(R.layout.fragment_audio_recent_play,container,false);
		init(mContainer);
		
		return mContainer;
   	}
	 
	private void init(View mContainer){
		mBack    = mContainer.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mLocalAudioList       = (ListView)mContainer.findViewById(R.id.local_audio_list);
		audioEntryItems		  = new ArrayList<AudioEntryItem>();
		
		audioAdapter           = new LocalAudioAdapter(audioEntryItems ,this);
		mLocalAudioList.setAdapter(audioAdapter);
		
		mLocalAudioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions at or past the list size are ignored.
				if(position < audioEntryItems.size()){
					MobClickAgentUtil.onEvent(parentActivity,"audio_recent_goto_detail");
					Intent intent = new Intent(parentActivity,ToolAudioDetailActivity.class);
					intent.putExtra("detail_id", audioEntryItems.get(position).getId());
					startActivity(intent);
				}
			}
		});
		
	}
	
	@Override
	public void downloadAudioCallback(AudioEntryItem entryItem) {
		if(entryItem != null){
			downloadAudio(entryItem);
		}
	}
	
	@Override
	public void downloadAlbumCallback() {
		
	}
	
	/**
	 * Starts DownloadService with the item as the data extra.
	 */
	private void downloadAudio(AudioEntryItem entryItem){
		Intent intent = new Intent(MedicalRecordApplication.getInstance(),DownloadService.class);
		intent.putExtra("type", (byte) 1);
		intent.putExtra("data", entryItem);
		MedicalRecordApplication.getInstance().startService(intent);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBack){
			parentActivity.back();
		}
	}
	
	/**
	 * Querying on each resume refreshes the list after returning from the detail screen or another
	 * page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AudioRecentPlayDao audioRecentPlayDao = new AudioRecentPlayDao();
		audioRecentPlayDao.asyncQueryAll(AppConfig.UID);
	}
	
	/**
	 * Finds the row with the same id and album id, copies the download state into it, and redraws.
	 */
	public void onEventMainThread(AudioDownloadEvent event){
		AudioEntryItem entryItem = (AudioEntryItem) event.getEntry();
		if(audioEntryItems != null && audioAdapter != null){
			for(AudioEntryItem item : audioEntryItems){
				if(entryItem.getId().equals(item.getId()) && entryItem.getAlbumId().equals(item.getAlbumId())){
					item.updateItem(entryItem);
					break;
				}
			}
			audioAdapter.notifyDataSetChanged();
		}else{
			return;
		}
	}
	
	/**
	 * A null result keeps the previous rows but still notifies the adapter.
	 */
	public void onEventMainThread(AudioRecentEvent event){
		if(event != null){
			if(event.getAudioEntryItems() != null){
				audioEntryItems.clear();
				audioEntryItems.addAll(event.getAudioEntryItems());
			}
			audioAdapter.notifyDataSetChanged();
		}
	}
}
