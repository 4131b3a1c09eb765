/*
 * Callback that receives the outcome of a login as a string.
 */
package com.torletor.fb.fb_util_listeners;

public interface Loginlistener {
	public void loginresult(String result);
}
