// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core.helper;

import java.util.ArrayList;

/** A list of ids sent as a comma-separated string by the real service; a plain list here. */
public class StringifyArrayList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;
}
