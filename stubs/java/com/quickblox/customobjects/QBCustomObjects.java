// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.customobjects;

import static com.quickblox.standin.StandInServer.*;

import com.quickblox.core.QBCallback;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Custom-object records. Field values read back as strings; array fields (named in the data file)
 * as ArrayList&lt;String&gt;. An update merges fields and answers the whole record.
 */
public final class QBCustomObjects {
    private QBCustomObjects() {
    }

    /** The record with the object's class name and id. */
    public static void getObject(QBCustomObject object, QBEntityCallback<QBCustomObject> callback) {
        synchronized (LOCK) {
            QBCustomObject r = table(object.getClassName()).get(object.getCustomObjectId());
            if (r == null) {
                fail(callback, notFound(object.getClassName(), object.getCustomObjectId()));
            } else {
                answer(callback, r);
            }
        }
    }

    /** The records of a class meeting the builder's conditions, oldest first, up to its limit. */
    public static void getObjects(String className, QBRequestGetBuilder builder,
                                  QBEntityCallback<ArrayList<QBCustomObject>> callback) {
        synchronized (LOCK) {
            ArrayList<QBCustomObject> found = new ArrayList<QBCustomObject>();
            for (QBCustomObject r : table(className).values()) {
                if (builder == null || builder.matches(r.getFields())) {
                    found.add(r);
                }
            }
            answer(callback, limit(found, builder));
        }
    }

    /** The records with these ids, in the order asked (unknown ids are left out). */
    public static void getObjectsByIds(String className, List<String> ids,
                                       QBEntityCallback<ArrayList<QBCustomObject>> callback) {
        synchronized (LOCK) {
            ArrayList<QBCustomObject> found = new ArrayList<QBCustomObject>();
            for (String id : ids == null ? Collections.<String>emptyList() : ids) {
                QBCustomObject r = table(className).get(id == null ? null : id.trim());
                if (r != null && !found.contains(r)) {
                    found.add(r);
                }
            }
            answer(callback, found);
        }
    }

    /** Stores a new record of the object's class; the answer carries its new id. */
    public static void createObject(QBCustomObject object, QBEntityCallback<QBCustomObject> callback) {
        synchronized (LOCK) {
            if (object.getClassName() == null || object.getClassName().isEmpty()) {
                fail(callback, "Class name is required");
                return;
            }
            QBCustomObject r = new QBCustomObject(object.getClassName(), newId());
            putFields(r, object.getFields());
            table(r.getClassName()).put(r.getCustomObjectId(), r);
            answer(callback, r);
        }
    }

    /** Merges the object's fields into the stored record and answers the whole record. */
    public static void updateObject(QBCustomObject object, QBEntityCallback<QBCustomObject> callback) {
        synchronized (LOCK) {
            QBCustomObject r = table(object.getClassName()).get(object.getCustomObjectId());
            if (r == null) {
                fail(callback, notFound(object.getClassName(), object.getCustomObjectId()));
                return;
            }
            putFields(r, object.getFields());
            answer(callback, r);
        }
    }

    /** Removes a record; reports through onComplete(Result, null). */
    public static void deleteObject(String className, String id, final QBCallback callback) {
        synchronized (LOCK) {
            final Result result = new Result(table(className).remove(id) != null
                    ? null : Collections.singletonList(notFound(className, id)));
            if (callback != null) {
                post(() -> callback.onComplete(result, null));
            }
        }
    }

    private static String notFound(String className, String id) {
        return "Record " + className + "/" + id + " not found";
    }
}
