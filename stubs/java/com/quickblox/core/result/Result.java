// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core.result;

import java.util.ArrayList;
import java.util.List;

/** Outcome of a call answered through QBCallback. */
public class Result {
    private final List<String> errors;

    public Result(List<String> errors) {
        this.errors = errors == null ? new ArrayList<String>() : new ArrayList<String>(errors);
    }
}
