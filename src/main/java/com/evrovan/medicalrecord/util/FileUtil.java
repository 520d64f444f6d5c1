/*
 * Path helpers over the library FileUtil: one builds a path inside an app-specific cache directory
 * obtained from Universal Image Loader's StorageUtils, the other checks whether a path exists.
 */
package com.evrovan.medicalrecord.util;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;

import java.io.File;

public class FileUtil extends com.evrovan.medicinelib.util.FileUtil {

    public static String createExternalFilePath(String fileDir, String fileName) {
        File dest = StorageUtils.getOwnCacheDirectory(MedicalRecordApplication.getInstance(), fileDir);
        // A missing directory gives null; otherwise the path is returned without creating the
        // file.
        if (!dest.exists()) {
            return null;
        }
        File f = new File(dest, fileName);
        return f.getAbsolutePath();
    }

    public static boolean isExists(String filePath) {
        // A null path throws from the File constructor.
        File f = new File(filePath);
        return f.exists();
    }
}
