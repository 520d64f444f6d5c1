/*
 * Hosts one fragment container whose screen is swapped between an entry list, local storage, an
 * album and recent plays, plus a bottom play bar. The public navigation methods replace the
 * container's fragment and push each step on the back stack, and `back()` pops it. Before
 * switching to the album screen they set `albumId` and `fromLocal`, which `getAlbumId` and
 * `isFromLocal` expose. `MediaPlayEvent`s from `EventBus` drive the play bar's image, progress,
 * selected state and rotation. Clicking the bar opens the detail screen for the last id seen.
 */
package com.evrovan.medicalrecord.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.NetWorkImgCroppedCallbackImpl;
import com.evrovan.medicalrecord.fragments.AudioAlbumFragment;
import com.evrovan.medicalrecord.fragments.AudioEntryFragment;
import com.evrovan.medicalrecord.fragments.AudioLocalStorageFragment;
import com.evrovan.medicalrecord.fragments.AudioRecentPlayFragment;
import com.evrovan.medicalrecord.message.MediaPlayEvent;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.widgets.RoundProgressBar;

import de.greenrobot.event.EventBus;

public class ToolAudioEntryActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in `init`; the `FROM` value `FROMNORMAL` or `FROMSUGG` picks which
	 * fragment is shown first.
	 */
	public static final String FROM = "from";
	public static final String ALBUMID = "albumId";
	public static final int FROMNORMAL = 0;
	public static final int FROMSUGG = 1;
	
	private static final String MAINTYPE = "有声讲堂";
	private static final String TAG = "audio_tag";
	/**
	 * Prefix handed with the event's image URL to `AppUtil`'s cloud-image helper to build the play
	 * bar image address.
	 */
	private static final String SOGOU_CLOUD_PREFIX="http://img.example/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100/h/100?appid=YOUR_APP_ID&url=";
	
	private int from;
	
	private String albumId;
	/**
	 * True only when the album was opened through `fromStorageToAlbum`; the album screen reads it
	 * through `isFromLocal`.
	 */
	private boolean fromLocal;
	private FragmentManager fm;
	private AudioEntryFragment mEntryFragment;
	private AudioLocalStorageFragment mStorageFragment;
	private AudioAlbumFragment mAlbumFragment;
	private AudioRecentPlayFragment mRecentPlayFragment;
	
	private View mControl;
	private View mAudioContainer;
	private NetWorkImageView mAudioImg;
	private RoundProgressBar progressBar;
	
	private ObjectAnimator playAnimator;
	/**
	 * Id of the track from the last `MediaPlayEvent`; it stays null until the first event, and
	 * until then a click on the bar does nothing.
	 */
	private String playId;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_audio_entry2);
		init();
		// Registered after `init` so event handling finds the views already looked up; `onDestroy`
		// unregisters it.
		EventBus.getDefault().register(this);
	}
	
	private void init() {
		fromLocal = false;
		if (getIntent() != null) {
			from = getIntent().getIntExtra(FROM, FROMNORMAL);
			albumId = getIntent().getStringExtra(ALBUMID);
		
			fm = getSupportFragmentManager();
			mEntryFragment = new AudioEntryFragment();
			mStorageFragment = new AudioLocalStorageFragment();
			mAlbumFragment = new AudioAlbumFragment();
			mRecentPlayFragment = new AudioRecentPlayFragment();
			
			mAudioContainer = findViewById(R.id.audio_play);
			mControl = findViewById(R.id.audio_control);
			mAudioImg = (NetWorkImageView) findViewById(R.id.audio_img);
			mAudioImg.setCallback(NetWorkImgCroppedCallbackImpl.getInstance());
			
			// Only FROMNORMAL and FROMSUGG add a first fragment; any other "from" value leaves the
			// container empty. The first fragment is not put on the back stack, so back() from it
			// finishes the activity. A recreated activity keeps the fragments the manager restored.
			boolean restored = fm.findFragmentById(R.id.fragment_container) != null;
			if (!restored && from == FROMNORMAL) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fragment_container, mEntryFragment);
				ft.commit();
			} else if (!restored && from == FROMSUGG) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fragment_container, mAlbumFragment);
				ft.commit();
			}
			
			mControl.setOnClickListener(this);
			// Spins the play bar image through a full turn every 30 seconds; `Animation.INFINITE`
			// is -1, the same value `ValueAnimator` uses for endless repeat.
			playAnimator = ObjectAnimator.ofFloat(mAudioImg, "rotation", 0,360);
			playAnimator.setRepeatCount(Animation.INFINITE);
			playAnimator.setDuration(30*1000);
			
			progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		}
	}
	

	
	/**
	 * Opens the suggestion search with resource type 1, this screen's main type used as both
	 * `main_type` and `type`, and an empty query.
	 */
	public void gotoSugg() {
		Intent intent = new Intent(this, SuggSearchActivity.class);
		intent.putExtra("res_type", 1);
		intent.putExtra("main_type", MAINTYPE);
		intent.putExtra("type", MAINTYPE);
		intent.putExtra("suggQuery", "");
		intent.putExtra("tag", TAG);
		startActivity(intent);
	}
	
	/**
	 * With entries on the back stack one navigation step is undone; otherwise the first fragment
	 * is showing and the activity closes.
	 */
	public void back() {
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			finish();
		}
	}
	
	/**
	 * `albumId` and `fromLocal` are set before the replace so the album fragment can read them;
	 * the four animations cover forward entry and exit and then back-stack pop entry and exit.
	 */
	public void fromEntryToAlbum(String id) {
		fromLocal = false;
		albumId = id;
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
		ft.replace(R.id.fragment_container, mAlbumFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Same as `fromEntryToAlbum` except `fromLocal` is true, so the album screen can tell it came
	 * from local storage.
	 */
	public void fromStorageToAlbum(String id) {
		fromLocal = true;
		albumId = id;
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
		ft.replace(R.id.fragment_container, mAlbumFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void fromEntryToStorage() {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
		ft.replace(R.id.fragment_container, mStorageFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void fromEntryToRecent() {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
		ft.replace(R.id.fragment_container, mRecentPlayFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Starts as the intent's `albumId` extra, which may be null, and is overwritten by each album
	 * navigation.
	 */
	public String getAlbumId() {
		return albumId;
	}
	
	public boolean isFromLocal() {
		return fromLocal;
	}

	@Override
	public void onClick(View v) {
		if (v == mControl) {
			if (playId == null) {
				return;
			}
			Intent intent = new Intent(ToolAudioEntryActivity.this, ToolAudioDetailActivity.class);
			intent.putExtra("detail_id", playId);
			// Opens the detail screen for the playing track with a bottom-in entry animation and
			// no exit animation.
			startActivityWithAnim(intent, R.anim.bottom_in, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (playAnimator != null) {
			// Stops the endless rotation so it no longer drives the image after the activity is
			// gone.
			playAnimator.cancel();
		}
	}
	
	//收听有声讲堂时，底部快速进入详情的页面
	public void onEventMainThread (MediaPlayEvent event) {
		// Events without an id are dropped, so the bar never shows for an unknown track.
		if (event == null || event.getId() == null) {
			return;
		}
		
		int status = event.getType();
		
		if (event.getId() != null) {
			if (!mAudioContainer.isShown()) {
				mAudioContainer.setVisibility(View.VISIBLE);
				
			}

			// Image and progress are reset only when the track changes, e.g. repeated events for
			// id "a" skip the image reload while a switch to "b" loads b's image.
			if (!event.getId().equals(playId)) {
				playId = event.getId();
				
				if (mAudioImg != null) {
					mAudioImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX, event.getImgUrl()));
				}
				
				if (progressBar != null) {
					progressBar.setMax(event.getDuration());
					progressBar.setProgress(event.getCurrentProgress());
				}
			}
			
			// `INIT` and `PAUSE` clear the control's selected state and `NORMAL` and `START` set
			// it; only the rotating ones start the animation and only `PAUSE` stops it. Other
			// types change nothing beyond the id block above.
			if (status == MediaPlayEvent.INIT_PLAY_TYPE) {
				if (mControl != null) {
					mControl.setSelected(false);
				}
				
				if (progressBar != null) {
					progressBar.setMax(event.getDuration());
					progressBar.setProgress(0);
				}
				
			} else if (status == MediaPlayEvent.NORMAL_PLAY_TYPE) {
				if (mControl != null) {
					mControl.setSelected(true);
				}
				if (progressBar != null) {
					progressBar.setMax(event.getDuration());
					progressBar.setProgress(event.getCurrentProgress());
				}
				
				startAnimation();
			}  else if (status == MediaPlayEvent.START_PLAY_TYPE) {
				if (mControl != null) {
					mControl.setSelected(true);
				}
				if (progressBar != null) {
					progressBar.setMax(event.getDuration());
					progressBar.setProgress(event.getCurrentProgress());
				}
				
				startAnimation();
			} else if (status == MediaPlayEvent.PAUSE_PLAY_TYPE) {
				if (mControl != null) {
					mControl.setSelected(false);
				}
				
				if (progressBar != null) {
					progressBar.setMax(event.getDuration());
					progressBar.setProgress(event.getCurrentProgress());
				}
				
				stopAnimation();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void startAnimation() {
		// The running check keeps repeated play events from restarting the rotation at 0 degrees.
		if (playAnimator != null && !playAnimator.isRunning()) {
			playAnimator.start();
		}
	}
	
	@SuppressLint("NewApi")
	private void stopAnimation() {
		// `cancel` freezes the image at its current angle; the next `start` begins again from 0
		// degrees.
		if (playAnimator != null && playAnimator.isRunning()) {
			playAnimator.cancel();
		}
	}
	
}
