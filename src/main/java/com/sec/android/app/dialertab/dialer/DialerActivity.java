package com.sec.android.app.dialertab.dialer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.calllog.CallLogUtil;

/**
 * The dialer tab (tab 0): a digits field and a call button.
 */
public class DialerActivity extends Activity {

    private EllipsisTextView mDigits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialer);
        mDigits = (EllipsisTextView) findViewById(R.id.digits);
        mDigits.setScaledDensity(getResources().getDisplayMetrics().scaledDensity);

        DialerTabActivity dialerTabAct = DialerTabActivity.getInstance();
        if (dialerTabAct != null) {
            dialerTabAct.registerSubActivity(this.toString(), this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // As on the other tabs, the back key goes on to the tab host.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dial intent, starting the app or sent to it, leaves its number with the tab host.
        DialerTabActivity dialerTabAct = DialerTabActivity.getInstance();
        Uri uri = (dialerTabAct != null) ? dialerTabAct.getAndClearDialUri() : null;
        if (uri != null && "tel".equals(uri.getScheme())) {
            mDigits.setText(uri.getSchemeSpecificPart());
        }
    }

    @Override
    protected void onDestroy() {
        DialerTabActivity dialerTabAct = DialerTabActivity.getInstance();
        if (dialerTabAct != null) {
            dialerTabAct.registerSubActivity(this.toString(), null);
        }
        super.onDestroy();
    }

    /** The call button's onClick. An empty field places no call. */
    public void dialButtonPressed(View view) {
        String number = mDigits.getText().toString();
        if (number.length() > 0) {
            CallLogUtil.makeCall(this, number);
        }
    }
}
