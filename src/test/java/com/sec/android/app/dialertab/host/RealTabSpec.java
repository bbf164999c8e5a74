package com.sec.android.app.dialertab.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's TabSpec fake with nothing, so tabs start their activities. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
