package com.evrovan.medicalrecord.callback;

/**
 * Implementers learn only whether the user cancelled, not which share target was used.
 */
public interface ShareCallback {

    /**
     * 调用某个系统分享的回调
     * @param cancel 调用某个系统分享是否被用户取消
     */
    public void shareCallback(boolean cancel);
}
