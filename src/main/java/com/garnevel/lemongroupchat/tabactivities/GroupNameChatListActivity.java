/*
 * Shows the groups the signed-in user belongs to and keeps them in sync with the QuickBlox
 * backend. onCreate fills the list from the local database at once. Each onResume then chains a
 * user fetch, a dialog fetch and a custom-object lookup, and only dialogs whose GRP_NAME object
 * lists the stored user id survive into the list and the database. The custom-object id is carried
 * in each dialog's name after a "$$$$" separator, which both filtering and removal depend on. A
 * tap opens the chat, and a long press either deletes the group for its creator or removes the
 * user from it, after which onResume is called to reload.
 */
package com.garnevel.lemongroupchat.tabactivities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.adapter.DialogsAdapter;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.databasemanager.LemonDbHelper;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity;
import com.garnevel.lemongroupchat.utils.DialogUtils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBCallback;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupNameChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    final Context context = this;
    ArrayList<QBUser> optionQbUsers;
    LemonDbHelper db;
    /**
     * Backs the first adapter, and the removal actions index it by list position; it is cleared
     * and refilled on each successful filter pass.
     */
    ArrayList<QBDialog> filterQBDialog;
    private QBChatService chatService;
    private ListView dialogsListView;
    private ProgressBar progressBar;
    private EditText searchEdit;
    DialogsAdapter adapter;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat_name_list);
        filterQBDialog = new ArrayList<QBDialog>();


        sp = getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);


        db = LemonDbHelper.getInstance(getApplicationContext());


        dialogsListView = (ListView) findViewById(R.id.groupNameList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchEdit = (EditText) findViewById(R.id.searchEdit);

        adapter = new DialogsAdapter(filterQBDialog, this);
        dialogsListView.setAdapter(adapter);
        // Cached dialogs are shown right away, before the network refresh that onResume starts.
        filterQBDialog.addAll(db.getAllDialogs());
        adapter.notifyDataSetChanged();

        dialogsListView.setOnItemClickListener(this);
        dialogsListView.setOnItemLongClickListener(this);


    }

    private void getAllUsers() {

        // The spinner appears only on a first load, when the singleton holds no dialogs; otherwise
        // the current list stays visible while it refreshes.
        if (ApplicationSingleton.getInstance().getDailogs().isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        QBUsers.getUsers(null, new QBEntityCallbackImpl<ArrayList<QBUser>>() {

            @Override
            public void onSuccess(ArrayList<QBUser> result, Bundle params) {

                ArrayList<QBUser> optionQbUsers = new ArrayList<QBUser>();

                Log.w("GroupNameChatListActivity", "custom data -- " + result.get(0).getId());
                // The loop starts at 1, so the first user in the result is left out of the
                // contacts.
                for (int ii = 1; ii < result.size(); ii++) {
                    optionQbUsers.add(result.get(ii));

                    Log.w("GroupNameChatListActivity", "custom data -- " + result.get(ii).getLogin());
                }

                // The contacts table is cleared before the insert, so it mirrors the latest fetch
                // rather than accumulating users.
                db.delete_All_Contact();

                db.addContact(optionQbUsers);

                DataHolder.getDataHolder().setQbUsersList(db.getContacts());

                // Dialogs are fetched only after contacts are stored, so a failed user fetch stops
                // the whole refresh.
                getGroupDialog();
            }

            @Override
            public void onError(List<String> errors) {
                progressBar.setVisibility(View.GONE);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text [" + s + "] - Start [" + start + "] - Before ["
                        + before + "] - Count [" + count + "]");
                // Shrinking text calls resetData before filtering. Going from "abc" to "ab"
                // reports before 1 and count 0, so resetData runs first; typing a letter reports
                // before 0 and count 1, so only the filter runs.
                if (count < before) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    private void getGroupDialog() {

        QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
        // Asks for at most 100 dialogs, and only one request is made, so any beyond that are left
        // out.
        customObjectRequestBuilder.setPagesLimit(100);

        QBChatService.getChatDialogs(null, customObjectRequestBuilder,
                new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
                    @Override
                    public void onSuccess(final ArrayList<QBDialog> dialogs, Bundle args) {
                        if (dialogs.size() > 0) {
                            // The collected occupant ids feed only the log line below.
                            List<Integer> usersIDs = new ArrayList<Integer>();
                            for (QBDialog dialog : dialogs) {
                                usersIDs.addAll(dialog.getOccupants());
                            }


                            // The singleton keeps the unfiltered list, which getAllUsers checks to
                            // decide whether to show the spinner.
                            ApplicationSingleton.getInstance().setDialogs(dialogs);

                            filterDialogs(dialogs);

                            System.out.println("My Test wqdqw " + usersIDs.toString());

                        } else {
                            // With no dialogs returned, the list and the local cache are emptied.
                            db.delete_all_dialogs();
                            filterQBDialog.clear();
                            buildListView(filterQBDialog);
                            Toast.makeText(getApplicationContext(),
                                    "No groups found", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(List<String> errors) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Narrows the fetched dialogs to those the stored user belongs to. Each name is split on
     * "$$$$", escaped because $ is a regex anchor: "Trip$$$$abc1" yields abc1, while a name
     * without the separator gives one part and is skipped. The collected ids are fetched from
     * GRP_NAME in one call. All list and database updates happen in its success callback, so a
     * failed lookup leaves the current list as it is.
     */
    protected void filterDialogs(final ArrayList<QBDialog> dialogs) {

        StringifyArrayList<String> coIDs = new StringifyArrayList<String>();
        for (int i = 0; i < dialogs.size(); i++) {
            // dialog names carry the custom object id after the "$$$$" separator
            String[] array = dialogs.get(i).getName().split("\\$\\$\\$\\$");

            if (array != null && array.length >= 2) {
                coIDs.add(array[1]);
            }

        }

        QBCustomObjects.getObjectsByIds("GRP_NAME", coIDs, new QBEntityCallbackImpl<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> object,
                                  Bundle params) {

                ArrayList<QBCustomObject> newcustomObjects = new ArrayList<QBCustomObject>();
                for (int i = 0; i < object.size(); i++) {

                    // Keeps only objects whose occupants list holds the stored user id. The id
                    // falls back to 0 when QB_USER_ID was never saved.
                    List<?> occupants = (List<?>) object.get(i).getFields().get("occupants");
                    String login_id = String.valueOf(sp.getInt("QB_USER_ID", 0));
                    // contains compares with equals against a String, so occupants must be stored
                    // as strings; an Integer 7 would not match "7".
                    if (occupants.contains(login_id)) {

                        newcustomObjects.add(object.get(i));
                    }

                }
                // Cleared only here, after the lookup succeeded.
                filterQBDialog.clear();
                for (int i = 0; i < newcustomObjects.size(); i++) {

                    for (int j = 0; j < dialogs.size(); j++) {

                        // Pairs each kept object with the dialog whose id equals its grp_id field;
                        // break stops at the first match, and an object with no matching dialog is
                        // dropped.
                        if (dialogs.get(j).getDialogId().equals(newcustomObjects.get(i).getFields().get("grp_id"))) {

                            System.out.println("My test group name >>" + dialogs.get(j));

                            ArrayList<String> ocupentlist = (ArrayList<String>)
                                    newcustomObjects.get(i).getFields().get("occupants");
                            ArrayList<Integer> arrays = new ArrayList<>();
                            // Occupant strings become Integers for the dialog, e.g. ["5", "9"]
                            // becomes [5, 9]; a non-numeric entry throws NumberFormatException
                            // here.
                            for (int k = 0; k < ocupentlist.size(); k++) {
                                arrays.add(Integer.parseInt(ocupentlist.get(k)));
                            }

                            dialogs.get(j).setOccupantsIds(arrays);
                            filterQBDialog.add(dialogs.get(j));
                            break;
                        }
                    }
                }
                // The stored dialogs are replaced wholesale by the filtered list, which onCreate
                // reads on the next start.
                db.delete_all_dialogs();
                for (int i = 0; i < filterQBDialog.size(); i++) {
                    Log.e("test", "@@" + filterQBDialog.get(i).getName());
                }
                db.addDialog(filterQBDialog);
                // A fresh adapter replaces the old one; the search watcher reads the adapter field
                // at each change, so it filters this new instance.
                adapter = new DialogsAdapter(filterQBDialog,
                        GroupNameChatListActivity.this);
                dialogsListView.setAdapter(adapter);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(List<String> errors) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Used on the empty-result path: puts the data into the current adapter, hides the spinner and
     * re-enables search.
     */
    void buildListView(List<QBDialog> dialogs) {
        adapter.setData(dialogs);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        searchEdit.setEnabled(true);
    }

    @Override
    public void onBackPressed() {

        DialogUtils.quitPopUp(GroupNameChatListActivity.this, "Would you like to leave now?");
    }

    /**
     * Runs on every return to the screen and is also called directly after a removal, so each call
     * starts the full users, dialogs and filter chain again.
     */
    public void onResume() {
        super.onResume();
        searchEdit.setEnabled(true);

        DataHolder.getDataHolder().setQbUsersList(db.getContacts());
        getAllUsers();
        ApplicationSingleton.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationSingleton.activityPaused();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads from the adapter, which may hold a search-filtered subset, so the position is
        // taken in the list as shown.
        QBDialog selectedDialog = (QBDialog) adapter.getItem(position);
        Log.w("GroupNameChatListActivity:: ", " ocuppp --" + selectedDialog.getOccupants());
        Log.w("GroupNameChatListActivity:: ", " namee-- " + selectedDialog.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("dialog", selectedDialog);
        // PUBLIC_GROUP dialogs open in group mode; every other type opens in private mode.
        if (selectedDialog.getType().equals(QBDialogType.PUBLIC_GROUP)) {
            bundle.putSerializable("mode", ChatActivity.Mode.GROUP);
        } else {
            bundle.putSerializable("mode", ChatActivity.Mode.PRIVATE);
        }
        // Clears the search field before leaving, so the filter text is gone when the user
        // returns.
        searchEdit.setText("");
        ChatActivity.start(this, bundle);
    }

    /**
     * Chooses by ownership: when the dialog's user id equals the signed-in id the group is
     * deleted, otherwise only the user leaves it. The name must contain the "$$$$" separator,
     * since customObjectId[1] is read unconditionally.
     */
    private void removeGroup(final int position) {
        final String dialogID = filterQBDialog.get(position).getDialogId();
        final String[] customObjectId = filterQBDialog.get(position).getName().split("\\$\\$\\$\\$");
        Log.w("GroupNameChatListActivity", "dialog id " + dialogID);
        Log.w("GroupNameChatListActivity", "class id " + customObjectId[1]);

        if (filterQBDialog.get(position).getUserId().intValue() == DataHolder.getDataHolder().getSignInUserId()) {
            DialogUtils.removeGroupPopup(GroupNameChatListActivity.this, "Do you want to delete the group?",
                    new DialogUtils.RemovePopupListener() {

                        @Override
                        public void onYesClick(Dialog dialog) {
                            dialog.dismiss();
                            progressBar.setVisibility(View.VISIBLE);

                            QBChatService.getInstance().getGroupChatManager();
                            // Deletes the chat dialog first; the custom object is removed only if
                            // that succeeds.
                            QBGroupChatManager.deleteDialog(dialogID, new QBEntityCallbackImpl<Void>() {

                                @Override
                                public void onSuccess() {
                                    deleteCustomObject(customObjectId[1], dialogID);
                                }

                                @Override
                                public void onError(List<String> errors) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
        } else {
            DialogUtils.removeGroupPopup(GroupNameChatListActivity.this, "Do you want to remove from the group?",
                    new DialogUtils.RemovePopupListener() {

                        @Override
                        public void onYesClick(Dialog dialog) {
                            dialog.dismiss();
                            unJoinUserFromGroup(position);
                        }
                    });
        }
    }


    /**
     * Deletes the GRP_NAME object. Of the two onComplete overloads, only the one with an extra
     * argument removes the dialog from the database and reloads through onResume; the other only
     * hides the spinner.
     */
    private void deleteCustomObject(String customObjectId, final String dialogId) {

        QBCustomObjects.deleteObject("GRP_NAME", customObjectId, new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {
                db.deleteDialog(dialogId);

                progressBar.setVisibility(View.GONE);
                onResume();
            }

            @Override
            public void onComplete(Result result) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes the signed-in user from a group they did not create. The group's GRP_NAME object is
     * fetched, the user's id is taken out of its occupants, and the remaining ids are written back
     * as one comma-separated string. Only after the update succeeds is the dialog removed locally
     * and the screen reloaded.
     */
    private void unJoinUserFromGroup(final int position) {

        progressBar.setVisibility(View.VISIBLE);
        final String dialogID = filterQBDialog.get(position).getDialogId();
        final String[] customObjectId = filterQBDialog.get(position).getName().split("\\$\\$\\$\\$");

        StringifyArrayList<String> coIDs = new StringifyArrayList<String>();
        if (customObjectId != null && customObjectId.length >= 2) {
            coIDs.add(customObjectId[1]);
        }

        QBCustomObjects.getObjectsByIds("GRP_NAME", coIDs, new QBEntityCallbackImpl<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> object, Bundle params) {

                ArrayList<QBCustomObject> newcustomObjects = new ArrayList<QBCustomObject>();

                // Uses only the first returned object, so the lookup must find the group's object.
                QBCustomObject newObject = object.get(0);
                String signinUserId = String.valueOf(DataHolder.getDataHolder().getSignInUserId());


                // This string form is used only for the log line.
                String occupants = object.get(0).getFields().get("occupants").toString();

                ArrayList<String> ocupentlist = (ArrayList<String>) object.get(0).getFields().get("occupants");

                Log.w("GroupNameChatListActivity::", "occupants:: " + occupants);
                for (int i = 0; i < ocupentlist.size(); i++) {
                    if (ocupentlist.get(i).equalsIgnoreCase(signinUserId)) {
                        ocupentlist.remove(i);
                    }
                }
                HashMap<String, Object> fields = new HashMap<String, Object>();
                String occupentfield = "";
                // Joins with ", ": occupants ["5", "7", "9"] with signed-in id 7 become "5, 9"; an
                // empty list yields an empty string.
                for (int i = 0; i < ocupentlist.size(); i++) {
                    if (i == 0) {
                        occupentfield = ocupentlist.get(i);
                    } else {
                        occupentfield += ", " + ocupentlist.get(i);
                    }

                }
                fields.put("occupants", "" + occupentfield);
                // The object gets a new field map holding only occupants.
                newObject.setFields(fields);
                Log.w("GroupNameChatListActivity::", "modify object:: " + newObject);
                QBCustomObjects.updateObject(newObject, new QBEntityCallback<QBCustomObject>() {
                    @Override
                    public void onSuccess(QBCustomObject customObject, Bundle args) {

                        progressBar.setVisibility(View.GONE);
                        db.deleteDialog(dialogID);
                        onResume();
                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(List<String> errors) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Returning true marks the long click as consumed, so Android does not also deliver a
        // normal click.
        removeGroup(position);
        return true;
    }
}
