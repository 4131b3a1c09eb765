/*
 * Holds the table and column names for stored chat messages, which LemonDbHelper uses to build the
 * CHAT table and to read and write its rows.
 */
package com.garnevel.lemongroupchat.databasemanager;

import android.provider.BaseColumns;

public class ChatTable {

    public ChatTable() {
    }

    /**
     * BaseColumns adds _ID, which LemonDbHelper makes the autoincrement row key; chat_id is a
     * separate text column.
     */
    public static abstract  class ChatEntry implements BaseColumns {
        public static final String TABLE_NAME = "CHAT";
        public static final String COLUMN_NAME_ENTRY_ID = "chat_id";
        public static final String COLUMN_CHAT_BODY = "chat_body";
        public static final String COLUMN_CHAT_TIME = "chat_time";
        public static final String COLUMN_DIALOG_ID = "dialog_id";
        public static final String COLUMN_SENDER_ID = "sender_id";
        public static final String COLUMN_RECEIPIENT_ID = "receipient_id";
        public static final String COLUMN_HAS_ATTACHMENT = "has_attachment";
        public static final String COLUMN_ATTACHMENT_ID = "attachment_id";
    }
}
