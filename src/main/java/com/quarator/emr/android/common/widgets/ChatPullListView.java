/*
 * Tracks the pull in four states driven by onTouchEvent, and setState updates the tip text,
 * progress bar and head padding together. The head is hidden by a negative top padding equal to
 * its measured height and revealed as that padding shrinks. While REFRESHING, moves are ignored
 * until the caller ends it with onRefreshComplete.
 */
package com.quarator.emr.android.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarator.emr.android.common.R;

/**
 * 下拉刷新列表：表头(pull_chat_list_head)是列表的第0行，平时收起；在列表顶部下拉露出，
 * 拉够表头高度后松开即刷新(OnRefreshListener)，直到onRefreshComplete()再收起。
 */
public class ChatPullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与表头露出高度之比
	private static final int RATIO = 2;

	private View mHeadView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private int mHeadHeight;
	private int mState = DONE;
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public ChatPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.pull_chat_list_head, this, false);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		View content = mHeadView.findViewById(R.id.head_contentLayout);
		// measure(0, 0) passes UNSPECIFIED for both sides, giving the natural height before
		// layout; that height is both the hiding padding and the release threshold.
		content.measure(0, 0);
		mHeadHeight = content.getMeasuredHeight();
		// Added as an unselectable header, so it is position 0 and a first visible position of 0
		// means the head is at the top.
		addHeaderView(mHeadView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 显示正在刷新（调用方自己开始查询）
	 */
	public void clickToRefresh() {
		// Opens the head fully without calling the listener.
		setState(REFRESHING);
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A start point is kept only when the list is already at its top; -1 means none yet.
			mStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState != REFRESHING && getFirstVisiblePosition() == 0) {
				if (mStartY < 0) {
					// A drag that began further down starts counting once the list reaches the
					// top, so the head does not jump open.
					mStartY = event.getY();
				}
				// Halves the finger movement: with a 60 px head, a 100 px drag reveals 50 px and
				// stays PULL_TO_REFRESH, while 120 px reaches 60 and switches to
				// RELEASE_TO_REFRESH.
				int pulled = (int) (event.getY() - mStartY) / RATIO;
				if (pulled > 0) {
					setState(pulled >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// Padding is the pull minus the head height: -10 in the 50 px case, 0 at the
					// threshold, positive beyond it.
					mHeadView.setPadding(0, pulled - mHeadHeight, 0, 0);
				} else if (mState != DONE) {
					// Pushing back above the start point collapses the head again.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// Only a release past the threshold refreshes; the listener is called once per release
			// and the head stays open until onRefreshComplete.
			if (mState == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		// The event is always passed on so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			mTipsTextView.setText("松开刷新");
		} else if (state == REFRESHING) {
			mTipsTextView.setText("正在刷新...");
		} else {
			mTipsTextView.setText("下拉刷新");
		}
		if (state == DONE) {
			// The two pulling states leave the padding alone, since onTouchEvent sets it from the
			// pull distance.
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		} else if (state == REFRESHING) {
			mHeadView.setPadding(0, 0, 0, 0);
		}
	}
}
