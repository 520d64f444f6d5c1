/*
 * Reads whole files, URL connections and input streams into byte arrays, and overwrites an
 * existing file with a byte array. Every reader goes through readData. It grows a buffer in 16 KB
 * steps, closes the stream it was given and returns a copy trimmed to the bytes read. The public
 * readers turn an IOException into a null result, and WriteData returns null in all cases.
 */
package com.evrovan.medicinelib.util;

import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Arrays;

public class IOUtil {

	private final static int SIZE = 1024 * 16;
	private final static int AUGMENTSIZE = 1024 * 16;
	
	private static byte[] augMent(byte[] data)
	{
		// Returns a copy 16 KB larger with the old bytes kept, so reading continues at the same
		// offset. Example: a 40 KB stream grows the buffer 16, 32, then 48 KB and is trimmed to 40
		// KB.
		return Arrays.copyOf(data, data.length + AUGMENTSIZE);
	}
	
	/**
	 * 从指定的File对象中读数据
	 * 
	 * @param file
	 * @return 指定文件的数据内容,若操作失败则返回null
	 */
	public static byte[] readFromFile(File file) {
		byte[] data = null;
		// A missing file yields null without opening anything. The stream is not closed here
		// because readData closes it.
		if (file.exists()) {
			InputStream fin = null;
			try {
				fin = new FileInputStream(file);
				data = readData(fin);
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			}

		}
		return data;
	}

	/**
	 * 从指定的URLConnection对象中读取数据
	 * 
	 * @param conn
	 * @return 指定连接的数据内容,若操作失败则返回null
	 */
	public static byte[] readFromConn(URLConnection conn)
	{
		byte[] data = null;
		if (null != conn)
		{
			try {
				data = readData(conn.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}
	
	/**
	 * 从指定的输入流对象中读取数据
	 * 
	 * @param fin
	 * @return 指定输入流的数据内容,若操作失败则返回null
	 */
	public static byte[] readFromInputStream(InputStream fin)
	{
		byte[] data = null;
		if (null != fin)
		{
			try {
				data = readData(fin);
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}
	
	private static byte[] readData(InputStream fin) throws IOException
	{
		try {
			int len = 0,cnt = 0;
			byte[] data = new byte[SIZE];
			len = data.length;
			while (true) {
				// Reads into the unused tail of the buffer. len - cnt is the space left, and it
				// never reaches 0 because the buffer grows as soon as it fills.
				int ret = fin.read(data, cnt, len - cnt);
				if (ret == -1)
					break;
				cnt += ret;
				if (cnt >= data.length)
				{
					data = augMent(data);
					len = data.length;
				}
			}
			// Trims to the bytes actually read; an empty stream gives a zero-length array, not
			// null.
			return Arrays.copyOfRange(data, 0, cnt);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed on success and on failure alike, so callers cannot reuse it
			// afterwards.
			if (fin != null)
				fin.close();
		}
	}
	
	/**
	 * 从指定的Uri对象中读取数据
	 * 
	 * @param uri
	 * @return 指定Uri对象相关的文件数据内容,若操作失败则返回null
	 */
	public static byte[] readFromUri(Uri uri) {
		// Only the Uri's path is used, and it is treated as a local file path.
		File file = new File(uri.getPath());
		byte[] data = null;
		try {
			data = readFromFile(file);

		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}


	/**
	 * 将字节数组中的数据写入到一个已存在的文件中
	 * 
	 * @param data
	 * @param file
	 * @return 始终返回null
	 */
	public static byte[] WriteData(byte[] data, File file) {
		BufferedOutputStream os = null;
		if (null == data || null == file)
			return null;
		// Only an existing file is written; FileOutputStream overwrites it from the start rather
		// than appending.
		if (!file.exists())
			return null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file), 8192);
			int len = data.length;
			int ilen = 4096;
			int i = 0;
			// Writes 4 KB slices and flushes after each, then the last write sends the remainder.
			// Example: 10000 bytes go out as 4096, 4096, then 1808.
			while (i + ilen < len) {
				os.write(data, i, ilen);
				i += ilen;
				os.flush();
			}
			os.write(data, i, len - i);
			os.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Write failures are only printed, so the caller cannot tell success from failure.
		return null;
	}


}
