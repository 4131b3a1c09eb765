// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core.request;

/** Extra update operations for a dialog update; the app sends none. */
public class QBRequestUpdateBuilder {
}
