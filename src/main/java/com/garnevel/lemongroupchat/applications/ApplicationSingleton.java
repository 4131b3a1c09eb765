/*
 * The process's Application object keeps the state that screens and helpers share. onCreate stores
 * itself in mInstance so getInstance works from anywhere, sets the QuickBlox credentials and
 * initialises the image loader before any activity runs. Activities toggle the static visibility
 * flag and the current screen name in resume/pause pairs. The dialog list, the open group id and
 * the current user are plain fields that other code reads and replaces. The image helpers build a
 * fresh options object on every display call.
 */
package com.garnevel.lemongroupchat.applications;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import com.garnevel.lemongroupchat.definations.Consts;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBSettings;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * The application: shared state of the running app (current user, dialogs, which screen and group
 * chat are open) and the image loader.
 */
public class ApplicationSingleton extends Application {

    /** The last resumed BaseActivity (set by BaseActivity.onResume). */
    public static Activity baseActivity;
    /**
     * This field is null until onCreate runs, so getInstance returns null before that.
     */
    public static ApplicationSingleton mInstance;
    /**
     * One flag serves the whole app. When one activity replaces another, the old one's onPause
     * runs before the new one's onResume, so the flag ends up true.
     */
    private static boolean activityVisible;

    public ImageLoader mUniversalImageloader;
    private QBUser currentUser;
    private ArrayList<QBDialog> dialogs = new ArrayList<QBDialog>();
    /**
     * "" means no screen is recorded. Activities set their name on resume and clear it on pause.
     */
    private String currentActivityName = "";
    private String groupActivityID = "";

    public static ApplicationSingleton getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The SDK is configured here because Application.onCreate runs before any activity or
        // receiver makes a QuickBlox call.
        QBSettings.getInstance().fastConfigInit(Consts.APP_ID, Consts.AUTH_KEY, Consts.AUTH_SECRET);
        mUniversalImageloader = ImageLoader.getInstance();
        // displayImage only works after init, which is why init runs here, ahead of every screen.
        mUniversalImageloader.init(ImageLoaderConfiguration.createDefault(this));
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public String getCurrentActivityName() {
        return currentActivityName;
    }

    public void setCurrentActivityName(String currentActivityName) {
        this.currentActivityName = currentActivityName;
    }

    /** Id of the group dialog whose chat is open ("" when none). */
    public String getGroupActivityID() {
        return groupActivityID;
    }

    public void setGroupActivityID(String groupActivityID) {
        this.groupActivityID = groupActivityID;
    }

    public ArrayList<QBDialog> getDailogs() {
        return dialogs;
    }

    public void setDialogs(ArrayList<QBDialog> dialogs) {
        // A null argument is replaced by an empty list, so getDailogs returns a list even after
        // setDialogs(null). It hands back the stored list itself, not a copy.
        this.dialogs = dialogs == null ? new ArrayList<QBDialog>() : dialogs;
    }

    public QBUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(QBUser currentUser) {
        this.currentUser = currentUser;
    }

    /** The occupant of a private dialog that is not the current user. */
    public Integer getOpponentIDForPrivateDialog(QBDialog dialog) {
        // currentUser must be set before this is called. It returns the first occupant whose id
        // differs, or null when every occupant is the current user.
        for (Integer id : dialog.getOccupants()) {
            // equals compares the Integer values; == on boxed Integers would compare references.
            if (!id.equals(currentUser.getId())) {
                return id;
            }
        }
        return null;
    }

    /** Options with the given corner radius (0: none), caching, and placeholder (0: none). */
    public DisplayImageOptions SetDisplaImageOption(int roundPx, boolean cache, int placeholderRes) {
        // One placeholder is used for loading, for an empty URI and for a failed load.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showStubImage(placeholderRes).showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes).cacheInMemory(cache).cacheOnDisc(cache);
        // Only a positive radius adds rounding; 0 or less keeps the library's default displayer.
        if (roundPx > 0) {
            builder.displayer(new RoundedBitmapDisplayer(roundPx));
        }
        return builder.build();
    }

    public void displayUniversalImg(String uri, ImageView view, int placeholderRes, int roundPx, boolean cache) {
        mUniversalImageloader.displayImage(uri, view, SetDisplaImageOption(roundPx, cache, placeholderRes));
    }
}
