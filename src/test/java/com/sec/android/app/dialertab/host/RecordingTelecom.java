package com.sec.android.app.dialertab.host;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** Robolectric's TelecomManager, which ignores these calls, made to record them. */
@Implements(TelecomManager.class)
public class RecordingTelecom extends ShadowTelecomManager {

    /** What isInCall() answers, for every TelecomManager of the app. */
    public static boolean inCall;
    public static int inCallScreenShown;
    public static int missedCallsCancelled;

    @Implementation
    @Override
    protected boolean isInCall() {
        return inCall;
    }

    @Implementation
    @Override
    protected void showInCallScreen(boolean showDialpad) {
        inCallScreenShown++;
    }

    @Implementation
    @Override
    protected void cancelMissedCallsNotification() {
        missedCallsCancelled++;
    }

    /** Phone.install() calls this before each test, as the fields outlive a test. */
    static void clear() {
        inCall = false;
        inCallScreenShown = 0;
        missedCallsCancelled = 0;
    }
}
