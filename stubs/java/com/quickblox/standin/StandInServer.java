// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GcmServer;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The in-process back end behind the stand-in SDK. It keeps its state for the life of the process,
 * as a server would; uploaded file contents go to a folder under java.io.tmpdir. A call changes the
 * state at once and posts its answer (a copy) to the main Looper. Tests call {@link #reset()}.
 */
public final class StandInServer {
    /** Class-path data file: which record fields are arrays, and the records present from the start. */
    public static final String DATA_FILE = "quickblox_standin_data.properties";
    /** Guards all the state below. */
    public static final Object LOCK = new Object();

    public static final TreeMap<Integer, QBUser> USERS = new TreeMap<Integer, QBUser>(); // with passwords
    public static final Map<String, LinkedHashMap<String, QBCustomObject>> RECORDS = new HashMap<>();
    public static final Map<String, Set<String>> ARRAY_FIELDS = new HashMap<>();
    public static final Map<Integer, QBFile> FILES = new HashMap<>();
    public static final LinkedHashMap<String, QBDialog> DIALOGS = new LinkedHashMap<>();
    public static final Map<String, ArrayList<QBChatHistoryMessage>> HISTORY = new HashMap<>();
    public static final List<QBSubscription> SUBSCRIPTIONS = new ArrayList<>();
    public static final List<QBGroupChat> JOINED_ROOMS = new ArrayList<>();
    public static final List<QBPrivateChat> PRIVATE_CHATS = new ArrayList<>();
    /** The user of the REST session (createSession / signIn), and the user logged in to chat. */
    public static Integer sessionUserId, chatUserId;
    public static int nextUserId, nextFileId, nextSubscriptionId;

    private static final AtomicLong COUNTER = new AtomicLong();
    private static File filesDir;

    static {
        reset();
    }

    private StandInServer() {
    }

    /** Clears every user, record, file, dialog, message, subscription and login; reloads the data file. */
    public static void reset() {
        synchronized (LOCK) {
            USERS.clear();
            RECORDS.clear();
            ARRAY_FIELDS.clear();
            FILES.clear();
            DIALOGS.clear();
            HISTORY.clear();
            SUBSCRIPTIONS.clear();
            JOINED_ROOMS.clear();
            PRIVATE_CHATS.clear();
            sessionUserId = null;
            chatUserId = null;
            nextUserId = 1001;
            nextFileId = 5001;
            nextSubscriptionId = 1;
            File[] old = filesDir().listFiles();
            for (File f : old == null ? new File[0] : old) {
                f.delete();
            }
            loadData();
        }
        GcmServer.reset();
    }

    private static void loadData() {
        Properties p = new Properties();
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException(DATA_FILE + " is not on the class path");
            }
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("array.")) {
                ARRAY_FIELDS.put(key.substring(6), new HashSet<String>(toList(p.getProperty(key))));
            }
        }
        for (String key : p.stringPropertyNames()) {
            final String[] k = key.split("\\.", 4); // record.CLASS.ID.FIELD
            if (k.length == 4 && k[0].equals("record")) {
                QBCustomObject r = table(k[1]).computeIfAbsent(k[2], id -> new QBCustomObject(k[1], id));
                putFields(r, Collections.singletonMap(k[3], p.getProperty(key)));
            }
        }
    }

    // ---- answers ----

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Posts onSuccess(copy of result, Bundle). */
    public static <T> void answer(final QBEntityCallback<T> cb, T result) {
        final T copy = copy(result);
        if (cb != null) {
            post(() -> cb.onSuccess(copy, new Bundle()));
        }
    }

    /** Posts onSuccess() (calls with no entity). */
    public static void done(final QBEntityCallback<?> cb) {
        if (cb != null) {
            post(() -> cb.onSuccess());
        }
    }

    /** Posts onError with one readable message. */
    public static void fail(final QBEntityCallback<?> cb, final String message) {
        if (cb != null) {
            post(() -> cb.onError(new ArrayList<String>(Collections.singletonList(message))));
        }
    }

    /** A deep copy through serialization (objects that are not Serializable are returned as they are). */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T o) {
        if (!(o instanceof Serializable)) {
            return o;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(o);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass d) throws IOException, ClassNotFoundException {
                    try {
                        return Class.forName(d.getName(), false, StandInServer.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        return super.resolveClass(d);
                    }
                }
            }) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot copy " + o, e);
        }
    }

    // ---- helpers for the SDK classes (call them holding LOCK) ----

    /** A new 24-hex-digit id for records, dialogs and messages. */
    public static String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, COUNTER.incrementAndGet());
    }

    /** Who is calling: the session user, else the chat user, else null. */
    public static Integer who() {
        return sessionUserId != null ? sessionUserId : chatUserId;
    }

    /** The stored user named by id, login or e-mail, if the password is right; else null. */
    public static QBUser authenticate(QBUser c) {
        if (c == null) {
            return null;
        }
        QBUser u = c.getId() != null && c.getId() > 0 ? USERS.get(c.getId()) : null;
        if (u == null) {
            u = byName(c.getLogin());
        }
        if (u == null) {
            u = byName(c.getEmail());
        }
        return u != null && u.getPassword() != null && u.getPassword().equals(c.getPassword()) ? u : null;
    }

    /** Makes the user named by login or e-mail (right password) the session user; else fails the call. */
    public static QBUser openSession(QBUser credentials, QBEntityCallback<?> cb) {
        QBUser u = authenticate(credentials);
        if (u == null) {
            fail(cb, "Unauthorized: wrong login, e-mail or password");
        } else {
            sessionUserId = u.getId();
        }
        return u;
    }

    /** The user whose login or e-mail is this name (ignoring case), or null. */
    public static QBUser byName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        for (QBUser u : USERS.values()) {
            if (name.trim().equalsIgnoreCase(u.getLogin()) || name.trim().equalsIgnoreCase(u.getEmail())) {
                return u;
            }
        }
        return null;
    }

    /** A copy of a stored user without its password. */
    public static QBUser publicCopy(QBUser stored) {
        QBUser u = copy(stored);
        u.setPassword(null);
        u.setOldPassword(null);
        return u;
    }

    public static LinkedHashMap<String, QBCustomObject> table(String className) {
        return RECORDS.computeIfAbsent(String.valueOf(className), k -> new LinkedHashMap<String, QBCustomObject>());
    }

    /** Merges fields into a stored record: array fields become string lists, others strings; null removes. */
    public static void putFields(QBCustomObject record, Map<String, ?> fields) {
        Set<String> arrays = ARRAY_FIELDS.getOrDefault(record.getClassName(), Collections.<String>emptySet());
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                record.getFields().remove(e.getKey());
            } else {
                record.getFields().put(e.getKey(), arrays.contains(e.getKey()) ? toList(v) : String.valueOf(v));
            }
        }
    }

    /** Strings from a collection or from a comma-separated text ("5, 9"; "" gives an empty list). */
    public static ArrayList<String> toList(Object v) {
        Collection<?> items = v instanceof Collection ? (Collection<?>) v
                : Arrays.asList(String.valueOf(v).replaceAll("^\\s*\\[|\\]\\s*$", "").split(","));
        ArrayList<String> out = new ArrayList<String>();
        for (Object o : items) {
            String s = String.valueOf(o).trim();
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    /** The first items, as many as the builder's limit allows (100 without a builder). */
    public static <T> ArrayList<T> limit(Collection<T> items, QBRequestGetBuilder builder) {
        int max = builder == null ? 100 : builder.getPagesLimit();
        ArrayList<T> out = new ArrayList<T>(items);
        return max >= 0 && out.size() > max ? new ArrayList<T>(out.subList(0, max)) : out;
    }

    /** The folder holding uploaded file contents (one per loaded back end, removed at exit). */
    public static synchronized File filesDir() {
        if (filesDir == null) {
            filesDir = new File(System.getProperty("java.io.tmpdir"),
                    "qb-standin-files-" + ProcessHandle.current().pid() + "-" + Long.toHexString(System.nanoTime()));
            filesDir.mkdirs();
            filesDir.deleteOnExit();
        }
        filesDir.mkdirs();
        return filesDir;
    }
}
