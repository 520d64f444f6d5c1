/*
 * Runs audio, book and book-directory downloads in the background from start commands whose extras
 * choose the kind (TYPE), the audio operation (OP) and the payload (DATA, AUDIOID, ALBUMID). Audio
 * entries still needing a connect step go to a one-thread connect executor, and all other work
 * goes to a single-thread download executor, so downloads of every kind run one at a time in
 * submission order. The service registers with EventBus in onCreate and queues a download for each
 * AudioDownloadEvent whose entry is IDLE. Deletes cancel matching connect and download tasks and
 * remove rows through AudioDownloadDao, partly on delayed main-thread callbacks.
 */
package com.evrovan.medicalrecord.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evrovan.medicalrecord.audiodownload.AudioConnectListener;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadDao;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadEvent;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadTask;
import com.evrovan.medicalrecord.bookdownload.BookDirDownloadTask;
import com.evrovan.medicalrecord.bookdownload.BookDownloadTask;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicinelib.download.ConnectManager;
import com.evrovan.medicinelib.download.ConnectTask;
import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.download.DownloadManager;
import com.evrovan.medicinelib.download.DownloadTask;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
    private final String TAG = "DownloadService";
    private static final byte DOWNLOADTHREADNUM = 1;
    /**
     * Each executor has a single thread, so connects run one at a time and downloads run one at a
     * time, independently of each other.
     */
    private static final int CONNECT_THREAD_NUM = 1;
    private ExecutorService mConnectService, mDownloadService;
    /**
     * Created in onCreate on the main thread, so the delayed delete callbacks posted to it run on
     * the main thread.
     */
    private Handler handler;

    /**
     * Values for the TYPE byte extra; a missing extra reads as 0, which matches no type, so the
     * command is ignored.
     */
    public static final String TYPE = "type";
    public static final byte AUDIOTYPE = 1;
    public static final byte BOOKTYPE = 2;
    public static final byte BOOKDIRTYPE = 3;

    public static final String OP = "op";
    public static final String DATA = "data";
    public static final String AUDIOID = "audioId";
    public static final String ALBUMID = "albumId";
    /**
     * Values for the OP byte extra, read only when TYPE is AUDIOTYPE; a missing OP reads as
     * OP_AUDIO_NORMAL and starts a download.
     */
    public static final byte OP_AUDIO_DELETE = 1;
    public static final byte OP_AUDIO_NORMAL = 0;
    public static final byte OP_ALBUM_DELETE = 2;

    /**
     * EventBus calls this on the main thread for each posted AudioDownloadEvent once onCreate has
     * registered the service; an IDLE entry is queued on the same single download thread as
     * start-command downloads.
     */
    public void onEventMainThread (AudioDownloadEvent event) {
        AudioEntryItem entry = (AudioEntryItem) event.getEntry();
        if (entry.getStatus() == DownloadEntry.IDLE) {
            if (mDownloadService != null) {
                mDownloadService.execute(new AudioDownloadJob(new AudioDownloadTask(entry)));
            }
        } else {
            if (entry.getStatus() == DownloadEntry.STORAGE_FAILED) {

            } else if (entry.getStatus() == DownloadEntry.NETWORK_FAILED) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        mConnectService = Executors.newFixedThreadPool(CONNECT_THREAD_NUM);
        mDownloadService = Executors.newSingleThreadExecutor();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, is ignored, as is any command arriving before
        // both executors exist.
        if (intent != null && mConnectService != null && mDownloadService != null) {
            byte type = intent.getByteExtra(TYPE, (byte) 0);
            if (type == AUDIOTYPE) {
                byte op = intent.getByteExtra(OP, OP_AUDIO_NORMAL);
                if (op == OP_AUDIO_NORMAL) {
                    AudioEntryItem entry = (AudioEntryItem) intent.getSerializableExtra(DATA);
                    if (entry != null) {
                        // status 7: the entry still needs a connect (auth) step before downloading
                        if (entry.getStatus() == DownloadEntry.UNDO) {
                            mConnectService.execute(new AudioConnectJob(new ConnectTask(entry, AudioConnectListener.getInstance())));
                        } else {
                            // Any status other than UNDO skips the connect step and goes straight
                            // to the single download thread.
                            mDownloadService.execute(new AudioDownloadJob(new AudioDownloadTask(entry)));
                        }
                    }
                } else if (op == OP_AUDIO_DELETE) {
                    final String id = intent.getStringExtra(AUDIOID);
                    if (id != null) {
                        // The same audio id may have a connect task, a download task, both or
                        // neither; each one found is cancelled.
                        ConnectTask connectTask = ConnectManager.findTask(id);
                        if (connectTask != null) {
                            connectTask.cancel();
                        }
                        DownloadTask downloadTask = DownloadManager.findTask(id);
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                        // The row is deleted 100 ms later on the main thread, after both cancel
                        // calls have been issued.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                AudioDownloadDao dao = new AudioDownloadDao();
                                dao.asyncDeleteAudioById(id, AppConfig.UID);
                            }
                        }, 100);
                    }
                } else if (op == OP_ALBUM_DELETE) {
                    final String id = intent.getStringExtra(ALBUMID);
                    if (id != null) {
                        // 取消正在链接的任务
                        Map<String, ConnectTask> taskMap = ConnectManager.getConnectingTasks();
                        Collection<ConnectTask> tasks = taskMap.values();
                        // Connect tasks are matched by album id, not audio id; entries that are
                        // not AudioEntryItem are skipped.
                        for (ConnectTask task : tasks) {
                            DownloadEntry e = task.getEntry();
                            if (e instanceof AudioEntryItem) {
                                AudioEntryItem entry = (AudioEntryItem) e;
                                if (id.equals(entry.getAlbumId())) {
                                    task.cancel();
                                }
                            }
                        }
                        // 从数据库中删除
                        AudioDownloadDao dao = new AudioDownloadDao();
                        dao.asyncDeletAlbumById(id, AppConfig.UID);

                        // One second later, the album's downloading tasks are cancelled and its
                        // rows deleted again, so the album delete runs at 0, 1000 and 3000 ms.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Map<String, DownloadTask> taskMap = DownloadManager.getDownloadingTasks();
                                Collection<DownloadTask> tasks = taskMap.values();
                                for (DownloadTask task : tasks) {
                                    DownloadEntry e = task.getEntry();
                                    if (e instanceof AudioEntryItem) {
                                        AudioEntryItem entry = (AudioEntryItem) e;
                                        if (id.equals(entry.getAlbumId())) {
                                            task.cancel();
                                        }
                                    }
                                }
                                AudioDownloadDao dao = new AudioDownloadDao();
                                dao.asyncDeletAlbumById(id, AppConfig.UID);
                            }
                        }, 1000);

                        // A final delete of the same album, 3000 ms after the command.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                AudioDownloadDao dao = new AudioDownloadDao();
                                dao.asyncDeletAlbumById(id, AppConfig.UID);
                            }
                        }, 3000);
                    }
                }
            } else if (type == BOOKDIRTYPE) {
                // Book-directory and book downloads share the download thread with audio, so a
                // long book download delays every audio job queued after it.
                final DownloadEntry entry = (DownloadEntry) intent.getSerializableExtra(DATA);
                if (entry != null) {
                    mDownloadService.execute(new Runnable() {
                        public void run() {
                            // Any Throwable from the task is printed, and only this job ends; the
                            // next queued job still runs.
                            try {
                                new BookDirDownloadTask(entry).start();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (type == BOOKTYPE) {
                final DownloadEntry entry = (DownloadEntry) intent.getSerializableExtra(DATA);
                if (entry != null) {
                    mDownloadService.execute(new Runnable() {
                        public void run() {
                            try {
                                new BookDownloadTask(entry).start();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        // Every command, including ignored ones, returns the base class default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no later event can try to queue work on an executor that is
        // being shut down.
        EventBus.getDefault().unregister(this);
        // shutdown() rejects new jobs but lets connects and downloads already queued run to
        // completion.
        mConnectService.shutdown();
        mDownloadService.shutdown();
    }

    /**
     * Adapts an AudioDownloadTask to Runnable so that start() runs on the download executor's
     * thread.
     */
    private static class AudioDownloadJob implements Runnable {

        private AudioDownloadTask downloadTask;

        public AudioDownloadJob (AudioDownloadTask downloadTask) {
            this.downloadTask = downloadTask;
        }

        public void run () {
            if (downloadTask != null) {
                downloadTask.start();
            }
        }
    }

    /**
     * Adapts a ConnectTask to Runnable so that connect() runs on the connect executor's thread.
     */
    private static class AudioConnectJob implements Runnable {
        private ConnectTask connectTask;

        public AudioConnectJob(ConnectTask connectTask) {
            this.connectTask = connectTask;
        }

        public void run() {
            if (connectTask != null) {
                connectTask.connect();
            }
        }
    }
}
