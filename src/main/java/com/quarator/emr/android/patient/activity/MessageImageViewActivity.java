/*
 * Shows a doctor chat's image messages full screen in a swipeable pager, opening on the message
 * whose local id came in the intent. The intent's two extras pick the chat and the starting page.
 * The adapter builds one ImageView per page from the activity's message list. Each page prefers a
 * local file to the server address, and a tap on any page closes the screen.
 */
package com.quarator.emr.android.patient.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.data.InstantMessageDataManager;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;

import java.util.List;

/**
 * 全屏查看与一位医生聊天中的所有图片，左右翻页，从点击的那张（"current_id"，消息的本地id）开始；
 * "toUser_id"为医生的服务器id。点击图片返回。
 */
public class MessageImageViewActivity extends BaseActivity {

	/**
	 * Loaded once in onCreate; its order is the pager's page order, and the adapter indexes it by
	 * position.
	 */
	private List<InstantMessageEntity> mImageMessages;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_image);

		// Defaults to 0 when the extra is missing, so the pager opens on the first page unless
		// some message has id 0.
		int currentId = getIntent().getIntExtra("current_id", 0);
		long toUserId = getIntent().getLongExtra("toUser_id", 0);
		mImageMessages = InstantMessageDataManager.getInstance(this).SearchAllImageMessages(toUserId);
		mImageLoader = new ImageLoader(this, R.drawable.default_img, 800);

		ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
		pager.setAdapter(new ImagePagerAdapter());
		// No break: if several messages matched, the last one would win. With no match the pager
		// stays on page 0.
		for (int i = 0; i < mImageMessages.size(); i++) {
			if (mImageMessages.get(i).getId() == currentId) {
				pager.setCurrentItem(i);
			}
		}
	}

	/**
	 * Works on the outer activity's fields, so the list must be loaded before setAdapter is
	 * called.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageMessages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the whole
			// check.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh view per page, never reused; destroyItem takes it out of the container when
			// the pager drops the page.
			ImageView imageView = new ImageView(MessageImageViewActivity.this);
			InstantMessageEntity entity = mImageMessages.get(position);
			// 自己发的图片有本地文件，收到的图片从服务器下载
			if (FileUtils.fileIsExists(entity.getFilePath())) {
				mImageLoader.DisplayImage(entity.getFilePath(), imageView);
			} else {
				// Used when the local path is missing or the file is gone, so the image is fetched
				// from the document address.
				mImageLoader.DisplayImage(entity.getInstantMessage().getDocUrl(), imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
