/*
 * On each resume, every subclass stores itself in a static ApplicationSingleton field, replacing
 * the previously stored activity.
 */
package com.garnevel.lemongroupchat;

import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.imagepicker.BasePickerActivity;

public abstract class BaseActivity extends BasePickerActivity {

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only set on resume, so the field keeps the most recently resumed activity.
		ApplicationSingleton.baseActivity = this;
	}
}
