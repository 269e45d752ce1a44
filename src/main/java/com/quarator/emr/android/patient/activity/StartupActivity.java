/*
 * Splash screen: it shows three images, then runs a worker thread that preloads chat groups and
 * conversations when the user is logged in. The thread waits out the rest of a 1500 ms minimum and
 * messages a handler created on the main thread. That handler calls Startup, which opens the
 * guide, login or workbench screen depending on whether the guide was seen and whether the user is
 * logged in. When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the screen closes
 * at once instead.
 */
package com.quarator.emr.android.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.quarator.emr.android.common.data.KnowledgeDataManager;
import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.PreferenceUtils;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.common.BykApplication;
import com.quarator.emr.patient.android.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.lang.ref.WeakReference;

/**
 * 程序启动界面<br>
 * 
 */
public class StartupActivity extends BaseActivity {
    // 启动动画持续时间毫秒
    private static final int sleepTime = 1500;
    // 启动动画handler
    private StartupHandler mHandler;

    private ImageView mImageViewLogo;
    private ImageView mImageViewSlogan;
    private ImageView mImageViewBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In this case no layout, handler or thread is set up, so nothing navigates from this
        // instance.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {

            setContentView(R.layout.activity_startup);

            mImageViewLogo = (ImageView) findViewById(R.id.iv_logo);
            mImageViewSlogan = (ImageView) findViewById(R.id.iv_slogan);
            mImageViewBottom = (ImageView) findViewById(R.id.iv_bottom);
            // Bitmaps are read through ImageHelper here and handed back through releaseImageView
            // in onDestroy.
            mImageViewLogo.setImageBitmap(ImageHelper.readBitMap(this, R.drawable.image_startup_logo));
            mImageViewSlogan.setImageBitmap(ImageHelper.readBitMap(this, R.drawable.image_startup_slogan));
            mImageViewBottom.setImageBitmap(ImageHelper.readBitMap(this, R.drawable.bg_startup_bottom));

            // Built on the main thread, so its messages are handled there; it must exist before
            // the thread starts, since the thread targets it.
            mHandler = new StartupHandler(this);

            // 加载知识库数据
            KnowledgeDataManager.getInstance(this, 2);

            // 启动初始化线程
            StartupThread st = new StartupThread();
            st.start();
        }
    }

    /**
     * 初始化线程
     */
    private class StartupThread extends Thread {
        public void run() {
            Looper.prepare();
            try {
                long start = System.currentTimeMillis();
                // Preloading runs only for a logged-in user and counts toward the minimum display
                // time.
                if (BykApplication.getInstance().isLogin()) {
                    //预加载群组信息
                    EMGroupManager.getInstance().loadAllGroups();
                    //预加载会话信息
                    EMChatManager.getInstance().loadAllConversations();
                }
                long costTime = System.currentTimeMillis() - start;
                //等待sleeptime时长
                if (sleepTime - costTime > 0) {
                    Thread.sleep(sleepTime - costTime);
                }
                Message msg = new Message();
                msg.what = 0;
                msg.setTarget(mHandler);
                msg.sendToTarget();
            } catch (InterruptedException e) {
                // An interrupt skips the message, so Startup never runs and no next screen opens.
                e.printStackTrace();
            }
        }
    }

    /**
     * 以弱引用持有启动界面的Handler
     * 
     */
    private static class StartupHandler extends Handler {

        /**
         * A weak reference lets a closed activity be collected while the message is pending;
         * handleMessage then drops the message.
         */
        WeakReference<StartupActivity> mActivity;

        StartupHandler(StartupActivity activity) {
            mActivity = new WeakReference<StartupActivity>(activity);
        }

        public void handleMessage(Message msg) {
            StartupActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // Only message 0, sent by StartupThread, triggers navigation.
            switch (msg.what) {
                case 0: {
                    activity.Startup();
                    break;
                }
            }
        }

    }

    /*
     * 启动动画及初始化程序
     */
    protected void Startup() {
        // 全局退出
        BykApplication.getInstance().AppExit();

        // The guide check comes first, so a user who has not seen the guide goes there even when
        // already logged in.
        if (PreferenceUtils.getInstance(this).getGuidePageVisited()) {
            if (BykApplication.getInstance().isLogin()) {
                Intent mIntent = new Intent(StartupActivity.this, WorkbenchActivity.class);
                startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(StartupActivity.this, LoginActivity.class);
                startActivity(mIntent);
            }
        } else {
            Intent mIntent = new Intent(StartupActivity.this, GuideActivity.class);
            startActivity(mIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the images read in onCreate.
        ImageHelper.releaseImageView(mImageViewLogo);
        ImageHelper.releaseImageView(mImageViewSlogan);
        ImageHelper.releaseImageView(mImageViewBottom);
    }
}
