// Stand-in for Google Play Services / GCM, written for this project; not the real library.
package com.google.android.gms.common;

/** Result codes of the Play Services check. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
