/*
 * Checks the health knowledge feed. KnowledgeDataManager in mode 2 loads headlines and articles
 * and keeps each item's page and picture as local files, and NewsListActivity and ArticleActivity
 * show them. Before each test loadFeed clears the manager's static instance by reflection, so
 * every test starts its own load, then waits until all four items' files exist. The
 * "ContentFilePathp" preferences map a remote page address to its local copy. The tests expect
 * ArticleActivity's WebView to load the local file URL when such an entry exists, and the remote
 * address otherwise.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarator.emr.android.AppTestCase;
import com.quarator.emr.android.common.data.KnowledgeDataManager;
import com.quarator.emr.android.common.entity.Knowledge;
import com.quarator.emr.patient.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeTest extends AppTestCase {

	private KnowledgeDataManager mKnowledge;

	/** Loads the feed as the start screen does (mode 2) and waits until Knowledge has cached its pictures and pages. */
	@Before
	public void loadFeed() throws Exception {
		// Clears the static instance field so the getInstance call below builds and loads a new
		// manager.
		Field instance = KnowledgeDataManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		mKnowledge = KnowledgeDataManager.getInstance(app, 2);
		waitFor(this::cached);
	}

	/**
	 * Headlines are checked for their large picture and articles for their small one. The result
	 * is false until every file exists and there are exactly four items, two headlines and two
	 * articles.
	 */
	private boolean cached() {
		List<Knowledge> all = new ArrayList<Knowledge>(mKnowledge.getHeadlineList());
		all.addAll(mKnowledge.getArticleList());
		for (Knowledge k : all) {
			if (!new File(k.getContentUrl()).exists() || !new File(k.isIsHeadline() ? k.getImg_Large() : k.getImg_Small()).exists()) {
				return false;
			}
		}
		return all.size() == 4;
	}

	private static int pictureWidth(ImageView iv) {
		// Assumes a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void knowledgeScreenListsHeadlinesAndArticlesWithPicturesAndTitles() {
		NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) a.findViewById(R.id.vpheadline);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(160, pictureWidth((ImageView) pager.getChildAt(0).findViewById(R.id.pic)));

		ListView list = (ListView) a.findViewById(R.id.lvarticle);
		assertEquals(2, list.getCount());
		// The row is built through the adapter, so it does not depend on which rows the list has
		// laid out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("运动与血压", ((TextView) row.findViewById(R.id.tvtitle)).getText().toString());
		assertEquals(160, pictureWidth((ImageView) row.findViewById(R.id.ivthumb)));
	}

	@Test
	public void aHeadlineWithoutAPageShowsItsPictureAndOpensNothing() {
		// Changes the manager's own item before the screen reads the list, so the second headline
		// has no page.
		mKnowledge.getHeadlineList().get(1).setContentUrl(null);
		NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) a.findViewById(R.id.vpheadline);
		assertEquals(2, pager.getAdapter().getCount());
		ImageView picture = (ImageView) pager.getChildAt(1).findViewById(R.id.pic);
		assertEquals(160, pictureWidth(picture));
		picture.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void openingAHeadlineAndAnArticleShowsItsCachedPage() throws Exception {
		// the first headline's page is kept with its first picture, and its remote address points at the copy
		assertEquals(2, mKnowledge.getHeadlineList().size());
		assertEquals("运动与血压", mKnowledge.getArticleList().get(1).getTitle());
		Knowledge first = mKnowledge.getHeadlineList().get(0);
		// Reads the cached page from the local path the item's content URL now holds.
		String page = new String(Files.readAllBytes(new File(first.getContentUrl()).toPath()), StandardCharsets.UTF_8);
		assertTrue(first.getContentUrl().endsWith("contenthtm0.htm"));
		assertTrue(page.contains("高血压患者的日常饮食"));
		String picture = first.getContentUrl().replace("contenthtm0.htm", "contentbmp0.png");
		// The page must point at the picture saved beside it, and contain no remote address at
		// all.
		assertTrue(page.contains("<img src=\"" + picture + "\""));
		assertFalse(page.contains("http://"));
		assertTrue(new File(picture).length() > 0);
		assertTrue(app.getSharedPreferences("ContentFilePathp", 0).getAll().containsValue(first.getContentUrl()));
		assertTrue(new File(first.getImg_Large()).length() > 0);

		NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		idle();
		((ViewPager) a.findViewById(R.id.vpheadline)).getChildAt(0).findViewById(R.id.pic).performClick();
		String opened = openedPage(shadowOf(a).getNextStartedActivity());
		assertTrue(new String(Files.readAllBytes(new File(opened.substring(7)).toPath()), "UTF-8").contains("高血压患者的日常饮食"));

		ListView list = (ListView) a.findViewById(R.id.lvarticle);
		list.performItemClick(null, 0, 0);
		assertEquals("file://" + mKnowledge.getArticleList().get(0).getContentUrl(), openedPage(shadowOf(a).getNextStartedActivity()));

		// the remote address of a page that was downloaded before opens the local copy too
		Map<String, ?> cache = app.getSharedPreferences("ContentFilePathp", 0).getAll();
		// Takes whichever entry comes first; all cached keys are remote addresses.
		String remote = cache.keySet().iterator().next();
		assertTrue(remote.startsWith("http://"));
		assertEquals("file://" + cache.get(remote), openedPage(new Intent(app, ArticleActivity.class).putExtra("url", remote)));
	}

	@Test
	public void anArticleWhosePageCannotBeDownloadedOpensItsRemoteAddress() throws Exception {
		// Binding port 0 picks a free loopback port. Closing the socket straight away leaves
		// nothing listening, so the download fails.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String remote = "http://127.0.0.1:" + gone.getLocalPort() + "/files/article9.html";
		gone.close();
		Knowledge item = new Knowledge();
		item.setContentUrl(remote, 4, 2, app);
		// Waits for the download attempt to finish before checking that the item and the
		// preferences were left unchanged.
		joinThreads("SaveContentThread");
		assertEquals(remote, item.getContentUrl());
		assertFalse(app.getSharedPreferences("ContentFilePathp", 0).contains(remote));
		assertEquals(remote, openedPage(new Intent(app, ArticleActivity.class).putExtra("url", remote)));
	}

	/**
	 * Checks the intent targets ArticleActivity, starts it with that intent, and returns the URL
	 * its WebView last loaded.
	 */
	private static String openedPage(Intent intent) {
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		return shadowOf((WebView) article.findViewById(R.id.wvarticle)).getLastLoadedUrl();
	}
}
