/*
 * Shows one chat dialog, group or private, passed in by intent. It opens the conversation through
 * a ChatManager and fills a ChatAdapter list from the local LemonDbHelper cache or from server
 * history. It sends typed text or uploaded images, and each text is followed by a push event to
 * the ids DataHolder returns. In parallel, filterDialogs reads the dialog's custom object to get
 * occupants and status, saves new members locally and fetches their user records one at a time
 * into DataHolder. MyChatMzModelList mirrors the adapter's rows so a tap can open the sender's
 * profile, and the chat field must be set by initViews before any send or release.
 */
package com.garnevel.lemongroupchat.tabactivities.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.adapter.ChatAdapter;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.core.ChatManager;
import com.garnevel.lemongroupchat.core.ChatMzModel;
import com.garnevel.lemongroupchat.core.GroupChatManagerImpl;
import com.garnevel.lemongroupchat.core.PrivateChatManagerImpl;
import com.garnevel.lemongroupchat.databasemanager.LemonDbHelper;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.helper.PlayServicesHelper;
import com.garnevel.lemongroupchat.tabactivities.subactivity.GroupDetailsMemberNameListActivity;
import com.garnevel.lemongroupchat.tabactivities.subactivity.ShowChatProfile;
import com.imagepicker.IGetBitmap;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBMessage;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.messages.model.QBPushType;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * Implements IGetBitmap so the image picker started from onPickImageImageClick hands the chosen
 * file back through getImageBitmap.
 */
public class ChatActivity extends BaseActivity implements IGetBitmap {
    /**
     * Intent extra keys: initViews reads a Serializable QBDialog under EXTRA_DIALOG and a
     * Serializable Mode under EXTRA_MODE, so any bundle given to start needs both.
     */
    public static final String EXTRA_DIALOG = "dialog";
    public static final String EXTRA_MODE = "mode";
    /**
     * Set to "1" on every outgoing text and image message so the server keeps the message and
     * later loadChatHistory calls can return it.
     */
    private final String PROPERTY_SAVE_TO_HISTORY = "save_to_history";
    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Holds the last page of messages returned by loadChatHistory.
     */
    private ArrayList<QBChatHistoryMessage> history;
    private QBDialog dialog;
    /**
     * One-element list wrapping the current dialog, so filterDialogs can be called with it from
     * both initViews and onResume.
     */
    ArrayList<QBDialog> dialogList;

    private EditText messageEditText;
    private ListView messagesContainer;
    private Button sendButton;
    private ProgressBar progressBar;
    private ChatAdapter adapter;

    private ChatManager chat;
    /**
     * Overwritten by the intent's mode in initViews; the send handler checks it to decide whether
     * the sent message is added to the list right away.
     */
    private Mode mode = Mode.PRIVATE;

    private PlayServicesHelper playServicesHelper;

    /**
     * Gives access to the shared image loader and the display options used for the group icon.
     */
    ApplicationSingleton cc = ApplicationSingleton.getInstance();
    LemonDbHelper db;
    private TextView groupNameTitle;
    private ImageView groupIcon;
    /**
     * Filled with the occupants and grp_status of the GRP_NAME custom object in filterDialogs and
     * handed to the group details screen; both stay null until that lookup succeeds.
     */
    ArrayList<String> ocupentlist;
    String status;
    /**
     * The dialog photo field split on "###"; element 1 is used as the image URL for the group
     * icon.
     */
    String[] tokenGroupPhoto;
    /**
     * Dialog id as text, set in updateGroupInfo; it is appended to push messages after "####" and
     * given to the adapter on a successful group join.
     */
    private String groupId="";
    private SharedPreferences sp;
    /**
     * Rows kept in the same order as the adapter's items, so a list position from a tap can index
     * it in openSenderProfile.
     */
    ArrayList<ChatMzModel> MyChatMzModelList;

    /**
     * occupentQBUsers collects users fetched by getOccupentProfile; filterDialogs swaps in a new
     * list for each lookup, and callbacks compare references to tell whether their lookup is still
     * the current one.
     */
    ArrayList<QBUser> optionQbUsers;
    ArrayList<QBUser> occupentQBUsers;

    /**
     * Index of the next occupant id to fetch in getOccupentProfile; reset to 0 whenever
     * filterDialogs starts a new lookup.
     */
    private int globalOccupentCounter = 0;

    /**
     * Wraps the given bundle in an explicit intent for this activity and starts it from the
     * caller's context.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_screen);

        // The database helper must exist before initViews runs, because the join callbacks,
        // loadChatHistory and showMessage all read or write cached chats through it.
        db = LemonDbHelper.getInstance(getApplicationContext());

        this.getActionBar().hide();

        playServicesHelper = new PlayServicesHelper(this);
        playServicesHelper.checkPlayServices();

        // The header back button calls release on the chat manager before finishing; a failed
        // release is only logged and the screen still closes.
        findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    chat.release();
                } catch (XMPPException e) {
                    Log.e(TAG, "failed to release chat", e);
                }
                finish();
            }
        });
        initViews();
    }

    @Override
    public void onBackPressed() {
        try {
            chat.release();
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.e(TAG, "failed to release chat", e);
        }
        super.onBackPressed();
    }

    /**
     * True only when an active network exists and reports itself connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Run from onResume. It records the dialog id in ApplicationSingleton and shows the dialog
     * name up to "$$$$", so "Team$$$$x1" shows "Team". It then loads the second "###" part of the
     * photo field into the icon and falls back to a default drawable if loading fails. Any
     * exception, for example from a null photo field, is caught and printed and skips the
     * remaining steps.
     */
    private void updateGroupInfo() {
        try {
            groupId = String.valueOf(dialog.getDialogId());
            ApplicationSingleton.getInstance().setGroupActivityID(groupId.trim());

            String dialogName = dialog.getName();
            if (dialogName.contains("$$$$")) {
                String[] arra = dialogName.split("\\$\\$\\$\\$");
                this.groupNameTitle.setText(arra[0]);
            } else {
                this.groupNameTitle.setText("" + dialog.getName());
            }

            tokenGroupPhoto = dialog.getPhoto().trim().split("###");

            cc.mUniversalImageloader.displayImage(tokenGroupPhoto[1],
                    groupIcon, cc.SetDisplaImageOption(100, true, 0), new
                            ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View viewr) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                    groupIcon.setImageResource(R.drawable.profile_image2);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });

        } catch (Exception e) {
            tokenGroupPhoto = " ### ".trim().split("###");
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, reads the dialog and mode from the intent, starts the occupant lookup,
     * opens the chat for the mode and wires the tap, header and send handlers.
     */
    private void initViews() {
        messagesContainer = (ListView) findViewById(R.id.listView1);
        messageEditText = (EditText) findViewById(R.id.msgEdit);
        sendButton = (Button) findViewById(R.id.sendBtn);
        groupNameTitle = (TextView) findViewById(R.id.title_text);
        groupIcon = (ImageView) findViewById(R.id.imageView123);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        occupentQBUsers = new ArrayList<QBUser>();

        Intent intent = getIntent();

        // The controls follow the progress bar's visibility as the layout leaves it at this point,
        // before any loading started here changes it.
        if (progressBar.getVisibility() == View.VISIBLE) {
            messageEditText.setEnabled(false);
            groupNameTitle.setEnabled(false);
            groupIcon.setEnabled(false);
            sendButton.setEnabled(false);
        } else {
            messageEditText.setEnabled(true);
            groupNameTitle.setEnabled(true);
            groupIcon.setEnabled(true);
            sendButton.setEnabled(true);

        }

        // When offline at start, the key listener is removed so the user cannot type into the
        // input.
        if (!isNetworkAvailable()) {
            messageEditText.setKeyListener(null);
        }

        // filterDialogs is called before the mode is read and the chat manager is made; it only
        // starts an asynchronous request, so its results arrive later.
        dialog = (QBDialog) intent.getSerializableExtra(EXTRA_DIALOG);
        dialogList = new ArrayList<QBDialog>();
        dialogList.add(dialog);
        filterDialogs(dialogList);
        mode = (Mode) intent.getSerializableExtra(EXTRA_MODE);

        // Group mode joins the room first and shows the progress bar; private mode makes a manager
        // for the opponent found from the dialog and loads server history straight away.
        switch (mode) {
            case GROUP:
                chat = new GroupChatManagerImpl(this);
                progressBar.setVisibility(View.VISIBLE);
                ((GroupChatManagerImpl) chat).joinGroupChat(dialog, new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess() {
                        // After joining, cached messages for the dialog are shown when there are
                        // any; only an empty cache goes to loadChatHistory, which also refills the
                        // cache.
                        progressBar.setVisibility(View.GONE);
                        adapter = new ChatAdapter(ChatActivity.this, new ArrayList<ChatMzModel>(), groupId);
                        messagesContainer.setAdapter(adapter);
                        ArrayList<ChatMzModel> dbArray = db.get_Chat_by_Dialog(dialog.getDialogId());
                        MyChatMzModelList = dbArray;
                        if (!dbArray.isEmpty()) {
                            adapter.add(MyChatMzModelList);
                            adapter.notifyDataSetChanged();
                            scrollDown();
                            progressBar.setVisibility(View.GONE);
                            messageEditText.setEnabled(true);
                            groupNameTitle.setEnabled(true);
                            groupIcon.setEnabled(true);
                            sendButton.setEnabled(true);
                        } else {
                            loadChatHistory();
                        }
                    }

                    @Override
                    public void onError(List list) {
                        progressBar.setVisibility(View.GONE);
                        System.out.println("My test groupID " + dialog.getDialogId());
                        adapter = new ChatAdapter(ChatActivity.this, new ArrayList<ChatMzModel>(), String.valueOf(dialog.getDialogId()));
                        messagesContainer.setAdapter(adapter);
                        ArrayList<ChatMzModel> dbArray = db.get_Chat_by_Dialog(dialog.getDialogId());
                        MyChatMzModelList = dbArray;
                        adapter.add(MyChatMzModelList);
                        adapter.notifyDataSetChanged();
                        scrollDown();
                        progressBar.setVisibility(View.GONE);
                        messageEditText.setEnabled(true);
                        groupNameTitle.setEnabled(true);
                        groupIcon.setEnabled(true);
                        sendButton.setEnabled(true);
                    }
                });

                break;
            case PRIVATE:
                Integer opponentID = ((ApplicationSingleton) getApplication()).getOpponentIDForPrivateDialog(dialog);
                chat = new PrivateChatManagerImpl(this, opponentID);
                adapter = new ChatAdapter(ChatActivity.this, new ArrayList<ChatMzModel>(), String.valueOf(dialog.getDialogId()));
                messagesContainer.setAdapter(adapter);
                // Private mode starts with an empty mirror list that showMessage fills as history
                // arrives.
                MyChatMzModelList = new ArrayList<ChatMzModel>();
                loadChatHistory();
                break;
        }

        // A tap is ignored when the mirror list does not exist yet or has no row at that position.
        messagesContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                System.out.println("MyChatMzModelList " + MyChatMzModelList);
                if (MyChatMzModelList != null && MyChatMzModelList.size() > position) {

                    openSenderProfile(position);
                }
            }
        });


        // Both the title and the icon open the group details screen.
        groupNameTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToGroupDetailsActivity();

            }
        });

        groupIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToGroupDetailsActivity();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input returns at once, so nothing is sent and no push is made.
                String messageText = messageEditText.getText().toString();
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }

                QBChatMessage chatMessage = new QBChatMessage();
                chatMessage.setBody(messageText);
                chatMessage.setProperty(PROPERTY_SAVE_TO_HISTORY, "1");

                // A message that could not be sent stays in the input, and no push goes out.
                try {
                    chat.sendMessage(chatMessage);
                } catch (XMPPException e) {
                    Log.e(TAG, "failed to send a message", e);
                    return;
                } catch (SmackException sme) {
                    Log.e(TAG, "failed to send a message", sme);
                    return;
                }

                messageEditText.setText("");

                // In private mode the sent message goes into the list and cache here; in group
                // mode nothing is added to the list at this point.
                if (mode == Mode.PRIVATE) {
                    showMessage(chatMessage);
                }

                Log.d("QBMessages_createEvent", "TextUtils.isEmpty" + TextUtils.isEmpty(messageText));

                if (!TextUtils.isEmpty(messageText)) {
                    QBEvent qbEvent = new QBEvent();
                    qbEvent.setNotificationType(QBNotificationType.PUSH);
                    qbEvent.setEnvironment(QBEnvironment.DEVELOPMENT);
					/* Send Push: create QuickBlox Push Notification Event */
                    qbEvent.setPushType(QBPushType.GCM);
                    // The push text joins the sender's name, the message and the group id. For
                    // sender "Ann", text "hi" and group "g1" it is "Ann\n: hi####g1". The name is
                    // looked up from the stored QB_USER_ID, which is 0 when none is stored.
                    SharedPreferences sp = getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);
                    int userID = sp.getInt("QB_USER_ID", 0);
                    String fullName = DataHolder.getDataHolder().getChatFullNameUsingID(userID);
                    String message = fullName + "\n: " + messageText + "####" + groupId;
                    qbEvent.setMessage(message);
                    Log.w(TAG, "User IDs-- " + DataHolder.getDataHolder().getQBUserListUserIds(DataHolder.getDataHolder().getSignInUserId()));
                    // Recipients are the ids DataHolder returns for the signed-in user id.
                    qbEvent.setUserIds(DataHolder.getDataHolder().getQBUserListUserIds(DataHolder.getDataHolder().getSignInUserId()));

                    // Whether the push succeeds or fails, the keyboard is hidden; a failure is
                    // only logged because the chat message has already been sent.
                    QBMessages.createEvent(qbEvent, new QBEntityCallbackImpl<QBEvent>() {
                        @Override
                        public void onSuccess(QBEvent qbEvent, Bundle args) {

                            Log.d("QBMessages_createEvent", "QBMessages........");
                            Log.w("Success", "Push Notification");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                        }

                        @Override
                        public void onError(List<String> strings) {
                            Log.w("Unsuccess", "Push Notification");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog and fetches the user whose id is the sender of the
     * tapped row, then opens ShowChatProfile. On error the dialog only closes. The caller must
     * make sure the position is within MyChatMzModelList.
     */
    protected void openSenderProfile(int position) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait .....");
        progressDialog.show();
        QBUsers.getUser(MyChatMzModelList.get(position).getSenderId(), new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) {
                progressDialog.dismiss();

                goToShowChatProfileActivity(user);
            }

            @Override
            public void onError(List<String> errors) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The fetched user travels to the profile screen as the "customObjectdetails" extra.
     */
    protected void goToShowChatProfileActivity(QBUser user) {
        Intent myIntent = new Intent(this, ShowChatProfile.class);
        myIntent.putExtra("customObjectdetails", user);
        startActivity(myIntent);
    }


    /**
     * The bundle carries the dialog, its id, and the occupant list and status from filterDialogs;
     * the last two are null if that lookup has not succeeded yet.
     */
    protected void goToGroupDetailsActivity() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("details", dialog);
        Log.d("Get User ID","" + dialog);
        bundle.putString("id",dialog.getDialogId().toString());
        bundle.putStringArrayList("ocupentlist", ocupentlist);
        bundle.putString("status", status);
        GroupDetailsMemberNameListActivity.startGroupDetails(this, bundle);
    }

    /**
     * Requests the dialog's messages with a page limit of 100. On success the dialog's cached
     * chats are deleted first, and then each message goes through showMessage, which adds it back
     * to the cache, the adapter and the mirror list, before the controls are enabled. On error an
     * alert lists the errors and the progress bar and controls are left as they were.
     */
    private void loadChatHistory() {
        QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
        customObjectRequestBuilder.setPagesLimit(100);

        QBChatService.getDialogMessages(dialog, customObjectRequestBuilder, new QBEntityCallbackImpl<ArrayList<QBChatHistoryMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatHistoryMessage> messages, Bundle args) {
                history = messages;
                db.delete_chat(dialog.getDialogId());

                for (QBMessage msg : messages) {
                    showMessage(msg);
                }
                Log.w(TAG, "MyChatMzModelList size--------------------------------->" + MyChatMzModelList.size());

                progressBar.setVisibility(View.GONE);
                messageEditText.setEnabled(true);
                groupNameTitle.setEnabled(true);
                groupIcon.setEnabled(true);
                sendButton.setEnabled(true);
            }

            @Override
            public void onError(List<String> errors) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ChatActivity.this);
                dialog.setMessage("load chat history errors: " + errors).create().show();
            }
        });
    }

    /**
     * Turns a message into a ChatMzModel, then on the UI thread stores it in the database, appends
     * it to the adapter and the mirror list, and scrolls to the end. History messages carry their
     * sent time in seconds, multiplied by 1000 into milliseconds, so 1500 becomes 1500000. Other
     * messages take the current time.
     */
    public void showMessage(QBMessage message) {
        long time = 0;
        int senderId = 0;

        try {
            // The cast separates history messages from live ones: a live message fails it and
            // lands in the catch branch with the current time.
            QBChatHistoryMessage mz = (QBChatHistoryMessage) message;
            time = mz.getDateSent() * 1000L;
            senderId = message.getSenderId();
        } catch (Exception e) {
            time = new Date().getTime();
            sp = getSharedPreferences("lemon_messenger", MODE_PRIVATE);
            // a live room message names its sender; one sent here (private mode) does not
            senderId = message.getSenderId() != null ? message.getSenderId() : sp.getInt("QB_USER_ID", 0);

            e.printStackTrace();
        }

        ChatMzModel model = new ChatMzModel(message.getId(), message.getBody(), time,
                message.getDialogId(), senderId, message.getRecipientId());

        // When at least one attachment is present the model is flagged, and setAttachment_id is
        // called for each attachment in order.
        List<QBAttachment> qbAttachmentList = (List) message.getAttachments();

        if (message.getAttachments() != null && message.getAttachments().size() > 0) {
            model.setHasAttachment(true);
            for (QBAttachment qbAttachment : qbAttachmentList) {
                model.setAttachment_id(qbAttachment.getId());
            }
        }


        final ChatMzModel finalModel = model;
        // The work is posted to the UI thread because this method is called from network
        // callbacks, and the adapter and list views must be changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                db.addChat(finalModel, dialog.getDialogId());

                adapter.add(finalModel);
                adapter.notifyDataSetChanged();

                // The group join callbacks and the private start create the list; this is a
                // fallback for a message that comes before them.
                if (MyChatMzModelList == null) {
                    MyChatMzModelList = new ArrayList<ChatMzModel>();
                }

                MyChatMzModelList.add(finalModel);
                scrollDown();
            }
        });
    }

    /**
     * Selects the last row, found as the item count minus one.
     */
    private void scrollDown() {
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == R.id.back_btn) {

            try {
                chat.release();
            } catch (XMPPException e) {
                Log.e(TAG, "failed to release chat", e);
            }
            finish();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        filterDialogs(dialogList);
        ApplicationSingleton.getInstance().setCurrentActivityName("com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity");
        ApplicationSingleton.activityResumed();
        updateGroupInfo();
    }

    @Override
    public void onPause() {
        // The current activity name is cleared while paused and set again in onResume.
        super.onPause();
        ApplicationSingleton.getInstance().setCurrentActivityName("");
        ApplicationSingleton.activityPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationSingleton.getInstance().setCurrentActivityName("");
    }

    @Override
    public void onDestroy() {
        // The group id recorded by updateGroupInfo is cleared only here, so it stays set while the
        // screen is paused or stopped.
        super.onDestroy();
        ApplicationSingleton.getInstance().setGroupActivityID("");
    }

    public enum Mode {PRIVATE, GROUP}


    /**
     * Takes the text after "$$$$" in each dialog name as a custom object id, fetches those
     * GRP_NAME objects, and reads occupants, grp_status and grp_id from the first one returned.
     * New occupants are saved as group members, then the stored member list for that group is
     * fetched user by user. The progress bar shows while this runs and is hidden on error or when
     * the last user arrives.
     */
    public void filterDialogs(ArrayList<QBDialog> dialogs) {
        progressBar.setVisibility(View.VISIBLE);

        StringifyArrayList<String> coIDs = new StringifyArrayList<String>();

        for (int i = 0; i < dialogs.size(); i++) {
            // For a name like "Team$$$$x1" the id taken is "x1".
            String tokenGroupName[] = dialogs.get(i).getName().split("\\$\\$\\$\\$");
            coIDs.add(tokenGroupName[1]);
        }

        QBCustomObjects.getObjectsByIds("GRP_NAME", coIDs, new QBEntityCallbackImpl<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> customObjects, Bundle params) {
                progressBar.setVisibility(View.VISIBLE);

                ArrayList<QBDialog> newDialogList = new ArrayList<QBDialog>();
                ocupentlist = (ArrayList<String>) customObjects.get(0).getFields().get("occupants");
                status = (String) customObjects.get(0).getFields().get("grp_status");
                Log.w(TAG, " ocupentlist : " + customObjects.get(0).getFields().get("occupants"));

                String groupid = (String) customObjects.get(0).getFields().get("grp_id");
                addGroupMembers(ocupentlist, groupid);

                // Each lookup starts over; one still running from before stops at its next answer.
                globalOccupentCounter = 0;
                occupentQBUsers = new ArrayList<QBUser>();

                // The stored member list is used rather than the raw occupants, so members saved
                // by earlier lookups are fetched too.
                getOccupentProfile(db.getGroupMemberByGroupId(groupid));
            }

            @Override
            public void onError(List<String> errors) {
                progressBar.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Starts the image picker with this activity as the receiver of the chosen image.
     */
    public void onPickImageImageClick(View v) {
        initImageRetriever(null, 200, ChatActivity.this);
    }

    @Override
    public void getImageBitmap(final Bitmap bitmap, final String imagePath, boolean isVedio) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onUploadImageChat(imagePath);


            }
        }, 300);

    }

    /**
     * Uploads the file as public, then sends a message with an empty body and one image
     * attachment. The attachment id is the uploaded file id and its url is the local path. The
     * progress dialog is dismissed on each outcome, and a null path makes new File throw
     * NullPointerException, which is caught.
     */
    private void onUploadImageChat(final String image_path) {
        final ProgressDialog progressDialog = new ProgressDialog(ChatActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait uploading image....");
        progressDialog.show();


        try {
            System.out.println("imgPath " + image_path);
            File image = new File(image_path);

            QBContent.uploadFileTask(image, true, null, new QBEntityCallbackImpl<QBFile>() {
                @Override
                public void onSuccess(QBFile qbFile, Bundle bundle) {
                    int uploadedFileID = qbFile.getId();
                    System.out.println("Sign Up 3 Image BLOB ID " + uploadedFileID);

                    QBChatMessage chatMessage = new QBChatMessage();
                    QBAttachment attachment = new QBAttachment("image");
                    attachment.setId(String.valueOf(uploadedFileID));
                    attachment.setUrl(image_path);

                    chatMessage.setBody("");
                    chatMessage.addAttachment(attachment);
                    chatMessage.setProperty(PROPERTY_SAVE_TO_HISTORY, "1");
                    try {
                        ChatActivity.this.chat.sendMessage(chatMessage);
                        progressDialog.dismiss();
                    } catch (SmackException.NotConnectedException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (XMPPException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(List<String> strings) {
                    progressDialog.dismiss();
                }
            });
        } catch (NullPointerException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Each call fetches the id at globalOccupentCounter and calls itself again from the success
     * callback, so requests run one after another. With three ids, indexes 0, 1 and 2 are fetched.
     * At index 2 the list goes to DataHolder, the progress bar hides and the adapter refreshes,
     * and the counter moves to 3 so the next call does nothing. An error ends the chain without
     * publishing.
     */
    private void getOccupentProfile(ArrayList<String> occupentlist) {
        // Fetches the occupants one by one, recursing after each result
        if (occupentlist.size() > 0) {
            if (globalOccupentCounter < occupentlist.size()) {
                final ArrayList<QBUser> lookup = occupentQBUsers;
                QBUsers.getUser(Integer.parseInt(occupentlist.get(globalOccupentCounter)), new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle args) {
                        if (lookup != occupentQBUsers) {
                            return;
                        }
                        occupentQBUsers.add(user);

                        if (globalOccupentCounter == occupentlist.size() - 1) {
                            DataHolder.getDataHolder().setQbUsersList(occupentQBUsers);
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        globalOccupentCounter++;
                        getOccupentProfile(occupentlist);
                    }

                    @Override
                    public void onError(List<String> error) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Saves the occupants that are not already stored for the group, comparing ids without case.
     * The inner loop adds an occupant only on reaching the last stored member without a match, so
     * stored [1, 2] and occupants [2, 3] save only 3. When nothing is stored yet, every occupant
     * is saved.
     */
    private void addGroupMembers(ArrayList<String> occupentlist, String groupid) {
        ArrayList<String> groupmembers = db.getGroupMemberByGroupId(groupid);
        if (groupmembers.size() > 0) {
            ArrayList<String> filterOccupentList = new ArrayList<>();
            for (int i = 0; i < occupentlist.size(); i++) {
                String occupent = occupentlist.get(i);
                for (int j = 0; j < groupmembers.size(); j++) {
                    String groupMember = groupmembers.get(j);
                    if (occupent.equalsIgnoreCase(groupMember)) {
                        break;
                    }else if (j == groupmembers.size()-1){
                        filterOccupentList.add(occupent);
                    }
                }
            }
            if (filterOccupentList.size()>0){
                db.addGroupMember(filterOccupentList, groupid);
            }

        } else {
            db.addGroupMember(occupentlist, groupid);
        }


    }

}
