/*
 * Reports the total size and the free space of the primary external storage in bytes, and returns
 * 0 when that storage is not mounted. Both methods branch on SDK level. Below API 18 they multiply
 * a block count by the block size; from API 18 on they use the byte-valued StatFs getters.
 */
package com.evrovan.medicinelib.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtil {
    /**
     * 返回文件系统总容量
     *
     * @return 总字节数,未挂载时返回0
     */
    public static long getStorageSize() {
        long totalSize = 0;
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                // Both factors are held as long, so the product is computed in 64 bits and large
                // volumes do not wrap.
                totalSize = totalBlocks * blockSize;
            } else {
                totalSize = stat.getTotalBytes();
            }
        }
        return totalSize;
    }

    /**
     * 返回文件系统剩余空间
     *
     * @return 剩余字节数,未挂载时返回0
     */
    public static long getStorageAvailableSize() {
        long availableSize = 0;
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = stat.getBlockSize();
                // Counts only the blocks available to applications, which can be fewer than all
                // free blocks.
                long availableBlocks = stat.getAvailableBlocks();
                availableSize = availableBlocks * blockSize;
            } else {
                availableSize = stat.getAvailableBytes();
            }
        }
        return availableSize;
    }
}
