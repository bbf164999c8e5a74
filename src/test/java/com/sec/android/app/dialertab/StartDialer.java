package com.sec.android.app.dialertab;

import android.content.Intent;

import com.sec.android.app.dialertab.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a phone's launcher would and writes a picture of its window. Not a
 * test: README's start command runs it (mvn -q test -Dtest=StartDialer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDialer {

    @Test
    public void start() throws Exception {
        Phone.install();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(Phone.context(), DialerTabActivity.class);
        DialerTabActivity activity =
                Robolectric.buildActivity(DialerTabActivity.class, launcher).setup().get();
        System.out.println("Screen: " + Phone.screenshot(activity, "start"));
    }
}
