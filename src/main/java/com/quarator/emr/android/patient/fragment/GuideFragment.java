/*
 * One page of a three-page introductory guide, where the page index picks the layout and its three
 * images. The index is set through setPageIndex before the view is built and is saved in the
 * instance state, so a recreated page keeps it. Only the last page has a go button. It finishes
 * the host, marks the guide as visited in preferences and opens the workbench when logged in, or
 * the login screen otherwise. Images are loaded as bitmaps and released when the view is
 * destroyed.
 */
package com.quarator.emr.android.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.PreferenceUtils;
import com.quarator.emr.android.patient.activity.LoginActivity;
import com.quarator.emr.android.patient.activity.WorkbenchActivity;
import com.quarator.emr.android.patient.common.BykApplication;
import com.quarator.emr.patient.android.R;

public class GuideFragment extends Fragment {

	private View mOwnView;
	
	/**
	 * 0 and 1 pick the first two pages; any other value, negatives included, gives the third page.
	 */
	private int mPageIndex = 0;

	private Button mButtonGo;
	private ImageView mImageViewMain, mImageViewSlogan, mImageViewTop;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page the system re-creates gets its saved index back.
		if(savedInstanceState != null)
			mPageIndex = savedInstanceState.getInt("pageIndex");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageIndex", mPageIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(mPageIndex == 0)
		{
			mOwnView = inflater.inflate(R.layout.fragment_guide_1, container, false);			
		}
		else if(mPageIndex == 1)
		{
			mOwnView = inflater.inflate(R.layout.fragment_guide_2, container, false);
		}
		else
		{
			mOwnView = inflater.inflate(R.layout.fragment_guide_3, container, false);
			
			mButtonGo = (Button) mOwnView.findViewById(R.id.btn_go);	
			mButtonGo.setOnClickListener(mListener);
		}
		
		// Every guide layout must contain all three image views, since they are looked up and
		// filled for each page.
		mImageViewMain = (ImageView) mOwnView.findViewById(R.id.iv_main);
		mImageViewSlogan = (ImageView) mOwnView.findViewById(R.id.im_slogan);
		mImageViewTop = (ImageView) mOwnView.findViewById(R.id.im_top);
		setupImageView();
		
		return mOwnView;
	}
	
	private void setupImageView(){
		if(mPageIndex == 0)
		{
			mImageViewMain.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page1_main));
			mImageViewSlogan.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page1_slogan));
			mImageViewTop.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page1_top));
		}
		else if(mPageIndex == 1)
		{
			mImageViewMain.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page2_main));
			mImageViewSlogan.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page2_slogan));
			mImageViewTop.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page2_top));
		}
		else
		{
			mImageViewMain.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page3_main));
			mImageViewSlogan.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page3_slogan));
			mImageViewTop.setImageBitmap(ImageHelper.readBitMap(getActivity(),
					R.drawable.guide_page3_top));
		}
	}

	/**
	 * Shared by the button; only R.id.btn_go does anything.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_go:
				// The host is finished before the next screen starts, so pressing back there does
				// not return to the guide.
				GuideFragment.this.getActivity().finish();	
				PreferenceUtils.getInstance(GuideFragment.this.getActivity()).setGuidePageVisited();
				if(BykApplication.getInstance().isLogin())
				{
					Intent mIntent = new Intent(GuideFragment.this.getActivity(),
							WorkbenchActivity.class);
					startActivity(mIntent);
				}
				else
				{
					Intent mIntent = new Intent(GuideFragment.this.getActivity(),
							LoginActivity.class);
					startActivity(mIntent);
				}
				break;
			default:
				break;
			}

		}
	};

	public int getPageIndex() {
		return mPageIndex;
	}

	/**
	 * Must be called before the view is created; a later change takes effect only when the view is
	 * rebuilt.
	 */
	public void setPageIndex(int mPageIndex) {
		this.mPageIndex = mPageIndex;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases each image view's bitmap when the view goes, since onCreateView loads new ones
		// each time.
		ImageHelper.releaseImageView(mImageViewMain);
		ImageHelper.releaseImageView(mImageViewTop);
		ImageHelper.releaseImageView(mImageViewSlogan);
	}

}
