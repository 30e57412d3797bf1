/*
 * Builds directory paths of the form <disk cache dir>/37_game_sdk/<sub>/ for download and config
 * files, creating the directory when needed. Both public getters go through the lazily created
 * singleton and share getPathByDir.
 */
package com.cyrelia.common.data.external;

import android.os.Environment;

import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.SqFileUtil;

import java.io.File;

/**
 * 存放在外部的数据管理类
 */
public class SqExternalFileManager {

    private static SqExternalFileManager sInstance;
    private final String ParentDir = "37_game_sdk";

    private SqExternalFileManager() {
    }

    public static SqExternalFileManager getInstance() {
        if (null == sInstance) {
            sInstance = new SqExternalFileManager();
        }
        return sInstance;
    }

    /**
     * 获取下载目录
     *
     * @return
     */
    public String getDownloadPath() {
        return getPathByDir("download");
    }

    /**
     * 获取配置目录
     *
     * @return
     */
    public String getConfigPath() {
        return getPathByDir("config");
    }

    private String getPathByDir(String dir) {
        String sdpath = null;
// 判断是否存在SD卡
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        // When external storage is not mounted the method returns null, so callers must handle a
        // null path.
        if (sdCardExist) {
            File dirFile = new File(SqFileUtil.getDiskCacheDir(SqThreadHelper.getContext()) + File.separator + ParentDir + File.separator + dir);
            try {
                // mkdirs is skipped only when a non-directory file already occupies the path; any
                // exception is just logged, and the path is still returned.
                if (!dirFile.exists() || dirFile.isDirectory()) {
                    dirFile.mkdirs();
                }
                SqLogUtil.i("[sq_sd_dir] = " + dirFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                SqLogUtil.e("[sq_sd_dir] err = " + e.getMessage());
            }
            // The returned path ends with a separator, so a caller can append a file name
            // directly, e.g. .../config/ + name.
            sdpath = dirFile.getAbsolutePath() + File.separator;
        }
        return sdpath;
    }
}
