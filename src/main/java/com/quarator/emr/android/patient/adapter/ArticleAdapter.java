/*
 * Binds a list of Knowledge articles to list rows showing a title, a formatted publish time and a
 * thumbnail. getView reuses rows through a ViewHolder kept in each row's tag. For each article it
 * then picks the thumbnail source: a cached PNG named after the row position when the content URL
 * is a local storage path, otherwise the article's small-image string.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarator.emr.android.common.entity.Knowledge;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {
	
	private Context mContext = null;
	/**
	 * Held by reference, not copied, so the row count and the items follow whatever the caller
	 * later does to this list.
	 */
	private List<Knowledge> mArticles = null;
	
	public ArticleAdapter(Context context, List<Knowledge> articles){
		mContext = context;
		mArticles = articles;
	}
	
	@Override
	public int getCount() {
		return mArticles.size();
	}

	@Override
	public Object getItem(int position) {
		return mArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Knowledge article = (Knowledge)getItem(position);		
		// A row is inflated and its three child views are looked up only once. A recycled row gets
		// its holder back from the tag, so only the text and image setters below run on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_article, null);
			holder = new ViewHolder();
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tvtitle);
			holder.tvTitle = tvTitle;
			TextView tvPTime = (TextView)convertView.findViewById(R.id.tvptime);
			holder.tvPTime = tvPTime;
			ImageView ivThumb = (ImageView)convertView.findViewById(R.id.ivthumb);
			holder.ivThumb = ivThumb;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tvTitle.setText(article.getTitle());
		// The publish time is multiplied by 1000L, so the product is computed as a long before
		// formatting; for example, a stored 1000 is passed on as 1,000,000.
		holder.tvPTime.setText(Utils.ConvertDateToString(article.getPublish_Time() * 1000L, "yyyy年MM月dd日 HH:mm"));
		holder.ivThumb.setDrawingCacheEnabled(true);
		String sFileName = "";
		// 说明是本地路径
		if (article.getContentUrl().startsWith("/storage")) {
			sFileName = FileCache.getInstance().getNewImageFilePathWithNoTimeStamp("particlebmp" + position + ".png");
		} else {
			sFileName = article.getImg_Small();
		}
		// Both sources go through Uri.parse and setImageURI, so a non-local article's small-image
		// string is used as the URI exactly as stored.
		Uri imageUri = Uri.parse(sFileName);
		holder.ivThumb.setImageURI(imageUri);
		return convertView;
	}
	
	
	private class ViewHolder {
		public TextView tvTitle;		
		public TextView tvPTime;
		public ImageView ivThumb;
	}
	
}
