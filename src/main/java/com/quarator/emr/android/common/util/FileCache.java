/*
 * Builds absolute paths for the files the app keeps on external storage, each under a named
 * subfolder of the byk root that is created on first use. The single lazily created instance holds
 * the only state, the last timestamp handed out, so new images, thumbnails and recordings get
 * distinct names even when requested in the same millisecond. Paths derived from a url are stable:
 * the same url always maps to the same file, which lets callers treat an existing file as a cache
 * hit.
 */
package com.quarator.emr.android.common.util;

import android.os.Environment;

import java.io.File;

/**
 * 本地文件路径管理：数据库、会话、配置、图片和语音文件都放在SD卡的byk目录下，子目录按需创建。
 * The root is read from Environment on every call, so it follows the external storage directory.
 */
public class FileCache {

	private static final String ROOT_DIR = "byk";

	private static FileCache instance = null;

	/** 上次生成的文件时间戳，保证新文件名不重复 */
	private long mLastTime = 0;

	private FileCache() {
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	private String getDir(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT_DIR), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Ends with a separator so callers can append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	private synchronized long getTimeStamp() {
		// Each stamp is at least one above the previous, so two calls in the same millisecond, say
		// at 1000, yield 1000 and 1001; synchronized keeps concurrent callers from getting the
		// same value.
		mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
		return mLastTime;
	}

	/**
	 * 以url的MD5命名，保留其扩展名
	 */
	private String getNameByUrl(String url) {
		// Takes the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
		// url is used.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// An extension is kept only if the dot is within the last five characters, dot included:
		// photo.jpeg keeps .jpeg, while x.longext keeps nothing.
		String ext = (dot >= 0 && name.length() - dot <= 5) ? name.substring(dot) : "";
		return Utils.MD5(url) + ext;
	}

	public String getDBFilePath(String dbName) {
		return getDir("db") + dbName + ".db";
	}

	public String getSessionConfigFilePath() {
		return getDir("config") + "session.json";
	}

	/**
	 * One file per user id, such as config_42.json.
	 */
	public String getConfigFilePath(long userId) {
		return getDir("config") + "config_" + userId + ".json";
	}

	public String getNewImageFilePath() {
		// Timestamped names do not repeat within this instance, so a new capture does not
		// overwrite an earlier one.
		return getDir("image") + "IMG_" + getTimeStamp() + ".jpg";
	}

	public String getNewThumbnailImageFilePath() {
		return getDir("image") + "thumb_" + getTimeStamp() + ".jpg";
	}

	/**
	 * 图片另存为的目标文件
	 */
	public String getImageSaveAsFilePath() {
		return getDir("save") + "IMG_" + getTimeStamp() + ".jpg";
	}

	public String getNewImageFilePathByName(String url) {
		return getDir("image") + getNameByUrl(url);
	}

	public String getNewThumbnailImageFilePathByName(String url) {
		// Same name as the url's full image with a thumb_ prefix, so both live side by side in the
		// image folder.
		return getDir("image") + "thumb_" + getNameByUrl(url);
	}

	/**
	 * 新录音文件（AMR）
	 */
	public String getNewAudioFilePath() {
		return getDir("audio") + "VOICE_" + getTimeStamp() + ".amr";
	}

	public String getNewAudioFilePathByName(String url) {
		return getDir("audio") + getNameByUrl(url);
	}

	/**
	 * 固定文件名的缓存文件（知识库页面和图片）
	 */
	public String getNewImageFilePathWithNoTimeStamp(String fileName) {
		// The name is used as given, so the same name always reuses and overwrites one file.
		return getDir("image") + fileName;
	}
}
