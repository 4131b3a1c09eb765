package com.garnevel.lemongroupchat;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private static final String	TAG	= GCMIntentService.class.getSimpleName();
	private NotificationManager notificationManager;

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG,"new push");
		Bundle extras = intent.getExtras();
		System.out.println(extras.toString());
		String message = extras.getString("message");
		try {
			// Any failure in parsing or posting is caught here, so one bad push does not stop the
			// service.
			doWork(message, extras, intent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the wake lock the receiver took for this intent, whatever the push held.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * This method decide which process to call and how based on the message type
	 */
	private void doWork(String message, Bundle extras, Intent intent) {
		if(message != null){
			Log.w("Lemon Gcm Intent Service","messagevalue :: "+message);
			// The payload is expected as text, then "####", then a group ID. The group ID is
			// checked against the open group. With fewer than two parts, no notification is
			// posted.
			String[] tokenMsg = message.split("####");
			GoogleCloudMessaging	gcm	= GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			System.out.println("Lemon push: messageType "+messageType+" \n"+"Received_extras "+extras.toString());
			
			if(tokenMsg != null &&  tokenMsg.length >= 2){
				/*
				 * Filter messages based on message type
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType )) {
					processNotification("Send error: ", tokenMsg[0]);
				} else if( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) ) {
					processNotification("Deleted messages on server: ", tokenMsg[0]);
				} else if( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equalsIgnoreCase( messageType ) ){
										
					System.out.println("Lemon push:  Application "+ApplicationSingleton.getInstance().getGroupActivityID().trim()+" ***  "+tokenMsg[1].trim());
					
					// no notification when the message belongs to the group that is currently open
					if(!ApplicationSingleton.getInstance().getGroupActivityID().trim().equalsIgnoreCase(tokenMsg[1].trim())){
						processNotification("Received: ", tokenMsg[0]);
					}
					
					System.out.println("Lemon push: Received");
					Log.i(TAG, "Received: " + extras.toString()); }
			}
			
			System.out.println("Lemon push: processToTestPush 1");
		}
	}

	private void processNotification(String MessageType, String message) {
		// Only the part before "####" arrives here, split at the first colon into title and body.
		// For "Ann:hi:there" the title is "Ann" and the body "hi:there"; with no colon the body is
		// empty.
		String[] tokenMsg = message.split(":", 2);
		String body = tokenMsg.length > 1 ? tokenMsg[1] : "";
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
				
		/*
		 * After receiving push if application is visible , then finde out witch class is visible and create intent based on the class visiblity
		 * else create intent for splash activity with message
		 */
		if(ApplicationSingleton.isActivityVisible()){ // check Application Visible
			if(ApplicationSingleton.getInstance().getCurrentActivityName().trim().equalsIgnoreCase("com.garnevel.lemongroupchat.LoginSignupActivity")){
				intent.setClassName(this, "com.garnevel.lemongroupchat.LoginSignupActivity");
			}else if(ApplicationSingleton.getInstance().getCurrentActivityName().trim().equalsIgnoreCase("com.garnevel.lemongroupchat.AndroidTabLayoutActivity")){
				intent.setClassName(this, "com.garnevel.lemongroupchat.AndroidTabLayoutActivity");
			}else if(ApplicationSingleton.getInstance().getCurrentActivityName().trim().equalsIgnoreCase("com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity")){
				intent.setClassName(this, "com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity");
			}else if(ApplicationSingleton.getInstance().getCurrentActivityName().trim().equalsIgnoreCase("com.garnevel.lemongroupchat.tabactivities.subactivity.CreateOrUpdateGroupActivity")){
				intent.setClassName(this, "com.garnevel.lemongroupchat.tabactivities.subactivity.CreateOrUpdateGroupActivity");
			}else if(ApplicationSingleton.getInstance().getCurrentActivityName().trim().equalsIgnoreCase("com.garnevel.lemongroupchat.tabactivities.subactivity.GroupDetailsMemberNameListActivity")){
				intent.setClassName(this, "com.garnevel.lemongroupchat.tabactivities.subactivity.GroupDetailsMemberNameListActivity");
			}else if(ApplicationSingleton.getInstance().getCurrentActivityName().trim().equalsIgnoreCase("com.garnevel.lemongroupchat.tabactivities.subactivity.MemberDetailsActivity")){
				intent.setClassName(this, "com.garnevel.lemongroupchat.tabactivities.subactivity.MemberDetailsActivity");
			}			
		}else{			
			// With no activity visible, the notification opens the splash screen, which receives
			// the message in its extras.
			intent.setClassName(this, "com.garnevel.lemongroupchat.SplashActivity");
		}
		
		intent.putExtra("message", message);
		
		// An existing PendingIntent for an equal intent gets this push's extras.
		PendingIntent pendingIntent =PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(tokenMsg[0])
		.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
		.setContentText(body)
		.setAutoCancel(true);

		mBuilder.setContentIntent(pendingIntent);
		// A fixed ID means each new push replaces the previous notification instead of stacking.
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
