package com.sec.android.app.dialertab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sec.android.app.dialertab.dialer.DialerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialerTabActivityTest {

    @Test
    public void launcherStartShowsDialerTab() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), DialerTabActivity.class);
        ActivityController<DialerTabActivity> c = Robolectric.buildActivity(DialerTabActivity.class, intent).setup();
        DialerTabActivity a = c.get();
        assertEquals(3, a.getTabHost().getTabWidget().getTabCount());
        assertEquals(0, a.getTabHost().getCurrentTab());
        assertTrue(a.getCurrentActivity() instanceof DialerActivity);
    }
}
