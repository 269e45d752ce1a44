/*
 * Hosts a two-page swipe view, with conversations on page 0 and contacts on page 1. Two tab radio
 * buttons and a sliding indicator follow the page, and the add-doctor button is shown on the
 * contacts page. A receiver registered in onCreate for the chat library's new-message action
 * refreshes both lists, except when the message belongs to the chat currently open in
 * ChatActivity. handleBroadcastMessage also refreshes both lists on new-message and new-follow
 * actions. The receiver is unregistered in onDestroy.
 */
package com.quarator.emr.android.patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarator.emr.android.common.util.DensityUtil;
import com.quarator.emr.android.patient.adapter.FragmentAdapter;
import com.quarator.emr.android.patient.common.BaseFragmentActivity;
import com.quarator.emr.android.patient.fragment.ContactsFragment;
import com.quarator.emr.android.patient.fragment.ConversationFragment;
import com.quarator.emr.android.patient.service.MessageService;
import com.quarator.emr.patient.android.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 与聊天有关的Activity
 */
public class ChatListActivity extends BaseFragmentActivity {
	public RadioButton mbtnConversation,  mbtnContacts;
	public ViewPager mPagerView = null;// ViewPager
	private Button mAddButton;
	/**
	 * This is half the screen width in pixels, set in InitImageView. The indicator slides by this
	 * distance when the page changes.
	 */
	private int mTabWidth = 0;
	private RelativeLayout mTabIndicator;// 位移动画的游标
	private ConversationFragment mConversationFragment = null;
	private ContactsFragment mContactFragment = null;

	private NewMessageBroadcastReceiver msgReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The controls and both fragments are created before the receiver is registered, so a
        // message arriving early finds the fragments in place.
        initControls();

		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// The priority sets this receiver's place among receivers for the same action when the
		// broadcast is delivered in order.
		intentFilter.setPriority(4);


        registerReceiver(msgReceiver, intentFilter);

		MessageService service = new MessageService(this);
		service.handleFollowChangedCommand();
	}


	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 // unregisterReceiver throws IllegalArgumentException for a receiver that is not
		 // registered; any exception here is swallowed.
		 try {
		 unregisterReceiver(msgReceiver);
		 } catch (Exception e) {
		 }

	}
	private void initControls( ) {
		
	
	
		setContentView(R.layout.activity_chatlist);
		
		mbtnConversation =   (RadioButton)findViewById(R.id.tab_conversation);
		mbtnContacts =  (RadioButton) findViewById(R.id.tab_contact);
		
		// These indexes match the fragment list order in initPagerViewer: 0 is conversations and 1
		// is contacts.
		mbtnConversation.setOnClickListener(new TabOnClickListener(0));
		mbtnContacts.setOnClickListener(new TabOnClickListener(1));
		initPagerViewer();
		InitImageView();
		
		
		Button btnBack = (Button)findViewById(R.id.btnback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ChatListActivity.this.finish();
			}
		});
	
		
		
		mAddButton=(Button) findViewById(R.id.btn_add);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				Intent i=new Intent(ChatListActivity.this, AddDoctorActivity.class);
				startActivity(i);
				
			}
		});
	}
	public class TabOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
		    mPagerView.setCurrentItem(index);
		}

	}
	private void initPagerViewer() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		
		mConversationFragment = new ConversationFragment();
		mContactFragment= new ContactsFragment();
		
		fragments.add(mConversationFragment);
		fragments.add(mContactFragment);
		FragmentAdapter mPageAdapter =
				new FragmentAdapter(getSupportFragmentManager(), fragments);
		mPagerView = (ViewPager) findViewById(R.id.viewpage);
		mPagerView.setAdapter(mPageAdapter);
		 
		// Page 0 is selected before the listener is attached, so onPageSelected does not run for
		// this first page. The initial title, checked tab and add button state come from the
		// layout.
		mPagerView.setCurrentItem(0);
		mPagerView.setOnPageChangeListener(new MyOnPageChangeListener());

	}
	
	private void InitImageView() {
		mTabIndicator=(RelativeLayout)findViewById(R.id.tab_indicator);
		
		
		// 获取屏幕，重设游标图片的初始偏移值
		int indicatorImageWidth = DensityUtil.dip2px(this, 140);
		int screenW = DensityUtil.getScreenWidth(this);
		// The indicator is centred inside the left half of the screen. Example: a 1080px screen at
		// density 3 gives an indicator 420px wide. The offset is (540 - 420) / 2 = 60, and
		// mTabWidth is 540.
		int offset = (screenW / 2 - indicatorImageWidth) / 2;
		mTabWidth = screenW / 2;
		mTabIndicator.setPadding(offset, 0, 0, 0);
	
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		 
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		 
		@Override
		public void onPageScrolled(int arg0, float arg1,  int arg2) {
		}
		 
		@Override
		public void onPageSelected(int arg0) {
		Animation animation = null;
	    TextView tvTitle=(TextView) findViewById(R.id.tvtitle);
		// The pager holds two fragments, so only positions 0 and 1 are reached.
		switch (arg0) {
		case 0: // left
			tvTitle.setText("聊天");
		   mbtnConversation.setChecked(true);
		   // The indicator slides from the right half back to the left. setFillAfter keeps it at
		   // the end position, because its padding never changes.
		   animation = new TranslateAnimation(mTabWidth, 0, 0, 0);
          // hide add doctor button
		   mAddButton.setVisibility(View.GONE);
		   break;
		case 1: // right
		   tvTitle.setText("通讯录");
		   mbtnContacts.setChecked(true);
		   animation = new TranslateAnimation(0, mTabWidth, 0, 0);
          // show add doctor button
		   mAddButton.setVisibility(View.VISIBLE);
		   break;
		default:
		   break;
		}
		animation.setFillAfter(true);	
		animation.setDuration(300);
		mTabIndicator.startAnimation(animation);
		}
		 
	}
	@Override
	protected void handleBroadcastMessage(String action, String messageBody) {
		 // Both lists are refreshed on either action, since a new follow can change both
		 // conversations and contacts.
		 if (action.equals("BROADCAST_TYPE_NEW_MESSAGE") || action.equals("BROADCAST_TYPE_NEW_FOLLOW"))
		 {
		 	mConversationFragment.refresh();
			 mContactFragment.showMyContacts();
		 }
	}

	public void refreshConversationList()
	{
		// Both fragments are created together in initPagerViewer, so checking one of them covers
		// both.
		if(mConversationFragment != null){
			mConversationFragment.refresh();
			mContactFragment.showMyContacts();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();


	}
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("messageTest","chatListActivity");
			// 发送方
			String from = intent.getStringExtra("from");
			// 消息id
			String msgId = intent.getStringExtra("msgid");

			// The full message is looked up by id to learn its chat type and recipient.
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 正在与该会话聊天时不刷新列表
			if (ChatActivity.activityInstance == null) {
			    refreshConversationList();
			} else {
				if (message.getChatType() != EMMessage.ChatType.GroupChat)
				{
					if (!from.equals(ChatActivity.activityInstance
							.getToChatUsername()))
						refreshConversationList();
				}else
				{
					if (!message.getTo().equals(ChatActivity.activityInstance
							.getToChatUsername()))
						refreshConversationList();
				}
			}

		}
	}
}
