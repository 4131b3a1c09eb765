/*
 * Lists chat dialogs, showing each one's name, last message and group image, and filters them by
 * name prefix. dataSource is the list on screen and orgDataSource is the full set that the filter
 * searches. publishResults points dataSource at the filtered list, and resetData points it back at
 * the full set. setData refills whichever list dataSource refers to at that moment and makes that
 * list the full set. Images load asynchronously through the image loader held by the application
 * singleton, with a placeholder drawable shown in the meantime.
 */
package com.garnevel.lemongroupchat.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quickblox.chat.model.QBDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogsAdapter extends BaseAdapter implements Filterable
{
	/**
	 * Shared application object that supplies the image loader and its display options.
	 */
	ApplicationSingleton cc=ApplicationSingleton.getInstance();
	private List<QBDialog> dataSource;
	private LayoutInflater inflater;
	private Activity ctx;
	private List<QBDialog> orgDataSource;
	private Filter dialogFilter;
	
	/**
	 * Returns the list currently shown, which after filtering is the filtered list rather than the
	 * full one.
	 */
	public List<QBDialog> getDataSource()
	{
		return dataSource;
	}
	public DialogsAdapter(List<QBDialog> dataSource, Activity ctx)
	{
		this.dataSource = dataSource;
		this.inflater = LayoutInflater.from(ctx);
		this.ctx = ctx;
		// Both fields start as the same list object; setData makes them the same list again.
		this.orgDataSource = dataSource;
	}

	/**
	 * The id is only the row position, so the same dialog gets a different id once a filter
	 * changes the list.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		return dataSource.get(position);
	}

	@Override
	public int getCount()
	{
		return dataSource.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The holder caches the child views, so findViewById runs only when a row is first
		// inflated.
		ViewHolder holder = null;
		String dialogName;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.group_chat_name_list_data, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.gorupNameText);
			holder.lastMessage=(TextView)convertView.findViewById(R.id.gorupNameLastMsg);
			holder.groupImg=(ImageView)convertView.findViewById(R.id.groupLogo);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();

		QBDialog dialog = dataSource.get(position);
		dialogName = dialog.getName();
		
		
		// only the part before the "$$$$" separator is shown as the group name
		if(dialogName.contains("$$$$"))
		{
		// The separator is escaped because split takes a regex. For example, "Team$$$$abc" splits
		// to ["Team", "abc"] and "Team" is shown.
		String arra[]=dialogName.split("\\$\\$\\$\\$");
		
		holder.name.setText(arra[0]);	
		}
		else
		{
			holder.name.setText(dialog.getName());	
		}
		holder.lastMessage.setText(dialog.getLastMessage());
		// A null photo or one without text after "###" throws here; it is logged, and the row
		// shows the placeholder.
		try
		{
			
			// the image URL follows the "###" marker in the photo field
			cc.mUniversalImageloader.displayImage(dialog.getPhoto().split("###")[1],holder.groupImg, cc.SetDisplaImageOption(100, true, 0),new ImageLoadingListener()
			{
				
				// The placeholder covers any image left over from a recycled row while the new one
				// loads.
				@Override
				public void onLoadingStarted(String imageUri,View view) {
					((ImageView) view).setImageResource(R.drawable.group2);
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					((ImageView) view).setImageResource(R.drawable.group2);
					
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
		catch(Exception e)
		{
			Log.e("error", dialog.toString());
			// Stops any load still pending for this recycled view, so a late result cannot replace
			// the placeholder.
			cc.mUniversalImageloader.cancelDisplayTask(holder.groupImg);
			holder.groupImg.setImageResource(R.drawable.group2);
		}

		return convertView;
	}

	private static class ViewHolder
	{
		TextView name;
		TextView lastMessage;
		ImageView groupImg;
	}

	public void resetData()
	{
		dataSource = orgDataSource;
	}
	/**
	 * The filter is created on first request and then reused.
	 */
	public Filter getFilter()
	{
		if (dialogFilter == null) 
			dialogFilter = new DialogFilter();
		return dialogFilter;
	}

	public void setData(List<QBDialog> dialogs)
	{
		// The incoming dialogs replace the contents of the current list object instead of creating
		// a new list.
		dataSource.clear();
		dataSource.addAll(dialogs);
		orgDataSource = dataSource;
	}

	private class DialogFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			// A null or empty query gives back the full set unchanged.
			if (constraint != null && constraint.length() != 0)
			{
				List<QBDialog> nDialogList = new ArrayList<QBDialog>();
				// Matches against the whole list, so a shorter or changed query finds every match
				// again. Matching is a case-insensitive prefix check.
				for (QBDialog di : orgDataSource)
				{
					// The full name is compared, including any text after "$$$$". For example, the
					// query "te" matches "Team$$$$abc" because "TEAM$$$$ABC" starts with "TE".
					if (di.getName().toUpperCase().startsWith(constraint.toString().toUpperCase()))
					{
						nDialogList.add(di);
					}
				}
				results.values = nDialogList;
				results.count = nDialogList.size();
			} else
			{
				results.values = orgDataSource;
				results.count = orgDataSource.size();
			}
			return results;
		}

		
		/**
		 * Android's Filter calls this on the UI thread after performFiltering has run on a worker
		 * thread, so changing dataSource here is in step with the list view.
		 */
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// With no matches the list shows the empty result and is invalidated.
			dataSource = (List<QBDialog>) results.values;
			if (results.count == 0) notifyDataSetInvalidated();
			else
			{
				notifyDataSetChanged();
			}
		}
	}

}
