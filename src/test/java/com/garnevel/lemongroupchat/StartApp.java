package com.garnevel.lemongroupchat;

import android.app.Activity;

import com.garnevel.lemongroupchat.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the app as Android does, under Robolectric with the stand-in back
 * end, and prints the screen in front and the texts it shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Activity front = Host.launch();
		System.out.println("In front: " + front.getClass().getName());
		for (String text : Host.texts(front)) {
			System.out.println("  " + text);
		}
	}
}
