/*
 * Shows the user's downloaded audio in two pager pages, single tracks on page 0 and albums on page
 * 1, with tab views kept in step with the pager by both clicks and swipes. The layout is inflated
 * once and reused, and init is posted 200 ms later. init builds both pages and fires asynchronous
 * queries whose answers come back as EventBus events, which refill the shared lists and notify the
 * adapters. Long presses open a confirm dialog whose result comes back through dialogCallback and
 * starts DownloadService for the deletion. Deletion events trigger new queries, so the lists
 * refresh by the same event path.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ToolAudioDetailActivity;
import com.evrovan.medicalrecord.activity.ToolAudioEntryActivity;
import com.evrovan.medicalrecord.adapter.AudioEntryAdapter;
import com.evrovan.medicalrecord.adapter.AudioLocalStoragePagerAdapter;
import com.evrovan.medicalrecord.adapter.LocalAudioAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadCallback;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadDao;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadEvent;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dialog.DefaultDialog;
import com.evrovan.medicalrecord.message.DeleteLocalAudioEvent;
import com.evrovan.medicalrecord.message.LocalAlbumsQueryEvent;
import com.evrovan.medicalrecord.message.LocalAudioQueryEvent;
import com.evrovan.medicalrecord.model.AudioAlbumProfile;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.service.DownloadService;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Acts as the adapter's download callback, the delete dialog's callback and the click listener for
 * the back and tab views.
 */
public class AudioLocalStorageFragment extends Fragment implements View.OnClickListener, AudioDownloadCallback, DialogCallback{

	private View mContainer;
	/**
	 * Set in onDestroy so the next onCreateView inflates a new layout instead of reusing
	 * mContainer.
	 */
	private boolean isDestroyed = false;
	/**
	 * Posts the delayed init and the tab reset that follows it.
	 */
	private Handler handler = new Handler();
	private ToolAudioEntryActivity parentActivity;
	
	private View mBack;
	private View mAudioTab;
	private View mAlbumTab;
	
	private TextView mDownloadTips;
	private View mDownloadTipsContainer;
	
	/**
	 * Points at whichever tab view is selected; every path that changes pages deselects it before
	 * moving it, so only one tab shows as selected.
	 */
	private View mCurrentTab;
	private ViewPager mViewPager;
	
	private View mAudioContainer;
	private View mAlbumContainer;
	
	private ListView mLocalAudioList;
	private ArrayList<AudioEntryItem> audioEntryItems;
	private LocalAudioAdapter audioAdapter;
	private ArrayList<AudioAlbumProfile> albumEntryItems;
	private AudioEntryAdapter audioEntryAdapter;
	
	private ListView mLocalAlbumList;
	
	private static final int AUDIO_TAB = 0;
	private static final int ALBUM_TAB = 1;
	
	/**
	 * Request codes handed to DefaultDialog and returned in dialogCallback to tell which object
	 * type to cast.
	 */
	private static final int DELETEAUDIO = 0;
	private static final int DELETEALBUM = 1;
	
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not the view's, so events can arrive before
        // init has run; the handlers null-check the lists and adapters for that reason.
        EventBus.getDefault().register(this);
    }
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
		isDestroyed = true;
    }
    
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The view hierarchy survives onDestroyView and is returned again, so init and its queries
    	// run only when a new layout is inflated.
    	if(mContainer == null || isDestroyed){
    		mContainer = inflater.inflate(R.layout.fragment_audio_local_storage,container,false);
     		// Until this runs, the list fields stay null and the query handlers skip their work.
     		handler.postDelayed(new Runnable() {
     			
     			@Override
     			public void run() {
     				init();
     			}
     		}, 200);
    	}
    	
    	isDestroyed = false;
		return mContainer;
    }
	
	@Override
    public void onDestroyView() {
         super.onDestroyView();
    	// Resets the pager so a reused layout comes back on the audio page.
    	if(mViewPager != null)
    		mViewPager.setCurrentItem(0);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be ToolAudioEntryActivity; any other activity throws ClassCastException
		// here.
		parentActivity = (ToolAudioEntryActivity)activity;
	}
	
	private void init(){
		
		mBack    = mContainer.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mAudioTab = mContainer.findViewById(R.id.audio_tab);
		mAudioTab.setOnClickListener(this);
		
		mAlbumTab = mContainer.findViewById(R.id.album_tab);
		mAlbumTab.setOnClickListener(this);
		
		mCurrentTab = mAudioTab;
		
		mViewPager = (ViewPager)mContainer.findViewById(R.id.local_audios);
		
		
		// The pager is passed only for layout parameters; the adapter attaches these pages itself.
		mAudioContainer = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.local_audio_container, mViewPager , false);
		mAlbumContainer = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.local_album_container, mViewPager , false);
		
		// Array order fixes the page indexes: 0 for audio, 1 for albums, which onPageSelected and
		// onClick rely on.
		mViewPager.setAdapter(new AudioLocalStoragePagerAdapter(new View[]{mAudioContainer,mAlbumContainer}));
		
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				mCurrentTab.setSelected(false);
				if(pos == 0){
					mCurrentTab = mAudioTab;
					mAudioTab.setSelected(true);
				}else if(pos == 1){
					mCurrentTab = mAlbumTab;
					mAlbumTab.setSelected(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		// Posted after the listener is set so the audio tab and page 0 are forced selected on the
		// next loop pass.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				mCurrentTab.setSelected(false);
				mCurrentTab = mAudioTab;
				mAudioTab.setSelected(true);
				mViewPager.setCurrentItem(0);
			}
		});
		// Each call sends its own asynchronous query; results return through the onEventMainThread
		// handlers below.
		initAudioContainer();
		initAlbumContainer();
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
	 * Hands the item to DownloadService as the data extra; the service does the work off this
	 * fragment.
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
		}else if(v == mAudioTab){
			// Tapping the tab that is already selected does nothing; otherwise the tab,
			// mCurrentTab and the pager all move together.
			if(v != mCurrentTab){
				mAudioTab.setSelected(true);
				mCurrentTab.setSelected(false);
				mCurrentTab = mAudioTab;
				mViewPager.setCurrentItem(0);
			}
		}else if(v == mAlbumTab){
			if(v != mCurrentTab){
				mAlbumTab.setSelected(true);
				mCurrentTab.setSelected(false);
				mCurrentTab = mAlbumTab;
				mViewPager.setCurrentItem(1);
			}
		}
	}
	
	private void initAudioContainer(){
		if(mAudioContainer != null){
			mDownloadTips          = (TextView)mAudioContainer.findViewById(R.id.downloadTips);
			mDownloadTipsContainer = mAudioContainer.findViewById(R.id.downloadTipsContainer);
			mLocalAudioList        = (ListView)mAudioContainer.findViewById(R.id.local_audio_list);
			audioEntryItems		   = new ArrayList<AudioEntryItem>();
			
			audioAdapter           = new LocalAudioAdapter(audioEntryItems , this);
			mLocalAudioList.setAdapter(audioAdapter);
			
			mLocalAudioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Positions at or past the list size are ignored, so only real items open the
					// detail screen.
					if(position < audioEntryItems.size()){
						MobClickAgentUtil.onEvent(parentActivity,"audio_local_goto_detail");
						Intent intent = new Intent(parentActivity,ToolAudioDetailActivity.class);
						intent.putExtra("detail_id", audioEntryItems.get(position).getId());
						startActivity(intent);
					}
				}
				
			});
			
			mLocalAudioList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
					if(position < audioEntryItems.size()){
						MobClickAgentUtil.onEvent(parentActivity,"audio_local_delete");
						AudioEntryItem entryItem = audioEntryItems.get(position);
						// Nothing is deleted here; the dialog calls dialogCallback with
						// DELETEAUDIO and this item if the user confirms.
						DefaultDialog dialog = new DefaultDialog(parentActivity,DELETEAUDIO,AudioLocalStorageFragment.this, entryItem, "是否删除下载音频");
						dialog.show();
					}
					// Returning true consumes the long press so it is not also treated as a click.
					return true;
				}
			});
			
			AudioDownloadDao audioDownloadDao = new AudioDownloadDao();
			// Results arrive as a LocalAudioQueryEvent.
			audioDownloadDao.asyncQueryAll(AppConfig.UID);
		}
	}
	
	private void initAlbumContainer(){
		if(mAlbumContainer != null){
			mLocalAlbumList        = (ListView)mAlbumContainer.findViewById(R.id.local_album_list);
			albumEntryItems		   = new ArrayList<AudioAlbumProfile>();
			 
			audioEntryAdapter 	  = new AudioEntryAdapter(albumEntryItems);
			mLocalAlbumList.setAdapter(audioEntryAdapter);
			mLocalAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(position < albumEntryItems.size()){
						MobClickAgentUtil.onEvent(parentActivity, "album_local_goto_detail");
						// Album details open inside the parent activity rather than as a new
						// activity.
						parentActivity.fromStorageToAlbum(albumEntryItems.get(position).getId());
					}
				}
				
			});
			
			mLocalAlbumList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
					if(position < albumEntryItems.size()){
						MobClickAgentUtil.onEvent(parentActivity, "album_local_delete");
						AudioAlbumProfile entryItem = albumEntryItems.get(position);
						DefaultDialog dialog = new DefaultDialog(parentActivity,DELETEALBUM,AudioLocalStorageFragment.this, entryItem, "是否删除下载专辑");
						dialog.show();
					}
					return true;
				}
			});
			
			AudioDownloadDao audioDownloadDao = new AudioDownloadDao();
			// Results arrive as a LocalAlbumsQueryEvent.
			audioDownloadDao.asyncQueryAllAlbums(AppConfig.UID);
		}
	}
	 
	/**
	 * An album deletion can remove tracks too, so both lists are requeried; any other deletion
	 * requeries only the tracks.
	 */
	public void onEventMainThread(DeleteLocalAudioEvent event){
		if(event != null){
			if(event.getType() == DeleteLocalAudioEvent.DELETEALBUM){
				AudioDownloadDao audioDownloadDao = new AudioDownloadDao();
				audioDownloadDao.asyncQueryAllAlbums(AppConfig.UID);
			}
			
			AudioDownloadDao audioDownloadDao = new AudioDownloadDao();
			audioDownloadDao.asyncQueryAll(AppConfig.UID);
		}
	}
	
	/**
	 * Replaces the track list with the query result and updates the tips banner.
	 */
	public void onEventMainThread(LocalAudioQueryEvent event){
		if(event != null && audioEntryItems != null){
			
			audioEntryItems.clear();
			if(event.getDownloadEntries() != null){
				if(mDownloadTips != null && mDownloadTipsContainer != null){
					// For example 3 entries put 3 in the text and show the banner; 0 entries hide
					// it.
					mDownloadTips.setText("为您缓存了"+event.getDownloadEntries().size()+"首音频，可在无网络时收听");
					if(event.getDownloadEntries().size() == 0){
						mDownloadTipsContainer.setVisibility(View.GONE);
					}else{
						mDownloadTipsContainer.setVisibility(View.VISIBLE);
					}
				}
				// Added after the banner update, so the banner count always matches what the list
				// shows.
				audioEntryItems.addAll(event.getDownloadEntries());
			}else{
				if(mDownloadTips != null){
					mDownloadTips.setText("为您缓存了0首音频，可在无网络时收听");
					mDownloadTipsContainer.setVisibility(View.GONE);
				}
			}
			if(audioAdapter != null)
				audioAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A null profile list leaves the album list empty after the clear.
	 */
	public void onEventMainThread(LocalAlbumsQueryEvent event){
		if(event != null && albumEntryItems != null){
			albumEntryItems.clear();
			
			if(event.getProfiles() != null){
				albumEntryItems.addAll(event.getProfiles());
			}
			
			if(audioEntryAdapter != null)
				audioEntryAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Updates the matching row in place with the download's new state and redraws the list.
	 */
	public void onEventMainThread(AudioDownloadEvent event){
		AudioEntryItem entryItem = (AudioEntryItem) event.getEntry();
		if(audioEntryItems != null && audioAdapter != null){
			for(AudioEntryItem item : audioEntryItems){
				// A row matches only when both id and album id are equal; the first match is
				// updated and the loop stops.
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
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void dialogCallback(int requestCode, Object object) {
		if(object != null ){
			if(requestCode == DELETEAUDIO){
				Intent intent = new Intent(MedicalRecordApplication.getInstance().getApplicationContext(),DownloadService.class);
				intent.putExtra("type", (byte) 1);
				// The op extra separates the track deletion from the album deletion; the service's
				// answer returns as a DeleteLocalAudioEvent.
				intent.putExtra("op", (byte) 1);
				intent.putExtra("audioId", ((AudioEntryItem)object).getId());
				MedicalRecordApplication.getInstance().getApplicationContext().startService(intent);
			}else if(requestCode == DELETEALBUM){
				Intent intent = new Intent(MedicalRecordApplication.getInstance().getApplicationContext(),DownloadService.class);
				intent.putExtra("type", (byte) 1);
				intent.putExtra("op", (byte) 2);
				intent.putExtra("albumId", ((AudioAlbumProfile)object).getId());
				MedicalRecordApplication.getInstance().getApplicationContext().startService(intent);
			}
		}
	}
}
