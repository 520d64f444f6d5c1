/*
 * Gives NetWorkImageView a blurred version of each loaded image through one lazily created shared
 * instance. BitmapUtils does the blur and is passed the application instance.
 */
package com.evrovan.medicalrecord.callback;

import android.graphics.Bitmap;

import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.util.BitmapUtils;

public class NetWorkImgBluredCallbackImpl implements NetWorkImageView.Callback {

    private static NetWorkImgBluredCallbackImpl bluredBitmapCalback = null;
    
    @Override
    public Bitmap onLoadImageFinished(Bitmap bitmap) {
        Bitmap bitmapRet = null;
        try {
            // Any throwable from blurring is caught and dropped, so the method returns null rather
            // than the original bitmap.
            bitmapRet = BitmapUtils.blurBitmap(bitmap, MedicalRecordApplication.getInstance());
        } catch (Throwable e) {
        }
        return bitmapRet;
    }

    @Override
    public void onLoadImageFailed() {}

    public static NetWorkImgBluredCallbackImpl getInstance() {
        // The first call creates the instance and later calls return that same one.
        if(bluredBitmapCalback == null) {
            bluredBitmapCalback = new NetWorkImgBluredCallbackImpl();
        }
        return bluredBitmapCalback;
    }
}
