package com.evrovan.medicalrecord.detect;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evrovan.medicalrecord.detect.exception.HosterOfflineException;
import com.evrovan.medicalrecord.detect.exception.NetworkRetunCodeErrException;
import com.evrovan.medicalrecord.detect.exception.OtherTypeErrorException;
import com.evrovan.medicalrecord.detect.exception.ServerNoCmdsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Detect {

    public static interface Listeners {
        void onSuccess(List<ResultData> rs);
        void onError(String err, Throwable t);
    }

    private static final String tag = "video";

    private static String postUrl = "http://v.evrovan.com/playservice/";

    public static List<ResultData> getDetectResult(Resource resource, Listeners listeners)
            throws Exception, NetworkRetunCodeErrException, ServerNoCmdsException, HosterOfflineException,
            OtherTypeErrorException {

        DetectRequest request = new DetectRequest(resource);

        DetectResponse detectResponse = httpPost(request, null, listeners);
        if (detectResponse != null) {
            while ("half".equals(detectResponse.getType())) {
                detectResponse = nextHttpPost(resource, detectResponse, listeners);
                if (detectResponse == null || detectResponse.getType().equals("error")) {
                    break;
                }

            }
            if (detectResponse != null && "error".equals(detectResponse.getType())) {
                String errStr = detectResponse.getMessage();
                if (errStr.equals("hoster offline")) {
                    throw new HosterOfflineException("主播已经下线");
                } else {
                    throw new OtherTypeErrorException("type为error," + errStr);
                }
            } else if (detectResponse != null && "finish".equals(detectResponse.getType())) {
                return detectResponse.getResult_data();
            }
        }
        return null;
    }

    protected static DetectResponse nextHttpPost(Resource resource, DetectResponse detectResponse, Listeners listeners)
            throws IOException, NetworkRetunCodeErrException, JSONException, ServerNoCmdsException {
        DetectRequest request = new DetectRequest(resource);
        request.setAppendix(detectResponse.getAppendix());

        if (detectResponse.getCmds() != null && detectResponse.getCmds().size() > 0) {
            List<CommandResult> cmd_results = request.getCmd_results();

            for (Command cmd : detectResponse.getCmds()) {
                CommandResult commandResult = new CommandResult();
                commandResult.setCmd_name(cmd.getCmd_name());
                commandResult.setCmd_request(cmd.getCmd_request());

                CommandResponse cmd_response = getHttpContent(cmd.getCmd_request(), listeners);
                commandResult.setCmd_response(cmd_response);
                cmd_results.add(commandResult);
            }
            return httpPost(request, null, listeners);
        } else {
            Log.e(tag, "服务器端返回的cmds为空");
            throw new ServerNoCmdsException("服务器端返回的cmds为空");
        }
    }

    private static CommandResponse getHttpContent(CommandRequest cmd_request, Listeners listeners)
            throws IOException, NetworkRetunCodeErrException {
        HttpURLConnection conn = null;
        if (cmd_request == null) {
            return null;
        } else {
            InputStream is = null;
            try {
                String urlStr = cmd_request.getUrl();

                if (!TextUtils.isEmpty(urlStr)) {
                    if (!urlStr.toLowerCase().startsWith("http://") && !urlStr.toLowerCase().startsWith("https://")) {
                        urlStr = "http://" + urlStr;
                    }
                }
                URL url = new URL(urlStr);

                if (url.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    conn = https;
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                Map<String, String> header = cmd_request.getHeader();
                if (header != null) {
                    Set<String> keys = header.keySet();
                    for (String key : keys) {
                        String value = header.get(key);
                        conn.setRequestProperty(key, value);
                    }
                }
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    CommandResponse commandResponse = new CommandResponse();

                    Map<String, List<String>> headerMap = conn.getHeaderFields();
                    Map<String, String> respHeader = new HashMap<String, String>();
                    if (headerMap != null && headerMap.keySet() != null) {
                        Set<String> headerSet = headerMap.keySet();
                        for (String key : headerSet) {
                            if (key != null) {
                                List<String> contentList = headerMap.get(key);
                                if (contentList != null && contentList.size() > 0) {
                                    String rsContent = "";
                                    for (String content : contentList) {
                                        rsContent += (content + ";");
                                    }
                                    respHeader.put(key, rsContent);
                                }
                            }
                        }
                    }
                    JSONObject header2 = new JSONObject(respHeader);
                    commandResponse.setHeader(header2.toString());

                    is = conn.getInputStream();
                    BufferedReader bfr = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    String str = "";
                    StringBuilder sb = new StringBuilder();
                    while ((str = bfr.readLine()) != null) {
                        sb.append(str);
                    }
                    commandResponse.setData(sb.toString());
                    return commandResponse;
                } else {
                    conn.disconnect();
                    throw new NetworkRetunCodeErrException("抓取网页返回码异常 code = " + responseCode);
                }

            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }

    }

    /**
     * 向检测服务地址发送POST方法的请求
     * 
     * @param req
     *            请求内容，以 data= 参数的形式发送
     * @param headerInfo
     *            请求头，可为null
     * @return 所代表远程资源的响应结果
     * @throws IOException
     * @throws JSONException
     */
    public static DetectResponse httpPost(DetectRequest req, JSONObject headerInfo, Listeners listeners)
            throws IOException, JSONException {

        Gson gson = new Gson();
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {

            String param = "data=" + URLEncoder.encode(req.toString(), "utf-8");
            URL realUrl = new URL(postUrl);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();

            // 设置通用的请求属性
            if (headerInfo != null) {
                Iterator<String> keys = headerInfo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!TextUtils.isEmpty(key)) {
                        String value = headerInfo.get(key).toString();
                        conn.setRequestProperty(key, value);
                    }
                }
            }

            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            ((HttpURLConnection) conn).setRequestMethod("POST");
            // 获取URLConnection对象对应的输出流
            OutputStreamWriter outst = new OutputStreamWriter(conn.getOutputStream());
            out = new PrintWriter(outst);
            // 发送请求参数   
            outst.write(param);
            outst.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }

        return gson.fromJson(result, DetectResponse.class);
    }
}
