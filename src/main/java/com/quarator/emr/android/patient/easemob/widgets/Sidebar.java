/*
 * A letter strip for the contact list. onDraw spreads 27 labels, "#" then A to Z, evenly down the
 * view's height. A press or drag maps the touch height to one label, and showLetter asks the
 * ListView's adapter, through SectionIndexer, for the first row of the section with that name,
 * then selects it. setListView must be called before the first touch, and the adapter must
 * implement SectionIndexer.
 */
package com.quarator.emr.android.patient.easemob.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 通讯录右侧的字母索引条：按下或滑到一个字母，列表移到该字母的第一个联系人。
 * 列表的适配器须实现SectionIndexer，分组名为联系人的首字母（"#"为其他）。
 */
public class Sidebar extends View {

	/**
	 * The order here fixes both the drawing order and the touch mapping from top to bottom.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView mListView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal band; a 540 px tall strip gives 20 px per label.
		float rowHeight = (float) getHeight() / LETTERS.length;
		// The text is sized to 80% of the smaller of band height and width, so it fits a narrow
		// strip as well.
		mPaint.setTextSize(Math.min(rowHeight, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits a fifth of a band above the band's bottom. With 20 px bands the
			// first label is drawn at y = 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 1) - rowHeight * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// The touch height is scaled to a label index and clamped; a touch above the top gives
			// "#", one below the bottom gives "Z".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			showLetter(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
		}
		// The touch is always consumed, so the strip keeps getting the move events of a drag.
		return true;
	}

	/**
	 * 列表移到该字母分组的第一行；没有该字母的联系人时不动
	 */
	private void showLetter(String letter) {
		SectionIndexer indexer = (SectionIndexer) mListView.getAdapter();
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			// Sections are matched by name; a letter with no contacts finds no section and leaves
			// the list where it is.
			if (letter.equals(sections[i])) {
				mListView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
