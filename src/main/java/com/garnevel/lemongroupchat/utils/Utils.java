/*
 * Holds a mutable, app-wide status string that starts as "open".
 */
package com.garnevel.lemongroupchat.utils;

public class Utils {
    public static String status="open";


    public Utils() {

    }
}
