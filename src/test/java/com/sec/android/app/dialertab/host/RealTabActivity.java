package com.sec.android.app.dialertab.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's TabActivity fake, so getTabHost() returns the layout's tab host. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
