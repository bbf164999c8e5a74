/*
 * Stand-in for the phone vendor's TwTabHost (a TouchWiz widget library that is not published
 * anywhere). It is the platform TabHost; the layout names it as the @android:id/tabhost element.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class TwTabHost extends TabHost {

    public TwTabHost(Context context) {
        super(context);
    }

    public TwTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
