/*
 * Pages through a list of Knowledge items as image slides; tapping a slide opens its content URL
 * in ArticleActivity. All page views are built once in the constructor. instantiateItem and
 * destroyItem only add and remove these stored views, so the page count stays fixed to the list
 * passed in.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarator.emr.android.common.entity.Knowledge;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.patient.activity.ArticleActivity;
import com.quarator.emr.patient.android.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SlideAdapter extends PagerAdapter{
	private ArrayList<Knowledge> mContents;
	/**
	 * Holds one inflated page per item, at the same index as mContents.
	 */
	private ArrayList<View> mViews=new ArrayList<View>();
	private Context mContext;
	
	public SlideAdapter(Context context,ArrayList<Knowledge> contents){
		this.mContents=contents;
		this.mContext=context;
		instantiateViews();
	}
	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
		
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View viewL=mViews.get(position);
		container.addView(viewL);
		return viewL;
	}
	@Override
	public int getItemPosition(Object object) {
	       // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged, so
	       // it reattaches pages from mViews.
	       return PagerAdapter.POSITION_NONE;
	   }
	private byte[] getBytes(Bitmap bitmap) {  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();   
	    bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);  
	    return baos.toByteArray();  
	} 
	
	private void instantiateViews(){
		for(int i=0;i<mContents.size();i++){
			View v = LayoutInflater.from(mContext).inflate(R.layout.picslide, null);
			final Knowledge item=mContents.get(i);
			ImageView iv=(ImageView)v.findViewById(R.id.pic);
			String sFileName;
			// A content URL starting with "/storage" reads the image from the file cache, using a
			// name built from the index (index 2 gives pheadlinebmp2.png). Any other item uses its
			// large image path as the URI.
			if(item.getContentUrl()!=null&&item.getContentUrl().startsWith("/storage"))
				sFileName = FileCache.getInstance().getNewImageFilePathWithNoTimeStamp( "pheadlinebmp" +i+ ".png");
			else sFileName = item.getImg_Large();
			Uri uri=Uri.parse(sFileName);
			iv.setImageURI(uri);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty content URL makes the tap do nothing.
					if(item.getContentUrl()!=null&&item.getContentUrl().length()>0)
					{
						Intent i = new Intent();
						i.setClass(mContext, ArticleActivity.class);
						i.putExtra("url", item.getContentUrl());
						mContext.startActivity(i);
					}
				}
			});
			mViews.add(v);
		}
	}
}
