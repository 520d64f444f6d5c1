/*
 * Write-only holder for one fetch result: the client sets the header text and page body.
 */
package com.evrovan.medicalrecord.detect;

/**
 * 抓取结果：header为响应头的json文本，data为网页内容。
 */
public class CommandResponse {

    private String header;
    private String data;

    public CommandResponse() {
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setData(String data) {
        this.data = data;
    }
}
