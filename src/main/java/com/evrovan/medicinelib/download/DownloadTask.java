/*
 * Runs one HTTP download on the calling thread, writing to the entry's file and tracking progress
 * on the entry. start chooses between a fresh GET and a ranged resume from currentLength. It hands
 * the byte copy to download or partialDownload, then turns the pause, cancel, fail and finished
 * flags into a final status. pause and cancel only raise flags, which the copy loop checks once
 * per chunk. Subclasses supply persistence and notification through saveEntry, notifyUpdate and
 * deleteEntry.
 */
package com.evrovan.medicinelib.download;

import com.evrovan.medicinelib.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务基类
 */
public abstract class DownloadTask {

	protected static final long UPDATE_FREQUENT = 1 * 1000;
	/**
	 * These are volatile so that a pause() or cancel() from another thread is seen by the copy
	 * loop on its next chunk.
	 */
	private volatile boolean isPause = false;
	private volatile boolean isCancel = false;
	private volatile boolean isFail = false;
	private volatile boolean isFinished = false;

	protected DownloadEntry entry;

	/**
	 * Registering here means that a new task for an id already in progress cancels the old task
	 * through DownloadManager.addTask.
	 */
	public DownloadTask(DownloadEntry entry) {
		this.entry = entry;
		if (this.entry != null) {
			DownloadManager.addTask(entry.getId(), this);
		}
	}

	/**
	 * 任务开始
	 */
	public void start() {

		if (entry == null) {
			return;
		}
		// A task cancelled before it started only drops its registration, with no save or notify.
		if (isCancel) {
			DownloadManager.getDownloadingTasks().remove(entry.getId(), this);
			return;
		}
        // Clears a leftover interrupt so that the per-chunk isInterrupted check does not stop the
        // new run at once.
        if (Thread.currentThread().isInterrupted()) { //判断当前线程是否被中断；
            Thread.interrupted();   //清除中断标志
        }
        File file = new File(entry.getFileName());   //判断目标文件是否存在

        // No file on disk means there is nothing to resume, so progress restarts at zero even if
        // the saved entry says otherwise.
        if (!file.exists()) {   //文件不存在，说明是一个新的下载任务
            entry.setCurrentLength(0);
        }

        // Free space must exceed the bytes still to fetch. For example, total 5000 and current
        // 1200 leave 3800, so 3800 or less available ends with STORAGE_FAILED.
        if (FileUtil.getStorageAvailableSize() <= entry.getTotalLength() - entry.getCurrentLength()) {
            entry.setStatus(DownloadEntry.STORAGE_FAILED);

            saveEntry();
            notifyUpdate();
            DownloadManager.getDownloadingTasks().remove(entry.getId(), this);
            return;
        }

        if (entry.getCurrentLength() == entry.getTotalLength() && entry.getStatus() == DownloadEntry.FINISHED) {

            DownloadManager.getDownloadingTasks().remove(entry.getId(), this);
            return;
        }
        boolean isRangeDownload = false;
        // A previous failure restarts from zero and deletes the partial file, so no range request
        // follows.
        if (entry.getStatus() == DownloadEntry.NETWORK_FAILED
                || entry.getStatus() == DownloadEntry.STORAGE_FAILED) {
            entry.setCurrentLength(0);
            if (file.exists()) file.delete();
        }
        if (entry.getStatus() != DownloadEntry.RUNNING) {
            entry.setStatus(DownloadEntry.RUNNING);
        }
        if (entry.getCurrentLength() > 0) {
            isRangeDownload = true;
        }

		HttpURLConnection conn = null;
		try {
			URL url = new URL(entry.getDataUrl());
			conn = (HttpURLConnection) url.openConnection();
            if (isRangeDownload) {
                // With current 1200 and total 5000 this asks for bytes=1200-5000.
                String range = "bytes=" + entry.getCurrentLength() + "-" + entry.getTotalLength();
                conn.setRequestProperty("Range", range);
            }
            conn.setConnectTimeout(DownloadConfig.DEFAULTCONNECTTIMEOUT);
            conn.setReadTimeout(DownloadConfig.DEFAULTREADTIMEOUT);
            conn.setRequestMethod(DownloadConfig.DEFAULTDOWNLOADMETHOD);

			conn.connect();
            if (isRangeDownload) {
                partialDownload(conn);
            }
            else {
                download(conn);
            }

            // The flags are checked in this order, so a pause wins over cancel and fail. If none
            // is set, the status stays RUNNING.
            if (isPause) {
                entry.setStatus(DownloadEntry.PAUSE);
            }
            else if (isCancel) {
                entry.setStatus(DownloadEntry.CANCEL);
            }
            else if (isFail) {
                entry.setStatus(DownloadEntry.NETWORK_FAILED);
            }
            else if (isFinished) {
                entry.setStatus(DownloadEntry.FINISHED);
            }

		} catch (Throwable error) {
			// 此处捕获所有异常
			isFail = true;
			// Errors from URL parsing, opening or connecting land here. Errors during the copy are
			// caught inside the copy methods and show up as isFail instead.
			entry.setStatus(DownloadEntry.NETWORK_FAILED);
			error.printStackTrace();
		} finally {
			// Always unregisters itself, on success, failure and cancel alike.
			DownloadManager.getDownloadingTasks().remove(entry.getId(), this);
			if (conn != null) {
				conn.disconnect();
			}
			// notify the download entry
            if (isPause || isFail || isFinished) {
                saveEntry();
                notifyUpdate();
            }
			if (isCancel) {
				deleteEntry();
			}
		}
	}

    /**
     * Appends to the existing file starting at currentLength and accepts only a 206 reply. Any
     * other code, such as a full 200 body, sets isFail, so the next start restarts from zero.
     */
    private void partialDownload(HttpURLConnection conn) {

        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            int responseCode = conn.getResponseCode();

            // 断点下载时响应码应该是206
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                //表明服务器知道我们的意图，准备采取分批发送，即断点下载的请求能够被服务端支持

                byte[] buffer = new byte[DownloadConfig.DOWNLOADBUFFERSIZE];
                is = conn.getInputStream();

                //创建输出流
                File file = new File(entry.getFileName());
                raf = new RandomAccessFile(file, "rw");
                raf.seek(entry.getCurrentLength());

                int trunkSize = 0;
                long old_ts = System.currentTimeMillis();
                while ((trunkSize = is.read(buffer)) != -1) {
                    // On a stop, the chunk just read is dropped before it is written, which keeps
                    // currentLength equal to the bytes written and usable as the resume offset.
                    if (Thread.currentThread().isInterrupted() || isPause || isCancel || isFail) {
                        break;
                    }
                    raf.write(buffer, 0, trunkSize);
                    entry.setCurrentLength(entry.getCurrentLength() + trunkSize);

                    long now = System.currentTimeMillis();
                    // Notifies about once per UPDATE_FREQUENT at most. The final state is
                    // announced by start.
                    if ((now - old_ts) >= UPDATE_FREQUENT) {
                        old_ts = now;
                        notifyUpdate();
                    }
                }

                if (!isPause && !isCancel && !isFail) {
                    isFinished = true;
                }

            } else {
                isFail = true;
            }

        } catch (Throwable error) {
            isFail = true;
            error.printStackTrace();
            // 因中断而失败时，清除当前线程的中断标志
            if (error instanceof InterruptedIOException || error instanceof InterruptedException) {
                Thread.interrupted();
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Fetches the whole body after a 200 reply and overwrites any existing file. It takes the size
     * from Content-Length only when the entry has none, and getContentLength gives -1 when that
     * header is missing.
     */
    private void download(HttpURLConnection conn) {

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                //得到下载文件的大小
                int resourceSize = entry.getTotalLength();
                if (resourceSize <= 0) {
                    resourceSize = conn.getContentLength();
                    entry.setTotalLength(resourceSize);
                }

                byte[] buffer = new byte[DownloadConfig.DOWNLOADBUFFERSIZE];

                //创建输出流
                File file = new File(entry.getFileName());
                bos = new BufferedOutputStream(new FileOutputStream(file), DownloadConfig.DOWNLOADBUFFERSIZE);

                bis = new BufferedInputStream(conn.getInputStream(), DownloadConfig.DOWNLOADBUFFERSIZE);

                int trunkSize = 0;
                long old_ts = System.currentTimeMillis();
                while ((trunkSize = bis.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted() || isPause || isCancel || isFail) {
                        break;
                    }
                    bos.write(buffer, 0, trunkSize);
                    entry.setCurrentLength(entry.getCurrentLength() + trunkSize);

                    long now = System.currentTimeMillis();
                    if ((now - old_ts) >= UPDATE_FREQUENT) {
                        old_ts = now;
                        notifyUpdate();
                    }
                }
                if (!isPause && !isCancel && !isFail) {
                    isFinished = true;
                }

            } else {
                isFail = true;
            }
        } catch (Throwable error) {
            isFail = true;
            error.printStackTrace();
            // 因中断而失败时，清除当前线程的中断标志
            if (error instanceof InterruptedIOException || error instanceof InterruptedException) {
                Thread.interrupted();
            }
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    /**
	 * 任务暂停
	 */
	public void pause() {
		// Only sets a flag. The running copy loop stops at its next chunk, and start then records
		// the status.
		isPause = true;
	}

	/**
	 * 任务取消
	 */
	public void cancel() {
		isCancel = true;
	}

	/**
	 * 保存下载任务的状态
	 */
	protected abstract void saveEntry();

	/**
	 * 通知有状态更新
	 */
    protected abstract void notifyUpdate();

	/**
	 * 删除保存的下载任务状态
	 */
	protected abstract void deleteEntry();

	/**
	 * 返回当前的下载任务
	 * 
	 * @return DownloadEntry
	 */
	public DownloadEntry getEntry() {
		return entry;
	}
}
