// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Query for lists: a limit (default 100) and "field contains value" conditions. */
public class QBRequestGetBuilder {
    private int pagesLimit = 100;
    private final List<String[]> contains = new ArrayList<String[]>();

    public QBRequestGetBuilder setPagesLimit(int limit) {
        pagesLimit = limit;
        return this;
    }

    public int getPagesLimit() {
        return pagesLimit;
    }

    /** The field contains the value: a substring of a text field, an element of an array field. */
    public QBRequestGetBuilder ctn(String field, Object value) {
        contains.add(new String[]{field, String.valueOf(value)});
        return this;
    }

    /** True when the record's fields meet every condition. */
    public boolean matches(Map<String, ?> fields) {
        for (String[] c : contains) {
            Object v = fields.get(c[0]);
            boolean ok = v instanceof Collection ? ((Collection<?>) v).contains(c[1])
                    : v != null && v.toString().contains(c[1]);
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
