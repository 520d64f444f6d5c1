/*
 * Read-only holder for one command: its name and the page request the client should fetch.
 */
package com.evrovan.medicalrecord.detect;

/**
 * 服务器下发的一条命令：名字和要抓取的请求。
 */
public class Command {

    private String cmd_name;//cmd的名字
    private CommandRequest cmd_request;//要抓取的请求

    public String getCmd_name() {
        return cmd_name;
    }

    public CommandRequest getCmd_request() {
        return cmd_request;
    }
}
