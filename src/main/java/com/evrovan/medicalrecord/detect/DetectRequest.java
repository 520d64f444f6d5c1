package com.evrovan.medicalrecord.detect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectRequest {

    private Resource resource;
    private Map<String, String> appendix;
    private List<CommandResult> cmd_results;
    private MobileInfo mobileInfo;
    public MobileInfo getMobileInfo() {
        return mobileInfo;
    }

    public void setMobileInfo(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public DetectRequest() {
        this.resource = new Resource();
        this.appendix = new HashMap<>();
        this.cmd_results = new ArrayList<>();
        mobileInfo = new MobileInfo();
    }

    public DetectRequest(Resource resource) {
        this.resource = resource;
        this.appendix = new HashMap<>();
        this.cmd_results = new ArrayList<>();
        mobileInfo = new MobileInfo();
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Map<String, String> getAppendix() {
        return appendix;
    }

    public void setAppendix(Map<String, String> appendix) {
        this.appendix = appendix;
    }

    public List<CommandResult> getCmd_results() {
        return cmd_results;
    }

    public void setCmd_results(List<CommandResult> cmd_results) {
        this.cmd_results = cmd_results;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }
}
