package com.sec.android.app.dialertab.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's ActivityGroup fake, so getCurrentActivity() returns the tab's activity. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
