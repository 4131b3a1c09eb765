// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core;

import com.quickblox.core.result.Result;

/** Older callback style; the stand-in reports through onComplete(Result, Object). */
public interface QBCallback {
    void onComplete(Result result);

    void onComplete(Result result, Object context);
}
