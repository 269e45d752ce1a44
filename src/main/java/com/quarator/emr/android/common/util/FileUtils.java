/*
 * File helpers that treat a null or empty path as a missing file, plus a copy of a bundled asset
 * to a path on disk.
 */
package com.quarator.emr.android.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** 文件是否存在，空路径为不存在 */
	public static boolean fileIsExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** 删除文件，空路径或文件不存在时不做任何事 */
	public static boolean deleteFile(String path) {
		// Returns false both when there is nothing to delete and when deletion fails.
		return fileIsExists(path) && new File(path).delete();
	}

	/**
	 * 把assets中的文件拷贝到destPath，按需创建目录
	 */
	public static boolean copyAssetFile(Context context, String destPath, String assetPath) {
		try {
			File dest = new File(destPath);
			// A destPath with no parent folder makes getParentFile null, which lands in the catch
			// and returns false.
			dest.getParentFile().mkdirs();
			InputStream is = context.getAssets().open(assetPath);
			OutputStream os = new FileOutputStream(dest);
			Utils.CopyStream(is, os);
			is.close();
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
