package com.garnevel.lemongroupchat.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part, as Android plays it: starts the manifest's launcher activity, runs the main
 * looper, and starts each activity the app asks for. Test-side only.
 */
public class Host {
	/** The activity last started, in front. */
	public static Activity front;
	/** The last started intent that names no activity of the app (a chooser, a camera...). */
	public static Intent outside;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, then follows what the app starts. */
	public static Activity launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(launch);
	}

	/** Starts one activity from its intent, then follows what the app starts. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			front = Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return follow();
	}

	/** Runs the main looper until the app is quiet, starting each activity it asks for. */
	public static Activity follow() {
		settle();
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				outside = next;
			} else {
				start(next);
			}
		}
		return front;
	}

	/** Runs the main looper until nothing is left on it and no AsyncTask is running. */
	public static void settle() {
		int quiet = 0;
		for (int i = 0; i < 400 && quiet < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			if (shadowOf(Looper.getMainLooper()).isIdle() && background.getActiveCount() == 0 && background.getQueue().isEmpty()) {
				quiet++;
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown text views of an activity, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.add(shown.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
