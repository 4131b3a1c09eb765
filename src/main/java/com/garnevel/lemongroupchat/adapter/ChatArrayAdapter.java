/*
 * Renders chat messages as bubble rows, placing each on the left or right according to the
 * message's left flag. add stores every message in the adapter's own list and also passes it to
 * the superclass. getCount and getItem read only that own list, so rows come from it. getView
 * reuses a recycled row when one is given, then sets the row's text, time stamp, padding, avatar,
 * arrow and gravity for the message at that position.
 */
package com.garnevel.lemongroupchat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<ChatMessage>
{

	private TextView chatText;
	private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
	private RelativeLayout singleMessageContainer, rlt1;
	private ImageView personImg1,personImg2,arrowImageLeft,arrowImageRight;
	private TextView timeDateTv1;
	
	/**
	 * Pixel sizes for 15 dp and 5 dp, computed once in the constructor from the screen density and
	 * used as bubble padding.
	 */
	int dpAsPixels15;
	int dpAsPixels5;
	
	@Override
	public void add(ChatMessage object)
	{
		chatMessageList.add(object);
		super.add(object);
	}

	public ChatArrayAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 15 dp gives
		// 22.5 + 0.5 = 23 and 5 dp gives 7.5 + 0.5 = 8.
		float scale = context.getResources().getDisplayMetrics().density;
		this.dpAsPixels15 = (int) (15 * scale + 0.5f);
		this.dpAsPixels5 = (int) (5 * scale + 0.5f);
	}

	public int getCount()
	{
		return this.chatMessageList.size();
	}

	public ChatMessage getItem(int index)
	{
		return this.chatMessageList.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_singlemessage_data, parent, false);
		}
		// These fields are looked up again on every call, so they only ever refer to the row that
		// is being bound right now.
		singleMessageContainer = (RelativeLayout) row.findViewById(R.id.singleMessageContainer);
		rlt1 = (RelativeLayout) row.findViewById(R.id.rlt1);
		ChatMessage chatMessageObj = getItem(position);
		chatText = (TextView) row.findViewById(R.id.singleMessage);
		personImg1 = (ImageView) row.findViewById(R.id.personImg1);
		personImg2 = (ImageView) row.findViewById(R.id.personImg2);
		arrowImageLeft = (ImageView) row.findViewById(R.id.arrowImageLeft);
		arrowImageRight = (ImageView) row.findViewById(R.id.arrowImageRight);
		timeDateTv1=(TextView) row.findViewById(R.id.timeDateTv1);
		
		// Both strings are built, but only one is used: left messages get the "BPD" heading and
		// all others get "Member Name", with the message in italics below.
		String item = "<b>BPD</b><br><i>"+chatMessageObj.message+"</i>";
		String item1 = "<b>Member Name</b><br><i>"+chatMessageObj.message+"</i>";
		chatText.setText(chatMessageObj.left?Html.fromHtml(item):Html.fromHtml(item1));
	
		// The time stamp is also parsed as HTML.
		timeDateTv1.setText(Html.fromHtml(chatMessageObj.timeStamp));
		// Each branch sets all four images, so a recycled row from the other side is fully reset.
		// The wider 15 dp padding goes on the side where the arrow is shown.
		if (chatMessageObj.left)
		{
			chatText.setPadding(dpAsPixels15,3,dpAsPixels5,3);
			personImg1.setVisibility(View.VISIBLE);
			personImg2.setVisibility(View.GONE);
			arrowImageLeft.setVisibility(View.VISIBLE);
			arrowImageRight.setVisibility(View.GONE);
		}
		else
		{
			chatText.setPadding(dpAsPixels5,3,dpAsPixels15,3);			
			personImg1.setVisibility(View.GONE);
			personImg2.setVisibility(View.VISIBLE);
			arrowImageLeft.setVisibility(View.GONE);
			arrowImageRight.setVisibility(View.VISIBLE);
		}
		
		
		// The picture container and the text container get the same gravity, so the avatar and the
		// bubble end up on the same side.
		rlt1.setGravity(chatMessageObj.left ? Gravity.LEFT : Gravity.RIGHT);//pic
		singleMessageContainer.setGravity(chatMessageObj.left ? Gravity.LEFT : Gravity.RIGHT);//text
		return row;
	}

	/**
	 * Decodes the whole array, from offset 0 to its length; BitmapFactory returns null for data it
	 * cannot decode.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte)
	{
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

}
