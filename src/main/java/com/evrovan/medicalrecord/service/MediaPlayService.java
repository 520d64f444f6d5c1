/*
 * Plays one audio item at a time through a single MediaPlayer and reports its state over EventBus
 * as MediaPlayEvent objects. Clients bind, get the service from MedialPlayBinder and call
 * playAudioItem to load a local file or a URL; preparation is asynchronous, and onPrepared marks
 * the player prepared and starts it. A scheduled task posts the progress in seconds as a play or
 * pause event, and a start command flagged FROM_PHONE_CALLING pauses playback. The volatile
 * isPrepared flag gates player calls, and the service monitor guards the item fields against the
 * ticker and release.
 */
package com.evrovan.medicalrecord.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.message.MediaPlayEvent;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.FileUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaPlayService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    private MediaPlayer mediaPlayer;
    private String id, dataUrl, file, imgUrl;
    /**
     * currentProgress and duration are in seconds; the player's positions in milliseconds are
     * divided or multiplied by 1000.
     */
    private int status, currentProgress, duration;
    private ScheduledExecutorService schedulerTask;
    private boolean isPlaying;
    /**
     * Volatile because it is written on the main thread and read on the scheduler thread; false
     * from each new item until onPrepared, and again once the player is released.
     */
    private volatile boolean isPrepared;

    public static final String MEDIA_SERVICE_TYPE = "type";
    public static final int FROM_PHONE_CALLING = 1;
    public static final int FROM_UNKNOWN = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        isPlaying = false;
        isPrepared = false;
        schedulerTask = Executors.newSingleThreadScheduledExecutor();
        // Publishes the playback progress once per second
        schedulerTask.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the service monitor keeps onDestroy from releasing the player, and
                    // playAudioItem from swapping the item, in the middle of a tick.
                    synchronized (MediaPlayService.this) {
                        if (id != null && mediaPlayer != null && isPrepared) {
                            // Integer division truncates, so a position of 61500 ms gives 61.
                            currentProgress = mediaPlayer.getCurrentPosition() / 1000;
                            // Both the service flag and the player must report playing; otherwise,
                            // as when paused or just completed, a pause event with the same
                            // progress is posted every second.
                            if (isPlaying && mediaPlayer.isPlaying() ) {
                                EventBus.getDefault().post(new MediaPlayEvent(MediaPlayEvent.NORMAL_PLAY_TYPE,
                                        currentProgress, duration, id, imgUrl));
                            } else {
                                EventBus.getDefault().post(new MediaPlayEvent(MediaPlayEvent.PAUSE_PLAY_TYPE,
                                        currentProgress, duration, id, imgUrl));
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
        // onBind returns this same binder to every client.
        binder = new MedialPlayBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int type = intent.getIntExtra(MEDIA_SERVICE_TYPE, FROM_UNKNOWN);
            // This is the path PhoneStateReceiver uses; any other start command leaves playback
            // untouched.
            if (type == FROM_PHONE_CALLING && mediaPlayer != null) {
                pause();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pausing is tried only once prepared, and the release in finally runs even if the
            // pause throws.
            if (mediaPlayer != null && isPrepared) {
                mediaPlayer.pause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (mediaPlayer != null) {
                    // isPrepared is cleared under the lock the ticker takes, so a tick never reads
                    // a released player.
                    synchronized (this) {
                        isPrepared = false;
                        mediaPlayer.release();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (schedulerTask != null) {
            schedulerTask.shutdown();
        }
    }


    /**
     * id must be non-null, because equals is called on it.
     */
    public synchronized void playAudioItem(String id, String dataUrl, int status, String file, int currentProgress, int duration, String imgUrl) {
        // Requesting the current id again is ignored, so it never restarts, unless starting it
        // failed, which clears the id. A new id replaces
        // every field and begins an async prepare.
        if (!id.equals(this.id)) {
            this.id = id;
            this.dataUrl = dataUrl;
            this.status = status;
            this.file = file;
            this.currentProgress = currentProgress;
            this.duration = duration;
            this.imgUrl = imgUrl;
            playAudioItem();
        }
    }

    private void playAudioItem() {
        try {
            if (mediaPlayer != null) {
                // stop and reset return the player to its idle state, where setDataSource is
                // allowed; clearing isPrepared keeps the ticker and the controls off the player
                // until onPrepared.
                stop();
                reset();
                isPrepared = false;
                // status 1: already downloaded, play the local file if it is still there
                if (status == 1 && FileUtil.isExists(file)) {
                    mediaPlayer.setDataSource(file);
                } else {
                    // This branch also covers status 1 when the local file is gone, so the item
                    // then streams from dataUrl.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(dataUrl);
                }
                // Returns at once; onPrepared or onError follows later.
                mediaPlayer.prepareAsync();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            id = null;
            AppUtil.ShowToast(getApplicationContext(), getResources().getString(R.string.playerror));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player already reports not playing here, so pause() posts nothing and the INIT event
        // below, with progress 0, is the only notice.
        isPlaying = false;
        try {
            pause();
            // Rewinding means the next start() plays from the beginning.
            mp.seekTo(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new MediaPlayEvent(MediaPlayEvent.INIT_PLAY_TYPE,
                0, duration, id, imgUrl));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppUtil.ShowToast(getApplicationContext(), getResources().getString(R.string.playerror));
        // Returning false makes MediaPlayer call onCompletion next, which rewinds and posts the
        // INIT event.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before start(), which does nothing until it is true; start() then reads the progress
        // from the player's position.
        isPrepared = true;
        currentProgress = 0;
        start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }


    public void pause() {
        try {
            if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
                // The position is captured before pausing, and the playing guard means repeated
                // pauses post only one event.
                currentProgress = mediaPlayer.getCurrentPosition() / 1000;
                mediaPlayer.pause();
                isPlaying = false;
                EventBus.getDefault().post(new MediaPlayEvent(MediaPlayEvent.PAUSE_PLAY_TYPE,
                        currentProgress, duration, id, imgUrl));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (mediaPlayer != null && isPrepared) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    isPlaying = false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {
            if (mediaPlayer != null) {
                // Returns the player to idle and drops its data source.
                mediaPlayer.reset();
                isPlaying = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            // The not-playing guard keeps a second call from posting a duplicate START event.
            if (mediaPlayer != null && isPrepared && !mediaPlayer.isPlaying()) {
                currentProgress = mediaPlayer.getCurrentPosition() / 1000;
                mediaPlayer.start();
                isPlaying = true;
                EventBus.getDefault().post(new MediaPlayEvent(MediaPlayEvent.START_PLAY_TYPE,
                        currentProgress, duration, id, imgUrl));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's own flag, set by start and cleared by pause, stop, reset and
     * completion, not the player's state.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public String getId() {
        return id;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getDuration() {
        return duration;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * position is in seconds, so 90 seeks to 90000 ms; currentProgress is updated at once, before
     * the seek completes.
     */
    public void seekTo(int position) {
        try {
            if (mediaPlayer != null && isPrepared) {
                currentProgress = position;
                mediaPlayer.seekTo(position * 1000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Returned from onBind so that clients in the same process can call the service's methods
     * directly.
     */
    public static class MedialPlayBinder extends Binder {
        private MediaPlayService service;

        public MedialPlayBinder(MediaPlayService service) {
            this.service = service;
        }

        public MediaPlayService getService() {
            return service;
        }
    }

    private MedialPlayBinder binder;
}
