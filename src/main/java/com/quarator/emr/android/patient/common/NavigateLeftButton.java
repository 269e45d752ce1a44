/*
 * A horizontal LinearLayout holding an image followed by a single-line label, used as a back
 * button that can show a name. All three constructors build the two children in initView.
 * setImageResource, setText and getText pass straight through to those children.
 */
package com.quarator.emr.android.patient.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarator.emr.patient.android.R;

public class NavigateLeftButton  extends LinearLayout {
	private ImageView naviImageView;
	private TextView textView;
	private String initText;

	public NavigateLeftButton(Context context) {
		super(context);
		initView(null, context);
	}

	public NavigateLeftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs, context);
	}

	public NavigateLeftButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs, context);
	}

	private void initView(AttributeSet attrs, Context context){
		textView=new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(this.getResources().getColor(R.color.black));
		// valueOf("END") is TruncateAt.END. With a three-em maximum and a single line, longer
		// labels are cut and end with an ellipsis.
		textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		textView.setMaxEms(3);
		textView.setSingleLine(true);
		
		naviImageView=new ImageView(context);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		naviImageView.setAdjustViewBounds(true);
		// adjustViewBounds with FIT_START keeps the image's aspect ratio and pins it to the start
		// edge.
		naviImageView.setScaleType(ImageView.ScaleType.FIT_START);
		
		textView.setText(initText);
		
		
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The image is added first, so it sits to the left of the text, and both are centred by
		// the gravity above.
		addView(naviImageView,imgParams);
		addView(textView, params);
	}
	
	/**
	 * Returns the label's current text. HospitalShowDialog reads this as the current province or
	 * city.
	 */
	public CharSequence getText(){
		return this.textView.getText();
	}
	
	public void setImageResource(int resourceId){
		this.naviImageView.setImageResource(resourceId);
	}
	
	public void setText(CharSequence text){
		this.textView.setText(text);
	}
}
