/*
 * Lists users with their id, full name and profile picture. getView inflates a row only when no
 * recycled view is given, and caches its child views in a ViewHolder kept in the row's tag. It
 * then hands the holder to three apply methods, one each for the id, the name and the image. The
 * image loads asynchronously through the shared loader, with a placeholder drawable shown while it
 * loads or if it fails.
 */
package com.garnevel.lemongroupchat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class MemberNameListAdapter extends BaseAdapter 
{
	Context mcontext;
	private LayoutInflater layoutInflater;
	/**
	 * The caller's list is stored by reference, so rows reflect that list's current contents.
	 */
	ArrayList<QBUser> userData;
	ApplicationSingleton cc=ApplicationSingleton.getInstance();
	
	
	 
	public MemberNameListAdapter(Context context,ArrayList<QBUser> user)
	{
		mcontext = context;
	    layoutInflater = LayoutInflater.from(context);
	    userData = user;
	    
	}
 
	@Override
	public int getCount()
	{
	return  userData.size();
	}
 
	@Override
	public QBUser getItem(int index)
	{
	return userData.get(index);
	}
 
	@Override
	public long getItemId(int index)
	{
	return 0;
	}
 
	/**
	 * Every field is reapplied on each call because the holder may belong to a recycled row. Null
	 * custom data, or data without text after "#####", gives no image URL.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (view == null)
		{
		    view = layoutInflater.inflate(R.layout.member_name_list_data, null);
		    viewHolder = new ViewHolder();
		    viewHolder.memberName = (TextView)view.findViewById(R.id.memberName);
		    viewHolder.memberPic = (ImageView) view.findViewById(R.id.memberPic);
		    viewHolder.memberID =(TextView)view.findViewById(R.id.memberID); 
		    view.setTag(viewHolder);
		}
		else viewHolder = (ViewHolder)view.getTag();
		
		applyUserId(viewHolder, userData.get(position).getId());
		applyUserName(viewHolder, userData.get(position).getFullName());
		// the image URL follows the "#####" marker in the custom data
		applyImages(viewHolder, DataHolder.pictureUrl(userData.get(position)));
		return view;
	}
	private void applyUserId(ViewHolder viewHolder, int qbUserListId)
	{
		// The id is turned into a string first, because TextView.setText(int) would treat the
		// number as a resource id.
		viewHolder.memberID.setText(""+qbUserListId);
	}
 
	private void applyUserName(ViewHolder viewHolder, String userName)
	{
		viewHolder.memberName.setText(userName);
	}
 
	private void applyImages(ViewHolder viewHolder, String imageURL)
	{
		// The placeholder replaces any picture left over from a recycled row on start, and it
		// stays in place if loading fails.
		cc.mUniversalImageloader.displayImage(imageURL,viewHolder.memberPic, cc.SetDisplaImageOption(100, true, 0),new ImageLoadingListener()
		{
			
			@Override
			public void onLoadingStarted(String imageUri,View view) {
				((ImageView) view).setImageResource(R.drawable.member1);
				
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				((ImageView) view).setImageResource(R.drawable.member1);
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
 
	/**
	 * Holds the child views of one row so that recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder
	{
		TextView memberName;
		ImageView memberPic;
		TextView memberID;
	}
}
