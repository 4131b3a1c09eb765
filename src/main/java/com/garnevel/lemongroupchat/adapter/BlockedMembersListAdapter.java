/*
 * Fills the blocked-members list, and each row shows the name and image found at the same index of
 * two parallel arrays. Tapping a row writes that member's name and a BLOCKED flag into the shared
 * "lemon_messenger" preferences and then opens MemberDetailsActivity.
 */
package com.garnevel.lemongroupchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.tabactivities.subactivity.MemberDetailsActivity;

/**
 * This class is adapter for the blocked members list, tapping a row opens the
 * details of that member
 */
public class BlockedMembersListAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] memberName;
	/**
	 * Must hold at least as many entries as memberName, because getView indexes both arrays with
	 * the same position.
	 */
	private final Integer[] imageId;
	SharedPreferences sp;

	public BlockedMembersListAdapter(Activity context, String[] memberName,
			Integer[] imageId) {
		super(context, R.layout.member_name_list_data, memberName);

		this.context = context;
		this.memberName = memberName;
		this.imageId = imageId;
		sp = context.getSharedPreferences("lemon_messenger",
				Activity.MODE_PRIVATE);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();

		// A fresh row is inflated on every call; the recycled view passed in is not reused.
		View rowView = inflater
				.inflate(R.layout.member_name_list_data, null, true);
		final TextView memberNameText = (TextView) rowView
				.findViewById(R.id.gorupNameText);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.groupLogo);
		memberNameText.setText(memberName[position]);
		imageView.setImageResource(imageId[position]);
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = sp.edit();
				// The name is taken from the row's text, trimmed, rather than straight from the
				// array.
				edit.putString("MEMBER_NAME", memberNameText.getText()
						.toString().trim());
				edit.putBoolean("BLOCKED", true);
				// commit writes synchronously, so both values are stored before the details
				// activity is started.
				edit.commit();
				context.startActivity(new Intent(context,
						MemberDetailsActivity.class));
			}
		});
		return rowView;
	}

}
