/*
 * A TextView that draws its text turned DEGREES around its own centre, by rotating the canvas
 * before the normal TextView drawing and restoring it afterwards.
 */
package com.quarator.emr.android.patient.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倾斜显示的文本（评估结果页的"第N次"角标）：文本绕控件中心旋转DEGREES度绘制。
 */
public class RotateTextView extends TextView {
	private static final float DEGREES = -30;

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The pivot is the view's centre; a 200 by 60 view turns around (100, 30). Negative
		// degrees turn counter-clockwise on screen.
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
