/*
 * Keeps a local SQLite copy of contacts, dialogs, chat messages and group membership in four
 * tables, opened through a synchronized singleton. getInstance builds the helper from the
 * application context and stores the writable database in a static field that every add, get and
 * delete method uses, so getInstance has to run before any of them. A schema version change in
 * either direction drops and recreates all four tables, discarding stored rows. Writers map
 * QuickBlox users, dialogs and message models to ContentValues column by column, and readers
 * rebuild them by fixed column index, so column order in the CREATE statements and in the readers
 * must stay in step.
 */
package com.garnevel.lemongroupchat.databasemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garnevel.lemongroupchat.core.ChatMzModel;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;

public class LemonDbHelper extends SQLiteOpenHelper {

    /**
     * Changing this number, up or down, runs onUpgrade on the next open, which empties every
     * table.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "Lemon.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String TABLE_CONTACTS = "contacts_table";
    private static final String TABLE_DIALOG = "dialogs_table";
    private static final String TABLE_GROUP_MEMBER = "group_member_table";

    /**
     * Contacts columns; the stored data does not follow the names: is_local receives
     * getExternalId() and phone_number receives getEmail() in addContact.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_OCCUPANTS_ID = "occupants";
    private static final String KEY_NAME = "name";
    private static final String KEY_OWNER_ID = "is_local";
    private static final String KEY_EMAIL = "phone_number";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_IMAGE = "file_id";
    private static final String KEY_CUSTOM_DATA = "status";

    /**
     * Dialog columns; _id here holds the dialog's text id rather than an integer row id.
     */
    private static final String KEY_DID = "_id";
    private static final String KEY_DNAME = "name";
    private static final String KEY_LAST_MZ = "lastmz";
    private static final String KEY_LAST_MZ_DATE = "mzdate";
    private static final String KEY_LAST_MZ_USERID = "mzuserid";
    private static final String KEY_DPHOTO = "dphoto";
    private static final String KEY_DTYPE = "dtype";
    private static final String KEY_DUSER_ID = "duserid";
    private static final String KEY_XMPP_ROOM_ID = "roomid";
    private static final String KEY_UNREAD_MZ_COUNT = "unreadmzcount";

    /**
     * Column order fixes the indices getContacts reads: _id 0, name 1, is_local 2, phone_number 3,
     * file_id 4, login 5, status 6.
     */
    private static final String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_OWNER_ID + " TEXT,"
            + KEY_EMAIL + " TEXT," + KEY_IMAGE + " TEXT,"
            + KEY_LOGIN + " TEXT,"
            + KEY_CUSTOM_DATA + " TEXT" + ")";
    /**
     * Column order fixes getAllDialogs' indices 0 to 10; every column is TEXT, so numbers such as
     * the last message date and unread count are stored as text and turned back with getLong or
     * getInt.
     */
    private static final String CREATE_DIALOG_TABLE = "CREATE TABLE " + TABLE_DIALOG + "("
            + KEY_DID + " TEXT PRIMARY KEY," + KEY_DNAME + " TEXT," + KEY_LAST_MZ + " TEXT,"
            + KEY_LAST_MZ_DATE + " TEXT,"
            + KEY_LAST_MZ_USERID + " TEXT,"
            + KEY_OCCUPANTS_ID + " TEXT,"
            + KEY_DPHOTO + " TEXT,"
            + KEY_DTYPE + " TEXT,"
            + KEY_DUSER_ID + " TEXT,"
            + KEY_XMPP_ROOM_ID + " TEXT,"
            + KEY_UNREAD_MZ_COUNT + " TEXT" + ")";
    /**
     * One row per occupant and group pair; the autoincrement key lets the same pair be stored more
     * than once.
     */
    private static final String CREATE_GROUP_MEMBER_TABLE = "CREATE TABLE " + TABLE_GROUP_MEMBER + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_OCCUPANTS_ID + " TEXT,"
            + KEY_GROUP_ID + " TEXT" + ")";

    /**
     * get_Chat_by_Dialog reads by this order, from _id at 0 to attachment_id at 8.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ChatTable.ChatEntry.TABLE_NAME + " (" +
                    ChatTable.ChatEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ChatTable.ChatEntry.COLUMN_NAME_ENTRY_ID + " TEXT" + COMMA_SEP +
                    ChatTable.ChatEntry.COLUMN_CHAT_BODY + " TEXT" + COMMA_SEP +
                    ChatTable.ChatEntry.COLUMN_CHAT_TIME + " TEXT" + COMMA_SEP +
                    ChatTable.ChatEntry.COLUMN_DIALOG_ID + " TEXT" + COMMA_SEP +
                    ChatTable.ChatEntry.COLUMN_SENDER_ID + " TEXT" + COMMA_SEP +
                    ChatTable.ChatEntry.COLUMN_RECEIPIENT_ID + " TEXT" + COMMA_SEP +
                    ChatTable.ChatEntry.COLUMN_HAS_ATTACHMENT + " BOOLEAN" + COMMA_SEP +
                    ChatTable.ChatEntry.COLUMN_ATTACHMENT_ID + " TEXT " + ")";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ChatTable.ChatEntry.TABLE_NAME;

    private static LemonDbHelper sInstance;
    /**
     * Shared by every data method; only getInstance and onCreate assign it.
     */
    private static SQLiteDatabase db;


    /**
     * Synchronized so two threads cannot both see null and build two helpers; the application
     * context avoids holding an activity for the life of the process.
     */
    public static synchronized LemonDbHelper getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new LemonDbHelper(context.getApplicationContext());
            db = sInstance.getWritableDatabase();
        }
        return sInstance;
    }

    /**
     * Building the helper directly neither opens the database nor sets db; getInstance does both.
     */
    public LemonDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("SQL_CREATE_ENTRIES: " + SQL_CREATE_ENTRIES);

        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_DIALOG_TABLE);
        db.execSQL(CREATE_GROUP_MEMBER_TABLE);
        // onCreate runs inside getWritableDatabase on first creation, so db already points at the
        // new database before getInstance assigns it.
        LemonDbHelper.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every stored row is discarded, then onCreate rebuilds the four empty tables; nothing is
        // migrated.
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIALOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MEMBER);
        onCreate(db);

    }

    /**
     * SQLiteOpenHelper's default throws on a downgrade; delegating makes an older version number
     * rebuild empty tables too.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Inserts one row per user; SQLiteDatabase.insert returns -1 instead of throwing when the _id
     * already exists, so an existing contact keeps its old values unless delete_All_Contact runs
     * first.
     */
    public void addContact(ArrayList<QBUser> contact) {


        for (QBUser row : contact) {

            String customData = row.getCustomData();
            // "x#####42" gives "42" for file_id; without the separator, or with null customData,
            // file_id is empty.
            String fileId = DataHolder.pictureUrl(row);

            System.out.println("add contact: file_id " + fileId);
            System.out.println("add contact: ID  " + row.getId());
            ContentValues values = new ContentValues();
            values.put(KEY_ID, row.getId());
            values.put(KEY_NAME, row.getFullName());
            values.put(KEY_OWNER_ID, row.getExternalId());
            values.put(KEY_EMAIL, row.getEmail());
            values.put(KEY_IMAGE, fileId);
            values.put(KEY_LOGIN, row.getLogin());
            values.put(KEY_CUSTOM_DATA, customData);

            // Inserting Row
            long id = db.insert(TABLE_CONTACTS, null, values);
            // id is -1 when the insert was rejected, for example by a repeated user id.
            System.out.println("add contact: " + id);

        }

    }
    public void delete_All_Contact(){

        db.delete(TABLE_CONTACTS, null, null);
    }
    /**
     * Rebuilds users from every contacts row; external id and file_id are written by addContact
     * but not restored here.
     */
    public ArrayList<QBUser> getContacts() {

        ArrayList<QBUser> Contact = new ArrayList<QBUser>();

        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                QBUser row = new QBUser();
                // The INTEGER key comes back as text and is parsed, so "42" gives id 42.
                row.setId(Integer.parseInt(cursor.getString(0)));
                row.setFullName(cursor.getString(1));

                row.setCustomData(cursor.getString(6));
                row.setEmail(cursor.getString(3));
                row.setLogin(cursor.getString(5));

                Contact.add(row);
            } while (cursor.moveToNext());
        }
        System.out.println("in get contact: " + Contact.size());

        cursor.close();

        return Contact;
    }


    /**
     * Appends one message row for the given dialog; no check is made for a chat_id already stored.
     */
    public void addChat(ChatMzModel chat, String dialogId) {

        System.out.println(chat.toString());
        ContentValues values = new ContentValues();
        values.put(ChatTable.ChatEntry.COLUMN_NAME_ENTRY_ID, chat.getChatId());
        values.put(ChatTable.ChatEntry.COLUMN_CHAT_BODY, chat.getBody());
        values.put(ChatTable.ChatEntry.COLUMN_CHAT_TIME, chat.getTime());
        values.put(ChatTable.ChatEntry.COLUMN_DIALOG_ID, dialogId);
        values.put(ChatTable.ChatEntry.COLUMN_SENDER_ID, chat.getSenderId());
        values.put(ChatTable.ChatEntry.COLUMN_RECEIPIENT_ID, chat.getReceipientId());
        // ContentValues stores the Boolean as 1 or 0, which get_Chat_by_Dialog compares with 1.
        values.put(ChatTable.ChatEntry.COLUMN_HAS_ATTACHMENT, chat.isHasAttachment());
        values.put(ChatTable.ChatEntry.COLUMN_ATTACHMENT_ID, chat.getAttachment_id());

        // Inserting Row
        long id = db.insert(ChatTable.ChatEntry.TABLE_NAME, null, values);
        System.out.println("entry id " + id + "  " + dialogId);
    }

    /**
     * Returns the messages whose dialog_id equals the argument, in the order the query yields
     * them, with attachment fields set from columns 7 and 8.
     */
    public ArrayList<ChatMzModel> get_Chat_by_Dialog(String DialogId) {

        ArrayList<ChatMzModel> chatmz = new ArrayList<ChatMzModel>();
        Cursor cursor = null;
        try {

            chatmz.clear();
            String[] columns = {ChatTable.ChatEntry._ID,
                    ChatTable.ChatEntry.COLUMN_NAME_ENTRY_ID,
                    ChatTable.ChatEntry.COLUMN_CHAT_BODY,
                    ChatTable.ChatEntry.COLUMN_CHAT_TIME,
                    ChatTable.ChatEntry.COLUMN_DIALOG_ID,
                    ChatTable.ChatEntry.COLUMN_SENDER_ID,
                    ChatTable.ChatEntry.COLUMN_RECEIPIENT_ID,
                    ChatTable.ChatEntry.COLUMN_HAS_ATTACHMENT,
                    ChatTable.ChatEntry.COLUMN_ATTACHMENT_ID
            };
            String where = ChatTable.ChatEntry.COLUMN_DIALOG_ID + "=?";
            cursor = db.query(ChatTable.ChatEntry.TABLE_NAME, columns, where, new String[]{String.valueOf(DialogId)}, null, null, null, null);
            if (cursor != null) {
                // The moveToFirst result is not checked: with no matching rows the first getString
                // throws, the catch logs it, and an empty list is returned.
                cursor.moveToFirst();
                do {
                    ChatMzModel chat = new ChatMzModel(cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6));

                    int hasAttachment = cursor.getInt(7);
                    final String attachemntId = cursor.getString(8);
                    if (hasAttachment == 1) {
                        chat.setHasAttachment(true);
                        chat.setAttachment_id(attachemntId);
                    } else {
                        // Rows without an attachment get "000" as attachment id whatever column 8
                        // holds.
                        chat.setAttachment_id("000");
                        chat.setHasAttachment(false);
                    }

                    chatmz.add(chat);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Any failure stops the loop; messages already read are still returned.
            Log.e("all_contact", "" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatmz;
    }

    public void delete_chat(String dialog_id) {

        // Removes every message of one dialog, leaving its dialogs_table row in place.
        db.delete(ChatTable.ChatEntry.TABLE_NAME, ChatTable.ChatEntry.COLUMN_DIALOG_ID + " = ?", new String[]{dialog_id});

    }

    /**
     * One insert per dialog keyed by its text id; inserting an id already stored returns -1 and
     * keeps the old row, so a refreshed dialog needs deleteDialog or delete_all_dialogs first.
     */
    public void addDialog(ArrayList<QBDialog> dialog) {


        for (QBDialog row : dialog) {

            ContentValues values = new ContentValues();
            values.put(KEY_DID, row.getDialogId());
            values.put(KEY_DNAME, row.getName());
            values.put(KEY_LAST_MZ, row.getLastMessage());
            values.put(KEY_LAST_MZ_DATE, row.getLastMessageDateSent());
            values.put(KEY_LAST_MZ_USERID, row.getLastMessageUserId());
            // List.toString writes a form such as "[3, 7, 9]", which getAllDialogs parses back.
            values.put(KEY_OCCUPANTS_ID, row.getOccupants().toString());
            values.put(KEY_DPHOTO, row.getPhoto());
            values.put(KEY_DTYPE, row.getType().toString());
            values.put(KEY_DUSER_ID, row.getUserId());
            values.put(KEY_XMPP_ROOM_ID, row.getRoomJid());
            // Stored in a TEXT column and read back with getInt in getAllDialogs.
            values.put(KEY_UNREAD_MZ_COUNT, row.getUnreadMessageCount());
            // Inserting Row
            db.insert(TABLE_DIALOG, null, values);

        }

    }
    public void delete_all_dialogs(){
        db.delete(TABLE_DIALOG, null, null);
    }
    public void deleteDialog(String dialogId) {
        db.delete(TABLE_DIALOG, KEY_DID + " = ?", new String[]{dialogId});
    }

    /**
     * Rebuilds dialogs from every stored row; each row needs a parseable occupant list and a valid
     * type name, or the read throws.
     */
    public ArrayList<QBDialog> getAllDialogs() {

        ArrayList<QBDialog> Dialog = new ArrayList<QBDialog>();

        String selectQuery = "SELECT  * FROM " + TABLE_DIALOG;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                QBDialog row = new QBDialog();
                row.setDialogId(cursor.getString(0));
                row.setName(cursor.getString(1));
                row.setLastMessage(cursor.getString(2));
                // addDialog stored the number as text; getLong converts it back.
                row.setLastMessageDateSent(cursor.getLong(3));
                row.setLastMessageUserId(cursor.getInt(4));

                String list = cursor.getString(5);

                // the stored occupants, without the spaces List.toString puts after the commas
                String text = list.replace(" ", "");
                text = text.replace("[", "");
                text = text.replace("]", "");
                list = text;


                // "[3, 7, 9]" becomes "3,7,9", then {"3","7","9"} and the list [3, 7, 9]; a stored
                // "[]" would leave one empty token, which parseInt rejects, so each stored dialog
                // needs at least one occupant.
                String[] a = list.split(","); //splits the string into an string array
                Integer[] ints = new Integer[a.length]; //defines the int array with same size from string array


                for (int i = 0; i < a.length; i++) {
                    ints[i] = Integer.parseInt(a[i]); //Parses the integer
                }

                ArrayList<Integer> list2 = new ArrayList<>(Arrays.asList(ints));


                row.setOccupantsIds(list2);
                row.setPhoto(cursor.getString(6));
                // column 7 holds the type's name as addDialog stored it
                row.setType(QBDialogType.valueOf(cursor.getString(7)));
                row.setUserId(cursor.getInt(8));
                row.setRoomJid(cursor.getString(9));
                row.setUnreadMessageCount(cursor.getInt(10));
                Dialog.add(row);

            } while (cursor.moveToNext());
        }
        System.out.println(Dialog.size());
        cursor.close();

        return Dialog;
    }

    /**
     * Stores one row per occupant id for the dialog; existing rows are not checked, so calling
     * twice for the same dialog stores each member twice.
     */
    public void addGroupMember(ArrayList<String> occupents, String dialogId) {


        for (String row : occupents) {

            System.out.println("add GroupMember:  " + row);
            ContentValues values = new ContentValues();
            values.put(KEY_OCCUPANTS_ID, row);
            values.put(KEY_GROUP_ID, dialogId);

            // Inserting Row
            long id = db.insert(TABLE_GROUP_MEMBER, null, values);
            System.out.println("add contact: " + id);

        }

    }

    /**
     * Scans the whole table and filters in Java, so cost grows with all groups' members rather
     * than one group's.
     */
    public ArrayList<String> getGroupMemberByGroupId(String groupId) {

        ArrayList<String> GroupMember = new ArrayList<String>();

        String selectQuery = "SELECT  * FROM " + TABLE_GROUP_MEMBER;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                // Column 2 is groupId and column 1 the occupant, following
                // CREATE_GROUP_MEMBER_TABLE; the match ignores case, so "ABC" and "abc" select the
                // same group.
                String dialogId = cursor.getString(2);
                if (dialogId.equalsIgnoreCase(groupId)) {
                    GroupMember.add(cursor.getString(1));
                }


            } while (cursor.moveToNext());
        }
        System.out.println("in get groupMember: " + GroupMember.size());

        cursor.close();

        return GroupMember;
    }
}
