/*
 * Gives NetWorkImageView a cropped version of each loaded image, made by BitmapUtils, through one
 * lazily created shared instance.
 */
package com.evrovan.medicalrecord.callback;

import android.graphics.Bitmap;

import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.util.BitmapUtils;

public class NetWorkImgCroppedCallbackImpl implements NetWorkImageView.Callback {

    private static NetWorkImgCroppedCallbackImpl croppebBitmapCallback = null;
    
    /**
     * Being private, the constructor leaves getInstance as the only way to obtain an instance.
     */
    private NetWorkImgCroppedCallbackImpl() {
    }
    
    @Override
    public Bitmap onLoadImageFinished(Bitmap bitmap) {
        Bitmap bitmapRet = null;
        try {
            // Any throwable from cropping is caught and dropped, so the method returns null
            // instead of the uncropped bitmap.
            bitmapRet = BitmapUtils.getCroppedBitmap(bitmap);
        } catch (Throwable e) {
        }
        return bitmapRet;
    }

    @Override
    public void onLoadImageFailed() {}

    public static NetWorkImgCroppedCallbackImpl getInstance() {
        if(croppebBitmapCallback == null) {
            croppebBitmapCallback = new NetWorkImgCroppedCallbackImpl();
        }
        return croppebBitmapCallback;
    }
}
