/*
 * Runs the chat screen between the signed-in patient and one doctor. The doctor is found by the
 * local id in the intent, and its server id then keys every query, send and unread-count reset.
 * Messages live in one list shared with the adapter. Background tasks load pages from the local
 * store, and their UI-thread callbacks replace or extend that list and call refreshListView. The
 * current ListRefreshMode decides whether a load reads newer messages and scrolls to the bottom,
 * or reads older ones. Text and image messages are saved locally, shown at once and handed to
 * InstantMessageSendService, while deletes go to the server first and then to the local store.
 */
package com.quarator.emr.android.patient.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarator.emr.android.common.Constants;
import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.InstantMessageDataManager;
import com.quarator.emr.android.common.data.LastChatMessageDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.InstantMessage;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.common.widgets.ChatPullListView;
import com.quarator.emr.android.patient.adapter.ChatMessageAdapter;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.service.InstantMessageSendService;
import com.quarator.emr.android.patient.service.MessageService;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the open instance in activityInstance from onCreate until onDestroy.
 */
public class ChatActivity extends BaseActivity {
    // The chat screen that is open, or null
    public static ChatActivity activityInstance = null;
    /**
     * Request code shared by the camera and the multiple-pick screens; onActivityResult handles
     * only this code.
     */
    private final static int REQUEST_CODE_PICK_CUSTOM_IMAGE = 2;
    /**
     * Decides how a load is merged. Manual replaces the list with messages from mSearchStartTime
     * onward and scrolls to the bottom. ListPull prepends older messages and keeps the scroll
     * position. None is the starting value, and refreshListView also scrolls to the bottom for it.
     */
    public static enum ListRefreshMode { ListPull, MoreClick, Manual, None }
    /**
     * Create time of the first listed message, updated after each load; it stays zero until a load
     * returns a message with a real create time.
     */
    private long mSearchStartTime = 0;
    /**
     * Local row id of the doctor link, read from the "doctor_id" extra with 0 as the default.
     */
    private int mDoctorId;
    /**
     * Doctor's server id, taken from the stored doctor info; it is the peer id used for queries,
     * sends and unread counts.
     */
    private long mDoctorServerId;
    /**
     * Read by SearchLocalMessageTask when the task is constructed, and by refreshListView; most
     * loads set it to Manual first.
     */
    private ListRefreshMode mListRefreshMode = ListRefreshMode.None;

    /**
     * Built over mMessageEntityList itself, so it shows whatever that list holds after
     * notifyDataSetChanged.
     */
    private ChatMessageAdapter mMessageAdapter;
    private EditText mChatMessage;
    private ChatPullListView mMessageListView;
    private Button mBackButton;
    private Button mSendButton;
    private Button mCameraButton;
    private TextView mTitle;
    private DoctorPatientEntity mDoctorProfileEntity;
    /**
     * Menu item ids for the context menu, matched in onContextItemSelected.
     */
    private final int ACTION_DELETE = 1;
    private final int ACTION_RESEND = 2;
    private final int ACTION_SAVEAS = 3;
    private final int ACTION_COPY = 4;
    /**
     * Height difference between the window root and the activity root, recomputed on every layout
     * pass.
     */
    private int mIMEHeight;
    /**
     * Picked image paths waiting to be sent; cleared when the source dialog opens and again when a
     * pick result arrives.
     */
    private ArrayList<UploadDocument> mFileList = new ArrayList<UploadDocument>();
    /**
     * Shared with the adapter, so change it only on the UI thread and follow with refreshListView.
     * A list index equals the list-view position minus one because of the header row.
     */
    private List<InstantMessageEntity> mMessageEntityList = new ArrayList<InstantMessageEntity>();
    /**
     * The message a delete, resend, save or copy acts on; set by item taps and again by
     * onContextItemSelected.
     */
    private InstantMessageEntity mCurrentSelectedMessageEntity = null;
    /**
     * Whether the soft keyboard looks open by the layout listener's test; read in onDestroy.
     */
    private boolean mIMEisOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;

        // Cancels the posted notification with id 1 as the screen opens.
        clearChatMessageNotification();
        // The layout must be set before any findViewById below.
        this.setContentView(R.layout.activity_chat);
        // Title
        mTitle = (TextView) findViewById(R.id.tvtitle);
        // Back Button
        mBackButton = (Button) findViewById(R.id.btnback);
        mBackButton.setOnClickListener(mListener);
        // Send Button
        mSendButton = (Button) findViewById(R.id.btn_send);
        mSendButton.setOnClickListener(mListener);
        // Picture Button
        mCameraButton = (Button) findViewById(R.id.btn_camera);
        mCameraButton.setOnClickListener(mListener);
        // Input content
        mChatMessage = (EditText) findViewById(R.id.et_message);
        // Get doctor id
        mDoctorId = getIntent().getIntExtra("doctor_id",0);

        // Runs after mTitle is found because it writes the doctor's name into it. On a miss it
        // alerts and finishes, so onCreate stops here without building the list.
        getDoctorProfile();
        if (mDoctorProfileEntity == null) {
            return;
        }

        // Clear unviewed message count
        LastChatMessageDataManager.getInstance(this).ClearUnViewMessageCount(mDoctorServerId);

        mMessageListView = (ChatPullListView) findViewById(R.id.message_list);
        mMessageListView.setOnItemClickListener(mListItemListener);
        // The adapter gets the doctor's server id and the very list object that the tasks fill.
        mMessageAdapter = new ChatMessageAdapter(this,mMessageEntityList,mDoctorServerId);
        mMessageListView.setAdapter(mMessageAdapter);
        // Pulling the list down calls mRefreshListener, which loads older messages.
        mMessageListView.setonRefreshListener(mRefreshListener);
        // set user's avataar
        PatientEntity patientEntity = PatientDataManager.getInstance(this).GetPatientEntity();
        // The patient avatar comes from the locally stored patient entity and the doctor avatar
        // from the stored doctor info, which getDoctorInfoTask may replace later.
        mMessageAdapter.setCurrentUserAvatar(patientEntity.getPatient().getAvatarUrl());
        mMessageAdapter.setToUserAvatar(mDoctorProfileEntity.getDoctorPatient().getDoctorInfo().getAvatarUrl());

        // Monitor input method status
        final View activityRootView = findViewById(R.id.rlroot);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Example: a root view 1920 pixels tall over an activity root of 1100
                        // gives 820, which is above the 100 threshold, so the keyboard counts as
                        // open; equal heights give 0 and closed.
                        mIMEHeight = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (mIMEHeight > 100)
                        { // if more than 100 pixels, its probably a virtual keyboard...
                            mIMEisOn = true;
                        }
                        else
                        {
                            mIMEisOn = false;
                        }
                    }
                });

        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(mMessageListView);

        // Search local data
        mListRefreshMode = ListRefreshMode.Manual;
        // In Manual mode searchMessage starts the list's refresh indicator and calls
        // MessageService.handleNewMessageCommand with start time 0. The local read happens in
        // onResume, which follows onCreate.
        searchMessage();
        //get latest doctor profile from server
        getDoctorInfoFromServer();
    }

    // The doctor's chat user name, as the home screen builds it
    public String getToChatUsername() {
        // Example: server id 57 gives "doctor57".
        return "doctor" + mDoctorServerId;
    }

    /**
     * Looks up the doctor link by mDoctorId and, when it is found, sets the title and
     * mDoctorServerId from its doctor info.
     */
    private void getDoctorProfile() {
        mDoctorProfileEntity = DoctorPatientDataManager.getInstance(this).GetDoctorPatientEntityById(mDoctorId);
        if (mDoctorProfileEntity != null) {
            mTitle.setText(mDoctorProfileEntity.getDoctorPatient().getDoctorInfo().getName());
            mDoctorServerId = mDoctorProfileEntity.getDoctorPatient().getDoctorInfo().getId();
        }
        else
        {
            // On a miss, shows an alert that the doctor information does not exist and closes the
            // screen.
            showAlert("医生信息不存在！");
            finish();
        }
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Clear unviewed message count
        LastChatMessageDataManager.getInstance(this).ClearUnViewMessageCount(mDoctorServerId);
        // Every return to the screen reloads from the local store in Manual mode, which replaces
        // the list. The true flag only matters in the other modes, when a load comes back empty.
        mListRefreshMode = ListRefreshMode.Manual;
        searchLocalMessage(true);
        // scroll down to the last
        mMessageListView.setSelection(mMessageListView.getCount()-1);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        activityInstance = null;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only if the last layout pass judged it open, since toggling a closed
        // keyboard could open it.
        if(mIMEisOn){
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void handleBroadcastMessage(String messageType, String messageArgs) {
        // If we are already in top activity
        if (messageType.equals("BROADCAST_TYPE_NEW_MESSAGE") && Utils.isTopActivity(this, ChatActivity.this.getClass().getName())) {
            long messageUserId = Utils.str2long(messageArgs);
            // Acts only for a new-message broadcast while this screen is on top, and only when the
            // sender id parsed from messageArgs equals the doctor's server id. The reload passes
            // false and uses the current mode, which is usually Manual because a finished pull
            // resets it.
            if(messageUserId == mDoctorServerId){
                //clear unread count
                LastChatMessageDataManager.getInstance(this).ClearUnViewMessageCount(mDoctorServerId);
                // Search latest message
                searchLocalMessage(false);
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session each time the screen becomes visible and logs a chat-start
        // event; onStop ends the session, so the two calls stay paired.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("启动聊天");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    //region Button callback
    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the id of the clicked button; ids other than these three are ignored.
            switch (v.getId()) {
                case R.id.btnback:
                    back();
                    break;
                case R.id.btn_send:
                    sendTextMessage();
                    break;

                case R.id.btn_camera:
                    showImageSourceSelectDialog();
                    break;
            }
        }
    };
    //endregion

    //region List item click
    AdapterView.OnItemClickListener mListItemListener = new AdapterView.OnItemClickListener() {

        // A tap only records the message and no action follows. onContextItemSelected records the
        // row again before acting.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has a header row, so shift by one
            mCurrentSelectedMessageEntity = mMessageEntityList.get(position - 1);
        }
    };
    //endregion

    //region Refresh
    ChatPullListView.OnRefreshListener mRefreshListener = new ChatPullListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull mode makes the next load read messages older than mSearchStartTime and prepend
            // them; passing true lets an empty result fall back to MessageService.
            mListRefreshMode = ListRefreshMode.ListPull;
            searchLocalMessage(true);
        }
    };
    //endregion

    //region Button Click
    protected void back() {
        // After finish, onDestroy clears activityInstance and hides the keyboard if it was open.
        finish();
    }
    //endregion

    //region Send Text Message
    protected void sendTextMessage() {
        // Input made only of whitespace trims to empty and is ignored. With no network the
        // settings dialog shows and the text stays in the box.
        String contString = mChatMessage.getText().toString().trim();
        if (contString.length() > 0) {
            if (!NetworkHelper.isNetworkConnected(this)) {
                showNetSettingDialog();
            }
            else
            {
                InstantMessage chatMessage = new InstantMessage();
                chatMessage.setContent(contString);
                chatMessage.setFrom(SessionManager.getInstance(getApplicationContext()).getSession().getUserId());
                chatMessage.setFromType(InstantMessage.USER_TYPE_PATIENT);
                chatMessage.setTo(mDoctorServerId);
                // MAX_DATE_VALUE marks the message as not yet given a create time by the server,
                // which keeps it from becoming the query boundary in SearchLocalMessageTask.
                chatMessage.setCreateTime(Constants.MAX_DATE_VALUE);
                chatMessage.setId(Utils.GetSystemTime());
                chatMessage.setToType(InstantMessage.USER_TYPE_DOCTOR);
                chatMessage.setUUID(Utils.getUUID());
                // State 2 is the same value resendMessage sets before pushing again; state 3 is
                // the one for which the context menu offers resend.
                chatMessage.setState(2);
                // Add instant message
                InstantMessageEntity entity = InstantMessageDataManager.getInstance(this).AddInstantMessage(chatMessage,State.SYNCED,"","",mDoctorServerId);
                if (entity != null)
                {
                    entity.setIsShowTime(false);
                    // The entity is added to the list and shown before it is pushed, so the row
                    // appears while sending is still under way.
                    mMessageEntityList.add(entity);
                    mListRefreshMode = ListRefreshMode.Manual;
                    refreshListView();
                    // Clear message input area
                    mChatMessage.setText("");
                    // Scrolls again after the input is cleared; refreshListView already scrolled
                    // once in Manual mode.
                    mMessageListView.setSelection(mMessageListView.getCount()-1);
                    // Send the message
                    InstantMessageSendService.getInstance(getApplicationContext()).PushMessage(entity);
                }
                else
                {
                    ShowMessage("发送聊天信息失败！");
                }
            }
        }
    }
    //endregion

    //region Resend Message
    protected void resendMessage(InstantMessageEntity entity){
        //update entity status
        entity.getInstantMessage().setState(2);
        // Redraws before pushing so the row shows the reset state; the same entity, with the same
        // UUID, goes to the send service again.
        refreshListView();
        InstantMessageSendService.getInstance(getApplicationContext()).PushMessage(entity);
    }
    //endregion

    //region Save As Image
    protected void saveImageAs(InstantMessageEntity entity){
        if (!NetworkHelper.isNetworkConnected(this)) {
            showNetSettingDialog();
        }
        else
        {
            // Target path comes from FileCache; the source is the message's document URL, which
            // image messages carry.
            String filePath = FileCache.getInstance().getImageSaveAsFilePath();
            new SaveAsImageTask().execute(entity.getInstantMessage().getDocUrl(),filePath);
        }
    }
    private class SaveAsImageTask extends AsyncTask<String, String, Boolean>{
        /**
         * Kept so onPostExecute can name the saved path in its toast.
         */
        String filePath;
        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            filePath = params[1];
            // Runs off the UI thread; the Boolean result picks the success or failure toast.
            return Utils.downloadFile(url, filePath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                ShowMessage("图片已保存至" + filePath);
            }
            else
            {
                ShowMessage("图片保存失败");
            }
        }
    }
    //endregion

    //region Copy Message Content
    protected void copyMessageContent(InstantMessageEntity entity){
        // Copies only the text content, which onCreateContextMenu offers only for messages with
        // non-empty content.
        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(entity.getInstantMessage().getContent());
        ShowMessage("内容已经拷贝到剪贴板！");
    }
    //endregion

    //region Context Menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // Get selected item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Same header-row shift as in the item tap listener: list-view position 1 is list index 0.
        int position = info.position - 1;
        InstantMessage selectedChatMessage = mMessageEntityList.get(position).getInstantMessage();
        // Display different menu for different message content
        menu.setHeaderTitle("请选择您的操作");

        // Non-empty content marks a text message and offers copy. Null or empty content marks an
        // image message (SendImageMessageTask stores "") and offers save as. In either case resend
        // comes first when the state is 3.
        if (selectedChatMessage.getContent() != null && selectedChatMessage.getContent().length() > 0)
        {
            if (selectedChatMessage.getState() == 3)
            {
                menu.add(0, ACTION_RESEND, 0, "重发");
            }
            menu.add(0, ACTION_COPY, 0, "拷贝");
        }
        else
        {
            if (selectedChatMessage.getState() == 3)
            {
                menu.add(0, ACTION_RESEND, 0, "重发");
            }
            menu.add(0, ACTION_SAVEAS, 0, "另存为");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get selected item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position - 1;
        // Resolves the entity from the menu info instead of the last tap, so each action targets
        // the long-pressed row.
        mCurrentSelectedMessageEntity = mMessageEntityList.get(position);

        switch (item.getItemId()) {
        case ACTION_DELETE:
            deleteMessage(mCurrentSelectedMessageEntity);
            return true;
        case ACTION_RESEND:
            resendMessage(mCurrentSelectedMessageEntity);
            return true;
        case ACTION_SAVEAS:
            saveImageAs(mCurrentSelectedMessageEntity);
            return true;
        case ACTION_COPY:
            copyMessageContent(mCurrentSelectedMessageEntity);
            return true;
        default:
            // Ids not handled here go to the superclass.
            return super.onContextItemSelected(item);
        }
    }
    //endregion

    //region Search Messages
    private class SearchLocalMessageTask extends
            AsyncTask<Boolean, String, List<InstantMessageEntity>> {
        /**
         * Only consulted outside Manual mode, when the local query returns nothing.
         */
        public Boolean needSearchServer = false;
        // The mode of this search, taken on the UI thread when it is made, so that the query and
        // the merge of its results agree whatever mode a later search sets.
        private final ListRefreshMode mMode = mListRefreshMode;

        @Override
        protected List<InstantMessageEntity> doInBackground(Boolean... args) {
            needSearchServer = args[0];
            List<InstantMessageEntity> retData;
            // Read on the worker thread; which argument gets the time boundary depends on mMode.
            long toUserID = mDoctorServerId;
            // mSearchStartTime is read here on the background thread.
            if (mMode == ListRefreshMode.Manual){
                // Manual passes mSearchStartTime as the second argument and 0 as the third, and
                // other modes swap them, matching the boundary rule noted further down.
                retData = InstantMessageDataManager.getInstance(ChatActivity.this).GetLatestMessageList(toUserID,mSearchStartTime,0);
            }
            else
            {
                retData = InstantMessageDataManager.getInstance(ChatActivity.this).GetLatestMessageList(toUserID,0,mSearchStartTime);
            }
            return retData;
        }

        @Override
        protected void onPostExecute(List<InstantMessageEntity> resultList) {
            if (mMode == ListRefreshMode.Manual)
            {
                // Manual replaces the list contents in place, so the adapter keeps the same list
                // object.
                mMessageEntityList.clear();
                mMessageEntityList.addAll(resultList);
            }
            else
            {
                if (resultList.size() == 0)
                {
                    // When nothing older is stored locally, a search that allows it passes the
                    // boundary to MessageService and returns early. That skips refreshListView and
                    // leaves the mode as it was.
                    if (needSearchServer)
                    {
                        new MessageService(ChatActivity.this).handleNewMessageCommand(mDoctorServerId,mSearchStartTime);
                        return;
                    }
                    else
                    {
                        // All messages are acquired
                        ShowMessage("已获取所有聊天记录");
                    }
                }
                else
                {
                    // Walks the results backwards and inserts each at index 0, so their order is
                    // kept. Example: results [a, b, c] ahead of list [d] go c, then b, then a to
                    // the front, giving [a, b, c, d].
                    for(int i= resultList.size()-1;i>=0;i--){
                        mMessageEntityList.add(0,resultList.get(i));
                    }
                }
            }

            if(mMessageEntityList.size() > 0 && mMessageEntityList.get(0).getCreateTime() != Constants.MAX_DATE_VALUE){
                // After any load, the first entry's create time becomes the boundary for the next
                // query. Manual mode reads from this time onward, and pull mode reads only
                // messages before it. If the list is empty, or holds only messages not sent yet
                // (whose create time stays MAX_DATE_VALUE until the server gives one), the
                // previous boundary is kept.
                mSearchStartTime = mMessageEntityList.get(0).getCreateTime();
            }

            // Redraws after the list and boundary change; in pull mode the scroll position is
            // kept.
            refreshListView();
            // A finished pull hands later searches, such as the one for a new message, back to
            // the manual kind.
            if (mMode != ListRefreshMode.Manual) {
                mListRefreshMode = ListRefreshMode.Manual;
            }
        }
    }

    /**
     * Starts the list's refresh indicator only in Manual mode, then calls MessageService for this
     * doctor with start time 0.
     */
    public void searchMessage() {
        if (mListRefreshMode == ListRefreshMode.Manual)
        {
            mMessageListView.clickToRefresh();
        }

        new MessageService(ChatActivity.this).handleNewMessageCommand(mDoctorServerId,0);


    }

    /**
     * Each call builds a new task, which captures mListRefreshMode at that moment.
     */
    public void searchLocalMessage(Boolean needSearchServer) {
        new SearchLocalMessageTask().execute(needSearchServer);
    }

    /**
     * Ends the pull indicator and redraws. Only Manual and None scroll to the last row, so pulled
     * older messages do not jump the view.
     */
    private void refreshListView() {
        mMessageListView.onRefreshComplete();
        mMessageAdapter.notifyDataSetChanged();
        if (mListRefreshMode == ListRefreshMode.Manual || mListRefreshMode == ListRefreshMode.None)
        {
            // Scroll to the bottom
            mMessageListView.setSelection(mMessageListView.getCount()-1);
        }
    }
    //endregion

    //region Delete Message
    private void deleteMessage(final InstantMessageEntity messageEntity) {
        // Asks for confirmation; cancel does nothing and confirm runs handleDeleteMessage.
        new AlertDialog.Builder(this)
                .setMessage("确认要删除选中的消息吗？")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Acts on mCurrentSelectedMessageEntity, which
                                // onContextItemSelected set just before this dialog opened.
                                handleDeleteMessage();
                            }
                        }).show();
    }
    /**
     * Needs a network because the delete goes to the server first; the progress dialog started
     * here is stopped in handleDeleteMessageResult.
     */
    private void handleDeleteMessage(){
        // Check network status
        if (!NetworkHelper.isNetworkConnected(this)) {
            showNetSettingDialog();
        } else {
            // Show progress dialog while process
            startProgressDialog("删除中，请稍候...");
            // Do delete message
            new DeleteMessageTask().execute(Long.toString(mCurrentSelectedMessageEntity.getServerId()));
            //Flurry
            FlurryAgent.logEvent("删除医生");
        }
    }
    private class DeleteMessageTask extends AsyncTask<String, String, RestResult> {
        @Override
        protected RestResult doInBackground(String... params) {
            // The server id travels as a string and is parsed back to long here.
            return RestClient.deleteInstantMessage(Long.parseLong(params[0]));
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            handleDeleteMessageResult(restResult);
        }
    }
    private void handleDeleteMessageResult(RestResult restResult){
        stopProgressDialog();
        // Only after the server confirms is the local row removed by server id, followed by a
        // Manual reload that rebuilds the list from the store; on failure the list is untouched.
        if (restResult.getResult()) {
            InstantMessageDataManager.getInstance(ChatActivity.this).DeleteInstantMessage(mCurrentSelectedMessageEntity.getServerId());
            mListRefreshMode = ListRefreshMode.Manual;
            searchLocalMessage(true);
        } else {
            showAlert(R.string.delete_fail);
        }
    }
    //endregion

    //region Send Image
    protected void sendImageMessage() {
        // Does nothing when no image was picked.
        if(mFileList.size() != 0){
            if (!NetworkHelper.isNetworkConnected(this))
            {
                showNetSettingDialog();
            }
            else
            {
                new SendImageMessageTask().execute();
            }
        }
    }
    /**
     * A picked file path and its MIME type, one for each image to send.
     */
    public static class UploadDocument{
        public String fileName;
        public String mimeType;
        public UploadDocument(String aFileName,String aMimeType){
            fileName = aFileName;
            mimeType = aMimeType;
        }
    }
    /**
     * Compresses, stores and pushes every queued file off the UI thread, and publishes each stored
     * entity to the UI thread.
     */
    private class SendImageMessageTask extends AsyncTask<String, InstantMessageEntity, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            InstantMessage imChatMessage = new InstantMessage();
            try
            {
                // Each file is compressed with limits 400 and 800 into a new cache path, and that
                // copy is then compressed with limits 70 and 70 into a thumbnail. If either step
                // returns false, the file is skipped without a message.
                for(int i=0;i<mFileList.size();i++){
                    UploadDocument uploadDoc = mFileList.get(i);
                    // Compress image and create its thumbnail
                    String filePath = FileCache.getInstance().getNewImageFilePath();
                    String thumFilePath = FileCache.getInstance().getNewThumbnailImageFilePath();
                    if(ImageHelper.compressAndRotateImage(uploadDoc.fileName, filePath, 400, 800)
                            && ImageHelper.compressAndRotateImage(filePath, thumFilePath, 70, 70)){
                        // Create chat message
                        InstantMessage chatMessage = new InstantMessage();
                        // Empty content is what the context menu uses to treat this as an image
                        // message.
                        chatMessage.setContent("");
                        chatMessage.setFrom(SessionManager.getInstance(getApplicationContext()).getSession().getUserId());
                        chatMessage.setFromType(InstantMessage.USER_TYPE_PATIENT);
                        chatMessage.setTo(mDoctorServerId);
                        chatMessage.setToType(InstantMessage.USER_TYPE_DOCTOR);
                        chatMessage.setMimetype(uploadDoc.mimeType);
                        chatMessage.setUUID(Utils.getUUID());
                        chatMessage.setCreateTime(Constants.MAX_DATE_VALUE);
                        chatMessage.setId(Utils.GetSystemTime());
                        chatMessage.setState(2);
                        // Add instant message
                        InstantMessageEntity entity = InstantMessageDataManager.getInstance(ChatActivity.this).AddInstantMessage(chatMessage,State.SYNCED,filePath, thumFilePath, mDoctorServerId);
                        if(entity != null){
                            entity.setIsShowTime(false);
                            // The entity joins mMessageEntityList, which the adapter reads, on the
                            // UI thread, in onProgressUpdate.
                            publishProgress(entity);
                            // Send the message
                            InstantMessageSendService.getInstance(getApplicationContext()).PushMessage(entity);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop. Images already pushed stay sent, and the failure
                // toast shows once.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(InstantMessageEntity... progress) {
            // Runs on the UI thread once for each stored image, appending it in order and
            // scrolling to the bottom.
            mMessageEntityList.add(progress[0]);
            mListRefreshMode = ListRefreshMode.Manual;
            refreshListView();
            mMessageListView.setSelection(mMessageListView.getCount()-1);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                ShowMessage("发送图片失败！");
            }
        }
    }

    /**
     * Clears any earlier selection so that only files from this pick are sent.
     */
    private void showImageSourceSelectDialog() {
        mFileList.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择图像来源");
        // Add list
        String[] items = new String[] { "相机","本地相册" };
        // Source selection listener
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the camera item and index 1 the album item, matching the order of
                // items.
                switch (which) {
                    // Select from camera
                    case 0:
                    {
                        goCustomGallery(true);
                        break;
                    }
                    case 1:
                    {
                        goCustomGallery(false);
                        break;
                    }

                    default:
                        break;
                }
            }
        });
        // Show selection dialog
        builder.show();
    }

    private void goCustomGallery(Boolean isCamera) {
        if(isCamera){
            // Both sources start through custom intent actions with the same request code, and
            // onActivityResult reads file paths from the "all_path" extra for either one.
            Intent intent = new Intent("BYK.PATIENT.ACTION_CAMERA");
            startActivityForResult(intent, REQUEST_CODE_PICK_CUSTOM_IMAGE);
        }
        else{
            Intent intent = new Intent("BYK.PATIENT.ACTION_MULTIPLE_PICK");
            startActivityForResult(intent, REQUEST_CODE_PICK_CUSTOM_IMAGE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so nothing is queued.
        if (resultCode != RESULT_OK)
            return;
        mFileList.clear();
        switch (requestCode) {
        case REQUEST_CODE_PICK_CUSTOM_IMAGE:
            String[] all_path = data.getStringArrayExtra("all_path");
            for(int i=0;i<all_path.length;i++){
                // Every path is queued as JPEG whatever its source, and sendImageMessage then
                // starts one task for the whole batch.
                mFileList.add(new UploadDocument(all_path[i],Document.MimeType.IMAGE_JPEG));
            }
            sendImageMessage();

            break;
        default:
            // Other request codes are ignored.
            return;
        }

    }

    //endregion

    //region Doctor information
    private void getDoctorInfoFromServer()
    {
        // Detect network first
        if (NetworkHelper.isNetworkConnected(getApplicationContext())) {
            // Start getting doctor information from server
            new getDoctorInfoTask().execute(mDoctorServerId);
        }
    }

    /**
     * Fetches the doctor's current profile by server id; onPostExecute runs on the UI thread.
     */
    private class getDoctorInfoTask extends AsyncTask<Long, String, RestResult> {
        @Override
        protected RestResult doInBackground(Long... params) {
            return RestClient.getDoctorInfoById(params[0]);
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            //UI(Message) thread
            if (restResult!=null && restResult.getResult()) {
                DoctorInfo doctorInfo = (DoctorInfo)restResult.getRestEntity();
                if (doctorInfo != null)
                {
                    // The local link is found again by the returned doctor's id rather than by
                    // mDoctorId.
                    DoctorPatientEntity doctorLocalEntity = DoctorPatientDataManager.getInstance(ChatActivity.this).GetDoctorPatientEntityByDoctorId(doctorInfo.getId());
                    // Update database
                    if (doctorLocalEntity != null)
                    {
                        // Acts only when the server avatar is non-empty and the stored one is null
                        // or differs ignoring case; only then is the whole DoctorInfo written
                        // back. Example: stored "a.png" and server "A.PNG" count as unchanged.
                        if (doctorInfo.getAvatarUrl() != null && doctorInfo.getAvatarUrl().length() > 0 &&
                                (doctorLocalEntity.getDoctorPatient().getDoctorInfo().getAvatarUrl() == null ||
                                        !doctorLocalEntity.getDoctorPatient().getDoctorInfo().getAvatarUrl().equalsIgnoreCase(doctorInfo.getAvatarUrl())))
                        {
                            // Update user profile
                            mMessageAdapter.setToUserAvatar(doctorInfo.getAvatarUrl());
                            // Redraws so the rows pick up the new doctor avatar.
                            refreshListView();
                            // Sync data
                            doctorLocalEntity.getDoctorPatient().setDoctorInfo(doctorInfo);
                            DoctorPatientDataManager.getInstance(ChatActivity.this).SyncDoctorPatientEntity(doctorLocalEntity);
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region Clear Notification
    public void clearChatMessageNotification(){
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only a notification that was posted with id 1.
        nMgr.cancel(1);
    }
    //endregion Clear
}
