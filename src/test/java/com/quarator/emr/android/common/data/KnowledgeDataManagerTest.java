package com.quarator.emr.android.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarator.emr.android.AppTestCase;
import com.quarator.emr.android.common.entity.Knowledge;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeDataManagerTest extends AppTestCase {

	private static boolean cached(List<Knowledge> items) {
		for (Knowledge k : items) {
			String picture = k.isIsHeadline() ? k.getImg_Large() : k.getImg_Small();
			if (k.getContentUrl().startsWith("http") || picture.startsWith("http")) {
				return false;
			}
		}
		return !items.isEmpty();
	}

	@Test
	public void knowledgeFeedLoadsAndAnArticlePageIsCachedWithItsFirstPicture() throws Exception {
		KnowledgeDataManager kdm = KnowledgeDataManager.getInstance(app, 0);
		List<Knowledge> all = new ArrayList<Knowledge>();
		for (int i = 0; i < 400 && !cached(all); i++) {
			Thread.sleep(50);
			idle();
			all.clear();
			all.addAll(kdm.getHeadlineList());
			all.addAll(kdm.getArticleList());
		}
		assertTrue(cached(all));
		assertEquals(2, kdm.getHeadlineList().size());
		assertEquals("运动与血压", kdm.getArticleList().get(1).getTitle());

		// the first headline's page is kept with its first picture, and its remote address points at the copy
		Knowledge first = kdm.getHeadlineList().get(0);
		String page = new String(Files.readAllBytes(new File(first.getContentUrl()).toPath()), StandardCharsets.UTF_8);
		assertTrue(first.getContentUrl().endsWith("contenthtm0.htm"));
		assertTrue(page.contains("高血压患者的日常饮食"));
		String picture = first.getContentUrl().replace("contenthtm0.htm", "contentbmp0.png");
		assertTrue(page.contains("<img src=\"" + picture + "\""));
		assertFalse(page.contains("http://"));
		assertTrue(new File(picture).length() > 0);
		assertTrue(app.getSharedPreferences("ContentFilePathp", 0).getAll().containsValue(first.getContentUrl()));
		assertTrue(new File(first.getImg_Large()).length() > 0);
	}
}
