/*
 * Collects the inputs for a health risk assessment across three on-screen steps and hands them to
 * RiskAssessResultActivity. onCreate binds the views, draws step 1 and pre-fills the fields from
 * the latest saved RiskAssessEntity. The shared mStep field drives the flow. actionLeft and
 * actionRight change it, each forward move is gated by the validator for the step being left, and
 * setStep redraws the screen after every change. Birthday, height and weight are picked in dialogs
 * rather than typed. The final action builds a RiskAssess from the views and starts the result
 * screen.
 */
package com.quarator.emr.android.patient.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.dao.entity.RiskAssessEntity;
import com.quarator.emr.android.common.data.RiskAssessDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.common.widgets.CustomDatePickerDialog;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.common.Constants;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.Date;

public class RiskAssessActivity extends BaseActivity {
	private Button mBackButton;
	
    private TextView mItemBirthday;
    private TextView mItemHeight;
    private TextView mItemWeight;
    
    private EditText mItemSP;
    private EditText mItemDP;
    private EditText mItemTG;
    private EditText mItemTC;
    private EditText mItemLDL;
    private EditText mItemHDL;
    private EditText mItemFBS;
    private EditText mItemPPBS;
    
    private RelativeLayout mPanelBirthday;
    private RelativeLayout mPanelHeight;
    private RelativeLayout mPanelWeight;
    
    private RadioButton mRadioButtonGenderMale;
    private RadioButton mRadioButtonGenderFemale;
    private RadioButton mRadioButtonSmokingYes;
    private RadioButton mRadioButtonSmokingNo;
    private RadioButton mRadioButtonDiabetesYes;
    private RadioButton mRadioButtonDiabetesNo;
    
    private RadioButton mRadioButtonStep1;
    private RadioButton mRadioButtonStep2;
    private RadioButton mRadioButtonStep3;
    
    private TextView mRadioButtonStep1Label;
    private TextView mRadioButtonStep2Label;
    private TextView mRadioButtonStep3Label;
    
    private ImageView mImageStep1;
    private ImageView mImageStep2;
    private ImageView mImageStep3;
    
    private LinearLayout mGroupStep1;
    private LinearLayout mGroupStep2;
    private LinearLayout mGroupStep3;
    
    private Button mActionLeft;
    private Button mActionRight;
    
    /**
     * Pending choice in the height or weight dialog. Each dialog reseeds its field from the text
     * view when it opens, list clicks overwrite it, and only the positive button copies it back. A
     * cancelled pick is therefore discarded at the next open.
     */
    private String mSelectedHeight = "";
    private String mSelectedWeight = "";
    
    /**
     * Current step, 1 to 3. Only actionLeft and actionRight change it, and setStep reads it to
     * decide which group, marker image and button labels to show.
     */
    private int mStep = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_riskassess);
        
        mBackButton=(Button)this.findViewById(R.id.btnback);
		mBackButton.setOnClickListener(mListener);
        
        // Order matters: setView binds the fields that setStep and initData dereference, so it
        // must run first.
        setView();
        setStep();
        initData();
	}
	
	/**
	 * Binds every view and attaches the shared mListener to the panels, the action buttons and the
	 * yes/no radios. The step radio buttons get no listener, and mStep changes only through the
	 * two action buttons.
	 */
	private void setView() {
		mItemBirthday = (TextView)findViewById(R.id.risk_assess_birthday);
		mItemHeight = (TextView)findViewById(R.id.risk_assess_height);
		mItemWeight = (TextView)findViewById(R.id.risk_assess_weight);
		
		mItemSP = (EditText)findViewById(R.id.risk_assess_sp);
		mItemDP = (EditText)findViewById(R.id.risk_assess_dp);
		mItemTG = (EditText)findViewById(R.id.risk_assess_tg);
		mItemTC = (EditText)findViewById(R.id.risk_assess_tc);
		mItemLDL = (EditText)findViewById(R.id.risk_assess_ldl);
		mItemHDL = (EditText)findViewById(R.id.risk_assess_hdl);
		mItemFBS = (EditText)findViewById(R.id.risk_assess_fbs);
		mItemPPBS = (EditText)findViewById(R.id.risk_assess_ppbs);
		
		mPanelBirthday = (RelativeLayout)findViewById(R.id.risk_assess_panel_birthday);
		mPanelHeight = (RelativeLayout)findViewById(R.id.risk_assess_panel_height);
		mPanelWeight = (RelativeLayout)findViewById(R.id.risk_assess_panel_weight);
		
		mPanelBirthday.setOnClickListener(mListener);
		mPanelHeight.setOnClickListener(mListener);
		mPanelWeight.setOnClickListener(mListener);
		
		mRadioButtonStep1 = (RadioButton)findViewById(R.id.riskassess_rb_step1);
		mRadioButtonStep2 = (RadioButton)findViewById(R.id.riskassess_rb_step2);
		mRadioButtonStep3 = (RadioButton)findViewById(R.id.riskassess_rb_step3);
		
		mRadioButtonStep1Label = (TextView)findViewById(R.id.riskassess_rb_step1_label);
		mRadioButtonStep2Label = (TextView)findViewById(R.id.riskassess_rb_step2_label);
		mRadioButtonStep3Label = (TextView)findViewById(R.id.riskassess_rb_step3_label);
		
		mImageStep1 = (ImageView)findViewById(R.id.riskassess_image_step1);
		mImageStep2 = (ImageView)findViewById(R.id.riskassess_image_step2);
		mImageStep3 = (ImageView)findViewById(R.id.riskassess_image_step3);
		
		mGroupStep1 = (LinearLayout)findViewById(R.id.riskassess_gorup_step1);
		mGroupStep2 = (LinearLayout)findViewById(R.id.riskassess_gorup_step2);
		mGroupStep3 = (LinearLayout)findViewById(R.id.riskassess_gorup_step3);
		
		mActionLeft = (Button)findViewById(R.id.riskassess_button_left);
		mActionRight = (Button)findViewById(R.id.riskassess_button_right);
		
		mActionLeft.setOnClickListener(mListener);
		mActionRight.setOnClickListener(mListener);
		
		mRadioButtonGenderMale = (RadioButton)findViewById(R.id.risk_assess_gender_male);
		mRadioButtonGenderFemale = (RadioButton)findViewById(R.id.risk_assess_gender_female);
		mRadioButtonSmokingYes = (RadioButton)findViewById(R.id.risk_assess_smoking_yes);
		mRadioButtonSmokingNo = (RadioButton)findViewById(R.id.risk_assess_smoking_no);
		mRadioButtonDiabetesYes = (RadioButton)findViewById(R.id.risk_assess_diabetes_yes);
		mRadioButtonDiabetesNo = (RadioButton)findViewById(R.id.risk_assess_diabetes_no);
		
		mRadioButtonGenderMale.setOnClickListener(mListener);
		mRadioButtonGenderFemale.setOnClickListener(mListener);
		mRadioButtonSmokingYes.setOnClickListener(mListener);
		mRadioButtonSmokingNo.setOnClickListener(mListener);
		mRadioButtonDiabetesYes.setOnClickListener(mListener);
		mRadioButtonDiabetesNo.setOnClickListener(mListener);
	}
	
	/**
	 * Nothing observes mStep, so this must be called after each change to it to redraw the step
	 * indicator and the inputs.
	 */
	private void setStep() {
		// Every widget set is driven by the same mStep test, so for each value 1, 2 or 3 exactly
		// one step's radio, highlighted label, image and input group is shown.
		mRadioButtonStep1.setChecked(mStep == 1);
		mRadioButtonStep2.setChecked(mStep == 2);
		mRadioButtonStep3.setChecked(mStep == 3);
		
		mRadioButtonStep1Label.setTextColor((mStep == 1) ? Color.parseColor("#499fd7") : Color.parseColor("#b5b5b5"));
		mRadioButtonStep2Label.setTextColor((mStep == 2) ? Color.parseColor("#499fd7") : Color.parseColor("#b5b5b5"));
		mRadioButtonStep3Label.setTextColor((mStep == 3) ? Color.parseColor("#499fd7") : Color.parseColor("#b5b5b5"));
		
		mImageStep1.setVisibility((mStep == 1) ? View.VISIBLE : View.GONE);
		mImageStep2.setVisibility((mStep == 2) ? View.VISIBLE : View.GONE);
		mImageStep3.setVisibility((mStep == 3) ? View.VISIBLE : View.GONE);
		
		mGroupStep1.setVisibility((mStep == 1) ? View.VISIBLE : View.GONE);
		mGroupStep2.setVisibility((mStep == 2) ? View.VISIBLE : View.GONE);
		mGroupStep3.setVisibility((mStep == 3) ? View.VISIBLE : View.GONE);
		
		// Step 1 shows only the left button, labelled next. From step 2 on, the left button reads
		// previous and the right button reads next on step 2 or start assessment on step 3,
		// matching the moves in actionLeft and actionRight.
		mActionLeft.setText((mStep == 1) ? "下一步" : "上一步");
		mActionRight.setVisibility((mStep == 1) ? View.GONE : View.VISIBLE);
		mActionRight.setText((mStep == 2) ? "下一步" : "开始评测");
	}
	
	private void initData() {
		// Pre-fills from the most recent saved assessment. If there is none, or it holds no data,
		// every field stays empty and the step validators force input.
		RiskAssessEntity riskAssessEntity = RiskAssessDataManager.getInstance(this).GetLatestRiskAssessEntity();
		if (riskAssessEntity != null && riskAssessEntity.getRiskAssessData() != null) {
			RiskAssess data = riskAssessEntity.getRiskAssessData();
			
			mItemBirthday.setText(Utils.ConvertDateToString(data.getBirthday(), Constants.DATE_FORMATER));
			// Gender is stored as 1 for male and 2 for female, the same coding getDataFromView
			// writes. Any other value leaves both buttons unchecked, which checkStep1Input
			// rejects.
			mRadioButtonGenderMale.setChecked(data.getGender() == 1);
			mRadioButtonGenderFemale.setChecked(data.getGender() == 2);
			// Height and weight are cast to whole numbers because the picker dialogs offer only
			// integers. A stored 172.6 shows as 172.
			mItemHeight.setText(Utils.int2str((int) data.getHeight()));
			mItemWeight.setText(Utils.int2str((int) data.getWeight()));
			mRadioButtonSmokingYes.setChecked(data.getIsSmoking());
			mRadioButtonSmokingNo.setChecked(!data.getIsSmoking());
			mRadioButtonDiabetesYes.setChecked(data.getIsdiabetes());
			mRadioButtonDiabetesNo.setChecked(!data.getIsdiabetes());
			mItemSP.setText(Utils.int2str(data.getSP()));
			mItemDP.setText(Utils.int2str(data.getDP()));
			mItemTG.setText(Utils.float2str(data.getTG()));
			mItemTC.setText(Utils.float2str(data.getTC()));
			mItemLDL.setText(Utils.float2str(data.getLDL_C()));
			mItemHDL.setText(Utils.float2str(data.getHDL_C()));
			mItemFBS.setText(Utils.float2str(data.getFBS()));
			mItemPPBS.setText(Utils.float2str(data.getPPBS()));
		}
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

	/**
	 * Assigned when the activity object is constructed, so it is already set when setView attaches
	 * it during onCreate. One listener serves every clickable view and dispatches on the view id.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
           	case R.id.btnback:
           		back();
           		break;
			case R.id.risk_assess_panel_birthday:
				// onCreateDialog ignores the id and builds the birthday picker for any value.
				showDialog(1);
				break;
			case R.id.risk_assess_gender_male:
				mRadioButtonGenderMale.setChecked(true);
				break;
			case R.id.risk_assess_gender_female:
				mRadioButtonGenderFemale.setChecked(true);
				break;
			case R.id.risk_assess_panel_height:
				showHeightDialog();
				break;
			case R.id.risk_assess_panel_weight:
				showWeightDialog();
				break;
			case R.id.risk_assess_smoking_yes:
				mRadioButtonSmokingYes.setChecked(true);
				break;
			case R.id.risk_assess_smoking_no:
				mRadioButtonSmokingNo.setChecked(true);
				break;
			case R.id.risk_assess_diabetes_yes:
				mRadioButtonDiabetesYes.setChecked(true);
				break;
			case R.id.risk_assess_diabetes_no:
				mRadioButtonDiabetesNo.setChecked(true);
				break;
            case R.id.riskassess_button_left:
				actionLeft();
            	break;
            case R.id.riskassess_button_right:
				actionRight();
            	break;
			default:
				break;
			}
		}
	};
	
	/**
	 * On step 1 this advances to step 2, but only after checkStep1Input passes. On steps 2 and 3
	 * it goes back one step without validating. A failed check leaves mStep unchanged, with the
	 * validator's alert showing.
	 */
	private void actionLeft() {
		if (mStep == 1) {
			if (!checkStep1Input()) {
				return;
			}
			mStep = 2;
		} else if (mStep == 2) {
			mStep = 1;
		} else {
			mStep = 2;
		}
		
		setStep();
	}
	
	/**
	 * The right button is hidden on step 1, so this runs on step 2 (validate, then go to 3) or
	 * step 3 (validate, then open the result screen). mStep stays 3 after riskAssess, so coming
	 * back shows the last step with its values.
	 */
	private void actionRight() {
		if (mStep == 2) {
			if (!checkStep2Input()) {
				return;
			}
			
			mStep = 3;
			setStep();
		} else {
			if (!checkStep3Input()) {
				return;
			}
			
			riskAssess();
		}
	}
	
	@Override    
    protected Dialog onCreateDialog(int id)
    {    
           // The picker starts on today unless a birthday is already shown, in which case it
           // starts on that date. Calendar.MONTH is zero-based, as the picker expects, so no
           // adjustment is made.
           Calendar cal = Calendar.getInstance();       
           int mYear = cal.get(Calendar.YEAR);
           int mMonth = cal.get(Calendar.MONTH);
           int mDay = cal.get(Calendar.DAY_OF_MONTH);
           if (mItemBirthday.getText().toString().length() != 0) {
        	   // Parsed with the same yyyy-MM-dd shape that onDateSet writes into the text view.
        	   Date dd = Utils.ConvertDatetime(mItemBirthday.getText().toString(), "yyyy-MM-dd");
        	   cal.setTime(dd);
	           mYear = cal.get(Calendar.YEAR);
	           mMonth = cal.get(Calendar.MONTH);
	           mDay = cal.get(Calendar.DAY_OF_MONTH);
           }           
           return new CustomDatePickerDialog(this, "请选择出生日期", mDateSetListener , 0, mYear, mMonth, mDay);    
    }    
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =    
        new DatePickerDialog.OnDateSetListener() {    
          
       public void onDateSet(DatePicker view, int year, int monthOfYear,    
               int dayOfMonth) {      
           int mYear = year;    
           // The picker reports months from 0, so one is added, and a single-digit month or day
           // gets a leading zero. Month index 2 and day 5 become "03" and "05", giving the
           // yyyy-MM-dd form that onCreateDialog parses back.
           int mMonth = monthOfYear + 1;    
           int mDay = dayOfMonth;
           String mm = mMonth <=9 ? "0" + mMonth : String.valueOf(mMonth);
           String dd = mDay <=9 ? "0" + mDay : String.valueOf(mDay);
           mItemBirthday.setText( new StringBuilder().append(mYear).append("-").append(mm).append("-").append(dd));  
       }    
    };
	
	/**
     * back to prev activity
     */
	protected void back(){
    	this.finish();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session, which onStop closes with onEndSession, and logs an event
		// marking that this screen was shown.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动危险评估");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Passes the RiskAssess as a Parcelable under the key RiskAssessData, and the result screen
	 * must read it under that same key. This activity is not finished, so back navigation returns
	 * to the filled form.
	 */
	private void riskAssess() {
		RiskAssess data = getDataFromView();
		
		Intent intent = new Intent();
		
		intent.setClass(RiskAssessActivity.this, RiskAssessResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("RiskAssessData", data); 
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	/**
	 * Reads every input back into a new RiskAssess, with age derived from the birthday text. The
	 * text fields go through the Utils parsers, so this relies on the step validators having
	 * passed. Gender becomes 2 whenever male is unchecked, and pregnancy is always false. Creation
	 * time comes from the system clock and the patient id from the current session.
	 */
	public RiskAssess getDataFromView(){
		RiskAssess data = new RiskAssess();
		data.setAge(Utils.birthday2age(mItemBirthday.getText().toString()));
		data.setBirthday(Utils.ConvertDatetimeLong(mItemBirthday.getText().toString(), Constants.DATE_FORMATER));
		data.setGender(mRadioButtonGenderMale.isChecked() ? 1 : 2);
		data.setHeight(Utils.str2int(mItemHeight.getText().toString()));
		data.setWeight(Utils.str2int(mItemWeight.getText().toString()));
		data.setIsPregnant(false);
		data.setSP(Utils.str2int(mItemSP.getText().toString()));
		data.setDP(Utils.str2int(mItemDP.getText().toString()));
		data.setTG(Utils.str2float(mItemTG.getText().toString()));
		data.setTC(Utils.str2float(mItemTC.getText().toString()));
		data.setLDL_C(Utils.str2float(mItemLDL.getText().toString()));
		data.setHDL_C(Utils.str2float(mItemHDL.getText().toString()));
		data.setFBS(Utils.str2float(mItemFBS.getText().toString()));
		data.setPPBS(Utils.str2float(mItemPPBS.getText().toString()));
		data.setIsSmoking(mRadioButtonSmokingYes.isChecked());
		data.setIsdiabetes(mRadioButtonDiabetesYes.isChecked());
		data.setCreateTime(Utils.GetSystemTime());
		data.setPatientId(SessionManager.getInstance(this).getSession().getUserId());
        return data;
	}
	
	/**
	 * Shared presence check that treats whitespace-only text as empty. On failure it shows an
	 * alert naming the field, moves focus there and returns false, so callers simply return on
	 * false.
	 */
	public boolean checkIsInput(TextView control, String controlName){
    	boolean valid = true;
    	if(control.getText().toString().trim().length() == 0) {
    		showAlert(controlName + "必须输入！");
    		control.requestFocus();
    		valid = false;
    	}
    	return valid;
    }
	
	/**
	 * 基本信息校验
	 */
	public boolean checkStep1Input(){
		// The birthday is checked first so that empty text never reaches birthday2age below.
		if(!this.checkIsInput(mItemBirthday, "出生日期"))
        	return false;
		
		// A result of -1 from Utils.birthday2age is reported to the user as a birth date later
		// than today.
		if (Utils.birthday2age(mItemBirthday.getText().toString()) == -1) {
			showAlert("出生年月不能大于当前日期！");
			return false;
		}
		
		// Checks run in screen order and stop at the first failure, so the user sees one alert at
		// a time.
		if (!mRadioButtonGenderMale.isChecked() && !mRadioButtonGenderFemale.isChecked()) {
			showAlert("性别必须输入！");
			return false;
		} else if (!this.checkIsInput(mItemHeight, "身高")) {
			return false;
		} else if (!this.checkIsInput(mItemWeight, "体重")) {
			return false;
		} else if (!mRadioButtonSmokingYes.isChecked() && !mRadioButtonSmokingNo.isChecked()) {
			showAlert("是否吸烟必须输入！");
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 血压血糖信息校验
	 */
	public boolean checkStep2Input() {
		// Presence checks come before parsing so the numeric conversions below see non-empty text.
		// The diabetes answer must also be chosen.
		if(!this.checkIsInput(mItemSP, "收缩压"))
        	return false;
        
	    if(!this.checkIsInput(mItemDP, "舒张压"))
	        return false;
	    
	    if(!this.checkIsInput(mItemFBS, "空腹血糖"))
	        return false;
	    
	    if(!this.checkIsInput(mItemPPBS, "餐后血糖"))
	        return false;
	    
	    if (!mRadioButtonDiabetesYes.isChecked() && !mRadioButtonDiabetesNo.isChecked()) {
	    	showAlert("是否糖尿病必须输入！");
	    	return false;
	    }
	    
	    int spVal = Utils.str2int(mItemSP.getText().toString());
        int dpVal = Utils.str2int(mItemDP.getText().toString());
        
        // Bounds are inclusive: a systolic value of 60 or 220 passes and 59 fails. Diastolic must
        // lie within 40 to 120 by the same rule.
        if (spVal > 220 || spVal < 60) {
        	mItemSP.requestFocus();
        	showAlert("收缩压值应该在60至220之间！");
            return false;
        }
        
        if(dpVal > 120 || dpVal < 40) {
        	mItemDP.requestFocus();
        	showAlert("舒张压值应该在40至120之间！");
            return false;
        }
        
        // Runs only after both ranges pass. Systolic 110 with diastolic 115 passes the range
        // checks but fails here, while equal values pass.
        if(dpVal > spVal) {
        	mItemDP.requestFocus();
        	showAlert("舒张压不能高于收缩压！");
            return false;
        }
       
        float fbsVal = Utils.str2float(mItemFBS.getText().toString());
        float ppbsVal = Utils.str2float(mItemPPBS.getText().toString());
    
        // Inclusive range check: 0.5 and 27.7 both pass. The bound is a float like the value, so
        // 27.7 typed compares equal to it.
        if (fbsVal > 27.7f || fbsVal < 0.5) {
        	mItemFBS.requestFocus();
        	showAlert("空腹血糖值应该在0.5至27.7之间！");
            return false;
        }
    
        // Post-meal glucose uses the same inclusive 0.5 to 27.7 bounds as fasting glucose.
        if(ppbsVal > 27.7f || ppbsVal < 0.5) {
        	mItemPPBS.requestFocus();
        	showAlert("餐后血糖值应该在0.5至27.7之间！");
            return false;
        }
        
        return true;
	}
	
	/**
	 * 血脂信息校验
	 */
	public boolean checkStep3Input() {
		// All four lipid fields must be filled before any of them is parsed.
		if(!this.checkIsInput(mItemTG, "血甘油三酯"))
        	return false;
        
	    if(!this.checkIsInput(mItemTC, "血总胆固醇"))
	        return false;
	    
	    if(!this.checkIsInput(mItemLDL, "低密度脂蛋白胆固醇"))
	        return false;
	    
	    if(!this.checkIsInput(mItemHDL, "高密度脂蛋白胆固醇"))
	        return false;
	    
        float tgVal = Utils.str2float(mItemTG.getText().toString());
        float tcVal = Utils.str2float(mItemTC.getText().toString());
        float ldlVal = Utils.str2float(mItemLDL.getText().toString());
        float hdlVal = Utils.str2float(mItemHDL.getText().toString());

        // Only an upper limit is enforced on the lipid values: exactly 30 passes and 30.1 fails.
        // No lower bound is checked here.
        if (tgVal > 30) {
        	mItemTG.requestFocus();
        	showAlert("血甘油三酯不能大于30！");
            return false;
        }
        
        if(tcVal > 30) {
        	mItemTC.requestFocus();
        	showAlert("血总胆固醇值不能大于30！");
            return false;
        }
        
        if(ldlVal > 30) {
        	mItemLDL.requestFocus();
        	showAlert("低密度脂蛋白胆固醇值不能大于30！");
            return false;
        }
       
        if(hdlVal > 30) {
        	mItemHDL.requestFocus();
        	showAlert("高密度脂蛋白胆固醇值不能大于30！");
            return false;
        }
        return true;
	}
	
	private void showHeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择身高（单位：厘米）");
		
		// Builds 110 labels for heights 110 through 219 cm, with item[i - 110] holding i, so index
		// 0 is "110".
		final String[] item = new String[220 - 110];
		for (int i = 110; i < 220; i++) {
			item[i - 110] = Utils.int2str(i);
		}
		
		// The preselected row is the current height minus 110. Empty text selects row 60, which is
		// 170, and a shown 175 selects row 65. mSelectedHeight is seeded to match, so pressing the
		// positive button without touching the list keeps that value.
		int selectedIndex = (mItemHeight.getText().toString().equals("")) ? (170 - 110) : Utils.str2int(mItemHeight.getText().toString()) - 110;
		mSelectedHeight = mItemHeight.getText().toString().equals("") ? "170" : mItemHeight.getText().toString();
		
		builder.setSingleChoiceItems(item, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A list click only records the choice; the text view changes only on the positive
				// button.
				mSelectedHeight = item[which];
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mItemHeight.setText(mSelectedHeight);
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}
	
	private void showWeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择体重（单位：公斤）");
		
		// Builds 120 labels for weights 30 through 149 kg, with item[i - 30] holding i.
		final String[] item = new String[150 - 30];
		for (int i = 30; i < 150; i++) {
			item[i - 30] = Utils.int2str(i);
		}
		
		// Empty text preselects row 30, which is 60 kg, and a shown weight of 72 selects row 42.
		// The seed value mirrors the selection, so confirming without a click keeps it.
		int selectedIndex = (mItemWeight.getText().toString().equals("")) ? (60 - 30) : Utils.str2int(mItemWeight.getText().toString()) - 30;
		mSelectedWeight = mItemWeight.getText().toString().equals("") ? "60" : mItemWeight.getText().toString();
		
		builder.setSingleChoiceItems(item, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// As with height, this records the choice and leaves the text view alone until the
				// positive button is pressed.
				mSelectedWeight = item[which];
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mItemWeight.setText(mSelectedWeight);
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}
}
