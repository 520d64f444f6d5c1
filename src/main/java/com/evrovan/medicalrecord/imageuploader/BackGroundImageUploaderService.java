/*
 * Runs the image upload pass on a background thread each time the service is started and not
 * blocked by the running flag. onCreate builds a single-thread executor, onStartCommand reads the
 * uid and origin extras and queues ImgUpLoadTask.startUpLoadImageTask, and onDestroy clears the
 * flag and shuts the pool down. With one thread, queued passes run one after another and never
 * overlap.
 */
package com.evrovan.medicalrecord.imageuploader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.medicalrecord.config.AppConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackGroundImageUploaderService extends Service {

    private ExecutorService mServicePool;
    private String uid;
    private int from ;
    /**
     * Set when the first pass is queued and cleared only in onDestroy, so afterwards a FROMNORMAL
     * start queues nothing and only a FROMRECEIVER start adds another pass behind the current one.
     */
    private boolean running = false;
    public static final String FROM="from";
    public static final int FROMNORMAL = 0;
    public static final int FROMRECEIVER = 1;
    public static final String UID = "uid";

    public BackGroundImageUploaderService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mServicePool = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A null intent, as the system may send when restarting the service, queues nothing.
        if (intent != null && mServicePool != null) {

            uid = intent.getStringExtra(UID);
            uid = (uid == null) ? AppConfig.UID : uid;
            from = intent.getIntExtra(FROM,FROMNORMAL);
            if (!running || from == FROMRECEIVER) {
                running = true;
                mServicePool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            ImgUpLoadTask.startUpLoadImageTask();
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // shutdown lets an already queued pass finish but rejects later execute calls.
        if (mServicePool !=null)
            mServicePool.shutdown();
    }

}
