/*
 * Shows the signed-in patient's profile and lets the user edit it and send the changes. On create
 * it binds the views, starts in read-only mode and shows the locally stored profile. When the
 * device is online it then refreshes the profile from the server through getUserProfileTask and
 * saves the reply locally. In edit mode each panel opens a picker dialog that writes formatted
 * text such as "172cm" into its edit field, and submitChange parses that text back into a
 * PatientFull before getSubmitUserProfileTask sends it. Avatar changes go through an image-picking
 * activity and UploadAvatarImageTask, and mUserProfile is the profile that both setViewData and
 * editProfile read.
 */
package com.quarator.emr.android.patient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.SystemDataManager;
import com.quarator.emr.android.common.entity.AvatarImageUrl;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.common.widgets.CustomDatePickerDialog;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import retrofit.mime.TypedFile;

public class UserProfileActivity extends BaseActivity {
	/**
	 * Read-only labels, shown when not in edit mode; setViewMode shows these or the edit widgets
	 * below, never both at once.
	 */
	private TextView mName;
	private TextView mBirthday;
	private TextView mGender;
	private TextView mHeight;
	private TextView mWeight;
	private TextView mEthnicity;
	private TextView mSmoking;
	private TextView mDiabetes;
	
	/**
	 * Edit-mode widgets. Only the name is typed; every other field is a TextView whose text is set
	 * by a dialog and parsed back in submitChange.
	 */
	private EditText mNameEdit;
	private TextView mBirthdayEdit;
	private TextView mGenderEdit;
	private TextView mHeightEdit;
	private TextView mWeightEdit;
	private TextView mEthnicityEdit;
	private TextView mSmokingEdit;
	private TextView mDiabetesEdit;
	
	/**
	 * Clickable panels around the edit TextViews; each one routes through mListener to its picker
	 * dialog.
	 */
	private RelativeLayout mBirthdayEditPanel;
	private RelativeLayout mGenderEditPanel;
	private RelativeLayout mHeightEditPanel;
	private RelativeLayout mWeightEditPanel;
	private RelativeLayout mEthnicityEditPanel;
	private RelativeLayout mSmokingEditPanel;
	private RelativeLayout mDiabetesEditPanel;
	private LinearLayout mPanelActionBar;
	
	private Button mBackButton;
	private Button mEditButton;
	private Button mCancelButton;
	private Button mSubmitButton;
	private ImageView mImageAvatar;
	
	/**
	 * Loads the avatar from a URL into mImageAvatar, using R.drawable.icon_avatar_default as its
	 * default image.
	 */
	public ImageLoader imageLoader;
	
	/**
	 * Pending choices from the open picker dialogs. They are copied into the matching edit field
	 * only when the dialog's positive button is pressed.
	 */
	private String mSelectedGender = "";
	private String mSelectedTrueFalse = "";
	private String mSelectedHeight = "";
	private String mSelectedWeight = "";
	private String mSelectedethnicity = "";
	
	/**
	 * Request code shared by the camera and album intents, so onActivityResult handles both in the
	 * same way.
	 */
	private final static int REQUEST_CODE_PICK_CUSTOM_IMAGE = 2;
	/**
	 * Profile currently on screen. It is set from local storage, from the server reply, or from
	 * the edited copy just before it is submitted.
	 */
	private PatientFull mUserProfile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userprofile);
		// The image loader is built before any profile data arrives, because setViewData may
		// already use it on the cached profile.
		imageLoader=new ImageLoader(this, R.drawable.icon_avatar_default, 100);
		// Views must be bound before setViewMode and getUserProfileFromServer touch them, or those
		// calls would hit null fields.
		setView();
		setViewMode(false);
		getUserProfileFromServer();
	}
	
	private void setView()
	{
		mBackButton = (Button)findViewById(R.id.btnback);
		mBackButton.setOnClickListener(mListener);
		
		mEditButton = (Button)findViewById(R.id.btn_edit);
		mEditButton.setOnClickListener(mListener);
		
		mSubmitButton = (Button)findViewById(R.id.btn_submit);
		mSubmitButton.setOnClickListener(mListener);
		
		mCancelButton = (Button)findViewById(R.id.btn_cancel);
		mCancelButton.setOnClickListener(mListener);
		
		mPanelActionBar = (LinearLayout)findViewById(R.id.action_bar);
		
		//初始化显示
		mName = (TextView)findViewById(R.id.user_profile_name);
		mBirthday = (TextView)findViewById(R.id.user_profile_birthday);
		mGender = (TextView)findViewById(R.id.user_profile_gender);
		mHeight = (TextView)findViewById(R.id.user_profile_height);
		mWeight = (TextView)findViewById(R.id.user_profile_weight);
		mEthnicity = (TextView)findViewById(R.id.user_profile_ethnicity);
		mSmoking = (TextView)findViewById(R.id.user_profile_smoking);
		mDiabetes = (TextView)findViewById(R.id.user_profile_diabetes);
		
		//初始化编辑完毕后的值
		mNameEdit = (EditText)findViewById(R.id.user_profile_name_edit);
		mBirthdayEdit = (TextView)findViewById(R.id.user_profile_birthday_edit);
		mGenderEdit = (TextView)findViewById(R.id.user_profile_gender_edit);
		mHeightEdit = (TextView)findViewById(R.id.user_profile_height_edit);
		mWeightEdit = (TextView)findViewById(R.id.user_profile_weight_edit);
		mEthnicityEdit = (TextView)findViewById(R.id.user_profile_ethnicity_edit);
		mSmokingEdit = (TextView)findViewById(R.id.user_profile_smoking_edit);
		mDiabetesEdit = (TextView)findViewById(R.id.user_profile_diabetes_edit);
		
		
		//初始化编辑版面
		mBirthdayEditPanel = (RelativeLayout)findViewById(R.id.user_profile_birthday_edit_panel);
		mGenderEditPanel = (RelativeLayout)findViewById(R.id.user_profile_gender_edit_panel);
		mHeightEditPanel = (RelativeLayout)findViewById(R.id.user_profile_height_edit_panel);
		mWeightEditPanel = (RelativeLayout)findViewById(R.id.user_profile_weight_edit_panel);
		mEthnicityEditPanel = (RelativeLayout)findViewById(R.id.user_profile_ethnicity_edit_panel);
		mSmokingEditPanel = (RelativeLayout)findViewById(R.id.user_profile_smoking_edit_panel);
		mDiabetesEditPanel = (RelativeLayout)findViewById(R.id.user_profile_diabetes_edit_panel);
		
		mBirthdayEditPanel.setOnClickListener(mListener);
		mGenderEditPanel.setOnClickListener(mListener);
		mHeightEditPanel.setOnClickListener(mListener);
		mWeightEditPanel.setOnClickListener(mListener);
		mEthnicityEditPanel.setOnClickListener(mListener);
		mSmokingEditPanel.setOnClickListener(mListener);
		mDiabetesEditPanel.setOnClickListener(mListener);
		mImageAvatar=(ImageView) findViewById(R.id.user_profile_avatar);
		mImageAvatar.setOnClickListener(mListener);
	}
	
	
	private void setViewMode(Boolean isEditMode)
	{
		
		mName.setVisibility(isEditMode?View.GONE:View.VISIBLE);
		mBirthday.setVisibility(isEditMode?View.GONE:View.VISIBLE);
		mGender.setVisibility(isEditMode?View.GONE:View.VISIBLE);
		mHeight.setVisibility(isEditMode?View.GONE:View.VISIBLE);
		mWeight.setVisibility((isEditMode?View.GONE:View.VISIBLE));
		mEthnicity.setVisibility((isEditMode?View.GONE:View.VISIBLE));
		mSmoking.setVisibility((isEditMode?View.GONE:View.VISIBLE));
		mDiabetes.setVisibility((isEditMode?View.GONE:View.VISIBLE));
		mEditButton.setVisibility((isEditMode?View.GONE:View.VISIBLE));
		
		mNameEdit.setVisibility(isEditMode?View.VISIBLE:View.GONE);
		mBirthdayEditPanel.setVisibility(isEditMode?View.VISIBLE:View.GONE);
		mGenderEditPanel.setVisibility(isEditMode?View.VISIBLE:View.GONE);
		mHeightEditPanel.setVisibility(isEditMode?View.VISIBLE:View.GONE);
		mWeightEditPanel.setVisibility((isEditMode?View.VISIBLE:View.GONE));
		mEthnicityEditPanel.setVisibility((isEditMode?View.VISIBLE:View.GONE));
		mSmokingEditPanel.setVisibility((isEditMode?View.VISIBLE:View.GONE));
		mDiabetesEditPanel.setVisibility((isEditMode?View.VISIBLE:View.GONE));
		
		mPanelActionBar.setVisibility(isEditMode?View.VISIBLE:View.GONE);
		mImageAvatar.setClickable(isEditMode);
	}
	 
	 @Override
	 protected void onResume() {
	  super.onResume();
	 }
	 
	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	 }
	 
	 @Override
	 protected void onPause() {
	  super.onPause();
	 }
	 
	 private void getUserProfile()
	 {
		 // Cached profile from the local data manager. When nothing is stored, the user sees the
		 // failure alert and the labels stay empty.
		 mUserProfile = PatientDataManager.getInstance(this).GetPatientProfile();
		 if(mUserProfile != null)
		 {
	    	 setViewData();
		 }
		 else
		 {
			 showAlert(R.string.get_user_profile_fail); 
		 }
	 }
	 
	 private void getUserProfileFromServer()
	 {
		 // The cached copy is shown first, so the screen has content while the network request
		 // runs or when there is no network.
		 getUserProfile();
		 
		 if(!NetworkHelper.isNetworkConnected(getApplicationContext()))
		 {
			 ShowMessage("网络不通，请连接网络后再进行编辑！");
			 // With no network, editing is blocked by hiding the edit button, because any submit
			 // would need the server.
			 mEditButton.setVisibility(View.GONE);
		 }
		 else
		 {
			 startProgressDialog(getString(R.string.loading_msg));
			 // The progress dialog started here is stopped in handleGetUserProfile, which runs
			 // from the task's onPostExecute.
			 new getUserProfileTask().execute();
		 }
	 }
	 
	 private void handleGetUserProfile(RestResult resResult)
	 {
		 stopProgressDialog();
		 boolean isSuccess = false;
		 // A successful call that carries no entity also counts as a failure, because isSuccess
		 // stays false.
		 if (resResult.getResult()) 
		 {
			 Object obj = resResult.getRestEntity();
			 mUserProfile = (PatientFull) obj;
			 if(mUserProfile != null)
			 {
				 //保存到本地
				 PatientEntity patientEntity = PatientDataManager.getInstance(UserProfileActivity.this).GetPatientEntity();
				 // Only the patient part of the stored entity is replaced; the rest of the stored
				 // entity is kept and saved back with ModifyPatient.
				 patientEntity.setPatient(mUserProfile);
				 PatientDataManager.getInstance(UserProfileActivity.this).ModifyPatient(patientEntity);
				 // update current user's display name
	    		 boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(mUserProfile.getFirstName());
	    		 if (!updatenick) {
	    			 EMLog.e("LoginActivity", "update current user nick fail");
	    		 }
	    		 
		    	 setViewData();
		         isSuccess = true;
			 }
		 }
		 
		 if(!isSuccess)
		 {
			 // After a failed refresh the edit button is hidden, so edits are never made on top of
			 // a profile the server did not confirm.
			 mEditButton.setVisibility(View.GONE);
			 showAlert(R.string.get_user_profile_fail); 
		 }
	 }

	 private void setViewData()
	 {
		mName.setText(mUserProfile.getFirstName());
		mBirthday.setText(mUserProfile.getBirthday());
		mGender.setText(mUserProfile.getGenderName());
		// A height of zero is shown as blank. Other values are cut to an int and given a unit, so
		// 172.6 becomes "172cm"; submitChange depends on this two-letter suffix.
		mHeight.setText(mUserProfile.getHeight() == 0 ? "" : Utils.int2str((int) mUserProfile.getHeight()) + "cm");
		mWeight.setText(mUserProfile.getWeight() == 0 ? "" : Utils.int2str((int) mUserProfile.getWeight()) + "kg");
		mEthnicity.setText(mUserProfile.getEthnicity());
		mSmoking.setText(mUserProfile.isSmoking()? "是" : "否");
		mDiabetes.setText(mUserProfile.isDiabetes()? "是" : "否");
		
		// The avatar is loaded only when a non-empty URL exists; otherwise the image view is left
		// as it is.
		if(mUserProfile.getAvatarUrl() != null && mUserProfile.getAvatarUrl().length() > 0)
		{
			imageLoader.DisplayImage(mUserProfile.getAvatarUrl(), mImageAvatar);
		}
		
		// A profile with an empty first name opens edit mode straight away, so the user is led to
		// fill in the required name.
		if(mUserProfile.getFirstName().length() == 0)
		{
			editProfile();
		}
 	 }
	 
	 
	
	/**
	 * Single click handler for every button and edit panel, dispatched by view id. Ids not listed
	 * are ignored.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View view)
		{
			switch(view.getId()){
				case R.id.btnback:
					back();
					break;
				case R.id.btn_edit:
					FlurryAgent.logEvent("点击编辑按钮");
					editProfile();
					break;
				case R.id.user_profile_avatar:
					showImageSourceSelectDialog();
					break;
				case R.id.user_profile_birthday_edit_panel:
					// The birthday picker is built by onCreateDialog. The id passed here is not
					// checked there, because only one managed dialog exists.
					showDialog(1);
					break;
				case R.id.user_profile_gender_edit_panel:
					showGenderDialog();
					break;
				case R.id.user_profile_height_edit_panel:
					showHeightDialog();
					break;
				case R.id.user_profile_weight_edit_panel:
					showWeightDialog();
					break;
				case R.id.user_profile_ethnicity_edit_panel:
					showEthnicityDialog();
					break;
				case R.id.user_profile_smoking_edit_panel:
					// Argument 1 selects the smoking field; any other value, such as 2 here,
					// selects diabetes.
					showTrueFalseDialog(1);
					break;
				case R.id.user_profile_diabetes_edit_panel:
					showTrueFalseDialog(2);
					break;
				case R.id.btn_cancel:
					FlurryAgent.logEvent("点击取消按钮");
					cancelChange();
					break;
				case R.id.btn_submit:
					FlurryAgent.logEvent("点击提交按钮");
					submitChange();
					break;
				default:
					break;
			}
		}
	};
	
	protected void back()
	{
		// The soft keyboard is hidden before finishing, so it does not stay open over the previous
		// screen.
		Utils.hideBoard(this);
		finish();
	}
	
	private void editProfile()
	{
		setViewMode(true);
		// Edit fields are filled with the same formatting as setViewData, so units and yes/no text
		// match what the dialogs and submitChange expect.
		mNameEdit.setText(mUserProfile.getFirstName());
		mBirthdayEdit.setText(mUserProfile.getBirthday());
		mGenderEdit.setText(mUserProfile.getGenderName());
		mHeightEdit.setText(mUserProfile.getHeight() == 0 ? "" : Utils.int2str((int) mUserProfile.getHeight()) + "cm");
		mWeightEdit.setText(mUserProfile.getWeight() == 0 ? "" : Utils.int2str((int) mUserProfile.getWeight()) + "kg");
		mEthnicityEdit.setText(mUserProfile.getEthnicity());
		mSmokingEdit.setText(mUserProfile.isSmoking()? "是" : "否");
		mDiabetesEdit.setText(mUserProfile.isDiabetes()? "是" : "否");
	}
	
	private void cancelChange()
	{
		Utils.hideBoard(this);
		// Edit fields keep their unsent text here, but editProfile overwrites them from
		// mUserProfile the next time edit mode starts.
		setViewMode(false);
	}
	
	
    protected void submitChange()
    {
    	Utils.hideBoard(this);
    	// Validation runs before anything is read from the widgets; on failure nothing is changed
    	// and the view stays in edit mode.
    	if(!isUserProfileInfoValid()){
			return;
		}
    	
    	PatientEntity patientEntity = PatientDataManager.getInstance(this).GetPatientEntity();
		// Edits are applied to the profile object taken from the stored entity, not to
		// mUserProfile directly.
		PatientFull userProfile = patientEntity.getPatient();
		
    	userProfile.setFirstName(mNameEdit.getText().toString().trim());
    	userProfile.setBirthday(mBirthdayEdit.getText().toString());
    	if(mGenderEdit.getText().toString().length() > 0)
    	{
    		// Any non-empty gender text other than "男" is sent as "female". An empty field leaves
    		// the stored gender unchanged.
    		userProfile.setGender(mGenderEdit.getText().toString().equals("男")? "male" : "female");
    	}
    	if(mHeightEdit.getText().toString().length() > 0)
    	{
    		// The last two characters, the unit, are removed before parsing, so "172cm" becomes
    		// "172" and then 172.0. An empty field keeps the stored height.
    		userProfile.setHeight(Utils.str2float(mHeightEdit.getText().toString().substring(0,mHeightEdit.getText().toString().length() - 2)));
    	}
    	if(mWeightEdit.getText().toString().length() > 0)
    	{
    		userProfile.setWeight(Utils.str2float(mWeightEdit.getText().toString().substring(0,mWeightEdit.getText().toString().length() - 2)));
    	}
    	userProfile.setEthnicity(mEthnicityEdit.getText().toString());
    	// Any text other than "是" is stored as false for smoking, and the same holds for diabetes
    	// on the next line.
    	userProfile.setSmoking(mSmokingEdit.getText().toString().equals("是"));
    	userProfile.setDiabetes(mDiabetesEdit.getText().toString().equals("是"));
    	
		if(!NetworkHelper.isNetworkConnected(getApplicationContext()))
		{
			// When offline, the edits are neither sent nor copied into mUserProfile, so the screen
			// stays in edit mode with the text still entered.
			showNetSettingDialog();
		}
		else
		{
			// mUserProfile is replaced before the request so that getSubmitUserProfileTask can
			// save and show exactly what was sent.
			mUserProfile = userProfile;
			startProgressDialog(getString(R.string.process_loading_msg));
			new getSubmitUserProfileTask().execute(mUserProfile);
		}
    }
    
    /**
     * The only rule checked is that the trimmed name is not empty; every other field may be left
     * blank.
     */
    public boolean isUserProfileInfoValid() 
    {
		if (mNameEdit.getText().toString().trim().length() == 0) {
			showAlert("姓名不能为空！");
			mNameEdit.requestFocus();
			return false;
		}
		return true;

	}
    
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// The analytics session opened here is closed in onStop, so the two calls stay paired over
    	// the activity's visible lifetime.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	FlurryAgent.logEvent("启动用户资料");
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    //*********************************************************************//
    //*************************** 拍照或相册功能 ********************************//
    //*********************************************************************//
    private void showImageSourceSelectDialog()
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setTitle("请选择图像来源");
    	// Item position matters: 0 opens the camera action and 1 opens the album action in
    	// goCustomGallery.
    	final String[] item = {"相机", "本地相册"};
    	dialog.setItems(item , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int position) {
                	
                	switch (position) 
                	{
					case 0:
						goCustomGallery(true);
						break;
					case 1:
						goCustomGallery(false);
						break;
					default:
						break;
					}
                    
                }
            });
    	dialog.show();
    }
    
    private void goCustomGallery(Boolean isCamera) 
    {
    	if(isCamera)
    	{
    		// Both branches use custom intent actions handled by another activity; its result
    		// comes back to onActivityResult under the same request code.
    		Intent intent = new Intent("BYK.PATIENT.ACTION_CAMERA");
        	startActivityForResult(intent, REQUEST_CODE_PICK_CUSTOM_IMAGE);
    	}
    	else
    	{
    		Intent intent = new Intent("BYK.PATIENT.ACTION_PICK");
        	startActivityForResult(intent, REQUEST_CODE_PICK_CUSTOM_IMAGE);
    	}
    	
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_CUSTOM_IMAGE) 
		{
			// The picker returns paths in the "all_path" string array extra. Only the first path
			// is uploaded; an empty array does nothing.
			String[] mAllImagesPath = data.getStringArrayExtra("all_path");
			if (mAllImagesPath.length > 0) {
				if(!NetworkHelper.isNetworkConnected(this))
		    	{
					showNetSettingDialog();
		    	}
				else
		    	{
					// The progress dialog is stopped in UploadAvatarImageTask.onPostExecute,
					// whether the upload succeeds or fails.
					startProgressDialog("上传中，请稍候...");
					new UploadAvatarImageTask().execute(mAllImagesPath[0]);
		    	}
				
			}
		}
	}
    
    //*********************************************************************//
    //************************ 修改性别、身高、体重、民族、吸烟、糖尿病、出生日期对话框 ***************************//
    //*********************************************************************//
    
    private void showGenderDialog() 
    {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");

		final String[] sex = { "男", "女" };
		// An index of -1 means no item is pre-checked, which is the case when the field is empty.
		// Any non-empty text other than "男" checks the second item.
		int selectGenderIndex = -1;
		if(!mGenderEdit.getText().toString().equals(""))
		{
			if(mGenderEdit.getText().toString().equals("男"))
			{
				selectGenderIndex = 0;
			}
			else
			{
				selectGenderIndex = 1;
			}
		}
		// Seeded with the current value, so OK without a tap keeps the gender as it was.
		mSelectedGender = mGenderEdit.getText().toString();
		builder.setSingleChoiceItems(sex, selectGenderIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSelectedGender = sex[which];
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mGenderEdit.setText(mSelectedGender);
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
    
    private void showTrueFalseDialog(final int index) 
    {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		String title;
		// Any index other than 1 is treated as diabetes, both for the title and for which field is
		// read and written.
		if(index == 1)
		{
			title = "请选择是否吸烟";
		}
		else
		{
			title = "请选择是否糖尿病";
		}
		builder.setTitle(title);

		final String[] trueFalse = { "是", "否" };
		// Same preselection rule as the gender dialog: blank text checks nothing, "是" checks item
		// 0, and anything else checks item 1.
		int selectIndex = -1;
		if(index == 1)
		{
			if(!mSmokingEdit.getText().toString().equals(""))
			{
				if(mSmokingEdit.getText().toString().equals("是"))
				{
					selectIndex = 0;
				}
				else
				{
					selectIndex = 1;
				}
			}
		}
		else
		{
			if(!mDiabetesEdit.getText().toString().equals(""))
			{
				if(mDiabetesEdit.getText().toString().equals("是"))
				{
					selectIndex = 0;
				}
				else
				{
					selectIndex = 1;
				}
			}
		}
		
		// This one field serves both the smoking and the diabetes dialogs. It is seeded with the
		// current value of the field asked, so OK without a tap keeps that value.
		mSelectedTrueFalse = (index == 1 ? mSmokingEdit : mDiabetesEdit).getText().toString();
		builder.setSingleChoiceItems(trueFalse, selectIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSelectedTrueFalse = trueFalse[which];
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The field to update is chosen from the captured index, so a single listener body
				// serves both questions.
				if(index == 1)
				{
					mSmokingEdit.setText(mSelectedTrueFalse);
				}
				else
				{
					mDiabetesEdit.setText(mSelectedTrueFalse);
				}
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker starts on today's date unless a birthday is already entered, in which case it
        // is parsed as "yyyy-MM-dd".
        Calendar cal = Calendar.getInstance();  
        int mYear = cal.get(Calendar.YEAR);
    	int mMonth = cal.get(Calendar.MONTH);
    	int mDay = cal.get(Calendar.DAY_OF_MONTH);
    	
        if(mBirthdayEdit.getText().toString().length() != 0)
        {
        	Date dd = Utils.ConvertDatetime(mBirthdayEdit.getText().toString(),"yyyy-MM-dd");
        	cal.setTime(dd);
        	mYear = cal.get(Calendar.YEAR);
        	mMonth = cal.get(Calendar.MONTH);
        	mDay = cal.get(Calendar.DAY_OF_MONTH);
        }
        
        // The new dialog sends the picked date to mDateSetListener, which writes it back into the
        // birthday edit field.
        return new CustomDatePickerDialog(this,"请选择出生日期",mDateSetListener,0,mYear,mMonth,mDay);
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
              new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) {
        	// Example: year 1990, monthOfYear 2 and dayOfMonth 5 become "1990-03-05", the same
        	// format that onCreateDialog parses.
        	int mYear = year;
        	String mm;
        	// monthOfYear is 0 based; pad single-digit months to two digits
        	if(monthOfYear < 9)
        	{
        		int mMonth = monthOfYear + 1;
        		mm = "0"+mMonth;
        	}
        	else
        	{
        		int mMonth = monthOfYear + 1;
        		mm = String.valueOf(mMonth);
        	}
        	
        	String dd;
        	if(dayOfMonth <= 9)
        	{
        		dd = "0"+dayOfMonth;
        	}
        	else
        	{
        		dd = String.valueOf(dayOfMonth);
        	}
        	
            mBirthdayEdit.setText(new StringBuilder()
                .append(mYear).append("-")
                .append(mm).append("-")
                .append(dd).toString());
        }
    };
    
    private void showHeightDialog() 
    {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请选择身高（单位：厘米）");
		// Seventy choices from 130 to 199 cm; item i - 130 holds height i.
		final String[] item = new String[70];
		for(int i = 130 ; i < 200; i++)
		{
			item[i - 130] = Utils.int2str(i);
		}	
		
		// With no height entered, the default of 170 matches index 40 (130 + 40), so OK without a
		// tap gives "170cm".
		mSelectedHeight = "170";
		
		int selectedIndex = 40;
		if(!mHeightEdit.getText().toString().equals(""))
		{
			// The index comes from the existing text without its unit: "165cm" gives 165 - 130 =
			// 35. This assumes the value lies between 130 and 199.
			selectedIndex = Utils.str2int(mHeightEdit.getText().toString().substring(0,mHeightEdit.getText().toString().length() - 2)) - 130;
			mSelectedHeight = mHeightEdit.getText().toString().substring(0,mHeightEdit.getText().toString().length() - 2);
		}
		
		builder.setSingleChoiceItems(item, selectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSelectedHeight = item[which];
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The "cm" suffix added here is the one submitChange and this dialog strip off
				// again.
				mHeightEdit.setText(mSelectedHeight + "cm");
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
    
    private void showWeightDialog() 
    {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请选择体重（单位：公斤）");
		// 110 choices from 40 to 149 kg; item i - 40 holds weight i.
		final String[] item = new String[110];
		for(int i = 40 ; i < 150; i++)
		{
			item[i - 40] = Utils.int2str(i);
		}	
		
		// The default of 60 matches index 20 (40 + 20) when no weight has been entered.
		mSelectedWeight = "60";
		
		int selectedIndex = 20;
		if(!mWeightEdit.getText().toString().equals(""))
		{
			// Example: "72kg" loses its two-letter unit, giving 72 - 40 = 32, which is the item
			// for 72. This assumes the value lies between 40 and 149.
			selectedIndex = Utils.str2int(mWeightEdit.getText().toString().substring(0,mWeightEdit.getText().toString().length() - 2)) - 40;
			mSelectedWeight = mWeightEdit.getText().toString().substring(0,mWeightEdit.getText().toString().length() - 2);
		}
		
		builder.setSingleChoiceItems(item, selectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSelectedWeight = item[which];
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mWeightEdit.setText(mSelectedWeight + "kg");
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.show();
	}
    
    private void showEthnicityDialog() 
    {
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请选择民族");
		// The list of choices comes from the system data manager, so its order sets the item
		// indexes used below.
		final String[] list = SystemDataManager.getInstance(this).GetAllEthnicitys();
		
		// The loop keeps the last matching index; -1 leaves no item checked.
		int selectIndex = -1;
		for(int i = 0 ; i < list.length; i++)
		{
			if(list[i].equals(mEthnicityEdit.getText()))
			   selectIndex = i;
		}
		
		// Seeded with the current value, so OK without a tap keeps the ethnicity as it was.
		mSelectedethnicity = mEthnicityEdit.getText().toString();
		builder.setSingleChoiceItems(list, selectIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSelectedethnicity = list[which];
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mEthnicityEdit.setText(mSelectedethnicity);
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.show();
	}
    
    /**
     * Compresses the chosen image into a new cache file, uploads it, and on success shows and
     * saves the returned URL.
     */
    private class UploadAvatarImageTask extends AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... params) {
			// The result stays null when compression fails or any step throws, and onPostExecute
			// treats null as a failed upload.
			RestResult resResult = null;
			try 
			{
				String filePath = FileCache.getInstance().getNewImageFilePath();
				//压缩上传
				if(ImageHelper.compressAndRotateImage(params[0], filePath, 100, 100))
				{
					File file = new File(filePath);
					TypedFile typedFile = new TypedFile(Document.MimeType.IMAGE_JPEG, file);
					
					resResult = RestClient.uploadAvatarImage(typedFile);
				}
				
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			}
			return resResult;
		}
		
		@Override
		protected void onPostExecute(RestResult resResult) 
		{
			stopProgressDialog();
			
			if (resResult != null && resResult.getResult()) 
			{
				AvatarImageUrl imageUrl = (AvatarImageUrl) resResult.getRestEntity();
				// A successful reply with an empty URL changes nothing and shows no alert.
				if(imageUrl != null && imageUrl.getUrl().length() > 0)
				{
					imageLoader.DisplayImage(imageUrl.getUrl(), mImageAvatar);
					
					//更新本地
					PatientEntity patientEntity = PatientDataManager.getInstance(UserProfileActivity.this).GetPatientEntity();
					// The new URL goes into local storage straight away, so the avatar stays
					// updated even if the rest of the profile is never submitted.
					patientEntity.getPatient().setAvatarUrl(imageUrl.getUrl());
					PatientDataManager.getInstance(UserProfileActivity.this).ModifyPatient(patientEntity);
				}
			}
			else
			{
				showAlert("上传头像失败！");
			}
		}
		
    }
    
    
    /**
     * Sends the edited profile to the server and, on success, stores it locally and returns the
     * screen to read-only mode.
     */
    private class getSubmitUserProfileTask extends AsyncTask<PatientFull, String, RestResult> {

		@Override
		protected RestResult doInBackground(PatientFull... userParms) {
			return RestClient.updatePatientProfileById(userParms[0]);
		}
		
		@Override
		protected void onPostExecute(RestResult resResult) 
		{
			stopProgressDialog();
			if (resResult.getResult()) 
			{
				PatientEntity patientEntity = PatientDataManager.getInstance(UserProfileActivity.this).GetPatientEntity();
				patientEntity.setPatient(mUserProfile);
				// Success needs both the server reply and the local save; if either fails, the
				// method falls through to the failure alert and stays in edit mode.
				if( PatientDataManager.getInstance(UserProfileActivity.this).ModifyPatient(patientEntity))
				{
					// update current user's display name
		    		boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(mUserProfile.getFirstName());
		    		if (!updatenick) {
		    			EMLog.e("LoginActivity", "update current user nick fail");
		    		}		    		
					ShowMessage(getString(com.quarator.emr.android.common.R.string.update_user_profile_success));
					setViewData();
					setViewMode(false);
					// Returning here skips the failure alert below, which every other path
					// reaches.
					return;
				}
			}
			showAlert(R.string.update_user_profile_fail);
		}				
	
    }
    
    /**
     * Fetches the profile of the session's user on a background thread and passes the reply to
     * handleGetUserProfile.
     */
    private class getUserProfileTask extends AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... userParms) 
		{
       	    // The patient id comes from the current session, so a session must exist before this
       	    // task runs.
       	    long patientId = SessionManager.getInstance(UserProfileActivity.this).getSession().getUserId();
    	    return RestClient.getPatientProfileById(patientId);
		}
		
		@Override
		protected void onPostExecute(RestResult resResult) 
		{
			// onPostExecute runs on the UI thread, so handleGetUserProfile can update views
			// directly.
			handleGetUserProfile(resResult);
		}
		
    }
}
