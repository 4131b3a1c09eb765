/*
 * In onCreate, the title, record id and creator flag come from the extras or the stored group
 * name, and the dialog name is split on "$$$$" into the title and the GRP_NAME record id. Then
 * either loadGroupRecord fills the missing occupants or status and continues to loadMembers, or
 * loadMembers runs at once. loadMembers fetches the users, keeps the listed ones in the order
 * given and publishes them to DataHolder, where a row click passes its position on to
 * MemberDetailsActivity. The status toggle writes grp_status back to the record, and showStatus
 * redraws the toggle and the member count after every change.
 */
package com.garnevel.lemongroupchat.tabactivities.subactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.adapter.MemberNameListAdapter;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.definations.Consts;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Group details: name, type, member count, open/closed status and the member list. Extras "details"
 * (the QBDialog), "id" (its dialog id), "ocupentlist" (member ids) and "status" (grp_status); without
 * them (ChatBubbleActivity, a push) it shows the stored GROUP_NAME and no members. Occupants or status
 * missing from the extras are read from the group's GRP_NAME record. The creator may edit the group
 * and open or close it.
 */
public class GroupDetailsMemberNameListActivity extends BaseActivity {

	/**
	 * Anonymous listeners and callbacks use this field because inside them "this" would mean the
	 * listener.
	 */
	final Context context = this;
	SharedPreferences sp;
	TextView groupNameTitle, groupType, groupPartiNumber, groupBlockedMember;
	ToggleButton statusToggle;
	Button editBtn;
	ProgressBar progressBar;
	ListView memberNameList;
	MemberNameListAdapter adapter;
	/**
	 * The same list object goes to the adapter and is refilled in place rather than replaced.
	 * notifyDataSetChanged then redraws it.
	 */
	ArrayList<QBUser> members = new ArrayList<QBUser>();

	QBDialog dialog;
	/**
	 * recordId stays null unless the dialog name carries "$$$$". While it is null, the record
	 * fetch is skipped and the status toggle is disabled.
	 */
	String dialogId = "", recordId = null, status;
	ArrayList<String> ocupentlist;
	boolean isCreator = false;

	/**
	 * The caller supplies the extras described above in the bundle.
	 */
	public static void startGroupDetails(Context context, Bundle bundle) {
		Intent intent = new Intent(context, GroupDetailsMemberNameListActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_details_screen);
		sp = getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);

		groupNameTitle = (TextView) findViewById(R.id.groupNameTitle);
		groupType = (TextView) findViewById(R.id.groupType);
		groupPartiNumber = (TextView) findViewById(R.id.groupPartiNumber);
		groupBlockedMember = (TextView) findViewById(R.id.groupBlockedMember);
		statusToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		editBtn = (Button) findViewById(R.id.group_edit_btn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		memberNameList = (ListView) findViewById(R.id.memberNameList);

		adapter = new MemberNameListAdapter(this, members);
		memberNameList.setAdapter(adapter);
		memberNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// published again: another screen may have replaced the list since it was loaded
				DataHolder.getDataHolder().setQbUsersList(members);
				Intent intent = new Intent(context, MemberDetailsActivity.class);
				intent.putExtra(Consts.POSITION, position);
				startActivity(intent);
			}
		});
		groupBlockedMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, BlockedMembersListActivity.class));
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editGroup();
			}
		});
		statusToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already flipped the toggle, so isChecked is the state the user
				// wants.
				updateStatus(statusToggle.isChecked() ? "open" : "closed");
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dialog = (QBDialog) extras.getSerializable("details");
			// A missing id becomes "" rather than null.
			dialogId = extras.getString("id", "");
			ocupentlist = extras.getStringArrayList("ocupentlist");
			status = extras.getString("status");
		}

		// The stored group name is only used when no dialog came in the extras.
		String name = sp.getString("GROUP_NAME", "");
		if (dialog != null) {
			name = dialog.getName() == null ? "" : dialog.getName();
			// "Friends$$$$abc123" gives the title "Friends" and recordId "abc123". The dollar
			// signs are escaped because split takes a regex, in which $ is an anchor.
			if (name.contains("$$$$")) {
				String[] token = name.split("\\$\\$\\$\\$");
				name = token[0];
				// "Friends$$$$" splits into a single token, because split drops trailing empty
				// strings, so recordId stays null.
				recordId = token.length > 1 ? token[1].trim() : null;
			}
			groupType.setText("Type: " + dialog.getType());
			// The stored user id, read as 0 when missing, is compared with the dialog's creator id
			// by Integer.equals. isCreator can only be true when a dialog is present.
			isCreator = Integer.valueOf(sp.getInt("QB_USER_ID", 0)).equals(dialog.getUserId());
		}
		groupNameTitle.setText(name);
		editBtn.setVisibility(isCreator ? View.VISIBLE : View.GONE);
		showStatus();

		// The record is fetched only when occupants or status are missing and a record id is
		// known; otherwise members load straight from the extras.
		if ((ocupentlist == null || status == null) && recordId != null) {
			loadGroupRecord();
		} else {
			loadMembers();
		}
	}

	private void showStatus() {
		// Any status other than "closed", ignoring case and including null, shows the toggle as
		// open.
		statusToggle.setChecked(!"closed".equalsIgnoreCase(status));
		// Only the creator can flip the toggle, and only once the record id is known.
		statusToggle.setEnabled(isCreator && recordId != null);
		// The count comes from the occupant ids, not from the filtered members list, so it can be
		// higher than the number of rows.
		int count = ocupentlist == null ? 0 : ocupentlist.size();
		groupPartiNumber.setText("Members: " + count);
	}

	private void loadGroupRecord() {
		QBCustomObjects.getObject(new QBCustomObject("GRP_NAME", recordId), new QBEntityCallbackImpl<QBCustomObject>() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(QBCustomObject record, Bundle params) {
				// Only missing values are filled, so values from the extras win over the record's.
				if (ocupentlist == null) {
					ocupentlist = (ArrayList<String>) record.getFields().get("occupants");
				}
				if (status == null) {
					status = (String) record.getFields().get("grp_status");
				}
				showStatus();
				loadMembers();
			}

			@Override
			public void onError(List<String> errors) {
				// On error the screen goes on with what it has; loadMembers hides the spinner and
				// stops if there are still no occupants.
				loadMembers();
			}
		});
	}

	/**
	 * The members in the order of ocupentlist; users without "recordId#####pictureUrl" custom data
	 * are left out, because the row adapter needs the picture URL.
	 */
	private void loadMembers() {
		// With no occupant ids there is nothing to fetch, so only the spinner is hidden.
		if (ocupentlist == null || ocupentlist.isEmpty()) {
			progressBar.setVisibility(View.GONE);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// Users are fetched with no filter and matched to occupant ids locally.
		QBUsers.getUsers(null, new QBEntityCallbackImpl<ArrayList<QBUser>>() {
			@Override
			public void onSuccess(ArrayList<QBUser> users, Bundle params) {
				HashMap<String, QBUser> byId = new HashMap<String, QBUser>();
				for (QBUser user : users) {
					// The keys are made into strings so they match the string occupant ids, which
					// are trimmed when looked up.
					byId.put("" + user.getId(), user);
				}
				members.clear();
				for (String id : ocupentlist) {
					QBUser user = byId.get(id.trim());
					// An id with no matching user gives a null user, which pictureUrl turns into
					// "", so unknown ids are dropped too.
					if (!DataHolder.pictureUrl(user).isEmpty()) {
						members.add(user);
					}
				}
				// The filtered list is published so that row clicks and MemberDetailsActivity
				// index into the same members.
				DataHolder.getDataHolder().setQbUsersList(members);
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(List<String> errors) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context, "" + errors, Toast.LENGTH_LONG).show();
			}
		});
	}

	// CreateOrUpdateGroupActivity opens in update mode for CREATE_UPDATE "1" and is_updateing true
	private void editGroup() {
		SharedPreferences.Editor edit = sp.edit();
		// commit writes before the update screen starts, so that screen reads "1".
		edit.putString("CREATE_UPDATE", "1");
		edit.commit();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_updateing", true);
		// editGroup is reachable only through editBtn, which is visible only when isCreator is
		// true, and that requires a dialog.
		bundle.putSerializable(CreateOrUpdateGroupActivity.EXTRA_DIALOG_GROUP_UPDATE, dialog);
		CreateOrUpdateGroupActivity.startGroupUpdate(context, bundle);
	}

	// grp_status of the GRP_NAME record; JoinGroupActivity refuses a closed group
	private void updateStatus(final String newStatus) {
		// The toggle is disabled while the request runs so that repeated taps cannot send
		// overlapping updates; showStatus enables it again.
		statusToggle.setEnabled(false);
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("grp_status", newStatus);
		QBCustomObject record = new QBCustomObject();
		record.setClassName("GRP_NAME");
		// Only grp_status is put in the fields, so the update changes that field alone.
		record.setCustomObjectId(recordId);
		record.setFields(fields);
		QBCustomObjects.updateObject(record, new QBEntityCallbackImpl<QBCustomObject>() {
			@Override
			public void onSuccess(QBCustomObject updated, Bundle params) {
				// status changes only on success. On error, showStatus puts the toggle back to the
				// previous status, undoing the click.
				status = newStatus;
				showStatus();
				Toast.makeText(context, "Group is now " + newStatus, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(List<String> errors) {
				// The toggle is reset from the unchanged status, and the error list is shown as
				// text.
				showStatus();
				Toast.makeText(context, "" + errors, Toast.LENGTH_LONG).show();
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
		if (item.getItemId() == R.id.back_btn) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same resume/pause pattern as the other screens updates the app-wide screen name and
		// visibility flag.
		ApplicationSingleton.getInstance().setCurrentActivityName(Consts.GROUP_DETAILS_ACTIVITY);
		ApplicationSingleton.activityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		ApplicationSingleton.getInstance().setCurrentActivityName("");
		ApplicationSingleton.activityPaused();
	}
}
