package com.evrovan.medicalrecord.callback;

/**
 * Only onCheckNeedView returns a value; the other three hooks act on the suggestion window without
 * reporting back.
 */
public interface SuggCallBack {

    /**
     * @description 回调接口，用于查询建议
     */
    public void onPostSuggQuery(String query);
    
    /**
     * @description 用于获取是否由建议窗口
     */
    public boolean onCheckNeedView();
    
    /**
     * @description 用于隐藏或者显示建议窗口
     */
    public void onShow();
    
    /**
     * @description 用于退提建议窗口
     */
    public void onQuit();
}
