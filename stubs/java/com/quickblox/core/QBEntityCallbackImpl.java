// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

/** Empty-bodied callback; callers override what they need. */
public class QBEntityCallbackImpl<T> implements QBEntityCallback<T> {
    @Override
    public void onSuccess(T result, Bundle params) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(List<String> errors) {
    }
}
