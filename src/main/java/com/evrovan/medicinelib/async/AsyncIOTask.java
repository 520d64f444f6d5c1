/*
 * Reads bytes from a Uri, or writes a byte array to a file, on a background thread through IOUtil.
 * A non-null result is handed to the callback on the main thread together with the caller's
 * request code. For WRITE, setOutputData and setOutputFile must be called before the task is
 * executed.
 */
package com.evrovan.medicinelib.async;

import android.net.Uri;
import android.os.AsyncTask;

import com.evrovan.medicinelib.util.IOUtil;

import java.io.File;

public class AsyncIOTask extends AsyncTask<Object, Object, Object> {

	public static final int READ = 0;
	public static final int WRITE = 1;
	private Uri uri;
	private int requestcode;
	private Callback callback;
	private byte[] outputData;
	private File outputFile;
	private int rw;
	/**
	 * Only suppresses delivery in onPostExecute; the background read or write still runs to the
	 * end.
	 */
	private boolean stopped = false;

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public AsyncIOTask(Callback callback, Uri uri) {
		this(callback, uri, 0);
	}

	public AsyncIOTask(Callback callback, Uri uri, int requestcode) {
		this(callback, uri, requestcode, READ);
	}

    public AsyncIOTask(Callback callback, Uri uri, int requestcode, int rw) {
		this.callback = callback;
		this.uri = uri;
		this.requestcode = requestcode;
		this.rw = rw;
    }

	@Override
	protected void onPostExecute(Object o) {
		super.onPostExecute(o);
		if (o != null && !stopped) {
			callback.onIOComplete((byte[]) o, requestcode);
		}
	}

	public void setOutputData(byte[] data) {
		this.outputData = data;
	}

	public void setOutputFile(File file) {
		this.outputFile = file;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (rw == READ) {
			return IOUtil.readFromUri(uri);
		} else if (rw == WRITE) {
			return IOUtil.WriteData(outputData, outputFile);
		}

		// Any rw other than READ or WRITE yields null, so no callback fires.
		return null;
	}

	public interface Callback {
		public void onIOComplete(byte[] data, int requestcode);
	}

}
