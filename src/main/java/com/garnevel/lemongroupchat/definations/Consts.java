/*
 * Holds app-wide string keys and names shared by the chat screens: custom-object class and field
 * names, fully qualified activity class names, preference and intent keys, notification log texts,
 * and one mutable chat history map. Fields of an interface are implicitly public, static and
 * final, so every entry here is a constant even where final is not written, though the map's
 * contents can still change.
 */
package com.garnevel.lemongroupchat.definations;

import com.quickblox.chat.model.QBMessage;

import java.util.ArrayList;
import java.util.HashMap;

public interface Consts {

    public static String APP_ID = "YOUR_APP_ID";
    public static String AUTH_KEY = "YOUR_AUTH_KEY";
    public static String AUTH_SECRET = "YOUR_AUTH_SECRET";
    public static String CLASS_NAME = "USER_PROFILE";
    public static String CLASS_NAME_GROUP = "GROUP_CREATION_LIMIT";
    public static String EMPTY_STRING = "";
    public static String USER_NAME_FIELD1 = "USER_NAME";
    public static String USER_GENDER_FIELD2 = "USER_GENDER";
    public static String USER_DOB_FIELD3 = "USER_DOB";
    public static String USER_AGE_FIELD4 = "USER_AGE";
    public static String USER_COMMENT_FIELD5 = "USER_COMMENT";
    public static String USER_TYPE_FIELD6 = "USER_TYPE";

    public static String USER_CURRENT_GROUP_CREATION = "CURRENT_GROUP_CREATION";
    public static String USER_MAX_GROUP_CREATION = "MAX_GROUP_CREATION";

    /**
     * Fully qualified class names, usable with Intent.setClassName; each must match the real class
     * path, or starting the screen by name fails with ActivityNotFoundException.
     */
    public static String GROUP_DETAILS_ACTIVITY = "com.garnevel.lemongroupchat.tabactivities.subactivity.GroupDetailsMemberNameListActivity";
    public static String LOGIN_ACTIVITY = "com.garnevel.lemongroupchat.LoginSignupActivity";
    /**
     * Same string as the literal that CreateOrJoinGroupActivity passes to setClassName, so
     * renaming that class means updating both.
     */
    public static String CREATE_OR_UPDATE_GROUP_ACTIVITY = "com.garnevel.lemongroupchat.tabactivities.subactivity.CreateOrUpdateGroupActivity";
    public static String CREATE_GROUP_ACTIVITY = "com.garnevel.lemongroupchat.tabactivities.CreateOrJoinGroupActivity";
    public static String SETTINGS_ACTIVITY = "com.garnevel.lemongroupchat.tabactivities.SettingsActivity";
    public static String SPLASH_ACTIVITY = "com.garnevel.lemongroupchat.SplashActivity";
    public static String CHAT_ACTIVITY = "com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity";
    public static String GROUP_LIST_ACTIVITY = "com.garnevel.lemongroupchat.tabactivities.GroupNameChatListActivity";
    public static String MEMBER_DETAILS_ACTIVITY = "com.garnevel.lemongroupchat.tabactivities.subactivity.MemberDetailsActivity";
    public static String TAB_SCREENS_ACTIVITY = "com.garnevel.lemongroupchat.AndroidTabLayoutActivity";


    public static String CURRENT_GROUP_NUMBER = "CURRENT_GROUP_NUMBER";
    public static String MAX_GROUP_NUMBER = "MAX_GROUP_NUMBER";


    public static String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
    /**
     * A single map instance shared by every class that reads it, keyed by a string and holding
     * lists of chat messages; HashMap is not synchronized, so access from several threads needs
     * outside locking.
     */
    public static HashMap<String, ArrayList<QBMessage>> chatHistory = new HashMap<String, ArrayList<QBMessage>>();

    public static final String EXTRA_MESSAGE = "message";
    public static final String POSITION = "position";
    public static final String DEVICE_TYPE = "device_type";


    public static final String GCM_NOTIFICATION = "GCM Notification";
    public static final String GCM_RECEIVED = "Received: ";

    public static final String GCM_DELETED_MESSAGE = "Deleted messages on server: ";

    public static final String GCM_SEND_ERROR = "Send error: ";

    public static final String GCM_INTENT_SERVICE = "GcmIntentService";

}
