package com.evrovan.medicalrecord.detect;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;

public class DetectTask extends AsyncTask<Object, Integer, Object> {

    private Resource resource;
    private Detect.Listeners listeners;
    private Activity activity;

    public DetectTask(Activity activity, Resource resource, Detect.Listeners listeners) {
        this.resource = resource;
        this.listeners = listeners;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        List<ResultData> detectResult = null;
        try {
            detectResult = Detect.getDetectResult(resource, listeners);
        } catch (final Exception e) {
            // 外部可以直接根据类型判断exception类型 来获知一些错误原因 做弹出提示
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (listeners != null) {
                        listeners.onError(e.toString(), e);
                    }
                }
            });

        }
        return detectResult;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (result != null && listeners != null) {
            listeners.onSuccess((List<ResultData>) result);
        }

    }
}
