/*
 * Static helpers that load, encode, crop into a circle, blur and compress Android bitmaps, with no
 * state beyond constant settings. Both decoders, from a file and from bytes, take the same path: a
 * bounds-only decode, a power-of-two sample size from calculateInSampleSize, a full decode, then
 * an exact shrink in scaleToFit. blurBitmap shrinks the image and then runs boxBlur over packed
 * ARGB int arrays. The two decoders turn decode failures and OutOfMemoryError into null; the other
 * helpers let errors pass to the caller.
 */
package com.evrovan.medicinelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具：按尺寸读取、转字节、裁圆、模糊、压缩
 */
public class BitmapUtils {

	private static final int JPEGQUALITY = 100;

	/** 模糊前先缩小的倍数，缩小后再模糊，速度快且效果更柔和 */
	private static final int BLURSCALE = 8;
	/**
	 * The radius counts pixels of the shrunk image, so each box pass averages 2*8+1 = 17 pixels
	 * along a line.
	 */
	private static final int BLURRADIUS = 8;

	/** compressImage 的边长上限与体积上限 */
	private static final int COMPRESSMAXSIDE = 1280;
	/**
	 * The size is checked in whole kilobytes by integer division, so any output under 201*1024 =
	 * 205824 bytes passes.
	 */
	private static final int COMPRESSMAXKB = 200;

	/**
	 * 从文件读取图片，按比例缩小到限制的尺寸以内，不会放大
	 *
	 * @param path 图片文件路径
	 * @param width 期望宽度，0表示不指定
	 * @param height 期望高度，0表示不指定
	 * @param maxWidth 最大宽度，0表示不限制
	 * @param maxHeight 最大高度，0表示不限制
	 * @return 读取失败返回null
	 */
	public static Bitmap loadBitmapFromFile(String path, int width, int height, int maxWidth, int maxHeight) {
		if (path == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and
			// returns no bitmap, so the size is known before any pixel memory is spent; an
			// unreadable file leaves both at -1.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// For example, width 0 with maxWidth 800 gives 800, width 500 with maxWidth 800 gives
			// 500, and both 0 gives 0, which leaves that side free.
			int limitWidth = limit(width, maxWidth);
			int limitHeight = limit(height, maxHeight);

			options.inJustDecodeBounds = false;
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, limitWidth, limitHeight);
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			// scaleToFit may recycle the decoded bitmap and return a new one, so only its return
			// value may be used.
			return scaleToFit(bitmap, limitWidth, limitHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 图片转为JPEG字节
	 *
	 * @param needRecycle 转换后是否回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, JPEGQUALITY, output);
		if (needRecycle) {
			// Recycling comes after compress has written every byte into the stream; with
			// needRecycle true, the caller must not use bmp afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 从图片中间截取最大的圆形，圆外透明，用于头像
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff000000);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

		// SRC_IN keeps source pixels only where the circle was drawn, so the corners stay
		// transparent. For example, a 300x200 image gives size 200, left 50 and top 0. The input
		// bitmap is neither changed nor recycled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 模糊图片，用作背景。先缩小再做两遍方框模糊，返回缩小后的模糊图，显示时由控件拉伸
	 *
	 * @param context 调用方传入的上下文，模糊本身不依赖它
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		// Shrinking by 8 on each side cuts the pixel work 64-fold; Math.max keeps an image under 8
		// pixels on a side at one pixel instead of zero.
		int width = Math.max(1, bitmap.getWidth() / BLURSCALE);
		int height = Math.max(1, bitmap.getHeight() / BLURSCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);

		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[width * height];
		// Each round blurs rows from pixels into temp, then columns from temp back into pixels, so
		// the finished result always ends up in pixels.
		for (int i = 0; i < 2; i++) {
			boxBlur(pixels, temp, width, height, BLURRADIUS, true);
			boxBlur(temp, pixels, width, height, BLURRADIUS, false);
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		output.setPixels(pixels, 0, width, 0, 0, width, height);
		// createScaledBitmap can return the source itself when the size is unchanged; recycling it
		// then would destroy the caller's bitmap.
		if (small != bitmap) {
			small.recycle();
		}
		return output;
	}

	/**
	 * 压缩拍照所得的图片数据：边长缩到上限以内，再逐步降低JPEG质量直到体积不超过上限
	 *
	 * @return 无法解码时返回null
	 */
	public static byte[] compressImage(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inJustDecodeBounds = false;
			// For example, a 4000x3000 photo samples at 2 to 2000x1500, because 4000/4 = 1000
			// falls below 1280. scaleToFit then shrinks it by 1280/2000 = 0.64 to 1280x960.
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, COMPRESSMAXSIDE, COMPRESSMAXSIDE);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap == null) {
				return null;
			}
			bitmap = scaleToFit(bitmap, COMPRESSMAXSIDE, COMPRESSMAXSIDE);

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
			// Quality steps down 90, 80 and so on, to 10 at the lowest; if quality 10 is still too
			// large, that result is returned anyway. reset drops the previous attempt before each
			// new encode.
			while (output.size() / 1024 > COMPRESSMAXKB && quality > 10) {
				quality -= 10;
				output.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
			}
			bitmap.recycle();
			return output.toByteArray();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 期望值与上限中较小的有效值，都未指定时返回0 */
	private static int limit(int wanted, int max) {
		if (wanted > 0 && max > 0) {
			return Math.min(wanted, max);
		}
		return wanted > 0 ? wanted : Math.max(max, 0);
	}

	/** 取2的幂作为采样率，解码结果仍不小于限制尺寸，之后再精确缩放 */
	private static int calculateInSampleSize(int width, int height, int limitWidth, int limitHeight) {
		int inSampleSize = 1;
		// The loop doubles the sample size while one more halving still leaves each limited side
		// at or above its limit. The third clause stops at 1 when neither side has a limit, since
		// the first two clauses would then always hold.
		while ((limitWidth <= 0 || width / (inSampleSize * 2) >= limitWidth)
				&& (limitHeight <= 0 || height / (inSampleSize * 2) >= limitHeight)
				&& (limitWidth > 0 || limitHeight > 0)) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** 按比例缩小到限制尺寸以内，已在范围内则原样返回 */
	private static Bitmap scaleToFit(Bitmap bitmap, int limitWidth, int limitHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = 1f;
		if (limitWidth > 0 && width > limitWidth) {
			scale = Math.min(scale, (float) limitWidth / width);
		}
		if (limitHeight > 0 && height > limitHeight) {
			scale = Math.min(scale, (float) limitHeight / height);
		}
		if (scale >= 1f) {
			return bitmap;
		}
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		// When a new bitmap is made, the input is recycled, so callers must keep only the returned
		// bitmap.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 一维方框模糊，对每个通道取半径内的平均值，边缘像素重复使用
	 *
	 * @param horizontal true按行模糊，false按列模糊
	 */
	private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[index(line, clamp(i, length), width, horizontal)];
				// The unsigned shift keeps alpha at 0 to 255; a signed shift would make any alpha
				// above 127 negative.
				a += (p >>> 24);
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Each output is the window sum divided by the 17-pixel window. The window then
				// slides one step: the pixel at i-radius leaves and the one at i+radius+1 enters,
				// with clamp repeating edge pixels, so each pixel costs the same work whatever the
				// radius.
				out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
						| ((g / window) << 8) | (b / window);
				int pOut = in[index(line, clamp(i - radius, length), width, horizontal)];
				int pIn = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int index(int line, int pos, int width, boolean horizontal) {
		return horizontal ? line * width + pos : pos * width + line;
	}

	private static int clamp(int pos, int length) {
		return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
	}
}
