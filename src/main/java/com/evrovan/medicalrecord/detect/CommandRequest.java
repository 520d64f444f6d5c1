/*
 * Read-only holder for one fetch: the address and the header map, exposed only through getters.
 */
package com.evrovan.medicalrecord.detect;

import java.util.Map;

/**
 * 命令要抓取的网页：url可能不带协议头，header为请求头。随cmd_results原样交回服务器。
 */
public class CommandRequest {

    private String url;
    private Map<String, String> header;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeader() {
        return header;
    }
}
