/*
 * Drives DialerTabActivity through Robolectric as a phone would: each test starts it from an
 * intent via Phone.start and checks the tab it chooses, the sub-activity it hosts, and the intents
 * or telecom calls it makes. RecordingTelecom is installed as a shadow, and tests set or read its
 * fields, inCall and inCallScreenShown. Several tests destroy a controller and start a fresh one,
 * to check what survives a relaunch: the tab saved in shared preferences, and a dial number that
 * is handed on once only.
 */
package com.sec.android.app.dialertab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sec.android.app.dialertab.calllog.CallDurationActivity;
import com.sec.android.app.dialertab.calllog.LogsListActivity;
import com.sec.android.app.dialertab.dialer.DialerActivity;
import com.sec.android.app.dialertab.frequent.FrequentListActivity;
import com.sec.android.app.dialertab.host.Phone;
import com.sec.android.app.dialertab.host.RecordingTelecom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTelecom.class)
public class DialerTabActivityTest {

    @Before
    public void setUp() {
        Phone.install();
    }

    /**
     * setClass makes the intent explicit, so it reaches DialerTabActivity whatever its action or
     * data.
     */
    private static Intent intent(String action, Uri data) {
        return new Intent(action, data).setClass(Phone.context(), DialerTabActivity.class);
    }

    /**
     * Takes the next started intent off the application's shadow; null when nothing was started,
     * which the dialer test uses to show that no call was placed.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The digits field lives in the hosted sub-activity's window, not the host's, so the lookup
     * goes through getCurrentActivity.
     */
    private static EditText digits(DialerTabActivity app) {
        return (EditText) app.getCurrentActivity().findViewById(R.id.digits);
    }

    @Test
    public void launcherShowsTheDialerTabThenTheTabLeft() {
        ActivityController<DialerTabActivity> controller = Phone.start(Phone.launcher());
        DialerTabActivity app = controller.get();
        assertEquals(3, app.getTabHost().getTabWidget().getTabCount());
        assertEquals(0, app.getTabHost().getCurrentTab());
        assertTrue(app.getCurrentActivity() instanceof DialerActivity);

        // Leaving tab 2 selected before destroying makes the next launcher start reopen it, which
        // shows the tab is remembered across launches.
        Phone.showTab(app, 2);
        controller.pause().stop().destroy();

        app = Phone.start(Phone.launcher()).get();
        assertEquals(2, app.getTabHost().getCurrentTab());
        assertTrue(app.getCurrentActivity() instanceof FrequentListActivity);
    }

    @Test
    public void callButtonShowsTheCallLog() {
        DialerTabActivity app = Phone.start(intent(Intent.ACTION_CALL_BUTTON, null)).get();
        assertTrue(app.getCurrentActivity() instanceof LogsListActivity);
        // With no call in progress the call button opens the call log tab, shows no in-call screen
        // and keeps the task in front.
        assertEquals(0, RecordingTelecom.inCallScreenShown);
        assertFalse(shadowOf((Activity) app).isTaskMovedToBack());
    }

    @Test
    public void callButtonInCallShowsTheInCallScreen() {
        // With inCall set, the same intent shows the in-call screen exactly once and moves the
        // task back instead.
        RecordingTelecom.inCall = true;
        DialerTabActivity app = Phone.start(intent(Intent.ACTION_CALL_BUTTON, null)).get();
        assertEquals(1, RecordingTelecom.inCallScreenShown);
        assertTrue(shadowOf((Activity) app).isTaskMovedToBack());
    }

    @Test
    public void dialIntentFillsTheDigits() {
        ActivityController<DialerTabActivity> controller = Phone.start(Phone.launcher());
        DialerTabActivity app = controller.get();
        // Tab 1 is shown first so the test proves the dial intent switches back to the dialer tab.
        Phone.showTab(app, 1);

        // As on a phone, the running app is paused for the new intent and then resumed.
        controller.pause().newIntent(intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234"))).resume();
        Phone.settle();
        assertEquals(0, app.getTabHost().getCurrentTab());
        assertEquals("5551234", digits(app).getText().toString());
        // The number is handed on once.
        assertNull(app.getAndClearDialUri());

        // A dial intent that starts the app shows its number too.
        controller.pause().stop().destroy();
        controller = Phone.start(intent(Intent.ACTION_DIAL, Uri.parse("tel:0215550123")));
        assertEquals("0215550123", digits(controller.get()).getText().toString());

        // The same intent relaunched from the recent apps shows no number.
        controller.pause().stop().destroy();
        // With FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY the dialer tab is still chosen, but the digits
        // stay empty.
        app = Phone.start(intent(Intent.ACTION_DIAL, Uri.parse("tel:0215550123"))
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).get();
        assertEquals(0, app.getTabHost().getCurrentTab());
        assertEquals("", digits(app).getText().toString());
    }

    @Test
    public void dialerCallsTheTypedNumberAndNothingWhenEmpty() {
        DialerTabActivity app = Phone.start(Phone.launcher()).get();
        EditText digits = digits(app);
        // The call button is taken as the second child of the digits' parent, so this test depends
        // on the child order in the dialer layout.
        View callButton = ((ViewGroup) digits.getParent()).getChildAt(1);

        // With an empty field dialButtonPressed returns without starting anything.
        callButton.performClick();
        assertNull(nextStarted());

        digits.setText("5550100");
        callButton.performClick();
        Intent call = nextStarted();
        // A typed number goes out through CallLogUtil.makeCall as ACTION_CALL_PRIVILEGED with a
        // tel: URI.
        assertEquals(Intent.ACTION_CALL_PRIVILEGED, call.getAction());
        assertEquals(Uri.parse("tel:5550100"), call.getData());
    }

    @Test
    public void contactsButtonStartsContacts() {
        DialerTabActivity app = Phone.start(Phone.launcher()).get();
        app.findViewById(R.id.tab_button_contact).performClick();
        assertEquals("com.sec.android.app.contacts.PhoneBookTopMenuActivity",
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void dockEventsTurnEveryScreenWithTheDock() {
        DialerTabActivity app = Phone.start(Phone.launcher()).get();
        // Undocked at the start, the app asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        // A second screen, built apart from the host, shows the dock broadcast turns other screens
        // too, not only the tab host.
        CallDurationActivity screen = Robolectric.buildActivity(CallDurationActivity.class).setup().get();

        // Desk dock is expected to give sensor orientation; undocking returns both screens to
        // portrait.
        dock(Intent.EXTRA_DOCK_STATE_DESK);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());

        dock(Intent.EXTRA_DOCK_STATE_UNDOCKED);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    private static void dock(int state) {
        Phone.context().sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT)
                .putExtra(Intent.EXTRA_DOCK_STATE, state));
        Phone.settle();
    }

    @Test
    public void backOnTheDialerTabMovesTheTaskBack() {
        DialerTabActivity app = Phone.start(Phone.launcher()).get();
        // Marked as task root before the back key is sent; DialerActivity.onKeyUp returns false
        // for back, leaving it to the host, which must move the task back and finish neither
        // activity.
        shadowOf((Activity) app).setIsTaskRoot(true);
        Activity dialer = app.getCurrentActivity();
        View window = app.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf((Activity) app).isTaskMovedToBack());
        assertFalse(app.isFinishing());
        assertFalse(dialer.isFinishing());
    }

    /** The tab each kind of intent chooses; other intents take the saved tab. */
    @Test
    public void tabForEachKindOfIntent() {
        // A call-log content type picks tab 1; a tel: view and a dial intent pick tab 0 even
        // without data.
        assertTab(1, intent(Intent.ACTION_VIEW, null).setType(CallLog.Calls.CONTENT_TYPE));
        assertTab(0, intent(Intent.ACTION_VIEW, Uri.parse("tel:5551234")));
        assertTab(0, intent(Intent.ACTION_DIAL, null));
        // An intent with no rule of its own takes the saved tab, so saving 1 first makes the
        // filter action land on tab 1.
        saveTab(1);
        assertTab(1, intent("com.android.contacts.action.FILTER_CONTACTS", null));
        // A saved value of 7, beyond the three tabs, is expected to end on tab 2 for a launcher
        // start.
        saveTab(7);
        assertTab(2, Phone.launcher());
    }

    /**
     * The key "dialer" in the preferences file "dialer" holds the saved tab; commit writes it
     * synchronously, so the next start reads the new value.
     */
    private static void saveTab(int tab) {
        Phone.context().getSharedPreferences("dialer", Context.MODE_PRIVATE).edit()
                .putInt("dialer", tab).commit();
    }

    /**
     * The intent's text is the assertion message, naming the failing case; the controller is
     * destroyed so the next case starts fresh.
     */
    private static void assertTab(int tab, Intent intent) {
        ActivityController<DialerTabActivity> controller = Phone.start(intent);
        assertEquals(intent.toString(), tab, controller.get().getTabHost().getCurrentTab());
        controller.pause().stop().destroy();
    }
}
