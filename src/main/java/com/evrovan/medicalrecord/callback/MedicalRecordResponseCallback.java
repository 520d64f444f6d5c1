package com.evrovan.medicalrecord.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

/**
 * 验证返回的联网结果的有效性
 * 
 * @package com.evrovan.medicalrecord.callback
 */
public class MedicalRecordResponseCallback implements AsyncNetWorkTask.Callback {

    /**
     * This may be null: every use below is guarded, so the response is then parsed and dropped.
     */
    private ResponseCallBack callBack;

    public MedicalRecordResponseCallback(ResponseCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(byte[] response, String url, int responseCode) {
        boolean delivered = false;
        try {
            // This decodes as UTF-8. A body that fails to decode or parse, or is not a JSON
            // object, ends in the catch below, and onFailure of the wrapped callback runs. An
            // exception thrown by the wrapped onSuccess is only logged.
            String result = new String(response, AppConfig.UTF8ENCODE);
            
            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(result);
            JsonObject json = jsonEl.getAsJsonObject();
            
            String retCode = DefaultGsonUtil.getAsString(json, "code", null);
            if(retCode != null && AppConfig.ERROR.equals(retCode)) {
                DefaultGsonUtil.getAsString(json, "errno", null);
            }
            if(callBack != null) {
                // A server "error" code still arrives here as success, so the receiver has to
                // check "code" itself.
                delivered = true;
                callBack.onSuccess(json, url, responseCode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if(callBack != null && !delivered) {
                callBack.onFailure(e, url, responseCode);
            }
        }
    }

    @Override
    public void onFailure(Throwable error, String url, int responseCode) {
        if(callBack != null) {
            callBack.onFailure(error, url, responseCode);
        }
    }
}
