/*
 * Stand-in for the phone vendor's TwTabActivity (a TouchWiz widget library that is not published
 * anywhere). It is the platform TabActivity, with getTabHost() typed as TwTabHost.
 */
package com.sec.android.touchwiz.widget;

import android.app.TabActivity;

public class TwTabActivity extends TabActivity {

    @Override
    public TwTabHost getTabHost() {
        return (TwTabHost) super.getTabHost();
    }
}
