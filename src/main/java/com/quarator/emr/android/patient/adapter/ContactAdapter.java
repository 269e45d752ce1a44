/*
 * An adapter for the contact list that also serves as the section index for the letter Sidebar. It
 * expects the doctors to be sorted by getHeader already. getView shows a letter title on the first
 * row of each run of equal headers. getSections rebuilds the section names and their first-row
 * positions on every call. The two position lookups then read from those lists.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.patient.easemob.widgets.Sidebar;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录适配器：列表已按首字母(getHeader)排好序，每组第一行显示字母标题；
 * 一行对应列表中的一个医生，分组供Sidebar定位。
 */
public class ContactAdapter extends ArrayAdapter<DoctorPatientEntity> implements SectionIndexer {

	private int mResource;
	private ImageLoader mAvatarLoader;
	/**
	 * mSections and mSectionPositions are parallel lists: entry i holds a section name and the row
	 * where it starts. Only getSections fills them.
	 */
	private List<String> mSections = new ArrayList<String>();
	private List<Integer> mSectionPositions = new ArrayList<Integer>();

	/**
	 * @param sidebar 按本适配器的分组移动列表的字母条
	 */
	public ContactAdapter(Context context, int resource, List<DoctorPatientEntity> objects, Sidebar sidebar) {
		// The sidebar parameter is not kept; the Sidebar finds this adapter through its ListView
		// instead.
		super(context, resource, objects);
		mResource = resource;
		mAvatarLoader = new ImageLoader(context, R.drawable.icon_avatar_default, 100);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are reused; the header visibility is always set below, so a reused row never
			// keeps a stale title.
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		DoctorPatientEntity entity = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.tv_header);
		// The title shows only where the header changes from the previous row. With headers A, A,
		// B, titles appear on rows 0 and 2.
		if (position == 0 || !entity.getHeader().equals(getItem(position - 1).getHeader())) {
			header.setText(entity.getHeader());
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		DoctorInfo doctor = entity.getDoctorPatient().getDoctorInfo();
		((TextView) convertView.findViewById(R.id.tv_name)).setText(doctor.getName());
		mAvatarLoader.DisplayImage(doctor.getAvatarUrl(), (ImageView) convertView.findViewById(R.id.iv_userhead));
		return convertView;
	}

	/**
	 * 每个首字母一组，按列表顺序
	 */
	@Override
	public Object[] getSections() {
		// Rebuilt from scratch on each call, so sections follow the current data after any change.
		mSections.clear();
		mSectionPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			String header = getItem(i).getHeader();
			// Compares only with the last section added, so a letter appears once only if equal
			// headers are next to each other.
			if (mSections.isEmpty() || !mSections.get(mSections.size() - 1).equals(header)) {
				mSections.add(header);
				mSectionPositions.add(i);
			}
		}
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Reads the positions from the most recent getSections call, so that call must come first;
		// an index outside the sections throws.
		return mSectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Walks back from the last section to the first that starts at or before the row. For
		// starts [0, 2, 5] and position 3, section 2 starts after 3, so the result is section 1.
		int section = mSectionPositions.size() - 1;
		while (section > 0 && mSectionPositions.get(section) > position) {
			section--;
		}
		// With no rows the start index is -1, and this clamps it to section 0.
		return Math.max(section, 0);
	}
}
