/*
 * Sends one HTTP request through HttpURLConnection and returns the whole response body. A task
 * gets its URL, method and doOutput flag, optionally a POST body and timeouts, and execute then
 * opens the connection, writes the body through doPost and reads the reply. Every failure,
 * including a non-200 status, comes back as null instead of an exception, so callers only check
 * for null.
 */
package com.evrovan.medicalrecord.imageuploader;

import com.evrovan.medicinelib.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 简单的HTTP请求封装
 */
public class NetWorkTask {

    private static final int DEFAULTCONNECTTIMEOUT = 5 * 1000;
    private static final int DEFAULTREADTIMEOUT = 10 * 1000;
    private static final int DEFAULTBUFFERSIZE = 8 * 1024;
    private static final int DEFAULTRWBUFFERSIZE = 4 * 1024;
    public static final int GET = 0;
    public static final int POST = 1;

    private String url;
    private int method;
    private int connectTimeOut;
    private int readTimeOut;
    private boolean doOutPut;
    private byte[] postData;

    public NetWorkTask(String url) {
        this(url, GET);
    }

    public NetWorkTask(String url, int method) {
        this(url, method, false);
    }

    /**
     * @param doOutput 写数据时打开doOutput
     */
    public NetWorkTask(String url, int method, boolean doOutput) {
        super();
        this.url = url;
        this.method = method;
        // doOutput must be true for a POST body, since HttpURLConnection refuses getOutputStream
        // otherwise; doPost would then throw and execute return null.
        this.doOutPut = doOutput;
    }

    public void setPostData(byte[] postData){
        this.postData = postData;
    }

    /**
     * execute ignores values at or below the defaults (5 s connect, 10 s read); e.g. 3000 still
     * gives 5000, while 20000 is used as is.
     */
    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    private void doPost(URLConnection conn){
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(conn.getOutputStream(),DEFAULTBUFFERSIZE);
            int dataLength = postData.length;
            int i = 0;
            // Writes full 4096-byte slices while more than 4096 bytes remain, then the rest at
            // once; e.g. 10000 bytes go as 4096, 4096, 1808, and exactly 8192 as 4096, 4096. An
            // empty array writes zero bytes.
            while(i + DEFAULTRWBUFFERSIZE < dataLength){
                bufferedOutputStream.write(postData, i, DEFAULTRWBUFFERSIZE);
                i += DEFAULTRWBUFFERSIZE;
                bufferedOutputStream.flush();
            }
            bufferedOutputStream.write(postData, i, dataLength - i);
            bufferedOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown unchecked so execute's catch of Exception turns it into a null result.
            throw new RuntimeException(e);
        }finally{
            if(bufferedOutputStream != null){
                try{
                    bufferedOutputStream.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }

        }
    }
    public byte[] execute() {
        URL oUrl = null;
        HttpURLConnection conn = null;
        try {
            oUrl = new URL(url);
            conn = (HttpURLConnection) oUrl.openConnection();
            conn.setDoOutput(doOutPut);
            conn.setUseCaches(false);
            conn.setRequestMethod(method == GET ? "GET" : "POST");
            if (connectTimeOut > DEFAULTCONNECTTIMEOUT) {
                conn.setConnectTimeout(this.connectTimeOut);
            } else {
                conn.setConnectTimeout(DEFAULTCONNECTTIMEOUT);
            }
            if (readTimeOut > DEFAULTREADTIMEOUT) {
                conn.setReadTimeout(this.readTimeOut);
            } else {
                conn.setReadTimeout(DEFAULTREADTIMEOUT);
            }
            conn.connect();
            // A POST with no body set sends none.
            if(method == POST && postData != null){
                doPost(conn);
            }
            int code = conn.getResponseCode();
            // Any status but 200 throws and is swallowed by the catch of Exception below, falling
            // through to return null; a null body from readFromConn ends the same way.
            if(code != HttpURLConnection.HTTP_OK){
                throw new Exception(code +" errorcode");
            }else {
                byte[] bytes = IOUtil.readFromConn(conn);
                if(bytes ==null){
                    throw new Exception("io exception");
                }
                return bytes;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
        } finally {
            // Disconnecting in finally releases the connection on every path, the early returns
            // included.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
