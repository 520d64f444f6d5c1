/*
 * Runs one HTTP or HTTPS GET or POST on a background thread and reports back on the main thread.
 * The caller builds the task, sets the optional body, timeouts and flags through the setters, then
 * calls execute. doInBackground picks the plain or TLS path, and both return either the response
 * bytes or the caught exception. onPostExecute routes that result to onSuccess or onFailure with
 * the url and request code. Setting stopped only suppresses that delivery.
 */
package com.evrovan.medicinelib.async;

import android.os.AsyncTask;

import com.evrovan.medicinelib.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class AsyncNetWorkTask extends AsyncTask<Object, Object, Object>{

    public  static final int GET = 0;
    public  static final int POST = 1;

    private static final int DEFAULTBUFFERSIZE = 8192;

	private static final int DEFAULTRWBUFFERSIZE = 4096;

	/**
	 * Default timeouts in milliseconds; they also act as minimums, since a value from a setter is
	 * used only if it is larger.
	 */
	private static final int DEFAULTCONNECTTIMEOUT = 5000;

	private static final int DEFAULTREADTIMEOUT = 10000;

	private  String url;
    private  int method;
    private  int requestcode;
	private  int connectTimeOut;
	private  int readTimeOut;
    private  boolean isSSL;
	private  byte[] postData;

    private boolean stopped = false;
	private boolean doOutPut = false;
	private boolean noReply = false;

    /**
     * Package-private and may be null, in which case onPostExecute delivers nothing.
     */
    Callback callback;

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

	public void setDoOutPut(boolean doOutPut) {
		this.doOutPut = doOutPut;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	public void setConnectTimeOut(int timeOut) {
		this.connectTimeOut = timeOut;
	}

	public void setReadTimeOut(int timeOut) {
		this.readTimeOut = timeOut;
	}

	public void setNoReply(boolean noreply) {
		this.noReply = noreply;
	}

	public AsyncNetWorkTask(Callback callback,String url) {
		this(callback, url, false);
	}

	public AsyncNetWorkTask(Callback callback,String url, boolean isSSL) {
        this(callback, url, isSSL,GET);
    }

    public AsyncNetWorkTask(Callback callback,String url, boolean isSSL, int method) {
        this(callback, url, isSSL, method, 0);
    }

    public AsyncNetWorkTask(Callback callback,String url,boolean isSSL, int method, int requestcode) {
        // A non-GET method enables output by default so a POST body can be written; GET leaves it
        // off.
        this(callback, url, isSSL, method, requestcode, method != GET);
    }

    public AsyncNetWorkTask(Callback callback, String url, boolean isSSL,
                            int method, int requestcode, boolean doOutPut) {
        this.callback = callback;
        this.url = url;
        this.method = method;
        this.requestcode = requestcode;
        this.doOutPut = doOutPut;
        this.isSSL = isSSL;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Each result from doInBackground is either the response bytes or the caught exception, so
        // these two branches cover every non-null case.
        if (!stopped && result != null && callback != null) {
            if (result instanceof Throwable) {
                callback.onFailure((Throwable) result, url, requestcode);
            } else if (result instanceof byte[]) {
                callback.onSuccess((byte[]) result, url, requestcode);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (!isSSL) {
            return doHttpConnect();
        }

        return doHttpsConnect();
    }

    /**
     * Write errors are logged and rethrown unchecked, so the request fails. The stream is
     * always closed.
     */
    private void doPost (URLConnection conn) {
        BufferedOutputStream output = null;

        try {
            output = new BufferedOutputStream(conn.getOutputStream(), DEFAULTBUFFERSIZE);

            int start = 0;

            int totalLength = postData.length;
            // Write the body in fixed-size chunks, flushing after each
            while (start + DEFAULTRWBUFFERSIZE < totalLength) {
                output.write(postData, start, DEFAULTRWBUFFERSIZE);
                start += DEFAULTRWBUFFERSIZE;
                output.flush();
            }
            output.write(postData, start, totalLength - start);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapped so it passes through the connect methods' generic catch and comes back as
            // the task's failure result.
            throw new RuntimeException(e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private Object doHttpConnect() {

        HttpURLConnection conn = null;
        try {
            URL url = new URL(this.url);

            conn = (HttpURLConnection) url.openConnection();
			// Must be set before connect(). If it is false, getOutputStream() throws in doPost,
			// which fails the request, and no body is sent.
			conn.setDoOutput(doOutPut);
			conn.setUseCaches(false);
            conn.setRequestMethod(method == GET ? "GET" : "POST");

            // Example: a connect timeout set to 3000, or left at 0, becomes 5000, while 8000 is
            // kept.
            conn.setConnectTimeout(connectTimeOut > DEFAULTCONNECTTIMEOUT
                    ? connectTimeOut : DEFAULTCONNECTTIMEOUT);
            conn.setReadTimeout(readTimeOut > DEFAULTREADTIMEOUT
                    ? readTimeOut : DEFAULTREADTIMEOUT);

			conn.connect();

			if (method == POST && postData != null) {

                doPost(conn);

			}

			// Reads the status so a buffered body is sent, then returns null, so no callback fires
			// on success. The connection is still disconnected in finally.
			if (noReply) {
				conn.getResponseCode();
				return null;
			}

            // Any status other than 200, including other 2xx codes such as 204, becomes a failure
            // whose message is the code followed by "errorcode".
            int errorCode = conn.getResponseCode();

            if (errorCode != HttpURLConnection.HTTP_OK) {
                throw new Exception(errorCode + " errorcode");
            }

            byte[] data = IOUtil.readFromConn(conn);
            // A null read is turned into an exception so the caller sees a failure instead of no
            // callback at all.
            if (data == null) {
                throw new Exception("io exception");
            }

            return  data;

        } catch (MalformedURLException e) {
            e.printStackTrace();

            return e;
        } catch (IOException e) {
            e.printStackTrace();

            return e;

        } catch (Exception e) {

            return e;
        } finally {
            if (conn != null) {
                // Runs on every path once a connection was opened, including the returns inside
                // the try.
                conn.disconnect();
            }
        }
    }

    private Object doHttpsConnect() {

		HttpsURLConnection conn = null;
		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			// Null arguments make the context use the platform's default key managers, trust
			// managers and random source, so certificates are checked against the system trust
			// store.
			sslcontext.init(null, null, null);

			URL url = new URL(this.url);

			// With isSSL set, a URL that is not https yields a connection that is not HTTPS, so
			// the cast throws and the task fails through the generic catch.
			conn = (HttpsURLConnection) url.openConnection();

			conn.setSSLSocketFactory(sslcontext.getSocketFactory());

			conn.setDoOutput(doOutPut);
			conn.setUseCaches(false);
			conn.setRequestMethod(method == GET ? "GET" : "POST");

			conn.setConnectTimeout(connectTimeOut > DEFAULTCONNECTTIMEOUT
					? connectTimeOut : DEFAULTCONNECTTIMEOUT);
			conn.setReadTimeout(readTimeOut > DEFAULTREADTIMEOUT
					? readTimeOut : DEFAULTREADTIMEOUT);

			conn.connect();

            if (method == POST && postData != null) {

                doPost(conn);

            }

			if (noReply) {
				conn.getResponseCode();
				return null;
			}

			int errorCode = conn.getResponseCode();

			if (errorCode != HttpURLConnection.HTTP_OK) {
				throw new Exception(errorCode + " errorcode");
			}

			byte[] data = IOUtil.readFromConn(conn);
			if (data == null) {
				throw new Exception("io exception");
			}

			return  data;

		} catch (MalformedURLException e) {
			e.printStackTrace();

			return e;
		} catch (IOException e) {
			e.printStackTrace();

			return e;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

			return e;

		} catch (KeyManagementException e) {
			e.printStackTrace();

			return e;

		} catch (Exception e) {

			return e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
    }

    /**
     * Overload with no arguments that starts the task only when a url is present and the method is
     * GET or POST; otherwise it does nothing and no callback fires.
     */
    public void execute() {

        if (url != null && (method == GET || method == POST)) {
            super.execute();
        }
    }

    /**
     * Both methods are called on the main thread from onPostExecute.
     */
    public interface Callback {
        public void onSuccess(byte[] data, String url,int requestcode);
        public void onFailure(Throwable e, String url, int requestcode);
    }
}
