package com.sec.android.app.dialertab.host;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;

import com.android.providers.callsettings.RejectListProvider;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.logs.LogsProvider;
import com.sec.android.app.dialertab.DialerTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The host's part of a phone: its providers, the granted permissions, a look at a screen. */
public class Phone {

    public static final Uri CALLS = Uri.parse("content://logs/call");

    /**
     * Registers the three provider stand-ins, grants what the manifest asks for and sets the
     * host's clock, which starts in 1970, to the real time.
     */
    public static void install() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        RecordingTelecom.clear();
        Robolectric.setupContentProvider(LogsProvider.class, LogsProvider.AUTHORITY);
        Robolectric.setupContentProvider(RejectListProvider.class, RejectListProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The launcher's intent for the app. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context(), DialerTabActivity.class);
    }

    /** Starts the app with the intent, created, started and resumed. */
    public static ActivityController<DialerTabActivity> start(Intent intent) {
        ActivityController<DialerTabActivity> controller =
                Robolectric.buildActivity(DialerTabActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Chooses a tab (0 dialer, 1 call log, 2 frequent) and returns the activity it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T showTab(DialerTabActivity app, int index) {
        app.getTabHost().setCurrentTab(index);
        settle();
        return (T) app.getCurrentActivity();
    }

    /**
     * Runs the main looper for two seconds of the host's clock, in steps that give the app's
     * background threads time to post their results.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The host's clock, which the framework's date checks (e.g. DateUtils.isToday) read. */
    public static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /** Midnight at the start of the host's day. */
    public static long today() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Inserts a log row (type 1 in, 2 out, 3 missed; logtype 100 voice, 500 video, 200/300 messages). */
    public static long addLog(String number, int type, int logtype, long date, long duration) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("logtype", logtype);
        v.put("date", date);
        v.put("duration", duration);
        v.put("new", type == 3 ? 1 : 0);
        Uri uri = context().getContentResolver().insert(CALLS, v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Inserts a contact with one mobile phone and returns its id. */
    public static long addContact(String name, String number, boolean starred) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("starred", starred ? 1 : 0);
        long id = Long.parseLong(context().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, v).getLastPathSegment());
        if (number != null) {
            addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number);
        }
        return id;
    }

    public static void addData(long contactId, String mimetype, String data1) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", contactId);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", 2);
        context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Draws the activity's window into target/name.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
