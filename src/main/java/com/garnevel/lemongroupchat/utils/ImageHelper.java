package com.garnevel.lemongroupchat.utils;

import android.app.Activity;

/**
 * Image helper of a screen; the screens only construct it.
 */
public class ImageHelper {

    private final Activity activity;

    public ImageHelper(Activity activity) {
        this.activity = activity;
    }
}
