/*
 * Shows one audio entry with its album, plays it through a bound MediaPlayService and offers
 * sharing. The entry id from the intent is looked up in two places at once: the local download
 * store and the network. Whichever result arrives first fills the screen and starts playback, and
 * the audioLoaded flag drops the later one. The service reports playback back as MediaPlayEvent
 * messages on the EventBus. Those messages drive the seek bar, the time labels, the play button
 * state and the spinning album image. The previous and next buttons run the same two lookups with
 * the neighbour ids of the loaded entry.
 */
package com.evrovan.medicalrecord.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadDao;
import com.evrovan.medicalrecord.audiodownload.AudioRecentPlayDao;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.NetWorkImgBluredCallbackImpl;
import com.evrovan.medicalrecord.callback.NetWorkImgCroppedCallbackImpl;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.message.LocalAlbumQueryEvent;
import com.evrovan.medicalrecord.message.LocalAudioItemQueryEvent;
import com.evrovan.medicalrecord.message.MediaPlayEvent;
import com.evrovan.medicalrecord.model.AudioAlbumProfile;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.service.MediaPlayService;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

public class ToolAudioDetailActivity extends CommonActivity implements View.OnClickListener, ShareCallback, ResponseCallBack {
	/**
	 * Intent extra key for the entry id. Without it, init sets nothing up and loadData returns at
	 * once.
	 */
	public static final String DETAILID = "detail_id";
	/**
	 * Thumbnail prefixes passed with an image URL to AppUtil.getSogouCloudImg. The album panel
	 * uses this one, and fillAudio uses the 03 and 04 variants.
	 */
	private static final String SOGOU_CLOUD_PREFIX = "http://img.cdn.example/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100/h/100?appid=YOUR_APP_ID&url=";
	private static final String SOGOU_CLOUD_PREFIX03 = "http://img03.cdn.example/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100/h/100?appid=YOUR_APP_ID&url=";
	private static final String SOGOU_CLOUD_PREFIX04 = "http://img04.cdn.example/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100/h/100?appid=YOUR_APP_ID&url=";
	private View mBack;
	private View mShare;
	private TextView mTitleText;
	private SeekBar mAudioSeekBar;
	/**
	 * The entry now shown. It is null until the first result is accepted, and most handlers do
	 * nothing while it is null.
	 */
	private AudioEntryItem entryItem;
	private TextView mCurrentTimeText;
	private TextView mTotalTimeText;
	private View mControl;
	private View mPlayForward;
	private View mPlayBack;
	/**
	 * Set when the service connects and cleared on disconnect. Every playback helper checks it for
	 * null.
	 */
	private MediaPlayService mediaPlayService;
	private ServiceConnection conn;
	private NetWorkImageView mBackGroundImg;
	private NetWorkImageView mAlbumImg;
	
	private NetWorkImageView mAlbumBookImg;
	private TextView mAlbumTitleText;
	private TextView mAlbumSummaryText;
	/**
	 * Set once an album profile is shown and otherwise only cleared in init. Moving to a previous
	 * or next entry therefore keeps the first album on screen.
	 */
	private boolean albumLoaded;
	/**
	 * True, together with remoteQueryFinished, when no lookup is pending. loadData starts a lookup
	 * only while both are true.
	 */
	private boolean localQueryFinished;
	private boolean remoteQueryFinished;
	/**
	 * True once an entry from either source has been accepted. loadData clears it so the next
	 * lookup can replace entryItem.
	 */
	private boolean audioLoaded;
	/**
	 * Id from the intent. Neighbour loads pass their own id to loadData and leave this field
	 * unchanged.
	 */
	private String id;
	private ObjectAnimator playAnimator;
	private AsyncNetWorkTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_audio_detail);
		init();
		// Registered before the lookups start, so the local query's events reach this screen.
		EventBus.getDefault().register(this);
		loadData(id);
	}
	
	private void init() {
		id = getIntent().getStringExtra(DETAILID);
		if (id != null) {
			// Both flags start true so the first loadData call passes its guard.
			localQueryFinished = true;
			remoteQueryFinished = true;
			conn = new ServiceConnection() {
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mediaPlayService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					MediaPlayService.MedialPlayBinder binder = (MediaPlayService.MedialPlayBinder) service;
					mediaPlayService = binder.getService();
					// The entry may not be loaded yet. playAudioItem needs both the service and
					// entryItem, so playback begins on whichever of connection or data comes
					// second.
					playAudioItem();
				}
			};
			// Started as well as bound, so playback goes on (and the now-playing bar with it) after
			// this screen unbinds.
			startService(new Intent(getApplicationContext(), MediaPlayService.class));
			bindService(new Intent(getApplicationContext(), MediaPlayService.class), conn, Context.BIND_AUTO_CREATE);
			mBack = findViewById(R.id.back);
			mBack.setOnClickListener(this);
			mShare = findViewById(R.id.share);
			mShare.setOnClickListener(this);
			
			mAudioSeekBar = (SeekBar) findViewById(R.id.seekbar);
			mAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seeks to where the thumb was released and resumes, since playback was paused
					// when the drag began.
					if (entryItem != null) {
						seekTo(seekBar.getProgress());
						startPlay();
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if (entryItem != null) {
						pausePlay();
					}
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (entryItem != null) {
						// Pauses while the thumb is held. The time label also follows progress set
						// by playback events, not only by drags.
						if (mAudioSeekBar.isPressed()) {
							pausePlay();
						}
						mCurrentTimeText.setText(AppUtil.getDurationShow(progress));
					}
				}
			});
			// Resets the bar to a 0..100 range shortly after setup. Playback events later replace
			// this range with the real duration.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mAudioSeekBar.setMax(100);
					mAudioSeekBar.setProgress(0);
				}
			}, 50);
			
			mBackGroundImg = (NetWorkImageView) findViewById(R.id.background_img);
			mBackGroundImg.setCallback(NetWorkImgBluredCallbackImpl.getInstance());
			
			mAlbumImg = (NetWorkImageView) findViewById(R.id.album_img);
			mAlbumImg.setCallback(NetWorkImgCroppedCallbackImpl.getInstance());
			
			mTitleText = (TextView) findViewById(R.id.audio_title);
			mCurrentTimeText = (TextView) findViewById(R.id.current_time);
			mTotalTimeText = (TextView) findViewById(R.id.total_time);
			
			mControl = findViewById(R.id.play);
			mControl.setOnClickListener(this);
			mPlayForward = findViewById(R.id.play_forward);
			mPlayForward.setOnClickListener(this);
			mPlayBack = findViewById(R.id.play_back);
			mPlayBack.setOnClickListener(this);
			
			mAlbumBookImg = (NetWorkImageView) findViewById(R.id.album_book_img);
			mAlbumTitleText = (TextView) findViewById(R.id.album_book_title);
			mAlbumSummaryText = (TextView) findViewById(R.id.album_book_summary);
			
			albumLoaded = false;
			
			// One full turn every 30000 ms, repeated without end. Playback events start and stop
			// it.
			playAnimator = ObjectAnimator.ofFloat(mAlbumImg, "rotation", 0f, 360f);
			playAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			playAnimator.setDuration(30000L);
			
			initShareDialog();
		}
	}
	
	private void loadData(String id) {
		// Ignores the call while either lookup is outstanding, so quick taps on previous or next
		// cannot start overlapping loads.
		if (id != null && localQueryFinished && remoteQueryFinished) {
			// Cleared so the coming result is accepted even though an entry is already shown.
			audioLoaded = false;
			localQueryFinished = false;
			new AudioDownloadDao().asyncQueryById(id, AppConfig.UID);
			remoteQueryFinished = false;
			// Marks the earlier request as stopped before the field is replaced.
			if (task != null){
        task.setStopped(true);
      }
			// Remote lookup. onSuccess and onFailure each set remoteQueryFinished back to true.
			task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl("zyb_audio_detail", "&id=" + id));
			task.execute();
		}
	}
	private ShareDialog dialog;
	/**
	 * Defaults used until an entry loads: a link built from the intent id, an empty title and a
	 * fixed image.
	 */
	private void initShareDialog() {
		dialog = new ShareDialog(this, this);
		dialog.setContent(getResources().getString(R.string.sharecontent));
		dialog.setUrl(AppUtil.getHtmlUrl("/zhongyibang/yian/recommend", "&audio_id=" + id));
		dialog.setTitle("");
		dialog.setImg("http://img02.cdn.example/app/a/YOUR_APP_ID/26877d609538ddc09bb5d47f2e54942a.jpg");
	}
	
	/**
	 * The title, link and image are only replaced once an entry is loaded. An empty image URL keeps the
	 * default share image.
	 */
	private void updateShareDialog() {
		if (entryItem != null) {
			dialog.setTitle("大象中医：" + entryItem.getTitle());
			dialog.setUrl(AppUtil.getHtmlUrl("/zhongyibang/yian/recommend", "&audio_id=" + entryItem.getId()));
			if (entryItem.getImgUrl() != null && !"".equals(entryItem.getImgUrl())) {
				dialog.setImg(entryItem.getImgUrl());
			}
		}
	}
	
	private void fillAlbum(AudioAlbumProfile profile) {
		// A null profile leaves the album panel unchanged.
		if (profile != null) {
			mAlbumBookImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX, profile.getImgUrl()));
			mAlbumTitleText.setText(profile.getName());
			mAlbumSummaryText.setText(profile.getSummary());
		}
	}
	
	private void fillAudio() {
		if (entryItem != null) {
			// Records the entry as recently played each time an entry is shown.
			new AudioRecentPlayDao().asyncUpdateRencentAudios(AppConfig.UID, entryItem);
			mBackGroundImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX03, entryItem.getImgUrl()));
			mAlbumImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX04, entryItem.getImgUrl()));
			// The current time starts at zero. The seek bar's range comes later from playback
			// events.
			mCurrentTimeText.setText(AppUtil.getDurationShow(0));
			mTotalTimeText.setText(AppUtil.getDurationShow(entryItem.getDuration()));
			mTitleText.setText(entryItem.getTitle());
		}
	}

	@Override
	public void onClick(View v) {
		// The button's selected state mirrors playback. Events set it true while playing and false
		// on init or pause, so a tap toggles.
		if (v == mControl) {
			if (entryItem != null && mediaPlayService != null) {
				if (!v.isSelected()) {
					startPlay();
				} else {
					pausePlay();
				}
			}
		} else if (v == mPlayBack) {
			if (entryItem != null) {
				// A null or empty neighbour id means there is no earlier entry. The remote parser
				// stores an empty string when the response has none.
				if (entryItem.getLastId() == null || "".equals(entryItem.getLastId())) {
					Toast.makeText(getApplicationContext(), "已经是第一首了", Toast.LENGTH_SHORT).show();
				} else {
					// Loads the neighbour with the same two lookups. This does nothing while a
					// lookup is still running.
					loadData(entryItem.getLastId());
				}
			}
		} else if (v == mPlayForward) {
			if (entryItem != null) {
				if (entryItem.getNextId() == null || "".equals(entryItem.getNextId())) {
					Toast.makeText(getApplicationContext(), "已经是最后一首了", Toast.LENGTH_SHORT).show();
				} else {
					loadData(entryItem.getNextId());
				}
			}
		} else if (v == mBack) {
			finishWithAnimation(0, R.anim.bottom_out);
		} else if (v == mShare) {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	@Override
	public void onSuccess(Object data, String requestUri, int tag) {
		// Set before parsing, so loadData can run again even when the response is unusable.
		remoteQueryFinished = true;
		if (data != null) {
			JsonObject json = (JsonObject) data;
			String code = DefaultGsonUtil.getAsString(json, "code", null);
			// Only a code of "ok" with a content object is read. Anything else is dropped without
			// the error toast.
			if ("ok".equals(code)) {
				json = DefaultGsonUtil.getAsJsonObject(json, "content", null);
				if (json != null) {
					// Album info is read only until a profile has been shown, and a block without
					// an id is skipped.
					if (!albumLoaded) {
						JsonObject album = DefaultGsonUtil.getAsJsonObject(json, "album_info", null);
						if (album != null) {
							String id = DefaultGsonUtil.getAsString(album, "id", null);
							String name = DefaultGsonUtil.getAsString(album, "name", "");
							String summary = DefaultGsonUtil.getAsString(album, "summary", "");
							String favourId = DefaultGsonUtil.getAsString(album, "favou_id", "");
							String imgUrl = DefaultGsonUtil.getAsString(album, "img", "");
							int totalAudioNum = DefaultGsonUtil.getAsInt(album, "total_audio_num", 0);
							String className = DefaultGsonUtil.getAsString(album, "class_name", "");
							
							if (id != null) {
								AudioAlbumProfile profile = new AudioAlbumProfile(id, name, summary, imgUrl, totalAudioNum, favourId, className);
								onPostAlbumDataFinished(profile);
							}
						}
					}
					// Missing neighbour blocks fall back to empty objects, so lastId and nextId
					// become empty strings that onClick treats as no neighbour.
					JsonObject preAudio = DefaultGsonUtil.getAsJsonObject(json, "pre_audio_info", new JsonObject());
					String lastId = DefaultGsonUtil.getAsString(preAudio, "id", "");
					JsonObject nextAudio = DefaultGsonUtil.getAsJsonObject(json, "next_audio_info", new JsonObject());
					String nextId = DefaultGsonUtil.getAsString(nextAudio, "id", "");
					
					json = DefaultGsonUtil.getAsJsonObject(json, "audio_info", null);
					if (json != null) {
						String id = DefaultGsonUtil.getAsString(json, "id", null);
						String name = DefaultGsonUtil.getAsString(json, "title", "");
						String imgUrl = DefaultGsonUtil.getAsString(json, "img", "");
						String className = DefaultGsonUtil.getAsString(json, "class_name", null);
						int albumPos = DefaultGsonUtil.getAsInt(json, "album_pos", 0);
						String dataUrl = DefaultGsonUtil.getAsString(json, "url", null);
						int duration = DefaultGsonUtil.getAsInt(json, "duration", 0);
						int hotValue = DefaultGsonUtil.getAsInt(json, "playnum", 0);
						String albumId = DefaultGsonUtil.getAsString(json, "album_id", null);
						// Entries with no id, class name, url or album id, or with a duration of 0
						// or less, are ignored. For example, duration 0 builds nothing, and the
						// screen waits for the local result.
						if (id != null && className != null && dataUrl != null && duration > 0
								 && albumId != null) {
							AudioEntryItem entryItem = new AudioEntryItem(id, name, imgUrl, hotValue, duration, "", className, albumId, dataUrl, albumPos, lastId, nextId);
							onPostAudioDataFinished(entryItem);
						}
					}
				}
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String requestUri, int tag) {
		remoteQueryFinished = true;
		Log.d("requestUri", error.toString());
		// Shows the error only if the local lookup has also ended without an entry. Otherwise the
		// local event handler makes that call.
		if (localQueryFinished && !audioLoaded) {
			AppUtil.ShowToast(getApplicationContext(), getResources().getString(R.string.playerror2));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null){
      task.setStopped(true);
    }
		EventBus.getDefault().unregister(this);
		endAnimation();
		// conn is non-null only when init bound the service, so a screen opened without an id
		// skips the unbind.
		if (conn != null) {
			unbindService(conn);
		}
		if (mAudioSeekBar != null) {
			mAudioSeekBar.setProgress(0);
		}
		System.gc();
	}
	
	@SuppressLint("NewApi")
	private void startAnimation() {
		// Guarded so repeated playing events do not restart the rotation from 0 degrees.
		if (playAnimator != null && !playAnimator.isRunning()) {
			playAnimator.start();
		}
	}
	
	@SuppressLint("NewApi")
	private void stopAnimation() {
		// cancel leaves the image at its current angle, and a later start begins again from 0
		// degrees.
		if (playAnimator != null && playAnimator.isRunning()) {
			playAnimator.cancel();
		}
	}
	
	private void endAnimation() {
		if (playAnimator != null && playAnimator.isRunning()) {
			playAnimator.cancel();
		}
	}
	
	@Override
	public void shareCallback(boolean shareSuccess) {
		// Closes the dialog only after a successful share. A failed share leaves it open.
		if (shareSuccess && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	protected void onResume() {
		super.onResume();
		MobClickAgentUtil.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobClickAgentUtil.onPause(this);
	}
	
	private void pausePlay() {
		// Each playback helper catches any Throwable from the service and only prints it, so click
		// and seek handlers never throw on playback errors.
		try {
			if (mediaPlayService != null) {
				mediaPlayService.pause();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private void startPlay() {
		try {
			if (mediaPlayService != null) {
				mediaPlayService.start();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private void seekTo(int progress) {
		try {
			if (mediaPlayService != null) {
				mediaPlayService.seekTo(progress);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	private void playAudioItem() {
		// Called from both onServiceConnected and onPostAudioDataFinished. Each call starts the
		// entry from position 0.
		if (mediaPlayService != null && entryItem != null) {
			try {
				mediaPlayService.playAudioItem(entryItem.getId(), entryItem.getDataUrl(),
						entryItem.getStatus(), entryItem.getFileName(), 0, entryItem.getDuration(), entryItem.getImgUrl());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void onEventMainThread(MediaPlayEvent event) {
		// Events are dropped until the service is bound and an entry is shown. The event id is
		// only checked for null, not compared with entryItem.
		if (event != null && event.getId() != null && mediaPlayService != null && entryItem != null) {
			int type = event.getType();
			// INIT puts the bar at 0, sets its range and marks the button stopped. NORMAL and
			// START set position and range and mark playing. PAUSE does the same but marks paused
			// and freezes the rotation. For example, progress 30 with duration 120 puts the thumb
			// at one quarter.
			if (type == MediaPlayEvent.INIT_PLAY_TYPE) {
				mAudioSeekBar.setProgress(0);
				mAudioSeekBar.setMax(event.getDuration());
				mCurrentTimeText.setText(AppUtil.getDurationShow(0));
				mControl.setSelected(false);
			} else if (type == MediaPlayEvent.NORMAL_PLAY_TYPE) {
				mAudioSeekBar.setProgress(event.getCurrentProgress());
				mCurrentTimeText.setText(AppUtil.getDurationShow(event.getCurrentProgress()));
				mAudioSeekBar.setMax(event.getDuration());
				mControl.setSelected(true);
				startAnimation();
			} else if (type == MediaPlayEvent.START_PLAY_TYPE) {
				mAudioSeekBar.setProgress(event.getCurrentProgress());
				mCurrentTimeText.setText(AppUtil.getDurationShow(event.getCurrentProgress()));
				mAudioSeekBar.setMax(event.getDuration());
				mControl.setSelected(true);
				startAnimation();
			} else if (type == MediaPlayEvent.PAUSE_PLAY_TYPE) {
				mAudioSeekBar.setProgress(event.getCurrentProgress());
				mCurrentTimeText.setText(AppUtil.getDurationShow(event.getCurrentProgress()));
				mAudioSeekBar.setMax(event.getDuration());
				mControl.setSelected(false);
				stopAnimation();
			}
		}
	}
	
	public void onEventMainThread(LocalAudioItemQueryEvent event) {
		// Set for every event, so a failed local lookup still releases the loadData guard.
		localQueryFinished = true;
		if (event != null) {
			// Only NORMAL carries an entry. Any other type shows the error once the remote side
			// has also finished without an entry.
			if (event.getType() == LocalAudioItemQueryEvent.NORMAL) {
				AudioEntryItem entryItem = event.getEntryItem();
				onPostAudioDataFinished(entryItem);
			} else if (remoteQueryFinished && !audioLoaded) {
				AppUtil.ShowToast(getApplicationContext(), getResources().getString(R.string.playerror2));
			}
		}
	}
	
	public void onEventMainThread(LocalAlbumQueryEvent event) {
		// Passes the profile on; it is ignored once an album is shown.
		if (event != null) {
			AudioAlbumProfile profile = event.getProfile();
			onPostAlbumDataFinished(profile);
		}
	}
	
	public void onPostAudioDataFinished(AudioEntryItem entryItem) {
		// The first entry accepted per lookup wins, and results from the other source are dropped
		// until loadData clears audioLoaded. Filling the views, updating the share dialog and
		// starting playback all use the new entryItem, so it is stored first.
		if (entryItem != null && !audioLoaded) {
			audioLoaded = true;
			this.entryItem = entryItem;
			fillAudio();
			updateShareDialog();
			playAudioItem();
			// Requests this entry's album from the local store by its album id.
			new AudioDownloadDao().asyncQueryAlbumById(entryItem.getAlbumId(), AppConfig.UID);
		}
	}
	
	public void onPostAlbumDataFinished(AudioAlbumProfile profile) {
		// Fills the album panel at most once per screen.
		if (profile != null && !albumLoaded) {
			albumLoaded = true;
			fillAlbum(profile);
		}
	}
}
