/*
 * Shows three GuideFragment pages in a swipeable ViewPager through FragmentAdapter.
 */
package com.quarator.emr.android.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.quarator.emr.android.patient.adapter.FragmentAdapter;
import com.quarator.emr.android.patient.common.BaseFragmentActivity;
import com.quarator.emr.android.patient.fragment.GuideFragment;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：三页GuideFragment，最后一页的按钮进入登录或首页
 */
public class GuideActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		List<Fragment> fragments = new ArrayList<Fragment>();
		// The page count is fixed at three, and each fragment is given its position, 0 to 2,
		// before it goes to the adapter.
		for (int i = 0; i < 3; i++) {
			GuideFragment page = new GuideFragment();
			page.setPageIndex(i);
			fragments.add(page);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
		pager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
	}
}
