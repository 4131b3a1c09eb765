/*
 * Runs a group chat screen where typed text becomes timestamped bubbles in a list held by a
 * ChatArrayAdapter. The group name comes from the "lemon_messenger" preferences file and titles
 * the screen, and tapping the title or the icon opens the member list screen. Pressing Enter or
 * the send button calls sendChatMessage, which builds an HTML timestamp, adds a ChatMessage to the
 * adapter, clears the field and flips the bubble side. An observer on the adapter then scrolls the
 * list to the newest entry.
 */
package com.garnevel.lemongroupchat.tabactivities.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.adapter.ChatArrayAdapter;
import com.garnevel.lemongroupchat.tabactivities.subactivity.GroupDetailsMemberNameListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatBubbleActivity extends Activity {

	private static final String TAG = "ChatActivity";

	private ChatArrayAdapter chatArrayAdapter;

	private ListView listView;
	private EditText chatText;
	private Button buttonSend;
	/**
	 * Side of the next bubble, passed as ChatMessage.left. Each send flips it, so bubbles
	 * alternate, and the first one goes out with left set to false.
	 */
	private boolean side = false;
	ImageView groupIcon, adminAllSwitch;
	TextView groupNameTitle;
	Intent intent;
	SharedPreferences sp;
	String groupName = "";
	/**
	 * State for adminAllSwitch. Each tap flips it and sets admin_btn when it becomes true or
	 * all_btn when it becomes false.
	 */
	boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat_screen);
		sp = getSharedPreferences("lemon_messenger", MODE_PRIVATE);
		// Falls back to the empty initial value when no group name has been stored yet.
		groupName = sp.getString("GROUP_NAME", groupName);
		buttonSend = (Button) findViewById(R.id.sendBtn);

		groupIcon = (ImageView) findViewById(R.id.groupIcon);
		adminAllSwitch = (ImageView) findViewById(R.id.adminAllSwitch);
		groupNameTitle = (TextView) findViewById(R.id.groupNameTitle);
		listView = (ListView) findViewById(R.id.listView1);

		chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(),
				R.layout.chat_singlemessage_data);

		listView.setAdapter(chatArrayAdapter);

		chatText = (EditText) findViewById(R.id.msgEdit);
		chatText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter sends, so one press makes one message. Returning
				// true consumes the event, so Enter adds no newline to the field.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					return sendChatMessage();
				}
				return false;
			}
		});
		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChatMessage();
			}
		});

		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setAdapter(chatArrayAdapter);

		// to scroll the list view to bottom on data change
		chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// Selects the last row after each change so the newest bubble is visible. With one
				// message the count is 1 and row 0 is selected.
				listView.setSelection(chatArrayAdapter.getCount() - 1);
			}
		});

		groupNameTitle.setText(groupName);
		groupNameTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatBubbleActivity.this,
						GroupDetailsMemberNameListActivity.class));
			}
		});
		groupIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatBubbleActivity.this,
						GroupDetailsMemberNameListActivity.class));
			}
		});
		adminAllSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flag) {
					flag = true;
					adminAllSwitch.setImageResource(R.drawable.admin_btn);
				} else {
					flag = false;
					adminAllSwitch.setImageResource(R.drawable.all_btn);
				}
			}
		});

	}

	private boolean sendChatMessage() {
		 Calendar c = Calendar.getInstance(); 
		 System.out.println("Current time => "+c.getTime());
		 String now = String.valueOf(c.getTime());
		 // Date.toString() gives the form "EEE MMM dd HH:mm:ss zzz yyyy", so the first
		 // space-separated token is the day-name abbreviation.
		 String[] tokenDay = now.split(" ");
		
		// Twelve-hour clock with an AM/PM marker after a short month name and a two-digit day.
		SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
		String formattedDate = df.format(c.getTime());
		
		// day name prefix, e.g. "Mon,Jan 05,2015 ..."
		String finalDayTime = tokenDay[0]+","+formattedDate;
		
		// The bold part is the day and date, up to the four-digit year after the second comma
		// ("Mon,Jan 05,2015", whatever the month's length), and the time stays plain.
		int dateEnd = finalDayTime.indexOf(',', tokenDay[0].length() + 1) + 5;
		// With a three-letter day name the search starts at index 4 and finds the comma after the
		// day of month at index 10. Adding 5 steps over that comma and the four year digits, so
		// the cut falls at 15.
		String finalDayTime1 =  finalDayTime.substring(0, dateEnd);
		String finalDayTime2 = finalDayTime.substring(dateEnd);
		String timeStamp = "<small><b>"+finalDayTime1+"</b>"+finalDayTime2+"</small>";
		
		// The text is read before the field is cleared below, and side still holds its value from
		// before this send flips it.
		chatArrayAdapter.add(new ChatMessage(side, chatText.getText()
				.toString(),timeStamp));
		
		chatText.setText("");
		side = !side;
		// Always true, which the key listener passes on to mark the Enter press as handled.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the back item closes the screen, and any other item goes to the default handling.
		if (item.getItemId() == R.id.back_btn) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
