/*
 * Shows a fixed array of group names, each with the image resource at the same index, so imageId
 * must be at least as long as groupName. Clicking a row stores its trimmed name under "GROUP_NAME"
 * in the "lemon_messenger" preferences and then starts ChatBubbleActivity. The preferences are
 * opened once, in the constructor.
 */
package com.garnevel.lemongroupchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatBubbleActivity;

public class GroupNameChatListAdapter extends ArrayAdapter<String> implements Filterable
{
	private final Activity context;
	private final String[] groupName;
	private final Integer[] imageId;
	SharedPreferences sp;
	private Filter dialogFilter;

	public GroupNameChatListAdapter(Activity context, String[] groupName, Integer[] imageId)
	{
		super(context, R.layout.group_chat_name_list_data, groupName);
		this.context = context;
		this.groupName = groupName;
		this.imageId = imageId;
		sp = context.getSharedPreferences("lemon_messenger", Activity.MODE_PRIVATE);
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call instead of reusing the recycled view. Each row
		// therefore gets its own click listener tied to its own name view.
		final View rowView = inflater.inflate(R.layout.group_chat_name_list_data, null, true);

		final TextView groupNameText = (TextView) rowView.findViewById(R.id.gorupNameText);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.groupLogo);

		groupNameText.setText(groupName[position]);
		imageView.setImageResource(imageId[position]);

		rowView.setOnClickListener(new View.OnClickListener()
		{
			// when user clicks on one group name open that group chat

			@Override
			public void onClick(View arg0)
			{
				
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("GROUP_NAME", groupNameText.getText().toString().trim());
				// commit writes the value synchronously, so it is already stored when the chat
				// activity is started on the next line.
				edit.commit();
				// start group text chat
				context.startActivity(new Intent(context, ChatBubbleActivity.class));
			}
		});

		return rowView;

	}

}
