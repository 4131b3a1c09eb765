/*
 * Builds a three-tab host in which each tab launches its own activity through an Intent, and opens
 * on the first tab. Back presses that reach this screen ask before quitting. Resume and pause
 * publish the screen's name and the app-wide visibility flag to ApplicationSingleton.
 */
package com.garnevel.lemongroupchat;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TabHost;

import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.tabactivities.CreateOrJoinGroupActivity;
import com.garnevel.lemongroupchat.tabactivities.GroupNameChatListActivity;
import com.garnevel.lemongroupchat.tabactivities.SettingsActivity;
import com.garnevel.lemongroupchat.utils.DialogUtils;

/**
 * The main screen after login: groups list, create/join and settings, each tab running its own
 * activity. The indicator layouts carry the tab icons.
 */
public class AndroidTabLayoutActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_main);
		TabHost tabHost = getTabHost();
		// The order of the addTab calls gives the tabs indices 0, 1 and 2, so setCurrentTab(0)
		// below selects the groups tab.
		addTab(tabHost, "groups", R.layout.tab_indi, GroupNameChatListActivity.class);
		addTab(tabHost, "create_join", R.layout.tab_indi2, CreateOrJoinGroupActivity.class);
		addTab(tabHost, "settings", R.layout.tab_indi3, SettingsActivity.class);
		tabHost.setCurrentTab(0);
	}

	private void addTab(TabHost tabHost, String tag, int indicatorLayout, Class<?> activity) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		// The indicator is inflated with no parent, so the layout's root becomes the tab widget's
		// child as it stands.
		spec.setIndicator(LayoutInflater.from(this).inflate(indicatorLayout, null));
		spec.setContent(new Intent(this, activity));
		tabHost.addTab(spec);
	}

	// the tabs ask themselves; this covers a back that reaches the tab screen
	@Override
	public void onBackPressed() {
		DialogUtils.quitPopUp(this, "Would you like to leave now?");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fully qualified class name identifies this screen. onPause resets it to "", so
		// anything reading getCurrentActivityName while this screen is paused sees no screen.
		ApplicationSingleton.getInstance().setCurrentActivityName("com.garnevel.lemongroupchat.AndroidTabLayoutActivity");
		ApplicationSingleton.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationSingleton.getInstance().setCurrentActivityName("");
		ApplicationSingleton.activityPaused();
	}
}
