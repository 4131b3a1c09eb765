/*
 * Turns a group's ChatMzModel list into chat rows. For each message it picks a user id: the
 * sender, else the recipient, else the own id saved in preferences. The row is right-aligned when
 * that id equals the current user's id from ApplicationSingleton, otherwise left-aligned, and it
 * shows the avatar and full name looked up in DataHolder, the HTML-formatted body and a relative
 * "ago" time. An image attachment is read from a cache folder on external storage or, when missing
 * there, downloaded with QBContent, saved into that folder and shown. The attachment id kept as
 * the image view's tag stops a late download from landing in a recycled row. Tapping a cached
 * image opens ChatFullImage.
 */
package com.garnevel.lemongroupchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.core.ChatMzModel;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.tabactivities.chat.ChatFullImage;
import com.imagepicker.BasePickerActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quickblox.content.QBContent;
import com.quickblox.core.QBEntityCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class is adapter for the chat list in chat screen , it will show all the
 * chat data available in this group and format it.
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Overwritten on every getView call and used by the later steps of that call, so it holds no
	 * per-row state.
	 */
	int userId;
	String TAG = "Chat Adapter";
	private Activity context;
	private final List<ChatMzModel> chatMessages;
	/**
	 * Own user id from preferences, used when a message has neither sender nor recipient.
	 */
	private int userID;
	String groupID;
	SharedPreferences sp;
	/**
	 * Padding in pixels, rounded to nearest: at density 2.0, 15 dp gives (int)30.5 = 30 and 5 dp
	 * gives (int)10.5 = 10.
	 */
	int dpAsPixels15;
	int dpAsPixels5;
	ApplicationSingleton cc;

	public ChatAdapter(Activity context, List<ChatMzModel> chatMessages,
			String groupID) {
		this.context = context;
		this.chatMessages = chatMessages;
		this.groupID = groupID;
		cc = ApplicationSingleton.getInstance();
		sp = context.getSharedPreferences("lemon_messenger",
				Activity.MODE_PRIVATE);
		userID = sp.getInt("QB_USER_ID", 0);
		float scale = context.getResources().getDisplayMetrics().density;
		dpAsPixels15 = (int) (15 * scale + 0.5f);
		dpAsPixels5 = (int) (5 * scale + 0.5f);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return chatMessages != null ? chatMessages.size() : 0;
	}

	@Override
	public ChatMzModel getItem(int i) {
		return chatMessages != null ? chatMessages.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift when messages are inserted earlier in the
		// list.
		return i;
	}

	/**
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		final ChatMzModel chatMessage = getItem(i);

		// The ViewHolder is used to reduce the number of calls to
		// findViewById()
		if (view == null) {
			// inflate the chat item layout
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.chat_singlemessage_data, null);

			// initialize the view holder
			holder = createViewHolder(view);
			view.setTag(holder);
		} else {
			// A recycled row already carries its holder as its tag, so no view lookups are
			// repeated.
			holder = (ViewHolder) view.getTag();
		}

		// The sender wins over the recipient when both are set.
		if (chatMessage.getSenderId() != null) {
			userId = chatMessage.getSenderId();
			Log.w(TAG, "Dialog id" + chatMessage.getDialogId());

		} else if (chatMessage.getReceipientId() != null) {
			userId = chatMessage.getReceipientId();

		} else {
			userId = userID;
		}

		if (chatMessage.isHasAttachment()) {
			
			// The transparent placeholder clears whatever picture a recycled row last showed while
			// the new one loads.
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.transperent_image);
			holder.iv_chatImage.setImageBitmap(icon);
			// the attachment this row shows now; a download finishing later checks it
			holder.iv_chatImage.setTag(chatMessage.getAttachment_id());
			holder.iv_chatImage.setVisibility(View.VISIBLE);
			holder.chatText.setVisibility(View.GONE);

			File mediaStorageDir = new File(
					Environment.getExternalStorageDirectory(),
					"com.garnevel.lemongroupchat/chatimages_dir");
			// Use the cached image if present, otherwise download it
			if (mediaStorageDir.exists()) {
				// The cached name is the attachment id plus ".png", e.g. "123" gives
				// chatimages_dir/123.png, the same name getOutputMediaFile writes.
				File file = new File(mediaStorageDir,
						chatMessage.getAttachment_id() + ".png");
				if (file.exists()) {
					holder.pb_Imageprogress.setVisibility(View.GONE);
					String uri = "file:///" + file.getPath();
					ApplicationSingleton.mInstance.displayUniversalImg(uri,
							holder.iv_chatImage, R.drawable.transperent_image,
							0, true);
				} else {
					downloadAndShow(chatMessage.getAttachment_id(),
							holder.iv_chatImage, holder.pb_Imageprogress);
				}
			} else {
				downloadAndShow(chatMessage.getAttachment_id(),
						holder.iv_chatImage, holder.pb_Imageprogress);
			}
		} else {
			// Text rows hide the image and spinner, which a recycled image row may have left
			// visible.
			holder.iv_chatImage.setVisibility(View.GONE);
			holder.chatText.setVisibility(View.VISIBLE);
			holder.pb_Imageprogress.setVisibility(View.GONE);
		}

		Log.w(TAG, "QB user list size:: "+DataHolder.getDataHolder().getQBUserListSize());

		String memUrl = DataHolder.getDataHolder().getChatMemberImage(userId);
		Log.w(TAG, "Chat Member User Id:: "+userId);
		Log.w(TAG, "Member image url:: "+memUrl);
		 
		
		@SuppressWarnings("static-access")
		boolean isMe = (userId == ((ApplicationSingleton) context
				.getApplication()).getCurrentUser().getId().intValue());
		setAlignment(holder, isMe, memUrl);

		String fullName = DataHolder.getDataHolder().getChatFullNameUsingID(userId);
		
		Log.w(TAG, "User Full Name:: "+fullName);
		// Produces "<b>name</b><br>body", so Html.fromHtml shows the name in bold on its own line
		// above the message.
		String msgWithName = "<b>"
				+ (fullName) + "</b><br>" + chatMessage.getBody();
		holder.chatText.setText(Html.fromHtml(msgWithName));

		holder.timeDateTv1.setText(getTimeText(chatMessage));

		// Set on every bind so the listener uses this row's message and not a recycled one.
		holder.iv_chatImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				File mediaStorageDir = new File(
						Environment.getExternalStorageDirectory(),
						"com.garnevel.lemongroupchat/chatimages_dir");
				File file = new File(mediaStorageDir,
						chatMessage.getAttachment_id() + ".png");

				// Only a cached image opens full screen; tapping while the download is still
				// running does nothing.
				if (file.exists()) {

					String ImgFilePath = "file:///" + file.getPath();

					Intent myIntent = new Intent(context, ChatFullImage.class); 
					myIntent.putExtra("chatImagePath", ImgFilePath);
					myIntent.putExtra("groupID", groupID);
					context.startActivity(myIntent);
				}
			}
		});

		return view;

	}

	public void add(ChatMzModel message) {
		// The list is changed in place; callers must call notifyDataSetChanged for the rows to
		// refresh.
		chatMessages.add(message);
	}

	public void add(List<ChatMzModel> messages) {
		chatMessages.addAll(messages);
	}

	// display message by right and left alignment
	@SuppressWarnings("deprecation")
	private void setAlignment(final ViewHolder holder, boolean isMe,
			String imgUrl) {
		if (isMe) {

			// Own messages get the larger padding on the right, show the right avatar and arrow,
			// and gravitate right; other messages mirror this on the left.
			holder.chatText.setPadding(dpAsPixels5, 3, dpAsPixels15, 3);
			holder.personImg1.setVisibility(View.GONE);
			holder.personImg2.setVisibility(View.VISIBLE);
			// imgUrl must be non-null because it is trimmed before loading.
			cc.mUniversalImageloader.displayImage(imgUrl.trim(),
					holder.personImg2,
					cc.SetDisplaImageOption(100, true, 0),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							((ImageView) arg1)
									.setImageResource(R.drawable.profile_image2);

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							((ImageView) arg1)
									.setImageResource(R.drawable.profile_image2);

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

					});
			holder.arrowImageLeft.setVisibility(View.GONE);
			holder.arrowImageRight.setVisibility(View.VISIBLE);
			holder.rlt1.setGravity(Gravity.RIGHT);
			holder.singleMessageContainer.setGravity(Gravity.RIGHT);
			Log.d("Right", "" + isMe);
		} else {

			holder.chatText.setPadding(dpAsPixels15, 3, dpAsPixels5, 3);
			holder.personImg1.setVisibility(View.VISIBLE);
			holder.personImg2.setVisibility(View.GONE);
			cc.mUniversalImageloader.displayImage(imgUrl.trim(),
					holder.personImg1,
					cc.SetDisplaImageOption(100, true, 0),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							((ImageView) arg1)
									.setImageResource(R.drawable.profile_image1);

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							((ImageView) arg1)
									.setImageResource(R.drawable.profile_image1);

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

					});
			holder.arrowImageLeft.setVisibility(View.VISIBLE);
			holder.arrowImageRight.setVisibility(View.GONE);
			holder.rlt1.setGravity(Gravity.LEFT);
			holder.singleMessageContainer.setGravity(Gravity.LEFT);
			Log.d("Left", "" + isMe);
		}
	}

	// This class is included to reduce the number of calls to findViewById(),
	// this load the view in view holder.
	private static class ViewHolder {
		public TextView chatText;
		public ImageView personImg1, personImg2, arrowImageLeft,
				arrowImageRight, iv_chatImage;
		public TextView timeDateTv1;
		public ProgressBar pb_Imageprogress;
		public RelativeLayout singleMessageContainer, rlt1;
	}

	private ViewHolder createViewHolder(View v) {
		// Looks up all row views once per inflated layout.
		ViewHolder holder = new ViewHolder();
		holder.singleMessageContainer = (RelativeLayout) v
				.findViewById(R.id.singleMessageContainer);
		holder.rlt1 = (RelativeLayout) v.findViewById(R.id.rlt1);
		holder.chatText = (TextView) v.findViewById(R.id.singleMessage);
		holder.personImg1 = (ImageView) v.findViewById(R.id.personImg1);
		holder.personImg2 = (ImageView) v.findViewById(R.id.personImg2);
		holder.arrowImageLeft = (ImageView) v.findViewById(R.id.arrowImageLeft);
		holder.arrowImageRight = (ImageView) v
				.findViewById(R.id.arrowImageRight);
		holder.iv_chatImage = (ImageView) v.findViewById(R.id.iv_chatImage);
		holder.timeDateTv1 = (TextView) v.findViewById(R.id.timeDateTv1);
		holder.pb_Imageprogress = (ProgressBar) v
				.findViewById(R.id.pb_Imageprogress);
		return holder;
	}

	private static final String DATE_FORMAT = "MMM dd,yyyy hh:mm:ss a";

	// set the chat date from the message time
	private String getTimeText(ChatMzModel message) {
		Date date = null;
		String stringDate = "";
		if (message instanceof ChatMzModel) {
			// The message time in milliseconds is formatted to whole seconds and then parsed back
			// by the converter below.
			date = new Date(message.getTime());
			Log.e("Dat if", "@" + date.toString());
		} else {
			date = new Date();
			Log.e("Dat if", "@" + date.toString());
		}
		stringDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", date.getTime())
				.toString();
		return convertDateToScocialNetworkingFormat(stringDate);
	}

	@SuppressWarnings("deprecation")
	public static String convertDateToScocialNetworkingFormat(
			String dateposted) {

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		StringBuffer sBuffer = new StringBuffer("");

		try {
			Date d1 = formatter.parse(dateposted);
			Calendar c = Calendar.getInstance();
			c.setTime((d1));

			Date d2 = new Date();

			Calendar c1 = Calendar.getInstance();
			c1.setTime(d2);
			long diff = c1.getTimeInMillis() - c.getTimeInMillis();

			// Example: a diff of 12,200,000 ms gives 20 secs, 23 mins, 3 hours and 0 days, so the
			// result is "3 hours ago"; 90,000 ms gives "1 mins ago".
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);

			if (diffDays > 0) {

				sBuffer.append(diffDays + " days");

			} else {
				if (diffHours > 0 && diffDays <= 0) {
					sBuffer.append(diffHours + " hours");
				} else {
					if (diffMinutes > 0 && diffHours <= 0) {
						sBuffer.append(diffMinutes + " mins");
					} else {
						if (diffSeconds >= 0 && diffMinutes <= 0) {
							sBuffer.append(diffSeconds + " secs");
						}
					}
				}
			}

			sBuffer.append(" ago");

			return sBuffer.toString();
		} catch (Exception ex) {

			ex.printStackTrace();
			return "";

		}

	}

	// use this method to get image from server
	private void downloadAndShow(String id, final ImageView image,
			final ProgressBar progressBar) {
		// The spinner shows until the download either fails or is displayed; the id must be
		// numeric, or Integer.valueOf throws NumberFormatException.
		progressBar.setVisibility(View.VISIBLE);
		QBContent.downloadFileTask(Integer.valueOf(id),
				new QBEntityCallback<InputStream>() {
					@Override
					public void onSuccess(final InputStream is, Bundle bundle) {
						// Decoding and saving run off the UI thread; onPostExecute runs back on
						// it.
						new AsyncTask<Void, Void, Void>() {
							String path = null;
							Bitmap bitmap;

							@Override
							protected Void doInBackground(Void... args) {
								bitmap = BitmapFactory.decodeStream(is);
								try {
									// The stream is closed once decoded, whatever happens later.
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								File image_file = getOutputMediaFile(id + "");
								// without a storage folder the picture is shown but not kept
								if (image_file == null) {
									return null;
								}
								// Saving into the cache folder lets later binds and the
								// full-screen tap find the file.
								BasePickerActivity.saveScaledBitMap(
										image_file.getPath(), bitmap);
								path = Uri.fromFile(image_file).getPath();
								path = "file:///" + path;
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// a row recycled for another message meanwhile is left alone
								if (!id.equals(image.getTag())) {
									return;
								}
								if (path == null) {
									// With no cache file the decoded bitmap is shown directly.
									image.setImageBitmap(bitmap);
								} else {
									cc.displayUniversalImg(path, image, 0, 0, true);
								}
								progressBar.setVisibility(View.GONE);
							}
						}.execute();
					}

					@Override
					public void onError(List<String> errors) {
						// On error only the spinner is hidden, so the transparent placeholder
						// stays.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
					}
				});
	}

	/**
	 * Returns null only when the folder is missing and cannot be created; otherwise it returns the
	 * path for name plus ".png" without checking whether that file exists.
	 */
	private File getOutputMediaFile(String Imgname) {
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory(),
				"com.garnevel.lemongroupchat/chatimages_dir");
		String mImageName;
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		mImageName = Imgname + ".png";
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ mImageName);
		return mediaFile;
	}
}
