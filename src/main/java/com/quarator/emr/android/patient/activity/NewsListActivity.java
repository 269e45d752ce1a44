/*
 * Shows health knowledge: headlines in a slide pager and other articles in a list, and tapping an
 * article opens its content address in ArticleActivity. The knowledge manager may still be loading
 * when the screen opens. showKnowledge therefore checks the data and, while both lists are empty,
 * reschedules itself through mHandler every second. Adapters are attached only once some data
 * exists.
 */
package com.quarator.emr.android.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quarator.emr.android.common.data.KnowledgeDataManager;
import com.quarator.emr.android.common.entity.Knowledge;
import com.quarator.emr.android.patient.adapter.ArticleAdapter;
import com.quarator.emr.android.patient.adapter.SlideAdapter;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;

/**
 * 健康知识：头条以幻灯片显示，其他文章以列表显示，点击打开文章页面
 */
public class NewsListActivity extends BaseActivity {

	/** 患者端的知识库 */
	private static final int KNOWLEDGE_MODE_PATIENT = 2;

	private Button mBackButton;
	private ViewPager mSlidePager;
	private ListView mArticleList;

	/**
	 * Created with the activity on the main thread, so the retries run there and can touch the
	 * views.
	 */
	private Handler mHandler = new Handler();

	/** 知识库还在后台读取时，每秒再看一次 */
	private Runnable mShowKnowledgeTask = new Runnable() {
		@Override
		public void run() {
			showKnowledge();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);

		mBackButton = (Button) findViewById(R.id.btnback);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSlidePager = (ViewPager) findViewById(R.id.vpheadline);
		mArticleList = (ListView) findViewById(R.id.lvarticle);
		mArticleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Knowledge item = (Knowledge) parent.getItemAtPosition(position);
				// Items with no content address do nothing when tapped.
				if (item.getContentUrl() != null && item.getContentUrl().length() > 0) {
					Intent i = new Intent(NewsListActivity.this, ArticleActivity.class);
					i.putExtra("url", item.getContentUrl());
					startActivity(i);
				}
			}
		});
		// First attempt. If no data is present yet, this starts the one-second retry loop.
		showKnowledge();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending retry so showKnowledge does not run against a destroyed activity.
		mHandler.removeCallbacks(mShowKnowledgeTask);
		super.onDestroy();
	}

	private void showKnowledge() {
		KnowledgeDataManager manager = KnowledgeDataManager.getInstance(this, KNOWLEDGE_MODE_PATIENT);
		// Retries only while both lists are empty, so it keeps polling once a second for as long
		// as nothing arrives. As soon as either list has items, both adapters are set.
		if (manager.getHeadlineList().isEmpty() && manager.getArticleList().isEmpty()) {
			mHandler.postDelayed(mShowKnowledgeTask, 1000);
			return;
		}
		// SlideAdapter在构造时生成所有页面，所以列表读到后才创建
		mSlidePager.setAdapter(new SlideAdapter(this, manager.getHeadlineList()));
		// An empty article list still gets an adapter here when only headlines arrived.
		mArticleList.setAdapter(new ArticleAdapter(this, manager.getArticleList()));
	}
}
