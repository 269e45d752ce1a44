/*
 * Keeps one process-wide manager for a single mode and fills its headline and article lists from
 * the server in the background. getInstance replaces the instance when the mode changes. It starts
 * a LoadKnowledgeTask only when no load is running and both lists are empty. The task fetches a
 * JSON array off the main thread, and onPostExecute then rebuilds both lists and has each item
 * cache its image and page. Callers get the live lists, so they see them empty until the task
 * finishes and then filled in place.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.quarator.emr.android.common.entity.Knowledge;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.ImageHelper;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 知识库管理器：后台读取知识列表（RestClient.getApiUrl() + "/knowledge/" + mode），
 * 分为头条和文章两个列表，并让每一项缓存其页面和图片。
 * mode 1为医生端，否则为患者端。
 */
public class KnowledgeDataManager {
	/**
	 * Only one manager exists at a time; asking for another mode discards the old one together
	 * with its lists.
	 */
	private static KnowledgeDataManager instance = null;

	private Context mContext = null;
	private int mMode;
	/**
	 * Prevents a second load from starting while one is in flight; it is set in getInstance and
	 * cleared in onPostExecute whether or not the load worked.
	 */
	private boolean mLoading = false;
	private ArrayList<Knowledge> mHeadlineList = new ArrayList<Knowledge>();
	private ArrayList<Knowledge> mArticleList = new ArrayList<Knowledge>();

	private KnowledgeDataManager(Context context, int mode) {
		mContext = context.getApplicationContext();
		mMode = mode;
	}

	/**
	 * 取得mode的管理器；列表还没有读到时开始读取
	 */
	public static synchronized KnowledgeDataManager getInstance(Context context, int mode) {
		if (instance == null || instance.mMode != mode) {
			instance = new KnowledgeDataManager(context, mode);
		}
		// Empty lists mean nothing has loaded yet or the last load failed. A server answer with no
		// items also leaves them empty, so each later call retries.
		if (!instance.mLoading && instance.mHeadlineList.isEmpty() && instance.mArticleList.isEmpty()) {
			instance.mLoading = true;
			instance.new LoadKnowledgeTask().execute();
		}
		return instance;
	}

	/** 头条（幻灯片） */
	public ArrayList<Knowledge> getHeadlineList() {
		return mHeadlineList;
	}

	/** 文章列表 */
	public ArrayList<Knowledge> getArticleList() {
		return mArticleList;
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		ImageHelper.saveBitmap(bitmap, path);
	}

	private class LoadKnowledgeTask extends AsyncTask<Void, Void, Knowledge[]> {
		@Override
		protected Knowledge[] doInBackground(Void... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(RestClient.getApiUrl() + "/knowledge/" + mMode)
						.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
				// Gson maps the response body straight to an array. An HTTP error, a timeout or a
				// parse error lands in the catch and yields null.
				Knowledge[] items = new Gson().fromJson(reader, Knowledge[].class);
				reader.close();
				return items;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * 图片按各自列表中的序号缓存（pheadlinebmp<i>.png、particlebmp<i>.png，与SlideAdapter和
		 * ArticleAdapter一致），页面按整个列表中的序号缓存（contenthtm<i>.htm）
		 */
		@Override
		protected void onPostExecute(Knowledge[] items) {
			mLoading = false;
			// On failure the lists stay as they were, which is empty. Because mLoading is already
			// false, the next getInstance call starts a new load.
			if (items == null) {
				return;
			}
			mHeadlineList.clear();
			mArticleList.clear();
			// Example: the items [headline, article, headline] cache pheadlinebmp0.png,
			// particlebmp0.png and pheadlinebmp1.png, while setContentUrl gets the indexes 0, 1
			// and 2.
			for (int i = 0; i < items.length; i++) {
				Knowledge item = items[i];
				if (item.isIsHeadline()) {
					item.saveBMP(FileCache.getInstance().getNewImageFilePathWithNoTimeStamp(
							"pheadlinebmp" + mHeadlineList.size() + ".png"));
					mHeadlineList.add(item);
				} else {
					item.saveBMP(FileCache.getInstance().getNewImageFilePathWithNoTimeStamp(
							"particlebmp" + mArticleList.size() + ".png"));
					mArticleList.add(item);
				}
				item.setContentUrl(item.getContentUrl(), i, mMode, mContext);
			}
		}
	}
}
