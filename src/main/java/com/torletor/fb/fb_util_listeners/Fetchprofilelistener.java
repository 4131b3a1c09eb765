/*
 * Callback that receives a fetched profile as a GraphUser.
 */
package com.torletor.fb.fb_util_listeners;

import com.facebook.model.GraphUser;

public interface Fetchprofilelistener {
	public void profileresult(GraphUser user);
}
