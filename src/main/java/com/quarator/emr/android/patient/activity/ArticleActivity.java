/*
 * Opens an article in a WebView, preferring a local copy: the url extra is looked up in shared
 * preferences, and if it maps to an existing file that file is loaded, otherwise the url itself.
 */
package com.quarator.emr.android.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;

import java.io.File;

/**
 * 文章页面；url是远程地址，或Knowledge缓存的本地文件
 */
public class ArticleActivity extends BaseActivity {

	private Button mBackButton;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);

		mBackButton = (Button) findViewById(R.id.btnback);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.wvarticle);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		mWebView.setWebViewClient(new WebViewClient());

		String url = getIntent().getStringExtra("url");
		// Knowledge以远程地址为键把本地文件路径存在"ContentFilePathp"（患者端）里
		String path = getSharedPreferences("ContentFilePathp", MODE_PRIVATE).getString(url, url);
		// The url is its own default, so an unmapped remote address fails this file check and is
		// loaded from the network.
		if (new File(path).exists()) {
			mWebView.loadUrl("file://" + path);
		} else {
			mWebView.loadUrl(url);
		}
	}
}
