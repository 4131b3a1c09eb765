/*
 * Lets the signed-in user join a group chat by typing its group code. A tap on the button trims
 * the code and, if it is not empty, shows a progress dialog and searches GRP_NAME custom objects
 * whose grp_code contains the text; the callback keeps only exact matches and uses the first one.
 * If that group is open and has room (or its limit is "NA"), the user's stored QB_USER_ID is
 * appended to its occupants, the object is updated and a push goes out to the occupant list. The
 * update callback then finds the chat dialog whose id equals grp_id and opens ChatActivity. A user
 * who is already listed skips the update and goes straight to the dialog lookup.
 */
package com.garnevel.lemongroupchat.tabactivities.subactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity;
import com.garnevel.lemongroupchat.utils.DialogUtils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JoinGroupActivity extends BaseActivity{
    Button joinGropuBtn;
    EditText groupCode;
    /**
     * Created once in onCreate, shown before each lookup and dismissed by both callbacks of
     * joinGroupUsingGroupCode.
     */
    protected ProgressDialog progressDialog;
    /**
     * Holds QB_USER_ID, which is read each time the current user is checked against or added to
     * the occupants; a missing value reads as 0.
     */
    private SharedPreferences sp;
    String groupCodeStr="";
    /**
     * Exact-match results of the most recent lookup, assigned after the filtering loop.
     */
    ArrayList<QBCustomObject> customObjectdata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_group_screen);

        // The same preferences file is reopened in sendPushMessage to get the sender id.
        sp = getSharedPreferences("lemon_messenger",Context.MODE_PRIVATE);
        Log.e("Userid","userid="+DataHolder.getDataHolder().getSignInUserId()+""+sp.getInt("QB_USER_ID", 0));
        joinGropuBtn = (Button)findViewById(R.id.joinBtn);
        groupCode = (EditText)findViewById(R.id.groupCode);
        progressDialog = DialogUtils.getProgressDialog(this);
        progressDialog.setMessage("Please wait...");

        joinGropuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns " AB12 " into "AB12", and input made only of spaces counts as
                // empty.
                groupCodeStr = groupCode.getText().toString().trim();
                if(!TextUtils.isEmpty(groupCodeStr)){
                    // The dialog is not dismissed here; the lookup's onSuccess or onError closes
                    // it.
                    progressDialog.show();
                   joinGroupUsingGroupCode(groupCodeStr);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please enter the group code", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Runs asynchronously, with the result arriving in onSuccess or onError. Everything in
     * onSuccess sits in one try block, so any exception there goes to the catch and shows "Please
     * Enter a valid code": no exact match (get(0) on an empty list), a missing field, or an
     * occupant id or limit that is not a number.
     */
    private void joinGroupUsingGroupCode(final String grp_code){
        final QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        // ctn is a contains filter, so typing "AB" also returns objects with codes "AB12" and
        // "XAB"; the loop below narrows them down.
        requestBuilder.ctn("grp_code", grp_code);
        QBCustomObjects.getObjects("GRP_NAME", requestBuilder, new QBEntityCallbackImpl<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> customObjects, Bundle params) {
               try {
                   /*ctn matches any code containing the typed one: keep only the exact code*/
                   for (int i = customObjects.size() - 1; i >= 0; i--) {
                       if (!grp_code.equals(customObjects.get(i).getFields().get("grp_code"))) {
                           customObjects.remove(i);
                       }
                   }
                    customObjectdata = customObjects;
                   // Only the first remaining match is used; any further objects with the same
                   // exact code are ignored.
                   final String groupName = (String)customObjects.get(0).getFields().get("grp_nme");
                   final String groupId = (String)customObjects.get(0).getFields().get("grp_id");

                     /*The current user is added to the previous occupant array*/
                   System.out.println("|@" + customObjects.toString());
                   // Occupants are stored as strings and converted to Integers so that contains
                   // can compare them with the int user id, which is autoboxed to Integer;
                   // ["12","40"] becomes [12, 40].
                   ArrayList<String> ocupentlist = (ArrayList<String>)customObjects.get(0).getFields().get("occupants");
                   final ArrayList<Integer> occupantIds = new ArrayList<Integer>();
                   for(int i=0;i<ocupentlist.size();i++)
                   {
                       occupantIds.add(Integer.parseInt(ocupentlist.get(i)));
                   }
                   for(int j=0;j<occupantIds.size();j++){
                       Log.e("Data","Data"+String.valueOf(occupantIds.get(j)));
                   }
                       Log.e("status", customObjects.get(0).getFields().get("grp_status").toString());
                       // Any status other than exactly "closed" counts as open, so "Closed" with a
                       // capital letter passes this check.
                       if (!customObjects.get(0).getFields().get("grp_status").toString().equals("closed")) {
                           Log.e("Grp Status", "Open");
                           // A limit of "NA" means the group has no member cap, so only the
                           // membership check remains.
                           if (customObjects.get(0).getFields().get("grp_limit").equals("NA")) {
                               // An existing member gets the dialog lookup with the occupants left
                               // unchanged.
                               if (occupantIds.contains(sp.getInt("QB_USER_ID", 0))) {
                                   getGroupDialog((String) customObjects.get(0).getFields().get("grp_id"));
                                   Toast.makeText(JoinGroupActivity.this, "Alrady user esist this group", Toast.LENGTH_SHORT).show();
                               } else {
                                   // The id is appended to the local list, which is both written
                                   // back and used as the push recipient list, so the joiner is in
                                   // both.
                                   occupantIds.add(sp.getInt("QB_USER_ID", 0));
                                   updateGroupOccupants(occupantIds, customObjects.get(0).getCustomObjectId());
                                   sendPushMessage(groupName,occupantIds, groupId);
                               }
                           } else {
                               // With a numeric limit, an existing member passes regardless of
                               // count, while a new user is admitted only while the count is below
                               // the limit: limit "5" with 4 occupants admits the user (4 < 5) and
                               // makes 5; with 5 occupants the check fails.
                               if (occupantIds.contains(sp.getInt("QB_USER_ID", 0)) || occupantIds.size() < Integer.parseInt((String) customObjects.get(0).getFields().get("grp_limit"))) {
                                   if (occupantIds.contains(sp.getInt("QB_USER_ID", 0))) {
                                       getGroupDialog((String) customObjects.get(0).getFields().get("grp_id"));
                                   } else {
                                       occupantIds.add(sp.getInt("QB_USER_ID", 0));
                                       updateGroupOccupants(occupantIds, customObjects.get(0).getCustomObjectId());
                                       sendPushMessage(groupName,occupantIds, groupId);
                                   }
                               } else {
                                   // Reached when the user is not listed and the group already
                                   // holds grp_limit occupants.
                                   Toast.makeText(JoinGroupActivity.this, "Alrady user esist this group", Toast.LENGTH_SHORT).show();
                               }
                           }
                       } else {
                           Log.e("Grp Status", "Close");
                           Toast.makeText(JoinGroupActivity.this, "Group is close", Toast.LENGTH_LONG).show();
                       }
                   System.out.println("Ocupents=" + String.valueOf(occupantIds.get(0)));

               }
               catch (Exception e)
               {
                   e.printStackTrace();
                   Toast.makeText(JoinGroupActivity.this,"Please Enter a valid code",Toast.LENGTH_SHORT).show();
               }
                // Placed after the try/catch so the dialog closes on both the normal and the
                // caught-exception paths; the update and dialog lookup keep running in the
                // background.
                progressDialog.dismiss();
            }
            @Override
            public void onError(List<String> errors) {
                progressDialog.dismiss();
                Toast.makeText(JoinGroupActivity.this, "" + errors, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Fetches at most 100 chat dialogs, one page with no type filter, and opens the first whose id
     * equals groupID ignoring case. If that page holds no match, nothing happens and no message is
     * shown.
     */
    private void getGroupDialog(final String groupID){
        Log.e("groupID","groupID="+groupID);
        final QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
        customObjectRequestBuilder.setPagesLimit(100);
        QBChatService.getChatDialogs(null,
                customObjectRequestBuilder, new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
                    @Override
                    public void onSuccess(ArrayList<QBDialog> dialogs, Bundle args) {
                        if (dialogs.size() > 0) {
                            for (int i = 0; i < dialogs.size(); i++) {
                                // grp_id on the group object is compared directly with the chat
                                // dialog id; break stops after the first match, so at most one
                                // ChatActivity is started.
                                if (dialogs.get(i).getDialogId().equalsIgnoreCase(groupID)) {
                                    startChatActivity(dialogs.get(i));
                                    break;
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(List<String> errors) {
                        Toast.makeText(JoinGroupActivity.this, "" + errors, Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Passes the dialog and a mode to ChatActivity: PUBLIC_GROUP dialogs get GROUP mode, and any
     * other dialog type gets PRIVATE.
     */
    protected void startChatActivity(QBDialog qbDialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("dialog", qbDialog);
        if (qbDialog.getType().equals(QBDialogType.PUBLIC_GROUP)) {
            bundle.putSerializable("mode", ChatActivity.Mode.GROUP);
        } else {
            bundle.putSerializable("mode", ChatActivity.Mode.PRIVATE);
        }
        ChatActivity.start(JoinGroupActivity.this, bundle);
    }
    /**
     * Sets the occupants field of the GRP_NAME object with this id to the full list; only that
     * field is sent. On success it reads grp_id from the returned object and opens that dialog, so
     * the chat opens only after the membership write succeeds.
     */
    protected void updateGroupOccupants(ArrayList<Integer> array,String customObjectId) {
        /* Create QuickBlox object for updating */
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("occupants",array);
        QBCustomObject qbCustomObject = new QBCustomObject();
        qbCustomObject.setClassName("GRP_NAME");
        qbCustomObject.setFields(fields);
        qbCustomObject.setCustomObjectId(customObjectId); // backend class object id

        QBCustomObjects.updateObject(qbCustomObject, new QBEntityCallback<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject customObject, Bundle args) {
                /*Now get the group dialog of the updated object*/
                getGroupDialog((String) customObject.getFields().get("grp_id"));
            }
            // The no-argument success variant does nothing here.
            @Override
            public void onSuccess() {
            }
            @Override
            public void onError(List<String> errors) {
                Toast.makeText(JoinGroupActivity.this, "" + errors, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        // The back item closes the screen; every other item goes to the superclass.
        if (item.getItemId() == R.id.back_btn) {
            finish();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;

    }

    /**
     * Builds a GCM push event for the development environment, addressed to every id in the list,
     * with the text "<sender>\n: joined in <group>" followed by "####" and the group id. The
     * result is only logged, so a failed push never reaches the user.
     */
    private void sendPushMessage(String groupname, ArrayList<Integer> ocupentlist, String groupId) {

        QBEvent qbEvent = new QBEvent();
        qbEvent.setNotificationType(QBNotificationType.PUSH);
        qbEvent.setEnvironment(QBEnvironment.DEVELOPMENT);
        qbEvent.setPushType(QBPushType.GCM);

        SharedPreferences appPreferences = getSharedPreferences("lemon_messenger", MODE_PRIVATE);
        // A missing id reads as 0, and the sender's name is then looked up for that value.
        int userID = appPreferences.getInt("QB_USER_ID", 0);
        String senderName = DataHolder.getDataHolder().getChatFullNameUsingID(userID);

        String pushMsg = senderName + "\n" + ": " + "joined in " + groupname+"####"+groupId;
        qbEvent.setMessage(pushMsg);

        // The ids are copied into the list type that setUserIds takes.
        StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();

        for (int i = 0; i < ocupentlist.size(); i++) {
            userIds.add(ocupentlist.get(i));
        }

        qbEvent.setUserIds(userIds);

        QBMessages.createEvent(qbEvent, new QBEntityCallbackImpl<QBEvent>() {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle bundle) {
                Log.d("QBMessages_createEvent", "QBMessages........");
                Log.w("Success", "Push Notification");
            }

            @Override
            public void onError(List<String> strings) {
                Log.w("Unsuccess", "Push Notification");

            }
        });

    }


}
