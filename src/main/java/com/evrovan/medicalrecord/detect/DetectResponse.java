/*
 * Read-only reply from the detection service, exposed through getters only. Callers read type
 * first to know which of cmds, result_data or message to use.
 */
package com.evrovan.medicalrecord.detect;

import java.util.List;
import java.util.Map;

/**
 * 检测服务的应答。type为"half"时按cmds抓取网页后再次提交，"finish"时result_data为结果，
 * "error"时message为错误原因。appendix需原样带回下一次请求。
 */
public class DetectResponse {

    private String type;//half / finish / error
    private String message;//出错信息
    private Map<String, String> appendix;//下次请求带回
    private List<Command> cmds;//需要客户端执行的命令
    /**
     * A list, so one reply can carry several results, each with its own video addresses.
     */
    private List<ResultData> result_data;//检测结果

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getAppendix() {
        return appendix;
    }

    public List<Command> getCmds() {
        return cmds;
    }

    public List<ResultData> getResult_data() {
        return result_data;
    }
}
