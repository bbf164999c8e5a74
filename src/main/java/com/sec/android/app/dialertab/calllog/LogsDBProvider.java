package com.sec.android.app.dialertab.calllog;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * LogsDBProvider represents the contract for the calllog db.
 */
public class LogsDBProvider implements BaseColumns{
    
    /**
     * A content URI for the calllog db in the provider.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://logs/call");

    /**
     * Contains Call Delete Related Stuff.
     */
    public static class CallDelete {
        /**
         * A content uri for the call delete.
         */
        public final static Uri CONTENT_URI = Uri.parse("content://logs/call/del");
    }
    
    /**
     * Contains All Call Delete Related Stuff.
     */
    public static class AllCallDelete {
        /**
         * A content uri for the all call delete.
         */
        public final static Uri CONTENT_URI = Uri.parse("content://logs/allcalls");
    }
    
    /**
     * Contains Frequent Related Stuff.
     */
    public static class Frequent {
        /**
         * A content uri for frequent.
         */
        public final static Uri CONTENT_URI = Uri.parse("content://logs/call/frequent");
    }

}
