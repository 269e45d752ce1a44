/*
 * Lets the caller pick images and returns their file paths as a String array under "all_path" with
 * RESULT_OK. The intent action sets the mode. The camera action skips the layout, launches the
 * system camera to write into a new cache file, and checks that file when the camera returns. The
 * other actions show every MediaStore image path, newest first, in a grid. Single pick returns the
 * tapped path at once. Multiple pick toggles paths in mSelectedPathList, which the adapter reads
 * to tick its check boxes, and the OK button returns that list in tap order.
 */
package com.quarator.emr.android.patient.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片选择，响应Action中的三个action：ACTION_PICK从相册（MediaStore）选一张，ACTION_MULTIPLE_PICK选多张，
 * ACTION_CAMERA由系统相机拍照到FileCache的新文件。选中的路径以String[] "all_path"返回（RESULT_OK），取消时不返回数据。
 */
public class CustomGalleryActivity extends BaseActivity {

	/**
	 * The only request this activity starts, so onActivityResult treats every other result as a
	 * failure.
	 */
	private final static int REQUEST_CODE_CAMERA = 1;

	private boolean mMultiple;

	/**
	 * Saved in onSaveInstanceState so the photo can still be found if the activity is recreated
	 * while the camera is in front.
	 */
	private String mCameraFilePath;

	private List<String> mImagePathList = new ArrayList<String>();

	private List<String> mSelectedPathList = new ArrayList<String>();

	private GalleryAdapter mAdapter;

	private Button mOkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Action.ACTION_CAMERA.equals(getIntent().getAction())) {
			// 相机返回前本界面可能被回收，照片路径随状态保存
			if (savedInstanceState != null) {
				// Saved state means the camera was already launched before recreation, so only the
				// path is restored and onActivityResult is awaited instead of starting a second
				// camera.
				mCameraFilePath = savedInstanceState.getString("camera_file_path");
				return;
			}
			mCameraFilePath = FileCache.getInstance().getNewImageFilePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full picture to this file rather than
			// returning it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
			return;
		}

		setContentView(R.layout.activity_gallery);
		// Every action other than multiple pick, ACTION_PICK included, runs in single-pick mode.
		mMultiple = Action.ACTION_MULTIPLE_PICK.equals(getIntent().getAction());
		findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mOkButton = (Button) findViewById(R.id.btnok);
		// Single mode returns on the first tap, so it has no OK button.
		mOkButton.setVisibility(mMultiple ? View.VISIBLE : View.GONE);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPaths(mSelectedPathList);
			}
		});

		// 相册中的图片，新的在前
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only projected column, which holds the file path.
				mImagePathList.add(cursor.getString(0));
			}
			cursor.close();
		}

		GridView gridView = (GridView) findViewById(R.id.gv_gallery);
		gridView.setEmptyView(findViewById(R.id.tv_gallery_empty));
		mAdapter = new GalleryAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mImagePathList.get(position);
				if (!mMultiple) {
					returnPaths(Collections.singletonList(path));
					return;
				}
				// remove returns false when the path was not selected, so one call both deselects
				// and decides whether to add; tapping A, B, A leaves [B].
				if (!mSelectedPathList.remove(path)) {
					mSelectedPathList.add(path);
				}
				// OK is enabled only while at least one path is selected, so an empty array is
				// never returned from here.
				mOkButton.setEnabled(mSelectedPathList.size() > 0);
				// Redraws the grid so getView re-reads mSelectedPathList and updates the check
				// boxes.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void returnPaths(List<String> paths) {
		Intent data = new Intent();
		data.putExtra("all_path", paths.toArray(new String[paths.size()]));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_file_path", mCameraFilePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful camera result whose file exists is returned; otherwise the possibly
		// partial file is deleted and the activity finishes with no data.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && FileUtils.fileIsExists(mCameraFilePath)) {
			returnPaths(Collections.singletonList(mCameraFilePath));
		} else {
			FileUtils.deleteFile(mCameraFilePath);
			finish();
		}
	}

	private class GalleryAdapter extends BaseAdapter {

		private ImageLoader imageLoader = new ImageLoader(CustomGalleryActivity.this);

		@Override
		public int getCount() {
			return mImagePathList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImagePathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CustomGalleryActivity.this).inflate(R.layout.gallery_item, parent, false);
			}
			String path = mImagePathList.get(position);
			imageLoader.DisplayImage(path, (ImageView) convertView.findViewById(R.id.iv_gallery_image));
			CheckBox selected = (CheckBox) convertView.findViewById(R.id.cb_gallery_select);
			selected.setVisibility(mMultiple ? View.VISIBLE : View.GONE);
			// The check state is recomputed from the selection list on every bind, so a recycled
			// convertView never keeps the tick of its previous image.
			selected.setChecked(mSelectedPathList.contains(path));
			return convertView;
		}
	}
}
