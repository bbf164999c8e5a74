package com.sec.android.app.dialertab.host;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's AsyncQueryHandler fake, so the app's own worker handlers run. */
@Implements(AsyncQueryHandler.class)
public class RealAsyncQueryHandler {
}
