/*
 * Hosts a three-tab phone screen (dialer, call log and frequent list) and chooses which tab to
 * show. The choice comes from the launching intent or, failing that, from the tab saved on the
 * last pause. Each incoming intent passes through fixIntent and then setCurrentTab, after which
 * its dial URI and filter text are kept for later reads. Tab activities register by name, so dock
 * changes can move every registered screen between sensor and portrait orientation.
 * DockEventReceiver signals those changes through the static instance and requestUpdateDockUi. The
 * static instance and tab host exist only between onCreate and onDestroy.
 */
package com.sec.android.app.dialertab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.sec.android.app.dialertab.calllog.LogsListActivity;
import com.sec.android.app.dialertab.dialer.DialerActivity;
import com.sec.android.app.dialertab.frequent.FrequentListActivity;
import com.sec.android.touchwiz.widget.TwTabActivity;
import com.sec.android.touchwiz.widget.TwTabHost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DialerTabActivity extends TwTabActivity implements TwTabHost.OnTabChangeListener {

    /**
     * Static so that the static setCurrentTab(int) can reach it. It is null until onCreate has
     * run, and again after onDestroy.
     */
    private static TwTabHost mTabHost;

    public static boolean VT_ENABLE = true;
    public static boolean IS_QWERTY = false;
    public static boolean m24TimeFormat = false;
    public static String mDateFormat = "MM-dd-yyyy";
    
    /**
     * Tab activities keyed by the name they registered with; created in onCreate, so
     * registerSubActivity and updateScreenOrientation need onCreate to have run first.
     */
    private Map<String, Activity> mSubActivityMap = null;
    /**
     * Set in onCreate and cleared in onDestroy; getInstance hands it to DockEventReceiver, which
     * skips its update while it is null.
     */
    private static DialerTabActivity sMe;
    /**
     * Filter text from a FILTER_CONTACTS launch; stays null when the extra is absent or empty.
     */
    private String mFilterText;
    /**
     * Dial URI held from a dialing intent until getAndClearDialUri consumes it.
     */
    private Uri mDialUri;
    
    private RelativeLayout mContactButton;
    
    public static DialerTabActivity getInstance() {
        return sMe;
    }
    
    /**
     * Applies the orientation to this host and then to each registered activity, skipping entries
     * registered with a null activity, so all tabs turn together.
     */
    private void updateScreenOrientation(int orientation) {
        setRequestedOrientation(orientation);
        Iterator<Map.Entry<String, Activity>> activityIt = mSubActivityMap.entrySet().iterator();
        while(activityIt.hasNext()) {
            Map.Entry<String, Activity> m = activityIt.next();
            if(m.getValue() != null) {
            	m.getValue().setRequestedOrientation(orientation);
            }
        }
    }
    
    /**
     * Removing any queued request before sending collapses a burst of dock events into one
     * orientation update, which runs later on the handler's thread.
     */
    public void requestUpdateDockUi() {
        Log.i("DialerTab", "requestUpdateDockUi : orientation : " + DockEventReceiver.mIsDockConnected);
    	mHandler.removeMessages(REQUEST_UPDATE_DOCK_UI);
        mHandler.sendEmptyMessage(REQUEST_UPDATE_DOCK_UI);
    }
    
    /**
     * A null name is ignored; registering a name already present replaces the earlier activity.
     */
    public void registerSubActivity(String name, Activity activity) {
        if(name != null) {
            Log.i("DialerTab", "registerActivity : " + name);
            mSubActivityMap.put(name, activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sMe = this;
    	// The map must exist before any registerSubActivity or updateScreenOrientation call
    	// reaches it.
    	mSubActivityMap = new HashMap<String, Activity>();
        
        Intent intent = getIntent();
        // Must run before setCurrentTab so that a call button intent is already rewritten as a
        // call log request.
        fixIntent(intent);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialer_activity);
        
        // create tabs
        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(this);
        // The order of these three calls fixes the tab indices used elsewhere: dialer 0, call log
        // 1, frequent 2.
        setupDialerTab();
        setupCallLogTab(intent);
        setupFrequentTab();
        
        // Picks the tab, or sends the task to the back when the call key is pressed during a call.
        setCurrentTab(intent);
        // Only keep the dial uri of dialing intents.
        if (isDialIntent(intent)) {
            setupDialUri(intent);
        }
        
        if (intent.getAction() != null && intent.getAction().equals("com.android.contacts.action.FILTER_CONTACTS")) {
            // Setup the filter text if we were launched to filter contact list
            
            // If savedInstanceState isn't null, then we're restarting
            // the activity after it was destroyed, so ignore the incoming
            // intent.
            if (savedInstanceState == null) {
                setupFilterText(intent);
            }
        }
        
        // Contact Menu
        mContactButton = (RelativeLayout)findViewById(R.id.tab_button_contact);
        // Opens the contacts top menu by explicit component in the contacts package instead of
        // through a tab.
        mContactButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent newIntent_contact = new Intent();
            	newIntent_contact.setComponent(new ComponentName("com.android.contacts",
                        "com.sec.android.app.contacts.PhoneBookTopMenuActivity"));
            	startActivity(newIntent_contact);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics keeps DockEventReceiver and the static setCurrentTab from reaching
        // a destroyed activity.
        sMe = null;
        mTabHost = null;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Log.i("DialerTab", "onResume : orientation : " + DockEventReceiver.mIsDockConnected);
        // Orientation changes only when the requested value differs. For example, being docked
        // while still requesting portrait switches the host and its tabs to sensor. This also
        // applies dock changes that arrived while no instance existed to receive them.
        if(DockEventReceiver.mIsDockConnected && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR){
        	updateScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }else if(!DockEventReceiver.mIsDockConnected && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
        	updateScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		// Forwards the change to the activity of the shown tab so it can react as well.
		getCurrentActivity().onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// Saves the shown tab index, 0 to 2, under the key "dialer" for setCurrentTab to restore
    	// on the next plain launch; any other index leaves the saved value unchanged.
    	switch(mTabHost.getCurrentTab()){
    		case 0:
    			SharedPreferences pref = getSharedPreferences("dialer",MODE_PRIVATE);
    			android.content.SharedPreferences.Editor ref = pref.edit();
    			ref.putInt("dialer", 0);
    			ref.commit();
    			break;
    		case 1:
    			pref = getSharedPreferences("dialer",MODE_PRIVATE);
    			ref = pref.edit();
    			ref.putInt("dialer", 1);
    			ref.commit();
    			break;
    		case 2:
    			pref = getSharedPreferences("dialer",MODE_PRIVATE);
    			ref = pref.edit();
    			ref.putInt("dialer", 2);
    			ref.commit();
    			break;
    	}
    }

    /**
     * Turns a call button intent into a request for the call log.
     * @param intent The intent.
     */
    private void fixIntent(Intent intent) {
        // Rewrites the given intent in place: the call_key extra marks it for
        // isSendKeyWhileInCall, and its type makes setCurrentTab treat it as a call log request.
        if (Intent.ACTION_CALL_BUTTON.equals(intent.getAction())) {
            intent.setDataAndType(CallLog.Calls.CONTENT_URI, CallLog.Calls.CONTENT_TYPE);
            intent.putExtra("call_key", true);
            setIntent(intent);
        }
    }

    private void setupCallLogTab(Intent intent) {
        // Only a ViewBy of 1 is passed on; any other value leaves the extra out of the tab's
        // intent.
        int viewWhat = intent.getIntExtra("ViewBy", 0);
        Intent newIntent = new Intent("com.sec.android.app.dialertab.calllog.LogsListActivity");
        newIntent.setClass(this, LogsListActivity.class);
        if(viewWhat == 1){
        	newIntent.putExtra("ViewBy", 1);
        }
        mTabHost.addTab(mTabHost.newTabSpec("call_log")
                .setIndicator(
                    getString(R.string.tab_logs),
                    getResources().getDrawable(R.drawable.call_dial_tab_call)
                )
                .setContent(newIntent));
    }
    
    private void setupDialerTab() {
        Intent newIntent = new Intent("com.android.phone.action.TOUCH_DIALER");
        newIntent.setClass(this, DialerActivity.class);
        
        mTabHost.addTab(mTabHost
                .newTabSpec("dialer")
                .setIndicator(
                    getString(R.string.tab_dialer),
                    getResources().getDrawable(R.drawable.call_dial_tab_dialer))
                .setContent(newIntent));
    }
    
    private void setupFrequentTab() {
        Intent newIntent = new Intent("com.sec.android.app.dialertab.frequent.FrequentListActivity");
        newIntent.setClass(this, FrequentListActivity.class);
        
        mTabHost.addTab(mTabHost.newTabSpec("tab_frequent")
                .setIndicator(
                    getString(R.string.tab_favorites),
                    getResources().getDrawable(R.drawable.call_dial_tab_favorites)
                )
                .setContent(newIntent));
    }
    
    /**
     * Returns true only for a call-key intent of call log type, when the telecom service exists
     * and reports a call in progress, whose screen it then shows. A SecurityException is logged and
     * counts as false.
     */
    private boolean isSendKeyWhileInCall(Intent intent, boolean callLog) {
        // If there is a call in progress go to the call screen
        if (callLog) {
            final boolean isCallKey = intent.getBooleanExtra(
                    "call_key", false);

            try {
                TelecomManager phone = (TelecomManager) getSystemService(TELECOM_SERVICE);
                // A null telecom service, a missing call_key or no call in progress falls through
                // to false.
                if (isCallKey && phone != null && phone.isInCall()) {
                    phone.showInCallScreen(false);
                    return true;
                }
            } catch (SecurityException e) {
                Log.e("DialerTab", "Failed to handle send while in call", e);
            }
        }
        return false;
    }
    
    private void setCurrentTab(Intent intent) {
        // Setting current tab.
        boolean callLog = "vnd.android.cursor.dir/calls".equals(intent.getType());

        if (isSendKeyWhileInCall(intent, callLog)) {
            // If there is a call in progress, go to the call screen.
            finish();
        } else {
            // Closes the options menu of the tab shown now, before the tab may change.
            final Activity activity = getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag());
            if (activity != null) {
                activity.closeOptionsMenu();
            }
            // prevent TabActivity from restoring its tab state so
            // the setCurrentTab() call below takes effect
            intent.putExtra("ignore-state", true);
            
            // A tab is chosen only when the intent targets this class; otherwise the current tab
            // stays as it is.
            String className = intent.getComponent().getClassName();
            if(DialerTabActivity.this.getClass().getName().equals(className)){
                if (callLog) {
                    // The order of precedence is call log type first, then a dialing intent, then
                    // the saved tab.
                    mTabHost.setCurrentTab(1);
                } else if(isDialIntent(intent)) {
                    mTabHost.setCurrentTab(0);
                } else {
                	SharedPreferences pref = getSharedPreferences("dialer",MODE_PRIVATE);
                	// A saved 0 or 1 picks that tab, while 2 or any other value picks the frequent
                	// tab. With nothing saved, the default 0 shows the dialer.
                	switch(pref.getInt("dialer", 0)){
                	case 0:
                		mTabHost.setCurrentTab(0);
                		break;
                	case 1:
                		mTabHost.setCurrentTab(1);
                		break;
                	default:
                		mTabHost.setCurrentTab(2);
                		break;
                	}
                }
            }
            intent.putExtra("ignore-state", false); //undo ignore-state
        }
    }
    
    @Override
    public void onNewIntent(Intent newIntent) {
        // The same intent object is stored first and then rewritten by fixIntent, so getIntent
        // later returns the rewritten form.
        setIntent(newIntent);
        fixIntent(newIntent);
        // Follows the same steps as onCreate, except that filter text is not read here.
        setCurrentTab(newIntent);
        // Only keep the dial uri of dialing intents.
        if (isDialIntent(newIntent)) {
            setupDialUri(newIntent);
        }
    }
    
    /**
     * Returns true for any of the dialing intents used to open the dialer.
     */
    private boolean isDialIntent(Intent intent) {
        // ACTION_DIAL always counts; ACTION_VIEW counts only with tel data, for example tel:123,
        // and a null action gives false.
        final String action = intent.getAction();
        if (Intent.ACTION_DIAL.equals(action)) {
            return true;
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri data = intent.getData();
            if (data != null && "tel".equals(data.getScheme())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Saves the filter text of the given {@link Intent}.
     *
     * @param intent The incoming intent.
     */
    private void setupFilterText(Intent intent) {
        // Ignore intents relaunched from history.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        final String query = intent.getStringExtra("com.android.contacts.extra.FILTER_TEXT");
        // An empty or missing query leaves any earlier text in place.
        if (query != null && query.length() > 0) {
            mFilterText = query;
        }
    }
    
    /**
     * Returns the dial uri and clears it.
     */
    public Uri getAndClearDialUri() {
        // A one-shot read: a second call returns null until another dialing intent stores a URI.
        final Uri returnValue = mDialUri;
        mDialUri = null;
        return returnValue;
    }

    private void setupDialUri(Intent intent) {
        // Ignore intents relaunched from history.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        // May be null for an ACTION_DIAL without data, which still replaces any earlier URI.
        mDialUri = intent.getData();
    }
    
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) { // tasks back stack size is still 1
            finish(); // go to home screen
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void finish() {
        // Never calls the inherited finish, so any call to finish, including the back key at task
        // root, keeps the activity and sends its whole task behind others.
        moveTaskToBack(true);
    }

	@Override
	public void onTabChanged(String tabId) {
	    // Tells the newly shown tab's activity that it has window focus.
	    final Activity activity = getLocalActivityManager().getActivity(tabId);
	    if (activity != null) {
	        activity.onWindowFocusChanged(true);
	    }
	}

    public static void setCurrentTab(final int index) {
        // The index follows the tab order set in onCreate; this needs an instance between onCreate
        // and onDestroy, because mTabHost is null otherwise.
        mTabHost.setCurrentTab(index);
    }

    private static final int REQUEST_UPDATE_DOCK_UI = 100;
    
    /**
     * Created on the thread that builds the activity, so orientation updates requested from the
     * receiver run there.
     */
    private Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REQUEST_UPDATE_DOCK_UI:{
            	Log.i("DialerTab", "REQUEST_UPDATE_DOCK_UI : orientation : " + DockEventReceiver.mIsDockConnected);
        		// Any dock state other than undocked allows sensor rotation; undocked fixes the
        		// screens to portrait.
        		if(DockEventReceiver.mIsDockConnected){
        			updateScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        		}else{
        			updateScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		}
            }
            	break;
            }
        }
    };
}
