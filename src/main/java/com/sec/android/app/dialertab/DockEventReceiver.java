/*
 * Tracks from dock broadcasts whether the device is docked and asks the dialer tabs to update
 * their orientation. Each broadcast sets a static flag that DialerTabActivity reads, then posts a
 * message so the update runs later through a handler. With no live activity instance only the flag
 * changes, and the activity applies it on its next onResume.
 */
package com.sec.android.app.dialertab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DockEventReceiver extends BroadcastReceiver {
    private static final int DOCK_STATE_CHANGED = 100;
    /**
     * Shared with DialerTabActivity, which reads it in onResume and in its orientation handler.
     */
    public static boolean mIsDockConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the dock state extra counts as undocked.
        final int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
        
        // Every state other than undocked, such as a desk or car dock, counts as connected.
        mIsDockConnected = (dockState != Intent.EXTRA_DOCK_STATE_UNDOCKED);
        Log.d("DockEventReceiver", "ACTION_DOCK_EVENT -> mIsDockConnected = " + mIsDockConnected);
        // Defers the call into the activity to the handler instead of making it here.
        mHandler.sendMessage(mHandler.obtainMessage(DOCK_STATE_CHANGED, 0));
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOCK_STATE_CHANGED :
                // Null before the activity's onCreate or after its onDestroy; the message then has
                // no effect.
                DialerTabActivity instance = DialerTabActivity.getInstance();
                if (instance != null) {
                    Log.d("DockEventReceiver", "DOCK_STATE_CHANGED -> mIsDockConnected = " + mIsDockConnected);
                    instance.requestUpdateDockUi();
                }
                break;
            }
        }
    };
}
