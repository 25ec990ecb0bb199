/*
 * Measures a file or a whole directory tree in bytes by summing file lengths recursively, and
 * renders a byte count as a short B, KB, MB or GB string.
 */
package com.pritarix.citizens.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算文件(夹)大小
 */
public class GetFileSize {

    /** 文件或文件夹的总字节数, 不存在时为0 */
    public long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a directory it cannot list, so such a directory adds 0 instead
        // of failing the whole sum.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    /** 转为B/KB/MB/GB */
    public String FormentFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Example: 1536 bytes gives 1.5, printed as 1.50KB.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
