/*
 * Lists the blocked members of a group from two fixed arrays, eleven names and one drawable id per
 * name, passed side by side to BlockedMembersListAdapter and shown in the blockMemberList view. On
 * creation the current group name is read from shared preferences. The options menu offers a back
 * item that closes the screen.
 */
package com.garnevel.lemongroupchat.tabactivities.subactivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.adapter.BlockedMembersListAdapter;

public class BlockedMembersListActivity extends Activity {
	SharedPreferences sp;
	String groupName = "";
	ListView list;
	
	/**
	 * memberName and imageId both hold 11 entries and go to the adapter side by side. Keep their
	 * lengths equal when editing either one.
	 */
	String[] memberName = new String[] { "Member Name 1", "Member Name 2","Member Name 3", "Member Name 4", "Member Name 5", "Member Name 6","Member Name 7", "Member Name 8", "Member Name 9","Member Name 10", "Member Name 11" };
	Integer[] imageId = new Integer[]{
			R.drawable.member1,R.drawable.member1,R.drawable.member1,R.drawable.member1,R.drawable.member1,R.drawable.member1,R.drawable.member1,R.drawable.member1,R.drawable.member1,R.drawable.member1,R.drawable.member1
			};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_member_list);
		sp = getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);
		// Same preferences file and key as the chat screen, with the empty string when nothing is
		// stored.
		groupName = sp.getString("GROUP_NAME",groupName);

		// Takes this activity as its context, unlike the chat screen, which gives its adapter the
		// application context.
		BlockedMembersListAdapter adapter = new BlockedMembersListAdapter(BlockedMembersListActivity.this, memberName,imageId);
		list = (ListView) findViewById(R.id.blockMemberList);
		list.setAdapter(adapter);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the same back-only menu resource the chat screen uses.
		getMenuInflater().inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back item finishes this activity and returns to the screen below it, while any other
		// item falls through to the default handling.
		if (item.getItemId() == R.id.back_btn) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
