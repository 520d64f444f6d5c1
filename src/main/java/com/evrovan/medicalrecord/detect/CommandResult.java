package com.evrovan.medicalrecord.detect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CommandResult {
    private String cmd_name;//cmd对应点名字
    private CommandRequest cmd_request;//服务器点cmd
    private CommandResponse cmd_response;//结果
    
    public String getCmd_name() {
        return cmd_name;
    }
    public void setCmd_name(String cmd_name) {
        this.cmd_name = cmd_name;
    }
    public CommandRequest getCmd_request() {
        return cmd_request;
    }
    public void setCmd_request(CommandRequest cmd_request) {
        this.cmd_request = cmd_request;
    }
    public CommandResponse getCmd_response() {
        return cmd_response;
    }
    public void setCmd_response(CommandResponse cmd_response) {
        this.cmd_response = cmd_response;
    }
    
    @Override
    public String toString() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }
}
