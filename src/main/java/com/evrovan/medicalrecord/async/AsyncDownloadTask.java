/*
 * Downloads an update package over HTTP GET into one fixed external file. Once the copy finishes,
 * it hands that file to whatever activity views Android package archives. doInBackground returns
 * Boolean.TRUE only after a 200 response has been streamed fully to disk, and null in every other
 * case; onPostExecute acts only on a non-null result. The target file is resolved once when the
 * class loads and is shared by all instances, so a later download overwrites the earlier one.
 */
package com.evrovan.medicalrecord.async;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrovan.medicalrecord.util.AppUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncDownloadTask extends AsyncTask<Object, Object, Object> {

    /**
     * Read buffer of 512 KiB that the loop fills before writing; the output stream gets its own,
     * slightly larger 576 KiB buffer.
     */
    private static final int INBUFFERLENGTH = 512 * 1024;
    private static final int OUTUFFERLENGTH = 576 * 1024;
    private static String TYPEDIR = "download";
    private static String FILENAME = "app-update.apk";
    /**
     * Both task phases skip their work when this resolves to null.
     */
    private static File downloadFile = AppUtil.getExtenalFilePath("", TYPEDIR,
            FILENAME);
    private Context mContext;
    private String downloadUrl;

    public AsyncDownloadTask(Context context, String url) {
        mContext = context;
        downloadUrl = url;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (downloadFile != null && result != null) {
            Intent openfile = new Intent();
            // NEW_TASK lets the activity start from a Context that need not be an Activity, and
            // CLEAR_TASK clears that task first.
            openfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            openfile.setAction(android.content.Intent.ACTION_VIEW);
            openfile.setDataAndType(Uri.fromFile(downloadFile),
                    "application/vnd.android.package-archive");
            mContext.startActivity(openfile);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {

        if (downloadFile == null || downloadUrl == null) {
            return null;
        }

        HttpURLConnection urlConnection = null;

        try {

            URL url = new URL(downloadUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            // The connection gets 5 seconds and each read 60 seconds. A timeout raises an
            // IOException, which is caught below, so the task returns null.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(60000);

            urlConnection.connect();

            int resCode = urlConnection.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                byte[] inBuffer = new byte[INBUFFERLENGTH];
                int inBufferLength = inBuffer.length;
                int readSize = 0;
                int offset = 0;
                InputStream is = urlConnection.getInputStream();
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(
                            new FileOutputStream(downloadFile), OUTUFFERLENGTH);
                    // Each read asks only for the space left in the buffer, so offset never passes
                    // its length. The buffer is written out once it is within 1 KiB of full: with
                    // 524288 bytes, a write happens when offset reaches 523264 or more, and
                    // filling then restarts at zero.
                    while ((readSize = is.read(inBuffer, offset, inBufferLength
                            - offset)) != -1) {
                        offset += readSize;
                        if (offset >= (inBufferLength - 1024)) { // 读取缓存缓存大小 尽量接近
                            // 不影响速度前提下尽量少循环读取
                            bos.write(inBuffer, 0, offset);
                            bos.flush();
                            offset = 0;
                        }
                    }
                    // Writes the partial buffer left over when the stream ends before the
                    // threshold was reached.
                    if (offset > 0) {
                        bos.write(inBuffer, 0, offset);
                    }
                    bos.flush();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                }
                return Boolean.TRUE;

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }
}
